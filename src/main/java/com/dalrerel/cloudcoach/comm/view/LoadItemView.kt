package com.dalrerel.cloudcoach.comm.view

interface LoadItemView<in T>:BaseView {
    /**
     * Same loadFail signature as LoadListView, so one override serves both.
     */
    fun loadComplete(t:T?)
    fun loadFail(t:String?)
}
