/*
 * Reuses ProjectCountListFragment's whole setup and only hides its filter bar afterwards.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.filterview.FilterView

open class ProjectCountListNoToolBarFragment : ProjectCountListFragment() {


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Runs after super.initView so the inflated FilterView exists; `!!` throws if the layout
        // has none.
        getView()?.findViewById<FilterView>(R.id.filterView)!!.visibility = View.GONE
    }




}
