/*
 * Shows an editable visit summary or reservation text and sends it by SMS, by an email screen, or
 * through a matched share app. sendType and visitId must be set before initView, which picks
 * SendEmailViewModel or ReservationViewModel from sendType and loads the template for visitId at
 * once. Any other sendType leaves the view model null, so nothing loads. The view model reports
 * back through refreshComplete or refreshFail. Every send reads the EditText at the moment of the
 * click, so the user's edits are what get sent.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.SendEmailActivity
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitEmailTempEntity
import com.dalrerel.cloudcoach.visit.viewmodel.ReservationViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.umeng.socialize.UMShareAPI
import java.util.Locale

class SendSummaryFragment : BaseFragment(), RefreshItemView<VisitEmailTempEntity>, View.OnClickListener {
    private var sendEmailViewModel: SendEmailViewModel? = null
    private var visitCompleteListener: VisitCompleteListener? = null
    /**
     * Starts as the localized title for sendType. initShareIntent overwrites it with the edited
     * text once it passes the empty check.
     */
    private var subject = ""
    var visitId: String = ""
    var sendType = ""


    override fun getLayoutId(): Int {
        return R.layout.fragment_sendsummary
    }

    /**
     * Switches the status view to success before filling the text. With an unknown sendType the
     * field is left as it was.
     */
    override fun refreshComplete(t: VisitEmailTempEntity?) {
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        if (SendEmailViewModel.TYPE_SUMMARY == sendType) {
            requireView().findViewById<EditText>(R.id.edit_share).setText(t?.summarytemp)
        } else if (SendEmailViewModel.TYPE_RESERVATION == sendType) {
            requireView().findViewById<EditText>(R.id.edit_share).setText(t?.reservationtemp)
        }
    }

    /**
     * Shows only a dialog; the status view stays in the loading state set by startLoad.
     */
    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        if (SendEmailViewModel.TYPE_SUMMARY == sendType) {
            sendEmailViewModel = SendEmailViewModel(this)
            subject = resources.getString(R.string.visit_summary)
        } else if (SendEmailViewModel.TYPE_RESERVATION == sendType) {
            sendEmailViewModel = ReservationViewModel(this)
            subject = resources.getString(R.string.appointment)
        }
        // For an unknown sendType the view model is null, so this line does nothing and neither
        // does the load in startLoad.
        sendEmailViewModel?.sendType = sendType

        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        requireView().findViewById<TextView>(R.id.share_qq).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_mail).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_msg).setOnClickListener(this)

        startLoad()
    }

    /**
     * Can be called again to reload. The status view goes to loading before data for visitId is
     * requested.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        sendEmailViewModel?.loadData(visitId)
    }

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener) {
        this.visitCompleteListener = visitCompleteListener
    }

    /**
     * The mail button opens SendEmailActivity with the visit id, sendType and edited text under
     * Constants.ID, "type" and Constants.OBJECT. The other three buttons pass a name fragment to
     * initShareIntent.
     */
    override fun onClick(view: View) {
        val bundle = Bundle()
        when (view.id) {
            R.id.share_mail -> {
                if (SendEmailViewModel.TYPE_SUMMARY == sendType) {
                    bundle.putString(Constants.ID, visitId)
                    bundle.putString("type", sendType)
                    bundle.putString(Constants.OBJECT, requireView().findViewById<EditText>(R.id.edit_share).text.toString())
                    ActivityUtils.startActivity(bundle, SendEmailActivity::class.java, 0, 0)
                } else {
                    bundle.putString(Constants.ID, visitId)
                    bundle.putString("type", sendType)
                    bundle.putString(Constants.OBJECT, requireView().findViewById<EditText>(R.id.edit_share).text.toString())
                    ActivityUtils.startActivity(bundle, SendEmailActivity::class.java, 0, 0)
                }
                // For reservations the listener is told the visit is complete right after the
                // email screen is launched, without waiting for that screen to finish.
                if (SendEmailViewModel.TYPE_RESERVATION == sendType) {
                    visitCompleteListener?.onComplete(visitId)
                    return
                }
                if (SendEmailViewModel.TYPE_SUMMARY == sendType && view.id != R.id.share_mail) {
                    activity?.setResult(Constants.RESULT_SEND_BY_OTHERS)
                    activity?.finish()
                }
            }
            R.id.share_qq -> initShareIntent(SHARE_QQ)
            R.id.share_wechat -> initShareIntent(SHARE_WECHAT)
            R.id.share_msg -> initShareIntent(SHARE_MSG)
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results also go to UMShareAPI, so the share SDK receives results from screens it
        // started.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Rejects empty text with a toast. Otherwise it copies the text into subject, so the shared
     * subject and body are the same text.
     */
    private fun initShareIntent(type: String) {
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.edit_share).text.toString())) {
            ToastUtils.alert(activity, "内容不能为空")
            return
        }
        subject = requireView().findViewById<EditText>(R.id.edit_share).text.toString()
        // SHARE_MSG opens the SMS composer with the text prefilled as sms_body.
        if (type.equals(SHARE_MSG, ignoreCase = true)) {
            val smsToUri = Uri.parse("smsto:")
            val sendIntent = Intent(Intent.ACTION_VIEW, smsToUri)
            sendIntent.putExtra("sms_body", requireView().findViewById<EditText>(R.id.edit_share).text.toString())
            sendIntent.type = "vnd.android-dir/mms-sms"
            startActivity(sendIntent)
        } else if (type.equals(SHARE_EMAIL, ignoreCase = true)) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, requireView().findViewById<EditText>(R.id.edit_share).text.toString())
            val pm = activity?.packageManager
            if (intent.resolveActivity(pm!!) == null) {
                ToastUtils.alert(activity, "您还没有安装邮件应用")
            } else {
                startActivity(intent)
            }
        } else {
            // Lists every activity that accepts a text/plain ACTION_SEND and targets the first one
            // whose lowercased package name or class name contains type. For example, SHARE_WECHAT
            // matches only an activity whose package name contains that whole constant.
            val share_intent = Intent(Intent.ACTION_SEND)
            share_intent.type = "text/plain"
            // The !! throws if the fragment is no longer attached to an activity.
            val packageManager: PackageManager = activity?.packageManager!!
            val resInfo = packageManager.queryIntentActivities(share_intent, 0)
            var hasApp = false
            if (resInfo.isNotEmpty()) {
                for (info in resInfo) {
                    // type itself is not lowercased. It can match only because every constant is
                    // already lowercase.
                    if (info.activityInfo.packageName.lowercase(Locale.getDefault()).contains(type) || info.activityInfo.name.lowercase(Locale.getDefault()).contains(type)) {
                        share_intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                        share_intent.putExtra(Intent.EXTRA_TEXT, requireView().findViewById<EditText>(R.id.edit_share).text.toString())
                        // Restricts the intent to the matched app's package.
                        share_intent.setPackage(info.activityInfo.packageName)
                        hasApp = true
                        break
                    }
                }
                // There are two failure toasts: one when text-sharing apps exist but none matches,
                // and one when no app accepts plain text at all.
                if (hasApp) {
                    startActivity(share_intent)
                } else {
                    ToastUtils.alert(activity, "您还没有安装该应用,发送失败")
                }
            } else {
                ToastUtils.alert(activity, "您还没有安装相关应用")
            }
        }
    }

    /**
     * SHARE_QQ and SHARE_WECHAT are searched for inside package or activity names. SHARE_MSG and
     * SHARE_EMAIL are only compared with type.
     */
    companion object {
        private val SHARE_QQ = "tencent.mobileqq"
        private val SHARE_WECHAT = "com.tencent.mm"
        private val SHARE_EMAIL = "mail"
        private val SHARE_MSG = "msg"
    }
}
