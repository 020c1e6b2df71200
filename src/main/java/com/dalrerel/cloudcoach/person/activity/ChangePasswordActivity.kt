/*
 * Lets the user set a new password. There are two entry fields, and each has an eye icon that
 * switches between masked and plain text. Saving checks the input locally in a fixed order: not
 * empty, strong enough by validatePassword, and the same in both fields. Only then does it call
 * ChangePasswordViewModel.changePassword. The view model reports back through onSuccess or onFail.
 * On success, the stored isManager flag decides whether DepartmentStaffActivity or MainActivity
 * opens next, and this screen finishes in both cases.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.home.activity.MainActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.view.ChangePasswordView
import com.dalrerel.cloudcoach.person.viewmodel.ChangePasswordViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class ChangePasswordActivity : BaseActivity(), ChangePasswordView {
    /**
     * The two flags track whether each field currently shows plain text. Both start false, which
     * matches the masked default.
     */
    private var showTag1 = false
    private var showTag2 = false
    private var backButton: ImageView? = null
    private var viewModel:ChangePasswordViewModel?= null
    /**
     * Only onSuccess sets this, from Preference. Any value other than true, including null, sends
     * the user to MainActivity.
     */
    private var isManager:Boolean? = false;
    override fun onSuccess() { //修改成功，跳到管理员或者员工主页
        isManager = Preference.getInstance(this).isManager
        if (isManager==true) {
            val bundle = Bundle()
            // FIRST_ENTERING is used as both the key and the value of the extra passed to
            // DepartmentStaffActivity.
            bundle.putString(Constants.FIRST_ENTERING,Constants.FIRST_ENTERING)
            ActivityUtils.startActivity(bundle, this, DepartmentStaffActivity::class.java)
            finish()
        } else {
            ActivityUtils.startActivity(MainActivity::class.java)
            finish()
        }
    }

    override fun onFail(msg: String?) {
        ToastUtils.alert(activity, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton = findViewById(R.id.ch_back) as ImageView
        viewModel = ChangePasswordViewModel(this)
        // Going back only closes the screen, and no password change is sent.
        backButton?.setOnClickListener {
            finish()
        }
        //显示隐藏密码
        findViewById<ImageView>(R.id.showPassword1)?.setOnClickListener {
            showTag1 = !showTag1
            // The icon and the transformation method change together, so the eye icon always
            // matches the field. HideReturnsTransformationMethod shows the characters and
            // PasswordTransformationMethod masks them.
            if (showTag1) {
                findViewById<ImageView>(R.id.showPassword1).setImageResource(R.mipmap.ch_pass_word_show)
               findViewById<NormalEditText>(R.id.ch_textPassword1).transformationMethod= HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.showPassword1).setImageResource(R.mipmap.ch_pass_word_hide)
                findViewById<NormalEditText>(R.id.ch_textPassword1).transformationMethod= PasswordTransformationMethod.getInstance()
            }
        }
        //显示隐藏密码
       findViewById<ImageView>(R.id.showPassword2).setOnClickListener {
            showTag2 = !showTag2
            if (showTag2) {
                findViewById<ImageView>(R.id.showPassword2).setImageResource(R.mipmap.ch_pass_word_show)
                findViewById<NormalEditText>(R.id.ch_textPassword2).transformationMethod= HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.showPassword2).setImageResource(R.mipmap.ch_pass_word_hide)
                findViewById<NormalEditText>(R.id.ch_textPassword2).transformationMethod= PasswordTransformationMethod.getInstance()
            }
        }
        //修改密码
       findViewById<Button>(R.id.ch_saveButton)?.setOnClickListener{
           var newPassword1 = findViewById<NormalEditText>(R.id.ch_textPassword1)?.text.toString()
           var newPassword2 =findViewById<NormalEditText>(R.id.ch_textPassword2)?.text.toString()
           // Each failed check shows one alert and returns, so only the first broken rule is
           // reported. The request is sent only when all three checks pass.
           if(TextUtils.isEmpty(newPassword1)){
               ToastUtils.alert(activity, "新密码不能为空")
               return@setOnClickListener
           }
           if (!validatePassword(newPassword1)) {
               ToastUtils.alert(activity, "密码需大于8位且必须有小写字母，大写字母，数字，特殊符号中的三项")
               return@setOnClickListener
           }
           // The match is checked after the strength test, so a weak password that was also
           // mistyped is reported as weak.
           if(newPassword1!=newPassword2){
               ToastUtils.alert(activity, "两次密码不一致")
               return@setOnClickListener
           }
           viewModel?.changePassword(newPassword1)
        }
        findViewById<NormalTextView>(R.id.titleBar)?.text = "修改密码"
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_change_password_activity
    }

    /**
     * Passes when the password has at least 8 characters and at least three of the four character
     * classes. For example, "abcdEF12" passes with lowercase, uppercase and digits. "abcdefgh1"
     * fails because it has only two classes, and a 7-character string fails at once.
     */
    fun validatePassword(password: String): Boolean {
        if (password.length < 8) {
            return false
        }

        // 检查小写字母、大写字母、数字和特殊字符的可能性
        val hasLower = Regex("[a-z]").findAll(password).count() > 0
        val hasUpper = Regex("[A-Z]").findAll(password).count() > 0
        val hasDigit = Regex("[0-9]").findAll(password).count() > 0
        // The special class is this fixed set of ASCII punctuation, with the quote, backslash,
        // brackets and dash escaped. Spaces and non-ASCII characters count toward none of the four
        // classes.
        val hasSpecial = Regex("[!@#\$%^&*`~()\\-+=_\\[\\]{};':\"\\\\|,.<>/?]").findAll(password).count() > 0

        // 检查是否至少有三种可能性
        return (hasLower && hasUpper && hasDigit) ||   // 小写字母、大写字母和数字
                (hasLower && hasUpper && hasSpecial) || // 小写字母、大写字母和特殊字符
                (hasLower && hasDigit && hasSpecial) || // 小写字母、数字和特殊字符
                (hasUpper && hasDigit && hasSpecial)    // 大写字母、数字和特殊字符
    }

}
