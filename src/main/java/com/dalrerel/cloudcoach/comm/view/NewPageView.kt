/*
 * Generic view type joining BaseView with the ViewCallbacks.NewPageView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface NewPageView<T> : BaseView, ViewCallbacks.NewPageView<T> {

}
