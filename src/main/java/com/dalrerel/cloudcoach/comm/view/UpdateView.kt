package com.dalrerel.cloudcoach.comm.view

interface UpdateView : BaseView{

    /**
     * Failure carries a message string.
     */
    fun onUpdateFail(data: String)

    fun onUpdateSuccess(data:Any)

}
