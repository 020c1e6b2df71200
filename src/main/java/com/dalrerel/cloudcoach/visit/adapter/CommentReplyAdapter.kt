/*
 * Binds the reply rows of a visit comment to the comment_reply_item layout. Each row shows the
 * replier's head image, a formatted time, a praise state and count, a coloured name line, the
 * decoded content and optional photos. MyViewHolder looks up its views once, and every bind fills
 * them from dataList. Taps on the praise area send the reply id to the ZanCallBack set through
 * setZanCallBack, and row taps go to the base adapter's listener with the bound position.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.Base64
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity
import com.dalrerel.cloudcoach.visit.widget.PhotoView

import io.github.rockerhieu.emojicon.EmojiconTextView

class CommentReplyAdapter(context: Context) : BaseAdapter<VisitCommentEntity.ReplyEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return MyViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.comment_reply_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val data = dataList?.get(position)
        //头像
        PhotoManager.setUserHead(context!!, viewHolder.replyHeadIv, data?.realname)

        //添加时间
        val addTime = (data?.addtime?.toLong() ?: 0) * 1000
        // addtime is multiplied by 1000 before formatting, so a value of 90 becomes 90000 ms; a
        // missing addtime or null data gives 0.
        viewHolder.replyTime?.let {
            it.text = DateUtils.getConversationFormatDate(addTime, context!!)
        }

        //点赞
        viewHolder.reply_zan_iv?.isEnabled =
            data != null && data.praise == 1
        // Above, the praise icon is enabled only when praise equals 1, so its enabled state marks
        // a praised reply; the count text is shown as given.
        viewHolder.zanNumTv?.text = data?.commendernum
        // A tap hands the reply id to zanCallBack and changes no view state here; with no callback
        // set, the tap does nothing.
        viewHolder.zanNumView?.setOnClickListener {
            zanCallBack?.doZan(data?.id)
        }

        //真实姓名
        val replyrealname = data?.replyrealname
        // When replyrealname is non-empty the line reads name 回复 replyrealname, with both names in
        // #4fcb7c (for example A回复B); otherwise only the replier's name is shown in that colour.
        val realnameStr = if (!TextUtils.isEmpty(replyrealname)) {
            "<font color=#4fcb7c>${data?.realname}</font>回复<font color=#4fcb7c>${replyrealname}</font>"
        } else {
            "<font color=#4fcb7c>${data?.realname}</font>"
        }
        // Html.fromHtml turns the font tags into styled text before it is set.
        viewHolder.replyName?.text =
            Html.fromHtml(realnameStr)

        //内容
        viewHolder.replyContent?.setText(Base64.decode(data?.code_content))

        //照片
        val photoList = data?.smallPicList
        // Above, code_content is passed through the app's Base64.decode before display. The photo
        // strip is hidden when data is null or smallPicList is null or empty, so a recycled row
        // does not show another reply's photos.
        if (data == null || photoList.isNullOrEmpty()) {
            viewHolder.photoView?.visibility = View.GONE
        } else {
            // Deleting is turned off for shown photos, and bigPicList is handed over together with
            // the small list.
            viewHolder.photoView?.setCanDel(false)
            viewHolder.photoView?.visibility = View.VISIBLE
            viewHolder.photoView?.setDataList(photoList)
            viewHolder.photoView?.setBigList(data?.bigPicList)
        }

        //条目点击
        viewHolder.itemView.setOnClickListener {
            // position is captured at bind time, so the click reports the index the row had when
            // it was last bound.
            listener?.onItemClick(viewHolder.itemView, position)
        }
    }

    /**
     * Stays null until setZanCallBack is called, and praise taps are ignored until then.
     */
    private var zanCallBack: ZanCallBack? = null

    /**
     * Receives the id of the reply whose praise area was tapped; the id is null when the row has
     * no data.
     */
    interface ZanCallBack {
        fun doZan(replyId: String?)
    }

    fun setZanCallBack(zanCallBack: ZanCallBack) {
        this.zanCallBack = zanCallBack
    }


    /**
     * Looks up each child view once when the holder is created; an id missing from the layout
     * leaves its field null, and the safe calls in onBindViewHolder tolerate that.
     */
    inner class MyViewHolder(view: View) : BaseViewHolder(view) {
        var replyTime: TextView? = null
        var replyDeleteBtn: TextView? = null
        var replyName: TextView? = null
        var zanNumTv: TextView? = null
        var reply_item_view: View? = null
        var replyContent: EmojiconTextView? = null
        var photoView: PhotoView? = null
        var replyHeadIv: ImageView? = null
        var reply_zan_iv: ImageView? = null
        var zanNumView: View? = null

        init {
            replyDeleteBtn = view.findViewById(R.id.replyDeleteBtn)
            replyTime = view.findViewById(R.id.replyTime)
            reply_item_view = view.findViewById(R.id.reply_item_view)
            replyName = view.findViewById(R.id.replyName)
            replyContent = view.findViewById(R.id.replyContent)
            photoView = view.findViewById(R.id.smallPicListView)
            replyHeadIv = view.findViewById(R.id.replyHeadIv)
            reply_zan_iv = view.findViewById(R.id.reply_zan_iv)
            zanNumView = view.findViewById(R.id.zanNumView)
            zanNumTv = view.findViewById(R.id.zanNumTv)
        }
    }
}
