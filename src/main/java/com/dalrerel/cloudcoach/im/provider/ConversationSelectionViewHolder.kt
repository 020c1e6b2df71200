/*
 * A row holder for selection mode: it adds item2 and a checkbox image to the base views. It looks
 * the shared views up again with non-null casts, so a layout missing any of these ids throws
 * inside the try.
 */
package com.dalrerel.cloudcoach.im.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.widget.ChildClickableLinearLayout

class ConversationSelectionViewHolder : ConversationViewHolder {
    var item2:ChildClickableLinearLayout?= null
    var checkBox: ImageView?=null
    constructor(
        itemView: View,
    ):super(itemView){
        // An exception skips every lookup after the failing one. Fields the base already set keep
        // their values, while item2 or checkBox stay null.
        try {
            this.contentView =  itemView.findViewById<View>(R.id.contentView) as LinearLayout
            this.item2 =  itemView.findViewById<View>(R.id.item2) as ChildClickableLinearLayout
            this.head =  itemView.findViewById<View>(R.id.head) as ImageView
            this.time = itemView.findViewById<View>(R.id.time) as TextView

            this.name = itemView.findViewById<View>(R.id.name) as TextView
            this.progressBar = itemView.findViewById<View>(R.id.progressBar) as ProgressBar
            this.sendFailIco = itemView.findViewById<View>(R.id.sendFailIco)
            this.checkBox = itemView.findViewById<View>(R.id.select_checkbox) as ImageView

        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
