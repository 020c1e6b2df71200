/*
 * Receives a loaded CarryDownBean on success, or a message when loading fails.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.home.model.CarryDownBean

interface CarryDownView : BaseView {
    fun onLoadSuccess(t: CarryDownBean?)
    fun onLoadFail(msg: String?)
}
