package com.garmevex.sjhfz.base

import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.google.gson.Gson

import org.json.JSONObject

/**
 * 描述： 读取渠道信息并保存审核状态
 */
class ChannelCallback : OkHttpUtils.HttpCallBack {
    /**
     * Failures are ignored, and SaveUtil.examine keeps its previous value.
     */
    override fun onError(meg: String?) {

    }

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "判断会员+++++ data:$data")
        val bean = Gson().fromJson<ChannelBean>(data.toString(), ChannelBean::class.java)
        if (!bean.data.isNullOrEmpty()) {

            // Only the first entry's isAudit is used; an empty list leaves it unchanged.
            SaveUtil.examine = bean.data.get(0).isAudit
        }
    }
}
