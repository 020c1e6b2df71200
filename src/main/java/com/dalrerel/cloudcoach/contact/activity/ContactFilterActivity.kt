/*
 * Contact filter screen built on the shared filter activity, which also keeps a list-id string
 * from the launching intent.
 */
package com.dalrerel.cloudcoach.contact.activity

import com.dalrerel.cloudcoach.comm.activity.CommFilterActivity
import com.dalrerel.cloudcoach.utils.Constants

/**
 * 功能:联系人筛选
 */
class ContactFilterActivity: CommFilterActivity() {
    private var listIds: String? = null

    override fun getViewModel() {

    }
    /**
     * Calls the parent first, then keeps the DATA_KEY string; without extras listIds stays null.
     */
    override fun getData() {
        super.getData()
        val bundle = this.intent.extras
        listIds = bundle?.getString(Constants.DATA_KEY)
    }
}
