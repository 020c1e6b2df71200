/*
 * Hosts a FreeOpenWebView that loads the payment page, adds a title and back button, sends the
 * hardware back key through the page history first, and tears the web view down when the activity
 * is destroyed.
 */
package com.dalrerel.cloudcoach.login.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.FreeOpenWebView

class FreeOpenActivity : BaseActivity() {
    private var webView: FreeOpenWebView? = null
    private var backButton: ImageView? = null
    private var titleView:TextView?=null
    /**
     * Never reassigned in this class, so the page loaded is always Constants.PAY_URL.
     */
    private var url: String? = Constants.PAY_URL
    public override fun initView(savedInstanceState: Bundle?) {
        titleView=findViewById(R.id.activityTitle)
        titleView?.setText("免费开通")
        backButton = findViewById(R.id.backButton)
        backButton?.setVisibility(View.VISIBLE)

        backButton?.setOnClickListener(OnClickListener { v: View? ->
            this@FreeOpenActivity.finish()
        })
        webView = findViewById(R.id.webView)
        webView?.loadUrl(url.toString())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the page has history, back goes one page back and is consumed; only at the first
        // page does back reach the default handling and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack()==true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Loading is stopped and child views removed before destroy, then the wrapper's reference
        // is cleared only if it still returns a web view.
        webView?.onWebView()?.stopLoading()
        webView?.onWebView()?.removeAllViews()
        webView?.onWebView()?.destroy()
        webView?.onWebView()?.let {
            webView?.setWebViewEmpty()
        }
    }

    public override fun getLayoutId(): Int {
        return R.layout.ch_activity_free_open;
    }
}
