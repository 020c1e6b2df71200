/*
 * Shows department statistics rows in a vertical list with dividers. A tapped row is routed by its
 * type: "dep" opens WeeklyStatisticDepListActivity, and "member" is handed to
 * AppManager.gotoWeeklyMemberListMethod. Both routes receive a Bundle with the row's type and id
 * plus the fragment's key_value and query_time. The owner sets those two fields before rows are
 * tapped. Data arrives through bindData or setDataList, which only reach a list adapter that
 * exists after initView has run.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.activity.WeeklyStatisticDepListActivity
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyStatisticDepListAdapter
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepItemEntity
import kotlinx.android.synthetic.main.ch_weekly_statistic_dep_list_fragment.*

class WeeklyStatisticsDepListFragment : BaseFragment() {
    // This value is forwarded in every click bundle and is also copied to the adapter by bindData.
    var key_value: String? = null
    private var layoutManger: LinearLayoutManager? = null
    private var listAdapter: WeeklyStatisticDepListAdapter? = null
    // This value is forwarded in the click bundle and stays null if the owner never sets it.
    var query_time: String? = null
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        listAdapter = WeeklyStatisticDepListAdapter(requireActivity())
        // canScrollVertically always returns true here.
        layoutManger = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        listView?.layoutManager = layoutManger
        listView?.adapter = listAdapter
        listView?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        listAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The row comes from the adapter's list at the tapped position. If it is null, its
                // type is null and neither branch below runs.
                val t = listAdapter?.dataList?.get(position)
                val bundle = Bundle()
                bundle.putString(Constants.WEEK_SKIP_TYPE, t?.type)
                bundle.putString(Constants.WEEK_SKIP_VALUE, t?.id)
                bundle.putString(Constants.WEEK_KEY_VALUE, key_value)
                bundle.putString(Constants.WEEK_QUERY_TIME, query_time)

                // Any type other than "dep" or "member" does nothing on tap.
                if ("dep" == t?.type) {
                    // 跳转到部门下面的人员周报数据统计分析
                    ActivityUtils.startActivity(bundle, WeeklyStatisticDepListActivity::class.java, 0, 0)
                } else if ("member" == t?.type) {
                    // 跳转到个人周报数据统计分析
                    AppManager.gotoWeeklyMemberListMethod(key_value, t, bundle)
                }
            }
        })
        deleteButton.setOnClickListener {
            editSearch.text.clear()
        }
    }

    fun bindData(t: WeeklyStatisticsDepEntity?) {
        // key_value is copied to the adapter before the list is set, so the adapter already has it
        // when the new rows bind.
        listAdapter?.key_value = key_value
        listAdapter?.setDataList(t?.list)
    }

    fun setDataList(list: List<WeeklyStatisticsDepItemEntity?>?) {
        // Unlike bindData, this takes the list directly and leaves the adapter's key_value
        // unchanged. Before initView, listAdapter is null and the call does nothing.
        listAdapter?.setDataList(list)
    }

    override fun getLayoutId() = R.layout.ch_weekly_statistic_dep_list_fragment
}
