/*
 * Hosts a ClientTabAuditFragment in flContainer under the title bar. The filter icon opens
 * ClientFilterActivity with the fragment's current filter list, and OnFilter events switch the
 * icon between its filtered and plain images. Because the class is open and exposes protected
 * state and getFragment, a subclass can swap the hosted fragment while keeping the title-bar
 * wiring.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientTabAuditFragment
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_client_audit_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientAuditListActivity : BaseListActivity() {


  protected var isSelect: Boolean = false


  companion object {

    const val REQUEST_FILTER = 1
  }


  protected val clientFragment by lazy {
    ClientTabAuditFragment()
  }

  protected var ids = ""

  override fun initView(savedInstanceState: Bundle?) {
    backButton?.setOnClickListener { finish() }
    backButton.visibility = View.VISIBLE
    backButton.setOnClickListener {
      finish()
    }
    filterImageView.setOnClickListener {
      val bundle = Bundle()
      bundle.putSerializable(Constants.SELECT_DATA_KEY, clientFragment.getFilterList())
      // The two zeros are passed as the enter and exit animation resources.
      ActivityUtils.startActivity(bundle, ClientFilterActivity::class.java, 0, 0)
    }
    filterImageView.visibility = View.VISIBLE
    rightView.visibility = View.VISIBLE
    rightButton.visibility = View.GONE
    titleBar.text = "客户审核"

    // Calls getFragment instead of using clientFragment directly, so a subclass override decides
    // which fragment is placed in the container.
    replaceFragment(R.id.flContainer, getFragment())
  }

  open fun getFragment(): ClientTabAuditFragment {
    return clientFragment
  }

  override fun getLayoutId(): Int {
    return R.layout.ch_client_audit_list_activity
  }

  override fun onPause() {
    super.onPause()
    // Calls the fragment's hidden-state handling whenever the activity pauses, even though the
    // fragment is still attached.
    clientFragment.onHiddenChanged(true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  open fun OnFilter(event: Event.OnFilter) {
    // A non-empty filter list shows the active-filter icon; an empty list restores the plain icon.
    if (!event.list.isEmpty()) {
      filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
    } else {
      filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
    }
  }

}
