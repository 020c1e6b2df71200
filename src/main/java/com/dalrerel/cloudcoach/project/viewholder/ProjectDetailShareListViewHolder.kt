/*
 * Holds the views of one share row: the split name, the department, the editable amount and rate
 * fields, and a delete button, all looked up once at construction.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel

open class ProjectDetailShareListViewHolder (itemView: View?) : BaseViewHolder(itemView) {

    var splitNameView = itemView?.findViewById<TextView>(R.id.splitNameView)
    var splitDeptNameView = itemView?.findViewById<TextView>(R.id.splitDeptNameView)
    var amountEditTextView = itemView?.findViewById<EditText>(R.id.amountEditTextView)
    var rateEditTextView = itemView?.findViewById<EditText>(R.id.rateEditTextView)
    var delButton = itemView?.findViewById<Button>(R.id.delButton)
    /**
     * currPosition and data start as 0 and null and hold the bound row's position and partner
     * entry, so read them only after the row is bound.
     */
    var currPosition = 0
    var data: ProjectCloseInfoModel.PartnersDTO? = null
}
