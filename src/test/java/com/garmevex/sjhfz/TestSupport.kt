package com.garmevex.sjhfz

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import stubserver.User
import java.time.Duration

/**
 * The API stand-in, one for each Robolectric sandbox (a test in native graphics mode runs in a
 * sandbox of its own); each use takes the port back for this sandbox's copy.
 */
val api: ApiServer get() = ApiServer.start()

/**
 * Lets the main looper run, and its clock move on in steps of 50 ms, until the condition holds:
 * replies from the API arrive on the main looper, and delays pass quickly.
 */
fun waitFor(seconds: Int = 10, advance: Boolean = true, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (advance) 50 else 0))
        Thread.sleep(5)
    }
}

/** Lets the main looper run, without moving its clock, until it has a delayed task waiting. */
fun waitForDelayedTask() {
    val looper = shadowOf(Looper.getMainLooper())
    waitFor(10, advance = false) { looper.nextScheduledTaskTime != Duration.ZERO }
}

val appHttp by lazy {
    OkHttpUtils::class.java.getDeclaredField("client").apply { isAccessible = true }.get(OkHttpUtils.instance) as OkHttpClient
}

/** Waits until no request of the app is open and the main looper has nothing left to do. */
fun settle() = waitFor { appHttp.dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }

/** Lets the main looper's clock move on by the given time. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

private val http = OkHttpClient()

/** A POST to the API stand-in, as the app sends it. */
fun post(name: String, vararg body: Pair<String, Any?>): JsonObject {
    val json = JsonObject()
    body.forEach { (k, v) -> json.addProperty(k, v?.toString()) }
    val request = Request.Builder().url(api.baseUrl + "api/" + name)
        .post(json.toString().toRequestBody("application/json".toMediaType())).build()
    return http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
}

/**
 * Signs a new user up through the SMS login and stores the token as LoginActivity does; returns
 * the stand-in's record of that user.
 */
fun loggedInUser(mobile: String): User {
    val msgId = http.newCall(Request.Builder().url(api.baseUrl + "api/requestValidation?mobile=$mobile&app_id=189").build())
        .execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["msg_id"].asString }
    val reply = post("requestLoginValidation", "app_id" to 189, "mobile" to mobile,
        "code" to api.codes[mobile]!!.code, "msg_id" to msgId, "channel" to "vivo")
    SaveUtil.setToken(reply["token"].asString)
    return api.usersByToken[reply["token"].asString]!!
}

/** Makes a user a member, as a payment the stand-in never takes would. */
fun makeMember(user: User) {
    user.member_type = 2
    user.member_time = (System.currentTimeMillis() / 1000 + 86400 * 30).toString()
}

/** The texts of the visible TextViews under a view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** The activity the given one started last, or null. */
fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

val app get() = RuntimeEnvironment.getApplication()
