package com.dalrerel.cloudcoach.comm.view

interface VersionInfoItemView<T> : BaseView {
    /**
     * T is the type of the loaded version data.
     */
    fun loadVersionComplete(t: T)
    fun loadFail(errorMessage: String)
}
