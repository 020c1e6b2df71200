package com.dalrerel.cloudcoach.comm.view

interface RequiredFieldsView<in T>:BaseView {
    /**
     * item is typed T, not T?, unlike the other views' success callbacks.
     */
    fun loadRequiredFields(item: T)
    fun loadFail(t:String?)

}
