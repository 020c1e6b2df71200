package com.dalrerel.cloudcoach.comm.view

interface LoadPlanDetailView<in T>:BaseView {
    fun loadDetailComplete(t:T?)
    /**
     * Named loadPlanFail, so it doesn't merge with other views' loadFail.
     */
    fun loadPlanFail(t: String?)
}
