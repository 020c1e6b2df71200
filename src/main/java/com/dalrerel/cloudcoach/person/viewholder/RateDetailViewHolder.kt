/*
 * Holds seven child views of a row, each looked up once by id: the number text and icon, the
 * protrait image, the name text, a progress bar, the rate text and an edit icon. Every field is
 * nullable and stays null for a null itemView or a missing id.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class RateDetailViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var number: TextView? = itemView?.findViewById(R.id.number)
    var numberIcon: ImageView? = itemView?.findViewById(R.id.numberIcon)
    var protrait: ImageView? = itemView?.findViewById(R.id.protrait)
    var textName: TextView? = itemView?.findViewById(R.id.textName)
    var progressBar: ProgressBar? = itemView?.findViewById(R.id.progressBar)
    var textRate: TextView? = itemView?.findViewById(R.id.textRate)
    var editRate: ImageView? = itemView?.findViewById(R.id.editRate)
}
