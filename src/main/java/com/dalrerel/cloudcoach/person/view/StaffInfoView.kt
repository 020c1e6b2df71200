/*
 * Success and failure callback pairs for three operations: loading a StaffInfoItem, setting a
 * manager that returns a StaffSetManagerItem, and sending an invite. Every failure carries a
 * nullable message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.StaffInfoItem
import com.dalrerel.cloudcoach.person.model.StaffSetManagerItem

interface StaffInfoView : BaseView {

    fun onLoadDataSuccess(item: StaffInfoItem?)

    fun onLoadFail(t: String?)

    fun onSetManagerSuccess(data: StaffSetManagerItem?)

    fun onSetManagerFail(t: String?)

    fun onInviteSuccee()

    fun onInviteFail(t: String?)
}
