/*
 * Two pairs of success and failure callbacks: one pair for a verification step and one pair for
 * retrieving the password.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface RetrievePasswordView : BaseView {

    fun onVerifySuccess()

    fun onVerifyFail(t: String?)

    fun onRetrieveSuccess()

    fun onRetrieveFail(t: String?)
}
