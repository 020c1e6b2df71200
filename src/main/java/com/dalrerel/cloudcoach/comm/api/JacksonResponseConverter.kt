/*
 * Retrofit converter that turns a response body into the requested class through JSONExtension, so
 * a call still yields an object even when the body does not parse.
 */
package com.dalrerel.cloudcoach.comm.api

import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * 将响应主体转换为转换的类型。
 * json序列化/反序列化。Jackson处理对象。
 */
class JacksonResponseConverter<T>(private val clazz: Class<T>) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        // 读取数据
        var json: String? = value.string()
        // Strips every leading byte order mark, because one would otherwise sit before the opening
        // brace and break parsing.
        while (json!=null && json.startsWith("\uFEFF")) {
            json = json.substring(1)
        }
        Log.d("**", json)
        val response: T? = JSONExtension.parseObject(json, clazz)
        return response ?: getErrorResponse(json)
    }

    private fun getErrorResponse(json: String?): T {
        // Fallback: a Response with status -1 and the raw text as msg is serialized and then
        // parsed into clazz, so clazz must accept that shape.
        val response = Response<Any>()
        response.status = -1
        response.msg = json
        return JSONExtension.parseObject(JSONExtension.toJSONString(response), clazz)
    }
}
