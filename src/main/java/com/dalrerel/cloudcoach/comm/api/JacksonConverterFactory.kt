package com.dalrerel.cloudcoach.comm.api

import java.lang.reflect.Type
import com.fasterxml.jackson.databind.type.TypeFactory
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Hands Retrofit the project's Jackson converters: bodies go out as JSON, replies are parsed into
 * the raw class of the declared return type.
 */
class JacksonConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        JacksonResponseConverter(TypeFactory.rawClass(type))

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> =
        JacksonRequestBodyConverter<Any>()

    companion object {
        @JvmStatic
        fun create() = JacksonConverterFactory()
    }
}
