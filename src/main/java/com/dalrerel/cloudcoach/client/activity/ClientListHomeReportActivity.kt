/*
 * Shows the weekly-view client list for the client ids passed in the intent by supplying a
 * ClientListHomeReportFragmentNew through getFragment.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.client.fragment.ClientListHomeReportFragmentNew
import com.dalrerel.cloudcoach.client.fragment.ClientWeekFragment
import com.dalrerel.cloudcoach.utils.Constants

//综合周视图-客户列表
class ClientListHomeReportActivity : ClientWeekListActivity() {
    private var clientIds: String? = null
    private val clientFragmentNew by lazy {
        ClientListHomeReportFragmentNew()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The ids are read and handed to the fragment before super.initView runs.
        getData()
        clientFragmentNew.setClientIds(clientIds)
        super.initView(savedInstanceState)
    }

    override fun getFragment(): ClientWeekFragment {
        return clientFragmentNew
    }

    private fun getData() {
        val extras = intent.extras ?: return
        // Left null when there are no extras or the CLIENT_IDS key is absent.
        clientIds = extras.getString(Constants.CLIENT_IDS)
    }
}
