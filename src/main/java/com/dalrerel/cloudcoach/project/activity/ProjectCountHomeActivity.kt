/*
 * Shows the statistics-analysis screen: it turns on the back button, sets the title and puts a
 * lazily created ProjectCountMainNoTitleFragment into the layout's container.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectCountMainNoTitleFragment
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectCountHomeActivity : BaseActivity(){
    /**
     * Created on first access, which happens in initView when the fragment is placed.
     */
    private val projectCountMainFragment: ProjectCountMainNoTitleFragment by lazy {
        ProjectCountMainNoTitleFragment()
    }
    override fun getLayoutId(): Int = R.layout.ch_project_count_home_activity

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "统计分析"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(View.OnClickListener { finish() })
        // The container id is passed as a raw number rather than an R.id constant.
        replaceFragment(2131296642, projectCountMainFragment)
    }
}
