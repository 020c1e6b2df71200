/*
 * Shows the follow-up messages for one relation id, loaded through FollowViewMessageModel.
 * initView binds the status view, reads the id from the intent, sets up the list with dividers and
 * a click handler, and then calls startLoad. The view model reports back through onLoadSuccess or
 * onLoadFail, which switch the status view to success, empty or fail. getViewModel and getData are
 * open, so subclasses can use another model or other extras, and recordType is passed on to the
 * details screen.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.project.adapter.FollowMessageListAdapter
import com.dalrerel.cloudcoach.project.model.FollowMessageItem
import com.dalrerel.cloudcoach.project.view.FollowUpMessageView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewMessageModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

open class ProjectFollowUpMessageListActivity : BaseActivity(), FollowUpMessageView {
    /**
     * A null or empty list shows the empty state and does not clear the adapter's previous rows.
     */
    override fun onLoadSuccess(list: List<FollowMessageItem>?) {
        if (list != null && list.size > 0) {
            findViewById<StatusView>(R.id.statusView).onSuccess()
            adapter.setDataList(list)
        } else {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun onLoadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    protected var messageViewModel: FollowViewMessageModel? = null

    /**
     * Created on first call and reused afterwards, so repeated loads share one model.
     */
    protected open fun getViewModel(): FollowViewMessageModel? {
        if (messageViewModel == null) {
            messageViewModel = FollowViewMessageModel(this)
        }
        return messageViewModel
    }

    protected val adapter: FollowMessageListAdapter by lazy {
        FollowMessageListAdapter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Bound before startLoad, because startLoad switches it to the loading state.
        findViewById<StatusView>(R.id.statusView).bindView(this)
        getData(this.intent.extras)
        findViewById<NormalTextView>(R.id.titleBar)?.text = "跟进消息"
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        val linearLayoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.contentView)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.contentView)?.setAdapter(adapter)
        findViewById<RecyclerView>(R.id.contentView)?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Looks up the row in the adapter's current list by position and opens its details
                // with fo_id and recordType.
                val item = adapter.dataList?.get(position)
                val bundle = Bundle()
                bundle.putSerializable(Constants.ID, item?.fo_id)
                bundle.putInt(Constants.FOLLOW_UP_TYPE, recordType)
                ActivityUtils.startActivity(bundle, ProjectFollowUpDetailsActivity::class.java, 0, 0);
            }
        })
        startLoad()
    }

    /**
     * Without extras, relationId stays null and is passed as null to loadMessageList.
     */
    open fun getData(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        relationId = bundle.getString(Constants.PROJECT_ID)
    }

    protected var relationId: String? = null
    /**
     * Forwarded to the details screen as the follow-up type; it stays 1 unless a subclass changes
     * it.
     */
    protected var recordType: Int = 1
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        getViewModel()?.loadMessageList(relationId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_follow_up_message_list
    }
}
