/*
 * Shows one comment in detail: the author's header, the text, photos, praise count, praising users
 * and the list of replies. It also lets the user praise, reply to, or delete their own comment.
 * initView(Bundle) reads the intent extras, builds the reply adapter and wires the listeners, then
 * startLoad asks CommentViewModel for the detail. The activity implements the refresh and praise
 * callback interfaces that receive the results. commentId, visitId and selfUserId are shared by
 * the loading, praising and reply-editor paths.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.RelativeDateFormat
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.adapter.CommentReplyAdapter
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity
import com.dalrerel.cloudcoach.visit.view.VisitPraiseView
import com.dalrerel.cloudcoach.visit.viewmodel.CommentViewModel
import com.dalrerel.cloudcoach.visit.widget.HorizontalZanPersonView
import com.dalrerel.cloudcoach.visit.widget.PhotoView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.github.rockerhieu.emojicon.EmojiconTextView

/**
 * CommentViewModel is built with this activity, which implements the loading, refresh and praise
 * callback interfaces as well as the click listener for the back and write views.
 */
class CommentDetailActivity : BaseActivity(), LoadSucessView, RefreshItemView<VisitCommentDetailEntity>, VisitPraiseView, View.OnClickListener {
    private var headView: View? = null
    private var replyAdapter: CommentReplyAdapter? = null
    private val commentViewModel: CommentViewModel by lazy {
        CommentViewModel(this)
    }

    companion object {
        /**
         * Request code for the reply editor started from writeView; onActivityResult acts only on
         * a result carrying this code.
         */
        const val REQUEST_SEND_REPLY = 2
    }

    /**
     * Set from the "comment_id" extra; it becomes null if extras exist without that key and stays
     * "" when there are no extras at all.
     */
    private var commentId : String ? = ""

    //观察以读消息id
    private var messageId : String ? = ""

    /**
     * Read from Preference in initView and compared with the loaded detail's userid to decide
     * whether the delete button appears.
     */
    private var selfUserId : String?= ""

    /**
     * Filled from each loaded detail, so a reply editor opened before the first load completes
     * receives the initial "".
     */
    private var visitId : String? = ""

    override fun loadFail(t: String?) {
        TODO("Not yet implemented")
    }

    override fun loadPushComplete(t: String?) {
    }

    override fun loadSucessComplete(t: String?) {
    }

    /**
     * Praising the main comment reloads the whole detail, while praising a reply swaps only that
     * row through replaceComment.
     */
    override fun onPraiseSuccess(t: VisitCommentEntity.CommentEntity?) {
        refresh()
    }

    override fun onPraiseReplySuccess(t: VisitCommentEntity.ReplyEntity?) {
        replaceComment(t)
    }

    override fun onPraiseFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    fun refresh() {
        commentViewModel.loadDetail(commentId)
    }

