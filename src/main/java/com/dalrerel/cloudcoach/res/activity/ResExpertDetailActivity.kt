/*
 * Shows an expert's detail screen. It reads an id from the launching intent, hosts one fragment to
 * render the result, and asks the view model to load the detail. Results come back through the
 * view callbacks, which set the status view to success or failure and then either bind data to the
 * fragment or show the message in a dialog.
 */
package com.dalrerel.cloudcoach.res.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.entity.ResExpertDetailBean
import com.dalrerel.cloudcoach.res.fragment.ResExpertDetailBaseFragment
import com.dalrerel.cloudcoach.res.view.ResExpertDetailView
import com.dalrerel.cloudcoach.res.viewmodel.ResExpertDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_res_expert_detail_activity.*

class ResExpertDetailActivity : BaseActivity(), ResExpertDetailView {

    // Lazy, so the same instance is added, shown and later handed the loaded data.
    private val resExpertDetailBaseFragment: ResExpertDetailBaseFragment by lazy { ResExpertDetailBaseFragment() }
    private val viewModel: ResExpertDetailViewModel by lazy { ResExpertDetailViewModel(this) }
    private var userId: String? = null

    override fun onLoadDetailSuccess(t: ResExpertDetailBean) {
        statusView.onSuccess()
        resExpertDetailBaseFragment.bindData(t)
    }

    override fun onLoadDetailFail(t: String) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        titleBar.text = "专家详情"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        // Without extras, userId stays null and the load still runs with null.
        getData(intent.extras)
        addFragment(
            R.id.frameLayout,
            resExpertDetailBaseFragment,
            "memberDetailBaseFragment"
        )
        normalShowFragment(resExpertDetailBaseFragment)
        // Runs last, after the id is read and the fragment added, so the request uses the intent's
        // id.
        startLoad()
    }

    private fun getData(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        userId = savedInstanceState.getString(Constants.ID)
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadDetail(this.userId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_res_expert_detail_activity
    }

}
