/*
 * Joins the BaseView marker with the ViewCallbacks.DelView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface DelView : BaseView, ViewCallbacks.DelView {

}
