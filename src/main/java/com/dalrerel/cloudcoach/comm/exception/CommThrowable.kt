/*
 * Throwable carrying a numeric code and optional raw JSON alongside its message.
 */
package com.dalrerel.cloudcoach.comm.exception

class CommThrowable(code:Int,message:String?,var jsonData:String?)
    : Throwable(message){
    var code:Int? = code
}
