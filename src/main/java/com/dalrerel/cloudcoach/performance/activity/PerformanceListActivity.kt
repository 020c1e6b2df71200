/*
 * Shows a screen of sales performance indicators. It asks PerformanceViewModel for data, then gets
 * results back through the AddView and PerformanceCharsView callbacks; each callback sets the
 * status view to success and fills one chart or the text rows. The filter icon opens
 * PerformanceFilterActivity with the current filter map. On return, that activity's map is copied
 * into the view model's four filter fields and the data is loaded again. searchList is the state
 * that travels between the two screens, and the view model is built the first time it is used.
 */
package com.dalrerel.cloudcoach.performance.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.performance.viewModel.PerformanceViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.view.PerformanceCharsView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView
import kotlinx.android.synthetic.main.ch_performance_list_activity.*

class PerformanceListActivity : BaseActivity(), AddView, PerformanceCharsView {

    // PERFORMANCE_FILTER is the request code that onActivityResult matches to tell the filter
    // screen's result apart from any other result.
    companion object {
        const val PERFORMANCE_FILTER = 1
    }

    // Holds the last filter map accepted from the filter screen. It is sent back to that screen on
    // each open, so the screen can show the earlier choices; it starts empty.
    private var searchList: HashMap<String, Any> = HashMap()
    // Built lazily with this activity as its BaseView, so its results come back through the
    // callbacks below. The first use is startLoad, called from initView.
    private val viewModel: PerformanceViewModel by lazy { PerformanceViewModel(this as BaseView) }

