/*
 * Binds one editable row per competitor, showing its split amount and percentage share, and keeps
 * the DTOs in step with typing. The amount watcher writes the typed value into its row's DTO and
 * then recomputes every DTO's rate. Rates come from calcRate, which first resets amount to the sum
 * of all splitMoney values. When an amount field loses focus, that row is reformatted from the
 * stored data.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import java.util.WeakHashMap
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel
import com.dalrerel.cloudcoach.project.viewholder.ProjectDetailCompetitorListViewHolder

class ProjectDetailCompetitorListAdapter(context: Context) :
    BaseAdapter<ProjectCloseInfoModel.CompetitorDTO>(context) {

    /**
     * 关闭项目金额
     */
    var amount = 0.0

    /**
     * Remembers the watcher attached to each amount field so that a recycled view's old watcher
     * can be detached on rebind; the weak keys let entries go along with their views.
     */
    private val amountWatchers = WeakHashMap<View, TextWatcher>()

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val h = holder as ProjectDetailCompetitorListViewHolder
        // This must run before the setText calls below, otherwise the previous row's watcher would
        // write this row's text into that other position's DTO.
        h.amountEditTextView?.let { v -> amountWatchers[v]?.let { v.removeTextChangedListener(it) } }
        val dto = dataList?.get(position)

        h.nameView?.text = "竞争对手：" + dto?.name
        val money = getValue(dto?.splitMoney)
        val rate = getValue(dto?.splitRate)
        h.amountEditTextView?.setText(String.format("%.6f", money))
        h.rateEditTextView?.setText(String.format("%.2f", rate))

        h.amountEditTextView?.tag = position
        h.rateEditTextView?.tag = position

        // The delete button shows only when isSys is exactly 0; a null or any other value hides it
        // but keeps its space.
        val isSys = if (dto?.isSys != null && dto.isSys == 0) 1 else 0
        if (isSys == 1) {
            h.delButton?.visibility = View.VISIBLE
        } else {
            h.delButton?.visibility = View.INVISIBLE
        }

        // 输入金额时同步更新金额和比例
        val amountWatcher = object : TextWatcher {
            override fun afterTextChanged(editStr: Editable?) {
                try {
                    val money = getValue(editStr.toString())
                    dataList?.get(position)?.splitMoney = money
                    // Any edit changes the total, so every rate is recomputed; for example,
                    // amounts 300 and 100 give rates 75 and 25. The rate fields themselves are not
                    // refreshed here.
                    dataList?.forEach { it.splitRate = calcRate(it.splitMoney) }
                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        h.amountEditTextView?.addTextChangedListener(amountWatcher)
        h.amountEditTextView?.let { amountWatchers[it] = amountWatcher }

        // On blur, shows the stored amount and a rate recomputed from the current totals; dto is
        // the one captured at bind time.
        h.amountEditTextView?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val money = getValue(dto?.splitMoney)
                val rate = calcRate(money)
                h.amountEditTextView?.setText(String.format("%.6f", money))
                h.rateEditTextView?.setText(String.format("%.2f", rate))
            }
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectDetailCompetitorListViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_detail_competitor_list_item
    }

    private fun getValue(value: String?): Double? {
        // Null or empty text counts as 0.0.
        return if (TextUtils.isEmpty(value)) 0.0 else value?.toDouble()
    }

    private fun getValue(value: Double?): Double? {
        return value ?: 0.0
    }

    private fun calcRate(money: Double?): Double? {
        this.calcCountMoney()
        // With a zero total, this division gives NaN, or Infinity for a nonzero amount.
        val rate = (money ?: 0).toDouble() / this.amount * 100
        return rate
    }

    private fun calcMoney(rate: Double?): Double? {
        // Inverse of calcRate using the last computed total: rate 25 with amount 400 gives 100.
        return (rate ?: 0).toDouble() * this.amount / 100
    }

    private fun calcCountMoney() {
        amount = 0.0
        val list = dataList

        if (list != null) {
            for (dto in list) {
                this.amount += (dto.splitMoney ?: 0).toDouble()
            }
        }

    }
}
