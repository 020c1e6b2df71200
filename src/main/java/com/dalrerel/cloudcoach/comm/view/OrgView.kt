/*
 * Joins the BaseView marker with the ViewCallbacks.OrgView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.OrgEntity

interface OrgView : BaseView, ViewCallbacks.OrgView {

}
