/*
 * Shows a vertical list of competitor rows, one per CompetitorDTO, where each row's amount can be
 * edited and its rate is recomputed live. setData and add replace the backing list and call
 * refresh, which removes every row, inflates new ones and attaches their delete, focus and text
 * listeners. An edit writes the parsed amount into the matching DTO's splitMoney. calcAllRate then
 * sums all amounts plus amount and rewrites every row's rate. Row listeners find their DTO through
 * the holder's currPosition, so currList, viewList and the child views must stay in the same
 * order.
 */
package com.dalrerel.cloudcoach.project.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel.CompetitorDTO
import com.dalrerel.cloudcoach.project.viewholder.ProjectDetailCompetitorListViewHolder

class ProjectCompetitorView : LinearLayout {

    /**
     * Holds the id of the amount field that last gained focus; it is only written in this class.
     */
    private var lastFocusId = 0
    /**
     * Keys are the shown rows' comId values, with a null comId stored as an empty key; checkExist
     * reads it.
     */
    private var idList = HashMap<String, String>()
    private var currList: ArrayList<CompetitorDTO> = ArrayList()
    /**
     * Total set from outside. It is added to the denominator, and while it is 0.0 every rate shows
     * as zero.
     */
    var amount = 0.0
    /**
     * Sum of all rows' splitMoney plus amount. For example, amount 100 with rows of 50 and 50
     * gives 200, so each row's rate is 25.00.
     */
    var allAmount = 0.0
    /**
     * Holders kept in currList order; calcAllRate pairs them with DTOs by index.
     */
    private var viewList: ArrayList<ProjectDetailCompetitorListViewHolder> = ArrayList()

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
     * Clears currList before copying, so passing currList itself would leave it empty; callers
     * pass a fresh copy.
     */
    fun setData(list: List<CompetitorDTO>?) {
        currList.clear()
        if (list != null) {
            currList.addAll(list)
        }
        refresh()
    }

    private fun calcAllAmount() {
        allAmount = 0.0
        for (dto in currList) {
            allAmount += getValue(dto.splitMoney)
        }
        allAmount += amount
    }

    fun add(item: CompetitorDTO?) {
        // Copies the list because setData clears currList first; a null item only rebuilds the
        // rows.
        val list = ArrayList<CompetitorDTO>()
        list.addAll(currList)
        if (item != null) {
            list.add(item)
        }
        setData(list)
    }


    private fun getValue(value: String?): Double {
        return if (TextUtils.isEmpty(value)) {
            0.0
        } else {
            value!!.toDouble()
        }
    }

    private fun getValue(value: Double?): Double {
        return value ?: 0.0
    }

    private fun calcRate(money: Double?): Double {
        return if (amount == 0.0) {
            0.0
        } else {
            getValue(money) / allAmount * 100
        }
    }

    /**
     * Both getters return the live list itself, and caller changes show in the rows only after
     * refresh.
     */
    fun getDataList(): List<CompetitorDTO> {
        return currList
    }

    fun getSelected(): ArrayList<CompetitorDTO> {
        return currList
    }

    /**
     * Returns a fixed non-empty message when id matches a shown row's comId, otherwise an empty
     * string.
     */
    fun checkExist(id: String?): String {
        if (idList.containsKey(id)) {
            return "该竞争已经存在"
        }
        return ""
    }

    fun refresh() {
        removeAllViews()
        viewList.clear()
        allAmount = 0.0
        idList.clear()
        var i = 0
        for (dto in currList) {
            idList.put(dto.comId ?: "", dto.comId ?: "")
            val view = LayoutInflater.from(context).inflate(R.layout.ch_project_detail_competitor_list_item, null)
            val viewHolder: ProjectDetailCompetitorListViewHolder = ProjectDetailCompetitorListViewHolder(view)
            viewHolder.nameView?.text = "竞争对手：" + dto.name
            val value = getValue(dto.splitMoney)
            val value1 = getValue(dto.splitRate)
            viewHolder.amountEditTextView?.setText(String.format("%.6f", value))
            viewHolder.rateEditTextView?.setText(String.format("%.2f", value1))
            // Index into currList used by the delete, focus and text listeners; it stays valid
            // because every list change rebuilds all rows.
            viewHolder.currPosition = i
            val isSys = dto.isSys
            val delButton = viewHolder.delButton
            // When isSys is 1 the delete button is hidden but keeps its layout space.
            if (isSys != null && isSys == 1) {
                delButton?.visibility = View.INVISIBLE
            } else {
                delButton?.visibility = View.VISIBLE
            }
            delButton?.setOnClickListener {
                MaterialDialog.Builder(context)
                    .title("提示信息")
                    .content("确定要删除吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        currList.removeAt(viewHolder.currPosition)
                        // Copies the list for the same reason as in add, since setData clears
                        // currList.
                        val list = ArrayList<CompetitorDTO>()
                        list.addAll(currList)
                        setData(list)
                    }
                    .show()
            }

            viewHolder.amountEditTextView?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                val amountEditTextView = viewHolder.amountEditTextView
                // On losing focus the text is reformatted to six decimals, falling back to the
                // stored splitMoney when it does not parse; that setText also fires the text
                // watcher.
                if (hasFocus) {
                    lastFocusId = amountEditTextView?.id ?: 0
                } else {
                    val value = amountEditTextView?.text.toString().toDoubleOrNull()
                        ?: getValue(currList.get(viewHolder.currPosition).splitMoney)
                    amountEditTextView?.setText(String.format("%.6f", value))
                }
            }

            // Added after the initial setText, so filling the row does not trigger it.
            viewHolder.amountEditTextView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Text that fails to parse throws and is caught, leaving splitMoney and the
                    // rates unchanged.
                    try {
                        val money = getValue(s.toString())
                        val dto = currList.get(viewHolder.currPosition)
                        dto.splitMoney = money
                        calcAllRate()
                    } catch (e: Exception) {
                    }
                }
            })

            i++
            viewList.add(viewHolder)
            addView(view)
        }
        // Replaces the splitRate values shown above with rates computed from the current amounts.
        calcAllRate()
    }

    private fun calcAllRate() {
        calcAllAmount()
        val size = viewList.size
        // Stops the do-while from reading index 0 of an empty list.
        if (size <= 0) return
        var i = 0
        do {
            var rate = calcRate(currList.get(i).splitMoney)
            viewList.get(i).rateEditTextView?.setText(String.format("%.2f", rate))
            i++
        } while (i < size)
    }


}
