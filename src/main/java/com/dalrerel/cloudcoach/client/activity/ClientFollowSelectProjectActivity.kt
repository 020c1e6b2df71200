/*
 * Lets the user pick a project for a client follow-up record, reusing the project screen of its
 * parent class with a follow-up fragment and view model in place of the defaults. getData reads
 * the client and contact ids from the intent extras. getProjectViewModel then passes those ids
 * into the follow-up view model when it first builds it, so the ids must be read before that call.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.widget.TextView

import com.dalrerel.cloudcoach.client.fragment.ClientFollowSelectProjectFragment
import com.dalrerel.cloudcoach.client.viewmodel.ClientFollowProjectViewModel
import com.dalrerel.cloudcoach.utils.Constants

/**
 * @description 客户跟进记录选择项目界面
 */
class ClientFollowSelectProjectActivity : ClientProjectActivity() {

    private var client_id: String? = null
    private var contact_id: String? = null

    /**
     * Keeps the parent's setup and only replaces the title text.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.text = "选择项目"
    }

    override fun getCreatedFragment() {
        if (detailProjectFragment == null) {
            detailProjectFragment = ClientFollowSelectProjectFragment()
        }
    }

    /**
     * The ids are copied into the view model only on its first creation. Later changes to
     * client_id or contact_id do not reach an existing view model.
     */
    override fun getProjectViewModel() {
        if (viewModel == null) {
            viewModel = ClientFollowProjectViewModel(this)
            client_id?.let {
                (viewModel as ClientFollowProjectViewModel).setFollowClientId(it)
            }

            contact_id?.let {
                (viewModel as ClientFollowProjectViewModel).setFollowContactId(it)
            }
        }
    }

    override fun addClientProjectFunction() {

    }

    override fun getData() {
        super.getData()
        intent.extras?.let {
            // A missing key yields "" rather than null, so the let blocks above still run and pass
            // an empty id.
            client_id = it.getString(Constants.CLIENT_ID, "")
            contact_id = it.getString(Constants.CONTACT_ID, "")
        }
    }
}
