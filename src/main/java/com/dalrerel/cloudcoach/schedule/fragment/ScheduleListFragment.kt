/*
 * Shows schedule entries as a month-paged list: a ScheduleViewModel loads pages and calls back
 * through the PageView methods, which fill the shared adapter list and refresh it. Pull-down asks
 * for the previous month and inserts it at the top; load-more asks for the next month and appends
 * it. The first page replaces the list and then scrolls to today's entry. Rows are grouped
 * visually, with the date shown once per dayKey and the month shown once per monthKey. A row click
 * either opens the entry's detail or, in resource mode, closes the activity and posts the entry on
 * EventBus.
 */
package com.dalrerel.cloudcoach.schedule.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.view.PageView
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

open class ScheduleListFragment : BaseFragment(), PageView {
    /**
     * Built on first use with requireActivity(), so it must not be touched before the fragment is
     * attached.
     */
    private val adapter by lazy { Adapter(requireActivity()) }
    var scheduleId: String? = null
    var parentType: String? = null
    var parentId: String? = null
    var isResource: String? = null
    override fun getLayoutId(): Int = R.layout.ch_schedule_list_fragment
    /**
     * Replaces all content with the first page rather than merging, then searches the new list for
     * today.
     */
    override fun onFirstPageSuccess(t: List<ScheduleEntity>?) {
        adapter.dataList?.clear()
        t?.let { adapter.dataList?.addAll(0, it) }
        adapter.notifyDataSetChanged()
        gotoToday()
    }

    /**
     * Previous-month results go in front of the existing rows, so earlier dates stay above later
     * ones.
     */
    override fun onUpPageSuccess(t: List<ScheduleEntity>?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        t?.let { adapter.dataList?.addAll(0, it) }
        adapter.notifyDataSetChanged()
    }

