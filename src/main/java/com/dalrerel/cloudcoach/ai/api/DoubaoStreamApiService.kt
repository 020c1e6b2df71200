/*
 * Declares the streamed chat-completion POST. @Streaming leaves the body unbuffered, so the caller
 * can read events from the raw ResponseBody as they arrive.
 */
package com.dalrerel.cloudcoach.ai.api

import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming

interface DoubaoStreamApiService {
    @Streaming
    @POST("/api/v3/bots/chat/completions")
    suspend fun streamChat(
        @Header("Authorization") auth: String,
        @Body request: ChanDataEntity.StreamChatRequest
    ): Response<ResponseBody>
}
