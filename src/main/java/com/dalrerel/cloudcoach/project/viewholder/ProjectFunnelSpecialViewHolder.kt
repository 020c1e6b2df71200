/*
 * Binds a funnel row with a title and two lists. value_arr fills a FunnelAdviseView and action_arr
 * fills a FunnelActionView, and each view is cleared first so that rebinding replaces the items
 * rather than appending to them. The caption is hidden only when action_arr exists and is empty.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.widget.FunnelActionView
import com.dalrerel.cloudcoach.project.widget.FunnelAdviseView

class ProjectFunnelSpecialViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
    var creatAction: TextView? = itemView?.findViewById(R.id.creatAction)
    var updateInfo: TextView? = itemView?.findViewById(R.id.updateInfo)
    var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
    var funnelAdviseView: FunnelAdviseView? = itemView?.findViewById(R.id.funnelAdviseView)
    var funnelActionView: FunnelActionView? = itemView?.findViewById(R.id.funnelActionView)
    var rootView: ViewGroup? = itemView?.findViewById(io.rong.imkit.R.id.rootView)

    /**
     * The title, lists and caption are written through the specialViewHolder argument, but
     * creatAction and updateInfo are styled on this instance. The two agree only when the argument
     * is this holder.
     */
    fun bindView(specialViewHolder: ProjectFunnelSpecialViewHolder, item: ProjectDetailBean.FunnelEntity?, position: Int) {
        specialViewHolder.textTitle?.text = item?.title

        specialViewHolder.funnelAdviseView?.clear()
        item?.value_arr?.forEach {
            specialViewHolder.funnelAdviseView?.addItem(it)
        }

        specialViewHolder.funnelActionView?.clear()
        item?.action_arr?.forEach {
            specialViewHolder.funnelActionView?.addItem(it)
        }

        // A null item or a null action_arr falls to the else branch and shows the caption.
        // INVISIBLE keeps the caption's space in the layout.
        if (item?.action_arr != null && item.action_arr!!.isEmpty()) {

            specialViewHolder.textCaption?.visibility = View.INVISIBLE
        } else {

            specialViewHolder.textCaption?.visibility = View.VISIBLE
        }


        // Assigning flags replaces every paint flag with the underline flag alone, which drops
        // anti-aliasing, so the next line turns it back on.
        creatAction?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        creatAction?.paint?.isAntiAlias = true

        updateInfo?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        updateInfo?.paint?.isAntiAlias = true

    }

}
