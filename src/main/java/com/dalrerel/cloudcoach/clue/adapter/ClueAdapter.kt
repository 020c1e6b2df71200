/*
 * Binds one clue summary row per list entry. ClueViewHolder looks up its nine child views once
 * when it is created. onBindViewHolder then fills them from the entry at that position. Each text
 * field except the name and status gets a fixed label prefix. A follow icon is picked from the
 * isConcern flag.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueListDataEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class ClueAdapter(context: Context) :
    BaseAdapter<ClueListDataEntity.DataDTO.ListDTO?>(
        context
    ) {
    /**
     * Child views are resolved once here, so each bind reuses them instead of searching the layout
     * again; a nullable itemView leaves every field null.
     */
    class ClueViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textNameView: TextView?
        var clientNameView: TextView?
        var ownerView: TextView?
        var createView: TextView?
        var createTimeView: TextView?
        var editTimeView: TextView?
        var followStatusImage: ImageView?
        var textStatusView: TextView?
        var sourceView: TextView?

        init {
            // findViewById returns null when the id is not in the inflated layout, so every later
            // access uses safe calls.
            textNameView = itemView?.findViewById(R.id.textNameView)
            clientNameView = itemView?.findViewById(R.id.clientNameView)
            ownerView = itemView?.findViewById(R.id.ownerView)
            createView = itemView?.findViewById(R.id.createView)
            createTimeView = itemView?.findViewById(R.id.createTimeView)
            editTimeView = itemView?.findViewById(R.id.editTimeView)
            followStatusImage = itemView?.findViewById(R.id.followStatusImage)
            textStatusView = itemView?.findViewById(R.id.textStatusView)
            sourceView = itemView?.findViewById(R.id.sourceView)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_list_item
    }

    /**
     * The cast in onBindViewHolder depends on this always returning a ClueViewHolder.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClueViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base class binds first, then this method overwrites the row's fields.
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ClueViewHolder
        // A null dataList makes data null; each prefixed field then reads as its label followed by
        // the text null, because String plus null concatenates the word null.
        val data = dataList?.get(position)
        viewHolder.textNameView?.text = data?.name
        viewHolder.clientNameView?.text = "公司：" + data?.clientName
        viewHolder.ownerView?.text = "负责人：" + data?.realname
        viewHolder.createView?.text = "创建人：" + data?.addname
        viewHolder.createTimeView?.text = "创建时间：" + data?.addtime
        viewHolder.editTimeView?.text = "更新时间：${data?.orderTime}"
        viewHolder.textStatusView?.text = data?.status
        viewHolder.sourceView?.text = "线索来源:" + data?.sourceName
        // Only an isConcern value of exactly 1 shows the followed icon; 0, any other number or a
        // null entry shows the unfollowed icon. The else branch is needed because recycled rows
        // keep their previous background.
        if (data?.isConcern == 1) {
            viewHolder.followStatusImage?.setBackgroundResource(R.mipmap.ch_followed_ico)
        } else {
            viewHolder.followStatusImage?.setBackgroundResource(R.mipmap.ch_unfollowed_ico)
        }

    }
}
