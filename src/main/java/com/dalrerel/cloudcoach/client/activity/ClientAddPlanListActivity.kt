/*
 * Hosts ClientAddPlanListFragment in flContainer and passes it the client_id taken from the
 * intent. The title-bar confirm button and the search box forward their input to that fragment.
 * When an Event.OnAddPlanSucess arrives on the main thread, the screen closes and posts
 * Event.OnClientPlanListRefresh.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddPlanListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_business_add_plan_list_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClientAddPlanListActivity : BaseActivity() {

  private val clientAddPlanListFragment by lazy { ClientAddPlanListFragment() }

  /**
   * Starts as "" but becomes null if extras exist without Constants.CLIENT_ID, because getString
   * returns null for a missing key.
   */
  private var client_id: String? = ""

  override fun initView(savedInstanceState: Bundle?) {
    titleBar.text = "选择客户经营模板"
    backButton.visibility = View.VISIBLE
    backButton.setOnClickListener {
      finish()
    }
    // This must run before client_id is copied into the fragment, or the fragment would get the
    // initial "" instead of the intent's value.
    getData()
    rightButton.visibility = View.VISIBLE
    rightButton.text = "确定"
    // Clears every compound drawable so the button shows only its text.
    rightButton.setCompoundDrawables(null, null, null, null)
    rightButton.setOnClickListener {
      clientAddPlanListFragment.rightButtonClick()
    }
    clientAddPlanListFragment.client_id = client_id
    replaceFragment(R.id.flContainer, clientAddPlanListFragment)

    editSearch.addTextChangedListener(object : TextWatcher {
      // Runs on every edit, including clearing the text, so the fragment always searches with the
      // current text, which is "" when the box is empty.
      override fun afterTextChanged(s: Editable?) {
        if (!TextUtils.isEmpty(s.toString())) {
          deleteButton.visibility = View.VISIBLE
        } else {
          deleteButton.visibility = View.GONE
        }
        clientAddPlanListFragment.searchPlanWithKeyWord(s.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }

    })
    deleteButton.setOnClickListener {
      // setText("") triggers afterTextChanged, which hides this button and sends an empty keyword
      // to the fragment.
      editSearch.setText("")
    }
  }

  private fun getData() {
    val bundle = intent.extras
    bundle?.let {
      client_id = it.getString(Constants.CLIENT_ID)
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.ch_business_add_plan_list_activity
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun OnAddPlanSucess(event: Event.OnAddPlanSucess) {
    finish()
    // The post still goes out because finish only schedules the activity to close.
    EventBus.getDefault().post(Event.OnClientPlanListRefresh())
  }
}
