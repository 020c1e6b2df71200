/*
 * Displays a project's funnel entries in a list, choosing one of three row layouts for each entry
 * from its type string. getItemViewType maps the type to a view-type constant, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder to the same class, so all
 * three must agree. Only special rows get buttons: one opens a three-choice dialog that launches a
 * create screen, the other opens a role-action table. Call setProjectDetailData before any tap,
 * because the launch bundles read the project id, name and client fields from detailData and get
 * null extras while it is unset.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.activity.ProjectAddFunnelFollowUpActivity
import com.dalrerel.cloudcoach.project.activity.ProjectAddScheduleActivity
import com.dalrerel.cloudcoach.project.activity.ProjectAddVisitActivity
import com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionTableActivity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.viewholder.ProjectFunnelHorizontalViewHolder
import com.dalrerel.cloudcoach.project.viewholder.ProjectFunnelSpecialViewHolder
import com.dalrerel.cloudcoach.project.viewholder.ProjectFunnelVerticalViewHolder
import com.dalrerel.cloudcoach.utils.Constants

class ProjectFunnelAdapter(context: Context) : BaseAdapter<ProjectDetailBean.FunnelEntity>(context) {


    /**
     * View-type values returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    companion object {
        const val HORIZONTAL_TYPE = 0
        const val VERTICAL_TYPE = 1
        const val SPECIAL_TYPE = 2
    }


    /**
     * Base-class defaults use the horizontal row, the same layout the else branch of
     * onCreateViewHolder inflates.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_project_funnel_horizontal_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectFunnelHorizontalViewHolder(itemView)
    }


    /**
     * Read inside click listeners and the dialog callback, so a tap uses the value set at tap
     * time, not at bind time.
     */
    private var detailData: ProjectDetailBean? = null

    fun setProjectDetailData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A null dataList gives a null item, which each bindView receives as is.
        val item = dataList?.get(position)
        // Cases mirror onCreateViewHolder, so each cast matches the holder class created for this
        // position's type.
        when (getItemViewType(position)) {
            HORIZONTAL_TYPE -> {
                (holder as ProjectFunnelHorizontalViewHolder).bindView(item, position)
            }
            VERTICAL_TYPE -> {
                (holder as ProjectFunnelVerticalViewHolder).bindView(item, position)
            }
            SPECIAL_TYPE -> {
                (holder as ProjectFunnelSpecialViewHolder).bindView(holder, item, position)
                // Listeners are set again on every bind so a recycled holder acts on its current
                // item, not an earlier one.
                holder.creatAction?.setOnClickListener { onSelectCreate(item) }
                holder.updateInfo?.setOnClickListener {
                    val param = Bundle().apply {
                        putString(Constants.PROJECT_ID, detailData?.id)
                        putString(Constants.PEOPLE_ID, item?.funnel_role_id)
                    }
                    // The trailing 0, 0 are the enter and exit animation arguments of
                    // ActivityUtils.startActivity.
                    ActivityUtils.startActivity(param, ProjectDetailRoleActionTableActivity::class.java, 0, 0)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            VERTICAL_TYPE -> {
                return ProjectFunnelVerticalViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_project_funnel_vertical_item, parent, false))
            }
            SPECIAL_TYPE -> {
                return ProjectFunnelSpecialViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_project_funnel_special_item, parent, false))
            }
            else -> {
                return ProjectFunnelHorizontalViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_project_funnel_horizontal_item, parent, false))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // dataList must be non-null here, and a position outside 0 until size falls back to the
        // base class's view type.
        if (position < 0 || position >= dataList!!.size) {
            return super.getItemViewType(position)
        }
        // Type "1" gives vertical and "2" gives special, while any other value, including null or
        // "0", gives horizontal.
        when (dataList?.get(position)?.type) {
            "1" -> {
                return VERTICAL_TYPE
            }
            "2" -> {
                return SPECIAL_TYPE
            }
        }
        return HORIZONTAL_TYPE
    }

    private fun onSelectCreate(item: ProjectDetailBean.FunnelEntity?) {
        // The order of these three labels sets the dialog indices 0, 1 and 2 that the callback
        // switches on, so reordering them means reordering the branches.
        val lists = arrayListOf<String>()
        lists.add("\u521b\u5efa\u62dc\u8bbf")
        lists.add("\u521b\u5efa\u65e5\u7a0b")
        lists.add("\u521b\u5efa\u8ddf\u8fdb")
        // context must be non-null. Because of cancelable(false), the dialog closes only through
        // its buttons, and index 0 starts out selected.
        MaterialDialog.Builder(context!!)
                .cancelable(false)
                .title("\u521b\u5efa\u884c\u52a8")
                .items(lists)
                .negativeText("\u53d6\u6d88")
                .positiveText("\u786e\u5b9a")
                .itemsCallbackSingleChoice(0) { _: MaterialDialog, _: View, which: Int, _: CharSequence ->
                    when (which) {
                        // Index 0 opens the visit screen with the whole detailData passed as a
                        // Serializable, plus the funnel role id.
                        0 -> {
                            val param = Bundle().apply {
                                putSerializable(Constants.DATA_KEY, detailData)
                                putString(Constants.FUNNEL_ID, item?.funnel_role_id)
                            }
                            ActivityUtils.startActivity(param, ProjectAddVisitActivity::class.java, 0, 0)
                        }
                        // Index 1 opens the schedule screen with only the funnel role id and the
                        // project id and name, all as strings.
                        1 -> {
                            val param = Bundle().apply {
                                putString(Constants.FUNNEL_ID, item?.funnel_role_id)
                                putString(Constants.PROJECT_ID, detailData?.id)
                                putString(Constants.PROJECT_NAME, detailData?.name)
                            }
                            ActivityUtils.startActivity(param, ProjectAddScheduleActivity::class.java, 0, 0)
                        }
                        // Index 2 opens the follow-up screen, passing the client name and id
                        // through putSerializable rather than putString.
                        2 -> {
                            val param = Bundle().apply {
                                putString(Constants.FUNNEL_ID, item?.funnel_role_id)
                                putString(Constants.PROJECT_ID, detailData?.id)
                                putSerializable(Constants.CLIENT_NAME, detailData?.client_name)
                                putSerializable(Constants.CLIENT_ID, detailData?.client_id)
                            }
                            ActivityUtils.startActivity(param, ProjectAddFunnelFollowUpActivity::class.java, 0, 0)
                        }
                    }
                    false
                }
                .build().show()
    }
}
