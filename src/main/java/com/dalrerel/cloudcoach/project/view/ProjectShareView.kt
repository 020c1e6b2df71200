/*
 * Shows an editable split of the total `amount` across partners, with one inflated row per
 * PartnersDTO holding a money box and a rate box that are kept in step. setData rebuilds every row
 * and wires its delete, text and focus listeners. Typing in a box writes both splitMoney and
 * splitRate on the model and refreshes the other box. Leaving a box runs calcAll, which recomputes
 * every rate from its money and gives a lone zero row the remainder. lastFocusId decides which
 * watcher acts, and checkSum validates the totals before callers read the list.
 */
package com.dalrerel.cloudcoach.project.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel.PartnersDTO
import com.dalrerel.cloudcoach.project.viewholder.ProjectDetailShareListViewHolder
import kotlin.math.pow

class ProjectShareView : LinearLayout {

    /**
     * Total treated as 100% by calcRate and calcMoney; for example, with amount 200 a money value
     * of 50 maps to rate 25. While it is 0, every derived rate is 0.
     */
    var amount: Double = 0.0
    /**
     * Sum of every splitMoney, refilled by calcAllAmount, so it is only current right after that
     * runs.
     */
    var allAmount: Double = 0.0

    /**
     * Id of the box that last gained focus; 0 silences both watchers. Rows come from the same
     * layout, so this tells amount from rate but not which row.
     */
    private var lastFocusId: Int = 0

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
    }

    /**
     * Model list whose indexes match viewList and each holder's currPosition.
     */
    private var currList: ArrayList<PartnersDTO> = ArrayList()
    private val viewList: ArrayList<ProjectDetailShareListViewHolder> = ArrayList()

    /**
     * Clears both lists and all child views first, so a null list leaves an empty view and
     * repeated calls never stack rows.
     */
    fun setData(list: List<PartnersDTO>?) {
        currList.clear()
        viewList.clear()

        if (list != null) {
            currList.addAll(list)
        }

        removeAllViews()

        list?.forEachIndexed { index, partnersDTO ->
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.ch_project_detail_share_list_item, null)
            val viewHolder = ProjectDetailShareListViewHolder(view)

            viewHolder.splitNameView?.text = "分摊人：${partnersDTO.realname}"
            viewHolder.splitDeptNameView?.text = "部门：${partnersDTO.depName}"
            // Null money or rate is shown as 0.
            var j = getValue(partnersDTO.splitMoney)
            var k = getValue(partnersDTO.splitRate)
            viewHolder.amountEditTextView?.setText(String.format("%.6f", j))
            viewHolder.rateEditTextView?.setText(String.format("%.2f", k))
            viewHolder.currPosition = index
            if (partnersDTO.isSys == 1) {
                viewHolder.delButton?.visibility = View.INVISIBLE
            } else {
                viewHolder.delButton?.visibility = View.VISIBLE
            }
            viewHolder.data = partnersDTO
            viewHolder.currPosition = index
            // Delete confirms first, then removes this row's model entry and rebuilds every row. A
            // copy is passed to setData because setData clears currList before adding from its
            // argument; passing currList itself would empty it.
            viewHolder.delButton?.setOnClickListener {
                MaterialDialog.Builder(context)
                    .also {
                        it.title("提示信息")
                        it.content("确定要删除吗？")
                        it.positiveText("确定")
                        it.negativeText("取消")
                        it.onPositive { dialog, which ->
                            currList.removeAt(viewHolder.currPosition)
                            val newList: ArrayList<PartnersDTO> = ArrayList()
                            newList.addAll(currList)
                            setData(newList)
                        }
                    }
                    .show()
            }

            viewHolder.rateEditTextView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Acts only while a rate box has focus, so setText calls made by code do not loop
                // back. Example: with amount 200, typing 25 stores rate 25.0 and money 50.0, and
                // the amount box shows "50.000000". If the text fails to parse, the catch leaves
                // the model unchanged.
                override fun afterTextChanged(s: Editable?) {
                    // 比例
                    if (lastFocusId == viewHolder.rateEditTextView?.id) {
                        try {
                            val divideMoney = getValue(s.toString())
                            currList[viewHolder.currPosition].splitRate = divideMoney
                            currList[viewHolder.currPosition].splitMoney = calcMoney(divideMoney)
                            if (lastFocusId != viewHolder.amountEditTextView?.id) {
                                viewHolder.amountEditTextView?.setText(
                                    String.format(
                                        "%.6f",
                                        currList[viewHolder.currPosition].splitMoney
                                    )
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }

            })

            // Gaining focus arms the amount watcher; losing it reconciles all rows through
            // calcAll.
            viewHolder.amountEditTextView?.onFocusChangeListener =
                OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        lastFocusId = viewHolder.amountEditTextView?.id ?: 0
                    } else {
                        calcAll()
                    }
                }
            viewHolder.rateEditTextView?.onFocusChangeListener =
                OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        lastFocusId = viewHolder.rateEditTextView?.id ?: 0
                    } else {
                        calcAll()
                    }
                }

            viewHolder.amountEditTextView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Mirror of the rate watcher. With amount 200, typing 50 stores money 50.0 and
                // rate 25.0, and the rate box shows "25.00".
                override fun afterTextChanged(s: Editable?) {
                    // 金额
                    if (lastFocusId == viewHolder.amountEditTextView?.id) {
                        try {
                            val divideMoney = getValue(s.toString())
                            currList[viewHolder.currPosition].splitMoney = divideMoney
                            currList[viewHolder.currPosition].splitRate = calcRate(divideMoney)
                            if (lastFocusId != viewHolder.rateEditTextView?.id) {
                                viewHolder.rateEditTextView?.setText(
                                    String.format(
                                        "%.2f",
                                        currList[viewHolder.currPosition].splitRate
                                    )
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }

            })

            viewList.add(viewHolder)

            addView(view)
        }

        calcAll()
    }

    private fun getValue(value: String?): Double? {
        if (TextUtils.isEmpty(value)) {
            return 0.0
        }
        return value?.toDouble()
    }

    private fun getValue(value: Double?): Double? {
        if (value == null) {
            return 0.0
        }
        return value
    }


    /**
     * Returns money as a percentage of amount, and returns 0 instead of dividing when amount is 0.
     */
    private fun calcRate(money: Double?): Double? {
        if (amount == 0.0) {
            return 0.0
        }
        return (((money ?: 0).toDouble() / amount) * 100);
    }

    /**
     * Inverse of calcRate: rate 25 with amount 200 gives 50.0.
     */
    private fun calcMoney(rate: Double?): Double? {
        return ((rate ?: 0).toDouble() * amount) / 100
    }

    /**
     * Returns the live model list, so edits made in the rows show up in it.
     */
    fun getDataList(): List<PartnersDTO> {
        return currList
    }

    /** The same list as getSelected(), for callers that read it as a property. */
    val selected: ArrayList<CommMember>
        @JvmName("selectedMembers") get() = getSelected()

    /**
     * Builds a new list on every call, mapping each partner's userid and realname onto a Member.
     */
    fun getSelected(): ArrayList<CommMember> {
        var result = ArrayList<CommMember>()
        var currList = getDataList()
        currList.forEach {
            var member = Member()
            member.id = it.userid
            member.name = it.realname
            result.add(member)
        }
        return result
    }


    /**
     * Returns an empty string when both checks pass, otherwise the first failing message. Example:
     * three rates of 33.33 sum to 99.99, so the rate check fails.
     */
    fun checkSum(): String {

        var rateSum = 0.0
        currList.forEach {

            rateSum += it.splitRate ?: 0.0
        }
        // The rate total must be 100 at the two decimals the rate boxes show, as the amount check
        // below is rounded too.
        if (round(rateSum, 2) != 100.0) {
            return "分摊比例不为100%，请检查"
        }

        calcAllAmount()
        Log.d("allAmount", allAmount.toString())
        // 金额浮点数求和，精确到小数点第六位四舍五入
        if (round(allAmount, 6) != round(amount, 6)) {
            return "分摊金额不等于合同额，请检查"
        }

        return ""
    }

    /**
     * Scales, rounds to the nearest whole number, then scales back: round(12.3456, 2) gives
     * 1234.56, then 1235, then 12.35.
     */
    fun round(value: Double, places: Int): Double {
        require(places >= 0)
        val factor = 10.0.pow(places.toDouble())
        return Math.round(value * factor) / factor
    }

    private fun calcAllAmount() {
        allAmount = 0.0

        currList.forEach {

            allAmount = allAmount.plus(it.splitMoney ?: 0.0)
        }
    }

    /**
     * Recomputes allAmount, refreshes both boxes of every row from its money, and counts the rows
     * whose money is 0.
     */
    private fun calcAll() {
        // The rows share their field ids, so the watchers are kept quiet while every row is
        // refilled; the model is set here instead.
        val focusId = lastFocusId
        lastFocusId = 0
        calcAllAmount()

        var count = 0
        var lastZeroPosition = 0

        if (viewList.size > 0) {
            viewList.forEachIndexed { index, it ->

                val partnersDTO = currList[index]
                var r = calcRate(partnersDTO.splitMoney)
                var v = getValue(partnersDTO.splitMoney)
                // With no amount yet every rate would be 0, so the loaded rates are kept.
                if (amount != 0.0) partnersDTO.splitRate = r

                if (v == 0.0) {
                    count += 1
                    lastZeroPosition = index
                }

                it.rateEditTextView?.setText(String.format("%.2f", r))
                it.amountEditTextView?.setText(String.format("%.6f", v))
            }
        }

        // 只有一项金额为0时，由该项补足剩余金额
        if (count == 1) {
            // Example: amount 100 and other rows 30 and 50 give allAmount 80, so the zero row gets
            // 20 and rate 20.
            var v = amount - allAmount
            val it = viewList[lastZeroPosition]
            val partnersDTO = currList[lastZeroPosition]
            partnersDTO.splitMoney = v
            var r = calcRate(partnersDTO.splitMoney)
            partnersDTO.splitRate = r
            it.rateEditTextView?.setText(String.format("%.2f", r))
            it.amountEditTextView?.setText(String.format("%.6f", v))
        }
        // Restoring the saved id lets the focused box's watcher keep working after the refresh.
        lastFocusId = focusId
    }
}
