/*
 * Lists tip items for the project id passed under Constants.ID. initView rejects a missing or
 * empty id with a toast and closes the screen. Otherwise it creates HomeTipInfoViewModel with this
 * activity as its view and starts intelliSenseDate. Results come back through onLoadComplete into
 * the adapter, and failures arrive through onLoadFail as a toast. The "全部" button posts
 * Event.OnGotoProject on the default EventBus and closes the screen.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.TipInfoItem
import com.dalrerel.cloudcoach.home.adapter.HomeTipInfoAdapter
import com.dalrerel.cloudcoach.home.view.HomeTipInfoView
import com.dalrerel.cloudcoach.home.viewmodel.HomeTipInfoViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_home_tip_info.*
import org.greenrobot.eventbus.EventBus

class HomeTipInfoActivity : BaseActivity(), HomeTipInfoView {
    private var homeTipInfoViewModel: HomeTipInfoViewModel? = null
    private var homeTipInfoAdapter: HomeTipInfoAdapter? = null
    private var homeTipInfoList: RecyclerView? = null
    private var typeId: String? = null

    override fun getLayoutId(): Int = R.layout.ch_activity_home_tip_info

    override fun onLoadFail(msg: String?) {
        ToastUtils.alert(this@HomeTipInfoActivity, msg)
    }

    /**
     * Replaces the adapter's whole list with the loaded items.
     */
    override fun onLoadComplete(dataList: MutableList<TipInfoItem>?) {
        homeTipInfoAdapter?.setDataList(dataList)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "项目列表"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.text = "全部"
        // Clears the compound drawables so the right button shows only its text.
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            EventBus.getDefault().post(Event.OnGotoProject())
            finish()
        }
        // A missing key yields the default "", while missing extras yield null. TextUtils.isEmpty
        // catches both cases.
        typeId = intent.extras?.getString(Constants.ID, "")
        if (TextUtils.isEmpty(typeId)) {
            ToastUtils.alert(activity, "项目ID为空")
            finish()
            return
        }
        homeTipInfoList = findViewById(R.id.homeTipInfoList)
        // typeId is known to be non-empty at this point, so the cast to String holds.
        homeTipInfoViewModel = HomeTipInfoViewModel(this).apply {
            intelliSenseDate(typeId as String)
        }
        homeTipInfoAdapter = HomeTipInfoAdapter(this)
        homeTipInfoList?.layoutManager = LinearLayoutManager(this)
        homeTipInfoList?.adapter = homeTipInfoAdapter
    }
}
