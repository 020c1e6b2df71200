/*
 * Generic view type joining BaseView with the ViewCallbacks.LoadListView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface LoadListView<T> : BaseView, ViewCallbacks.LoadListView<T> {

}
