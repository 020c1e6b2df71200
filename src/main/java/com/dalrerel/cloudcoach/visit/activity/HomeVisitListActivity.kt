/*
 * Reuses VisitListActivity with its list fragment switched to the yearly view type and a title of
 * its own.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.visit.fragment.VisitListFragment
import com.dalrerel.cloudcoach.widget.NormalTextView

class HomeVisitListActivity : VisitListActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        // Set before super.initView runs, so the type is already in place for the parent's setup.
        visitListFragment.viewType = VisitListFragment.ViewType.YEAR
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).text = "拜访列表"
    }
}
