/*
 * Shows a single start button; pressing it opens DepartmentStaffActivity with the FIRST_ENTERING
 * flag in its bundle, then finishes this screen so the back key cannot return here.
 */
package com.dalrerel.cloudcoach.login.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity
import com.dalrerel.cloudcoach.utils.Constants

class ExchangeOrgFirstSettingActivity : BaseActivity() {
    public override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.startSettingButton).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            // The flag's value is the key string itself, so the receiver only needs the key to be
            // present and equal to that constant.
            bundle.putString(Constants.FIRST_ENTERING, Constants.FIRST_ENTERING)
            ActivityUtils.startActivity(bundle, this, DepartmentStaffActivity::class.java)
            finish()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_exchange_org_first_setting;
    }
}
