package com.dalrerel.cloudcoach.comm.view

/**
 * Has both onLoadFail and onFail, and implementers must handle both.
 */
interface PageView<in T>:BaseView {

    fun onFirstPageSuccess(t:List<T>?)
    fun onNextPageSuccess(t:List<T>?)
    fun onUpPageSuccess(t:List<T>?)
    fun onLoadFail(t:String?)

    fun onFail(t: String?)




    // 获取集团下部门数据
    fun loadDepartSuccess(t: List<T>?)


}
