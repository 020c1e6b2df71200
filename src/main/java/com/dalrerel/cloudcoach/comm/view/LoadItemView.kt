/*
 * Generic view type joining BaseView with the ViewCallbacks.LoadItemView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface LoadItemView<T> : BaseView, ViewCallbacks.LoadItemView<T> {
}
