/*
 * Backs a checkable list of contract product types in which a row flagged isFooter shows a summed
 * amount instead of details. onBindViewHolder resets each recycled row and then fills it from its
 * model. A checkbox tap either re-checks the box in edit mode or goes through selectIitem to
 * selectChecked. selectChecked flips the model's isChecked and reports the row's positonIndex to
 * the registered CallBack. Selection lives on the model objects, so it survives rebinding only
 * while the same objects stay in dataList.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectTypeModel
import com.dalrerel.cloudcoach.business.contract.viewholder.CreatContractProductTypeViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractProductTypeAdapter(context: Context) :
    BaseAdapter<ContractProjectTypeModel>(context) {

    /**
     * Stays null until setCallBack is called; until then toggles still change the model but notify
     * nobody.
     */
    private var callBack: CallBack? = null
    /**
     * When true, a tap cannot change the selection: the click handler puts the checkbox back to
     * checked and leaves the model untouched.
     */
    var isEdite = false
    var itemSelectIndex = 0
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatContractProductTypeViewHolder(itemView)
    }

    /**
     * Text for the footer's total, e.g. "12.5" renders as the total-amount label, then 12.5, then
     * the ten-thousand unit character.
     */
    var moreMoney: String? = "0"
    var isReceivable: Boolean? = false
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as CreatContractProductTypeViewHolder
        val item = dataList?.get(position)
        // Records the bound position on the model so selectChecked can report it later without
        // being given the position.
        item?.positonIndex = position
        // A null item also falls into the footer branch, because null == false is false.
        if (item?.isFooter == false) {
            // Every view is reset to its default first because holders are recycled and may still
            // carry a previous row's grey, disabled or checked state.
            viewHolder?.numberText?.visibility = View.VISIBLE
            viewHolder?.typeName?.visibility = View.VISIBLE
            viewHolder?.creatPeopleText?.visibility = View.VISIBLE
            viewHolder?.totalMoney?.visibility = View.VISIBLE
            viewHolder?.creatTimeText?.visibility = View.VISIBLE
            viewHolder?.auditTimeText?.visibility = View.VISIBLE
            viewHolder?.productMoney?.visibility = View.GONE
            viewHolder?.checked?.visibility = View.VISIBLE
            viewHolder?.checked!!.isChecked = false
            viewHolder?.checked?.setBackgroundColor(Color.parseColor("#ffffff"))
            viewHolder?.checked?.isEnabled = true
            viewHolder.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))

            if (item.isChecked) {
                viewHolder.checked!!.isChecked = true
            } else {
                // An unchecked row marked isSssociation is greyed out and its checkbox disabled,
                // so it cannot be picked.
                if (item.isSssociation) {
                    viewHolder?.checked?.setBackgroundColor(Color.parseColor("#f2f2f2"))
                    viewHolder?.itemView?.setBackgroundColor(Color.parseColor("#f2f2f2"))
                    viewHolder?.checked?.isEnabled = false
                } else {
                    viewHolder?.checked!!.isChecked = false
                }
            }
            viewHolder?.numberText?.text = "编号:" + item?.number
            viewHolder?.typeName?.text = "类型:" + item?.type_name
            viewHolder?.creatPeopleText?.text = "负责人:" + item?.realname
            viewHolder?.totalMoney?.text = "总价(万):" + item?.amount
            viewHolder?.creatTimeText?.text = "创建日期:" + item?.addtime_str
            viewHolder?.auditTimeText?.text = "审核日期:" + item?.audittime_str
        } else {
            // Footer rows hide all detail fields and the checkbox, showing only the total from
            // moreMoney.
            viewHolder?.checked?.visibility = View.GONE
            viewHolder?.numberText?.visibility = View.GONE
            viewHolder?.typeName?.visibility = View.GONE
            viewHolder?.creatPeopleText?.visibility = View.GONE
            viewHolder?.totalMoney?.visibility = View.GONE
            viewHolder?.creatTimeText?.visibility = View.GONE
            viewHolder?.auditTimeText?.visibility = View.GONE
            viewHolder?.productMoney?.visibility = View.VISIBLE
            viewHolder?.productMoney?.text = "合计金额:$moreMoney" + "万"
            viewHolder.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))

        }

        // Each bind attaches a new listener that replaces the old one, so the handler always acts
        // on this bind's item.
        viewHolder?.checked?.setOnClickListener {
            // The tap has already toggled the box; forcing it back to true keeps it checked in
            // edit mode, and an unchecked box turns checked on screen only.
            if (isEdite) {
                viewHolder?.checked?.isChecked = true
            } else {
                selectIitem(item as ContractProjectTypeModel, viewHolder)

            }
        }

    }


    private fun selectChecked(
        item: ContractProjectTypeModel,
        holder: CreatContractProductTypeViewHolder?,
        adapter: ContractProductTypeAdapter
    ) {
        // Flips the model and the checkbox together; e.g. a checked item with positonIndex 3
        // becomes unchecked and the callback receives (3, false, item). No callback fires when
        // positonIndex is null.
        if (item.isChecked) {
            item.isChecked = false
            holder?.checked?.isChecked = false
            item.positonIndex?.also {
                adapter.callBack?.praise(it, false, item)
            }
        } else {
            item.isChecked = true
            holder?.checked?.isChecked = true
            item.positonIndex?.also {
                adapter.callBack?.praise(it, true, item)
            }

        }
    }

    private fun selectIitem(
        item: ContractProjectTypeModel,
        viewHolder: CreatContractProductTypeViewHolder
    ) {
        selectChecked(item, viewHolder, this)
    }

    fun setCallBack(value: CallBack) {
        callBack = value
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_contract_product_type_layout
    }

    /**
     * Receives the row index, the new selection state and the item after each toggle.
     */
    interface CallBack {
        fun praise(index: Int, isSelect: Boolean, item: ContractProjectTypeModel)
    }

}
