/*
 * Lets the user choose between a personal mailbox and the system mailbox and save that choice
 * through EmailConfigViewModel. The form is prefilled from a VisitEmailConfigEntity passed in the
 * intent extras under Constants.OBJECT. initView wires the title bar, loads that data, then
 * attaches the radio and click listeners. The view model reports back through the SaveView
 * callbacks: on success it shows a toast and closes the screen, and on failure it shows a dialog
 * with the message.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitEmailConfigEntity
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.visit.viewmodel.EmailConfigViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class EmailConfigActivity : BaseActivity(), View.OnClickListener, SaveView {
    /**
     * Created on first use, with this activity as its SaveView, so the save callbacks below arrive
     * here.
     */
    private val emailConfigViewModel by lazy {
        EmailConfigViewModel(this)
    }

    /**
     * Stays null when no entity was passed; the form then keeps its layout defaults.
     */
    private var emailConfig: VisitEmailConfigEntity? = null

    override fun onSaveSuccess(msg: String?) {
        ToastUtils.alert(this, "保存成功")
        finish()
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_email_config
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "邮箱配置"
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        // Runs before the radio listener is attached, so checking a radio inside getData does not
        // fire it; getData therefore sets the visibility of emailSetView itself.
        getData()
        findViewById<RadioButton>(R.id.usePersonal)
            .setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.emailSetView).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.emailSetView).visibility = View.GONE
                }
            })
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener(this)
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            // A missing or null extra leaves emailConfig null and skips all prefilling.
            this.emailConfig = bundle.getSerializable(Constants.OBJECT) as VisitEmailConfigEntity?
            if (this.emailConfig != null) {
                // Only sendtype 1 selects the personal mailbox; every other value, including 0 or
                // 2, falls to the system option.
                if (this.emailConfig!!.sendtype == 1) {
                    findViewById<RadioButton>(R.id.usePersonal).isChecked = true
                    findViewById<LinearLayout>(R.id.emailSetView).visibility = View.VISIBLE
                } else {
                    findViewById<RadioButton>(R.id.userSystem).isChecked = true
                    findViewById<LinearLayout>(R.id.emailSetView).visibility = View.GONE
                }
                if (!TextUtils.isEmpty(emailConfig!!.email)) {
                    findViewById<NormalEditText>(R.id.emailEdit).setText(emailConfig!!.email)
                }
                if (!TextUtils.isEmpty(emailConfig!!.epass)) {
                    findViewById<NormalEditText>(R.id.passwordEdit).setText(emailConfig!!.epass)
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backButton -> finish()
            // The email and password are checked only for the personal option, and both are
            // trimmed first, so a value of only spaces counts as empty. For example, an email of "
            // " shows the empty-email toast and nothing is saved.
            R.id.rightButton -> if (findViewById<RadioButton>(R.id.usePersonal).isChecked) {
                val email: String = findViewById<NormalEditText>(R.id.emailEdit).text.toString().trim()
                val password =
                    findViewById<NormalEditText>(R.id.passwordEdit).text.toString().trim()
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.alert(this, "邮箱不能为空")
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.alert(this, "密码不能为空")
                    return
                }
                emailConfigViewModel.save(email, password, 1)
            } else {
                // The system option saves with type 2 and empty credentials, matching the rule in
                // getData that anything other than 1 means system.
                emailConfigViewModel.save("", "", 2)
            }
        }
    }
}
