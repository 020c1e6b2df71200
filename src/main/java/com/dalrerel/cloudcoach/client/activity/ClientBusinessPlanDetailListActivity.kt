/*
 * Shows the business plan detail list for one sales funnel in a fragment, titled with the client
 * name. It also offers a toolbar delete button that asks for confirmation and then asks the view
 * model to delete the plan by funnel id. Both values come from the launching intent's extras. The
 * view model is built with this activity, which implements DelView; a successful delete closes the
 * screen.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientBusinessPlanDetailListFragment
import com.dalrerel.cloudcoach.client.viewmodel.ClientBusinessPlanModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_business_plan_detail_cilent_list_activity.*

class ClientBusinessPlanDetailListActivity: BaseActivity(), DelView {

    private val clientBusinessPlanDetailListFragment: ClientBusinessPlanDetailListFragment by lazy { ClientBusinessPlanDetailListFragment() }

    private var clientBusinessPlanViewModel:ClientBusinessPlanModel ?= null
    // Starts as "" but becomes null when extras exist without this key, because Bundle.getString
    // returns null for a missing key.
    private var funnel_id:String ?= ""
    private var client_name:String ?= ""

    override fun onDelSuccess(tag: Any?) {
        finish()
    }

    // A failed delete leaves the screen open with no message.
    override fun onDelFail(tag: String?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        // Must run before the title and fragment are set up, since both read the fields it fills.
        getData()
        clientBusinessPlanViewModel = ClientBusinessPlanModel(this)
        titleBar.text = client_name
        rightButton.visibility = View.VISIBLE
        var drawable = resources.getDrawable(R.mipmap.white_delete)
        // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
        // drawable's own minimum size.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rightButton.setCompoundDrawables(drawable,null,null,null)
        rightButton.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("提示")
                    .cancelable(false)
                    .content("确定要删除吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        clientBusinessPlanViewModel?.planDetailDeleteWithFunnel_id(funnel_id)
                    }.build().show()
        }
        // The fragment gets the funnel id before it is placed in the container.
        clientBusinessPlanDetailListFragment.funnel_id = funnel_id
        replaceFragment(R.id.frameLayoutContainer, clientBusinessPlanDetailListFragment)
    }

    private fun getData() {
        if (null != intent.extras) {
            funnel_id = intent.extras?.getString(Constants.FUNNEL_ID)
            client_name = intent.extras?.getString(Constants.CLIENT_NAME)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_business_plan_detail_cilent_list_activity
    }
}
