package com.dalrerel.cloudcoach.comm.view

interface IndustryView :BaseView{
    /**
     * Takes ArrayList, not List, so callers must pass ArrayList instances.
     */
    fun  onSuccess(firstList: ArrayList<String>?, secondList: ArrayList<List<String>>?)
    fun  onFail(msg: String?)

}
