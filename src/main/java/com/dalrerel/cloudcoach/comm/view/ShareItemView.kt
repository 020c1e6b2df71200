package com.dalrerel.cloudcoach.comm.view

interface ShareItemView<in T>:BaseView {
    fun refreshShareComplete(t:T?)
    /**
     * The failure message is a non-null String here, unlike the other views.
     */
    fun refreshFail(t:String)
}
