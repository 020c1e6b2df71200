/*
 * Hosts the client-list fragment for one link. It reads the link id and activity id from the
 * intent extras and copies both onto the fragment before adding it to the container.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.fragment.GetClientLinkFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import kotlinx.android.synthetic.main.ch_activity_get_client_link_list.*

class GetClientLinkListActivity : BaseActivity() {

    // Link id from the ID extra. It stays null when the intent has no extras.
    var linkId: String? = null

    private val getClientLinkFragment: GetClientLinkFragment by lazy {
        GetClientLinkFragment()
    }
    private var activityId:String? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_get_client_link_list
    }

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.setPaddingSmart(getActivity(), rootView)
        titleBar.setText("获客列表")
        backButton.setVisibility(View.VISIBLE)
        backButton?.setOnClickListener {
            finish()
        }

        intent.extras?.let {
            linkId = it.getString(Constants.ID)
            activityId = it.getString(Constants.ACT_ID)
        }
        // The fragment's fields are set before replaceFragment adds it. When this screen is opened
        // from the detail menu, only ID is supplied, so activityId is null.
        getClientLinkFragment.activityId = activityId
        getClientLinkFragment.linkId = linkId
        replaceFragment(R.id.container, getClientLinkFragment)
    }


}
