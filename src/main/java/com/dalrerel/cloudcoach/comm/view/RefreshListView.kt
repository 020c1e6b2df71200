/*
 * Generic view type joining BaseView with the ViewCallbacks.RefreshListView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface RefreshListView<T> : BaseView, ViewCallbacks.RefreshListView<T> {
}
