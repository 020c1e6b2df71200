/*
 * Reuses DepartmentAdapter as a read-only picker: rows show without edit and delete buttons, and
 * tapping a department opens SelectedCompanyOtherStaffActivity for it.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.client.activity.SelectedCompanyOtherStaffActivity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.adapter.DepartmentAdapter
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.person.viewholder.DepartmentViewHolder
import com.dalrerel.cloudcoach.utils.Constants

class SelectedCompanyOtherDepAdapter(context: Context) : DepartmentAdapter(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Runs after the base binding so that any buttons it shows are hidden again.
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as DepartmentViewHolder
        viewHolder.editButton?.visibility = View.GONE
        viewHolder.deleteButton?.visibility = View.GONE
    }

    override fun onClickItem(item: DepartmentItem?) {
        val bundle = Bundle()
        // The department id goes under Constants.DEP_PARENT_ID, so a null item stores a null
        // string; both transition animation arguments passed to startActivity are 0.
        bundle.putString(Constants.DEP_PARENT_ID, item?.id)
        ActivityUtils.startActivity(bundle, SelectedCompanyOtherStaffActivity::class.java, 0, 0)
    }
}
