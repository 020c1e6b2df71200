/*
 * Holds the views of one parent row in the project list; init looks each view up once, and
 * bindView fills only the two labels, leaving the arrow and root views as they are.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListParent

class ProjectListParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var arrowsImageView: ImageView? = null
    var stageText: TextView? = null
    var totalText: TextView? = null
    var rootView: ViewGroup? = null


    init {
        arrowsImageView = itemView?.findViewById(R.id.arrowsImageView)
        stageText = itemView?.findViewById(R.id.stageText)
        totalText = itemView?.findViewById(R.id.totalText)
        rootView = itemView?.findViewById(io.rong.imkit.R.id.rootView)
    }

    fun bindView(itemData: ProjectListParent, position: Int) {
        stageText?.text = itemData.name
        // Amount "12" with total 3 shows as "12万/3个".
        totalText?.text = itemData.amount + "万/" + itemData.total + "个"
    }
}
