/*
 * Builds a Retrofit client with a disk cache, timeouts and a logging interceptor. It then posts
 * signed RPC-style calls through ResetApiService. Call provideRetrofit before post, because post
 * depends on retrofit being non-null. Before signing, post may rename the method according to
 * HttpUtils.is_ydlp.
 */
package com.dalrerel.cloudcoach.im.api

import android.content.Context

import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.api.ResetApiService
import com.dalrerel.cloudcoach.im.HttpUtils
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Md5

import io.reactivex.rxjava3.core.Observable

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import okio.BufferedSink
import okio.GzipSink
import okio.Okio

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class RetrofitModule {
    /**
     * Null until provideRetrofit runs, and still null when no base URL is configured.
     */
    internal var retrofit: Retrofit? = null

    /**
     * Unix time in whole seconds as a decimal string, recomputed on every read. post reads it once
     * so that the signature and the request carry the same value.
     */
    private val timestamp: String
        private get() {
            val time = System.currentTimeMillis() / 1000
            return time.toString()
        }

    fun provideRetrofit(context: Context): RetrofitModule {
        val cacheFile = File(context.cacheDir.toString(), "HttpResponseCache")
        // 104857600 bytes is 100 × 1024 × 1024, which is a 100 MB response cache.
        val cache = Cache(cacheFile, 104857600L)
        val okHttpBuilder = OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20000, TimeUnit.MILLISECONDS) //连接超时时长20秒
                .readTimeout(60000, TimeUnit.MILLISECONDS) //读取超时时长60秒
        okHttpBuilder.addInterceptor(LoggingInterceptor())
        val baseUrl = HttpUtils.getInstance().url
        // With no base URL, retrofit is set to null, and any later post throws at apiService!!.
        retrofit = if (baseUrl == null) {
            null
        } else {
            Retrofit.Builder()
                    .client(okHttpBuilder.build())
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build()
        }
        return this
    }

    private inner class LoggingInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val request = chain.request()
            // The request and response pass through unchanged; the status code is only matched
            // against ERR_CODE and the URL is logged.
            val response = chain.proceed(request)
            findCode(response.code())

            Log.d("***************", request.url().toString())
            return response
        }

        private fun gzip(body: RequestBody): RequestBody {
            return object : RequestBody() {
                override fun contentType(): MediaType? {
                    return body.contentType()
                }

                override fun contentLength(): Long {
                    return -1 // We don't know the compressed length in advance!
                }

                @Throws(IOException::class)
                override fun writeTo(sink: BufferedSink) {
                    val gzipSink: BufferedSink = Okio.buffer(GzipSink(sink))
                    body.writeTo(gzipSink)
                    gzipSink.close()
                }
            }
        }
    }

    /**
     * 特殊状态码的处理
     *
     * @param code 状态码
     */
    private fun findCode(code: Int?): Int {
        for (value in ERR_CODE) {
            if (value == code) {
                return value
            }
        }
        return -1
    }

    /**
     * Maps each listed tcp.* name to its pp.* name, and one pp name to its _new variant. Any other
     * name passes through unchanged; a null name comes back as the text "null".
     */
    fun replaceMethod(methodName: String?): String {
        var method = methodName.toString()
        when (methodName) {
            "tcp.im.sync" -> method = "pp.im.sync"
            "tcp.group.create_subject" -> method = "pp.group.create_subject"
            "tcp.group.del_use" -> method = "pp.group.del_use"
            "tcp.group.dismiss" -> method = "pp.group.dismiss"
            "pp.consult.get_project_group" -> method = "pp.consult.get_project_group_new"
            "tcp.group.cloud_coach_invite" -> method = "pp.group.cloud_coach_invite"
            "tcp.group.subject_info" -> method = "pp.group.subject_info"
            "tcp.im.cloud_coach_search_user" -> method = "pp.im.cloud_coach_search_user"
            "tcp.im.get_token" -> method = "pp.im.get_token"
            "tcp.group.update" -> method = "pp.group.update"
        }
        return method
    }

    fun post(method: String?, param: String?): Observable<Response<*>> {
        val apiService: ResetApiService? = retrofit?.create(ResetApiService::class.java)
        val timestamp = timestamp
        var mMethod = method.toString()
        val isYdlp = HttpUtils.getInstance().is_ydlp
        // Renames only when is_ydlp is neither "1" nor the text "null". A null value matches
        // neither, so it also leads to renaming. For example, "0" turns "tcp.im.sync" into
        // "pp.im.sync".
        if (isYdlp != "1" && isYdlp != "null") {
            mMethod = replaceMethod(mMethod)
        }
        // Signs the method name that is actually sent, so renaming must happen before this step.
        val serverSign = getServerSign(param, mMethod, timestamp)
        // apiService!! throws if retrofit is null.
        return apiService!!.post(Constants.APP_KEY, Constants.API_VERSION, mMethod, timestamp, serverSign, "", param).map { it }
    }

    companion object {
        private val ERR_CODE = intArrayOf(403, 601, 602, 603, 604, 605, 607)
        /**
         * The text joins key names and values in this order: access_token with no value, then
         * app_key, method, param_json, timestamp and v. It is wrapped in APP_SECRET on both sides,
         * hashed with MD5 and uppercased. A null paramJson enters the text as "null". The server
         * must build the same string, so the key order and the empty access_token part must not
         * change.
         */
        private fun getServerSign(paramJson: String?, method: String, timestamp: String): String {
            val ACTON = "access_token"
            val text = (ACTON + "app_key" + Constants.APP_KEY
                    + "method" + method + "param_json" + paramJson + "timestamp" + timestamp + "v" + Constants.API_VERSION)
            return Md5.getMD5(Constants.APP_SECRET + text + Constants.APP_SECRET).uppercase()
        }
    }
}
