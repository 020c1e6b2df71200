/*
 * Throwable for an unclassified error; the no-argument constructor uses the companion MSG text.
 */
package com.dalrerel.cloudcoach.comm.exception

class UnknownException : Throwable {

    constructor() : super(MSG)

    constructor(message: String?) : super(message)

    constructor(cause: Throwable?) : super(cause)

    companion object {
        val MSG = "未知错误"
    }
}
