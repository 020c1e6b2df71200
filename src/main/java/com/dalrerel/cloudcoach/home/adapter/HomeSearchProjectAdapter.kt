/*
 * Shows home search results in a list whose rows all use one of two layouts, chosen by the
 * searchType flag that the host sets through setSearchType. getItemViewType turns that flag into a
 * view type, and onCreateViewHolder inflates the hint layout or the project layout for it.
 * onBindViewHolder then casts the holder to match and binds the item. Each row's click goes to the
 * adapter's host view, cast to HomeSearchView, with the bound item. Type and binding both read the
 * flag, so it applies to every row at once, and the rows must be rebound after it changes.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchProjectHintViewHolder
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchProjectViewHolder

class HomeSearchProjectAdapter(context: Context) :
    BaseAdapter<HomeSearchItem>(context) {
    /**
     * 1 selects hint rows; any other value, including the default 0, selects project-result rows.
     */
    private var searchType = 0
    fun setSearchType(tpye: Int) {
        searchType = tpye
    }

    override fun getLayoutId(): Int = R.layout.ch_home_search_list_project_item

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeSearchProjectViewHolder(itemView)
    }

    /**
     * This branch must agree with getItemViewType, because the holder was built for the type that
     * method returned; if the flag changes without a rebind, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // dataList?.get gives null only when the list itself is null, and the !! below then
        // throws, so the list must be set before any bind.
        val item = dataList?.get(position)
        if (searchType == 1) {
            val hintViewHolder = holder as HomeSearchProjectHintViewHolder
            // The click is forwarded to the adapter's host view, not the clicked item view
            hintViewHolder.itemView.setOnClickListener { (getView() as HomeSearchView).onItemClick(item) }
            hintViewHolder.bindView(item!!, position)
        } else {
            val searchProjectViewHolder = holder as HomeSearchProjectViewHolder
            searchProjectViewHolder.itemView.setOnClickListener { (getView() as HomeSearchView).onItemClick(item) }
            searchProjectViewHolder.bindView(searchProjectViewHolder, item!!)
        }
    }

    /**
     * Any view type other than the two known ones falls through to the project layout, so the
     * default case builds the same holder as ITEM_TYPE_RESULT.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == HomeSearchItem.ITEM_TYPE_RESULT) {
            val searchDepartmentView: View = LayoutInflater.from(context)
                .inflate(R.layout.ch_home_search_list_project_item, parent, false)
            return HomeSearchProjectViewHolder(searchDepartmentView)
        } else if (viewType == HomeSearchItem.ITEM_TYPE_HINT) {
            val searchHintView: View = LayoutInflater.from(context)
                .inflate(R.layout.ch_home_search_list_project_hint_item, parent, false)
            return HomeSearchProjectHintViewHolder(searchHintView)
        }
        val searchProjectView: View = LayoutInflater.from(context)
            .inflate(R.layout.ch_home_search_list_project_item, parent, false)
        return HomeSearchProjectViewHolder(searchProjectView)
    }

    /**
     * All in-range positions share one type; for example, with searchType 1 every row is
     * ITEM_TYPE_HINT. Positions outside the list defer to the base class, and dataList!! throws if
     * the list was never set.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= 0 && position < dataList!!.size) {
            return if (searchType == 1) {
                HomeSearchItem.ITEM_TYPE_HINT
            } else HomeSearchItem.ITEM_TYPE_RESULT
        }
        return super.getItemViewType(position)
    }
}
