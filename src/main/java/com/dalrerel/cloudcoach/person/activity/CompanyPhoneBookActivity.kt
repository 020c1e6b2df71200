/*
 * Reuses the department and staff screen and only swaps in phone-book adapters by overriding its
 * two adapter getters. Each getter creates its adapter on the first call, stores it in the
 * inherited field, and returns that same instance on later calls.
 */
package com.dalrerel.cloudcoach.person.activity

import com.dalrerel.cloudcoach.person.adapter.CompanyPhoneBookConAdapter
import com.dalrerel.cloudcoach.person.adapter.CompanyPhoneBookDepAdapter
import com.dalrerel.cloudcoach.person.adapter.ContactAdapter
import com.dalrerel.cloudcoach.person.adapter.DepartmentAdapter

/**
 * 电话簿界面
 */
class CompanyPhoneBookActivity : DepartmentStaffActivity() {
    /**
     * The first call builds a CompanyPhoneBookDepAdapter for this activity, and every later call
     * returns the stored one.
     */
    override fun getDepAdapter(): DepartmentAdapter {
        if (departmentAdapter == null) {
            departmentAdapter = CompanyPhoneBookDepAdapter(this)
        }
        return departmentAdapter ?: CompanyPhoneBookDepAdapter(this)
    }

    /**
     * Works like getDepAdapter, but for the contact list, using CompanyPhoneBookConAdapter.
     */
    override fun getConAdapter(): ContactAdapter {
        if (contactAdapter == null) {
            contactAdapter = CompanyPhoneBookConAdapter(this)
        }
        return contactAdapter ?: CompanyPhoneBookConAdapter(this)
    }

}
