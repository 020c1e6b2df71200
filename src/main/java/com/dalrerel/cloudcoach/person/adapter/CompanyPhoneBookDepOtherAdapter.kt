/*
 * Department list adapter that opens CompanyPhoneBookOtherActivity when a row is tapped, passing
 * that department's id under Constants.DEP_PARENT_ID. Each row has its edit and delete buttons
 * hidden once the base DepartmentAdapter binding has run.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.activity.CompanyPhoneBookOtherActivity
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.person.viewholder.DepartmentViewHolder
import com.dalrerel.cloudcoach.utils.Constants

class CompanyPhoneBookDepOtherAdapter(context: Context) : DepartmentAdapter(context) {

    override fun onClickItem(item: DepartmentItem?) {
        val bundle = Bundle()
        bundle.putString(Constants.DEP_PARENT_ID,item?.id)
        ActivityUtils.startActivity(bundle,
            CompanyPhoneBookOtherActivity::class.java, 0, 0)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Binding happens before hiding, so the edit and delete buttons end up gone whatever the
        // base binding set on them.
        super.onBindViewHolder(holder, position)
        (holder as DepartmentViewHolder).run {
            editButton?.visibility = View.GONE
            deleteButton?.visibility = View.GONE
        }

    }




}
