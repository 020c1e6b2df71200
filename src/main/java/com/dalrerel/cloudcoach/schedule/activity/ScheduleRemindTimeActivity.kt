/*
 * Lets the user pick one reminder offset from a fixed list of five options and returns the chosen
 * item to the calling screen as an activity result. initView sets up the title bar and the list,
 * then getData reads any item passed in the launch extras. bindTimeList builds the options and
 * restores the choice whose name matches that item, and setCanSave turns the done button on or
 * off. remindPosition is the shared state: it is set both by restoring and by item clicks, and
 * saveData reads it to pick the row to return.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleRemindTimeAdapter
import com.dalrerel.cloudcoach.schedule.model.ScheduleRemindItem
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_schedule_remind_time_activity.*
import kotlin.text.equals

open class ScheduleRemindTimeActivity : BaseActivity() {
    /**
     * Starts at 0, the first option, so saveData returns row 0 unless a restored choice or a click
     * moves it.
     */
    var remindPosition: Int = 0

    private val adapter: ScheduleRemindTimeAdapter by lazy {
        ScheduleRemindTimeAdapter(this)
    }

    var remindTimeItem: ScheduleRemindItem? = null

    val listData: MutableList<ScheduleRemindItem> = mutableListOf()

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "提醒"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "完成"
        rightButton.setOnClickListener {
            saveData()
        }

        // Scrolling is turned off, so all five fixed rows are expected to fit on screen.
        listView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView.adapter = adapter
        listView?.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Clearing every flag before setting the clicked one keeps this a single choice,
                // with at most one row where isChoose is true.
                this@ScheduleRemindTimeActivity.adapter?.dataList?.forEach {
                    it.isChoose = false
                }
                this@ScheduleRemindTimeActivity.adapter?.dataList?.get(position)?.isChoose =
                    true
                this@ScheduleRemindTimeActivity.adapter.notifyDataSetChanged()

                this@ScheduleRemindTimeActivity.remindPosition = position
                this@ScheduleRemindTimeActivity.setCanSave()
            }
        })

        // Order matters here: getData must fill remindTimeItem before bindTimeList matches against
        // it, and setCanSave reads the adapter's list, so it runs only after setDataList.
        getData()
        bindTimeList()

        adapter.setDataList(listData)
        setCanSave()
    }

    private fun saveData() {
        var item = adapter?.dataList?.get(remindPosition)

        var intent = Intent()
        var bundle = Bundle()
        // The chosen row is handed back under SELECT_DATA_KEY, the key the caller reads from the
        // result intent.
        bundle.putSerializable(Constants.SELECT_DATA_KEY, item)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Stays null when the key is absent, and bindTimeList then restores nothing.
            remindTimeItem = bundle.getSerializable(Constants.DATA_KEY) as ScheduleRemindItem?
        }
    }

    private fun bindTimeList() : MutableList<ScheduleRemindItem> {
        var remindTimeItem1 = ScheduleRemindItem()
        remindTimeItem1.name = "无"
        // remindTime is stored as a string; for each label it is the offset in seconds, so one
        // hour is 3600.
        remindTimeItem1.remindTime = "0"

        var remindTimeItem2 = ScheduleRemindItem()
        remindTimeItem2.name = "30分钟前"
        remindTimeItem2.remindTime = "1800"

        var remindTimeItem3 = ScheduleRemindItem()
        remindTimeItem3.name = "1小时前"
        remindTimeItem3.remindTime = "3600"

        var remindTimeItem4 = ScheduleRemindItem()
        remindTimeItem4.name = "半天前"
        remindTimeItem4.remindTime = "43200"

        var remindTimeItem5 = ScheduleRemindItem()
        remindTimeItem5.name = "1天前"
        remindTimeItem5.remindTime = "86400"

        listData.add(remindTimeItem1)
        listData.add(remindTimeItem2)
        listData.add(remindTimeItem3)
        listData.add(remindTimeItem4)
        listData.add(remindTimeItem5)


        // Rows are matched by name, not by remindTime, and the incoming isChoose flag is copied
        // over. remindPosition moves only when that flag is true; otherwise it stays 0.
        if (remindTimeItem != null) {
            listData.forEachIndexed { index, item ->
                if (item.name.equals(remindTimeItem?.name)) {
                    item.isChoose = remindTimeItem?.isChoose!!
                    // The position saved on "done" must match the restored choice
                    if (item.isChoose) {
                        remindPosition = index
                    }
                }
            }
        }

        return listData
    }

    /**
     * Walks rows in order. Each unchosen row greys the button and gives it a no-op listener, and
     * the first chosen row makes it white, wires saveData and returns. For example, with row 2
     * chosen, rows 0 and 1 grey it and row 2 enables it; with none chosen, it ends up disabled.
     */
    fun setCanSave() {
        adapter?.dataList?.forEach {
            if (it.isChoose) {
                rightButton.setTextColor(resources.getColor(R.color.white))
                rightButton.setOnClickListener {
                    saveData()  //保存
                }

                return
            }

            rightButton.setTextColor(resources.getColor(R.color.title_color))
            rightButton.setOnClickListener {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_remind_time_activity
    }
}
