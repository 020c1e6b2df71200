/*
 * Shows one bottom popup fragment inside a full-screen activity and plays the bottom_popwindow
 * animations when it opens and closes. initView sizes the window, then runs createFragment before
 * addFragment. A subclass changes the popup content only by overriding createFragment so that it
 * assigns bottomPopwindowFragment before the fragment is placed into fragmentLayout.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity

open class BottomPopwindowActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.ch_activity_bottom_popwindow

    protected var bottomPopwindowFragment: BottomPopwindowFragment? = null

    override fun initView(savedInstanceState: Bundle?) {

        overridePendingTransition(R.anim.bottom_popwindow_in, R.anim.bottom_popwindow_out)

        /*设置大小*/
        val window = window
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        createFragment()
        getFragment()
        addFragment()
    }

    open fun createFragment() {
        bottomPopwindowFragment = BottomPopwindowFragment()
    }

    fun getFragment() = bottomPopwindowFragment

    private fun addFragment() {
        // createFragment must have left a non-null fragment here, because casting null to Fragment
        // throws.
        replaceFragment(R.id.fragmentLayout, getFragment() as Fragment)
    }


    override fun finish() {
        super.finish()
        // Runs after super.finish so that the closing activity uses bottom_popwindow_out as its
        // exit animation.
        overridePendingTransition(R.anim.bottom_popwindow_in, R.anim.bottom_popwindow_out)

    }
}
