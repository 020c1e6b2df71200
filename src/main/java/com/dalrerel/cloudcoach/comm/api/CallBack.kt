/*
 * Two-outcome result callback: nullable data on success, a message on failure.
 */
package com.dalrerel.cloudcoach.comm.api

interface CallBack<T> {
    fun onSuccess(data: T?)
    fun onFail(message: String)
}
