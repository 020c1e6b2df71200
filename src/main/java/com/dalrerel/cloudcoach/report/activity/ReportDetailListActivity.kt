/*
 * Shows one report as a detail list and, unless the launch extras set IS_LD to "yes", a second
 * graphic view behind two tabs; both fragments share one container and show() picks which is
 * visible. Launch extras feed the title, module and isLd into the fragments before the tab layout
 * is chosen. The filter icon opens ReportFilterActivity with the current selections, and an OK
 * result is turned into a JSON filter string that is pushed into both fragments' list view models
 * before each reloads. Rotating the device recreates the activity.
 */
package com.dalrerel.cloudcoach.report.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.report.fragment.ReportDetailFragment
import com.dalrerel.cloudcoach.report.fragment.ReportGraphicFragment
import com.dalrerel.cloudcoach.report.model.ReportModel
import com.dalrerel.cloudcoach.report.viewModel.ReportViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * @ClassName ReportDetailListActivity
 * @Description 详情
 */
class ReportDetailListActivity : BaseActivity(),RefreshItemView<ReportModel> {
    private val reportDetaiFragment by lazy { ReportDetailFragment() }
    private val reportGraphicFragment by lazy { ReportGraphicFragment() }
    /**
     * Holds the last filter selections returned by the filter screen, keyed by field; it is sent
     * back out on the next filter launch so earlier choices reappear there.
     */
    private var searchList = HashMap<String, Any>()
    private val viewModel by lazy { ReportViewModel(this) }
    var module:String? = ""
    var isLd:String? = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_report_detail_list_activity
    }

    override fun refreshComplete(t: ReportModel?) {
        // When t or its filter_module is null, toString() stores the text "null" rather than null.
        module = t?.filter_module.toString()
    }

    override fun refreshFail(t: String?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleArray = this.resources.getStringArray(R.array.report)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView)?.apply {
            setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList);
                // The filter screen gets the detail fragment's filter_module, not this activity's
                // module field.
                bundle.putString(Constants.FILTER_MODULE, reportDetaiFragment.filter_module);
                val intent = Intent()
                intent.putExtras(bundle)
                intent.setClass(this@ReportDetailListActivity, ReportFilterActivity::class.java)
                this@ReportDetailListActivity.startActivityForResult(intent, REPORT_FILTER)
            }
        }
        // getData() must run before the isLd check because it is what reads isLd from the extras;
        // called later, isLd would still be "" and the two-tab branch would always run.
        getData()
        // Only the exact string "yes" takes this path: no tabs are shown and only the detail
        // fragment is added.
        if (isLd == "yes"){
          findViewById<TabLayout>(R.id.tab).visibility = View.GONE
          addFragment(R.id.container, reportDetaiFragment, "reportDetaiFragment")
          show(0)
        }else{
            // One tab per entry of R.array.report; tab position goes straight to show(), so
            // position 0 is the detail list, 1 the graphic view, and any later position shows
            // nothing new.
            for (i in 0..titleArray.size-1) {
                findViewById<TabLayout>(R.id.tab)
                    .addTab(findViewById<TabLayout>(R.id.tab).newTab().setText(titleArray.get(i)))
            }
            findViewById<TabLayout>(R.id.tab).apply {
                setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        show(tab.position)
                    }
                    override fun onTabUnselected(tab: TabLayout.Tab) {
                    }
                    override fun onTabReselected(tab: TabLayout.Tab) {
                    }
                })
            }

            addFragment(R.id.container,reportDetaiFragment, "reportDetaiFragment")
            addFragment(R.id.container,reportGraphicFragment, "reportGraphicFragment")

            show(0)
        }

        // Copies module into the view model; at this point it is the launch value from getData().
        startLoad()
    }

    override fun startLoad() {
        viewModel.module = module
    }

    private fun getData(){
        val bundle: Bundle? = intent.getExtras()
        if (bundle != null) {
            val title = bundle!!.getString(Constants.TITLE)
            module = bundle!!.getString(Constants.MODULE)
            isLd = bundle!!.getString(Constants.IS_LD)
            findViewById<NormalTextView>(R.id.titleBar).setText(title)
            // A missing extra becomes the text "null" through toString().
            reportGraphicFragment.module = module.toString()
            reportDetaiFragment.module = module.toString()
            reportDetaiFragment.isLd = isLd.toString()
        }
    }
    /**
     * A null position or any value other than 0 or 1 leaves the current fragment showing.
     */
    private fun show(position: Int?) {
        when(position){
            0->{
                showFragment(reportDetaiFragment)
            }
            1->{
                showFragment(reportGraphicFragment)
                reportGraphicFragment.titleIndex = 1
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or other non-OK result leaves the filters and loaded data unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //筛选的回值
                REPORT_FILTER -> {
                    val bundle = data?.getExtras()
                    val map = bundle?.get(Constants.FILTER_DATA_KEY)
                    // No returned map means the previous searchList is kept and nothing reloads.
                    if (null == map) { return }
                    searchList = map as HashMap<String, Any>
                    // An empty map clears filterStr to "" in both view models and reloads, so
                    // removing every filter returns both views to unfiltered data.
                    if (searchList.size != 0) {
                        var unitsResult = arrayListOf<Any>()
                        for((key,value) in searchList.entries){
                            // Each entry is itself a map. For multi_drop, a value such as "a,b"
                            // becomes the JSON array string ["a","b"], written into a copy of that
                            // map.
                            val itemDic = HashMap(searchList.get(key) as HashMap<String,Any>)
                            if (itemDic.get("filter_type") == "multi_drop"){
                                val valueArray = itemDic.get("filter_value")?.toString()?.split(",")
                                val valueStr = JSONExtension.toJSONString(valueArray)
                                itemDic.set("filter_value",valueStr)
                            }
                            // Because itemDic is a copy, searchList keeps the comma-separated
                            // form, which is what the filter screen receives next time.
                            unitsResult.add(itemDic)
                        }
                        // Only the values of searchList are sent, as one JSON array of entry maps;
                        // the outer keys are dropped.
                        var filterResult = JSONExtension.toJSONString(unitsResult)
                        // If getListViewModel() returns null, that fragment's filterStr is not
                        // set, yet the graphic fragment's startLoad() still runs.
                        reportGraphicFragment.getListViewModel()?.filterStr = filterResult
                        reportGraphicFragment.startLoad()
                        reportDetaiFragment.getListViewModel()?.filterStr = filterResult
                        reportDetaiFragment.getListViewModel()?.getReportDataList()
                    } else {
                        reportGraphicFragment.getListViewModel()?.filterStr = ""
                        reportGraphicFragment.startLoad()
                        reportDetaiFragment.getListViewModel()?.filterStr = ""
                        reportDetaiFragment.getListViewModel()?.getReportDataList()
                    }
                }
            }
        }
    }
    /**
     * REPORT_FILTER is the request code passed to startActivityForResult and matched in
     * onActivityResult.
     */
    companion object {
        /**
         * 筛选调整二级页的返回值
         */
        const val REPORT_FILTER = 1
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both landscape and portrait call recreate(), so the whole activity and its fragments are
        // rebuilt on rotation; other orientation values are ignored.
        when(newConfig.orientation){
            Configuration.ORIENTATION_LANDSCAPE->{
                recreate()
            }
            Configuration.ORIENTATION_PORTRAIT->{
                recreate()
            }
        }
    }
}
