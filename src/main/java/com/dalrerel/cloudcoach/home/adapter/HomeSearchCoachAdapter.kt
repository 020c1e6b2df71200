/*
 * Binds coach search entries into HomeSearchCoachViewHolder rows. There is a single holder type
 * whose look depends on searchType: 1 shows the plain name, the image and a gray card background.
 * Any other value shows a label built from project_name, hides the image and uses a different
 * background. Taps on the card are sent to the HomeSearchView from getView().
 */
package com.dalrerel.cloudcoach.home.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewholder.HomeSearchCoachViewHolder

class HomeSearchCoachAdapter(context: Context) : BaseAdapter<HomeSearchItem?>(context) {
    private var searchType = 0
    fun setSearchType(tpye: Int) {
        searchType = tpye
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeSearchCoachViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder, position: Int
    ) {
        val holder1 = holder as HomeSearchCoachViewHolder
        val homeSearchItem = dataList?.get(position)
        if (searchType == 1) {
            holder1.searchName?.text = homeSearchItem?.name
            holder1.searchImg?.visibility = View.VISIBLE
            // The cast to HomeSearchView happens only on tap, so getView() must return one by
            // then.
            holder1.tipInfoLayout?.background = context?.resources?.getDrawable(R.drawable.ch_gray_card_back)
        } else {
            // With project_name null, name is shown as it is; when project_name is set, it is
            // shown after a fixed bracketed prefix and name is ignored.
            if (homeSearchItem?.project_name == null) {
                holder1.searchName?.text = homeSearchItem?.name
            } else {
                holder1.searchName?.text = "【辅导】${homeSearchItem?.project_name}"
            }
            // Both branches set the visibility and the background, so a recycled holder never
            // keeps the other mode's look.
            holder1.searchImg?.visibility = View.GONE
            holder1.tipInfoLayout?.background = context?.resources?.getDrawable(R.drawable.ch_institutional_back_shape)
        }
        holder1.tipInfoLayout?.setOnClickListener {
            val homeSearchView = getView() as HomeSearchView
            homeSearchView.onItemClick(homeSearchItem)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_search_list_coach_item
    }
}
