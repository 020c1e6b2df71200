package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

/**
 * Base of the chat screens: each sets its own content view in onCreate.
 */
open class BaseActivity : RxAppCompatActivity() {

    /**
     * A white status bar with dark icons.
     */
    fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun getActivity(): Activity {
        return this
    }
}
