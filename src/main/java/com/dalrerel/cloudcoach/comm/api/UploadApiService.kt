/*
 * Retrofit declarations for two upload calls, each posting a caller-built RequestBody and emitting
 * the server's Response through an RxJava Observable.
 */
package com.dalrerel.cloudcoach.comm.api

import com.dalrerel.cloudcoach.im.api.Response
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 上传Api接口声明
 */
interface UploadApiService {

    @POST("User/User/storage_upload")
    fun uploadFile(@Body body: RequestBody): Observable<Response<Any>>

    @POST("User/User/head_upload")
    fun uploadHead(@Body body: RequestBody): Observable<Response<Any>>

}
