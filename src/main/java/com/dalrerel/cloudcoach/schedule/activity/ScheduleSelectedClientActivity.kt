/*
 * Lets the user pick clients in a hosted ScheduleSelectedClientFragment and returns the choice to
 * the launching screen. Clients passed in under Constants.SELECT_DATA_KEY arrive pre-checked, and
 * the title bar's right button opens ClientSelectedAddActivity. An EventBus
 * OnClientSelectedRefresh event adds one checked client and reloads the fragment, and commitData
 * returns the selection with RESULT_OK.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientSelectedAddActivity
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleSelectedClientFragment
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_schedule_selected_cilent_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleSelectedClientActivity : BaseActivity() {

    /**
     * The same lazy instance is used for seeding, attachment, events and commitData, so all of
     * them act on one fragment.
     */
    private val scheduleSelectedClientFragment: ScheduleSelectedClientFragment by lazy {
        ScheduleSelectedClientFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_cilent_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "选择客户"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        val drawable = resources.getDrawable(R.mipmap.ch_client_add)
        // setCompoundDrawables draws nothing without bounds, so the icon's intrinsic size is set
        // first.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        this.rightButton.setCompoundDrawables(drawable, null, null, null)
        this.rightButton.setOnClickListener { ActivityUtils.startActivity(ClientSelectedAddActivity::class.java, 0, 0) }
        // Runs before replaceFragment, so the fragment receives its checked list before it is
        // attached.
        getData()
        replaceFragment(R.id.content, scheduleSelectedClientFragment)
    }

    fun getData(){
        intent.extras?.let {
            val list = it.getSerializable(Constants.SELECT_DATA_KEY) as List<ClientItem>
            // An empty incoming list leaves the fragment unseeded.
            if (list.size > 0){
                scheduleSelectedClientFragment?.setCheckedData(list)
            }
        }
    }

    fun commitData(){
        val selected = scheduleSelectedClientFragment.getSelected();
        val intent = Intent()
        val bundle = Bundle()
        // The result uses the input key, so the caller reads the selection back the way it passed
        // it in.
        bundle.putSerializable(Constants.SELECT_DATA_KEY, selected)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientSelectedRefresh(event: Event.OnClientSelectedRefresh) {
        // Wraps the reported client in a one-element checked list, then has the fragment load
        // again.
        val list = ArrayList<ClientItem>()
        var item = ClientItem()
        item.id = event.item?.id.toString()
        item.name = event.item?.name
        item.checked = true
        list.add(item)
        scheduleSelectedClientFragment?.setCheckedData(list)
        scheduleSelectedClientFragment?.startLoad()
    }
}
