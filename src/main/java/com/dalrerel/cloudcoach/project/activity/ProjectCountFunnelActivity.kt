/*
 * Runs a sales-stage funnel screen. The view model loads a ProjectCountFunnleBean, and the load
 * and refresh callbacks draw the funnel, a checkable stage guide, summary totals and a child
 * project list fragment. checkedStageMap holds the ticked stages: the first load fills it, guide
 * toggles edit it, and startLoadProject reads it to choose which stages count toward the totals.
 * Period tabs and a date-range picker both pass a new period to the view model through changeTime.
 * initView must run first, because it attaches the fragment and starts the first load.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.member.widget.FunnelView
import com.dalrerel.cloudcoach.member.widget.MemberVerticalGuideView
import com.dalrerel.cloudcoach.project.fragment.ProjectCountListFragment
import com.dalrerel.cloudcoach.project.model.ProjectCountFunnleBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCountFunnelViewModel
import com.dalrerel.cloudcoach.project.widget.ProjectCountTimeNavigationView
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar

class ProjectCountFunnelActivity : BaseActivity(), LoadItemView<ProjectCountFunnleBean>,
    RefreshItemView<ProjectCountFunnleBean>, DatePickerDialog.OnDateSetListener {

    /**
     * Latest bean. It is kept so that guide toggles can recompute the totals through
     * startLoadProject without loading again.
     */
    var data: ProjectCountFunnleBean? = null

    /**
     * Each entry maps a stage name to itself. startLoadProject tests containsKey and bindData
     * tests containsValue, and both give the same answer because key and value are equal.
     */
    private val checkedStageMap = HashMap<String, String?>()

    /**
     * Lazy, so the same fragment instance that initView attaches is the one that is later
     * refreshed and told to load.
     */
    private val projectCountListFragment by lazy { ProjectCountListFragment() }

    private val projectCountFunnelViewModel by lazy { ProjectCountFunnelViewModel(this) }
    /**
     * First-load path. It resets the period tabs from the bean, ticks every stage and sends every
     * stage's list to the fragment.
     */
    override fun loadComplete(t: ProjectCountFunnleBean?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        initTimeDate(t)
        initData(t)
        refreshSub(t)
    }


    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Joins the non-empty list strings of all stages with commas, whether ticked or not. For
     * example, stages with lists "1,2", "" and "5" give "1,2,5". A null bean or graph sends an
     * empty string.
     */
    private fun refreshSub(t: ProjectCountFunnleBean?) {
        var stringBuilder = StringBuilder()
        t?.graph?.forEach {
            if (!TextUtils.isEmpty(it.list)) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(",")
                }
                stringBuilder.append(it.list)
            }
        }
        projectCountListFragment.refresh(stringBuilder.toString())
    }

    /**
     * Refresh path. Unlike loadComplete it leaves the tabs alone, and bindData keeps the user's
     * ticks instead of ticking every stage again.
     */
    override fun refreshComplete(t: ProjectCountFunnleBean?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        bindData(t)
        refreshSub(t)
    }

    private fun bindData(t: ProjectCountFunnleBean?) {
        data = t
        val list = ArrayList<FunnelView.Funnel>()
        val guideList = ArrayList<MemberVerticalGuideView.ItemData>()
        // The map step fills list and guideList on a new thread and emits an empty string only to
        // signal that it has finished. The views are updated in _onNext on the main thread. Both
        // lists are local, so each call builds fresh ones.
        RxHelper.handleObservable(Observable.just(t), this)!!.map {
            t?.graph?.forEach {
                val funnel = FunnelView.Funnel()
                funnel.key = it.name
                funnel.caption = "${it.name} ${it.amount}万"
                list.add(funnel)

                val itemData = MemberVerticalGuideView.ItemData()
                itemData.key = it.name
                // A stage unticked before the refresh stays unticked. A stage name not yet in the
                // map shows unticked.
                itemData.value = checkedStageMap.containsValue(itemData.key)
                guideList.add(itemData)
            }
            ""
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                findViewById<FunnelView>(R.id.funnelView).setData(list)
                findViewById<MemberVerticalGuideView>(R.id.guideView).setList(guideList)
                // Totals are recomputed only after the funnel and guide hold the new data.
                startLoadProject(data)
            }

            override fun _onError(msg: String?) {
            }

        })
    }

    /**
     * Builds the same funnel and guide as bindData, but marks every stage checked and records it
     * in checkedStageMap. The work runs 500 ms later, posted on the funnel view.
     */
    private fun initData(t: ProjectCountFunnleBean?) {
        data = t
        findViewById<FunnelView>(R.id.funnelView).postDelayed({
            val list = ArrayList<FunnelView.Funnel>()
            val guideList = ArrayList<MemberVerticalGuideView.ItemData>()
            RxHelper.handleObservable(Observable.just(t), this)!!.map {
                t?.graph?.forEach {
                    val funnel = FunnelView.Funnel()
                    funnel.key = it.name
                    funnel.caption = "${it.name} ${it.amount}万"
                    list.add(funnel)

                    // Every stage starts out checked
                    val itemData = MemberVerticalGuideView.ItemData()
                    itemData.key = it.name
                    itemData.value = true
                    checkedStageMap.put(itemData.key ?: "", itemData.key ?: "")
                    guideList.add(itemData)
                }
                ""
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    findViewById<FunnelView>(R.id.funnelView).setData(list)
                    findViewById<MemberVerticalGuideView>(R.id.guideView).setList(guideList)
                    startLoadProject(data)
                }

                override fun _onError(msg: String?) {
                }

            })
        }, 500L)
    }

    /**
     * Puts the tabs back on "month" and rebuilds the tab items through initDate from the bean's
     * month, quarter and year values, with an empty first argument.
     */
    private fun initTimeDate(t: ProjectCountFunnleBean?) {
        findViewById<ProjectCountTimeNavigationView>(R.id.timeView).checkedKey = "month"
        findViewById<ProjectCountTimeNavigationView>(R.id.timeView).setDataList(
            projectCountFunnelViewModel.initDate("",
                t?.this_month,
                t?.this_quarter,
                t?.this_year)
        )
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun getLayoutId() = R.layout.activity_project_count_funnel

    /**
     * The fragment is attached before startLoad, so it exists when the load callbacks call refresh
     * and startLoad on it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "销售漏斗"
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set here.
        val drawable = resources.getDrawable(R.mipmap.ch_proiject_count_select_date)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(drawable, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            showDatePickerDialog()
        }
        replaceFragment(R.id.content, projectCountListFragment)
        findViewById<ProjectCountTimeNavigationView>(R.id.timeView).checkedKey = "month"
        // Switching a tab sends that tab's key and value to the view model as the new period.
        findViewById<ProjectCountTimeNavigationView>(R.id.timeView).setSelectChange(object : ProjectCountTimeNavigationView.SelectChange {
            override fun onChange(t: ProjectCountTimeNavigationView.ItemData?) {
                Log.d("onChange", "onChange: ${t?.currKey}  ${t?.currValue}")
                projectCountFunnelViewModel.changeTime(t?.currKey, t?.currValue)
            }

        })
        // Ticking or unticking a stage updates checkedStageMap and recomputes the totals from the
        // stored bean, without any request to the view model.
        findViewById<MemberVerticalGuideView>(R.id.guideView).setOnSelectChangeListener(object : MemberVerticalGuideView.OnSelectChangeListener {
            override fun onChange(key: String, value: Boolean) {
                if (value) {
                    checkedStageMap.put(key, key)
                } else {
                    checkedStageMap.remove(key)
                }
                startLoadProject(data)
            }

        })
        startLoad()
    }

    /**
     * Sums pro_num, amount and amount_closerate over the ticked stages only. For example, ticked
     * stages with amounts 10.0 and 5.5 show a contract total of 15.5. The signed and returned
     * figures always come from the last stage, whatever is ticked.
     */
    internal fun startLoadProject(data: ProjectCountFunnleBean?) {
        var stringBuilder = StringBuilder()
        projectCountListFragment.startLoad()
        var projectNum = 0
        var projectAmount = 0.0
        var signBillAmount = 0.0
        var signTotalReSum = 0.0
        var signBackReSum = 0.0
        data?.graph?.forEach {
            if (checkedStageMap.containsKey(it.name)) {
                if (!it.list.isNullOrEmpty()) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(",")
                    }
                    stringBuilder.append(it.list)
                }
                projectNum += it.pro_num
                projectAmount += it.amount
                signTotalReSum += it.amount_closerate
            }
        }
        // Signed and returned amounts come from the last funnel stage
        try {
            // last() throws NoSuchElementException on an empty graph, which is caught so both
            // values stay 0.0. A null bean or graph gives 0.0 through the elvis operator instead.
            signBillAmount = data?.graph?.last()?.amount ?: 0.0
            signBackReSum = data?.graph?.last()?.down_payment ?: 0.0
        } catch (e: NoSuchElementException) {
        }
        // Values are shown as computed, with no rounding applied here.
        findViewById<SmallTextView>(R.id.textProjectNum).text = "项目数量：$projectNum"
        findViewById<SmallTextView>(R.id.textProjectAmount).text = "合同额：$projectAmount" + "万"
        findViewById<SmallTextView>(R.id.textProjectForecasts).text = "合同额：$signTotalReSum" + "万"
        findViewById<SmallTextView>(R.id.textProjectSignBill).text = "已签单：${signBillAmount}" + "万"
        findViewById<SmallTextView>(R.id.textProjectReturnedMoney).text = "已回款：${signBackReSum}" + "万"
    }

    /**
     * The status view shows loading until a load or refresh callback calls onSuccess or onFail.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        projectCountFunnelViewModel.loadData()
    }

    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        // The picker opens on today's date. Its callback, onDateSet, receives both a start date
        // and an end date.
        val datePickerDialog = DatePickerDialog.newInstance(this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        datePickerDialog.show(fragmentManager, "Datepickerdialog")
    }

    /**
     * monthOfYear and monthOfYearEnd are zero-based, hence the +1 when building the date text
     * passed to DateUtils. If the start timestamp is later than the end timestamp, a toast is
     * shown and nothing is sent.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int, yearEnd: Int, monthOfYearEnd: Int, dayOfMonthEnd: Int) {
        val timeStart = DateUtils.getTimeStart("${year}年${monthOfYear + 1}月${dayOfMonth}日")
        val timeEnd = DateUtils.getTimeEnd("${yearEnd}年${monthOfYearEnd + 1}月${dayOfMonthEnd}日")
        try {
            if (timeStart?.toLong()!! > timeEnd?.toLong()!!) {
                ToastUtil.showLongToast("结束时间不能小于开始时间")
                return
            }
        } catch (e: Exception) {
            ToastUtil.showShortToast("选择时间的有误")
        }
        Log.d("&&&&&&&&&&&", "【${year}年${monthOfYear + 1}月${dayOfMonth}日】——到——【${yearEnd}年${monthOfYearEnd + 1}月${dayOfMonthEnd}日】")
        Log.d("&&&&&&&&&&&", "【开始时间戳：${timeStart}】——到——【结束时间戳：${timeEnd}】")
        // A custom range is sent under the key "custom_time" as "start,end", the two timestamps
        // joined by a comma.
        projectCountFunnelViewModel.changeTime("custom_time", "$timeStart,$timeEnd")
    }

}
