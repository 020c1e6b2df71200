/*
 * Joins the BaseView marker with the ViewCallbacks.SetSearchEditTextView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface SetSearchEditTextView : BaseView, ViewCallbacks.SetSearchEditTextView {
}
