/*
 * Shows funnel items as a single-choice list in which each row has a name, product names, an
 * amount range in 万, and an image used as a checkbox. Tapping a row clears isChecked on every
 * item, marks the tapped one, replaces checkData with that item keyed by its position, and redraws
 * the list. Binding reads the isChecked flags, while getSelected reads checkData.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectFunnelItemBean

class ProjectSelectFunnelAdapter(context: Context) : BaseAdapter<ProjectFunnelItemBean>(context) {

    /**
     * Starts empty, so getSelected returns an empty list until a row is tapped.
     */
    var checkData: HashMap<String, ProjectFunnelItemBean> = HashMap()


    override fun getLayoutId(): Int {
        return R.layout.ch_project_select_funnel_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * 多选框点击的状态
     */
    fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }

    fun getSelectedResId(): Int {
        return R.mipmap.ch_clientdetail_contact_selected_ico
    }

    fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder as ViewHolder
        val dataList = dataList
        val funnel = dataList?.get(position)
        holder.funnelName?.text = funnel?.name
        holder.funnelInfo?.text = funnel?.product_ids_name

        // For example, minimum_money 10 and maximum_amount 50 show "10万 - 50万"; a null value
        // prints as "null".
        holder.funnelMoney?.text = "${funnel?.minimum_money}万 - ${funnel?.maximum_amount}万"
        if (funnel?.isChecked == true) {
            holder.checkbox?.setImageResource(getCheckResId())
        } else {
            holder.checkbox?.setImageResource(getUnCheckResId())
        }
        holder.itemView?.setOnClickListener {
            this@ProjectSelectFunnelAdapter.dataList?.forEach {
                it.isChecked = false
            }
            funnel?.isChecked = true
            // Clearing before the put keeps at most one entry; a null item leaves it empty even
            // though every item was unchecked.
            checkData.clear()
            if (funnel != null) checkData[position.toString()] = funnel
            // A full refresh is needed to redraw the previously checked row, wherever it is, with
            // the unchecked icon.
            notifyDataSetChanged()
        }


    }


    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var funnelName: TextView? = itemView?.findViewById(R.id.funnelName)
        var funnelInfo: TextView? = itemView?.findViewById(R.id.funnelInfo)
        var funnelMoney: TextView? = itemView?.findViewById(R.id.funnelMoney)
        var layoutView: LinearLayout? = itemView?.findViewById(R.id.layoutView)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
    }

    /**
     * Copies the values into a new list, so changing the result leaves checkData alone.
     */
    fun getSelected(): ArrayList<ProjectFunnelItemBean> {
        val list = arrayListOf<ProjectFunnelItemBean>()
        list.addAll(checkData.values)
        return list
    }
}
