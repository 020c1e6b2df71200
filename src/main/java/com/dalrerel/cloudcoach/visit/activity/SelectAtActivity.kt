/*
 * Specializes SelectMemberActivity to use SelectAtViewModel and hands that view model the visit id
 * read from the extras.
 */
package com.dalrerel.cloudcoach.visit.activity

import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.viewmodel.SelectAtViewModel

class SelectAtActivity : SelectMemberActivity() {
    private var visitId: String? = null

    override fun getData() {
        super.getData()
        val bundle = intent.extras
        // This is null when there are no extras or no Constants.VISIT_ID key.
        visitId = bundle?.getString(Constants.VISIT_ID)
    }

    /**
     * The view model is created only once, but visitId is copied onto it on every call.
     */
    override fun getSelectViewModel(){
        if(viewModel == null){
            viewModel = SelectAtViewModel(this)
        }
        (viewModel as SelectAtViewModel).visitId = this.visitId
    }
}
