/*
 * Re-exposes ViewCallbacks.WebViewLoading in this package and adds no members of its own.
 */
package com.dalrerel.cloudcoach.comm.interface_

import com.dalrerel.cloudcoach.comm.view.ViewCallbacks
import android.webkit.WebView

interface WebViewLoading : ViewCallbacks.WebViewLoading {

}
