/*
 * Collects a written reason and submits it through WorkOutsideViewModel, together with a clock id,
 * date, status and type taken from the launching intent's extras. initView sets up the keyboard
 * margin and the submit button, then calls getData; the title and date text depend on buttonStatus
 * and clockDataStr, so they are set only after getData. Results come back through the
 * SubmitAddCodeView callbacks: success posts a refresh event and closes the screen, and failure
 * shows a toast or a dialog.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.viewmodel.WorkOutsideViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_work_outside.*
import org.greenrobot.eventbus.EventBus

class WorkOutsideActivity : BaseActivity(), SubmitAddCodeView {
    private var clockId: String? = null
    private var clockDataStr: String? = null
    private var buttonStatus: String? = null
    private var workType: String? = null
    private val viewModel: WorkOutsideViewModel by lazy {
        WorkOutsideViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_work_outside
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        backButton.setOnClickListener { finish() }
        // While the keyboard is shown, the bottom margin is the keyboard height plus the head bar
        // height, which keeps the content above the keyboard; it goes back to 0 when the keyboard
        // hides. The cast needs rootView to sit inside a LinearLayout.
        keyboardLayout.setKeyboardListener { isShow, height ->
            if (isShow) {
                val lp = rootView.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = height + activity.resources.getDimension(R.dimen.head_bar_height).toInt()
                rootView.requestLayout()
            } else {
                val lp = rootView.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = 0
                rootView.requestLayout()
            }
        }
        summitButton.setOnClickListener {
            if (auditTextView.text.toString().isEmpty()) {
                MaterialDialog.Builder(this)
                        .title("保存失败").content("事由不能为空").positiveText("我知道了").build().show()
            } else {

                // Maps the incoming status to the value that is submitted. Status 2 is sent as
                // "7", while 5, 6 and 12 are passed through unchanged. Any other value, including
                // a null buttonStatus, sends an empty string; for example, "2" submits "7".
                val status_str = when (buttonStatus?.toInt()) {
                    2 -> {
                        "7"
                    }
                    5 -> {
                        "5"
                    }
                    6 -> {
                        "6"
                    }
                    12 -> {
                        "12"
                    }
                    else -> {
                        ""
                    }
                }
                viewModel.apply(clockId, status_str, workType.toString(), auditTextView.text.toString())
            }
        }
        getData()
        if (buttonStatus?.toInt() == 12) {
            titleBar.text = "原因说明"
        } else {
            titleBar.text = "外勤"
        }
        dateStr.text = clockDataStr
    }

    /**
     * If the intent has no extras, all four fields stay null; if the extras exist but a key is
     * missing, that field becomes "".
     */
    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            // 补卡id
            clockId = extras.getString(Constants.CLOCK_ID) ?: ""
            // 补卡日期
            clockDataStr = extras.getString(Constants.CLOCK_DATA_STR) ?: ""
            // 申请类型
            buttonStatus = extras.getString(Constants.BUTTON_STATUS) ?: ""
            // 补卡类型
            workType = extras.getString(Constants.WORK_TYPE) ?: ""
        }
    }
    /**
     * 申请补卡，或者外勤等
     */
    override fun onUpdateSuccess(t: Any?) {
        // Posts the clock id and work type so that subscribers can refresh the matching record
        // before this screen closes.
        EventBus.getDefault().post(Event.OnClockRefresh(clockId, workType))
        ToastUtils.alert(this, "提交成功")
        finish()
    }

    override fun onUpdateFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }

    /**
     * Only code 3001 is handled; it shows the message in a dialog that closes the activity when
     * confirmed. Any other code is ignored.
     */
    override fun onBackCodeFail(code: Int?, t: String?) {
        when (code) {
            3001 -> {
                MaterialDialog.Builder(this)
                        .title("提示信息")
                        .positiveText("我知道了")
                        .content("$t")
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }
                        .build().show()
            }
        }
    }
}
