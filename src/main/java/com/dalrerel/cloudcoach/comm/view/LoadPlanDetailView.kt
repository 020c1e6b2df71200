/*
 * Generic view type joining BaseView with the ViewCallbacks.LoadPlanDetailView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface LoadPlanDetailView<T> : BaseView, ViewCallbacks.LoadPlanDetailView<T> {
}
