package com.dalrerel.cloudcoach.comm.view

interface RefreshOperationView:BaseView {

    /**
     * Success carries no payload, only the signal that the operation finished.
     */
    fun refreshOperationSucess()
    fun refreshOperationFail(t:String?)
}
