/*
 * Holds the views of one competitor row, looked up once at construction so an adapter can fill the
 * name, amount and rate and handle the delete button.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class ProjectDetailCompetitorListViewHolder (itemView: View?) : BaseViewHolder(itemView) {

    var nameView = itemView?.findViewById<TextView>(R.id.nameView)
    var amountEditTextView = itemView?.findViewById<EditText>(R.id.amountEditTextView)
    var rateEditTextView = itemView?.findViewById<TextView>(R.id.rateEditTextView)
    var delButton = itemView?.findViewById<Button>(R.id.delButton)
    /**
     * Position of the bound row, which stays 0 until the binder sets it.
     */
    var currPosition = 0

}
