/*
 * Shows a client's follow-up record list by copying the client id, client name and message id from
 * the intent extras into a single fragment and placing it in the body container.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientFollowUpRecordFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants

/**
 * @description 客户跟进记录列表
 */
class ClientFollowUpRecordActivity : BaseActivity() {

    private var clientId: String? = null
    private var clientName:String? = null
    private var messageID: String? = null
    private val clientFollowUpRecordFragment: ClientFollowUpRecordFragment by lazy {
        ClientFollowUpRecordFragment()
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_activity_client_follow_up_record
    }

    /**
     * getData must run first, since the fragment's fields are copied from the values it reads.
     * Missing extras leave those fields null.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        setContentView(getLayoutId())
        clientFollowUpRecordFragment.id = clientId
        clientFollowUpRecordFragment.name = clientName
        clientFollowUpRecordFragment.messageId = messageID
        // The lazy fragment is created once per activity instance, and its fields are set before
        // it is attached.
        replaceFragment(R.id.bodyVie, clientFollowUpRecordFragment)
    }

    private fun getData(){
        intent.extras?.let {
            clientId = it.getString(Constants.CLIENT_ID)
            clientName = it.getString(Constants.CLIENT_NAME)
            messageID = it.getString(Constants.MESSAGE_ID)
        } ?: return
    }

}
