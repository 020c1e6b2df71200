/*
 * Binds home menu entries into rows with a count and a name, hiding the divider line under the
 * last row so the list has no trailing separator.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.model.HomeMenuBean

class HomeMenuAdapter(context: Context) : BaseAdapter<HomeMenuBean>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_home_meun_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeMeunViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder as HomeMeunViewHolder
        val bean = dataList?.get(position)
        // In Kotlin, toString on a nullable value yields the text "null" when the bean or its num
        // is missing.
        holder.num?.text = bean?.num.toString()
        holder.name?.text = bean?.name
        try {
            // Visibility is set in both branches because rows are recycled. With four entries only
            // position 3 hides its divider, and a failed lookup also leaves it hidden.
            if(position == dataList!!.size-1){
                holder.line?.visibility = View.GONE
            }else{
                holder.line?.visibility = View.VISIBLE
            }
        }catch (e: IndexOutOfBoundsException){
            holder.line?.visibility = View.GONE
        }

    }

    class HomeMeunViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var num = itemView?.findViewById<TextView>(R.id.num)
        var name = itemView?.findViewById<TextView>(R.id.name)
        var line = itemView?.findViewById<TextView>(R.id.line)

    }

}
