/*
 * Wraps a response body so that every read from its stream reports the cumulative byte count to a
 * progress listener. source builds one buffered, counting stream on first use and returns that
 * same stream afterwards. Content type and length are taken from the wrapped body.
 */
package com.dalrerel.cloudcoach.comm.api

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * 响应包装
 *
 */
class ProgressResponseBody(private val responseBody: ResponseBody?, private val listener: UploadFileListener?) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody?.contentType()
    }

    override fun contentLength(): Long {
        return responseBody?.contentLength() ?: 0
    }

    override fun source(): BufferedSource? {

        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody!!.source()))
        }
        return bufferedSource
    }

    private fun source(source: Source): Source {

        return object : ForwardingSource(source) {
            internal var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // At end of stream, read returns -1, which adds nothing, so the last callback
                // repeats the final total. The length passed is whatever the wrapped body reports,
                // and OkHttp gives -1 when it is unknown.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0

                listener?.onProgress(totalBytesRead, responseBody!!.contentLength())

                return bytesRead
            }
        }
    }
}
