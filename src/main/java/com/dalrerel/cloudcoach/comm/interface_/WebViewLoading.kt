package com.dalrerel.cloudcoach.comm.interface_

import android.webkit.WebView

interface WebViewLoading {

    fun onLoadStart()

    fun onLoadComplete()

    fun onLoadFail()

    /**
     * view is nullable, so implementers must not dereference it without a check.
     */
    fun onProgress(view: WebView?, newProgress: Int)

}
