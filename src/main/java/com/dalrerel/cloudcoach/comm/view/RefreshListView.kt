package com.dalrerel.cloudcoach.comm.view

interface RefreshListView<in T>:BaseView {
    /**
     * The whole list may arrive as null, not only as empty.
     */
    fun refreshComplete(list: List<T>?)
    fun refreshFail(t:String?)

}
