/*
 * Callbacks that deliver a FunctionIntroducedItem list or a failure message. Unlike the sibling
 * views, both arguments are declared non-null.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.FunctionIntroducedItem

interface FunctionIntroducedView : BaseView{

    fun onLoadComplete(list: List<FunctionIntroducedItem>)

    fun onLoadFail(message: String)
}
