/*
 * Sends real requests through OkHttpUtils to the api server and records which of its two callbacks
 * fires. The shared callBack fills reply or error, and each test waits until one is set. The cases
 * cover a JSON reply, a refused connection, a page that is not JSON, an error status, and
 * ChannelCallback given an empty data list.
 */
package com.garmevex.sjhfz.utils

import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.appHttp
import com.garmevex.sjhfz.base.ChannelCallback
import com.garmevex.sjhfz.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class OkHttpUtilsTest {

    /**
     * JUnit makes a new instance for each test, so these start null in every test.
     */
    private var reply: JSONObject? = null
    private var error: String? = null

    private val callBack = object : OkHttpUtils.HttpCallBack {
        override fun onSuccess(data: JSONObject) {
            reply = data
        }

        override fun onError(meg: String?) {
            error = meg
        }
    }

    @Test
    fun jsonReplyReachesOnSuccess() {
        OkHttpUtils.getInstance().postJson(api.baseUrl + "api/requestOpenTime", "{\"app_id\":189}", callBack)
        waitFor { reply != null || error != null }
        assertEquals(api.settings["open_time"].asInt, reply!!.getJSONObject("data").getInt("open_time"))
    }

    @Test
    fun refusedConnectionReachesOnError() {
        // Binding port 0 takes a free port from the system; closing the socket at once leaves a
        // port nothing listens on, so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        OkHttpUtils.instance.postJson("http://localhost:$port/api/requestOpenTime", "{}", callBack)
        waitFor { reply != null || error != null }
        assertEquals("请检查手机网络", error)
    }

    @Test
    fun aReplyThatIsNotJsonReachesOnError() {
        OkHttpUtils.instance.postJson(api.baseUrl + "page/h.html", "{}", callBack)
        waitFor { reply != null || error != null }
        assertEquals("数据解析失败", error)
    }

    @Test
    fun anErrorStatusFreesItsConnection() {
        OkHttpUtils.instance.getFileJson(api.baseUrl + "api/none", hashMapOf(), callBack)
        waitFor { error != null }
        // OkHttp returns a connection to the idle pool only once its response body is closed, so
        // equal counts show the error reply released its connection.
        assertEquals(appHttp.connectionPool.connectionCount(), appHttp.connectionPool.idleConnectionCount())
    }

    @Test
    fun aChannelReplyWithoutEntriesLeavesTheAuditFlag() {
        SaveUtil.examine = true
        // The data array is empty, and examine, set true just before, must still be true
        // afterwards.
        ChannelCallback().onSuccess(JSONObject("{\"status\":1,\"data\":[]}"))
        assertTrue(SaveUtil.examine)
    }
}
