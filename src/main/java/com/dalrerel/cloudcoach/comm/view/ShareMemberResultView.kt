/*
 * Joins the BaseView marker with the ViewCallbacks.ShareMemberResultView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.CommShareModel

interface ShareMemberResultView : BaseView, ViewCallbacks.ShareMemberResultView {

}
