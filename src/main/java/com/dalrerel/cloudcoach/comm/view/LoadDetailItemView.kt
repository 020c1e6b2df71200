package com.dalrerel.cloudcoach.comm.view

/**
 * Contravariant in T, so a view of a supertype accepts narrower items.
 */
interface LoadDetailItemView<in T>:BaseView {

    fun loadDetailComplete(t:T?)
    fun loadFail(t:String?)
}
