/*
 * Shows up to five replies to a comment in a vertical list and, when the full list is longer,
 * reveals a "more" control that opens the comment detail screen. init inflates the layout,
 * attaches a ReplyAdapter to the RecyclerView and wires the control's click handler. setDataList
 * then feeds the adapter and switches the control on or off. Each row renders the author, an
 * optional reply target and the decoded content as colored HTML, shows the reply's pictures, and
 * on tap calls the callback given to setCallBack: delete for the signed-in user's own reply, reply
 * otherwise.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.activity.CommentDetailActivity
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity

import io.github.rockerhieu.emojicon.EmojiconTextView

class ReplyView : LinearLayout {

    private var holder: ViewHolder? = null
    private var replyAdapter: ReplyAdapter? = null

    /**
     * Both ids are read only when viewMore is clicked, so they may be assigned any time before the
     * tap without rebinding.
     */
    var visitId: String? = ""
    var commentId: String? = ""

    /**
     * Stays null until setCallBack is called; row taps then do nothing because the calls go
     * through safe calls.
     */
    private var callBack: ReplyCallBack? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // ViewHolder finds them inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.reply_view, this)
        holder = ViewHolder(view)
        //初始化adapter
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        holder?.replyView?.layoutManager = linearLayoutManager
        holder?.replyView?.setHasFixedSize(true)
        replyAdapter = ReplyAdapter(context)
        holder?.replyView?.adapter = replyAdapter

        holder?.viewMore?.setOnClickListener {
            // Passes the property values current at click time, not those at construction.
            gotoCommentDetail(visitId, commentId)
        }
    }

    private fun gotoCommentDetail(visitId: String?, commentId: String?) {
        val bundle = Bundle()
        bundle.putString("comment_id", commentId)
        bundle.putString(Constants.VISIT_ID, visitId)
        ActivityUtils.startActivity(bundle, CommentDetailActivity::class.java)
    }

    fun setDataList(dataList: MutableList<VisitCommentEntity.ReplyEntity>?) {
        // Only the first five entries reach the adapter; e.g. 8 replies give items 0 to 4, and a
        // null list sets the adapter data to null.
        replyAdapter?.dataList = dataList?.take(5)?.toMutableList<VisitCommentEntity.ReplyEntity?>()
        // Compares the full list size, not the truncated one: exactly 5 replies hide the control,
        // 6 show it, and null counts as 0.
        if ((dataList?.size ?: 0) > 5) {
            holder?.viewMore?.visibility = View.VISIBLE
        } else {
            holder?.viewMore?.visibility = View.GONE
        }
    }

    fun setCallBack(callBack: ReplyCallBack) {
        this.callBack = callBack
    }

    /**
     * Implemented by the host; each method receives the tapped row's reply entity, which may be
     * null.
     */
    interface ReplyCallBack {
        fun doDelReply(reply: VisitCommentEntity.ReplyEntity?)
        fun doReply(reply: VisitCommentEntity.ReplyEntity?)
    }

    class ViewHolder(view: View?) {
        var replyView: RecyclerView? = view?.findViewById(R.id.replyView)
        var viewMore: TextView? = view?.findViewById(R.id.viewMore)
    }

    inner class ReplyAdapter(context: Context) :
        BaseAdapter<VisitCommentEntity.ReplyEntity>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ReplyHolder(itemView)
        }

        override fun getLayoutId(): Int = R.layout.reply_item

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder as ReplyHolder

            // This local is named it, so the click listener below captures this row's entry rather
            // than a lambda parameter.
            val it = dataList?.get(position)
            val localRealName = it?.replyrealname
            val code = it?.code_content
            // The content is stored encoded and is decoded with the app's Base64 helper before it
            // is escaped and shown.
            val codeStr = Base64.decode(code)
            // Names and content are HTML-escaped so any markup they contain is shown as text
            // instead of breaking the font tags built below.
            val realNameHtml = TextUtils.htmlEncode("${it?.realname}")
            val codeHtml = TextUtils.htmlEncode("$codeStr")
            // With a reply target the text reads author, 回复, target (both names in #4fcb7c), then
            // the content; without one it reads the colored author followed by the content.
            val info = if (!TextUtils.isEmpty(localRealName)) {
                "<font color=#4fcb7c>${realNameHtml}</font>" +
                        "回复<font color=#4fcb7c>${TextUtils.htmlEncode("$localRealName")}：</font>" +
                        ":$codeHtml"
            } else {
                "<font color=#4fcb7c>${realNameHtml}：</font>" +
                        "$codeHtml"
            }
            // Html.fromHtml turns the font tags into color spans on the emoji-capable text view.
            holder?.content?.text = Html.fromHtml(info)

            holder?.photoView?.setDataList(it?.smallPicList)
            holder?.photoView?.setBigList(it?.bigPicList)

            // Compares the signed-in user id kept in Preference with the reply's userid to choose
            // between the delete and reply callbacks.
            holder?.root?.setOnClickListener { _ ->

                if (Preference.getInstance(context).userId == it?.userid) {
                    //回复自己的评论，可以删除回复的评论
                    callBack?.doDelReply(it)
                } else {
                    //回复别人的评论
                    callBack?.doReply(it)
                }
            }
        }
    }

    inner class ReplyHolder(root: View?) : BaseViewHolder(root) {
        var root: View? = root
        var content: EmojiconTextView? = root?.findViewById(R.id.content)
        /**
         * this.root is the same view as the constructor's root parameter.
         */
        var photoView: PhotoView? = this.root?.findViewById(R.id.photoView)
    }
}