    override fun onNextPageSuccess(t: List<ScheduleEntity>?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        t?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    fun gotoToday() {
        // A copy is taken so the background search below never reads the live adapter list while
        // the main thread changes it.
        val items = adapter.dataList?.toList()
        Observable.just(1)
            .map {
                // index of today's entry, or -1 when there is none
                val count = items?.size ?: 0
                // Returns the first index whose isToday is true; with no such entry it yields -1,
                // for example on an empty page.
                if (count > 0) {
                    for (i in 0 until count) {
                        if (items?.get(i)?.isToday == true) {
                            return@map i

                        }
                    }
                }
                -1
            }
            .filter {
                // Dropping -1 means no scroll happens when today is missing.
                it != -1
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<Int>() {
                override fun _onError(msg: String?) {
                }

                override fun _onNext(t: Int?) {
                    // The search runs on a new thread and this runs on the main thread, so
                    // touching the RecyclerView here is on the UI thread.
                    view!!.findViewById<RecyclerView>(R.id.scheduleListView).scrollToPosition(t ?: 0)
                }

            })
    }

    /**
     * Both the refresh and the load-more indicators are closed because the failing request may
     * have come from either one.
     */
    override fun onFail(t: String?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        AppManager.showCommDialogMessage(
            activity,
            t
        )
    }

    override fun initView(v: View?, savedInstanceState: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.scheduleListView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.scheduleListView).layoutManager =
            LinearLayoutManager(requireActivity())
        // This must run before startLoad and before the listeners fire, since both call through
        // viewModel.
        initViewModel()
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel?.upMonth()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel?.nextMonth()
        }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val entity = adapter.dataList?.get(position)
                AppManager.gotoScheduleDetail(entity?.id)
            }

        })
        startLoad()
    }

    /**
     * Passes the three filters to the view model before asking for the first page; isResource is
     * not passed on and is read only by the row click below.
     */
    override fun startLoad() {
        viewModel?.scheduleId = scheduleId
        viewModel?.parentType = parentType
        viewModel?.parentId = parentId
        viewModel?.firstPage()
    }

    protected var viewModel: ScheduleViewModel? = null

    /**
     * The null check lets a subclass put its own view model in place before this default one is
     * created.
     */
    protected open fun initViewModel() {
        if (viewModel == null) {
            viewModel = ScheduleViewModel(this)
        }
    }

    inner class Adapter(context: Context) : BaseAdapter<ScheduleEntity?>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_schedule_list_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val vh = holder as ViewHolder
            val entity = dataList?.get(position)
            vh.dayView?.text = entity?.day
            vh.weekView?.text = entity?.week
            // Today's entries get a fixed colour; the others use a colour resource, and 0 is used
            // if there is no context.
            val color =
                if (entity?.isToday == true) Color.parseColor("#25b673") else context?.resources?.getColor(
                    R.color.first_title_color
                )
            vh.dayView?.setTextColor(color ?: 0)
            vh.weekView?.setTextColor(color ?: 0)
            // Compares with the row above: for dayKeys A, A, B, rows 0 and 2 show the date block
            // and a long line, and row 1 shows a short line instead. INVISIBLE keeps the row's
            // width so rows still line up.
            val showDate =
                if (position == 0) true else dataList?.get(position - 1)?.dayKey != entity?.dayKey
            // Works the same way on monthKey, so the month label appears only on the first row of
            // each month.
            val isFirstShowMonth =
                if (position == 0) true else dataList?.get(position - 1)?.monthKey != entity?.monthKey
            if (isFirstShowMonth) {
                vh.monthView?.visibility = View.VISIBLE
            } else {
                vh.monthView?.visibility = View.GONE
            }
            vh.monthView?.text = entity?.monthKey
            vh.dayView?.text = entity?.day
            if (showDate) {
                vh.dateView?.visibility = View.VISIBLE
                vh.lengthLineView?.visibility = View.VISIBLE
                vh.shortLineView?.visibility = View.GONE
            } else {
                vh.dateView?.visibility = View.INVISIBLE
                vh.lengthLineView?.visibility = View.GONE
                vh.shortLineView?.visibility = View.VISIBLE
            }
            // Only the exact string "1" counts as achieved; any other value, null included, shows
            // the other status.
            if (entity?.is_achieve == "1") {
                vh.statusView?.text = "已完成"
                vh.statusView?.setTextColor(Color.parseColor("#579ef3"))
            } else {
                vh.statusView?.text = "未完成"
                vh.statusView?.setTextColor(Color.parseColor("#FFCC00"))
            }
            vh.nameView?.text = entity?.realname
            vh.itemView.setOnClickListener {
                // In resource mode the host activity is closed and the entry is posted for a
                // listener elsewhere. entity!! throws if the row has no entity.
                if (isResource == "yes"){
                    AppManager.finishActivity(context as Activity)
                    EventBus.getDefault().post(Event.ResourceOnScheduleItem(entity!!))
            } else {
                    AppManager.gotoScheduleDetail(entity?.id)
                }
            }
            vh.timeView?.text = entity?.timeStr
            vh.contentView?.text = entity?.title
        }
    }

    /**
     * Looks up each child view once, when the holder is created. Any id that is missing from the
     * row layout gives null, and the ?. calls above then skip it.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var dayView: TextView? = itemView.findViewById(R.id.dayView)
        var weekView: TextView? = itemView.findViewById(R.id.weekView)
        var nameView: TextView? = itemView.findViewById(R.id.nameView)
        var contentView: TextView? = itemView.findViewById(R.id.contentView)
        var dateView: View? = itemView.findViewById(R.id.dateView)
        var shortLineView: View? = itemView.findViewById(R.id.shortLineView)
        var lengthLineView: View? = itemView.findViewById(R.id.lengthLineView)
        var timeView: TextView? = itemView.findViewById(R.id.timeView)
        var monthView: TextView? = itemView.findViewById(R.id.monthView)
        var statusView: TextView? = itemView.findViewById(R.id.statusView)
    }

}
