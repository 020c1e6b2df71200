/*
 * Reuses DepartmentStaffActivity as a staff picker, with the menu and right button hidden.
 * bindData titles the screen with the department name and shows its sub-departments and a filtered
 * member list. Both adapters are supplied as picker-specific subclasses that are created once. The
 * screen closes on an OnUpdateClient event.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.SelectedCompanyOtherDepAdapter
import com.dalrerel.cloudcoach.client.adapter.SelectedCompanyOtherStaffAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity
import com.dalrerel.cloudcoach.person.adapter.ContactAdapter
import com.dalrerel.cloudcoach.person.adapter.DepartmentAdapter
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectedCompanyOtherStaffActivity : DepartmentStaffActivity(){

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
    }


    override fun bindData(departmentAndMember: DepartmentAndMember?) {
        this.departmentAndMember = departmentAndMember
        findViewById<NormalTextView>(R.id.titleBar).text = departmentAndMember?.dep_name
        //去除离职、未到岗及已登录人员
        val list = departmentAndMember?.member?.filter {
            it.status != "joboff" && it.not_come!="1" && it.is_login !="1"
        }
        departmentAdapter?.setDataList(departmentAndMember?.dep)
        contactAdapter?.setDataList(list)
    }

    override fun getDepAdapter(): DepartmentAdapter{
        // The new adapter is stored in the field, so later calls and bindData use this same
        // instance.
        if(departmentAdapter==null){
            departmentAdapter = SelectedCompanyOtherDepAdapter(this)
        }
        return departmentAdapter ?: SelectedCompanyOtherDepAdapter(this)
    }
    override fun getConAdapter(): ContactAdapter{
        if(contactAdapter==null){
            contactAdapter = SelectedCompanyOtherStaffAdapter(this)
        }
       return contactAdapter ?: SelectedCompanyOtherStaffAdapter(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateClient(event: Event.OnUpdateClient){
        finish()
    }

}
