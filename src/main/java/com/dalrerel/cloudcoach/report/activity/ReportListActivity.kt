/*
 * Shows report entries in two grids, each with two columns and no vertical scrolling, and both are
 * filled from one load by ReportListViewModel. initView sets up the title bar, both grids and
 * their tap handlers. It then shows the loading status and starts the load. The view model is
 * given this activity, which implements refreshComplete and refreshFail; both callbacks hide the
 * status view. A tap in either grid opens ReportDetailListActivity with the entry's module and
 * title, and taps in the second grid also pass IS_LD.
 */
package com.dalrerel.cloudcoach.report.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.report.adapter.ReportAdapter
import com.dalrerel.cloudcoach.report.model.ReportNewModel
import com.dalrerel.cloudcoach.report.viewModel.ReportListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView

class ReportListActivity : BaseListActivity(),RefreshItemView<ReportNewModel> {
    override fun getLayoutId(): Int = R.layout.activity_report_list

    private val fristAdapter by lazy { ReportAdapter(this) }
    private val secondAdapter by lazy { ReportAdapter(this) }
    /**
     * Built with this activity as its argument; the activity implements
     * RefreshItemView<ReportNewModel>, whose callbacks are the two methods at the end of this
     * class.
     */
    private val vimodel by lazy { ReportListViewModel(this) }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text="\u62a5\u8868"
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE

        findViewById<RecyclerView>(R.id.fristList)?.adapter = fristAdapter
        // Items fill two per row, so five entries take three rows; the grid itself never scrolls
        // vertically.
        findViewById<RecyclerView>(R.id.fristList)?.layoutManager = object : GridLayoutManager(this, 2){
            override fun canScrollVertically() = false
        }
        // The two decorations differ only in the second argument (0, then 1); both use 1 as the
        // third argument and the line_color colour.
        findViewById<RecyclerView>(R.id.fristList)?.addItemDecoration(RecycleViewDivider(this,0,1,
            ContextCompat.getColor(this,R.color.line_color)))
        findViewById<RecyclerView>(R.id.fristList)?.addItemDecoration(RecycleViewDivider(this,1,1,
            ContextCompat.getColor(this,R.color.line_color)))

        findViewById<RecyclerView>(R.id.secondList)?.adapter = secondAdapter
        findViewById<RecyclerView>(R.id.secondList)?.layoutManager = object : GridLayoutManager(this, 2){
            override fun canScrollVertically() = false
        }
        findViewById<RecyclerView>(R.id.secondList)?.addItemDecoration(RecycleViewDivider(this,0,1,
            ContextCompat.getColor(this,R.color.line_color)))
        findViewById<RecyclerView>(R.id.secondList)?.addItemDecoration(RecycleViewDivider(this,1,1,
            ContextCompat.getColor(this,R.color.line_color)))

        // The tap reads the entry at the tapped position from the adapter's current list. If that
        // list is null, the model is null and both extras are put as null.
        fristAdapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val model = fristAdapter.dataList?.get(position)
                val bundle = Bundle()
                bundle.putString(Constants.MODULE,model?.module)
                bundle.putString(Constants.TITLE,model?.title)
                ActivityUtils.startActivity(bundle,ReportDetailListActivity::class.java,0,0)
            }
        })

        secondAdapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val model = secondAdapter.dataList?.get(position)
                val bundle = Bundle()
                // This extra is the only difference from a tap in the first grid.
                bundle.putString(Constants.IS_LD,"yes")
                bundle.putString(Constants.MODULE,model?.module)
                bundle.putString(Constants.TITLE,model?.title)
                ActivityUtils.startActivity(bundle,ReportDetailListActivity::class.java,0,0)
            }
        })

        findViewById<TextView>(R.id.rightReportView)?.setOnClickListener {
            ActivityUtils.startActivity(ReportChartListActivity::class.java,0,0)
        }

        // The status view stays in its loading state until refreshComplete or refreshFail hides
        // it. forceRefresh is set before loadData so that it applies to this load.
        findViewById<StatusView>(R.id.statusView).onLoad()
        vimodel.forceRefresh = true
        vimodel.loadData()
    }

    override fun refreshComplete(t: ReportNewModel?) {
        // Each grid takes its own array from the one result; a null result gives both adapters
        // null lists.
        fristAdapter.setDataList(t?.fristArray)
        secondAdapter.setDataList(t?.secondArray)
        findViewById<StatusView>(R.id.statusView)?.visibility = View.GONE
    }

    /**
     * A failure shows the message and hides the loading state. The grids are left as they were.
     */
    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.visibility = View.GONE
        ToastUtils.alert(this,t)
    }
}
