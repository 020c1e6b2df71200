/*
 * Hosts the activity list screen. initView sets the title bar, wires the back button to finish and
 * the right-hand button to open CreateActActivity, places ActListFragment into flFragment, then
 * calls getAuditAdd on the view model. The activity implements AddView and passes itself to
 * ActListViewModel, so onAddSuccess is where a returned flag decides whether the create button
 * stays visible. onAddFail leaves the button as initView set it.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.fragment.ActListFragment
import com.dalrerel.cloudcoach.act.viewmodel.ActListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * 活动管理
 * */
class ActListActivity : BaseActivity(), AddView {

    /**
     * Created on first use, so the same fragment instance is reused by every call that reads it.
     */
    private val actListFragment by lazy {
        ActListFragment()
    }

    val viewModel by lazy {
        ActListViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_act_list
    }

    /**
     * t is converted to text and parsed as an Int: 1 or "1" shows the button, while 0 or 2 hide
     * it. A null t becomes "null", which, like any non-numeric text, makes toInt throw
     * NumberFormatException.
     */
    override fun onAddSuccess(t: Any?) {
        // 值为1时显示新建按钮
        if (t.toString().toInt() == 1) {
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        } else {
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        }
    }

    override fun onAddFail(t: String?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "活动"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        // Visible by default until onAddSuccess decides otherwise.
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            ActivityUtils.startActivity(CreateActActivity::class.java, 0, 0)
        }
        replaceFragment(R.id.flFragment, actListFragment)
        viewModel.getAuditAdd()
    }
}
