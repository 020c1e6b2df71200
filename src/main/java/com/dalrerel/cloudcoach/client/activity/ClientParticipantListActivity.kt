/*
 * Lists the participants of one client. initView binds the StatusView, pads for the status bar,
 * reads the client id, installs the participant fragment, shares the view model with it and starts
 * the load. Two callback interfaces feed the same screen: onLoadSuccess and onLoadFail take a
 * ClientParticipantList, and loadComplete and loadFail take a plain ShareMemberModel list. Each
 * callback moves the StatusView between its load, success, empty and fail states.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.client.fragment.ClientParticipantFragment
import com.dalrerel.cloudcoach.client.model.ClientParticipantList
import com.dalrerel.cloudcoach.client.view.ClientParticipantListView
import com.dalrerel.cloudcoach.client.viewmodel.ClientOtherListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import com.dalrerel.cloudcoach.widget.StatusView

class ClientParticipantListActivity : BaseActivity(), ClientParticipantListView, LoadListView<ShareMemberModel> {

    /**
     * Stays null when the launch has no extras or no Constants.CLIENT_ID, and it is passed to
     * loadParticipantData unchanged.
     */
    var clientId: String? = null

    private val clientParticipantFragment by lazy {
        ClientParticipantFragment()
    }

    /**
     * The view model receives this activity as the target for its callbacks.
     */
    private val viewModel by lazy {
        ClientOtherListViewModel(this)
    }

    override fun loadComplete(list: MutableList<ShareMemberModel>?) {
        // A null list and an empty list both replace the fragment's data with a new empty list, so
        // old rows are not left on screen.
        if (list != null && list.isNotEmpty()) {
            clientParticipantFragment.setDataList(list)
            findViewById<StatusView>(R.id.statusView).onSuccess()
        } else {
            clientParticipantFragment.setDataList(ArrayList())
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun onLoadSuccess(t: ClientParticipantList?) {
        val list = t?.list
        // Unlike loadComplete, an empty result here leaves the fragment's data as it was and only
        // shows the empty state.
        if (t == null || list == null || list.isEmpty()) {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            clientParticipantFragment.bindData(t)
            findViewById<StatusView>(R.id.statusView).onSuccess()
        }
    }

    override fun onLoadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_participant_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The StatusView is bound first, since startLoad at the end of initView already calls
        // onLoad on it.
        findViewById<StatusView>(R.id.statusView).bindView(this)
        StatusBarUtil.setPaddingSmart(activity, findViewById<RelativeLayout>(R.id.rootView))
        // The client id must be read before startLoad, which passes it to the view model.
        getData()
        val backButton = findViewById<ImageView>(R.id.backButton)
        if (backButton != null) {
            backButton.setOnClickListener {
                finish()
            }
        }
        replaceFragment(R.id.container, clientParticipantFragment)
        // The fragment gets the same lazily created view model instance that startLoad uses.
        clientParticipantFragment.bindViewModel(viewModel)
        startLoad()

    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.loadParticipantData(clientId)
    }

    private fun getData() {
        val bundle = intent.extras
        bundle?.let {
            clientId = it.getString(Constants.CLIENT_ID)
        }
    }
}
