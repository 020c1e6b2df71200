/*
 * Hosts two child editing screens in one container and switches between them with a two-tab bar.
 * Data passed to bindData is stored here and forwarded to both children, both at that moment and
 * again once the view is built. initView adds the tabs and both children, then picks the first
 * visible child from the stored data. An event posted after a process commit moves the user to the
 * second tab.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectAnalysisEditFragment : BaseFragment() {

    /**
     * Created lazily, so bindData before initView reaches the same instances that initView later
     * adds and shows.
     */
    private val projectProcessEditFragment by lazy { ProjectProcessEditFragment() }
    private val projectPeopleEditFragment by lazy { ProjectPeopleEditFragment() }

    private var detailData: ProjectDetailBean? = null

    /**
     * May run before the view exists, which is why initView forwards the stored value to the
     * children a second time.
     */
    fun bindData(value: ProjectDetailBean?) {
        detailData = value
        projectProcessEditFragment.bindData(detailData)
        projectPeopleEditFragment.bindData(detailData)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Tab index 0 maps to the process child and index 1 to the people child in the listener
        // below.
        this.view?.findViewById<TabLayout>(R.id.tabs)?.addTab(this.view?.findViewById<TabLayout>(R.id.tabs)!!.newTab().setText("形势与流程"))
        this.view?.findViewById<TabLayout>(R.id.tabs)?.addTab(this.view?.findViewById<TabLayout>(R.id.tabs)!!.newTab().setText("角色信息"))
        this.view?.findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                when (tab?.position) {
                    0 -> {
                        showFragment(projectProcessEditFragment)
                    }
                    1 -> {
                        showFragment(projectPeopleEditFragment)
                    }
                }
            }
        })

        // Both children share one container, so which one is seen depends only on the show and
        // hide calls.
        addFragment(R.id.fragmentContainer, projectProcessEditFragment)
        addFragment(R.id.fragmentContainer, projectPeopleEditFragment)

        // spbe equal to 0 opens the process tab; any other value, or no data at all, opens the
        // people tab. Show and hide are called directly because the first added tab is already
        // selected, so selecting it again does not reach onTabSelected.
        if (detailData != null && detailData!!.spbe == 0) {
            this.view?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(0)?.select()
            showFragment(projectProcessEditFragment)
            hideFragment(projectPeopleEditFragment)
        }
        else {
            this.view?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(1)?.select()
            showFragment(projectPeopleEditFragment)
            hideFragment(projectProcessEditFragment)
        }

        // Forwards whatever bindData stored earlier, or null if it was never called.
        projectProcessEditFragment.bindData(detailData)
        projectPeopleEditFragment.bindData(detailData)
    }

    /**
     * Runs on the main thread; selecting tab 1 fires the listener, which shows the people child.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverCommitProcessSuccess(event: Event.OnCommitProcessSuccess) {
        view?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(1)?.select()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_fragment
    }
}
