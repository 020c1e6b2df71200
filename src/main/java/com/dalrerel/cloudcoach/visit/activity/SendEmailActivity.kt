/*
 * Hosts VisitSendEmailFragment to send either a summary email or a reservation email for one
 * visit. The "type" extra picks the title and the SendEmailViewModel mode. getData must run before
 * the fragment is configured, because the fragment receives the type, the visit id and the
 * content. The "邮箱设置" button asks the view model for the mailbox configuration, which comes back
 * through the EmailConfigView callbacks. The activity closes when the fragment reports completion.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitSendEmailFragment
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitEmailConfigEntity
import com.dalrerel.cloudcoach.visit.view.EmailConfigView
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class SendEmailActivity : BaseActivity(), EmailConfigView {
    private var sendType : String?= null
    private var visitId : String ?= null
    private var content : String ?= null
    private var sendEmailViewModel : SendEmailViewModel ?= null
    override fun getLayoutId(): Int {
        return R.layout.send_email_layout
    }

    /**
     * On success the loaded configuration is passed on to the config screen.
     */
    override fun onLoadSuccess(config: VisitEmailConfigEntity?) {
        gotoEmailConfig(config)
    }

    private fun gotoEmailConfig(config: VisitEmailConfigEntity?) {
        // config may be null; it is still put in the bundle, and EmailConfigActivity then leaves
        // its form at layout defaults.
        val bundle = Bundle()
        bundle.putSerializable(Constants.OBJECT, config)
        ActivityUtils.startActivity(bundle,EmailConfigActivity::class.java)
    }

    override fun onLoadFail(errorMsg: String?) {
        AppManager.showCommDialogMessage(this, errorMsg)
    }

    private var visitSendEmailFragment : VisitSendEmailFragment ?= null

    override fun initView(savedInstanceState: Bundle?) {
        sendEmailViewModel = SendEmailViewModel(this)
        getData()
        // A missing or empty type defaults to summary, so the fragment never gets an empty type.
        if(TextUtils.isEmpty(sendType)){
            sendType = SendEmailViewModel.TYPE_SUMMARY
        }
        // Both checks ignore case. A type that matches neither constant leaves the title unset and
        // the view model's mode unset, but it is still passed raw to the fragment.
        if(sendType?.equals(SendEmailViewModel.TYPE_SUMMARY,true) == true){
            findViewById<NormalTextView>(R.id.titleBar)?.text = "发送总结邮件"
            sendEmailViewModel?.setSendType(SendEmailViewModel.TYPE_SUMMARY)
        }else if(sendType?.equals(SendEmailViewModel.TYPE_RESERVATION,true) == true){
            findViewById<NormalTextView>(R.id.titleBar)?.text = "通过邮件预约"
            sendEmailViewModel?.setSendType(SendEmailViewModel.TYPE_RESERVATION)
        }
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton)?.text = "邮箱设置"
        findViewById<NormalTextView>(R.id.rightButton)?.setOnClickListener {
            sendEmailViewModel?.startEmailConfig()
        }
        // The fragment is created at most once for each activity instance.
        if(visitSendEmailFragment == null){
            visitSendEmailFragment = VisitSendEmailFragment()
        }
        visitSendEmailFragment?.setVisitCompleteListener(object : VisitCompleteListener{
            override fun onComplete(data: String?) {
                finish()
            }
        })
        visitSendEmailFragment?.sendType = this@SendEmailActivity.sendType
        visitSendEmailFragment?.visitId = visitId
        visitSendEmailFragment?.content = content
        // The fragment is placed with replace, so any fragment already in layout_fragment is
        // swapped out. The commit is asynchronous.
        setFragment(visitSendEmailFragment!!)
    }

    private fun setFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.layout_fragment, fragment)
        transaction.commit()
    }
    fun onClick() {
        finish()
    }
    private fun getData(){
        sendType = this@SendEmailActivity?.intent?.extras?.getString("type")
        // This is "" when extras exist without Constants.ID, and null when the intent has no
        // extras at all.
        visitId = this@SendEmailActivity?.intent?.extras?.getString(Constants.ID, "")
        content = this@SendEmailActivity?.intent?.extras?.getString(Constants.OBJECT)
    }
}
