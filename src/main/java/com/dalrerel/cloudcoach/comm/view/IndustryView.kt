/*
 * Joins the BaseView marker with the ViewCallbacks.IndustryView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface IndustryView : BaseView, ViewCallbacks.IndustryView {
}
