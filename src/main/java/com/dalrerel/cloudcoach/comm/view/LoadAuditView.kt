/*
 * Joins the BaseView marker with the ViewCallbacks.LoadAuditView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface LoadAuditView : BaseView, ViewCallbacks.LoadAuditView {
}
