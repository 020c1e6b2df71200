/*
 * Callback delivering the loaded resource type list, which may be null, or an optional failure
 * message.
 */
package com.dalrerel.cloudcoach.res.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.res.entity.ResTypeEntity

interface ResTypeView : BaseView {

    fun onLoadResTypeSuccess(list: List<ResTypeEntity>?)

    fun onLoadResTypeFail(msg: String?)
}
