/*
 * Caches the title, person-type and edit-icon views of an invoice information row; each lookup
 * runs once, after the base constructor has set itemView, and gives null if that id is absent.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceInformationViewHolder : BaseViewHolder{
    constructor(itemView: View?) : super(itemView)

    var titleNameText: TextView? = itemView?.findViewById(R.id.titleNameText)
    var personTypeText: TextView? = itemView?.findViewById(R.id.personTypeText)
    var editeImage: ImageView? = itemView?.findViewById(R.id.editeImage)
}
