/*
 * Hosts a project-picking list fragment under a title bar. The back button closes the screen. The
 * right text button is shown with its drawables cleared, and clicking it calls addCarryDownProject
 * on the fragment. A single lazily created fragment instance serves both that click and the
 * container, so the confirm action always reaches the fragment on screen.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectCarryDownListFragment
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectCarryDownListActivity : BaseActivity() {

    private val projectCarryDownListFragment by lazy { ProjectCarryDownListFragment() }


    override fun initView(savedInstanceState: Bundle?) {
        val activity = this@ProjectCarryDownListActivity
        findViewById<NormalTextView>(R.id.titleBar).text = "选择项目"

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener{
            activity.finish()
        }

        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "确定"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            projectCarryDownListFragment?.addCarryDownProject()
        }
        // This runs after the listeners are set up and places the same lazy instance that the
        // confirm button calls.
        replaceFragment(R.id.fragmentContainer,projectCarryDownListFragment)
    }

    override fun getLayoutId() = R.layout.ch_project_carry_down_list_activity
}
