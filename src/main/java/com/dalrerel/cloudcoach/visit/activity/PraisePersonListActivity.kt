/*
 * Lists the users who praised one comment, identified by the "comment_id" extra, in a RecyclerView
 * with dividers. startLoad puts the StatusView into its loading state and asks CommentViewModel to
 * fetch the list. The view model answers through the RefreshListView callbacks: refreshComplete
 * hands the list to the adapter and shows success, and refreshFail shows a dialog and marks the
 * status as failed.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.visit.adapter.PraisePersonAdapter
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity
import com.dalrerel.cloudcoach.visit.viewmodel.CommentViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class PraisePersonListActivity : BaseActivity(), View.OnClickListener, RefreshListView<VisitCommentDetailEntity.CommenderUsersEntity?> {
    private val viewModel by lazy {
        CommentViewModel(this)
    }
    /**
     * Stays "" when the intent has no extras; it becomes null when extras exist but lack the key.
     */
    private var commentId: String? = ""
    private var adapter: PraisePersonAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_praise_person_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.praiseRecyclerView).layoutManager =
            linearLayoutManager
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        // The StatusView is bound to this activity as its RefreshListView.
        findViewById<StatusView>(R.id.statusView).bindView(this)

        val bundle = intent.extras
        if (bundle != null) {
            commentId = bundle.getString("comment_id")
        }

        // Calls the private no-argument overload, not the lifecycle override, to set the title and
        // adapter.
        initView()
        // The load starts after the adapter exists, so refreshComplete has somewhere to put the
        // list.
        startLoad()
    }

    private fun initView() {
        findViewById<NormalTextView>(R.id.titleBar)?.text = "赞过的人"
        findViewById<LinearLayout>(R.id.rightView)!!.visibility = View.INVISIBLE
        adapter = PraisePersonAdapter(this)
        findViewById<RecyclerView>(R.id.praiseRecyclerView)?.adapter = adapter
        findViewById<RecyclerView>(R.id.praiseRecyclerView)?.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backButton -> finish()
        }
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadPraiseList(commentId)
    }

    override fun refreshComplete(list: MutableList<VisitCommentDetailEntity.CommenderUsersEntity?>?) {
        // A null list is passed through as is; how the adapter treats it is up to
        // PraisePersonAdapter.
        adapter?.setDataList(list)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun refreshFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
        findViewById<StatusView>(R.id.statusView).onFail()
    }
}
