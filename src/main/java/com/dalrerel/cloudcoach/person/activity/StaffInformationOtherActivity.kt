/*
 * Reuses the staff information screen but hides the manager-setting and batch-operation layouts
 * once the parent has set up the view.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.ch_activity_staff_information.*

class StaffInformationOtherActivity : StaffInformationActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setManagerRevealLayout.visibility = View.GONE
        batchOperationLayout.visibility = View.GONE
    }

}
