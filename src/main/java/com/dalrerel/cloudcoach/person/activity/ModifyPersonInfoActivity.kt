/*
 * Shows a web page for changing the password or the mobile number inside a StatusWebView. initView
 * reads the "type" extra, picks a base address from Preference, then appends the type and the
 * stored access token to the validation path and loads the result.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.im.widget.StatusWebView
import com.umeng.R

class ModifyPersonInfoActivity: BaseActivity() {
    companion object{
        val MODIFY_USER_MOBILE = "mobile"
        val MODIFY_PASSWORD = "password"
        val MODIFY_PASSWORD_URL = "index.php?s=/User/Personal/id_validate/type/"
    }
    private val URL = ViewModel.UPLOAD_BASE_URL+ MODIFY_PASSWORD_URL
    private var backButton: ImageView? = null
    private var titleBar: TextView? = null
    private var webView: StatusWebView? = null
    private var type = ""
    override fun getLayoutId(): Int {
        return com.dalrerel.cloudcoach.R.layout.ch_activity_modify_password
    }

     override fun initView(savedInstanceState: Bundle?) {
         // With no extras or no "type" key, type is empty, so neither branch below matches and url
         // stays empty when passed to loadUrl.
         type = intent.extras?.getString("type", "") ?: ""
         backButton = findViewById(R.id.backButton)
         titleBar = findViewById(R.id.titleBar)
         webView = findViewById(R.id.webView)
         backButton?.visibility = View.VISIBLE
         titleBar?.text = "修改密码"
         backButton?.setOnClickListener(View.OnClickListener { finish() })
         // When is_ydlp is "1" the path is appended straight to ViewModel.UPLOAD_BASE_URL;
         // otherwise it goes after the stored to_url plus a slash.
         var baseUrl = if (Preference.getInstance(this).is_ydlp == "1"){
             ViewModel.UPLOAD_BASE_URL+ MODIFY_PASSWORD_URL;
         }else{
             Preference.getInstance(this).to_url + "/" + MODIFY_PASSWORD_URL
         }
         Log.d("**********",baseUrl)
         var url: String = ""
         if (type == MODIFY_USER_MOBILE){
             // For type "mobile" the address ends in "…/type/mobile/token/<accessToken>"; the
             // password branch differs only in that segment.
             url = baseUrl + MODIFY_USER_MOBILE + "/token/" + Preference.getInstance(this).accessToken
         }else if (type == MODIFY_PASSWORD){
             url = baseUrl + MODIFY_PASSWORD + "/token/" + Preference.getInstance(this).accessToken
         }
         // Only the part before "/token/" is logged, so the access token is not written by this
         // line.
         Log.d("************", url.substringBefore("/token/"))
         webView?.loadUrl(url)
    }
}
