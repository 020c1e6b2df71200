/*
 * Caches the child views of one recommendation list row, resolving each by resource ID once at
 * construction for reuse when binding. Any field stays null when itemView is null or the layout
 * has no view with that ID.
 */
package com.dalrerel.cloudcoach.recommend.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class RecommendViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var imageIcon: ImageView? = null
    var fridtBtn: ImageView? = null
    var secondBtn: ImageView? = null
    var txtTitle: TextView? = null
    var lineView: TextView? = null
    var cancle: TextView? = null
    var sure: TextView? = null
    var aiTextView: TextView? = null
    var replaceBtn : TextView? = null

    init {
        imageIcon = itemView?.findViewById<ImageView>(R.id.imageIcon)
        fridtBtn = itemView?.findViewById<ImageView>(R.id.fridtBtn)
        secondBtn = itemView?.findViewById<ImageView>(R.id.secondBtn)
        txtTitle = itemView?.findViewById<TextView>(R.id.txtTitle)
        // Reads the view with ID ai_txt; the property name differs from the resource name.
        aiTextView = itemView?.findViewById<TextView>(R.id.ai_txt)
        lineView = itemView?.findViewById<TextView>(R.id.lineView)
        cancle = itemView?.findViewById<TextView>(R.id.cancle)
        sure = itemView?.findViewById<TextView>(R.id.sure)
        replaceBtn = itemView?.findViewById<TextView>(R.id.replaceBtn)
    }
}
