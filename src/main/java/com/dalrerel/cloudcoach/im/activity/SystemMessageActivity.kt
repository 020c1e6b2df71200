/*
 * Shows the system message screen. It clears notifications through NotifyManager when launched
 * with Constants.NEED_CLEAR set to true, and closes on back.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.NotifyManager
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.widget.ClickImageView

class SystemMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_message);
        setStatusBar()
        getData()
        onClick()
    }

    private fun getData() {

        val extras = intent.getExtras()
        if (extras != null) {
            // A missing key defaults to false, so existing notifications are left alone.
            var needClear = extras.getBoolean(Constants.NEED_CLEAR,false)
            if (needClear) {
                NotifyManager.clearNotify(this)
            }
        }
    }

    private fun onClick() {
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener({
            finish()
        })
    }
}