    var module: String? = ""
    var isLd: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.ch_performance_list_activity
    }

    // Each chart callback leaves its title argument unused. It draws the JSON string js into its
    // own chart view with a fixed label, after setting the shared status view to success.
    override fun onChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (xssrChartView as ChartsView).drawComm(js, "销售收入")
    }

    override fun onRjdcChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (rjdcChartView as ChartsView).drawComm(js, "人均单产")
    }

    override fun onYDLChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (ydlChartView as ChartsView).drawComm(js, "赢单率")
    }

    override fun onXSZQChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (xszqChartView as ChartsView).drawComm(js, "销售周期")
    }

    override fun onMDDCChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (mddcChartView as ChartsView).drawComm(js, "每单单产")
    }

    override fun onPJBFXGChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (pjbfxgChartView as ChartsView).drawComm(js, "平均拜访效果")
    }


    override fun onSJFXBChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (sjfxbChartView as ChartsView).drawComm(js, "商机分析比")
    }

    override fun onDJJSSChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (djjssChartView as ChartsView).drawComm(js, "单均角色数")
    }

    override fun onYYMZLChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (yymzlChartView as ChartsView).drawComm(js, "预约命中率")
    }


    override fun onRJBFCSChartsSuccess(title: String, js: String) {
        (statusView as StatusView).onSuccess()
        (rjbfcsChartView as ChartsView).drawComm(js, "人均拜访次数")
    }

    // Fills the summary text and one "current | target" row per indicator from the loaded map.
    // Units come from the suffix after each value, for example cur_value 12 and target_value 20
    // give "12万 | 20万".
    override fun onSucess(t: Any?) {
        (statusView as StatusView).onSuccess()

        // t must be a map whose entries named below are themselves maps. A missing key gives null,
        // and casting that null to a non-null HashMap throws.
        val data = t as HashMap<String, Any>

        // The summary line takes two values from sales_income (target and current) and the current
        // value of sales_grow.
        val sales_income = data.get("sales_income") as HashMap<String, Any>
        val sales_grow = data.get("sales_grow") as HashMap<String, Any>
        (contentText as TextView).setText("目标：" + sales_income.get("target_value") + "    " + "现状：" + sales_income.get("cur_value") + "    " + "增长率：" + sales_grow.get("cur_value"))

        val people_production_avg = data.get("people_production_avg") as HashMap<String, Any>

        (rjdcText as TextView).setText(people_production_avg.get("cur_value").toString() + "万 | " + people_production_avg.get("target_value").toString() + "万")
        val win_rate = data.get("win_rate") as HashMap<String, Any>
        (ydlText as TextView).setText(win_rate.get("cur_value").toString() + "% | " + win_rate.get("target_value") + "%")

        val sales_round = data.get("sales_round") as HashMap<String, Any>
        (xszqText as TextView).setText(sales_round.get("cur_value").toString() + " | " + sales_round.get("target_value"))

        val production_unit = data.get("production_unit") as HashMap<String, Any>
        (mddcText as TextView).setText(production_unit.get("cur_value").toString() + "万 | " + production_unit.get("target_value") + "万")

        val visit_avg = data.get("visit_avg") as HashMap<String, Any>
        (pjbfxgText as TextView).setText(visit_avg.get("cur_value").toString() + "分 | " + visit_avg.get("target_value") + "分")

        val business_analysis_ratio = data.get("business_analysis_ratio") as HashMap<String, Any>
        (sjfxbText as TextView).setText(business_analysis_ratio.get("cur_value").toString() + " | " + business_analysis_ratio.get("target_value"))

        val appointment_agree_rate = data.get("appointment_agree_rate") as HashMap<String, Any>
        (yymzlText as TextView).setText(appointment_agree_rate.get("cur_value").toString() + "% | " + appointment_agree_rate.get("target_value") + "%")

        val p_visit_count_avg = data.get("p_visit_count_avg") as HashMap<String, Any>
        (rjbfcsText as TextView).setText(p_visit_count_avg.get("cur_value").toString() + "次 | " + p_visit_count_avg.get("target_value") + "次")

    }

    // A failed load switches the status view to its empty state and shows the message in a dialog.
    override fun onLoadFail(msg: String) {
        (statusView as StatusView).onEmpty()
        AppManager.showCommDialogMessage(this, msg)
    }

    // After a successful add, this reloads through loadLineData, not the loadTempData used by
    // startLoad and the filter path.
    override fun onAddSuccess(t: Any?) {
        (statusView as StatusView).onSuccess()
        //刷新
        viewModel.loadLineData()
    }

    override fun onAddFail(t: String) {
        (statusView as StatusView).onEmpty()
        AppManager.showCommDialogMessage(this, t)
    }

    // Sets up the title bar: the back button finishes the activity, the right button is hidden and
    // the filter icon is shown. Then it starts the first load.
    override fun initView(savedInstanceState: Bundle?) {

        (backButton as ClickImageView).visibility= View.VISIBLE
        (backButton as ClickImageView).setOnClickListener {
            finish()
        }

        (rightButton as NormalTextView).visibility= View.GONE
        (filterImageView as ClickImageView).visibility = View.VISIBLE
        (titleBar as NormalTextView).setText("绩效指标")

        // The safe call means the listener is only attached when the synthetic view lookup finds
        // filterImageView.
        filterImageView?.setOnClickListener {
            //跳转到筛选界面

            val bundle = Bundle()
            // The map is passed as a Serializable under FILTER_DATA_KEY. onActivityResult reads
            // the returned map under the same key.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, this.searchList)

            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, PerformanceFilterActivity::class.java)

            // The result comes back in onActivityResult with PERFORMANCE_FILTER as its request
            // code.
            startActivityForResult(intent, PERFORMANCE_FILTER)
        }


        // This runs last, after the listeners are set, and is the first use of the lazy viewModel.
        startLoad()
    }

    // Loads with whatever filter values the view model holds at that moment. They are empty until
    // a filter result has been applied.
    override fun startLoad() {
        //加载数据

        viewModel?.loadTempData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed filter screen changes nothing: the old filters and the shown data
        // stay.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {

            PERFORMANCE_FILTER -> {
                // extras is null-safe here, so a result Intent with no data or no bundle ends in
                // the else branch.
                val searchData = data?.extras?.get(Constants.FILTER_DATA_KEY);

                // If a map came back, its four filter values are copied into the view model. If
                // none came back, all four are cleared. Either way, loadTempData then reloads with
                // the new values.
                if (searchData != null) {
                    // The returned map replaces searchList, so the next time the filter screen
                    // opens it gets these values.
                    val searchMap = (searchData as HashMap<String, Any>)
                    this.searchList = searchMap

                    // toString on a missing key gives the text "null". For example, a map without
                    // begin_month yields "null", which the checks below turn into "". A value that
                    // is itself the text "null" is cleared the same way.
                    val begin_month = searchMap.get("begin_month").toString()
                    val end_month = searchMap.get("end_month").toString()
                    val post_user_id = searchMap.get("post_user_id").toString()
                    val post_dep_id = searchMap.get("post_dep_id").toString()

                    if (begin_month != "null") {
                        viewModel.begin_month = begin_month.toString()
                    } else {
                        viewModel.begin_month = ""
                    }

                    if (end_month != "null") {
                        viewModel.end_month = end_month.toString()
                    } else {
                        viewModel.end_month = ""
                    }

                    if (post_user_id != "null") {
                        viewModel.post_user_id = post_user_id.toString()
                    } else {
                        viewModel.post_user_id = ""
                    }
                    if (post_dep_id != "null") {
                        viewModel.post_dep_id = post_dep_id.toString()
                    } else {
                        viewModel.post_dep_id = ""
                    }

                    // Reloads only after all four fields are set, so the request uses the whole
                    // new filter set.
                    viewModel.loadTempData()

                } else {
                    //清空参数
                    viewModel.post_user_id = ""
                    viewModel.post_dep_id = ""
                    viewModel.end_month =""
                    viewModel.begin_month = ""

                    viewModel.loadTempData()

                }

            }

        }

    }

}
