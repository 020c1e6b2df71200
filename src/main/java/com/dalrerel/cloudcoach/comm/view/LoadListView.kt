package com.dalrerel.cloudcoach.comm.view

interface LoadListView<in T>:BaseView {

    /**
     * The list may arrive as null, not only as empty.
     */
    fun loadComplete(list: List<T>?)
    fun loadFail(t:String?)
}
