/*
 * Reuses the project list screen with ProjectListHomeReportFragmentNew in place of the default
 * fragment. It hands that fragment the project IDs from the extras before the base setup runs,
 * then sets the title from the SEND_NAME extra and hides the dropdown arrow.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.fragment.ProjectListFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectListHomeReportFragmentNew
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectListHomeReportActivity:ProjectListActivity() {
    private var projectIds:String? = null
    private val  projectFragmentNew by lazy {
        ProjectListHomeReportFragmentNew()

    }
    /**
     * Overriding the getter makes the base initView, menu, filter and onPause work on the lazy
     * projectFragmentNew.
     */
    override val fragment: ProjectListFragment
        get() {
            return projectFragmentNew
        }
    private var name:String = ""
    override fun initView(savedInstanceState: Bundle?) {
        // Project IDs must reach the fragment before super.initView inserts it.
        getData()
        projectFragmentNew.setProjectIds(projectIds)
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).setText(name)
        findViewById<ImageView>(R.id.dropView).visibility = View.GONE
        // An empty listener makes titleBar consume its own clicks; if it sits inside titleView,
        // taps on it no longer open the base menu.
        findViewById<NormalTextView>(R.id.titleBar).setOnClickListener {

        }
    }
    private fun getData(){
        val bundle = intent.extras
        if (bundle==null)return
        projectIds = bundle.getString(Constants.PROJECT_IDS)
        // The default text is used only when the key is absent; with no extras at all, getData
        // returns early and name stays empty.
        name = bundle.getString(Constants.SEND_NAME,"项目列表") ?: ""
    }
}
