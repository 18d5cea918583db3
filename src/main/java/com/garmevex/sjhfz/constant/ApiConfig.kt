package com.garmevex.sjhfz.constant

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseApplication

/**
 * The API's endpoints. The base URL is a setting, R.string.api_base_url.
 */
object ApiConfig {

    private val BASE_URL = BaseApplication.mContext.getString(R.string.api_base_url) + "api/"

    @JvmField val requestOpenTime = BASE_URL + "requestOpenTime"
    @JvmField val requestValidation = BASE_URL + "requestValidation"
    @JvmField val requestLoginValidation = BASE_URL + "requestLoginValidation"
    @JvmField val login = BASE_URL + "login"
    @JvmField val requestUser = BASE_URL + "requestUser"
    @JvmField val requestUserDetail = BASE_URL + "requestUserDetail"
    @JvmField val requestChannel = BASE_URL + "requestChannel"
    @JvmField val upNum = BASE_URL + "upNum"
    @JvmField val upRemainNum = BASE_URL + "upRemainNum"
    @JvmField val setCount = BASE_URL + "setCount"
    @JvmField val userFeedback = BASE_URL + "userFeedback"
    @JvmField val requestLogout = BASE_URL + "requestLogout"
    @JvmField val requestUserEdit = BASE_URL + "requestUserEdit"
    @JvmField val requestExchange = BASE_URL + "requestExchange"
    @JvmField val requestTourist = BASE_URL + "requestTourist"
    @JvmField val requestVipList = BASE_URL + "requestVipList"
    @JvmField val requestVipSet = BASE_URL + "requestVipSet"
    @JvmField val requestVipData = BASE_URL + "requestVipData"
    @JvmField val payVersion = BASE_URL + "payVersion"
    @JvmField val requestConfig = BASE_URL + "requestConfig"
    @JvmField val requestPayType = BASE_URL + "requestPayType"
    @JvmField val requestOrder = BASE_URL + "requestOrder"
    @JvmField val requestPayItem = BASE_URL + "requestPayItem"
    @JvmField val requestService = BASE_URL + "requestService"
    @JvmField val engurl = BASE_URL + "engurl"
    @JvmField val egdetial = BASE_URL + "egdetial"
    @JvmField val engineerIndex = BASE_URL + "engineerIndex"
    @JvmField val setRecoverurl = BASE_URL + "setRecoverurl"
    @JvmField val setHurl = BASE_URL + "setHurl"

    fun getLogin() = login
    fun getRequestChannel() = requestChannel
    fun getRequestUser() = requestUser
    fun getRequestUserDetail() = requestUserDetail
    fun getRequestVipData() = requestVipData
    fun getRequestOrder() = requestOrder
    fun getPayVersion() = payVersion
    fun getRequestConfig() = requestConfig
    fun getRequestPayType() = requestPayType
    fun getRequestPayItem() = requestPayItem
}
