/*
 * Generic view type joining BaseView with the ViewCallbacks.ReimbursementListView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface ReimbursementListView<T> : BaseView, ViewCallbacks.ReimbursementListView<T> {

}
