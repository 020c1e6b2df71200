/*
 * Read-only view of the visit's unknown list: initView shows a placeholder, and refresh swaps in
 * visitReadyEntity's unknownlist content.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitProcessUnknownClientViewFragment : VisitProcessBaseViewFragment() {

    override fun getLayoutId(): Int {
        return R.layout.visit_process_unknown_view_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view?.findViewById<NormalTextView>(R.id.textContent)?.text = "无"
    }

    override fun refresh() {
        // requireView throws when no view exists, unlike the null-safe lookup in initView.
        requireView().findViewById<NormalTextView>(R.id.textContent).text = visitReadyEntity?.unknownlist?.content
    }

}
