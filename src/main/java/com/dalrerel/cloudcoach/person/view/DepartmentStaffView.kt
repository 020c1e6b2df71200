/*
 * Callbacks for three operations: fetching an AuthInfoItem list, a batch invite, and deleting a
 * user. Each operation has one success method and one failure method, and every failure carries a
 * nullable message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.AuthInfoItem

interface DepartmentStaffView : BaseView{

    fun onHaveAuthNumber(item: List<AuthInfoItem>?)
    fun onHaveAuthNumberFail(t: String?)
    fun onBatchInviteSuccee()

    fun onBatchInviteFail(t: String?)

    /**
     * Receives the deleted user's id as a nullable string.
     */
    fun onDeleteUser(userid: String?)

    fun onDeleteUserFail(t: String?)

}
