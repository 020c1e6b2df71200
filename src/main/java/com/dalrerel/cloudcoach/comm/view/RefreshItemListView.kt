package com.dalrerel.cloudcoach.comm.view

interface RefreshItemListView<in T>:BaseView {

    fun refreshListComplete(list: List<T>?)
    /**
     * Same refreshFail signature as RefreshItemView, so one override serves both.
     */
    fun refreshFail(t:String?)
}
