/*
 * Lists weekly statistics for one category, chosen by key_value, in a hosted
 * WeeklyStatisticsDepListFragment, with entry points to a chart screen and a filter screen.
 * initView reads four strings from the intent and installs the fragment. startLoad then pushes
 * those strings into WeeklyStatisticDepListViewModel and starts a load. Results return through two
 * callback paths: onLoadSuccess with a whole entity and loadComplete with an item list; each
 * either feeds the fragment or shows the empty state. A filter returned with RESULT_OK replaces
 * the view model's filter and reloads.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepItemEntity
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyStatisticsDepListFragment
import com.dalrerel.cloudcoach.weekly.view.WeeklyStatisticsDepListView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyStatisticDepListViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 *周统计的部门列表页面
 */
class WeeklyStatisticDepListActivity : BaseListActivity(),WeeklyStatisticsDepListView,LoadListView<WeeklyStatisticsDepItemEntity> {
    companion object{
        /**
         * Matched in onActivityResult.
         */
        private val REQUEST_FILTER = 1
    }
    /**
     * These four values come from the intent extras and remain null when extras are absent;
     * startLoad copies them into the view model.
     */
    var skip_type:String? = null
    var skip_value:String? = null
    var key_value:String? = null
    var query_time:String? = null
    private var weeklyStatisticsDepEntity:WeeklyStatisticsDepEntity? = null
    override fun getLayoutId(): Int = R.layout.ch_weekly_statistic_dep_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        getData()
        findViewById<NormalTextView>(R.id.titleBar).text = getTitleName(key_value)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.ch_weekly_analysis_chart_icon)
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        // Opens the chart screen with the current filter; key_value travels under SKIP_KEY, and
        // skip_type is not passed on.
        findViewById<ClickImageView>(R.id.menu)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.SKIP_VALUE,skip_value)
            bundle.putString(Constants.SKIP_KEY,key_value)
            // query_time is held as a string; a value such as "123" becomes 123L, and a null time
            // becomes 0.
            bundle.putLong(Constants.WEEK_QUERY_TIME,query_time?.toLong()?:0)
            bundle.putSerializable(Constants.FILTER_DATA_KEY, viewModel.filterData)
            ActivityUtils.startActivity(bundle, WeeklyStatisticCharsActivity::class.java,0,0)

        }
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY,viewModel.filterData)
            // The filter screen receives skip_value under the ID key alongside the current filter,
            // and its answer comes back in onActivityResult.
            bundle.putSerializable(Constants.ID,skip_value)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, WeeklyAchievementFilterActivity::class.java)
            startActivityForResult(intent, REQUEST_FILTER)
            overridePendingTransition(0 ,0)
        }
        // Pull-to-refresh reloads with whatever fields the view model last received from
        // startLoad, without copying them again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.loadData()
        }
        // The fragment is created and installed before startLoad, so the load callbacks can reach
        // it through the stored field.
        replaceFragment(R.id.mainLayout, getFragment() as Fragment)

        startLoad()
    }
    protected var weeklyStatisticsDepListFragment: WeeklyStatisticsDepListFragment? = null

    /**
     * Creates the fragment only once; later calls return the same instance kept in the field.
     */
    private fun getFragment(): WeeklyStatisticsDepListFragment {
        if (weeklyStatisticsDepListFragment == null) {
            weeklyStatisticsDepListFragment= WeeklyStatisticsDepListFragment()
        }
        return weeklyStatisticsDepListFragment!!
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.skip_type = this.skip_type
        viewModel.skip_value = this.skip_value
        viewModel.key_value = this.key_value
        viewModel.query_time = this.query_time
        viewModel.loadData()
    }

    private fun getData(){
        val bundle = intent.extras
        if(bundle!=null){
            skip_type = bundle.getString(Constants.WEEK_SKIP_TYPE)
            skip_value = bundle.getString(Constants.WEEK_SKIP_VALUE)
            key_value = bundle.getString(Constants.WEEK_KEY_VALUE)
            query_time = bundle.getString(Constants.WEEK_QUERY_TIME)
        }
    }

    /**
     * Maps a category key to its title text; any unknown or null key yields an empty title.
     */
    private fun getTitleName(type:String?):String{
        return when(type){
            "add_client" ->"新增客户"
            "add_project" ->"新增项目"
            "update_project" ->"项目更新"
            "add_followup" ->"新增跟进"
            "project_win_rate" ->"赢率变化"
            "project_promotion" ->"项目升迁"
            else ->"" }
    }

    private val viewModel by lazy { WeeklyStatisticDepListViewModel(this) }



    override fun onLoadSuccess(t: WeeklyStatisticsDepEntity?) {
        weeklyStatisticsDepEntity = t
        onLoadDataEnd(viewModel)
        // A null entity or an empty or null list shows the empty state; otherwise the fragment
        // gets key_value and query_time set before bindData is called with the entity.
        if(t!=null&&!t.list.isNullOrEmpty()){
            weeklyStatisticsDepListFragment?.key_value = key_value
            weeklyStatisticsDepListFragment?.query_time = query_time
            weeklyStatisticsDepListFragment?.bindData(t)
            findViewById<StatusView>(R.id.statusView).onSuccess()
        }else{
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun onLoadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun loadComplete(list: List<WeeklyStatisticsDepItemEntity>?) {
        if(list!=null&&list.isNotEmpty()){
            weeklyStatisticsDepListFragment?.setDataList(list)
            findViewById<StatusView>(R.id.statusView).onSuccess()
        }else{
            // An empty list replaces the fragment's rows so earlier items do not stay on screen,
            // and the empty text is chosen per category.
            weeklyStatisticsDepListFragment?.setDataList(ArrayList())
            findViewById<NormalTextView>(R.id.emptyView).text =getEmptyText(key_value)
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    /**
     * Uses the same keys as getTitleName; unknown or null keys give an empty message.
     */
    private fun getEmptyText(type:String?):String{
        return when(type){
            "add_client" ->"本周暂无新增客户"
            "add_project" ->"本周暂无新增项目"
            "update_project" ->"本周暂无项目更新记录"
            "add_followup" ->"本周暂无新增跟进记录"
            "project_win_rate" ->"本周暂无赢率有改变的项目"
            "project_promotion" ->"本周暂无项目升迁记录"
            else ->"" }
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns from any started screen are ignored.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == REQUEST_FILTER&&data!=null) {
            val dd = data.extras?.get(Constants.FILTER_DATA_KEY)
            // A result without filter data leaves the current filter and list unchanged; otherwise
            // the new filter is set and startLoad reloads with the same intent fields.
            if(dd!=null){
                viewModel?.setFilterData(dd as HashMap<String, HashMap<String, CommSelectMultistage>>)
                startLoad()
            }
        }
    }
}
