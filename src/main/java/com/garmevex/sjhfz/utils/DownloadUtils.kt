/*
 * Sends HTTP requests asynchronously with OkHttp and hands each outcome to an HttpCallBack on the
 * main thread. Each public request method builds its Request from a JSON body, a form body, a
 * query string or a multipart upload. It then calls OnStart and enqueues the call. The OkHttp
 * callback sends 2xx bodies to onSuccess and sends failures and other statuses to OnError, and
 * both post through a Handler bound to the main Looper. Most methods share one client built in
 * init, while the two upload methods build their own default client on each call.
 */
package com.garmevex.sjhfz.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class DownloadUtils {
    companion object {
        /**
         * Media type for the request bodies of both postJson overloads.
         */
        val JSON: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

        /**
         * The shared instance is created on first access; Kotlin's lazy is synchronized by
         * default, so concurrent first calls still build a single object.
         */
        val instance: DownloadUtils by lazy { DownloadUtils() }

        /**
         * 300000 ms, that is 300 s, used by the shared client as its connect, read and write
         * timeout.
         */
        val TIMEOUT = 300000//连接，发送，读取的超时时间
    }

    /**
     * Bound to the main Looper so that results reach the callback on the UI thread, even though
     * OkHttp runs its Callback on a background thread.
     */
    private val handler: Handler
    private var client: OkHttpClient

    init {
        handler = Handler(Looper.getMainLooper())
        // With retryOnConnectionFailure(false), a failed connection attempt is not retried
        // silently and goes straight to onFailure.
        client = OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .connectTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * 使用post异步请求
     * @param url 接口地址
     * @param json 要传入的json数据
     * @param headers 请求头
     * @param callBack 回调
     */
    fun postJson(url: String, json: String, headers: Map<String, String>?, callBack: HttpCallBack) {
        val body: RequestBody = RequestBody.create(JSON, json)
        val build: Request.Builder = Request.Builder().url(url).post(body)
        // Caller headers go on first. addHeader appends rather than replaces, so a Connection
        // header from the caller stays alongside the "close" added below; a null or empty map adds
        // nothing.
        if (headers != null && !headers.isEmpty()) {
            for (entry in headers.entries) {
                build.addHeader(entry.key, entry.value)
            }
        }
        // "Connection: close" asks the server to end the connection after this response instead of
        // keeping it alive.
        val request: Request = build
            .addHeader("Connection", "close")
            .build()
        Logger.v("url", url)
        // OnStart runs on the calling thread before the call is enqueued, unlike the result
        // callbacks, which are posted to the main thread.
        OnStart(callBack)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                // isSuccessful covers status codes 200 to 299. string() reads the whole body into
                // memory and closes it.
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    // On any other status only the status-line message is forwarded; the body is
                    // closed unread.
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 使用post异步请求
     * @param url 接口地址
     * @param map 参数
     * @param callBack 回调
     */
    fun postMap(url: String, map: Map<String, String>?, callBack: HttpCallBack) {
        // A null map yields an empty form body. Values are looked up by the map's own keys, so
        // map[key] is non-null and toString returns the value unchanged.
        var body: FormBody? = null
        val builder = FormBody.Builder()
        if (map != null) {
            for (key in map.keys) {
                builder.add(key, map[key].toString())
            }
        }
        body = builder.build()
        val request = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Connection", "close")
            .build()
        OnStart(callBack)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Unlike the other methods, this one forwards the exception's own message, which
                // may be null; that is why onError takes String?.
                OnError(callBack, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 使用post异步请求
     * @param url 接口地址
     * @param json 要传入的json数据
     * @param callBack 回调
     */
    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        // Same flow as the overload above, but without caller-supplied headers.
        val body: RequestBody = RequestBody.create(JSON, json)
        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Connection", "close")
            .build()
        Logger.v("url", url)
        OnStart(callBack)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 使用get异步请求 请求头传递一个token
     * @param url 接口地址
     * @param map 参数
     * @param callBack 回调
     */
    fun getFileJson(url: String, map: HashMap<String, String>, callBack: HttpCallBack) {
        //拼接url 显示
        var path = "$url?"
        for (key in map.keys) {
            // Example: {a=1, b=2} builds "url?a=1&b=2&". Keys are appended as given and values
            // URL-encoded, in the map's iteration order.
            path = path + key + "=" + URLEncoder.encode(map[key], "UTF-8") + "&"
        }
        // Drops the last character. That is the trailing "&", or the "?" when the map is empty, so
        // {} gives the bare url.
        path = path.substring(0, path.length - 1)
        // A null token becomes the text "null", because Kotlin's toString on a null receiver
        // returns that string.
        val request: Request = Request.Builder().url(path)
            .addHeader("Authorization", SaveUtil.getSdkToken().toString())
            .build()
        // Only the base url is logged, not the built path with its query.
        Logger.v("url", url)
        OnStart(callBack)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 使用post异步上传一个文件 请求头传递一个token
     * @param url 接口地址
     * @param map 参数
     * @param file 要上传的文件
     * @param callBack 回调
     */
    fun uploadFileHeader(
        url: String,
        map: HashMap<String, String>?,
        fileName: String,
        file: File,
        callBack: HttpCallBack
    ) {
        // A fresh default client, so the shared client's 300 s timeouts and no-retry setting do
        // not apply to this upload.
        val okHttpClient = OkHttpClient()
        //发送请求体
        //创建MultipartBody.Builder，用于添加请求的数据
        val builder: MultipartBody.Builder =
            MultipartBody.Builder().setType(MultipartBody.FORM) //表单类型
        // If getSdkOkHttp returns null, the safe call gives a null media type and the file part
        // carries no content type.
        val fileBody = RequestBody.create(SaveUtil.getSdkOkHttp()?.toMediaTypeOrNull(), file)
        // The file goes first, under form field "file" with the file's own name; the map's fields
        // follow in iteration order.
        builder.addFormDataPart("file", file.name, fileBody)
        if (map != null) {
            for ((key, value) in map) {
                builder.addFormDataPart(key, value)
            }
        }
        val build = builder.build();//各个文件
        val request: Request = Request.Builder().url(url).post(build)
            .addHeader("Authorization", SaveUtil.getSdkToken().toString())
            .build()
        Logger.v("url", url)
        OnStart(callBack)
        // Enqueued on the per-call client rather than the shared one.
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 上传视频
     */
    fun uploadFile(url: String, map: HashMap<String, String>?, file: File, callBack: HttpCallBack) {
        // Also uses a fresh default client. Whatever the actual file is, its part is named
        // long_link with the filename file.mp4.
        val okHttpClient = OkHttpClient()
        //发送请求体
        //创建MultipartBody.Builder，用于添加请求的数据
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM) //表单类型
            .addFormDataPart(
                "long_link", "file.mp4",
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            );
        // The token travels as a form field, not as a header; a null from getToken is replaced by
        // a fixed literal.
        builder.addFormDataPart("token", (SaveUtil.getToken() ?: "YOUR_FALLBACK_TOKEN"))

        if (map != null) {
            for ((key, value) in map) {
                builder.addFormDataPart(key, value)
            }
        }
        val build = builder.build();//各个文件
        // No Connection or Authorization header is added to this request.
        val request = Request.Builder()
            .url(url)
            .post(build)
            .build()
        Logger.v("url", url)
        OnStart(callBack)
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 使用get异步请求
     * @param url 接口地址
     * @param map 参数
     * @param callBack 回调
     */
    fun getJson(url: String, map: HashMap<String, String>, callBack: HttpCallBack) {
        //拼接url 显示
        var path = "$url?"
        // Builds the query the same way as getFileJson, with raw keys and URL-encoded values; for
        // example, {q=a b} gives "url?q=a+b", since URLEncoder turns a space into "+".
        for (key in map.keys) {
            path = path + key + "=" + URLEncoder.encode(map[key], "UTF-8") + "&"
        }
        path = path.substring(0, path.length - 1)
        // Unlike getFileJson, this sends Connection: close and no Authorization header.
        val request: Request = Request.Builder().url(path)
            .addHeader("Connection", "close")
            .build()
        OnStart(callBack)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    response.close()
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * Runs synchronously on whichever thread issued the request.
     */
    fun OnStart(callBack: HttpCallBack?) {
        callBack?.onstart()
    }

    /**
     * Parsing and delivery happen on the main thread. A body that is not a JSON object reaches
     * onError.
     */
    fun onSuccess(callBack: HttpCallBack?, data: String) {
        if (callBack != null) {
            // Everything inside this block runs later on the main thread, so the callback can
            // update views.
            handler.post {
                var result: JSONObject? = null
                try {
                    result = JSONObject(data)
                    Logger.d("http", result.toString())
                    callBack.onSuccess(result)
                    // These lookups run after callBack.onSuccess. If "message" or "errorCode" is
                    // absent, getString throws, and because result is already set, the catch does
                    // not call onError; the caller then sees only onSuccess.
                    val errorMsg: String = result.getString("message")
                    val errorCode: String = result.getString("errorCode")
                    val state: Boolean = result.optBoolean("state")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (result == null) callBack.onError("数据解析失败")
                }
            }
        }
    }

    fun OnError(callBack: HttpCallBack?, msg: String?) {
        if (callBack != null) {
            // Posted to the main thread, the same as success results.
            handler.post { callBack.onError(msg) }
        }
    }

    /**
     * Subclasses supply onSuccess and onError, and both are invoked on the main thread. onstart
     * has an empty default body and is not open, so it cannot be overridden.
     */
    abstract class HttpCallBack {
        fun onstart() {}
        abstract fun onSuccess(data: JSONObject)
        abstract fun onError(meg: String?)
    }

}
