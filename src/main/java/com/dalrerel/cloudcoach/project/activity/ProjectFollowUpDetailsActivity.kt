/*
 * Shows one follow-up record. It reads the record id and type from the intent, configures
 * recordView with them and the lazily built FollowViewModel, and loads the details while
 * statusView moves between loading, success, failure and empty. A successful praise and an
 * OnUpdateProjectFollowRecord event both reload the same id. Expanding or collapsing flips
 * hasExpand and rebinds the cached item without fetching.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.view.FollowUpDetailsView
import com.dalrerel.cloudcoach.project.view.PraiseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.project.widget.expandlayout.ExpandLayout
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_project_follow_up_details.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectFollowUpDetailsActivity: BaseActivity(), FollowUpDetailsView, PraiseView, CommentView{
    /**
     * Kept across reloads, so a refresh after praise or an update event keeps the current expanded
     * state.
     */
    private var hasExpand = false
    private var followId: String? = null
    private var item: FollowDataEntity.ItemData? = null

    private val viewModel: FollowViewModel by lazy {
        FollowViewModel(this)
    }
    override fun getLayoutId() = R.layout.ch_activity_project_follow_up_details

    /**
     * Stays 1 without extras; with extras but no FOLLOW_UP_TYPE key, getInt gives 0.
     */
    protected var recordType = 1

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        titleBar?.text = "跟进详情"
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener { finish() }
        // Must come before recordType is applied and startLoad runs, or followId is null and the
        // default type is used.
        getData()
        recordView.recordType = recordType
        recordView?.bindViewModel(viewModel)
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadDetail(followId)
    }

    private fun getData() {
        if (intent.extras != null) {
            val bundle = intent.extras
            // May be null when the key is missing, and loadDetail then receives null.
            followId = bundle!!.getString(Constants.ID)
            recordType = bundle.getInt(Constants.FOLLOW_UP_TYPE);
        }
    }

    override fun onFollowDataSuccess(itemData: FollowDataEntity.ItemData?) {
        statusView.onSuccess()
        item = itemData
        itemData?.also { item ->
            recordView?.bindData(item, hasExpand, object :
                ExpandLayout.OnExpandListener {
                override fun expandChange() {
                    // Flips the flag, then rebinds the same item through this method so recordView
                    // redraws with the new state; this also calls statusView.onSuccess again.
                    hasExpand = !hasExpand
                    onFollowDataSuccess(itemData)
                }
            })
        }
    }

    override fun onFollowFail(msg: String?) {
        statusView.onFail()
        onFail(msg)
    }

    /**
     * Confirming the dialog finishes the activity, so a failed load, delete or comment closes the
     * screen once the user acknowledges it.
     */
    private fun onFail(msg: String?) {
        MaterialDialog.Builder(this)
                .title("提示信息")
                .also {
                    it.content(if (msg != null) msg else "")
                }
                .positiveText("我知道了")
                .onPositive { dialog, which ->  finish() }
                .build()
                .show()
    }

    /**
     * Closes the screen at once, while onFollowDelSuccess below only switches statusView to its
     * empty state.
     */
    override fun onFollowDel(msg: String?) {
        finish()
    }

    override fun onFollowDelSuccess(msg: String?) {
        statusView.onEmpty()
    }

    override fun onFollowDelFail(msg: String?) {
        onFail(msg)
    }

    /**
     * The returned item is ignored and the record is fetched again, so counts come from the
     * reload.
     */
    override fun onPraiseSuccess(t: FollowDataEntity.ItemData?) {
        viewModel.loadDetail(followId)
    }

    /**
     * Unlike onFail, this dialog does not finish the activity.
     */
    override fun onPraiseFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * Success needs no action here.
     */
    override fun onCommentSuccess(t: FollowDataEntity.ItemData?) {

    }

    override fun onCommentFail(msg: String?) {
        onFail(msg)
    }

    /**
     * Runs on the main thread, so the reload and the view updates it leads to stay on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdateProjectFollowRecord) {
        viewModel.loadDetail(followId)
    }
}
