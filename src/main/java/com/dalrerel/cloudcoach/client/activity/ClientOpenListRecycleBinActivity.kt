/*
 * Shows the client pool recycle bin by placing one lazily created ClientOpenListRecycleBinFragment
 * into flContainer. The activity adds no behaviour beyond hosting that fragment.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientOpenListRecycleBinFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity

class ClientOpenListRecycleBinActivity : BaseActivity() {

    private val clientOpenListRecycleBinFragment by lazy { ClientOpenListRecycleBinFragment() }
    
    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_recycle_bin_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        replaceFragment(R.id.flContainer, clientOpenListRecycleBinFragment)
    }
}
