/*
 * Lists selected participants as rows with an avatar and a name. The avatar URL is built from the
 * member's head field by HeadUtils and loaded through PhotoManager, and getSelectData returns the
 * members on display.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

class ClueParticipantAdapter(context: Context): BaseAdapter<Member>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return MemberViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val memberViewHolder = holder as MemberViewHolder
        val member = this.dataList?.get(position) as Member
        PhotoManager.setUserHead(this.context as Context, memberViewHolder.head, HeadUtils.getHeadUrl(member.head))
        memberViewHolder.name?.text = member.name
    }

    /**
     * Returns a new list with every current item in order, not a filtered selection. An unset
     * dataList gives an empty list, and the members themselves are shared, not copied.
     */
    fun getSelectData(): ArrayList<Member>{
        val dataList = arrayListOf<Member>()
        this.dataList?.forEach(){
            dataList.add(it)
        }
        return dataList
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_share_selected_member_item
    }

    class MemberViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        /**
         * The casts are non-null, so the layout must contain head and name views, or creating the
         * holder throws.
         */
        var head: ImageView? = itemView?.findViewById<View>(R.id.head) as ImageView
        var name: TextView? = itemView?.findViewById<View>(R.id.name) as TextView
    }
}
