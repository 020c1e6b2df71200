/*
 * Callbacks reporting an upload's completion, failure message, and progress value against length.
 */
package com.dalrerel.cloudcoach.comm.api

interface UploadFileListener {
    //成功后回调
    fun onComplete()
    //失败后回调
    fun onFail(message: String)
    //进度回调
    fun onProgress(value:Long, length:Long)
}
