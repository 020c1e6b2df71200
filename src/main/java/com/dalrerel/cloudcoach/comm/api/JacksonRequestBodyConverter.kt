/*
 * Retrofit converter that serializes any request value to JSON bytes through JSONExtension and
 * wraps them in a request body typed as UTF-8 JSON.
 */
package com.dalrerel.cloudcoach.comm.api

import com.dalrerel.cloudcoach.im.utils.JSONExtension
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

/**
 * 转换请求体并将其作为RequestBody发出的转换器
 */
open class JacksonRequestBodyConverter<T> : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        val bs: ByteArray = JSONExtension.toJSONBytes(value)
        val body: RequestBody = RequestBody.create(MEDIA_TYPE, bs)
        return body
    }

    companion object {
        /**
         * convert never reads PROTOCOL_CHARSET; the charset that is sent comes from the string
         * inside MEDIA_TYPE.
         */
        protected val PROTOCOL_CHARSET = "utf-8"

        /**
         * MediaType和charset的配置
         */
        private val MEDIA_TYPE: MediaType? =
            MediaType.parse("application/json; charset=UTF-8")
    }


}
