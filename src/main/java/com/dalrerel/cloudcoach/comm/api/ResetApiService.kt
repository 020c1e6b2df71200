/*
 * Single generic Retrofit endpoint: the API method name, signing data and token travel as query
 * parameters, and the payload goes in the form field param_json; the answer is an Observable of
 * Response.
 */
package com.dalrerel.cloudcoach.comm.api

import com.dalrerel.cloudcoach.im.api.Response
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface ResetApiService {
    /**
     * The leading slash makes Retrofit resolve index.php against the host root, dropping any path
     * in the base URL.
     */
    @FormUrlEncoded
    @POST("/index.php")
    fun post(
        @Query("app_key") appkey: String,
        @Query("v") version: String,
        @Query("method") method: String,
        @Query("timestamp") timestamp: String,
        @Query("sign") sign: String,
        @Query("access_token") access_token: String?,
        @Field("param_json") param: String?
    ): Observable<Response<Any>>
}
