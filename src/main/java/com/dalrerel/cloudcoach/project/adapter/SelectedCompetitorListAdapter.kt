/*
 * Shows selected competitors, each row with a name, an editable amount and a delete button that
 * asks for confirmation. Binding fills a recycled row from the item at its position and attaches a
 * new text watcher to the amount field. Each edit is written back to the item's amount string and,
 * parsed as a number, into the shared data map under the item's comId.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.Competitor

open class SelectedCompetitorListAdapter(context: Context) :
    BaseAdapter<Competitor.ListDTO>(context) {

    /**
     * Amounts keyed by competitor comId. Only the amount watcher writes here, so competitors whose
     * amount was never edited have no entry.
     */
    var data = hashMapOf<String, Double>()

    override fun getLayoutId(): Int {
        return R.layout.ch_selected_competitor_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return SelectedCompetitorListAdapter.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var viewHolder = holder as SelectedCompetitorListAdapter.ViewHolder

        val dto = getDataList()?.get(position)
        viewHolder.competitorNameView?.text = dto?.name
        // On confirmation, the item at the position captured when the row was bound is removed and
        // the whole list is redrawn.
        viewHolder.delButton?.setOnClickListener {
            MaterialDialog.Builder(context!!)
                .title("提示信息")
                .content("确定要删除吗")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    getDataList()?.removeAt(position)
                    notifyDataSetChanged()
                }
                .build()
                .show()
        }
        // The row's previous watcher must be detached before setText. Otherwise setting this
        // item's amount would write it into the competitor the row showed before.
        viewHolder.amountWatcher?.let { viewHolder.amountEditView?.removeTextChangedListener(it) }
        viewHolder.amountEditView?.setText(dto?.amount ?: "")
        viewHolder.competitorNameView?.text = dto?.name

        viewHolder.amountEditView?.tag = dto
        val watcher =
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    var tagDto = viewHolder.amountEditView?.tag as Competitor.ListDTO
                    // 如果内容为空则赋值为0
                    if (s != null) {
                        if (s.isEmpty()) {
                            data.set(tagDto.comId ?: "", 0.00)
                        }
                    }
                    dto?.amount = s.toString()
                    // Text that is not a number is stored as 0.0. For example, "12.5" stores 12.5,
                    // while "abc" stores 0.0.
                    data.set(tagDto.comId ?: "", s.toString().toDoubleOrNull() ?: 0.00)
                }
            }
        viewHolder.amountWatcher = watcher
        viewHolder.amountEditView?.addTextChangedListener(watcher)
    }

    /**
     * Holds the row's views and the watcher attached on the last bind, so the next bind can remove
     * it.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var competitorNameView: TextView? = null
        var amountEditView: EditText? = null
        var delButton: TextView? = null
        var amountWatcher: TextWatcher? = null

        init {
            competitorNameView = itemView?.findViewById(R.id.competitorNameView)
            amountEditView = itemView?.findViewById(R.id.amountEditView)
            delButton = itemView?.findViewById(R.id.delButton)

        }
    }
}
