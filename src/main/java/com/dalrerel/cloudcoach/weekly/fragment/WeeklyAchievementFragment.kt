/*
 * Shows a refreshable list of weekly achievement entries and routes taps on them to detail
 * screens. initView sets up the list, pull-to-refresh and the AI suggestion button, then calls
 * startLoad, which copies filterId and filterType into the view model and loads the startTime to
 * end_time range. The view model is given this fragment as its RefreshItemView, the interface
 * whose refreshComplete and refreshFail take the results. refreshComplete stores the whole
 * response in itemData, hands its list to the adapter and shows or hides the host's filter. Row
 * clicks combine the tapped entry with itemData and the view model's role checks to pick the
 * target activity.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreEditActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.weekly.activity.WeeklyAiSuggestionActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyDepartmentAchievementActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAchievementViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class WeeklyAchievementFragment : BaseFragment(), RefreshItemView<WeeklyAchievementEntity> {

    /**
     * Last response passed to refreshComplete; row clicks read skip_type and skip_value from it
     * rather than from the tapped entry, so those values are null until a response arrives.
     */
    private var itemData: WeeklyAchievementEntity? = null
    /**
     * filterType and filterId reach the view model only inside startLoad, so changing them has no
     * effect on loading until startLoad runs again.
     */
    var filterType = ""
    var filterId = ""
    /**
     * startTime and end_time form the query range for every load; startTime is also sent to the
     * department screen.
     */
    var startTime = 0L
    var end_time = 0L;

    override fun refreshComplete(data: WeeklyAchievementEntity?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        itemData = data
        adapter.dataList = data?.list
        // Only the exact string "1" counts as manager; any other value, or a null response, hides
        // the filter, and neither call happens unless the host activity is a WeeklyListActivity.
        if (data?.is_manager == "1") {
            if (activity is WeeklyListActivity) {
                (activity as WeeklyListActivity).showFilter()
            }
        } else {
            if (activity is WeeklyListActivity) {
                (activity as WeeklyListActivity).hideFilter()
            }
        }
    }

    /**
     * Ends the refresh as failed and shows the message in a dialog; itemData and the adapter's
     * list keep their previous contents.
     */
    override fun refreshFail(t: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_achievement_list_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<StatusView>(R.id.statusView)?.bindView(this)
        // Divider thickness is the x10 dimension truncated to whole pixels, so 10.7 px becomes 10.
        view.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, resources.getDimension(R.dimen.x10).toInt(),
                Color.parseColor("#efeff3")
            )
        )
        view.findViewById<RecyclerView>(R.id.listView)?.setAdapter(adapter)
        val layoutManager = LinearLayoutManager(requireActivity());
        view.findViewById<RecyclerView>(R.id.listView)?.setLayoutManager(layoutManager)
        // A pull calls loadData with the time range alone and, unlike startLoad, does not reassign
        // filterId or filterType on the view model.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            viewModel.loadData(startTime,end_time)
        }

        // The AI button is shown only when canUseAi is exactly 1; its click handler is attached
        // either way.
        if (Preference.getInstance(context).canUseAi == 1) {
            view.findViewById<TextView>(R.id.my_button).setVisibility(View.VISIBLE)
        } else {
            view.findViewById<TextView>(R.id.my_button).setVisibility(View.GONE)
        }
        view.findViewById<TextView>(R.id.my_button).setOnClickListener {
            val bundle3 = Bundle()
            bundle3.putString(Constants.ID, filterId)
            bundle3.putString(Constants.TYPE, filterType)
            // Times are sent as decimal strings of the Long values, so an unset range of 0 arrives
            // as "0".
            bundle3.putString(Constants.START_TIME, startTime.toString())
            bundle3.putString(Constants.END_TIME, end_time.toString())
            ActivityUtils.startActivity(
                bundle3,
                WeeklyAiSuggestionActivity::class.java,
                0,
                0
            )
        }
        // Loading runs last so the status view, adapter and refresh listener are all in place
        // before results come back.
        startLoad()
    }

    override fun startLoad() {
        // Calls made before isCreated is true return without loading; the call at the end of
        // initView then loads whatever values were set earlier.
        if (!isCreated)
            return
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.filterId = filterId
        viewModel.filterType = filterType
        viewModel.loadData(startTime, end_time)
    }

    /**
     * Both are created on first use; requireActivity throws if the fragment is not attached, and
     * the first use here is in initView.
     */
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }
    private val viewModel: WeeklyAchievementViewModel by lazy {
        WeeklyAchievementViewModel(this)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textTitle: TextView? = null
        var textDesc: TextView? = null
        var textNewView: TextView? = null

        init {
            textTitle = itemView.findViewById(R.id.textTitle)
            textDesc = itemView.findViewById(R.id.textDesc)
            textNewView = itemView.findViewById(R.id.textNewView)
        }
    }

    inner class Adapter(context: Context) : BaseAdapter<WeeklyAchievementEntity.ListEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_achievement_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val entity = dataList?.get(position)
            // The cast holds because getViewHolder always builds this ViewHolder.
            val vh = holder as ViewHolder
            vh.textTitle?.text = entity?.name
            vh.textDesc?.text = entity?.value
            // Use the entry's own colour when given, otherwise the default green
            entity?.value_color?.run {
                if (length > 0) {
                    vh.textDesc?.setTextColor(Color.parseColor(this))
                } else {
                    vh.textDesc?.setTextColor(Color.parseColor("#49bf86"))
                }
            } ?: kotlin.run {
                vh.textDesc?.setTextColor(Color.parseColor("#49bf86"))
            }

            // The view model's manager and department checks decide the screen; an is_planamount
            // of null is treated like any value other than "0".
            vh.itemView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(Constants.DATA_KEY, entity?.name)
                if (viewModel.isManager()) {
                    // Plan-amount rows use a fresh bundle, so DATA_KEY is not sent on this path;
                    // skip_value goes under DEP_ID or USER_ID depending on isViewDeptData.
                    if (entity?.is_planamount == "0") {
                        val bundle2 = Bundle()
                        if (viewModel.isViewDeptData()) {
                            bundle2.putString(Constants.DEP_ID, itemData?.skip_value)
                        } else {
                            bundle2.putString(Constants.USER_ID, itemData?.skip_value)
                        }
                        bundle2.putString(Constants.WEEK_SKIP_TYPE, itemData?.skip_type)
                        ActivityUtils.startActivity(
                            bundle2,
                            ViewRateMoreEditActivity::class.java,
                            0,
                            0
                        )
                    } else {
                        // The department screen gets the response's skip type and value, plus this
                        // entry's key_value and name and the query's startTime.
                        if (viewModel.isViewDeptData()) {
                            bundle.putString(Constants.WEEK_SKIP_TYPE, itemData?.skip_type)
                            bundle.putString(Constants.SKIP_VALUE, itemData?.skip_value)
                            bundle.putString(Constants.SKIP_KEY, entity?.key_value)
                            bundle.putSerializable(Constants.TAG, entity?.name)
                            bundle.putLong(Constants.WEEK_QUERY_TIME, startTime)
                            ActivityUtils.startActivity(
                                bundle,
                                WeeklyDepartmentAchievementActivity::class.java,
                                0,
                                0
                            )
                        } else {
                            // Managers viewing their own data get the project list with value_ids,
                            // and the name is sent both as DATA_KEY and as SEND_NAME.
                            bundle.putString(Constants.PROJECT_IDS, entity?.value_ids)
                            bundle.putString(Constants.SEND_NAME, entity?.name)
                            ActivityUtils.startActivity(
                                bundle,
                                ProjectListHomeReportActivity::class.java,
                                0,
                                0
                            )
                        }
                    }
                }
                else {
                    // Non-managers always land on the project list with the entry's value_ids and,
                    // from the shared bundle, its name under DATA_KEY; SEND_NAME is not added
                    // here.
                    bundle.putString(Constants.PROJECT_IDS, entity?.value_ids)
                    ActivityUtils.startActivity(
                        bundle,
                        ProjectListHomeReportActivity::class.java,
                        0,
                        0
                    )
                }
            }
        }
    }
}
