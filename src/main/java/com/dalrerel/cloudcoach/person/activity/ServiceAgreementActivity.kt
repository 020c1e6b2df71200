/*
 * Shows the user agreement from an HTML file bundled in the app's assets. The page is displayed in
 * a WebView, and a back button closes the screen.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ServiceAgreementActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_service_agreement
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<NormalTextView>(R.id.titleBar).setText("用户协议")
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }

        // JavaScript and DOM storage are enabled for the page. Wide viewport with overview mode
        // scales the page to fit the screen width.
        val settings=findViewById<WebView>(R.id.webView).settings
        settings.javaScriptEnabled=true
        settings.setSupportZoom(true)
        settings.domStorageEnabled=true
        settings.useWideViewPort=true
        settings.loadWithOverviewMode=true
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        findViewById<WebView>(R.id.webView).setWebViewClient(WebViewClient())
        // TEXT_AUTOSIZING is available from API 19 (KITKAT). Older versions use NORMAL layout
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        } else {
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }

        findViewById<WebView>(R.id.webView)?.loadUrl("file:///android_asset/protocol.html")

    }
}
