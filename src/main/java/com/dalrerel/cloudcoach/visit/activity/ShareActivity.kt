/*
 * Hosts a SendSummaryFragment that sends either a visit invitation or a visit summary, chosen by
 * the sendType extra read in initView. That one sendType value sets the title text, the fragment's
 * mode and what backPress does, so they stay in step. The activity closes when the fragment
 * reports completion through VisitCompleteListener or when the user goes back. Only the hardware
 * back key on a summary sets RESULT_GO_BACK for the caller.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.SendSummaryFragment
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel

import kotlinx.android.synthetic.main.activity_share.*

class ShareActivity : BaseActivity() {

    private var visitId: String? = null // 拜访ID
    private var sendType: String? = null // SEND_TYPE=TYPE_RESERVATION(发送邀约) SEND_TYPE=TYPE_SUMMARY(发送总结)

    override fun getLayoutId(): Int {
        return R.layout.activity_share
    }

    // The back key is not consumed here: after backPress runs, the event is still passed on to
    // super.onKeyDown.
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控返回键
            backPress()
        }

        return super.onKeyDown(keyCode, event)
    }

    // A summary hands RESULT_GO_BACK to the caller before finishing, and an invitation finishes
    // with no result set. Any other sendType, including null, leaves the activity open at this
    // point.
    private fun backPress() {
        if (SendEmailViewModel.TYPE_SUMMARY == sendType) { // 处理总结返回
            setResult(Constants.RESULT_GO_BACK)
            finish()
        } else if (SendEmailViewModel.TYPE_RESERVATION == sendType) { //处理邀约返回
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        // This default holds only when there are no extras at all. With extras but no sendType
        // key, getString returns null, so neither title branch runs and the fragment gets an empty
        // type.
        sendType = SendEmailViewModel.TYPE_RESERVATION
        if (bundle != null) {
            visitId = bundle.getString(Constants.ID, "")
            sendType = bundle.getString("sendType")
        }
        backButton.visibility = View.VISIBLE
        // The title-bar back button closes without setting RESULT_GO_BACK, unlike the hardware
        // back key on a summary.
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.INVISIBLE

        if (SendEmailViewModel.TYPE_SUMMARY == sendType) {
            titleBar.text = "发送总结"
        } else if (SendEmailViewModel.TYPE_RESERVATION == sendType) {
            titleBar.text = resources.getString(R.string.appointment)
        }

        val sendSummaryFragment = SendSummaryFragment()
        // Null values become empty strings, so the fragment always receives non-null type and id.
        sendSummaryFragment.sendType = sendType ?: ""
        sendSummaryFragment.visitId = visitId ?: ""
        sendSummaryFragment.setVisitCompleteListener(object : VisitCompleteListener {
            override fun onComplete(visitId: String?) {
                finish()
            }
        })
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, so only this SendSummaryFragment
        // is shown there.
        fragmentTransaction.replace(R.id.containner_activity_share, sendSummaryFragment)
        fragmentTransaction.commit()
    }

}
