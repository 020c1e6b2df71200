/*
 * Told after a save, with either the saved id or a failure message.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface SaveView:BaseView{
    fun onSaveSuccess(id:String?)
    fun onSaveFail(msg:String?)
}
