package com.dalrerel.cloudcoach.comm.view

/**
 * Contravariant in T, so a LoadTypeView<Any> also serves narrower types.
 */
interface LoadTypeView<in T>:BaseView {

    fun loadTypeComplete(t:T?)
    fun loadFail(t:String?)

}
