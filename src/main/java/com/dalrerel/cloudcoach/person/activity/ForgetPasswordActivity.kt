/*
 * Shows the password-reset web page inside a StatusWebView under a title bar with a back button
 * that closes the screen.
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

class ForgetPasswordActivity : BaseActivity() {
    private var backButton: ImageView? = null
    private var titleBar: TextView? = null
    private var webView: StatusWebView? = null

    companion object{
         /**
          * A mutable companion value shared by every instance, so reassigning it changes the page
          * that later screens load.
          */
         var BASE_URL = Constants.PASSPORT_BASE_URL +
                "/index.php?s=/user/user/forget"
    }
    override fun initView(savedInstanceState: Bundle?) {
        backButton = findViewById(com.dalrerel.cloudcoach.R.id.backButton)
        titleBar = findViewById(com.dalrerel.cloudcoach.R.id.titleBar)
        // This id resolves against the imported com.umeng.R, while the other views use the fully
        // qualified app R class.
        webView = findViewById(R.id.webView)
        backButton?.visibility= View.VISIBLE
        titleBar?.text="忘记密码"
        backButton?.setOnClickListener {
            finish()
        }
        webView?.loadUrl(BASE_URL)

    }

    override fun getLayoutId(): Int =com.dalrerel.cloudcoach.R.layout.ch_activity_modify_password
}
