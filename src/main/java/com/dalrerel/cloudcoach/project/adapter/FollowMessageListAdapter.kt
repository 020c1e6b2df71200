/*
 * Binds follow-up notification messages into list rows showing the sender's avatar and name, a
 * line that depends on the message type, a time and a note. The type decides whether the reply
 * text or a like icon is shown. Every type except "support" calls unLikeState first, so a recycled
 * row that last showed a like gets its text back.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.project.model.FollowMessageItem
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.HeadUtils

class FollowMessageListAdapter(context: Context) :
    BaseAdapter<FollowMessageItem>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_follow_message_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return FollowViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder as FollowViewHolder
        val item = dataList?.get(position)
        // HeadUtils turns the sender's head value into a URL, which the shared PhotoManager
        // instance then loads into the avatar view.
        PhotoManager.getInstance().setGroupImage(context!!, holder.head, HeadUtils.getHeadUrl(item?.from_head))
        holder.name?.text = item?.from_realname

        // "reply2" puts the recipient name before the content, so to_realname "Li" and content
        // "ok" give "回复了Li:ok". "remind" shows fixed text instead of the content, and unknown
        // types behave like "comment".
        when (item?.type) {
            "comment" -> {
                unLikeState(holder)
                holder.replyComment?.text = item?.content
            }
            "reply2" -> {
                unLikeState(holder)
                holder.replyComment?.text = "回复了${item?.to_realname}:${item?.content}"
            }
            "remind" -> {
                unLikeState(holder)
                holder.replyComment?.text = "提到了我"
            }
            "support" -> {
                holder.replyComment?.visibility = View.GONE
                holder.likeIcon?.visibility = View.VISIBLE
            }
            else -> {
                unLikeState(holder)
                holder.replyComment?.text = item?.content
            }
        }

        // addtime holds seconds and is scaled to milliseconds before formatting, so "1600000000"
        // becomes 1600000000000.
        holder.time?.text = DateUtils.formatTime(item?.addtime?.toLong()!! * 1000)

        holder.content?.text = item?.note
    }

    class FollowViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var recordView: ViewGroup? = itemView?.findViewById(R.id.viewLayout)

        var head: ImageView? = itemView?.findViewById(R.id.head)

        var name: TextView? = itemView?.findViewById(R.id.name)

        var replyComment: TextView? = itemView?.findViewById(R.id.replyComment)

        var likeIcon: ImageView? = itemView?.findViewById(R.id.likeIcon)

        var time: TextView? = itemView?.findViewById(R.id.time)

        var content: TextView? = itemView?.findViewById(R.id.content)

    }

    /**
     * Restores the reply text and hides the like icon, undoing what the "support" branch set on
     * this view holder.
     */
    fun unLikeState(viewHolder: FollowViewHolder) {
        viewHolder.replyComment?.visibility = View.VISIBLE
        viewHolder.likeIcon?.visibility = View.GONE
    }
}
