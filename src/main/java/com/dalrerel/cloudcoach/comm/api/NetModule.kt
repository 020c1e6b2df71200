/*
 * Holds one shared Retrofit and one OkHttp client for the app; both are created lazily and rebuilt
 * after destroy. provideRetrofit stores the context, then builds Retrofit against the base URL
 * from HttpUtils, falling back to HTTP_URL when that URL is empty. Building Retrofit discards the
 * OkHttp client and creates a new one, so the two are always fresh together. Every response passes
 * through an interceptor that calls relogin on the application when the HTTP status is listed in
 * ERR_CODE.
 */
package com.dalrerel.cloudcoach.comm.api

import android.content.Context
import android.text.TextUtils
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.im.HttpUtils
import com.dalrerel.cloudcoach.im.utils.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.Okio
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class NetModule {

    var context: Context? = null

    companion object {
        /**
         * Status codes that trigger relogin in the interceptor; findCode matches against this list
         * in order.
         */
        private val ERR_CODE = intArrayOf(
            403, /*公共参数携带有误*/
            601, /*登录已过期*/
            602, /*登录已过期*/
            603, /*登录已过期*/
            604, /*登录已过期*/
            605, /*登录已过期*/
            607, /*登录已过期*/
            666

        )

        var HTTP_URL = "https://api.cloudservice.example"
        val INSTANCE: NetModule by lazy {
            NetModule()
        }

    }

    @Volatile
    private var okHttpClient: OkHttpClient? = null
    @Volatile
    private var retrofit: Retrofit? = null

    /**
     * 创建OkHttp
     * 设置缓存、超时、拦截器
     */
    private fun createOkHttpClient(): OkHttpClient {
        //设置缓存路径，大小
        val cacheFile = File(context?.cacheDir.toString(), "HttpResponseCache")
        // The cache is capped at 100 * 1024 * 1024 bytes (100 MiB) under the app cache directory.
        // Connections time out after 20 s and reads after 60 s.
        return OkHttpClient.Builder().cache(Cache(cacheFile, 100 * 1024 * 1024.toLong()))
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS)
            .addInterceptor(LoggingInterceptor()).build()
    }

    private fun createRetrofit(): Retrofit {

        val url = HttpUtils.getInstance().getUrl()
        Log.d("*************", url.toString())
        val baseUrl = if (TextUtils.isEmpty(url)) HTTP_URL else url


        // Clearing the field forces provideOkhttp below to build a new client instead of reusing
        // the one from an earlier Retrofit.
        okHttpClient = null
        // context must already be set. provideRetrofit assigns it before calling here; otherwise
        // the non-null assertion throws.
        return Retrofit.Builder().client(provideOkhttp(context!!))
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }

    /**
     * 摧毁
     */
    fun destroy() {
        // After this, the next provideRetrofit call rebuilds both objects and reads the base URL
        // from HttpUtils again.
        retrofit = null
        okHttpClient = null
    }

    /**
     * 创建Retrofit
     */
    fun provideRetrofit(context: Context): Retrofit {
        this.context = context
        var current = retrofit
        // Double-checked locking: the unlocked read skips the lock once an instance exists. The
        // second read inside the lock stops two threads from each creating an instance, and the
        // volatile fields let other threads see the published object.
        if (current == null) {
            synchronized(NetModule::class.java) {
                current = retrofit
                if (current == null) {
                    Log.d("*************", "重新建立Retrofit"+HttpUtils.getInstance().getUrl())
                    current = createRetrofit()
                    retrofit = current
                }
            }
        }
        return current!!
    }

    /**
     * 返回OkHttp
     */
    fun provideOkhttp(context: Context): OkHttpClient {
        this.context = context
        var current = okHttpClient
        if (current == null) {
            synchronized(NetModule::class.java) {
                current = okHttpClient
                if (current == null) {
                    Log.d("*************", "重新建立OKHTTP"+HttpUtils.getInstance().getUrl())
                    current = createOkHttpClient()
                    okHttpClient = current
                }
            }
        }
        return current!!
    }

    /**
     * 遇到错误码时重新登录
     */
    private inner class LoggingInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val response: Response = chain.proceed(chain.request())
            val code = findCode(response.code())
            // The response is returned unchanged in either case; relogin is only a side effect.
            if (code != -1) {
                CloudApplication.getInstance().relogin()

            }
            return response
        }

        private fun gzip(body: RequestBody): RequestBody? {
            return object : RequestBody() {
                override fun contentType(): MediaType? {
                    return body.contentType()
                }

                override fun contentLength(): Long {
                    return -1 // 无法提前知道压缩后的数据大小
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
     * 处理查找错误码
     * @param code StatusCode
     * @return StatusCode
     */
    private fun findCode(code:Int?): Int {
        // Returns the matching code itself, or -1 when code is null or not listed; for example,
        // 601 gives 601 and 200 gives -1.
        var find: Int? = null
        for (errCode in ERR_CODE) {
            if (code == errCode) {
                find = errCode
                break
            }
        }
        return find ?: -1
    }
}
