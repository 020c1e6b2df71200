/*
 * Generic view type joining BaseView with the ViewCallbacks.ShareItemView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface ShareItemView<T> : BaseView, ViewCallbacks.ShareItemView<T> {
}
