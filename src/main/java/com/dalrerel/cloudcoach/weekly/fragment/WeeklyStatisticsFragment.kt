/*
 * Shows a list of weekly statistics loaded through WeeklyStatisticsViewModel and opens a detail
 * screen when a row is tapped. The fragment is both the refresh callback that receives the
 * statistics entity and the load callback that receives a string handed to the client list screen.
 * startLoad copies filterId and filterType into the view model and then requests data for
 * startTime, so callers set those fields before calling it. refreshComplete stores skip_type,
 * skip_value and query_time, which every later row click forwards, and shows or hides the filter
 * when the host is a WeeklyListActivity.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientListActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyStatisticDepListActivity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsItemEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyStatisticsViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 周报统计
 * */
class WeeklyStatisticsFragment : BaseFragment(),
    RefreshItemView<WeeklyStatisticsEntity>,
    LoadItemView<String> {
    /**
     * Stays null until the first successful refresh; a click before then matches neither routing
     * branch, so the click does nothing.
     */
    private var skip_type: String? = null
    private var skip_value: String? = null
    private var query_time: String? = null
    /**
     * Passed as both time arguments of loadStatistics, so a single value selects the period.
     */
    var startTime: Long = 0
    private val adapter: Adapter by lazy { Adapter(requireActivity()) }
    private val viewModel: WeeklyStatisticsViewModel by lazy { WeeklyStatisticsViewModel(this) }
    /**
     * These filters reach the view model only in startLoad, so a pull-to-refresh reuses whatever
     * values the view model already holds.
     */
    var filterType = "";
    var filterId = "";

    inner class Adapter(context: Context) : BaseAdapter<WeeklyStatisticsItemEntity>(context) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val data = dataList?.get(position)
            (holder as ViewHolder).apply {
                textTitle?.text = data?.name
                textDesc?.text = data?.value
                textTitleTips?.text = data?.small_character
                if (!TextUtils.isEmpty(data?.small_character)) {
                    textTitleTips?.visibility = View.VISIBLE
                } else {
                    textTitleTips?.visibility = View.GONE
                }
                // A new listener is set on every bind and captures this position's data, so a
                // recycled holder always routes with its current row.
                itemView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString(Constants.WEEK_SKIP_TYPE, skip_type)
                    bundle.putString(Constants.WEEK_SKIP_VALUE, skip_value)
                    bundle.putString(Constants.WEEK_VALUE_IDS, data?.value_ids)
                    bundle.putString(Constants.WEEK_KEY_VALUE, data?.key_value)
                    bundle.putString(Constants.WEEK_QUERY_TIME, query_time)
                    bundle.putString(Constants.SEND_NAME, data?.name)
                    // For "member", an add_client row goes through IdReplaceKey and its result
                    // arrives in loadComplete; every other key, including a null one, goes to
                    // AppManager with the bundle.
                    if (skip_type == "member") {
                        if (data?.key_value == "add_client") {
                            viewModel.IdReplaceKey(data.value_ids)
                        } else {
                            AppManager.gotoWeeklyRransformationRateListMethod(
                                data?.key_value,
                                data?.value_ids,
                                bundle
                            )
                        }
                    } else if (skip_type == "dep") {
                        // For "dep", the five project keys open WeeklyStatisticDepListActivity;
                        // for example, key_value "add_followup" starts that activity with the
                        // bundle. add_client goes through IdReplaceKey, and any other key goes to
                        // AppManager. When skip_type is any value other than "member" or "dep",
                        // the click does nothing.
                        when (data?.key_value) {
                            "add_project", "update_project", "add_followup", "project_promotion", "project_win_rate" -> ActivityUtils.startActivity(
                                bundle,
                                WeeklyStatisticDepListActivity::class.java,
                                0,
                                0
                            );
                            "add_client" -> {
                                viewModel.IdReplaceKey(data.value_ids)
                            }
                            else -> AppManager.gotoWeeklyRransformationRateListMethod(
                                data?.key_value,
                                data?.value_ids,
                                bundle
                            )
                        }
                    }
                }
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_statistics_item_layout
        }
    }

    inner class ViewHolder(itemView1: View?) : BaseViewHolder(itemView1) {
        var textTitle: TextView? = null
        var textTitleTips: TextView? = null
        var textDesc: TextView? = null
        var textNewView: TextView? = null

        /**
         * Views are looked up once per holder; if itemView1 is null all four stay null, and the
         * safe calls in onBindViewHolder then skip them.
         */
        init {
            textTitle = itemView1?.findViewById(R.id.textTitle)
            textTitleTips = itemView1?.findViewById(R.id.textTitleTips)
            textDesc = itemView1?.findViewById(R.id.textDesc)
            textNewView = itemView1?.findViewById(R.id.textNewView)
        }
    }

    override fun getLayoutId() = R.layout.ch_weekly_statistics_list_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = linearLayoutManager
        // Pull-to-refresh calls loadStatistics directly, without putting the status view into its
        // loading state and without copying the filters again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.loadStatistics(startTime, startTime)
        }
        startLoad()
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.filterId = filterId
        viewModel.filterType = filterType
        viewModel.loadStatistics(startTime, startTime)
    }

    /**
     * When t is null, the list is cleared and, because null never equals "1", the host's filter is
     * hidden.
     */
    override fun refreshComplete(t: WeeklyStatisticsEntity?) {
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        skip_type = t?.skip_type
        skip_value = t?.skip_value
        query_time = t?.query_time
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        adapter.setDataList(t?.list)
        if (t?.is_manager() == "1") {
            activity?.let {
                if (it is WeeklyListActivity) {
                    it.showFilter()
                }
            }
        } else {
            activity?.let {
                if (it is WeeklyListActivity) {
                    it.hideFilter()
                }
            }
        }
    }

    /**
     * finishRefresh(false) ends the refresh animation as a failed refresh; the message dialog and
     * the status view's fail state are shown together.
     */
    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * The string given to the load callback is forwarded unchanged as WEEK_VALUE_IDS to
     * ClientListActivity, which opens with the same 0, 0 arguments as the department list.
     */
    override fun loadComplete(t: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.WEEK_VALUE_IDS, t)
        ActivityUtils.startActivity(bundle, ClientListActivity::class.java, 0, 0)
    }

    /**
     * A failure of this load only shows a toast; the statistics list and the status view are left
     * unchanged.
     */
    override fun loadFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
    }
}
