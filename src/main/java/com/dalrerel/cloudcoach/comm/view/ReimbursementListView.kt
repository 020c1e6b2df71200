package com.dalrerel.cloudcoach.comm.view

interface ReimbursementListView<in T>:BaseView {

    /**
     * Results come as a HashMap of untyped values, not as T.
     */
    fun loadComplete(map: HashMap<String,Any?>?)
    fun loadFail(t:String?)
}
