/*
 * Generic result callback: onSuccess delivers data of type T, and onFail delivers an optional
 * message.
 */
package com.dalrerel.cloudcoach.im.api

interface CallBack<T> {
    fun onSuccess(data: T)
    fun onFail(message: String?)
}
