/*
 * Shows one text line per row for the entries of a search-top model, using the layout and view
 * holder handed to BaseAdapter.
 */
package com.dalrerel.cloudcoach.business.home.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.model.HomeSearchTopModel
import com.dalrerel.cloudcoach.business.home.viewholder.HomeBusinessSearchTopViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

class HomeBusinessSearchTopAdapter(context: Context) : BaseAdapter<HomeSearchTopModel.ListEntity>(context) {
    private val bottomDialog by lazy { CommBottomDialog(context) }
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeBusinessSearchTopViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_search_top_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as HomeBusinessSearchTopViewHolder).apply {
            val model = dataList?.get(position)
            // toString on the nullable name always yields a String, so a missing model or name
            // still sets text.
            itemText?.text = model?.name.toString()
        }
    }

}
