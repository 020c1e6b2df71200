/*
 * Shows an income report as three charts fed by ReportChartListViewModel: an overall bar chart, a
 * bar chart and a pie chart. The view model's type comes from the selected tab, and its search
 * comes from a time choice in a bottom dialog. Each change resets three success flags and requests
 * all three charts again. Each success callback draws its chart and hides its overlay. The shared
 * onLoadFail shows the overlay for every chart not yet drawn.
 */
package com.dalrerel.cloudcoach.report.activity

import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.report.model.ReportTimeModel
import com.dalrerel.cloudcoach.report.viewModel.ReportChartListViewModel
import com.dalrerel.cloudcoach.weekly.view.ReportCharsView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.activity_report_chart_list.*

import java.util.ArrayList

open class ReportChartListActivity: BaseListActivity() ,ReportCharsView,LoadListView<Any?>{

    private val bottomDialog by lazy { CommBottomDialog(this) }
    private val viewModel by lazy { ReportChartListViewModel(this)}
    /**
     * Set by loadComplete and null until then, so the dialog opens with no time items.
     */
    private var timeArray: ArrayList<ReportTimeModel>? = null
    private var selectTimeKey:String=""
    private var selectTypeKey:String=""

    /**
     * One flag per chart, true once that chart has drawn since the last reload; onLoadFail reads
     * them to choose which overlays to show.
     */
    private var isPieSucess=false
    private var isBarSucess=false
    private var isTotalBarSucess=false

    override fun getLayoutId(): Int {
        return R.layout.activity_report_chart_list;
    }

    /**
     * Hiding the overlay here also clears one that an earlier onLoadFail showed while this chart
     * was still loading.
     */
    override fun onTotalBarSuccess(title: String?, js: String?) {
        total_bar_overlay_view.visibility=View.GONE
        isTotalBarSucess=true
        reportTotalBarChartView.drawComm(js,"总体柱状图");
    }

    override fun onBarSuccess(title: String?,js: String?) {
        bar_overlay_view.visibility=View.GONE
        isBarSucess=true
        reportBarChartView.drawComm(js,"柱状图");
    }

    override fun onPieSuccess(title: String?,js: String?) {
        pie_overlay_view.visibility=View.GONE
        isPieSucess=true
        reportPieChartView.drawComm(js,"饼图");
    }

    /**
     * One failure callback serves all three charts and cannot tell which request failed. Example:
     * if the pie and bar charts have drawn when this arrives, only total_bar_overlay_view is
     * shown.
     */
    override fun onLoadFail(msg: String?) {

        if(!isPieSucess){
            pie_overlay_view.visibility=View.VISIBLE
        }

        if(!isBarSucess){
            bar_overlay_view.visibility=View.VISIBLE
        }

        if(!isTotalBarSucess){
            total_bar_overlay_view.visibility=View.VISIBLE
        }

    }


    override fun loadComplete(list: MutableList<Any?>?) {
        timeArray= list  as ArrayList<ReportTimeModel>
    }

    override fun loadFail(t: String?) {
    }


    override fun initView(savedInstanceState: Bundle?) {

        val statusList=resources.getStringArray(R.array.report_status)



        var backButton= findViewById(R.id.backButton) as ClickImageView
        backButton.visibility=View.VISIBLE
        rightButton.visibility=View.VISIBLE
        titleBar.text="收入快报"
        backButton.setOnClickListener {
            finish()
        }
        rightButton.text="本年"
        rightButton.setCompoundDrawables(null,null,null,null)

        rightButton.setOnClickListener {
            bottomDialog.setTitle("更多操作")
            bottomDialog.setCancelText("取消")
            // Items are cleared before being re-added, so opening the dialog again does not stack
            // duplicates.
            bottomDialog.clear()
            timeArray?.let {

                for (model in it) {
                    // A null value shows as an empty label, and a null key is passed on as an
                    // empty key.
                    bottomDialog.addItem(model.value?.let { it } ?: "") {
                        clickKey(model.key ?: "", model.value ?: "")
                    }
                }
            }


            bottomDialog.show()
        }



        // The tab count follows the report_status array, but only positions 0 to 2 trigger a load
        // below.
        for(i in statusList.indices) {
            tab.addTab(tab.newTab().setText(statusList[i]))
        }
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab causes no load; loadData below makes the initial request.
        tab.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {

                // Positions 0, 1 and 2 map to dep, trade and product; the time key already in
                // viewModel.search is kept.
                if(tab.position==0){
                    selectTypeKey="dep"
                    viewModel.type = selectTypeKey
                    isPieSucess=false
                    isBarSucess=false
                    isTotalBarSucess=false
                    viewModel.loadTotalBarData()
                    viewModel.loadBarData()
                    viewModel.loadPieData()
                }else if(tab.position==1){
                    selectTypeKey="trade"
                    viewModel.type = selectTypeKey
                    isPieSucess=false
                    isBarSucess=false
                    isTotalBarSucess=false
                    viewModel.loadTotalBarData()
                    viewModel.loadBarData()
                    viewModel.loadPieData()
                }else if(tab.position==2){
                    selectTypeKey="product"
                    viewModel.type = selectTypeKey
                    isPieSucess=false
                    isBarSucess=false
                    isTotalBarSucess=false
                    viewModel.loadTotalBarData()
                    viewModel.loadBarData()
                    viewModel.loadPieData()
                }

            }

        } )
        selectTimeKey="year"
        selectTypeKey="dep"
        loadData()


    }

     /**
      * Changes only the time key, keeps the current type, and shows the chosen value on the right
      * button.
      */
     fun clickKey(key:String,value:String){
         isPieSucess=false
         isBarSucess=false
         isTotalBarSucess=false
         rightButton.text = value;
         selectTimeKey=key
         bottomDialog.dismiss()
         viewModel.search = selectTimeKey
         viewModel.loadTotalBarData()
         viewModel.loadBarData()
         viewModel.loadPieData()

     }

    /**
     * Initial load: sets both keys on the view model and, unlike the tab and time handlers, also
     * requests the time list.
     */
    fun loadData(){
        viewModel.type = selectTypeKey
        viewModel.search = selectTimeKey
        isPieSucess=false
        isBarSucess=false
        isTotalBarSucess=false
        viewModel.showTimeList()
        viewModel.loadTotalBarData()
        viewModel.loadBarData()
        viewModel.loadPieData()
    }
}
