/*
 * Shows the engineers fetched from the server and opens a detail screen for the one tapped.
 * initView styles the toolbar, attaches the RecyclerView and its adapter, and registers the item
 * click. start posts the saved token and phone content as JSON to the engineer endpoint and parses
 * the reply with Gson into EngineerBean. On status 1 it refills the shared list and hands it to
 * the adapter. A tapped engineer is turned back into JSON and passed to EngineersInfoActivity.
 */
package com.garmevex.sjhfz.ui.activity.engineers

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.EngineerBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.adapter.EngineersAdapter
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_engineers_list.*
import org.json.JSONObject

class EngineersListActivity : BaseActivity() {

    private var mAdapter: EngineersAdapter = EngineersAdapter()

    /**
     * Lives in the companion object, so all instances of this activity share one list and it
     * outlives any single screen; each successful load clears it first, so it holds only the
     * latest reply.
     */
    companion object {
        private val mList = mutableListOf<EngineerBean.DataDean.SwitchDean.EngineerDean>()
    }

    override fun layoutId(): Int {
        return R.layout.activity_engineers_list
    }

    override fun initData() {

    }

    override fun initView() {
        setTop("工程师列表")
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.text_color))
        toolbar_left_image_back.click {
            onBackPressed()
        }

        engineers_recyclerView.layoutManager = LinearLayoutManager(this)
        engineers_recyclerView.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : EngineersAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: EngineerBean.DataDean.SwitchDean.EngineerDean) {
                var intent = Intent(this@EngineersListActivity,EngineersInfoActivity::class.java)
                // The engineer is passed as a JSON string under "info", so the receiving screen
                // must parse it back with the same EngineerDean class.
                intent.putExtra("info",Gson().toJson(item))
                startActivity(intent)
            }
        })

    }

    override fun start() {
        // Without a saved token no request is sent, the loading indicator is never shown and the
        // adapter keeps whatever it already holds.
        if (SaveUtil.token.isNullOrEmpty()) {
            return
        }
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("content", SaveUtil.phoneContent)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.engineerIndex,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(
                        data.toString(),
                        EngineerBean::class.java
                    )
                    Logger.e("aa", data.toString())
                    // Loading is hidden in both callbacks, so the indicator disappears whether the
                    // request succeeds, returns a non-1 status or fails.
                    hideLoading()
                    if (bean.status != 1) {
                        return
                    } else {
                        // Clearing before adding keeps repeated start calls from stacking
                        // duplicates; the adapter gets the same list object each time, and
                        // notifyDataSetChanged redraws every row.
                        mList.clear()
                        for (engineerDean in bean.data.switchX.engineer) {
                            mList.add(engineerDean)
                        }
                        mAdapter.setList(mList)
                        mAdapter.notifyDataSetChanged()
                    }
                }

                // A failed request only hides the loading indicator: no message is shown and the
                // previous list stays on screen.
                override fun onError(meg: String?) {
                    hideLoading()
                }
            })
    }

}
