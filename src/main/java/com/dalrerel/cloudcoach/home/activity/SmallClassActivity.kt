/*
 * Shows one fixed web page in a WebView, with a progress bar, and lets its videos play full
 * screen. When the page asks for full screen, MyWebChromeClient moves the video view into the
 * full_video container, hides the title bar and switches to landscape. onHideCustomView reverses
 * all of this. customView and customViewCallback hold the full-screen state that these callbacks
 * and onKeyDown share: customView is non-null only while full screen is showing.
 */
package com.dalrerel.cloudcoach.home.activity

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants

/**
 * 微课页面
 */
class SmallClassActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var backButton: ImageView? = null
    private var webView: WebView?= null
    private var progressBar: ProgressBar?= null
    private var customView:View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var fullVideo: FrameLayout?= null
    /**
     * The full address is the shared base URL followed by this path; it is loaded once, in
     * initView.
     */
    private var url = Constants.TCP_BASE_URL+"/weike/win"
    override fun getLayoutId() = R.layout.ch_activity_small_class

    override fun initView(savedInstanceState: Bundle?) {
        titleView = findViewById(R.id.include_handler_title_text)
        titleView?.text = "微课"

        backButton = findViewById(R.id.img_back)
        backButton?.visibility = View.VISIBLE
        backButton?.setImageResource(R.mipmap.ch_small_class_back_ico)

        backButton?.setOnClickListener { finish() }

        webView = findViewById(R.id.webView)
        fullVideo = findViewById(R.id.full_video)
        progressBar = findViewById(R.id.progress)

        webView?.loadUrl(url)
        webView?.setWebChromeClient(MyWebChromeClient())
        webView?.setWebViewClient(MyWebViewClient())
        setWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView's resources after the activity has gone through its own teardown.
        webView?.destroy()
    }

    private fun setWebView() {
        webView?.settings?.apply {
            //不使用缓存，始终从网络加载
            cacheMode = WebSettings.LOAD_NO_CACHE

            //支持Js
            javaScriptEnabled = true
            //启用数据库及 DOM 存储
            databaseEnabled = true
            domStorageEnabled = true
            //不阻塞网络图片加载
            blockNetworkImage = false
        }
    }

    /**
     * Back leaves full-screen video first, then steps through the page history. The activity
     * handles back only when there is no history left.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                // Asks the page to leave full screen. Restoring the layout and orientation is left
                // to onHideCustomView, and the key is consumed so that back does not also close
                // the screen.
                customViewCallback?.onCustomViewHidden()
                return true
            }
            // Comparing with true treats a null webView as having no history.
            if (webView?.canGoBack()==true) {
                webView?.goBack()
                return true
            }
        }
        // Back with no history, and every other key, gets the default handling.
        return super.onKeyDown(keyCode, event)
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {//全屏播放配置
            // Hides the title bar so that the video can fill the screen.
            findViewById<View>(R.id.includeTitle).visibility=View.GONE

            customView = view
            // The callback is kept so that the back key can end full screen later.
            customViewCallback = callback
            fullVideo?.visibility= View.VISIBLE
            fullVideo?.addView(customView)
            // Draws the container above the WebView that shares its parent.
            fullVideo?.bringToFront()
            //设置横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        override fun onHideCustomView() {
            // Null means no full-screen view is shown, so there is nothing to restore.
            if (customView == null) {
                return
            }

            findViewById<View>(R.id.includeTitle).visibility=View.VISIBLE

            // The view is removed before its reference is cleared; the reverse order would pass
            // null to removeView.
            fullVideo?.removeView(customView)
            // Clearing customView marks full screen as ended, so the next back press goes to page
            // history.
            customView = null
            customViewCallback = null
            fullVideo?.visibility= View.GONE

            //还原竖屏
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

    }
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shown at the start of each page load, including navigations within the WebView, and
            // hidden again in onPageFinished.
            progressBar?.visibility=View.VISIBLE
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility=View.GONE
        }
    }
}