    /**
     * Scans the adapter's list for the first entry whose comment_id equals the returned one,
     * replaces it at the same index and redraws only that row. For example, with three replies and
     * the second matching, index 1 is replaced. A null entity or no match leaves the list
     * untouched.
     */
    private fun replaceComment(commentEntity: VisitCommentEntity.ReplyEntity?) {
        if (commentEntity == null) {
            return
        }
        val count = replyAdapter?.itemCount?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val entity = replyAdapter?.dataList?.get(i)
                if (entity?.comment_id.equals(commentEntity.comment_id)) {
                    replyAdapter?.dataList?.removeAt(i)
                    replyAdapter?.dataList?.add(i, commentEntity)
                    replyAdapter ?: return
                    replyAdapter!!.notifyItemChanged(i)
                    return
                }
            }
        }
    }


    /**
     * Fills the header from the detail. A null detail still runs through this code: text fields
     * get null, the photo view is hidden and the praise count shows "0".
     */
    override fun refreshComplete(t: VisitCommentDetailEntity?) {
        visitId = t?.visit_id
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Ends the pull-to-refresh indicator no matter what started the load.
        refreshLayout.finishRefresh(true)

        replyAdapter?.setDataList(t?.replys)
        if (!TextUtils.isEmpty(t?.head)) {
            PhotoManager.setUserHead(this, findViewById<ImageView>(R.id.commentatorHeadImg), t?.head)
        }

        // The delete listener is bound again on every refresh and always deletes the comment held
        // in commentId.
        if (t?.userid == selfUserId) {
            findViewById<SmallTextView>(R.id.commentDeleteBtn).visibility = View.VISIBLE
            findViewById<SmallTextView>(R.id.commentDeleteBtn).setOnClickListener {
                commentViewModel.delComment(commentId)
            }
        } else {
            findViewById<SmallTextView>(R.id.commentDeleteBtn).visibility = View.GONE
        }

        findViewById<TextView>(R.id.commentatorNameTv).text = t?.realname
        findViewById<EmojiconTextView>(R.id.commentContentTv).text = Base64.decode(t?.content)
        // The icon is enabled only when praise equals 1; any other value or null disables it.
        findViewById<ImageView>(R.id.zanIcon).isEnabled = t?.praise == 1
        findViewById<LinearLayout>(R.id.zanNumView).setOnClickListener {
            commentViewModel.praise(commentId)
        }
        findViewById<SmallTextView>(R.id.commentTimeTv).text = RelativeDateFormat.format(t?.addtime?.toLong() ?: 0L)

        val photoArray = t?.smallPicList;
        if (t == null || photoArray == null || photoArray.isEmpty()) {
            findViewById<PhotoView>(R.id.photoView).visibility = View.GONE
        } else {
            findViewById<PhotoView>(R.id.photoView).setDataList(photoArray)
            findViewById<PhotoView>(R.id.photoView).setBigList(t.bigPicList)
        }

        findViewById<HorizontalZanPersonView>(R.id.zanPersonDetailView).setDataList(t?.commenderUsers)

        // The shown count is the size of the praising-users list, not a separate server count.
        if (t?.commenderUsers?.isNotEmpty() == true) {
            findViewById<SmallTextView>(R.id.zanNumTextView).text = (t?.commenderUsers?.size ?: 0).toString()
        } else {
            findViewById<SmallTextView>(R.id.zanNumTextView).text = "0"
        }

        // The title is chosen from replynum, not from the size of the reply list set above.
        if ((t?.replynum?:0) > 0) {
            findViewById<TextView>(R.id.replyTitleTv).text = "全部回复"

        } else{
            findViewById<TextView>(R.id.replyTitleTv).text = "暂无回复"
        }

        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * Stops the refresh indicator as failed, switches the status view to its failure state and
     * shows the message in a dialog.
     */
    override fun refreshFail(t: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * The adapter must exist before the private initView runs, because that method attaches
     * listeners through replyAdapter?. and would silently skip them on null. The header view is
     * inflated without being attached and is then hidden.
     */
    override fun initView(savedInstanceState: Bundle?) {
        selfUserId = Preference.getInstance(this).userId
        findViewById<RecyclerView>(R.id.replyRecycler)?.layoutManager = LinearLayoutManager(this)
        var bundle = intent.extras
        if (bundle != null) {
            commentId = bundle.getString("comment_id")
            messageId = bundle.getString(Constants.MESSAGE_ID)
        }
        replyAdapter = CommentReplyAdapter(this)
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val contentLayout = findViewById<ViewGroup>(android.R.id.content)
        headView = inflater.inflate(R.layout.comment_detail_topview, contentLayout, false)
        initView()
        startLoad()
    }

    /**
     * Puts the status view into loading, requests the detail and marks the related message as read
     * only when a message id was passed.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        commentViewModel.loadDetail(commentId)

        //更改消息为已读
        if (!messageId.isNullOrEmpty()) commentViewModel.editeMessage(messageId)
    }

    private fun initView() {
        findViewById<NormalTextView>(R.id.titleBar)?.text = "评论详情"


        findViewById<LinearLayout>(R.id.rightView)?.visibility = View.INVISIBLE
        findViewById<NormalTextView>(R.id.writeComment)?.text = "回复两句"
        findViewById<NormalTextView>(R.id.commentCount)?.visibility = View.GONE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        headView?.visibility = View.GONE

        // Opens the list of praising users for this comment, with no transition animation.
        findViewById<HorizontalZanPersonView>(R.id.zanPersonDetailView)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("comment_id", commentId)
            ActivityUtils.startActivity(bundle, PraisePersonListActivity::class.java, 0, 0)
        }

        findViewById<RelativeLayout>(R.id.writeView).setOnClickListener(this)
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        // Tapping a reply opens the editor with that reply's id. It is not started for a result,
        // so the new reply appears through the reload in onResume.
        replyAdapter?.setOnItemClick(object: BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val commentEntity = replyAdapter?.dataList?.get(position)
                val bundle = Bundle()
                bundle.putString(Constants.VISIT_ID, visitId)
                bundle.putString("comment_id", commentId)
                bundle.putString("reply_id", commentEntity?.id)
                bundle.putBoolean(Constants.FLAG, true)
                ActivityUtils.startActivity(bundle, CommentAddActivity::class.java)
            }
        })
        replyAdapter?.setZanCallBack(object : CommentReplyAdapter.ZanCallBack {
            override fun doZan(replyId: String?) {
                commentViewModel.praiseReply(replyId)
            }
        })
        // A pull requests the detail again; refreshComplete or refreshFail then ends the
        // indicator.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            commentViewModel.loadDetail(commentId)
        }
        findViewById<RecyclerView>(R.id.replyRecycler)?.adapter = replyAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    /**
     * Runs on every return to the foreground, including right after creation, so the detail is
     * reloaded after any editor or list screen closes.
     */
    override fun onResume() {
        super.onResume()

        refresh()
    }

    override fun onClick(v: View) {
        when (v.id){
            R.id.backButton -> {
                finish()
            }
            R.id.writeView -> {
                val bundle = Bundle()
                bundle.putString(Constants.VISIT_ID, visitId)
                bundle.putString("comment_id", commentId)
                // An empty reply_id here, whereas a tap on a reply passes that reply's id.
                bundle.putString("reply_id", "")
                bundle.putBoolean(Constants.FLAG, true)
                val intent = Intent()
                intent.putExtras(bundle)
                intent.setClass(this, CommentAddActivity::class.java)
                // Started for a result so that onActivityResult can take the updated reply list
                // straight from the editor.
                startActivityForResult(intent, REQUEST_SEND_REPLY)
                overridePendingTransition(0,0)
            }
        }
    }

    /**
     * Only an OK result for REQUEST_SEND_REPLY is used. The reply list is replaced from the
     * CommentEntity stored under DATA_KEY, and onResume then reloads the full detail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SEND_REPLY) {
            var bundle = data?.extras
            var commentEntity: VisitCommentEntity.CommentEntity = bundle?.getSerializable(Constants.DATA_KEY) as VisitCommentEntity.CommentEntity
            replyAdapter?.setDataList(commentEntity.replys)
        }
    }
}
