/*
 * Fills a group header row with the stage name and count from ClueListParent. The arrow image and
 * root view are looked up, but bindView does not touch them, and position is not used.
 */
package com.dalrerel.cloudcoach.clue

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueListParent
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClueListParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var arrowsImageView  = itemView?.findViewById<ImageView>(R.id.arrowsImageView)
    var stageText  = itemView?.findViewById<TextView>(R.id.stageText)
    var totalText  = itemView?.findViewById<TextView>(R.id.totalText)
    /**
     * The id comes from the io.rong.imkit resource class rather than the app's own R.
     */
    var rootView : ViewGroup? = itemView?.findViewById(io.rong.imkit.R.id.rootView)

    public fun bindView(itemData: ClueListParent, position: Int) {
        stageText?.setText(itemData.name)
        totalText?.setText(itemData.count)
    }
}
