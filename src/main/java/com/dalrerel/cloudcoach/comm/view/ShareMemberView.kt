/*
 * Joins the BaseView marker with the ViewCallbacks.ShareMemberView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.CommShareModel

interface ShareMemberView : BaseView, ViewCallbacks.ShareMemberView {

}
