package com.dalrerel.cloudcoach.im.api

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The chat's image upload; the reply's ret is 1 on success, data the stored file.
 */
interface UploadApiService {
    @POST("User/Upload/im_upload")
    fun uploadPicture(@Body body: RequestBody): Observable<Response<Any>>
}
