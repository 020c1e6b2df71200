/*
 * Receives the home search results. These are an item click, full search results, fuzzy results
 * and recent searches, and the last three each have their own failure callback carrying a message.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem

interface HomeSearchView : BaseView {
    fun onItemClick(item: HomeSearchItem?)
    fun onSearchSuccess(list: List<HomeSearchItem>?)
    fun onSearchFail(t: String?)
    fun onFuzzySearch(list: List<HomeSearchItem>?)
    fun onFuzzySearchFail(t: String?)
    fun onRecentlySearch(list: List<HomeSearchItem>?)
    fun onRecentlySearchFail(t: String?)
}
