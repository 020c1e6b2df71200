/*
 * Callback a view implements to learn whether an apply request succeeded.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ApplyView: BaseView{
    fun onApplySuccess(id: String?)
    fun onApplyFail(msg:String?)
}
