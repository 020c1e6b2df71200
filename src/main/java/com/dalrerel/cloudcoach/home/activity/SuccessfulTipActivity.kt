/*
 * A closing screen where the button and the Back key both go forward: exitMethod opens
 * MainActivity with an empty Bundle and finishes this activity, so the user never steps back to
 * the screen that launched it.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity

class SuccessfulTipActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_successful_tip
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.startUseButton).setOnClickListener {
            exitMethod()
        }
    }

    /**
     * Back goes forward to MainActivity instead of returning. Only Back is consumed; other keys
     * are passed on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitMethod()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exitMethod() {
        ActivityUtils.startActivity(Bundle(), this, MainActivity::class.java)
        finish()
    }

}
