/*
 * Shows a project's follow-up list and lets the user start adding a follow-up for that project.
 * initView adds a header bar with a back button that finishes the activity. bindData stores the
 * project detail, and the add button reads that stored detail only when it is tapped, so bindData
 * may run before or after initView. The list view model is created lazily on first access with the
 * current projectId, so projectId must be set before that access.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.followup.fragment.CommFollowupFragment
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectFollowupViewModel
import com.dalrerel.cloudcoach.utils.Constants

open class ProjectFollowupNewFragment : CommFollowupFragment() {
    var projectId: String = ""
    private var titleBar: TextView? = null
    private var projectDetailBean: ProjectDetailBean? = null

    /**
     * Shows the add button only when can_add_follow is 1; a null bean hides it. If the base class
     * has not yet created addButton, the safe call does nothing, and the visibility is not applied
     * later.
     */
    fun bindData(projectDetailBean: ProjectDetailBean?) {
        this.projectDetailBean = projectDetailBean
        if (projectDetailBean?.can_add_follow == 1) {
            addButton?.visibility = View.VISIBLE
        } else {
            addButton?.visibility = View.GONE
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val inflater = LayoutInflater.from(this.requireActivity())
        // Because a non-null root is passed, LayoutInflater attaches the header to topView and
        // returns topView, and the findViewById calls below still find the header's children. If
        // topView is null, the detached header view is returned instead.
        val headerView: View = inflater.inflate(R.layout.ch_head_bar, (this.view?.findViewById(R.id.topView)))
        val headBack: View = headerView.findViewById(R.id.headBack)
        headBack.visibility = View.VISIBLE
        headBack.setOnClickListener {
            requireActivity().finish()
        }
        titleBar = headerView.findViewById(R.id.titleBar)
        titleBar?.text = "项目详情"

        // When can_add_jlsf is 1, a dialog asks which kind of follow-up to add. Otherwise the add
        // screen opens at once with IS_MANGER_JLSP set to "0".
        addButton?.setOnClickListener {
            if (projectDetailBean?.can_add_jlsf == 1) {
                val types = arrayOf("经理随访", "日常跟进")
                val selects = arrayListOf<String>()
                for (i in types.indices) {
                    selects.add(types[i])
                }
                // The dialog cannot be cancelled by tapping outside it, and the first item starts
                // out selected.
                MaterialDialog.Builder(requireActivity())
                    .cancelable(false)
                    .title("跟进类型")
                    .items(selects)
                    .negativeText("取消")
                    .positiveText("确定")
                    .itemsCallbackSingleChoice(0, { _: MaterialDialog?, _: View?, which: Int, _: CharSequence? ->
                        val bundle = Bundle()
                        // Index 0 is the first item in types, so choosing it sends "1" and
                        // choosing the second item sends "0".
                        if (which == 0) {
                            bundle.putString(Constants.IS_MANGER_JLSP, "1")
                        } else {
                            bundle.putString(Constants.IS_MANGER_JLSP, "0")
                        }
                        // These values come from the bean at tap time. If bindData was never
                        // called, they are put as nulls.
                        bundle.putString(Constants.PROJECT_ID, projectDetailBean?.id)
                        bundle.putString(Constants.PROJECT_NAME, projectDetailBean?.name)
                        bundle.putString(Constants.CLIENT_ID, projectDetailBean?.client_id)
                        ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
                        false
                    })
                    .build()
                    .show()
            } else {
                val bundle = Bundle()
                bundle.putString(Constants.IS_MANGER_JLSP, "0")
                bundle.putString(Constants.PROJECT_ID, projectDetailBean?.id)
                bundle.putString(Constants.PROJECT_NAME, projectDetailBean?.name)
                bundle.putString(Constants.CLIENT_ID, projectDetailBean?.client_id)
                ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
            }
        }
    }

    /**
     * Builds the view model only once. A projectId assigned after the first access is never copied
     * to it.
     */
    override val listViewModel: FollowupListViewModel get() {
        if (followupListViewModel == null) {
            followupListViewModel = ProjectFollowupViewModel(this)
            (followupListViewModel as ProjectFollowupViewModel).id = projectId
        }
        return followupListViewModel!!
    }
}
