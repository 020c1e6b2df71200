/*
 * Looks up an introduction row's text, right-side image and container layout once, at
 * construction. Each field is null if itemView is null or the id is absent, so callers need safe
 * calls.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class FunctionIntroducedViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var introduce: TextView? = itemView?.findViewById(R.id.introduce)

    var imageRightView: ImageView? = itemView?.findViewById(R.id.imageRightView)

    var introducedLayout: ViewGroup? = itemView?.findViewById(R.id.introducedLayout)
}
