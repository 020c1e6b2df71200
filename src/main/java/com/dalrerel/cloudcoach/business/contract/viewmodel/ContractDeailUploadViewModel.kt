/*
 * Prepares, lazily, an OkHttp client and a Retrofit instance built on top of it for requests
 * against UPLOAD_BASE_URL.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class ContractDeailUploadViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * 20 * 1000 ms gives 20 seconds to connect, and a read may wait 60 seconds before timing out.
     */
    private val okHttpClient : OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * The first access also creates okHttpClient. Services built from this instance may return
     * RxJava 3 types, and their bodies are converted by the project's JacksonConverterFactory.
     */
    private val retrofit : Retrofit by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(UPLOAD_BASE_URL)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(
                JacksonConverterFactory.create()
            ).build()
    }

    fun saveHead(file:File){
    }
}
