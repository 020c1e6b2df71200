/*
 * Retrofit declaration that posts a caller-built RequestBody to the only_upload path and emits the
 * wrapped Response as an Observable.
 */
package com.dalrerel.cloudcoach.comm.api

import com.dalrerel.cloudcoach.im.api.Response
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 图片处理Api接口声明
 */
interface UploadContactImageApiService {

    @POST("User/Upload/only_upload")
    fun uploadPicture(@Body body: RequestBody): Observable<Response<Any>>

}
