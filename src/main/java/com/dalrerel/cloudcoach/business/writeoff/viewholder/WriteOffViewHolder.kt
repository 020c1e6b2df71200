/*
 * Caches the child views of one list row so an adapter can bind data without repeated lookups.
 * Each field is found once by findViewById when the holder is built. If itemView is null, or the
 * layout lacks that id, the field stays null, so binding code must use safe calls.
 */
package com.dalrerel.cloudcoach.business.writeoff.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class WriteOffViewHolder(itemView: View?): BaseViewHolder(itemView) {
    var imgChecked: ImageView? = itemView?.findViewById(R.id.imgChecked)

    var txtClientName: TextView? = itemView?.findViewById(R.id.txtClientName)

    var txtProName: TextView? = itemView?.findViewById(R.id.txtProName)

    var txtAmount: TextView? = itemView?.findViewById(R.id.txtAmount)

    var txtPayNum: TextView? = itemView?.findViewById(R.id.txtPayNum)

    var txtInvoiceNum: TextView? = itemView?.findViewById(R.id.txtInvoiceNum)

    var txtOwner: TextView? = itemView?.findViewById(R.id.txtOwner)

    var txtDate: TextView? = itemView?.findViewById(R.id.txtDate)


}
