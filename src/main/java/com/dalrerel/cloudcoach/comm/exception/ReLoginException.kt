/*
 * Throwable for failed identity verification; the no-argument constructor uses the companion MSG
 * text.
 */
package com.dalrerel.cloudcoach.comm.exception

class ReLoginException : Throwable {

    constructor() : super(MSG)

    constructor(message: String?) : super(message)

    constructor(cause: Throwable?) : super(cause)

    companion object {
        val MSG = "身份验证失败"
    }
}
