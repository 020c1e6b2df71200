/*
 * Reuses the inherited department and staff browsing screen, but supplies the Other variants of
 * its department and contact adapters and hides the menu icon and the right-hand button.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.person.adapter.CompanyPhoneBookConOtherAdapter
import com.dalrerel.cloudcoach.person.adapter.CompanyPhoneBookDepOtherAdapter
import com.dalrerel.cloudcoach.person.adapter.ContactAdapter
import com.dalrerel.cloudcoach.person.adapter.DepartmentAdapter
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class CompanyPhoneBookOtherActivity : DepartmentStaffActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Hidden after super.initView, which builds the screen first.
        findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
    }
    override fun getDepAdapter(): DepartmentAdapter {
        // Builds the adapter once and caches it in the inherited field, so later calls return the
        // same instance; the elvis branch only builds an uncached one if the field reads null
        // again.
        if (departmentAdapter == null) departmentAdapter = CompanyPhoneBookDepOtherAdapter(this)
        return departmentAdapter ?: CompanyPhoneBookDepOtherAdapter(this)
    }

    override fun getConAdapter(): ContactAdapter {
        if (contactAdapter == null) contactAdapter = CompanyPhoneBookConOtherAdapter(this)
        return contactAdapter ?: CompanyPhoneBookConOtherAdapter(this)
    }
}
