/*
 * Department list adapter that opens CompanyPhoneBookActivity again when a row is tapped, passing
 * the tapped department's id under Constants.DEP_PARENT_ID.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.person.activity.CompanyPhoneBookActivity
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.utils.Constants

class CompanyPhoneBookDepAdapter(context: Context):DepartmentAdapter(context) {
    override fun onClickItem(item: DepartmentItem?) {
        val bundle = Bundle()
        bundle.putString(Constants.DEP_PARENT_ID,item?.id)
        // The two zero arguments are the enter and exit animation resources that ActivityUtils
        // applies.
        ActivityUtils.startActivity(bundle,
            CompanyPhoneBookActivity::class.java, 0, 0)
    }
}
