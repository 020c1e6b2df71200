/*
 * Joins the BaseView marker with the ViewCallbacks.LoadSucessView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface LoadSucessView : BaseView, ViewCallbacks.LoadSucessView {

}
