/*
 * Generic view type joining BaseView with the ViewCallbacks.RefreshItemView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface RefreshItemView<T> : BaseView, ViewCallbacks.RefreshItemView<T> {

}
