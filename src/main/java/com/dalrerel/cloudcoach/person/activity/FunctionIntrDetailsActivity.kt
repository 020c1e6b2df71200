/*
 * Opens a web page whose address arrives in the launching intent's extras under
 * Constants.FUNC_INTRO_URL, under a fixed title and a back button that closes the screen.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.im.widget.StatusWebView
import com.umeng.R

class FunctionIntrDetailsActivity : BaseActivity(){

    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var url:String? = null

    private var webView: StatusWebView? = null

    override fun getLayoutId(): Int = com.dalrerel.cloudcoach.R.layout.ch_activity_function_intr_details
    override fun initView(savedInstanceState: Bundle?) {
        titleView = findViewById(com.dalrerel.cloudcoach.R.id.titleBar)
        titleView?.text = "功能介绍"
        backButton = findViewById(com.dalrerel.cloudcoach.R.id.backButton)
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            finish()
        }

        // Extras may be absent; then the let block is skipped and url stays null.
        val bundle = intent.extras
        bundle?.let {
            url = it.getString(Constants.FUNC_INTRO_URL)
        }
        webView = findViewById<StatusWebView>(R.id.webView)
        // toString on a null url yields the text "null", so a missing extra still reaches loadUrl
        // instead of throwing.
        webView?.loadUrl(url.toString())
    }
}
