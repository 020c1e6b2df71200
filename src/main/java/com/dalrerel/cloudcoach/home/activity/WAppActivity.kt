/*
 * Shows a web page in an embedded WebView, taking its address from the "url" intent extra, with a
 * back button, a load progress bar and fullscreen video support. initView reads the address, finds
 * the views, applies the settings, loads the page and then attaches both clients. The
 * WebViewClient sends links with two fixed prefixes to another app through an ACTION_VIEW intent,
 * hides the WebView, and steps back in history after a delay. The chrome client moves fullscreen
 * video into its own container, switching to landscape and fullscreen. The back key walks web
 * history before it closes the activity.
 */
package com.dalrerel.cloudcoach.home.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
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

class WAppActivity : BaseActivity() {

    /**
     * Stays an empty string when the extra is absent, and that empty string is what gets loaded.
     */
    private var url: String = ""
    private var webView: WebView? = null
    private var backButton: ImageView? = null
    private var titleView: TextView? = null


    override fun getLayoutId(): Int {
        return R.layout.ch_activity_wapp
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData()

        titleView = findViewById(R.id.titleBar)
        titleView?.text = ""
        backButton = findViewById(R.id.backButton)
        backButton?.visibility = View.VISIBLE
        backButton?.setImageResource(R.mipmap.ch_small_class_back_ico)
        backButton?.setOnClickListener { finish() }
        webView = findViewById(R.id.webView)
        // fullVideo and progressBar are declared further down the class and are shared with both
        // inner clients.
        fullVideo = findViewById(R.id.full_video)
        progressBar = findViewById(R.id.progress)
        setWebView()

        webView?.loadUrl(url)
        webView?.webChromeClient=MyWebChromeClient()
        webView?.webViewClient=MyWebViewClient()


    }
    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()

    }

    private fun setWebView() {

        // No caching, with JavaScript, database and DOM storage on and network images allowed.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE //不用缓存
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.databaseEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.blockNetworkImage = false

    }


    private fun getData() {
        // Missing extras and a missing key both give the empty string.
        url = intent.extras?.getString("url","")?:""
    }


    /**
     * Returning true consumes the back press while the WebView has history; otherwise the default
     * handling closes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * For either prefix, an ACTION_VIEW intent is started with the URL. Any exception, such as
         * no app handling the link, is printed and not rethrown, so the progress bar is still
         * shown.
         */
        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            try {
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent();
                    intent.action = Intent.ACTION_VIEW;
                    intent.data = Uri.parse(url);
                    view!!.context.startActivity(intent);

                }
                if (url.startsWith("xslpapp://com.xslp.dk")) {
                    val intent = Intent();
                    intent.action = Intent.ACTION_VIEW;
                    intent.data = Uri.parse(url);
                    view!!.context.startActivity(intent);

                }
            }catch (exception: Exception){
                exception.printStackTrace()
            }


            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        /**
         * Both prefixed cases return false, so the WebView still handles the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Hides the WebView, then after 3000 ms shows it again and goes back one page.
            if(url.startsWith("weixin://wap/pay?")){
                view.setVisibility(View.INVISIBLE)
                Handler().postDelayed({
                    view.setVisibility(View.VISIBLE)
                    view.goBack()
                }, 3000)
                return false
            }

            // Hides the WebView, goes back after 500 ms, and shows it 1000 ms after that, so it
            // stays hidden for about 1500 ms in total.
            if (url.startsWith("xslpapp://com.xslp.dk")) {
                view.visibility = View.INVISIBLE
                Handler().postDelayed({
                    view.goBack()
                    Handler().postDelayed({
                        view.visibility = View.VISIBLE
                    }, 1000)
                }, 500)
                return false
            }
            return super.shouldOverrideUrlLoading(view, url)

        }
    }


    /**
     * Holds the view passed to onShowCustomView; it stays null until the first fullscreen request.
     */
    private var customView: View? = null
    private var fullVideo: FrameLayout? = null
    private var progressBar: ProgressBar? = null

    private inner class MyWebChromeClient: WebChromeClient() {

        /**
         * Returns at once if no fullscreen view was ever shown. Otherwise it restores the title
         * bar, removes the view from the video container, and returns to portrait without
         * fullscreen.
         */
        override fun onHideCustomView() {
            if (customView == null) {
                return
            }

            findViewById<View>(R.id.includeTitle).visibility = View.VISIBLE
            fullVideo?.removeView(customView)
            fullVideo?.visibility = View.GONE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        /**
         * Hides the title bar, puts the page's fullscreen view into the video container in front
         * of the other views, and switches to landscape fullscreen.
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            findViewById<View>(R.id.includeTitle).visibility = View.GONE

            customView = view
            fullVideo?.visibility = View.VISIBLE
            fullVideo?.addView(customView)
            fullVideo?.bringToFront()

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }



    }






}
