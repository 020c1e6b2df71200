package com.dalrerel.cloudcoach.comm.view

/**
 * Contravariant in T, so a view of a supertype accepts narrower items.
 */
interface RefreshItemView<in T>:BaseView {

    fun refreshComplete(t:T?)
    fun refreshFail(t:String?)
}
