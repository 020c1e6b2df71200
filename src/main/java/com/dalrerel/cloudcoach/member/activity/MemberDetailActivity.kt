/*
 * Shows one member's profile. initView reads the member ids from the launching intent, adds both
 * detail fragments to a single container, sets up the title bar and starts a load. The load goes
 * through MemberDetailViewModel, which reports back through the MemberDetailView callbacks
 * onLoadDetailSuccess and onLoadDetailFail. Those callbacks end the pull-to-refresh, update the
 * status view and pass the result to the fragments. Pull-to-refresh repeats the same request with
 * the same two ids.
 */
package com.dalrerel.cloudcoach.member.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.member.fragment.MemberDetailBaseFragment
import com.dalrerel.cloudcoach.member.fragment.MemberDetailOtherFragment
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.member.view.MemberDetailView
import com.dalrerel.cloudcoach.member.viewmodel.MemberDetailViewModel
import com.dalrerel.cloudcoach.person.activity.MineActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MemberDetailActivity : BaseActivity(), MemberDetailView {

    /**
     * Both ids are set only by getData. If the intent has no extras they stay null, and null is
     * passed to loadDetail as it is.
     */
    private var tcpUserId: String? = null
    private var userId: String? = null

    /**
     * Lazy, so the instance added to the container in initView is the same one that later receives
     * bindData.
     */
    private val memberDetailBaseFragment: MemberDetailBaseFragment by lazy {
        MemberDetailBaseFragment()
    }

    private val memberDetailOtherFragment: MemberDetailOtherFragment by lazy {
        MemberDetailOtherFragment()
    }

    /**
     * The view model is given this activity as its MemberDetailView, so its results arrive at
     * onLoadDetailSuccess or onLoadDetailFail.
     */
    private val memberDetailViewModel by lazy {
        MemberDetailViewModel(this)
    }

    /**
     * Handles both the first load and a pull-to-refresh. finishRefresh(true) ends the pull
     * indicator, and both fragments get the same bean, which may be null.
     */
    override fun onLoadDetailSuccess(t: MemberDetailBean?) {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.contentView)
        refreshLayout.finishRefresh(true)

        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onSuccess()

        memberDetailOtherFragment.bindData(t)
        memberDetailBaseFragment.bindData(t)
    }

    /**
     * The failure text t from the view model is shown in the app's common dialog after the status
     * view switches to its failure state.
     */
    override fun onLoadDetailFail(t: String?) {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.contentView)
        refreshLayout.finishRefresh(false)

        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onFail()

        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Must run first, because both the edit-button visibility check and startLoad read userId.
        getData(intent.extras)

        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.bindView(this)

        // Both fragments share one container and are told apart by distinct tags.
        addFragment(R.id.content_container, memberDetailBaseFragment,
                "memberDetailBaseFragment")

        addFragment(R.id.content_container, memberDetailOtherFragment,
                "memberDetailOtherFragment")

        normalShowFragment(memberDetailBaseFragment)
        normalShowFragment(memberDetailOtherFragment)

        findViewById<NormalTextView>(R.id.titleBar).text = "个人资料"
        findViewById<NormalTextView>(R.id.rightButton).text = "修改"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener { v ->
            ActivityUtils.startActivity(this, MineActivity::class.java)
        }

        // The edit button is shown only when the member being viewed matches the user id held in
        // Preference, so members can edit only their own profile.
        if (userId == Preference.getInstance(this@MemberDetailActivity).userId) {
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        } else {
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        }


        findViewById<ClickImageView>(R.id.backButton).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.contentView)

        // A refresh repeats the request but does not put the status view back into its loading
        // state.
        refreshLayout.setOnRefreshListener {
            memberDetailViewModel.loadDetail(userId,tcpUserId)
        }

        startLoad()

    }

    /**
     * Puts the status view into its loading state before sending the request. The outcome is shown
     * by one of the two callbacks.
     */
    override fun startLoad() {
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onLoad()

        memberDetailViewModel.loadDetail(userId,tcpUserId)
    }

    override fun getLayoutId() = R.layout.ch_activity_member_detail


    /**
     * A null bundle returns at once, leaving both ids null. The ids are read under Constants.ID
     * and the "tcp_userid" key.
     */
    private fun getData(bundle: Bundle?){
        bundle?:return

        userId = bundle.getString(Constants.ID)
        tcpUserId = bundle.getString("tcp_userid")
    }
}
