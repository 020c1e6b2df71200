package com.dalrerel.cloudcoach.comm.view

/**
 * Unlike PageView, it has no up-page or department callbacks.
 */
interface NewPageView<in T>:BaseView {

    fun onFirstPageSuccess(t:List<T>?)
    fun onNextPageSuccess(t:List<T>?)
    fun onFail(t:String?)


}
