/*
 * Clue "more info" page that hosts three child pages in one container, switched by three tabs:
 * clue info, follow-up records and operation log. initView adds and hides all three, then shows
 * the follow-up page when the bound type is "followUp" and the info page otherwise. setData passes
 * the detail to the info page and the clue id and name to the other two. For share users it
 * removes the log tab and hides its page.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean

/**
 * 线索 更多信息
 */
class ClueDetailMoreFragment : ClueDetailBaseFragment() {
    /**
     * Lazy, so each child is created once and the same instance is added, shown and bound.
     */
    private val followUpRecordFragment by lazy { ClueFollowupNewFragment() }
    private val baseDetailBaseInfoFragment by lazy { ClueDetailBaseInfoFragment() }
    private val otherInfoFragment by lazy { ClueDetailOtherInfoFragment() }

    fun refreshCustomFields(list: List<ProjectCustomBean>?) {
        baseDetailBaseInfoFragment.refreshCustomData(list)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        addFragment(R.id.container_fragment, baseDetailBaseInfoFragment)
        addFragment(R.id.container_fragment, followUpRecordFragment)
        addFragment(R.id.container_fragment, otherInfoFragment)

        val tab = this.view?.findViewById<TabLayout>(R.id.tabs)
        tab?.addTab(tab.newTab().setText("线索信息"))
        tab?.addTab(tab.newTab().setText("跟进记录"))
        tab?.addTab(tab.newTab().setText("操作日志"))
        tab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab?) {
                showIndex(p0?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        hideFragment(baseDetailBaseInfoFragment)
        hideFragment(followUpRecordFragment)
        hideFragment(otherInfoFragment)
        // bindType has to be called before initView for the follow-up tab to be preselected.
        if(followUpPush=="followUp"){
            showIndex(1)
            tab!!.getTabAt(1)?.select()
        }else{
            showIndex(0)
        }
        // Runs setData here if data was bound before the view existed.
        refresh()
    }

    override fun setData() {
        baseDetailBaseInfoFragment.bindData(detailData)
        val detail = detailData?.detail
        // A missing clue id or name falls back to an empty string for the follow-up page.
        followUpRecordFragment.clueId = detail?.clue_id ?: ""
        followUpRecordFragment.clueName=detailData?.detail?.basic?.name?:""
        otherInfoFragment.setId(detail?.clue_id)

        if (detailData?.is_share_user == "1") {
            view?.findViewById<TabLayout>(R.id.tabs)?.removeTabAt(2)
            hideFragment(otherInfoFragment)
        }
    }

    /**
     * Positions outside 0..2, including null, change nothing.
     */
    private fun showIndex(p0: Int?) {
        when (p0) {
            0 -> showFragment(baseDetailBaseInfoFragment)
            1 -> showFragment(followUpRecordFragment)
            2 -> showFragment(otherInfoFragment)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_detail_more_fragment
    }


}
