/*
 * Composes an email for a visit and sends it through SendEmailViewModel after the mail
 * configuration is checked. onAttach reads the send type, visit id and pre-filled body from the
 * arguments. initView then defaults the type, loads send history and wires the send button. A
 * click captures the four fields, requires recipient, subject and body, and asks for confirmation
 * before calling checkEmailConfig. onCheckSuccess then either opens EmailConfigActivity, offers
 * the system mailbox, or sends at once. postSendEmail copies the captured fields into the view
 * model, and a successful send passes its result to the completion listener.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.EmailConfigActivity
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitEmailConfigEntity
import com.dalrerel.cloudcoach.visit.view.CheckEmailConfigView
import com.dalrerel.cloudcoach.visit.view.SendEmailView
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText

class VisitSendEmailFragment: BaseFragment(), CheckEmailConfigView, SendEmailView {
    /**
     * Built on first use with this fragment as its view, so the view model can report back through
     * the CheckEmailConfigView and SendEmailView methods.
     */
    private val sendEmailViewModel: SendEmailViewModel by lazy { SendEmailViewModel(this) }
    private var visitCompleteListener: VisitCompleteListener? = null
    /**
     * email, other, titleContent and bodyContent are filled only by the send button click and read
     * later by postSendEmail; before a click they are null.
     */
    private var email : String? = null
    private var other: String? = null
    private var titleContent: String? = null
    private var bodyContent: String? = null
    /**
     * sendType, visitId and content are public, but onAttach overwrites all three whenever
     * arguments are present.
     */
    var sendType: String? = null
    var visitId: String? = ""
    var content: String? = null

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener) {
        this.visitCompleteListener = visitCompleteListener
    }

    override fun onSendSuccess(t: String?) {
        visitCompleteListener?.onComplete(t)
    }

    override fun onSendFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun onCheckSuccess(t: VisitEmailConfigEntity?) {
        // A null config goes to the configuration screen with null as the extra.
        if (t == null){
            gotoEmailConfig(t)
            return
        }
        // Examples: sendtype 0 with smtp_url "" shows the dialog, sendtype 0 with smtp_url set
        // opens the config screen, and sendtype 1 sends directly.
        if (t.sendtype == 0){
            if (TextUtils.isEmpty(t.smtp_url)){
                showSystemEmailDialog(t)
            }else{
                gotoEmailConfig(t)
            }
        }else{
            postSendEmail(t)
        }
    }

    private fun gotoEmailConfig(t: VisitEmailConfigEntity?) {
        val bundle = Bundle()
        bundle.putSerializable(Constants.OBJECT, t)
        ActivityUtils.startActivity(bundle, EmailConfigActivity::class.java)
    }

    private fun showSystemEmailDialog(t: VisitEmailConfigEntity?) {
        MaterialDialog.Builder(requireActivity())
            .title("温馨提示")
            .content("未设置企业邮箱，是否使用拜访罗盘系统邮箱发送？")
            .negativeText("否")
            .positiveText("是")
            .onNegative { _, _ ->
                ToastUtils.alert(activity, "取消发送")
                // Declining still completes the flow, but the listener gets the current time in
                // milliseconds as a string in place of a send result.
                visitCompleteListener?.onComplete(System.currentTimeMillis().toString())
            }
            .onPositive { _, _ ->
                t?.sendtype = 2
                postSendEmail(t)
            }.build().show()
    }

    private fun postSendEmail(t: VisitEmailConfigEntity?) {
        // Uses the values captured at the last click, so this must run after the button handler
        // has set them.
        sendEmailViewModel.email = email
        sendEmailViewModel.cc = other
        sendEmailViewModel.title = titleContent
        sendEmailViewModel.content = bodyContent
        sendEmailViewModel.postSendEmail(visitId, sendType, t)
    }

    override fun onCheckFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view?.findViewById<NormalEditText>(R.id.body)?.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        this.view?.findViewById<NormalEditText>(R.id.body)?.gravity = Gravity.TOP
        this.view?.findViewById<NormalEditText>(R.id.body)?.isSingleLine = false
        this.view?.findViewById<NormalEditText>(R.id.body)?.setHorizontallyScrolling(false)
        // A null or empty type from the arguments falls back to TYPE_SUMMARY, and the view model
        // gets the type before the history is loaded.
        if (TextUtils.isEmpty(sendType)){
            sendType = SendEmailViewModel.TYPE_SUMMARY
        }
        sendEmailViewModel.sendType = sendType
        sendEmailViewModel.loadSendHistory()
        this.view?.findViewById<Button?>(R.id.nextButton)?.text = "发送"
        this.view?.findViewById<Button?>(R.id.nextButton)?.setOnClickListener {
            email = this.view?.findViewById<NormalEditText>(R.id.mainEmail)!!.text.toString()
            other = this.view?.findViewById<NormalEditText>(R.id.otherEmail)!!.text.toString()
            titleContent = this.view?.findViewById<NormalEditText>(R.id.title)!!.text.toString()
            bodyContent = this.view?.findViewById<NormalEditText>(R.id.body)!!.text.toString()
            // Checks run in order and stop at the first failure; if both subject and body are
            // empty, only the subject toast appears.
            if (TextUtils.isEmpty(email)){
                ToastUtils.alert(activity, "收件人不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(titleContent)){
                ToastUtils.alert(activity, "主题不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(bodyContent)){
                ToastUtils.alert(activity, "邮件内容不能为空")
                return@setOnClickListener
            }
            sendEmail()
        }
        this.view?.findViewById<Button?>(R.id.upButton)?.visibility = View.GONE
        this.view?.findViewById<Button?>(R.id.shareButton)?.visibility = View.GONE
        // Pre-fills the body with the content argument; TextView treats null as empty text.
        this.view?.findViewById<NormalEditText?>(R.id.body)!!.setText(content)
    }

    private fun sendEmail() {
        // The dialog shows the recipient field text as typed, and only "是" goes on to the
        // configuration check.
        MaterialDialog.Builder(requireActivity())
            .title("温馨提示")
            .content("确认将邮件发送到" + email + "的邮箱吗？")
            .negativeText("否")
            .positiveText("是")
            .onNegative { dialog, which ->
                ToastUtils.alert(activity, "取消发送")
            }
            .onPositive { dialog, which ->
                sendEmailViewModel.checkEmailConfig()
            }.build().show()
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_send_email_layout
    }

    /**
     * onAttach runs before the view is created, so the arguments are read before initView uses
     * sendType and content; a missing id becomes "" through the default passed to getString.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            sendType = it.getString("type")
            visitId = it.getString(Constants.ID, "")
            content = it.getString(Constants.OBJECT)
        }
    }
}
