/*
 * Shows one row per follow-up entry, each with a name, a count and a bar scaled against a shared
 * maximum. startLoad copies this fragment's filter fields into the view model and asks it to load;
 * the result comes back through refreshComplete, which fills the adapter, or through refreshFail,
 * which shows a toast. Tapping a row whose type is "dep" opens FollowupRiskActivity with that
 * row's id and the stored tab and time positions.
 */
package com.dalrerel.cloudcoach.followup.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.followup.activity.FollowupRiskActivity
import com.dalrerel.cloudcoach.followup.model.FollowupRiskEntity
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupRiskVIewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView

class FollowupRiskFragment : BaseFragment(), RefreshListView<Any> {

    /**
     * These filter values are read only when startLoad runs, so set them before each load.
     */
    var classId: String = ""
    var timerKey: String = ""
    var dep_id: String = ""
    var filter_member_ID:String=""
    var filter_dep_ID:String=""
    /**
     * The tab and time positions are not sent to the view model; they are only passed on when a
     * department row is tapped.
     */
    var select_tabPosition:Int=0
    var select_timePosition:Int=0

    override fun startLoad() {
        (view?.findViewById<View>(R.id.statusView) as StatusView).onLoad()
        viewModel.classId = classId
        viewModel.timerKey = timerKey
        viewModel.depID = dep_id
        viewModel.filter_member_id = filter_member_ID
        viewModel.filter_dep_id = filter_dep_ID
        viewModel.loadData()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val linearLayoutManager = LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = linearLayoutManager
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.adapter = adapter
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The item is null when the adapter has no list yet, and then the type check
                // simply fails.
                var item = adapter.dataList?.get(position)
                if (item?.type == "dep") {
                    var bundle = Bundle()
                    bundle.putString(Constants.DEP_ID, item?.id)
                    bundle.putInt(Constants.TAB_POSITION,select_tabPosition)
                    bundle.putInt(Constants.TIME_POSITION,select_timePosition)
                    ActivityUtils.startActivity(
                        bundle,
                        FollowupRiskActivity::class.java,
                        0,
                        0
                    )
                }

            }

        })
    }

    override fun refreshComplete(list: List<*>?) {
        if (list.isNullOrEmpty()) {
            (view?.findViewById<View>(R.id.statusView) as StatusView).onEmpty()
        } else {
            // The full-bar value is the first entry's count plus 10, which keeps it above zero
            // when that count is null or 0; for example, a first count of 40 gives 50, so rows
            // with 40 and 25 show 80 and 50.
            adapter.max = ((list.get(0) as FollowupRiskEntity).count ?: 0) + 10
            // Every element is assumed to be a FollowupRiskEntity.
            adapter.dataList = list as List<FollowupRiskEntity>
            (view?.findViewById<View>(R.id.statusView) as StatusView).onSuccess()
        }
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_followup_risk_fragment
    }

    /**
     * The adapter is created on first use and needs an attached activity.
     */
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    private val viewModel: FollowupRiskVIewModel by lazy {
        FollowupRiskVIewModel(this)
    }

    inner class Adapter(context: Context) : BaseAdapter<FollowupRiskEntity>(context) {
        /**
         * This is the full-bar value that refreshComplete sets before the list is bound.
         */
        var max = 0
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(h: BaseViewHolder, position: Int) {
            super.onBindViewHolder(h, position)
            var holder = h as ViewHolder
            var item = dataList?.get(position)
            holder.nameView?.text = item?.name
            //根据进度条当前值和最大值计算百分比
            holder.progressView?.max = 100
            // The float ratio is truncated to a whole percent, so a count of 7 with a maximum of
            // 30 gives 23.
            var progress = ((item?.count ?: 0).toFloat() / max * 100).toInt()
            holder.progressView?.progress = progress * 100 / 100
            holder.itemView.post(Runnable {
                // The tooltip puts the count on a second line; a null name or count prints as
                // "null".
                TooltipCompat.setTooltipText(holder.itemView, item?.name + "\n跟进量:" + item?.count)
            })
            // A null count is shown as 0 here, unlike the tooltip.
            holder.countView?.text = (item?.count ?: 0).toString()
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_follow_up_risk_item
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and stays null if the layout lacks that id.
         */
        var nameView: TextView? = itemView.findViewById(R.id.nameView)
        var progressView: ProgressBar? = itemView.findViewById(R.id.progressView)
        var countView: TextView? = itemView.findViewById(R.id.countView)
    }
}
