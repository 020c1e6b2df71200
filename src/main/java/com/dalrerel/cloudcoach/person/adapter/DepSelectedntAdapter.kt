/*
 * Shows a list of department items as transfer targets and turns taps into EventBus events. Each
 * bind fills the name and shows the right-hand icon only when `whether_dep` is exactly 0. Tapping
 * the icon posts `OnDepSelectedRefresh` with the bound item right away. Tapping the row first
 * shows a confirmation dialog, and only its positive button posts `OnDepSelectedTransfer`. The
 * adapter keeps no reference to whoever subscribes to these events.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.person.viewholder.DepSelectedViewHolder
import org.greenrobot.eventbus.EventBus

class DepSelectedntAdapter(context: Context) : BaseAdapter<DepartmentItem?>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_dep_selected_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return DepSelectedViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val vh: DepSelectedViewHolder = holder as DepSelectedViewHolder
        // A null `dataList` yields a null item, so the row shows no name and no icon; `position`
        // must be within the list's range.
        val item: DepartmentItem? = dataList?.get(position)
        vh.departmentName?.text = item?.name
        var isShowEnterIcon = false
        // A null `whether_dep` or any value other than 0, such as 1, keeps the icon hidden.
        if(item != null && item.whether_dep != null && item.whether_dep == 0){
            isShowEnterIcon = true
        }
        if (isShowEnterIcon) {
            vh.imageRightView?.visibility = View.VISIBLE
        } else {
            vh.imageRightView?.visibility = View.GONE
        }

        // The lambda captures the item from this bind; a null item is posted as is.
        vh.imageRightView?.setOnClickListener() {itView ->
            EventBus.getDefault().post(Event.OnDepSelectedRefresh(item))//切换部门
        }

        vh.departmentLayout?.setOnClickListener(){
            // `context` must be non-null when the row is tapped, because `!!` throws otherwise.
            MaterialDialog.Builder(context!!)
                .title("确认")
                .content("是否转移到此部门？")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    EventBus.getDefault().post(Event.OnDepSelectedTransfer(item))//转让部门

                }
                .negativeText("取消")
                .build()
                .show();
        }
    }
}
