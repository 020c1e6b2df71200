/*
 * Generic view type joining BaseView with the ViewCallbacks.AddressView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface AddressView<T> : BaseView, ViewCallbacks.AddressView<T> {
}
