/*
 * Hosts four child fragments declared in its layout and feeds each of them the same
 * VisitReadyEntity. bindData stores the entity and calls refresh. initView finds the children and
 * calls refresh again, so data given before the view exists is still shown once the view is built.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity

class VisitConventionFragment:BaseFragment(){

    private var visitProcessExpectViewFragment: VisitProcessExpectViewFragment?=null
    private var visitProcessActionViewFragment: VisitProcessActionViewFragment?=null
    private var visitProcessAdvantageViewFragment: VisitProcessAdvantageViewFragment?=null
    private var visitProcessUnknownClientViewFragment: VisitProcessUnknownClientViewFragment?=null

    /**
     * Keeps the last entity given to bindData so that initView can pass it on.
     */
    var visitReadyEntity: VisitReadyEntity? = null
    fun bindData(value: VisitReadyEntity?) {
        this.visitReadyEntity = value
        refresh()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Each id must resolve to a fragment of the matching class; otherwise the plain as cast
        // throws here.
        visitProcessExpectViewFragment = childFragmentManager.findFragmentById(R.id.visitProcessExpectViewFragment) as VisitProcessExpectViewFragment
        visitProcessActionViewFragment = childFragmentManager.findFragmentById(R.id.visitProcessActionViewFragment) as VisitProcessActionViewFragment
        visitProcessAdvantageViewFragment = childFragmentManager.findFragmentById(R.id.visitProcessAdvantageFragment) as VisitProcessAdvantageViewFragment
        visitProcessUnknownClientViewFragment = childFragmentManager.findFragmentById(R.id.visitProcessUnknownClientViewFragment) as VisitProcessUnknownClientViewFragment


        refresh()
    }

    /**
     * Before initView all four references are null and every call is skipped.
     */
    private fun refresh() {
        visitProcessExpectViewFragment?.bindData(visitReadyEntity)
        visitProcessActionViewFragment?.bindData(visitReadyEntity)
        visitProcessAdvantageViewFragment?.bindData(visitReadyEntity)
        visitProcessUnknownClientViewFragment?.bindData(visitReadyEntity)

    }

    /**
     * This layout must declare the four child fragments under these ids.
     */
    override fun getLayoutId(): Int {
       return R.layout.fragment_visit_convention
    }
}
