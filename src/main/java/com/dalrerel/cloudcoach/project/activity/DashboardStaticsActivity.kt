/*
 * Shows a statistics page in a web view under a title taken from the TITLE extra. initView picks
 * one of two base addresses by the stored is_ydlp flag, adds the access token as a /token/ path
 * segment and loads the result. The back button only finishes the activity.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.im.widget.StatusWebView

class DashboardStaticsActivity : BaseActivity() {
    private var backButton: ImageView? = null
    private var titleBar: TextView? = null
    private var webView: StatusWebView? = null

    companion object{
        val STATISTICS_URL = "index.php?s=/User/Statistics/h5index";
    }

    private var name: String = ""

    override fun initView(savedInstanceState: Bundle?) {
        if(intent.extras != null){
            name = "${intent.extras!!.getString(Constants.TITLE)}"
        }
        backButton = findViewById(R.id.backButton)
        titleBar = findViewById(R.id.titleBar)
        webView  = findViewById(R.id.webView)

        backButton?.visibility = View.VISIBLE
        titleBar?.text = name
        backButton?.setOnClickListener {
            this@DashboardStaticsActivity.finish()
        }
        // When is_ydlp is "1", the path is appended directly to the fixed upload base. Otherwise a
        // slash is put between the stored to_url and the path.
        val url = if (Preference.getInstance(this).is_ydlp == "1"){
            "${ViewModel.UPLOAD_BASE_URL}$STATISTICS_URL"
        }else{
            "${Preference.getInstance(this).to_url}/${STATISTICS_URL}"
        }
        // The token goes after the route as a path segment, giving for example base +
        // index.php?s=/User/Statistics/h5index/token/<accessToken>.
        val finalUrl = "$url/token/${Preference.getInstance(this).accessToken}"
        webView?.loadUrl(finalUrl)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_dashboard_statics
    }


}
