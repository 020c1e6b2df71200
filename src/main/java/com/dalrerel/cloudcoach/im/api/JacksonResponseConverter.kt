/*
 * Retrofit converter that reads the body as text, strips leading byte-order marks, logs the text
 * and parses it into clazz. If parsing yields null, it instead wraps the raw text as msg in a
 * Response with code -1 and parses that into clazz.
 */
package com.dalrerel.cloudcoach.im.api

import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import okhttp3.ResponseBody

import retrofit2.Converter

class JacksonResponseConverter<T>(private val clazz: Class<T>) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T? {
        var json = value.string()

        json?.let {
            // This is a loop, so several leading BOM characters are all removed.
            while (json!!.startsWith("\uFEFF")) {
                json = json!!.substring(1) // 去除非法的UTF-8编码开头
            }
        }

        Log.d("**", json)
        return JSONExtension.parseObject(json, clazz) ?: getErrorResponse(json!!)
    }

    private fun getErrorResponse(json: String): T? {
        val response = Response<Any>()
        response.code = -1
        response.msg = json
        return JSONExtension.parseObject(JSONExtension.toJSONString(response), clazz)
    }
}
