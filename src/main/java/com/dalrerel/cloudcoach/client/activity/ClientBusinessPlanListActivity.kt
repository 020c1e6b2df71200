/*
 * Lists one client's business plans in a fragment, using the client id from the launching intent.
 * The toolbar add button opens ClientAddPlanListActivity, passing the same id in a bundle. getData
 * runs before the button and the fragment are set up, so both see the id read from the extras.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientBusinessPlanListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_business_plan_cilent_list_activity.*

class ClientBusinessPlanListActivity: BaseActivity() {

    private val clientBusinessPlanListFragment: ClientBusinessPlanListFragment by lazy { ClientBusinessPlanListFragment() }
    // Becomes null if the extras lack the client id key.
    private var client_id:String ?= ""


    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "经营计划"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        getData()
        rightButton.visibility = View.VISIBLE
        var drawable = resources.getDrawable(R.mipmap.ch_client_add)
        // Bounds are required for setCompoundDrawables to draw the icon.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rightButton.setCompoundDrawables(drawable,null,null,null)
        rightButton.setOnClickListener {
            var bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID,client_id)
            ActivityUtils.startActivity(bundle,ClientAddPlanListActivity::class.java, 0, 0)
        }
        // The fragment's field takes a non-null string, so a missing id is passed as "".
        clientBusinessPlanListFragment.clientID = client_id ?: ""
        replaceFragment(R.id.frameLayoutContainer, clientBusinessPlanListFragment)
    }

    private fun getData() {
        if (null != intent.extras) {
            client_id = intent.extras?.getString(Constants.CLIENT_ID)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_business_plan_cilent_list_activity
    }
}
