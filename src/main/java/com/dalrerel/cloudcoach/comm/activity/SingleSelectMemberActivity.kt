/*
 * Reuses the member picker with a single-select fragment in the org slot, so the select-all button
 * is hidden.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.SingleSelectMemberFragment
import com.dalrerel.cloudcoach.widget.NormalTextView

class SingleSelectMemberActivity : SelectMemberActivity()  {
    override fun getCompanyMemberFragment() {
        this.selectCompanyMemberFragment = SingleSelectMemberFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.rightButton).apply {
            // INVISIBLE rather than GONE keeps the button's space in the title bar. An invisible
            // view receives no clicks, so the select-all listener set by the parent never fires.
            visibility = View.INVISIBLE
        }
    }

}
