package com.dalrerel.cloudcoach.comm.view

/**
 * Contravariant in T, so an AddressView<Any> is also an AddressView<String>.
 */
interface AddressView <in T>:BaseView {
    fun  onSuccess(options1Items: List<T>?,options2Items: List<List<T>>?,options3Items: List<List<List<T>>>?)
    fun  onFail(msg: String?)
}
