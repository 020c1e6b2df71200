/*
 * Shows the avatars of the users in a comment's commender list, one image per row, each loaded by
 * PhotoManager.setUserHead from the item's head value.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity

class ZanPersonAdapter(context: Context) :
    BaseAdapter<VisitCommentDetailEntity.CommenderUsersEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.zan_person_item;
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return MyViewHolder(itemView);
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val holder = viewHolder as MyViewHolder;
        val item = dataList?.get(position);
        // context must be non-null here or the !! throws; a missing item passes a null head.
        PhotoManager.setUserHead(context!!, holder.personHeadIv, item?.head)
    }

    inner class MyViewHolder(view: View?) : BaseViewHolder(view) {
        /**
         * Null when the layout has no personHeadIv view.
         */
        var personHeadIv: ImageView? = view?.findViewById(R.id.personHeadIv);
    }
}
