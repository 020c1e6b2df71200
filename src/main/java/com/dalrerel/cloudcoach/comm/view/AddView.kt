/*
 * Joins the BaseView marker with the ViewCallbacks.AddView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface AddView : BaseView, ViewCallbacks.AddView {

}
