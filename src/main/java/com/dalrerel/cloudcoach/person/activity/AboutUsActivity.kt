/*
 * Builds the about screen: the title bar gets a visible back button that finishes the activity, a
 * text line shows the app name with the locally read version name, and each row gets its own click
 * action. The two agreement rows go through openWeb, which starts WAppActivity with the page
 * address as an extra. The feedback row starts FeedbackActivity, the rating row only shows a
 * toast, and the hotline row passes a fixed number to CallMobilePhoneUtils.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.home.activity.WAppActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

/**
 * 关于界面
 */

class AboutUsActivity : BaseActivity() {
    
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "关于"
        findViewById<ClickImageView>(R.id.backButton).visibility =View.VISIBLE

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // The app name, the version name from AppManager and the edition suffix are joined with no
        // spaces, so a version name of 1.2.0 gives "赢单罗盘1.2.0版".
        findViewById<SmallTextView>(R.id.aboutUsText).text = "赢单罗盘"+ AppManager.getVersionCodeLocalName(this)+"版"


        findViewById<LinearLayout>(R.id.aboutUsGrade).setOnClickListener {
            ToastUtil.showShortToast("去评分")
        }

        findViewById<LinearLayout>(R.id.aboutUsFeedback).setOnClickListener {
            // The two zeros are the enter and exit animation resources passed to ActivityUtils,
            // and 0 means the screen opens with no transition animation.
            ActivityUtils.startActivity(FeedbackActivity::class.java, 0, 0)
        }


        findViewById<LinearLayout>(R.id.aboutUsServiceAgreement).setOnClickListener {
            openWeb(Constants.XY_URL)
        }


        findViewById<LinearLayout>(R.id.aboutUsServiceAgreementZC).setOnClickListener {
            openWeb(Constants.SYS_URL)
        }


        findViewById<LinearLayout>(R.id.serviceHotline).setOnClickListener {
            CallMobilePhoneUtils.callMobile(this,"4000000000")
        }
    }

    private fun openWeb(url:String) {
        val bundle = Bundle()
        // The page address is the only extra sent, under the key "url". Each agreement row sends a
        // different Constants address through the same path.
        bundle.putString("url",url)
        ActivityUtils.startActivity(bundle, WAppActivity::class.java, 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_about_us
    }
}
