/*
 * Shows the comments for one visit and lets the user praise, delete, or add comments and replies.
 * The visit is identified by the id in the launch extras. The activity asks CommentViewModel for
 * data and receives the answers through the four view interfaces it implements. The first load
 * runs through startLoad and loadData, while pull-to-refresh runs through the refresh listener.
 * Both paths end in bindData. Adding a comment or reply opens CommentAddActivity for a result. A
 * new comment triggers a full refresh, while a reply or a praise replaces only the affected
 * comment in the adapter.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.adapter.CommentAdapter
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity.CommentEntity
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity.ReplyEntity
import com.dalrerel.cloudcoach.visit.view.CommentView
import com.dalrerel.cloudcoach.visit.view.VisitPraiseView
import com.dalrerel.cloudcoach.visit.viewmodel.CommentViewModel

import kotlinx.android.synthetic.main.activity_comment.*

class CommentListActivity : BaseActivity(), RefreshItemView<VisitCommentEntity>,
    LoadItemView<VisitCommentEntity>, CommentView, VisitPraiseView {
    // These request codes tell onActivityResult which CommentAddActivity launch a result belongs
    // to.
    companion object {
        const val REQUEST_SEND_COMMENT = 1
        const val REQUEST_SEND_REPLY = 2
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment
    }

    // Read from the extras in initView. It is copied onto commentViewModel before every load and
    // refresh, because the view model keeps its own visitId.
    private var visitId: String? = null
    private val commentViewModel by lazy {
        CommentViewModel(this)
    }
    private val adapter by lazy {
        CommentAdapter(this)
    }

    override fun refreshComplete(t: VisitCommentEntity?) {
        refreshLayout.finishRefresh(true)
        bindData(t)
    }

    //进入页面自动加载的数据接口
    override fun loadComplete(t: VisitCommentEntity?) {
        // After the first load binds its data, autoRefresh starts a refresh through the listener
        // set in initView, so the list is fetched a second time.
        refreshLayout.autoRefresh()
        bindData(t)
    }

    // Marks the status view as failed, ends the refresh as unsuccessful and shows the error text
    // in a dialog.
    override fun refreshFail(t: String?) {
        statusView.onFail()
        refreshLayout.finishRefresh(false)
        AppManager.showCommDialogMessage(this, t)

    }

    // A failed first load does not show an error here; it falls back to starting a refresh
    // instead.
    override fun loadFail(t: String?) {
        refreshLayout.autoRefresh()
    }

    //绑定数据
    private fun bindData(t: VisitCommentEntity?) {
        // With a null entity every field is set from null, and the adapter receives a null list.
        customerName.text = t?.client_name
        visitObject.text = t?.contact_name
        projectName.text = t?.project_name
        txtStatus.text = t?.status
        val num = t?.commentnum
        commentNumTv.text = "最新评论($num)"
        adapter.setDataList(t?.comment)
        statusView.onSuccess()
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.text = "评论列表"
        val bundle = intent.extras
        // Stays null if the activity was started without extras.
        visitId = bundle?.getString(Constants.VISIT_ID)

        commentRecycler.layoutManager = LinearLayoutManager(this)
        commentRecycler.adapter = adapter
        commentRecycler.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        statusView.bindView(this)


        // This runs both on a pull gesture and on each autoRefresh call.
        refreshLayout.setOnRefreshListener {
            commentViewModel.visitId = visitId
            commentViewModel.refresh()
        }
        adapter.setCallBack(object : CommentAdapter.CallBack {
            override fun praise(commentId: String?) {
                commentViewModel.praise(commentId)
            }

            // Unlike reply below, this takes the visit id from the adapter rather than from the
            // activity's own field. Both set FLAG and use REQUEST_SEND_REPLY, so the result is
            // handled as a reply.
            override fun replyComment(visitId: String?, commentId: String?) {
                val bundle = Bundle()
                bundle.putString(Constants.VISIT_ID, visitId)
                bundle.putString("comment_id", commentId)
                bundle.putBoolean(Constants.FLAG, true)
                val intent = Intent()
                intent.setClass(this@CommentListActivity, CommentAddActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, REQUEST_SEND_REPLY)
                this@CommentListActivity.overridePendingTransition(0, 0)
            }

            // A reply to a reply passes both its comment_id and its own id as reply_id.
            override fun reply(reply: VisitCommentEntity.ReplyEntity?) {
                val bundle = Bundle()
                bundle.putString(Constants.VISIT_ID, visitId)
                bundle.putString("comment_id", reply?.comment_id)
                bundle.putString("reply_id", reply?.id)
                bundle.putBoolean(Constants.FLAG, true)
                val intent = Intent()
                intent.setClass(this@CommentListActivity, CommentAddActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, REQUEST_SEND_REPLY)
                this@CommentListActivity.overridePendingTransition(0, 0)
            }

            override fun delReply(reply: VisitCommentEntity.ReplyEntity?) {
                // The view model deletes the reply only after "是" is pressed; "否" just closes the
                // dialog.
                val dialog = AlertDialog.Builder(this@CommentListActivity)
                    .setTitle("温馨提示")
                    .setMessage("确定要删除吗？")
                    .setPositiveButton("是") { _, _ ->
                        commentViewModel.delReply(reply?.id)
                    }
                    .setNegativeButton("否") { _, _ ->
                    }

                dialog.create().show()
            }

            override fun del(commentId: String?) {
                val dialog = AlertDialog.Builder(this@CommentListActivity)
                    .setTitle("温馨提示")
                    .setMessage("确定要删除吗？")
                    .setPositiveButton("是") { _, _ ->
                        commentViewModel.delComment(commentId)
                    }
                    .setNegativeButton("否") { _, _ ->
                    }
                dialog.create().show()
            }
        })
        rightView?.visibility = View.INVISIBLE
        backButton.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            finish()
        }
        commentCount?.visibility = View.GONE

        writeComment?.setOnClickListener { view ->
            showCommentDialog(view)
        }
        // Runs last, after the adapter, callbacks and refresh listener are wired, so the results
        // have somewhere to go.
        startLoad()
    }


    // Puts the status view into its loading state before the request starts.
    override fun startLoad() {
        statusView.onLoad()
        commentViewModel.visitId = visitId
        commentViewModel.loadData()
    }


    //发送评论
    private fun showCommentDialog(view: View) {
        val bundle = Bundle()
        bundle.putString(Constants.VISIT_ID, visitId)
        val intent = Intent()
        intent.setClass(this, CommentAddActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_SEND_COMMENT)
        overridePendingTransition(0, 0)
    }

    // Only RESULT_OK results are handled. The returned extras must hold a CommentEntity under
    // DATA_KEY.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SEND_COMMENT) {
                onSendCommentSuccess(data?.extras?.getSerializable(Constants.DATA_KEY) as CommentEntity)
            }else if(requestCode == REQUEST_SEND_REPLY){
                // A reply result swaps the updated comment in place instead of reloading the whole
                // list.
                replaceComment(data?.extras?.getSerializable(Constants.DATA_KEY) as CommentEntity)
            }
        }
    }

    // Refreshing again lets bindData update the comment count and the list together.
    override fun onSendCommentSuccess(t: CommentEntity?) {
        statusView.onSuccess()
        commentViewModel.visitId = visitId
        commentViewModel.refresh()
    }

    override fun onSendReplySuccess(t: CommentEntity?) {
    }

    // After a comment or reply is deleted, the list is reloaded through autoRefresh.
    override fun onDelSuccess(t: String?) {
        refreshLayout.autoRefresh()
    }

    override fun onDelReplySuccess(t: String?) {
        refreshLayout.autoRefresh()
    }

    // A praise only changes one comment, so only that comment's row is replaced.
    override fun onPraiseSuccess(t: CommentEntity?) {
        replaceComment(t)
    }

    override fun onPraiseReplySuccess(t: ReplyEntity?) {
    }
    // Scans the adapter list for an entry with the same comment_id and replaces the first match.
    // For example, with 3 items and a match at index 1, it removes and re-inserts at index 1 and
    // redraws only that row. With no match, the loop stops when i reaches 3. The scan is bounded
    // by itemCount.
    private fun replaceComment(comment: VisitCommentEntity.CommentEntity?) {
        if (comment == null) return
        val count = adapter.itemCount
        if (count > 0) {
            var i = 0
            while (true) {
                // Removing and adding at the same index keeps the list order, and
                // notifyItemChanged redraws that single position.
                if(adapter.dataList?.get(i)?.comment_id == comment.comment_id){
                    adapter.dataList?.removeAt(i)
                    adapter.dataList?.add(i,comment)
                    adapter.notifyItemChanged(i)
                    break
                }
                i++
                if (i >= count) {
                    break
                }
            }
        }
    }

    // Shows the failure message for comment actions in a dialog.
    override fun onFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onPraiseFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

}
