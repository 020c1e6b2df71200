/*
 * Single-select picker that sets isLoadAllData to false and hides the top bar, and also hides the
 * OK button when hideOkButton is true.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R

class UnderSingleSelectMemberFragment : SingleSelectMemberFragment() {
    /**
     * Read only in initView, so it has to be set before the view is created.
     */
    var hideOkButton:Boolean? = false
    override fun beforeLoadData() {
        viewModel.isLoadAllData = false
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.GONE
        if(hideOkButton == true){
            requireView().findViewById<Button>(R.id.okButton).visibility = View.GONE
        }
    }
}
