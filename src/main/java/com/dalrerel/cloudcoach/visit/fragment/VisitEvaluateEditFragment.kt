/*
 * Runs a two-page visit evaluation form, first the effect list and then the trust list, and saves
 * each page through EvaluateViewModel. The view model loads the data and calls back
 * refreshComplete, then later onSaveSuccess or onSaveFail. The step field moves from 1 to 2 after
 * the first save, and it decides which list and type code saveData sends. Before the trust page is
 * saved, a dialog collects a start and end time. The date picker callback writes those times into
 * fields shared with that dialog.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitEffectEntity
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.visit.viewmodel.EvaluateViewModel
import com.dalrerel.cloudcoach.visit.widget.EvaluateSummaryEditView
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import kotlinx.android.synthetic.main.visit_evaluate_edit_layout.view.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

open class VisitEvaluateEditFragment : BaseFragment(), RefreshItemView<String>, EvaluateSummaryEditView.ViewStep, SaveView  {
    private var visitCompleteListener: VisitCompleteListener? = null

    /**
     * Called by the summary view on each page change: the up button is disabled on the first page,
     * and the next button's label changes on the last one.
     */
    override fun onStep(isFirst: Boolean?, isEnd: Boolean?) {
        view?.upButton!!.isEnabled = !(isFirst ?: false)
        if (isEnd ?: false) {
            view?.nextButton!!.text = "提交试卷"
        } else {
            view?.nextButton!!.text = "下一步"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_evaluate_edit_layout
    }

    var visitId: String = ""
    private val evaluateViewModel: EvaluateViewModel by lazy {
        EvaluateViewModel(this)
    }
    /**
     * Holds 1 while the effect page is being edited and 2 after that page saves successfully.
     */
    private var step = 1

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view?.nextButton!!.text = "下一步"
        this.view?.shareButton!!.visibility = View.GONE
        this.view?.nextButton?.setOnClickListener {
            // The next button moves through the inner pages and only saves when the summary view
            // reports its last page.
            if (this.view?.evaluateSummaryView!!.isLast() == false) {
                this.view?.evaluateSummaryView!!.next()
            } else {
                // The trust evaluation needs the visit time confirmed before saving
                if (this.view?.evaluateSummaryView!!.title == "信任评估") {
                    selectTimeView()
                } else {
                    saveData()
                }
            }
        }

        this.view?.upButton!!.setOnClickListener {
            this.view?.evaluateSummaryView!!.up()
        }
        // Binding happens before loadData, so the onStep callbacks caused by later setData calls
        // reach this fragment.
        this.view?.evaluateSummaryView!!.bindViewStep(this)
        loadData()
    }

    /**
     * Times are in seconds since the epoch, and 0 means not yet chosen, which is what the confirm
     * button checks for.
     */
    var startTimesp: Int? = 0
    var endTimesp: Int? = 0

    fun selectTimeView() {
        val inflater = LayoutInflater.from(activity)
        val msgView = inflater.inflate(R.layout.ch_visited_detail_select_time_back_view, null)
        val msgTitle = msgView?.findViewById<TextView>(R.id.msgTitle)
        val dismiss = msgView?.findViewById<TextView>(R.id.dismissDialog)
        val sendBackButton = msgView?.findViewById<TextView>(R.id.sendBackButton)
        // These views are kept in fields so the date picker callback can write the chosen times
        // into them.
        fristSelect = msgView?.findViewById(R.id.fristSelectTime)
        secondSelect = msgView?.findViewById(R.id.secondSelectTime)
        msgTitle?.text = "请确认拜访时间"
        sendBackButton?.text = "确定"
        val dialog  = MaterialDialog.Builder(requireActivity())
            .customView(msgView, false)
            .cancelable(false)
            .show()

        fristSelect?.setOnClickListener {
            showDatePicker(true)
        }
        secondSelect?.setOnClickListener {
            showDatePicker(false)
        }

        dismiss?.setOnClickListener {
            dialog.dismiss()
        }
        sendBackButton?.setOnClickListener {
            // A single pick fills both times, because the picker callback always sets start and
            // end together.
            if (startTimesp == 0 || endTimesp == 0) {
                ToastUtils.alert(activity, "时间不能为空")
                return@setOnClickListener
            }
            // The times and the page title are handed to the view model before saveData runs.
            evaluateViewModel.startTimesp = startTimesp
            evaluateViewModel.endTimesp = endTimesp
            evaluateViewModel.title = view?.evaluateSummaryView!!.title
            saveData()
            dialog.dismiss()
        }
    }
    var fristSelect: TextView? = null
    var secondSelect: TextView? = null
    /**
     * This flag blocks a second wheel dialog from repeated taps, and it is cleared in both the
     * result callback and the create callback.
     */
    private var isShowDataPicker = false
    private fun showDatePicker(isStart: Boolean?) {
        if (isShowDataPicker) {
            return
        }
        isShowDataPicker = true
        val time: Long = if (TextUtils.isEmpty(0.toString())) 0 else 0.toString().toLong() * 1000
        // With time at 0, the default becomes the next whole hour; for example, 14:37:12 becomes
        // 15:00:00.
        val date: Date = if (time > 0) {
            Date(time)
        } else {
            Date().apply {
                seconds = 0
                minutes = 0
                hours += 1
            }
        }
        // java.util.Date gives years counted from 1900 and months starting at 0, and these values
        // are passed to the builder unchanged.
        WheelDialog.Builder(requireActivity())
            .setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, min ->
                val c = Calendar.getInstance()
                // Calendar months start at 0, so the wheel's month is reduced by one, and seconds
                // are fixed at 0.
                c.set(year, month - 1, day, hour, min, 0)
                isShowDataPicker = false
                if (isStart == true) {
                    fristSelect?.text = DateUtils.formatTime(c.timeInMillis)
                    // The window is always two hours: picking a start of 09:00 sets the end to
                    // 11:00, and picking an end of 11:00 sets the start to 09:00. Both values are
                    // stored as Int seconds.
                    startTimesp = (c.timeInMillis / 1000).toInt()
                    secondSelect?.text = DateUtils.formatTime(c.timeInMillis + 2 * 60 * 60 * 1000)
                    endTimesp = ((c.timeInMillis + 2 * 60 * 60 * 1000) / 1000).toInt()
                } else {
                    secondSelect?.text = DateUtils.formatTime(c.timeInMillis)
                    fristSelect?.text = DateUtils.formatTime(c.timeInMillis - 2 * 60 * 60 * 1000)
                    startTimesp = ((c.timeInMillis - 2 * 60 * 60 * 1000) / 1000).toInt()
                    endTimesp = (c.timeInMillis / 1000).toInt()
                }
            }.create {
                isShowDataPicker = false
            }.show()
    }

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener) {
        this.visitCompleteListener = visitCompleteListener
    }

    override fun refreshFail(t: String?) {

    }
    open override fun refreshComplete(t: String?) {
        // The first page shown after loading is the effect list, labelled with its title.
        view?.evaluateSummaryView!!.setData(evaluateViewModel.effectData?.effect, "效果评估")
    }

    private fun loadData() {
        evaluateViewModel.loadData(visitId)
    }

    /**
     * The first successful save switches to the trust list, and the second one reports the visitId
     * to the completion listener.
     */
    override fun onSaveSuccess(s: String?) {
        if (step == 1) {
            step += 1
            view?.evaluateSummaryView!!.setData(evaluateViewModel.effectData?.trust, "信任评估")
        } else {
            visitCompleteListener?.onComplete(visitId)
        }
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    private fun saveData() {
        // One value is collected per entry, in list order, and a null selectValue becomes an empty
        // string so positions stay aligned.
        val valList = ArrayList<String>()
        var list: List<VisitEffectEntity.EffectEntity> ?= null
        val type: String
        if (step == 1) {
            list = evaluateViewModel.effectData?.effect
            // The type code is "0" for the effect page and "1" for the trust page.
            type = "0"
        } else {
            list = evaluateViewModel.effectData?.trust
            type = "1"
        }
        list?.forEach {
            valList.add(it.selectValue ?: "")
        }
        // If effectData is null, list stays null and an empty value list is sent.
        evaluateViewModel?.saveData(visitId, type, valList)
    }
}
