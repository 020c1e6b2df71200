/*
 * Generic view type joining BaseView with the ViewCallbacks.RequiredFieldsView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface RequiredFieldsView<T> : BaseView, ViewCallbacks.RequiredFieldsView<T> {
}
