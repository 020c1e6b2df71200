/*
 * A single-choice variant of MultiSelectLevelDialog. It swaps in SingleMultiStageAdapter and its
 * own chip layout, and it passes the first selected entry, not the list, to its own
 * SelectListener.
 */
package com.dalrerel.cloudcoach.widget.autolayoutview

import android.content.Context

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.MultiStageAdapter
import com.dalrerel.cloudcoach.comm.adapter.SingleMultiStageAdapter
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.manager.AppManager

import com.afollestad.materialdialogs.MaterialDialog

class SingleSelectLevelDialog(context: Context) :
    MultiSelectLevelDialog(context) {
    /**
     * Separate from the base listener, which this show never reads, so callers must register
     * through this class's setSelectListener.
     */
    private var listener: SelectListener? = null

    override fun getSelectAdapter(): MultiStageAdapter {
        return SingleMultiStageAdapter(context!!)
    }


    override fun show() {
        val builder = MaterialDialog.Builder(context!!)
            .titleColor(context!!.resources.getColor(R.color.first_title_color))
            .positiveText("确定")
            .negativeText("取消")

        builder.customView(view!!, true)
            .onPositive { _, _ ->
                val data = adapter?.getData()

                if (data != null && data.isEmpty()) {
                    AppManager.showCommDialogMessage(context, "没有选择任何数据")
                    return@onPositive
                }
                // Passes only the first entry of the selection; a null selection gives null.
                listener?.onSelect(data?.get(0))
            }.build().show()

        loadSub("")
    }

    interface SelectListener {
        fun onSelect(data: CommSelectMultistage?)
    }

    fun setSelectListener(listener: SelectListener) {
        this.listener = listener
    }

    override fun getSelectLayoutId(): Int {
        return R.layout.ch_single_stage_selected_item
    }
}
