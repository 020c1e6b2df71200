/*
 * Shows client search entries in one of two forms chosen by searchType: 1 gives hint rows and any
 * other value gives result rows. getItemViewType maps searchType to ITEM_TYPE_HINT or
 * ITEM_TYPE_RESULT, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder casts the holder using the same searchType, so the view type and the cast agree
 * while searchType is unchanged. Taps on a row go to the HomeSearchView returned by getView().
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
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchClientHintViewHolder
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchClientViewHolder

class HomeSearchClientAdapter(context: Context) : BaseAdapter<HomeSearchItem?>(context) {
    private var searchType = 0

    /**
     * Set this before the data is shown or refreshed: holders that already exist keep the layout
     * of the old type, but onBindViewHolder casts them by the new one.
     */
    fun setSearchType(tpye: Int) {
        searchType = tpye
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeSearchClientViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder, position: Int
    ) {
        // The item is read at bind time and captured by the click listener, so a tap reports the
        // item this row was bound to.
        val LocalSearchClickRecord = dataList?.get(position)
        if (searchType == 1) {
            val homeSearchClientHintViewHolder = holder as HomeSearchClientHintViewHolder
            holder.itemView.setOnClickListener {
                // getView() must return a HomeSearchView, or the cast throws when the row is
                // tapped.
                val homeSearchView = getView() as HomeSearchView
                homeSearchView.onItemClick(LocalSearchClickRecord)
            }
            // The cast removes the nullable type, so a null entry in dataList throws here.
            homeSearchClientHintViewHolder.bindView(LocalSearchClickRecord as HomeSearchItem, position)
        } else {
            val holder1 = holder as HomeSearchClientViewHolder
            holder.itemView.setOnClickListener {
                val homeSearchView = getView() as HomeSearchView
                homeSearchView.onItemClick(LocalSearchClickRecord)
            }
            holder1.bindView(holder1, LocalSearchClickRecord as HomeSearchItem)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_search_list_client_item
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        if (viewType == HomeSearchItem.ITEM_TYPE_RESULT) {
            val itemView: View = LayoutInflater.from(context).inflate(
                R.layout.ch_home_search_list_client_item, parent, false
            )
            return HomeSearchClientViewHolder(itemView)
        } else if (viewType == HomeSearchItem.ITEM_TYPE_HINT) {
            val itemView2: View = LayoutInflater.from(context).inflate(
                R.layout.ch_home_search_list_client_hint_item, parent, false
            )
            return HomeSearchClientHintViewHolder(itemView2)
        }
        // Any view type other than the two handled above falls back to the result layout and
        // holder.
        val itemView: View = LayoutInflater.from(context).inflate(
            R.layout.ch_home_search_list_client_item, parent, false
        )
        return HomeSearchClientViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // dataList must not be null here. For example, with 3 items and searchType 1, positions 0
        // to 2 get ITEM_TYPE_HINT, and positions outside the list get the base class's type.
        if (position >= 0 && position < dataList?.size!!) {
            return if (searchType == 1) HomeSearchItem.ITEM_TYPE_HINT else HomeSearchItem.ITEM_TYPE_RESULT
        }
        return super.getItemViewType(position)
    }

}
