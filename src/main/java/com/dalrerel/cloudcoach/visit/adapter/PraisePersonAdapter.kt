/*
 * Lists the users who praised a visit comment, one row per user with a head image and real name.
 * Each avatar is loaded through PhotoManager.setUserHead from the entity's head path, and the name
 * is set directly on its text view.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity

class PraisePersonAdapter(context: Context) :
        BaseAdapter<VisitCommentDetailEntity.CommenderUsersEntity?>(context) {
    override fun getLayoutId(): Int {
        return R.layout.praise_person_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast holds because getViewHolder returns only MyViewHolder instances.
        val holder1 = holder as MyViewHolder
        val entity = dataList?.get(position)
        // A null entity or a missing head path is passed on to setUserHead as null.
        val headPath = entity?.head
        PhotoManager.setUserHead(context!!, holder1.personHeadIv, headPath)
        holder1.nameTv?.text = entity?.realname
    }

    inner class MyViewHolder(view: View?) : BaseViewHolder(view) {
        var nameTv: TextView? = view?.findViewById(R.id.nameTv)
        var personHeadIv: ImageView? = view?.findViewById(R.id.personHeadIv)

    }
}
