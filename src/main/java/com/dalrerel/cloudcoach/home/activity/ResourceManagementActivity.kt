/*
 * Shows the resource management screen with a title and a back button that closes it. All other
 * content comes from its layout, and no data is loaded here.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import kotlinx.android.synthetic.main.ch_activity_resource_management.*

class ResourceManagementActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.ch_activity_resource_management
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "资源管理"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
    }
}
