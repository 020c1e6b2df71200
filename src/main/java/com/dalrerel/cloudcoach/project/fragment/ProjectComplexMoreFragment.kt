/*
 * Hosts six project child fragments in one container and fans project data out to them. initView
 * attaches all six in a single transaction. bindData and refreshCustomData then delegate to the
 * same lazily created instances, so data always goes to the fragments that were attached.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

class ProjectComplexMoreFragment : BaseFragment() {
    private var updateButton: Button?=null
    /**
     * Each child is created on first access. The same instance is both added in initView and
     * targeted by bindData.
     */
    private val projectProcessFragment by lazy { ProjectProcessFragment() }
    private val projectFunnelFragment by lazy { ProjectFunnelFragment() }
    private val projectProcessBuyFragment by lazy { ProjectProcessBuyFragment() }
    private val projectRoleFragment by lazy { ProjectPeopleEditFragment() }
    private val projectMemberFragment by lazy { ProjectMemberFragment() }

    private val projectCustomFragment by lazy { ProjectCustomFragment() }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        updateButton=view?.findViewById(R.id.updateButton)
        updateButton?.setOnClickListener {

        }

        // The transaction runs only on API level 17 and above. Below that, none of the children
        // are attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val transaction = childFragmentManager.beginTransaction()
            // Each child is added with add rather than replace, so all six coexist in
            // contentLayout in this order.
            transaction.add(com.dalrerel.cloudcoach.R.id.contentLayout,projectCustomFragment)
            transaction.add(com.dalrerel.cloudcoach.R.id.contentLayout,projectProcessFragment)
            transaction.add(com.dalrerel.cloudcoach.R.id.contentLayout,projectFunnelFragment)
            transaction.add(com.dalrerel.cloudcoach.R.id.contentLayout,projectProcessBuyFragment)
            transaction.add(com.dalrerel.cloudcoach.R.id.contentLayout,projectRoleFragment)
            transaction.add(com.dalrerel.cloudcoach.R.id.contentLayout,projectMemberFragment)
            // This commits even if the host's state has already been saved, accepting that the
            // transaction may be lost on restore.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_complex_layout
    }

    /**
     * Only the custom-fields child receives the list and item count.
     */
    fun refreshCustomData( customList: List<ProjectCustomBean>?,itemCount:Int){
        projectCustomFragment.refreshCustomData(customList,itemCount)
    }

    fun bindData(data: ProjectDetailBean?) {

        projectCustomFragment.bindData(data)

        projectProcessFragment.bindData(data)

        // The funnel child needs project_id set before its bindData call. A null data leaves it
        // null.
        projectFunnelFragment.project_id = data?.id
        projectFunnelFragment.bindData(data)

        projectProcessBuyFragment.bindData(data)

        projectRoleFragment.bindData(data)

        projectMemberFragment.bindData(data)

    }

}
