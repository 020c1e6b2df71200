/*
 * Shows one station message, giving its sender, time, subject and content from intent extras, each
 * after a fixed label.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class StationMessageDetailActivity : BaseActivity() {

    /**
     * These start as "", but getString can set them to null, and a null then shows as "null" after
     * its label.
     */
    var from_realname: String? = ""
    var inputtime_str: String? = ""
    var ztText: String? = ""
    var content: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_station_message_detail_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar).setText("站内消息")

        // Must run before the text views below are filled; otherwise they show only the defaults.
        getData()

        findViewById<TextView>(R.id.peopleTextView).setText("发送人:" + from_realname)
        findViewById<TextView>(R.id.timeTextView).setText("时间:" + inputtime_str)
        findViewById<TextView>(R.id.ztTextView).setText("主题:" + ztText)
        findViewById<TextView>(R.id.contentTextView).setText("内容:" + content)
    }

    fun getData() {
        // With no extras, all four fields keep their "" defaults.
        val bundle = intent.extras
        bundle?.let {
            from_realname = it.getString(Constants.SEND_NAME)
            inputtime_str = it.getString(Constants.SEND_TIME)
            ztText = it.getString(Constants.SEND_TEXT)
            content = it.getString(Constants.SEND_CONTENT)
        }
    }
}
