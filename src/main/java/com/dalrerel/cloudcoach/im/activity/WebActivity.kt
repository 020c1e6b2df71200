/*
 * Shows a web page whose URL and title come from the intent extras. It has a close button, and the
 * back key navigates within the page.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import com.dalrerel.cloudcoach.im.widget.StatusWebView

class WebActivity() : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_main)
        this.findViewById<LinearLayout>(R.id.rightView).visibility = View.INVISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<ClickImageView>(R.id.backButton).setImageResource(R.mipmap.titlebar_close_ico)
        setStatusBar()
        // Extras are required, since the !! throws without them. A missing URL loads an empty
        // string.
        var url = intent.extras!!.getString(Constants.URL)
        var name = intent.extras!!.getString(Constants.NAME)
        findViewById<TextView>(R.id.title).text = name
        Log.d("***********************", "url" + url)
        findViewById<StatusWebView?>(R.id.webView)?.loadUrl(url?: "")
    }

    /**
     * Back always goes one step back in the page history and consumes the key, so it never closes
     * the activity. Only the close button does.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById<StatusWebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
