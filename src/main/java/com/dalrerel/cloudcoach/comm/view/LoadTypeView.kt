/*
 * Generic view type joining BaseView with the ViewCallbacks.LoadTypeView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface LoadTypeView<T> : BaseView, ViewCallbacks.LoadTypeView<T> {

}
