/*
 * Shows the detail of one client clue. initView reads the clue id from the intent extras, puts the
 * detail fragment into the root layout and starts a load through a view model that is built with
 * this activity. The outcome arrives through loadComplete or loadFail. Both update the status
 * view, and loadComplete hands the entity to the fragment.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.fragment.GetClientClueDetailFragment
import com.dalrerel.cloudcoach.act.model.GetClientClueDetailEntity
import com.dalrerel.cloudcoach.act.viewmodel.GetClientClueDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class GetClientClueDetailActivity : BaseActivity(), LoadItemView<GetClientClueDetailEntity> {
    /**
     * Stays null when the intent has no extras or no Constants.ID entry, and is passed to
     * loadDetail unchanged.
     */
    private var clueId: String? = null

    private var detail: GetClientClueDetailEntity? = null

    /**
     * Lazy, so the instance placed by replaceFragment is the same one that later receives
     * setDetail.
     */
    private val getClientClueDetailFragment: GetClientClueDetailFragment by lazy { GetClientClueDetailFragment() }

    private val viewModel: GetClientClueDetailViewModel by lazy { GetClientClueDetailViewModel(this) }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_clue_detail_activity
    }

    override fun loadComplete(t: GetClientClueDetailEntity?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        // detail is only replaced by a non-null result, so a null load keeps the previous entity
        // here.
        t?.let {
            detail = it
        }
        // The fragment still receives t when it is null.
        getClientClueDetailFragment.setDetail(t)
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView)?.bindView(this)
        findViewById<NormalTextView>(R.id.titleBar)?.text = "获客详情"
        findViewById<ClickImageView>(R.id.backButton)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }
        val bundle = intent.extras
        if (bundle != null) {
            clueId = bundle.getString(Constants.ID)
        }

        // The fragment is attached before startLoad, so a result cannot reach a fragment that was
        // never placed.
        replaceFragment(R.id.rootLayout, getDetailFragment())
        startLoad()
    }

    private fun getDetailFragment(): GetClientClueDetailFragment {
        return getClientClueDetailFragment
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.loadDetail(clueId)
    }
}
