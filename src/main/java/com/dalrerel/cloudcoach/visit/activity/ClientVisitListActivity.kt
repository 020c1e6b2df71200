/*
 * Hosts a ClientVisitListFragment in fragmentFrame and gives it the ClientDetailNew read from the
 * intent extras under Constants.DATA_KEY.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.ClientVisitListFragment

class ClientVisitListActivity: BaseActivity() {

    private var detailData: ClientDetailNew? = null
    private val fragment by lazy {
        ClientVisitListFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // getData must run before bindData; without extras detailData stays null and null is
        // passed on. The lazy fragment is built on its first use here.
        getData()
        fragment.bindData(detailData)
        replaceFragment(R.id.fragmentFrame, fragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_visit_activity
    }

    private fun getData() {
        intent.extras?.let {
            detailData = it.getSerializable(Constants.DATA_KEY) as ClientDetailNew
        }
    }

}
