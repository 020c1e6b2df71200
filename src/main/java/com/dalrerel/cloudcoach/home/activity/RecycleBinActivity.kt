/*
 * Shows the recycle bin screen with a title and a back button that closes it. Everything else
 * comes from its layout, and no data is loaded here.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import kotlinx.android.synthetic.main.ch_activity_recycle_bin.*

class RecycleBinActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.ch_activity_recycle_bin
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "回收站"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
    }
}
