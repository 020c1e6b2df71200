/*
 * Shows contact search entries either as hint rows (searchType 1) or as result rows (any other
 * value). getItemViewType maps searchType to ITEM_TYPE_HINT or ITEM_TYPE_RESULT, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder casts the holder
 * using the same searchType, which keeps the cast in step with the view type while searchType is
 * unchanged. Row taps are passed to the HomeSearchView returned by getView().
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
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchContactHintViewHolder
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchContactViewHolder

class HomeSearchContactAdapter (context: Context) : BaseAdapter<HomeSearchItem>(context) {
    private var searchType = 0
    /**
     * Set this before the data is shown or refreshed: holders that already exist keep their old
     * layout, but binding casts them by the new type.
     */
    fun setSearchType(tpye: Int) {
        searchType = tpye
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeSearchContactViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The item read here is captured by the click listener, so a tap reports the entry this
        // row was bound to.
        val homeSearchItem = dataList?.get(position)
        if (searchType == 1) {
            val homeSearchContactHintViewHolder = holder as HomeSearchContactHintViewHolder
            holder.itemView.setOnClickListener {
                val homeSearchView = getView() as HomeSearchView
                homeSearchView.onItemClick(homeSearchItem)
            }
            // The hint holder also receives the row position; a null entry fails this cast.
            homeSearchContactHintViewHolder.bindView(homeSearchItem as HomeSearchItem, position)
        } else {
            val homeSearchContactViewHolder: HomeSearchContactViewHolder = holder as HomeSearchContactViewHolder
            holder.itemView.setOnClickListener {
                val homeSearchView = getView() as HomeSearchView
                homeSearchView.onItemClick(homeSearchItem)
            }
            // The result holder is passed itself, the item and the adapter's context.
            homeSearchContactViewHolder.bindView(homeSearchContactViewHolder, homeSearchItem as HomeSearchItem, context)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_search_list_contact_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == HomeSearchItem.ITEM_TYPE_RESULT) {
            val itemView: View = LayoutInflater.from(context).inflate(
                    R.layout.ch_home_search_list_contact_item, parent, false
            )
            return HomeSearchContactViewHolder(itemView)
        } else if (viewType == HomeSearchItem.ITEM_TYPE_HINT) {
            val itemView2: View = LayoutInflater.from(context).inflate(
                    R.layout.ch_home_search_list_contact_hint_item, parent, false
            )
            return HomeSearchContactHintViewHolder(itemView2)
        }
        // Any view type other than the two handled above falls back to the result layout and
        // holder.
        val itemView: View = LayoutInflater.from(context).inflate(
                R.layout.ch_home_search_list_contact_item, parent, false
        )
        return HomeSearchContactViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // dataList!! throws if the list is null. With 2 items and searchType 0, positions 0 and 1
        // get ITEM_TYPE_RESULT, and positions outside the list get the base class's type.
        return if (position >= 0 && position < dataList!!.size) {
            if (searchType == 1) HomeSearchItem.ITEM_TYPE_HINT else HomeSearchItem.ITEM_TYPE_RESULT
        } else super.getItemViewType(position)
    }
}
