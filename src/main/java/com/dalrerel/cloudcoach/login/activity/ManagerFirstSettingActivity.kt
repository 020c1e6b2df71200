/*
 * Shows the manager's first-setting screen, whose button label and content text come from a
 * MangerFirstSettingModel. The activity hands itself to LoginViewModel as the view and asks it to
 * load the data, and the model arrives through loadComplete. A load failure reaches loadFail and
 * shows as a short toast. Tapping the button opens ChangePasswordActivity in manager mode and
 * closes this screen.
 */
package com.dalrerel.cloudcoach.login.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.home.model.MangerFirstSettingModel
import com.dalrerel.cloudcoach.login.viewmodel.LoginViewModel
import com.dalrerel.cloudcoach.person.activity.ChangePasswordActivity
import com.dalrerel.cloudcoach.widget.ToastUtil

class ManagerFirstSettingActivity:BaseActivity(), LoadItemView<MangerFirstSettingModel> {
    
    /**
     * Null until initView creates it, which is why it is only used through safe calls.
     */
    private var loginViewModel: LoginViewModel?=null
    
    override fun getLayoutId(): Int {
        return R.layout.ch_manager_first_setting_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The view model must exist before the load request on the next line, or the request is
        // silently skipped by the safe call.
        loginViewModel = LoginViewModel(this)
        loginViewModel?.loadMangerFirstData()
        findViewById<Button>(R.id.startSettingButton).setOnClickListener {
            var bundle = Bundle()
            // Tells ChangePasswordActivity that it was opened from the manager first-setting flow.
            bundle.putBoolean("is_manager",true)
            ActivityUtils.startActivity(bundle, ChangePasswordActivity::class.java, 0, 0)
            // Finishing here means going back from the password screen does not return to this
            // one.
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
    }
    
    override fun loadComplete(t: MangerFirstSettingModel?) {
        // A null model sets both texts to null, which leaves the button and the content empty.
        findViewById<Button>(R.id.startSettingButton).text = t?.button
        findViewById<TextView>(R.id.mangerContent).text = t?.content
    }

    override fun loadFail(t: String?) {
        ToastUtil.showShortToast(t)
    }
}
