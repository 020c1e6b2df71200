/*
 * Binds each comment in the list to a row showing author, avatar, text, optional photos, relative
 * time, reply count, latest replies and a praise count. The adapter never changes its data itself.
 * Tapping the row, the reply count or the latest-reply area opens CommentDetailActivity. Reply,
 * delete, praise and the per-reply actions coming from ReplyView are forwarded to the CallBack
 * given to setCallBack. Until a callback is set, those forwarded taps do nothing.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.RelativeDateFormat
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.activity.CommentDetailActivity
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity
import com.dalrerel.cloudcoach.visit.widget.PhotoView
import com.dalrerel.cloudcoach.visit.widget.ReplyView
import io.github.rockerhieu.emojicon.EmojiconTextView
import java.util.Date

class CommentAdapter(context: Context) : BaseAdapter<VisitCommentEntity.CommentEntity>(context) {

    /**
     * Stays null until setCallBack is called. Each listener checks it at click time, so a callback
     * set after binding still receives clicks.
     */
    private var callBack: CallBack? = null
    /**
     * Read once at construction and used only to decide whether the delete control is shown.
     */
    private var userId: String? = null

    init {
        this.userId = Preference.getInstance(context).userId
    }

    /**
     * Actions the adapter delegates to its owner, which must update the list and call for a
     * rebind.
     */
    interface CallBack {
        fun replyComment(visitId: String?, commentId: String?)
        fun del(commentId: String?)
        fun praise(commentId: String?)
        fun reply(reply: VisitCommentEntity.ReplyEntity?)
        fun delReply(reply: VisitCommentEntity.ReplyEntity?)
    }

    override fun getViewHolder(itemView: View): BaseViewHolder = MyViewHolder(itemView)

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val myHolder = holder as MyViewHolder
        // dataList and the entity may be null, so every later read goes through a safe call.
        val entity = dataList?.get(position)
        myHolder.content?.setText(entity?.content)

        // Photos show only when the small list is non-empty. Deletion is turned off because this
        // row only displays the images.
        if (entity?.smallPicList != null && entity.smallPicList!!.isNotEmpty()) {
            myHolder.photoView?.setVisibility(View.VISIBLE)
            myHolder.photoView?.setDataList(entity.smallPicList)
            myHolder.photoView?.setBigList(entity.bigPicList)
            myHolder.photoView?.setCanDel(false)
        } else
            myHolder.photoView?.setVisibility(View.GONE)

        // addtime is taken as seconds in a string and scaled to milliseconds. For example,
        // "1600000000" becomes 1600000000000. A missing value gives epoch 0, and a non-numeric
        // string makes toLong throw.
        val time: Long = if (entity?.addtime != null) entity.addtime!!.toLong() * 1000 else 0
        val date: Date = Date(time)
        myHolder.timeView?.setText(RelativeDateFormat.format(date.time))

        // With 3 replies this shows "3条回复". A count of 0 is still written but hidden by the
        // visibility check below.
        val replyCount: Int = entity?.replys?.size ?: 0
        myHolder.replyCount?.setText(replyCount.toString() + "条回复")
        myHolder.lastReplyView?.setDataList(entity?.replys)

        myHolder.name?.setText(entity?.realname)
        // Appending the empty string turns the count into text for setText.
        myHolder.praiseCount?.setText(entity?.commendernum.toString() + "")

        if (entity!= null && entity.replys != null && !entity.replys!!.isEmpty()){
            myHolder.replyCount?.setVisibility(View.VISIBLE)
            myHolder.lastReplyView?.setVisibility(View.VISIBLE)
        }else{
            myHolder.replyCount?.setVisibility(View.GONE)
            myHolder.lastReplyView?.setVisibility(View.GONE)
        }

        // The parent comment's ids are handed to the reply view along with its replies.
        myHolder.lastReplyView?.commentId = entity?.comment_id
        myHolder.lastReplyView?.visitId = entity?.visitId

        //删除样式
        if (userId.equals(entity?.userid)) {
            myHolder.deleteView?.setVisibility(View.VISIBLE)
        } else
            myHolder.deleteView?.setVisibility(View.GONE)

        //点赞样式
        if (entity != null && entity.praise == 1) {
            // setCompoundDrawables draws only within the bounds already set on the drawable, so
            // setBounds must come first or the icon stays invisible.
            val drawable = context!!.getResources().getDrawable(R.mipmap.praise_green_ico)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            myHolder.praiseCount?.setCompoundDrawables(drawable, null, null, null)
        } else {
            val drawable = context!!.getResources().getDrawable(R.mipmap.praise_ico)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            myHolder.praiseCount?.setCompoundDrawables(drawable, null, null, null)
        }

        myHolder.replyView?.tag = entity
        myHolder.replyCount?.tag = entity
        myHolder.lastReplyView?.tag = entity
        myHolder.deleteView?.tag = entity
        myHolder.praiseCount?.tag = entity

        // Listeners are replaced on every bind, so a recycled row's lambdas capture the entity now
        // at this position rather than the one it showed before.
        myHolder.replyView?.setOnClickListener({
            if (callBack != null)
                callBack!!.replyComment(entity?.visitId, entity?.comment_id)
        })

        myHolder.lastReplyView?.setOnClickListener({
            gotoCommentDetail(entity?.comment_id, entity?.visitId)
        })

        myHolder.replyCount?.setOnClickListener({
            gotoCommentDetail(entity?.comment_id, entity?.visitId)
        })

        myHolder.deleteView?.setOnClickListener({
            if (callBack != null)
                callBack!!.del(entity?.comment_id)
        })

        myHolder.praiseCount?.setOnClickListener {
            if (callBack != null)
                callBack!!.praise(entity?.comment_id)
        }

        // Taps outside the child controls with their own listeners open the comment detail as
        // well.
        myHolder.itemView.setOnClickListener({
            gotoCommentDetail(entity?.comment_id, entity?.visitId)
        })

        // Relays ReplyView's per-reply delete and reply requests to the adapter's callback, using
        // the same null check.
        myHolder.lastReplyView?.setCallBack(object : ReplyView.ReplyCallBack {
            override fun doDelReply(reply: VisitCommentEntity.ReplyEntity?) {
                if (callBack != null)
                    callBack!!.delReply(reply)
            }

            override fun doReply(reply: VisitCommentEntity.ReplyEntity?) {
                if (callBack != null)
                    callBack!!.reply(reply)
            }
        })

        // The avatar is loaded on every bind, so a recycled row's old head image is replaced.
        PhotoManager.setUserHead(context!!, myHolder.head, entity?.head)

    }

    /**
     * The visit id uses the Constants key, while the comment id uses the literal "comment_id". The
     * detail screen must read both keys exactly as written here.
     */
    private fun gotoCommentDetail(commentId: String?, visitID: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.VISIT_ID, visitID)
        bundle.putString("comment_id", commentId)
        ActivityUtils.startActivity(bundle, CommentDetailActivity::class.java)
    }

    override fun getLayoutId(): Int = R.layout.comment_item_info

    /**
     * Child views are looked up once per holder. All are nullable because itemView is nullable,
     * which is why binding uses safe calls throughout.
     */
    inner class MyViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var head = itemView?.findViewById<ImageView>(R.id.head)
        var name = itemView?.findViewById<TextView>(io.rong.callkit.R.id.name)
        var content = itemView?.findViewById<EmojiconTextView>(R.id.content)
        var photoView = itemView?.findViewById<PhotoView>(R.id.photoView)
        var timeView = itemView?.findViewById<TextView>(R.id.timeView)
        var replyView = itemView?.findViewById<TextView>(R.id.replyView)
        var deleteView = itemView?.findViewById<TextView>(R.id.deleteView)
        var replyCount = itemView?.findViewById<TextView>(R.id.replyCount)
        var praiseCount = itemView?.findViewById<TextView>(R.id.praiseCount)
        var lastReplyView = itemView?.findViewById<ReplyView>(R.id.lastReplyView)

    }


}
