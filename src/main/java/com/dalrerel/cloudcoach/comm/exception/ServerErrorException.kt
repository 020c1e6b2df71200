/*
 * Throwable for a server-side error; the no-argument constructor uses the companion MSG text.
 */
package com.dalrerel.cloudcoach.comm.exception

class ServerErrorException : Throwable {

    constructor() : super(MSG)

    constructor(message: String?) : super(message)

    constructor(cause: Throwable?) : super(cause)

    companion object {
        val MSG = "服务器异常"
    }
}
