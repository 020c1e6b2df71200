/*
 * Shows a report as three charts (stack, pie and line), with a left picker that chooses a
 * dimension key and a right picker that chooses a field key from the children of the chosen
 * dimension. startLoad copies module, dimension and field onto one shared ReportViewModel, then
 * calls the filter, pie, bar and line loads, changing its type between calls. The success
 * callbacks show and draw a chart and set that chart's flag, and onLoadFail hides every chart
 * whose flag is still false. loadComplete receives the picker list and fills the picker labels
 * unless the user has already picked.
 */
package com.dalrerel.cloudcoach.report.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.report.model.ReportFieldListModel
import com.dalrerel.cloudcoach.report.viewModel.ReportViewModel
import com.dalrerel.cloudcoach.weekly.view.CharsView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

class ReportGraphicFragment : BaseFragment(), CharsView, LoadItemView<ReportFieldListModel?> {

    private var reportModel: ReportFieldListModel? = null
    /**
     * Once a picker item is chosen, these stay true, so later loadComplete calls no longer
     * overwrite that label.
     */
    private var isSelectLeft = false
    private var isSelectRight = false
    protected var viewModel: ReportViewModel? = null
    var module: String? = ""
    /**
     * While this is 0, startLoad returns without loading anything, so a caller must set a nonzero
     * value before initView runs for charts to load.
     */
    var titleIndex: Int? = 0

