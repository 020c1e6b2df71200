/*
 * Callbacks a member detail screen implements to receive the loaded bean or an error message.
 */
package com.dalrerel.cloudcoach.member.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.member.model.MemberDetailBean

interface MemberDetailView :BaseView{
    fun onLoadDetailSuccess(t: MemberDetailBean?)
    fun onLoadDetailFail(t: String?)
}
