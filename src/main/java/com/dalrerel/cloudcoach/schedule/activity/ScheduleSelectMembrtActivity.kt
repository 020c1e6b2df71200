/*
 * Reuses the generic member picker with user filtering turned on and returns the selection to the
 * calling screen. commitData puts the fragment's selected list under SELECT_DATA_KEY, sets
 * RESULT_OK and finishes; if the fragment is null, the extra is null.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

open class ScheduleSelectMembrtActivity : SelectMemberActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        selectCompanyMemberFragment?.isFilterUser(true)

    }

    override fun commitData() {
        val list = selectCompanyMemberFragment?.getSelected()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, list as Serializable?)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
