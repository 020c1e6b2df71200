/*
 * This is the product-info step of a first-login flow, built on ProductInfoActivity. It reuses the
 * parent's setup but hides the back button. The screen can be left only through its two buttons,
 * each of which finishes it. Complete moves on to SuccessfulTipActivity. Up goes back to
 * DepartmentStaffActivity with the FIRST_ENTERING marker.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity
import com.dalrerel.cloudcoach.person.activity.ProductInfoActivity
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_product_info_login_config.*

class ProductInfoLoginConfigActivity: ProductInfoActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        // The parent's setup runs first. The listeners set below then replace any that it put on
        // these buttons.
        super.initView(savedInstanceState)
        backButton.visibility = View.GONE
        completeButton.setOnClickListener {
            ActivityUtils.startActivity(SuccessfulTipActivity::class.java)
            finish()
        }
        upButton.setOnClickListener {
            returnUpMethod()
        }
    }

    private fun returnUpMethod() {
        // Constants.FIRST_ENTERING is stored as both the key and the value. Finishing this
        // activity removes it from the back stack, so Back on the department screen does not
        // return here.
        var bundle = Bundle()
        bundle.putString(Constants.FIRST_ENTERING,Constants.FIRST_ENTERING)
        ActivityUtils.startActivity(bundle,this, DepartmentStaffActivity::class.java)
        finish()
    }

    override fun getLayoutId(): Int = R.layout.ch_activity_product_info_login_config

    // Back is consumed, so this step is left only through its buttons. Other keys reach the
    // default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }
}
