/*
 * Searches schedules by a typed keyword and lists the matches; tapping a row opens that schedule's
 * detail. The search button sends the trimmed text to ScheduleViewModel, which is built with this
 * activity. loadComplete and loadFail, the LoadListView callbacks, either fill the adapter or show
 * the message in a dialog. Emptying the field, by typing or with the delete button, clears the
 * list and hides the delete button. The inner Adapter and ViewHolder bind each entity's name,
 * start time, title and completion status.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.ch_schedule_search_activity.*

class ScheduleSearchActivity : BaseActivity(), LoadListView<ScheduleEntity> {

    private val viewModel by lazy {
        ScheduleViewModel(this)
    }

    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_search_activity
    }

    // A null list is passed straight to the adapter unchanged.
    override fun loadComplete(list: List<ScheduleEntity>?) {
        adapter.setDataList(list)
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "搜索日程"

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Elvis binds tighter than >, so a null Editable counts as length 0, which is
                // empty.
                if (p0?.length ?: 0 > 0) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    // Old results are dropped as soon as the field becomes empty, so no stale list
                    // remains.
                    adapter.setDataList(arrayListOf())
                    deleteButton.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        searchButton.setOnClickListener {
            // Only surrounding whitespace is trimmed; an empty string is still sent to search.
            val search = editSearch.text.toString().trim()
            viewModel.search(search)
        }
        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(this)
        // Draws a divider one unit thick in line_color between rows.
        listView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                1,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        deleteButton.setOnClickListener {
            // Setting empty text triggers the watcher above, which clears the list and hides this
            // button.
            editSearch.setText("")
        }
    }

    inner class Adapter(context: Context) : BaseAdapter<ScheduleEntity>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val item = dataList?.get(position)
            viewHolder.nameView?.text = item?.realname
            // The listener is set again on each bind, so a recycled row opens its current item,
            // not an earlier one; a null item passes a null id.
            viewHolder.itemView.setOnClickListener {
                AppManager.gotoScheduleDetail(item?.id)
            }
            viewHolder.timeView?.text = item?.begin_time_str
            viewHolder.contentView?.text = item?.title
            // Only the exact string "1" shows as done; any other value, including null, shows as
            // not done.
            if (item?.is_achieve == "1") {
                viewHolder.statusView?.text = "已完成"
                viewHolder.statusView?.setTextColor(Color.parseColor("#579ef3"))
            } else {
                viewHolder.statusView?.text = "未完成"
                viewHolder.statusView?.setTextColor(Color.parseColor("#FFCC00"))
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_schedule_search_list_item_layout
        }

    }

    // Views are looked up once per holder; if itemView is null every field stays null and the safe
    // calls in binding skip them.
    inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var nameView: TextView? = itemView?.findViewById<TextView>(R.id.name)
        var contentView: TextView? = itemView?.findViewById<TextView>(R.id.content)
        var timeView: TextView? = itemView?.findViewById<TextView>(R.id.time)
        var statusView: TextView? = itemView?.findViewById<TextView>(R.id.status)
    }
}
