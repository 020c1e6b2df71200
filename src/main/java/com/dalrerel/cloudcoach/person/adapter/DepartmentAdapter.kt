/*
 * Lists departments with drill-down, edit and delete actions. Binding fills the name and hides the
 * delete button when `whether_del` is 0. A row tap goes through the open `onClickItem`, which
 * subclasses can replace. Edit packs the item and its id, parent id and parent name into a Bundle
 * for `DepartmentStaffEditActivity`. Delete asks for confirmation, then calls `deleteDep` on the
 * view model injected through `setDepartmentStaffViewModel`.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffEditActivity
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.person.viewholder.DepartmentViewHolder
import com.dalrerel.cloudcoach.person.viewmodel.DepartmentStaffViewModel
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

open class DepartmentAdapter(context: Context) : BaseAdapter<DepartmentItem?>(context) {
    /**
     * Stays null until the setter runs; while it is null, confirming a delete does nothing because
     * of the safe call.
     */
    private var departmentStaffViewModel: DepartmentStaffViewModel? = null

    fun setDepartmentStaffViewModel(departmentStaffViewModel: DepartmentStaffViewModel?) {
        this.departmentStaffViewModel = departmentStaffViewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_department_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return DepartmentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val vh: DepartmentViewHolder = holder as DepartmentViewHolder
        val item: DepartmentItem? = dataList?.get(position)
        vh.departmentName?.text = item?.name
        var isDefaultDep = false
        // Departments with a null `whether_del` or a non-zero value keep the delete button
        // visible; only 0 hides it.
        if(item != null && item.whether_del != null && item.whether_del == 0){
            isDefaultDep = true
        }
        if (isDefaultDep) {
            vh.deleteButton?.visibility = View.GONE
        } else {
            vh.deleteButton?.visibility = View.VISIBLE
        }

        // Routed through `onClickItem` so a subclass can change where a row tap leads without
        // rebinding the listener.
        vh.departmentLayout?.setOnClickListener(){itView ->
           onClickItem(item)
        }

        vh.editButton?.setOnClickListener(){
            var bundle = Bundle()
            // The cast requires the runtime `DepartmentItem` to be `Serializable`; a null item is
            // stored as null. The separate string extras are stored alongside it under their own
            // keys.
            bundle.putSerializable(Constants.DEP_ITEM, item as Serializable?)
            bundle.putString(Constants.DEP_ID, item?.id)
            // `DEP_PARENT_ID` carries the item's `parentid` here, unlike `onClickItem`, which
            // stores the item's own id under the same key.
            bundle.putString(Constants.DEP_PARENT_ID, item?.parentid)
            bundle.putString(Constants.DEP_PARENT_NAME, item?.dep_parent_name)
            ActivityUtils.startActivity(bundle,
                DepartmentStaffEditActivity::class.java,
                0,
                0)
        }

        vh.deleteButton?.setOnClickListener(){
            // `context` must be non-null at tap time, because `!!` throws otherwise.
            MaterialDialog.Builder(context!!)
                .title("确认")
                .content("是否删除该部门？")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    departmentStaffViewModel?.deleteDep(item?.id)
                }
                .negativeText("取消")
                .build()
                .show();
        }

    }

    /**
     * Opens `DepartmentStaffActivity` with the tapped department's own id under `DEP_PARENT_ID`.
     * For example, an item with id "7" starts the screen with parent id "7". A null item puts a
     * null string.
     */
    open fun onClickItem(item: DepartmentItem?){
        var bundle = Bundle()
        bundle.putString(Constants.DEP_PARENT_ID, item?.id)
        ActivityUtils.startActivity(bundle,
            DepartmentStaffActivity::class.java,
            0,
            0)
    }
}
