/*
 * Joins the BaseView marker with the ViewCallbacks.ShareMemberPartResultView callbacks in one
 * type.
 */
package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.CommShareModel

interface ShareMemberPartResultView : BaseView, ViewCallbacks.ShareMemberPartResultView {

}
