/*
 * Builds the one Retrofit service used for streamed chat requests. A shared OkHttp client adds the
 * auth and event-stream headers to every request. The service is created lazily against a base
 * address read from preferences.
 */
package com.dalrerel.cloudcoach.ai.api

import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.utils.Preference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object DoubaoApiClient {
    
    const val API_KEY = "PUT API_KEY HERE"
    
    private const val BASE_URL = "https://ark.cn-beijing.volces.com"

    /** Preference key of an address that replaces BASE_URL (e.g. a server on this machine). */
    const val AI_URL_KEY = "ai_url"
    
    /**
     * All calls through streamService share this client. The read timeout counts the gap between
     * received chunks, so a stream that stays silent for over 30 seconds fails.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val original = chain.request()
            // header() replaces any header with the same name, so the Authorization that
            // streamChat passes is overwritten with API_KEY.
            val request = original.newBuilder()
                .header("Authorization", "Bearer $API_KEY")
                .header("Content-Type", "application/json")
                .header("Accept", "text/event-stream") // SSE 流式响应的 Accept 头
                .build()
            chain.proceed(request)
        }
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    
    /**
     * The ai_url preference is read only on first access, falling back to BASE_URL when it is
     * empty, so a later change applies only in a new process.
     */
    val streamService: DoubaoStreamApiService by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(Preference.getInstance(CloudApplication.getInstance()).get(AI_URL_KEY).ifEmpty { BASE_URL })
            .client(okHttpClient)
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
        retrofit.create(DoubaoStreamApiService::class.java)
    }
}
