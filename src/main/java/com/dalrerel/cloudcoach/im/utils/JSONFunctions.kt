/*
 * Each function passes straight to JSONExtension and keeps its results, including null on failure.
 */
package com.dalrerel.cloudcoach.im.utils

// Top-level forms of JSONExtension, as plain functions and as extensions.

fun toJSONString(value: Any?) = JSONExtension.toJSONString(value)

/**
 * Renamed for the JVM because this extension and the top-level toJSONString would otherwise both
 * be a static method taking one Object. The same holds for each pair below.
 */
@JvmName("toJSONStringOf")
fun Any?.toJSONString() = JSONExtension.toJSONString(this)

fun <T> parseObject(json: String?, clazz: Class<T>) = JSONExtension.parseObject(json, clazz)

@JvmName("parseObjectOf")
fun <T> String?.parseObject(clazz: Class<T>) = JSONExtension.parseObject(this, clazz)

fun <T> parseArray(json: String?, clazz: Class<T>) = JSONExtension.parseArray(json, clazz)

@JvmName("parseArrayOf")
fun <T> String?.parseArray(clazz: Class<T>) = JSONExtension.parseArray(this, clazz)

fun parseMap(json: String?) = JSONExtension.parseMap(json)

@JvmName("parseMapOf")
fun String?.parseMap() = JSONExtension.parseMap(this)
