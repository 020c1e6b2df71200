/*
 * Joins the BaseView marker with the ViewCallbacks.RefreshOperationView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface RefreshOperationView : BaseView, ViewCallbacks.RefreshOperationView {

}
