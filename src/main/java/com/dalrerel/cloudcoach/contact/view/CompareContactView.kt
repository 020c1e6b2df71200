/*
 * Callback contract that delivers contact comparison results with merge rows, a merge result
 * string, or a failure message to the view.
 */
package com.dalrerel.cloudcoach.contact.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.widget.mergeview.MergeView

interface CompareContactView : BaseView {
    fun onCompareSuccess(newContact: ContactDetail?, list: MutableList<MergeView.ItemData>?)
    fun onMergeSuccess(t: String?);
    fun onFail(msg: String?);
}
