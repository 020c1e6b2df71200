/*
 * Shows the recharge card list in a fragment and opens RechargeCardFilterActivity from the filter
 * icon, passing the last filter map so it can prefill. When the filter screen confirms, the
 * returned map is stored, wrapped in a one-element JSON array and set on the fragment's list view
 * model before the list reloads. An event handler switches the filter icon to show whether a
 * filter is active.
 */
package com.dalrerel.cloudcoach.rechargecard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View.VISIBLE
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.rechargecard.fragment.CommRechargeCardFragment
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_rechargecard_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeCardListActivity : BaseActivity() {
    companion object{
        /**
         * Request code that links startActivityForResult to the matching branch in
         * onActivityResult.
         */
        const val RECHARGE_FILTER = 1
    }

    /**
     * Lazy, so the same instance is both attached by replaceFragment and given the filter later.
     */
    protected val fragment: CommRechargeCardFragment by lazy {
        CommRechargeCardFragment()
    }

    /**
     * Filter map last returned by the filter screen; it starts empty and is sent back out each
     * time the filter icon is tapped.
     */
    private var searchList = HashMap<String,Any>()

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = VISIBLE
        titleBar.text = "补卡"
        filterImageView.visibility = VISIBLE
        filterImageView.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, RechargeCardFilterActivity::class.java)
            startActivityForResult(intent, RECHARGE_FILTER)
        }
        backButton.setOnClickListener {
            finish()
        }
        replaceFragment(R.id.shadowLayout, fragment)
    }


    /**
     * EventBus calls this on the main thread, which is needed because it changes the icon view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        if (event.list.isNotEmpty()) {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        } else {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when(requestCode){
            RECHARGE_FILTER -> {
                val result = data?.extras?.get(Constants.FILTER_DATA_KEY)
                result?.let{
                    searchList = it as HashMap<String,Any>
                    // An empty map (e.g. after a reset) clears the fragment's filter.
                    if (searchList.size != 0) {
                        // The map is wrapped in a list, so the filter string is a JSON array with
                        // one object holding filter_key, filter_value and filter_type.
                        val list = ArrayList<Any>()
                        list.add(searchList)
                        val filterValue = JSONExtension.toJSONString(list)
                        // If listViewModel is null, no filter is set, yet loadList still runs.
                        fragment.listViewModel?.filter = filterValue
                    } else {
                        fragment.listViewModel?.filter = null
                    }
                    fragment.loadList()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_rechargecard_list_activity
    }
}
