/*
 * Read-only summary screen: it runs the parent setup, hides the save and next buttons, keeps the
 * new button visible, and hosts the read-only form instead.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.dalrerel.cloudcoach.R

class VisitSummaryViewFragment : VisitSummaryEditFragment() {

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The parent wires all three buttons first; the visibility changes below then hide two of
        // them.
        super.initView(view, savedInstanceState)

        this.view?.findViewById<Button>(R.id.nextButton)?.visibility = View.GONE
        this.view?.findViewById<Button>(R.id.saveButton)?.visibility =  View.GONE
        this.view?.findViewById<Button>(R.id.newButton)?.visibility =  View.VISIBLE
    }

    override fun addFragment() {
        // Unlike the parent, this child is given no completion listener.
        visitSummaryConventionFragment = VisitSummaryConventionViewFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.container, visitSummaryConventionFragment!!)
        transaction.commitAllowingStateLoss()
    }
}
