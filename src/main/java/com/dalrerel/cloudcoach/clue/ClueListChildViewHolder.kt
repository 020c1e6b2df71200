/*
 * Fills one clue row with its name, phone, company and a status label. The status label gets an
 * icon, text and color chosen from the status code. A tap on the row opens the clue's detail
 * unless disableClick is set. setTextStatus sizes the drawable before attaching it to the status
 * view.
 */
package com.dalrerel.cloudcoach.clue

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueListSub
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import java.text.SimpleDateFormat
import java.util.Date

open class ClueListChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var clueName  = itemView?.findViewById<TextView>(R.id.clueName)
    var phone  = itemView?.findViewById<TextView>(R.id.phone)
    var companyName  = itemView?.findViewById<TextView>(R.id.companyName)
    var status  = itemView?.findViewById<TextView>(R.id.status)
    var clueLayout  = itemView?.findViewById<ViewGroup>(R.id.clueLayout)
    var unreadView  = itemView?.findViewById<TextView>(R.id.unreadView)

    /**
     * Read when the row is tapped, not when it is bound, so changing it after binding still takes
     * effect.
     */
    var disableClick : Boolean = false // 不可点击


    /**
     * Writes into the views of the viewHolder argument, while setTextStatus loads resources
     * through this holder's own context.
     */
    open fun bindView(viewHolder: ClueListChildViewHolder, clueListSub: ClueListSub) {
        viewHolder.clueName?.setText(clueListSub.name)

        // A null or empty phone still shows the " | " separator, so the row layout stays the same.
        if (clueListSub.phone?.isNotEmpty() == true) {
            viewHolder.phone?.setText(" | ${clueListSub.phone}")
        } else {
            viewHolder.phone?.setText(" | ")
        }
        viewHolder.companyName?.setText(clueListSub.corp_name)
        // Any status other than "1", "2" or "3", including null, is shown the same way as "0".
        when (clueListSub.status) {
            "0" -> {
                setTextStatus(viewHolder, R.mipmap.ch_clue_pending_icon,"未跟进",R.color.clue_icon0_color)
            }
            "1" -> {
                setTextStatus(viewHolder, R.mipmap.ch_clue_already_icon,"已联系",R.color.clue_icon1_color)
            }
            "2" -> {
                setTextStatus(viewHolder, R.mipmap.ch_clue_invalid_icon,"已关闭",R.color.clue_icon2_color)
            }
            "3" -> {
                setTextStatus(viewHolder, R.mipmap.ch_clue_close_icon,"无效信息",R.color.clue_icon3_color)
            }
            else -> {
                setTextStatus(viewHolder, R.mipmap.ch_clue_pending_icon,"未跟进",R.color.clue_icon0_color)
            }
        }
        // The listener is replaced on every bind, and it captures this row's clueListSub, so a
        // recycled view opens the right clue.
        viewHolder.itemView.setOnClickListener {
            if (!disableClick) {
                AppManager.gotoClueDetail(clueListSub.id)
            }
        }

    }

    private fun setTextStatus(viewHolder: ClueListChildViewHolder, icon: Int, textName: String, color: Int){
        val drawable = itemView.context.resources.getDrawable(icon)
        // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        viewHolder.status?.setCompoundDrawables(drawable, null, null, null)
        viewHolder.status?.setText(textName)
        viewHolder.status?.setTextColor(itemView.context?.resources?.getColor(color) as Int)
    }

    private fun getTimeDate(time: Long): String {
        var timeNew = time
        if (time.toString().length == 10) {
            timeNew = time * 1000
        }
        var date = Date(timeNew)

        val simpl: SimpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
        return simpl.format(date)
    }
}
