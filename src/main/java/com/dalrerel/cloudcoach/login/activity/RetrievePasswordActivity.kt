/*
 * Runs the password-recovery form: phone number, verification code, new password and its
 * confirmation. The activity is one TextWatcher for all four fields, and it shows each field's
 * clear icon only while that field has text. The code button and the next button check the inputs
 * in a fixed order before calling RetrievePasswordViewModel. The view model reports back through
 * the RetrievePasswordView callbacks, and a successful recovery closes the screen.
 */
package com.dalrerel.cloudcoach.login.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.view.RetrievePasswordView
import com.dalrerel.cloudcoach.person.viewmodel.RetrievePasswordViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

class RetrievePasswordActivity:BaseActivity(), RetrievePasswordView, TextWatcher {
    /**
     * Created in initView and null before that, so every call on it uses a safe call.
     */
    var retrievePasswordViewModel:RetrievePasswordViewModel?=null
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_retrieve_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text="找回密码"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        retrievePasswordViewModel = RetrievePasswordViewModel(this)
        // All four fields share one watcher, and afterTextChanged rechecks every field no matter
        // which one changed.
        findViewById<EditText>(R.id.textPhone).addTextChangedListener(this)
        findViewById<EditText>(R.id.textPassword).addTextChangedListener(this)
        findViewById<EditText>(R.id.newPassword).addTextChangedListener(this)
        findViewById<EditText>(R.id.newPasswordCheck).addTextChangedListener(this)
        findViewById<ImageView>(R.id.cleanPhoneEdit).setOnClickListener {
            // Setting null clears the field to empty text, which fires the watcher and hides this
            // clear icon again.
            findViewById<EditText>(R.id.textPhone).text=null
        }
        findViewById<ImageView>(R.id.cleanPsaawordEdit).setOnClickListener {
            findViewById<EditText>(R.id.textPassword).text=null
        }
        findViewById<ImageView>(R.id.cleanNewPasswordEdit).setOnClickListener {
            findViewById<EditText>(R.id.newPassword).text=null
        }
        findViewById<ImageView>(R.id.cleanNewPasswordCheckEdit).setOnClickListener {
            findViewById<EditText>(R.id.newPasswordCheck).text=null
        }
        findViewById<Button>(R.id.getCodeButton).setOnClickListener {
            // Only the length is checked, and it must be exactly 11, so the length>0 test adds
            // nothing; non-digit characters are not rejected here. The button itself is passed
            // along with the number.
            if (findViewById<EditText>(R.id.textPhone).text.length>0 &&findViewById<EditText>(R.id.textPhone).text.toString().length==11) {
                retrievePasswordViewModel?.getVerifyCode(findViewById<EditText>(R.id.textPhone).text.toString(),findViewById<Button>(R.id.getCodeButton))
            }else{
                ToastUtil.showShortToast("请输入正确的手机号")
            }
        }
        // The checks run top to bottom and stop at the first failure with its own toast. A
        // 10-character phone number, for example, stops at the first check even if every other
        // field is empty.
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            if (findViewById<EditText>(R.id.textPhone).text.toString().length!=11) {
                ToastUtil.showShortToast("请输入正确的手机号")
                return@setOnClickListener
            }
            // The textPassword field holds the verification code, as the toast text and its use as
            // the code argument below show.
            if (findViewById<EditText>(R.id.textPassword).text.toString().length<1) {
                ToastUtil.showShortToast("请输入验证码")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.newPassword).text.toString().length<1) {
                ToastUtil.showShortToast("请输入密码")
                return@setOnClickListener
            }
            // Complexity is checked before the confirmation field is looked at, so a weak password
            // is reported even when the confirmation is empty.
            if (!validatePassword(findViewById<EditText>(R.id.newPassword).text.toString())) {
                ToastUtil.showShortToast("密码需大于8位且必须有小写字母，大写字母，数字，特殊符号中的三项")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.newPasswordCheck).text.toString().length<1) {
                ToastUtil.showShortToast("请输入确认密码")
                return@setOnClickListener
            }
            // The call takes the phone, then the new password, then the code, which is not the
            // order of the fields on screen.
            if (findViewById<EditText>(R.id.newPassword).text.toString()==findViewById<EditText>(R.id.newPasswordCheck).text.toString()) {
                retrievePasswordViewModel?.retrievePassword(findViewById<EditText>(R.id.textPhone).text.toString(),findViewById<EditText>(R.id.newPassword).text.toString(),findViewById<EditText>(R.id.textPassword).text.toString())
            }else{
                ToastUtil.showShortToast("新密码和确认密码必须相同")
            }
        }
    }

    // At least 8 characters with three of: lowercase, uppercase, digit, special character
    fun validatePassword(password: String): Boolean {
        // Exactly 8 characters passes this length check.
        if (password.length < 8) {
            return false
        }

        // Each flag is true when at least one character matches. Only ASCII ranges count, so
        // accented or non-Latin letters do not count as lower or upper case.
        val hasLowercase = "[a-z]".toRegex().findAll(password).count()>0
        val hasUppercase = "[A-Z]".toRegex().findAll(password).count()>0
        val hasDigit = "[0-9]".toRegex().findAll(password).count()>0
        // Any character in this class counts as special. Inside it, the hyphen is escaped so it
        // is matched as itself.
        val hasSpecialChar = "[!@#\$%^&*`~()\\-+=_\\[\\]{};':\"\\\\|,.<>/?]".toRegex().findAll(password).count()>0

        // These four terms cover every choice of three of the four classes, so any password with
        // all four also passes. "Abcdefg1" passes (lower, upper, digit), "abcdefg1" fails (lower
        // and digit only), and "abcdef1!" passes (lower, digit, special).
        return (hasLowercase && hasUppercase && hasDigit) ||
                (hasLowercase && hasUppercase && hasSpecialChar) ||
                (hasLowercase && hasDigit && hasSpecialChar) ||
                (hasUppercase && hasDigit && hasSpecialChar)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The Editable argument is ignored, and each icon is shown only while its own field is
     * non-empty.
     */
    override fun afterTextChanged(s: Editable?) {
        if (findViewById<EditText>(R.id.textPhone).text.toString().length>0) {
            findViewById<ImageView>(R.id.cleanPhoneEdit).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.cleanPhoneEdit).visibility =View.GONE
        }
        if (findViewById<EditText>(R.id.textPassword).text.toString().length>0) {
            findViewById<ImageView>(R.id.cleanPsaawordEdit).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.cleanPsaawordEdit).visibility =View.GONE
        }
        if (findViewById<EditText>(R.id.newPassword).text.toString().length>0) {
            findViewById<ImageView>(R.id.cleanNewPasswordEdit).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.cleanNewPasswordEdit).visibility =View.GONE
        }
        if (findViewById<EditText>(R.id.newPasswordCheck).text.toString().length>0) {
            findViewById<ImageView>(R.id.cleanNewPasswordCheckEdit).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.cleanNewPasswordCheckEdit).visibility =View.GONE
        }
    }

    /**
     * Nothing happens on a successful code request.
     */
    override fun onVerifySuccess() {
    }

    /**
     * Errors from the view model are shown with ToastUtils.alert, while local input checks use
     * ToastUtil short toasts.
     */
    override fun onVerifyFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    /**
     * After success the screen closes, and the toast asks the user to log in again.
     */
    override fun onRetrieveSuccess() {
        ToastUtil.showShortToast("已成功找回，请重新登录")
        finish()
    }

    override fun onRetrieveFail(t: String?) {
        ToastUtils.alert(this,t)
    }

}
