/*
 * Reuses the common follow-up list for one schedule, hiding the tab bar and wiring the add button
 * to open CommAddFollowupActivity with project, client, contact and schedule fields from the bound
 * detail. The host sets the detail through bindData and sets scheduleId; scheduleId is copied into
 * ScheduleFollowupViewModel only when listViewModel first creates it. When classification entries
 * arrive in refreshComplete they are shown in a picker, and a choice shows the filter bar and
 * applies the matching filter.
 */
package com.dalrerel.cloudcoach.schedule.fragment

import android.os.Bundle
import android.view.View

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.followup.fragment.CommFollowupFragment
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleFollowupViewModel
import com.dalrerel.cloudcoach.utils.Constants

/**
 * 跟进记录
 */
class ScheduleFollowupFragment : CommFollowupFragment(), RefreshListView<FollowClassifyEntity>{
    /**
     * Defaults to empty, which is what the view model gets if listViewModel is read before the
     * host sets this.
     */
    var scheduleId: String = ""
    private var detailData: ScheduleDetail? = null

    fun bindData(data: ScheduleDetail?) {
        this.detailData = data
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        this.view!!.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        // detailData is read at click time, so a bindData after initView still applies; missing
        // detail sends null extras.
        addButton?.setOnClickListener {
            var bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID, detailData?.pro_id)
            bundle.putString(Constants.CLIENT_ID, detailData?.client_id)
            bundle.putString(Constants.CONTACT_ID, detailData?.contact_ids)
            bundle.putString(Constants.PROJECT_NAME, detailData?.pro_name)
            bundle.putString(Constants.CLIENT_NAME, detailData?.client_name)
            bundle.putString(Constants.CONTACT_NAME, detailData?.contact_name)
            bundle.putString(Constants.SCHEDULE_ID, detailData?.id)
            ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
        }
    }

    override val listViewModel: FollowupListViewModel? get() {
        if (followupListViewModel == null) {
            followupListViewModel = ScheduleFollowupViewModel(this)
            (followupListViewModel as ScheduleFollowupViewModel).id = scheduleId
        }
        return followupListViewModel
    }

    /**
     * Button visibility updates only when the fragment is shown; can_add_followup "1" shows it,
     * and any other value or no detail hides it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // 是否可新增跟进记录
            if (detailData?.can_add_followup == "1") {
                addButton?.visibility = View.VISIBLE
            }
            else {
                addButton?.visibility = View.GONE
            }
        }
    }

    override fun refreshComplete(list: List<FollowClassifyEntity?>?) {
        // Names keep list order, with null names as empty strings, so the picker index equals the
        // list index: choosing the third name passes 2 to getFilterData.
        var strArray: MutableList<String> = mutableListOf()
        list?.forEach {
            strArray.add((it as FollowClassifyEntity).name?:"")
        }

        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(requireActivity(), OnOptionsSelectListener {
                options1, option2, options3, v ->
            // 返回的分别是三个级别的选中位置
            filterSelectView?.visibility = View.VISIBLE
            setFilterClass(filterViewModel.getFilterData(options1))

        })
            .setContentTextSize(24)
            .setLineSpacingMultiplier(2.0f)
            .build<Any>()
        pvOptions.setPicker(strArray as MutableList<Any>?)
        pvOptions.show()
    }
}
