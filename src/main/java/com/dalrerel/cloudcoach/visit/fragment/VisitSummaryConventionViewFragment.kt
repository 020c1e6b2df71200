/*
 * Read-only form of the summary. It reuses the parent's layout and data binding, turns off
 * keyboard input on the five editors, and shows 无 in any field whose bound value is null or empty.
 * Its initView replaces the parent's instead of extending it, so the minimum-height and multi-line
 * setup is not applied here.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalEditText

class VisitSummaryConventionViewFragment :VisitSummaryConventionFragment() {
    override fun getLayoutId(): Int {
       return R.layout.fragment_visit_summary_convention
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        this.view?.findViewById<NormalEditText>(R.id.editUnknownContent)?.apply {
            // TYPE_NULL stops the soft keyboard from editing the field, while its text stays on
            // screen.
            this.inputType =  InputType.TYPE_NULL
        }
        this.view?.findViewById<NormalEditText>(R.id.editAgreementContent)?.apply {
            this.inputType =  InputType.TYPE_NULL
        }
        this.view?.findViewById<NormalEditText>(R.id.editWorryContent)?.apply {
            this.inputType =  InputType.TYPE_NULL
        }
        this.view?.findViewById<NormalEditText>(R.id.editPromiseContent)?.apply {
            this.inputType =  InputType.TYPE_NULL
        }
        this.view?.findViewById<NormalEditText>(R.id.editNextPlan)?.apply {
            this.inputType =  InputType.TYPE_NULL
        }
        // As in the parent, this shows data that was bound before the view was created.
        refresh()
    }

    override fun onSuccess() {
        // The parent fills every field first, so the checks below overwrite only those whose
        // entity value TextUtils.isEmpty treats as empty, meaning null or zero length.
        super.onSuccess()
        if (TextUtils.isEmpty(visitCompleteEntity?.unknownlist)) {
            view?.findViewById<NormalEditText>(R.id.editUnknownContent)
                ?.setText("无")
        }

        if (TextUtils.isEmpty(visitCompleteEntity?.agreement)) {
            view?.findViewById<NormalEditText>(R.id.editAgreementContent)
                ?.setText("无")
        }
        if (TextUtils.isEmpty(visitCompleteEntity?.visitworry)) {
            view?.findViewById<NormalEditText>(R.id.editWorryContent)
                ?.setText("无")
        }

        if (TextUtils.isEmpty(visitCompleteEntity?.obtainpromise)) {
            view?.findViewById<NormalEditText>(R.id.editPromiseContent)
                ?.setText("无")
        }

        if (TextUtils.isEmpty(visitCompleteEntity?.nextplan)) {
            view?.findViewById<NormalEditText>(R.id.editNextPlan)
                ?.setText("无")
        }
    }
}
