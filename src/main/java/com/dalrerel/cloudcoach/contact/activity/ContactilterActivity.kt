/*
 * Filter screen built on `CommFilterActivity`; after the base `getData`, it also reads the `ID`
 * extra into `depId`, and its view model hook is left empty.
 */
package com.dalrerel.cloudcoach.contact.activity

import com.dalrerel.cloudcoach.comm.activity.CommFilterActivity
import com.dalrerel.cloudcoach.utils.Constants

class ContactilterActivity : CommFilterActivity() {

    private var depId: String? = null
    override fun getViewModel() {

    }

    override fun getData() {
        super.getData()
        val bundle = intent.extras
        depId = bundle?.getString(Constants.ID)

    }

}
