/*
 * Shows a page in a WebView as a preview. initView reads the address from the intent extras under
 * Constants.ID, sets up the title bar and back button, loads the address, attaches MyWebViewClient
 * and applies the settings. MyWebViewClient shows the progress bar when a page starts and hides it
 * when it finishes. The hardware back key walks back through the WebView's history before leaving
 * the screen, and onDestroy destroys the WebView.
 */
package com.dalrerel.cloudcoach.act.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * 活动预览
 **/
class ActPreviewActivity : BaseActivity() {

    /**
     * Defaults to empty, and stays empty when the intent has no extras or no string under
     * Constants.ID.
     */
    private var url = ""
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    private var customView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_act_preview
    }

    override fun initView(savedInstanceState: Bundle?) {
        intent.extras?.let {
            url = it.getString(Constants.ID) ?: ""
        }
        findViewById<NormalTextView>(R.id.titleBar)?.text = "预览"
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setImageResource(R.mipmap.ch_small_class_back_ico)
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        webView = findViewById(com.umeng.R.id.webView)
        progressBar = findViewById(R.id.progress)

        webView?.loadUrl(url)
        webView?.webViewClient = MyWebViewClient()
        setWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }

    private fun setWebView() {
        val webSettings = webView?.settings
        webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE // 不使用缓存，始终从网络加载
        // JavaScript, database and DOM storage are turned on so that pages relying on script and
        // local storage can run, and network images are not blocked.
        webSettings?.javaScriptEnabled = true
        webSettings?.databaseEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.blockNetworkImage = false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed (returns true) only while the WebView has history to go back to.
        // Otherwise it falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            // 显示ProgressBar
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // 隐藏ProgressBar
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }
    }
}
