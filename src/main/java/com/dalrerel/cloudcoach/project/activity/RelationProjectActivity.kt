/*
 * Hosts a ProjectCountListFragment in R.id.mainView under a fixed title, with a back button that
 * finishes the activity. initView first reads the ID extra from the intent into ids, then installs
 * the fragment.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectCountListFragment
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_relation_project_activity.*

class RelationProjectActivity : BaseActivity() {

    private var ids: String? = null

    private val projectCountListFragment: ProjectCountListFragment by lazy { ProjectCountListFragment() }

    override fun initView(savedInstanceState: Bundle?) {
        getData(intent.extras)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener{finish()}

        titleBar.text = "相关项目"
        replaceFragment(R.id.mainView,projectCountListFragment)
    }

    private fun getData(bundle: Bundle?) {
        // With no extras the method returns early and ids stays null.
        bundle ?: return
        ids = bundle.getString(Constants.ID)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_relation_project_activity
    }
}
