/*
 * Callback that receives a loaded expert detail bean or a failure message, both declared
 * non-nullable.
 */
package com.dalrerel.cloudcoach.res.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.res.entity.ResExpertDetailBean

interface ResExpertDetailView : BaseView {

    fun onLoadDetailSuccess(t: ResExpertDetailBean)

    fun onLoadDetailFail(t : String)

}
