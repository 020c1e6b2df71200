/*
 * Generic view type joining BaseView with the ViewCallbacks.RefreshItemListView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface RefreshItemListView<T> : BaseView, ViewCallbacks.RefreshItemListView<T> {

}