    /**
     * Both pickers share this one dialog, and each fill calls clear() first so items from the
     * other picker do not remain.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(requireContext())
    }

    /**
     * startLoad resets these flags, the chart success callbacks set them, and onLoadFail reads
     * them to decide which charts to hide.
     */
    private var isLineSucess = false
    private var isPieSucess = false
    private var isStackSucess = false
    /**
     * These are passed as the view model's dimension and field, and initView starts them at
     * "month" and "qianyue_amount".
     */
    private var selectLeftKey: String? = ""
    private var selectRightKey: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_report_chars_activity
    }


    /**
     * When have_field is 1, both labels are shown, with defaults taken from the first list entry
     * and that entry's first child; otherwise only the left label stays visible.
     */
    override fun loadComplete(t: ReportFieldListModel?) {
        reportModel = t;
        if (t != null && t.have_field != null && t.have_field == 1) {
            view?.findViewById<NormalTextView>(R.id.rightTextView)?.visibility = View.VISIBLE
            view?.findViewById<NormalTextView>(R.id.leftTextView)?.visibility= View.VISIBLE
            if (!isSelectLeft) {
                view?.findViewById<NormalTextView>(R.id.leftTextView)?.let {
                    it.text = t.list?.get(0)?.value.toString()
                }
            }
            if (!isSelectRight) {
                view?.findViewById<NormalTextView>(R.id.rightTextView)?.let {
                    it.text = t.list?.get(0)?.child?.get(0)?.value.toString()
                }
            }

        } else {
            view?.findViewById<NormalTextView>(R.id.leftTextView)?.visibility= View.VISIBLE
            view?.findViewById<NormalTextView>(R.id.rightTextView)?.visibility= View.GONE
            if (!isSelectLeft) {
                view?.findViewById<NormalTextView>(R.id.leftTextView)?.let {
                    it.text = t?.list?.get(0)?.value.toString()
                }
            }
        }
    }




    override fun loadFail(t: String?) {
    }

    /**
     * Each chart not yet drawn is hidden and raises its own toast, so a failure after only the
     * stack chart succeeded hides the line and pie charts and shows two toasts.
     */
    override fun onLoadFail(msg: String?) {
        if (!isStackSucess) {
            requireView().findViewById<ChartsView>(R.id.stackChartView).visibility = View.GONE
            ToastUtil.showShortToast(msg)
        }
        if (!isLineSucess) {
            requireView().findViewById<ChartsView>(R.id.lineChartView).visibility = View.GONE
            ToastUtil.showShortToast(msg)

        }
        if (!isPieSucess) {
            requireView().findViewById<ChartsView>(R.id.pieChartView).visibility = View.GONE
            ToastUtil.showShortToast(msg)
        }
    }

    /**
     * Setting the flag after drawing keeps this chart visible if a later onLoadFail arrives in the
     * same load round.
     */
    override fun onStackSuccess(title: String?, js: String?) {
        requireView().findViewById<ChartsView>(R.id.stackChartView).visibility = View.VISIBLE
        requireView().findViewById<ChartsView>(R.id.stackChartView).drawComm(js, "test1")
        isStackSucess = true
    }

    override fun onWeekPieSuccess(title: String?, js: String?) {
        requireView().findViewById<ChartsView>(R.id.pieChartView).visibility = View.VISIBLE
        requireView().findViewById<ChartsView>(R.id.pieChartView).drawComm(js, "test2")
        isPieSucess = true
    }

    /**
     * This year-pie callback draws into lineChartView and sets the line flag, so onLoadFail treats
     * it as the line chart.
     */
    override fun onYearPieSuccess(title: String?, js: String?) {
        requireView().findViewById<ChartsView>(R.id.lineChartView).visibility = View.VISIBLE
        requireView().findViewById<ChartsView>(R.id.lineChartView).drawComm(js, "test3")
        isLineSucess = true
    }

    /**
     * Wires the two pickers and the reload text, sets the default keys, and then loads once, so
     * the defaults are in place before the first request.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<NormalTextView>(R.id.leftTextView).setOnClickListener {
            showBottomLeftAction();
        }

        requireView().findViewById<NormalTextView>(R.id.rightTextView).setOnClickListener {
            showBottomRightAction();
        }
        requireView().findViewById<TextView>(R.id.clickText).setOnClickListener {
            startLoad();
        }
        selectLeftKey = "month"
        selectRightKey = "qianyue_amount"
        // The department/product toggle is visible only for these two module values, and tapping
        // either one switches module, recolours both texts and reloads.
        if (module == "income_express_dep_product" || module == "income_express_product_dep") {
            requireView().findViewById<TextView>(R.id.departText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.productText).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.departText).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.productText).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.departText).setOnClickListener {
            module = "income_express_dep_product"
            requireView().findViewById<TextView>(R.id.departText).setTextColor(Color.parseColor("#527FEe"))
            requireView().findViewById<TextView>(R.id.productText).setTextColor(Color.parseColor("#000000"))
            startLoad();
        }

        requireView().findViewById<TextView>(R.id.productText).setOnClickListener {
            module = "income_express_product_dep"
            requireView().findViewById<TextView>(R.id.productText).setTextColor(Color.parseColor("#527FEe"))
            requireView().findViewById<TextView>(R.id.departText).setTextColor(Color.parseColor("#000000"))
            startLoad();
        }

        startLoad()

    }

    /**
     * Creates the view model on first use, passing this fragment as its callback target, and then
     * reuses that same instance for every load.
     */
    fun getListViewModel(): ReportViewModel? {
        if (viewModel == null) {
            viewModel = ReportViewModel(this)
        }
        return viewModel
    }


    /**
     * Flags are cleared first so that charts drawn in an earlier round do not count as successes
     * for this round.
     */
    override fun startLoad() {
        if (titleIndex == 0) {
            return
        }
        isStackSucess = false
        isLineSucess = false
        isPieSucess = false
        getListViewModel()?.module = module
        // type is reassigned on the same view model before each load call, so each call sees the
        // value set just before it: the filter and pie loads run with "pie", the stack load with
        // "bar" and the line load with "line".
        getListViewModel()?.type = "pie"
        getListViewModel()?.dimension = selectLeftKey
        getListViewModel()?.field = selectRightKey
        getListViewModel()?.loadFilterData()
        getListViewModel()?.loadPieData()

        getListViewModel()?.type = "bar"
        getListViewModel()?.loadStackData()

        getListViewModel()?.type = "line"
        getListViewModel()?.loadLineData()
    }

    /**
     * Builds one dialog item per entry in the loaded list. Picking an item stores its key and
     * label but does not reload; the new key takes effect on the next startLoad, such as a tap on
     * clickText. If nothing has loaded, the dialog opens with no items.
     */
    private fun showBottomLeftAction() {
        val list = reportModel?.list
        bottomDialog.clear()
        list?.forEach {
            val value = it.value ?: ""
            val key = it.key
            bottomDialog.addItem(it.value ?: "") {
                when (key) {
                    "month" -> {

                    }
                    "year" -> {

                    }
                    "quarter" -> {

                    }

                }
                isSelectLeft = true
                selectLeftKey = key
                requireView().findViewById<NormalTextView>(R.id.leftTextView).text = value
                bottomDialog.dismiss()
            }
        }
        bottomDialog.show()
    }

    /**
     * Lists the child fields of the list entry whose key matches selectLeftKey. For example, with
     * keys [month, year] and selectLeftKey "year", keyIndex becomes 1.
     */
    private fun showBottomRightAction() {
        val list: List<ReportFieldListModel.ListDTO.ChildDTO>?
        var keyIndex = 0;
        // With no left key, the children of the first list entry are offered.
        if (selectLeftKey == "") {
            list = reportModel?.list?.get(0)?.child
            bottomDialog.clear()
            list?.forEach {
                val value = it.value ?: ""
                val key = it.key
                bottomDialog.addItem(value) {
                    when(key) {
                        "qianyue_amount" -> {


                        }
                        "kaipiao_unpay" -> {


                        }
                        "huikuan" -> {


                        }
                    }
                    isSelectRight = true
                    requireView().findViewById<NormalTextView>(R.id.rightTextView).text = value
                    selectRightKey = key
                    bottomDialog.dismiss()
                }
            }
        } else {
            // The scan runs through the whole list, so if keys repeat, the last match wins; with
            // no match, keyIndex stays 0 and the first entry's children are used.
            val count = reportModel?.list?.size ?: 0;
            if (count > 0) {
                for (i in 0 until count) {
                    if (reportModel?.list?.get(i)?.key == selectLeftKey) {
                        keyIndex = i
                    }
                }

            }

            list = reportModel?.list?.get(keyIndex)?.child
            bottomDialog.clear()
            list?.forEach {
                val value = it.value ?: ""
                val key = it.key
                bottomDialog.addItem(value) {
                    when(key) {
                        "qianyue_amount" -> {


                        }
                        "kaipiao_unpay" -> {


                        }
                        "huikuan" -> {


                        }
                    }
                    isSelectRight = true
                    selectRightKey = key
                    requireView().findViewById<NormalTextView>(R.id.rightTextView).text = value
                    bottomDialog.dismiss()
                }
            }
        }
        // The dialog is shown even when no items were added.
        bottomDialog.show()
    }


}
