/*
 * Throwable for a network connection timeout; the no-argument constructor uses the companion MSG
 * text.
 */
package com.dalrerel.cloudcoach.comm.exception

class NetworkConnectionException : Throwable {

    constructor() : super(MSG)

    constructor(message: String?) : super(message)

    constructor(cause: Throwable?) : super(cause)

    companion object {
        val MSG = "网络连接超时"
    }
}
