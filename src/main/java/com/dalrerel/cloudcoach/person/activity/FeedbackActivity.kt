/*
 * Collects a feedback text, a contact entry and device details into a keyed map and hands it to
 * FeedbackViewModel when the title bar's right button is tapped. The view model reports back
 * through the FeedbackView callbacks: success shows a toast and closes the screen, while failure
 * passes the message to AppManager. The view model is created at the end of initView, so savaData
 * only sends once initView has run.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.view.FeedbackView
import com.dalrerel.cloudcoach.person.viewmodel.FeedbackViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

import java.util.HashMap

class FeedbackActivity : BaseActivity(), FeedbackView{

    /**
     * Stays null until initView assigns it, so the safe call in savaData silently skips sending
     * before then.
     */
    var feedbackViewModel: FeedbackViewModel? = null
    override fun getLayoutId(): Int = R.layout.ch_activity_feedback


    override fun onSaveFail(t: String?) {
        AppManager.showSaveFailMessage(this, t)

    }

    /**
     * Closes the screen only after a successful send, so a failure keeps the typed text in place
     * for a retry.
     */
    override fun onSaveComplete() {
        ToastUtils.alert(this, "发送成功")
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "意见反馈"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "发送"
        // Clearing all four compound drawables leaves the right button showing only its text
        // label.
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            savaData()
        }
        feedbackViewModel=FeedbackViewModel(this)
    }
    /**
     * Builds a fresh map on each tap from the current field contents, so repeated taps send
     * repeated, separate requests.
     */
    fun savaData() {
        val dm= DisplayMetrics ()
        // Fills dm with the default display's pixel size, used below for the resolution entry.
        windowManager.defaultDisplay.getMetrics(dm)
        val map = HashMap<String,Any>()
        map["version"]="CC"
        map["suggestions"]=findViewById<EditText>(R.id.suggestions).text.toString()
        map["os"]=Build.MODEL
        map["brand"]=Build.BRAND
        // Joins width and height with an asterisk, so a 1080 by 1920 display gives "1080*1920".
        map["resolution"]=dm.widthPixels.toString() + "*"+ dm.heightPixels.toString()
        map["model"]= AppManager.getVersionCodeLocalName(this)
        map["contactBean"]=findViewById<NormalEditText>(R.id.contact).text.toString()
        feedbackViewModel?.saveData(map)

    }
}
