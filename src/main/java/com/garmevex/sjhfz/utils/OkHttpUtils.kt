/*
 * Sends HTTP requests asynchronously through OkHttp and delivers each outcome to an HttpCallBack
 * on the Android main thread. Every request method builds a Request, calls OnStart on the caller's
 * thread, then enqueues the call. On OkHttp's background thread, network failures and non-2xx
 * responses go to OnError, and successful bodies go to onSuccess. Both helpers post through a
 * Handler bound to the main Looper, so the callback code runs on the UI thread while the body has
 * already been read off it. The two upload methods create their own default client, so the shared
 * client's settings do not apply to them.
 */
package com.garmevex.sjhfz.utils

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class OkHttpUtils {
    companion object {
        /**
         * In milliseconds; used for the connect, read and write timeouts of the shared client.
         */
        val TIMEOUT = 30000
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        /**
         * The getter is renamed so that on the JVM it does not clash with getInstance() below;
         * lazy creates the single instance on first access and, by default, synchronizes that
         * creation.
         */
        @get:JvmName("instance")
        val instance: OkHttpUtils by lazy {
            OkHttpUtils()
        }

        fun getInstance() = instance

    }
    /**
     * Bound to the main Looper, so everything posted here runs on the UI thread, whichever OkHttp
     * thread posts it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())


    /**
     * Connection failures are not retried; most requests below also send "Connection: close",
     * asking the server not to keep the connection alive.
     */
    private var client: OkHttpClient = OkHttpClient.Builder() //创建OkHttpClient的构造器
        .retryOnConnectionFailure(false)
        .connectTimeout((TIMEOUT).toLong(), TimeUnit.MILLISECONDS) //设置连接超时
        .readTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS) //设置读超时
        .writeTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS) //设置写超时
        .build()


    /**
     * onstart has an empty default, so implementers need only onSuccess and onError; a
     * JSONException thrown from onSuccess is caught by onSuccess(callBack, data).
     */
    interface HttpCallBack {
        fun onstart() {}

        @Throws(JSONException::class)
        abstract fun onSuccess(data: JSONObject)
        abstract fun onError(meg: String?)
    }



    /**
     * Caller headers are added before "Connection: close", and a null or empty map adds none.
     * Network failures report a fixed message instead of the exception text.
     */
    fun postJson(url: String, json: String, headers: Map<String, String>?,callBack: HttpCallBack) {
        val body = RequestBody.create(JSON, json)

        val builder = Request.Builder()
            .url(url)
            .post(body)

        if(headers!=null){
            if(!headers.isEmpty()){
                for ((k,v) in headers) {
                    builder.addHeader(k,v)
                }
            }
        }
        val request = builder
            .addHeader("Connection","close")
            .build()


        Logger.v("url",url)
        OnStart(callBack)
       // enqueue runs the call on OkHttp's dispatcher, so this method returns at once and the
       // callbacks below fire on a background thread.
       client.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    OnError(callBack,"请检查手机网络")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful){
                        // string() reads the whole body and closes it here on the background
                        // thread; only the text is handed to the main thread.
                        onSuccess(callBack,response.body!!.string())

                    }else{
                        // Closing the unread body frees the connection; message is the HTTP reason
                        // phrase, which can be empty, for example over HTTP/2.
                        response.close()
                        OnError(callBack,response.message)
                    }


                }
            })
    }

    /**
     * Form-encoded POST; a null or empty map gives an empty form body. Unlike the JSON variants, a
     * failure passes the IOException's own message, which may be null.
     */
    fun postMap(url: String, map: Map<String,String>?, callBack: HttpCallBack) {
        val builder = FormBody.Builder()

        if(!map.isNullOrEmpty()){
            for ((k,v) in map) {
                builder.add(k,v)
            }
        }

        val body = builder.build()


        val request = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Connection","close")
            .build()

        OnStart(callBack)
        client.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    OnError(callBack,e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful){
                        onSuccess(callBack,response.body!!.string())

                    }else{
                        response.close()
                        OnError(callBack,response.message)
                    }


                }
            })
    }


    /*
 * json形式上传
 * */
    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        // Same flow as the header-taking postJson, with no caller headers.
        val body = RequestBody.create(JSON, json)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Connection","close")
            .build()

        Logger.v("url",url)

        OnStart(callBack)

        client.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    OnError(callBack,"请检查手机网络")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful){
                        onSuccess(callBack,response.body!!.string())

                    }else{
                        response.close()
                        OnError(callBack,response.message)
                    }


                }
            })
    }


    /*
* 带token 形式请求
* */
    fun getFileJson(url: String, map:HashMap<String,String>, callBack: HttpCallBack) {
        //创建Request.Builder对象

        var builderUrl: String = url + "?"
        // Builds "url?k1=v1&k2=v2&". Only values are URL-encoded and keys go in as given, so {a="x
        // y"} yields "url?a=x+y&" before trimming.
        for ((k,v) in map) {
            builderUrl = "$builderUrl$k=${URLEncoder.encode(v, "UTF-8")}&"
        }
        // Drops the trailing '&', or the lone '?' when the map is empty, so {a="1"} ends as
        // "url?a=1" and {} ends as "url".
        builderUrl = builderUrl.substring(0, builderUrl.length - 1)

        // Authorization carries SaveUtil.sdkToken as text; this GET does not add "Connection:
        // close".
        val request = Request.Builder()
            .url(builderUrl)
            .addHeader("Authorization",SaveUtil.sdkToken.toString())
            .build()

        Logger.v("url",url)

        OnStart(callBack)

        client.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {

                    OnError(callBack,"请检查手机网络")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful){
                        onSuccess(callBack,response.body!!.string())

                    }else{
                        response.close()
                        OnError(callBack,response.message)
                    }


                }
            })
    }


    /*
   * 带token 形式头像上传
   * */
    fun uploadFileHeader(url: String, map: HashMap<String,String>?,fileName:String, file: File, callBack: HttpCallBack){
        // A new default client for each call, so the shared client's 30-second timeouts and
        // no-retry setting are not used here.
        val client = OkHttpClient()
        // The file part's media type comes from SaveUtil.sdkOkHttp; if that is null or unparsable,
        // the part is sent without a content type.
        val type = SaveUtil.sdkOkHttp?.toMediaTypeOrNull()
        // The file goes under the field "file" with its own file name, and the map entries follow
        // as plain text parts.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)//表单类型
            .addFormDataPart("file", file.name, RequestBody.create(type, file))

        if(map!=null){
            if(!map.isEmpty()){

                for ((k,v) in map) {
                    builder.addFormDataPart(k,v)
                }
            }
        }
        val requestBody = builder.build()
        val request =  Request.Builder()
                .url(url)
                .post(requestBody)
            .addHeader("Authorization",SaveUtil.sdkToken.toString())
            .build()

        Logger.v("url",url)
        OnStart(callBack)
        client.newCall(request).enqueue(object :
            Callback{
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack,"请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful){
                    onSuccess(callBack,response.body!!.string())

                }else{
                    response.close()
                    OnError(callBack,response.message)
                }
            }


        })

    }


    /*
* 视频上传
* */
    fun uploadFile(url: String, map: HashMap<String,String>?, file: File, callBack: HttpCallBack){
        val client = OkHttpClient()

        val type = "multipart/form-data".toMediaTypeOrNull()
        // The file is always named "file.mp4" under "long_link". The token part comes from
        // SaveUtil.getToken() or a fixed fallback text and is added before the map, so a map key
        // "token" adds a second part rather than replacing it.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)//表单类型
            .addFormDataPart("long_link", "file.mp4",RequestBody.create(type, file))
            .addFormDataPart("token",SaveUtil.getToken()?:"YOUR_DEFAULT_TOKEN")

        if(map!=null){
            if(!map.isEmpty()){

                for ((k,v) in map) {
                    builder.addFormDataPart(k,v)
                }
            }
        }
        val requestBody = builder.build()
        // No Authorization header here; the token travels in the form body instead.
        val request =  Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        Logger.v("url",url)
        OnStart(callBack)
        client.newCall(request).enqueue(object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack,"请检查手机网络")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful){
                    onSuccess(callBack,response.body!!.string())

                }else{
                    response.close()
                    OnError(callBack,response.message)
                }
            }


        })

    }


    fun getJson(url: String, map: HashMap<String, String>, callBack: HttpCallBack) {
        //创建Request.Builder对象

        var builderUrl = "$url?"
        // Same query assembly and trimming as getFileJson, but without Authorization and with
        // "Connection: close".
        for (entry in map) {
            builderUrl = builderUrl + entry.key + "=" + URLEncoder.encode(entry.value, "UTF-8") + "&"
        }
        builderUrl = builderUrl.substring(0, builderUrl.length - 1)
        val request =  Request.Builder()
                .url(builderUrl)
                .addHeader("Connection","close")
            .build()

        OnStart(callBack)

        client.newCall(request).enqueue(
            object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                OnError(callBack,"请检查手机网络")
        }

        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful){
            onSuccess(callBack,response.body!!.string())

        }else{
            response.close()
            OnError(callBack,response.message)
        }


        }
    })

    }


    /**
     * Runs onstart synchronously on whatever thread called the request method, before enqueue, so
     * it always precedes the posted result.
     */
    fun OnStart(callBack: HttpCallBack?) {
        if (callBack != null) {
            callBack.onstart()
        }
    }

    /**
     * A body that is not a JSON object reaches the caller's onError. A JSONException thrown inside
     * callBack.onSuccess is only logged. Any other exception is thrown on the main thread.
     */
    fun onSuccess(callBack: HttpCallBack?, data: String) {
        if (callBack != null) {
            handler.post {
                // result stays null only if parsing fails, which is how the catch tells a
                // malformed body apart from a JSONException raised later.
                var result: JSONObject? = null
                try {

                    result = JSONObject(data)
                    Logger.d("http",result.toString())

                    callBack.onSuccess(result)
                    // These reads happen after the caller already has the object; a missing
                    // "message" or "errorCode" throws a JSONException that is only printed.
                    val errorMsg = result.getString("message")
                    val jsonObjErrorCode = result.getString("errorCode")
                    val jsonObjState = result.optBoolean("state")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (result == null) callBack.onError("数据解析失败")
                }

            }
        }
    }

    fun OnError(callBack: HttpCallBack?, msg: String?) {
        if (callBack != null) {
            // Posted rather than called directly, so onError runs on the main thread in order with
            // any other posted results.
            handler.post { callBack.onError(msg) }
        }
    }
}
