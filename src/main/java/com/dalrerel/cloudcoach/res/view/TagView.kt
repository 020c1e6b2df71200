/*
 * Callback reporting an added tag, possibly null, or an optional failure message.
 */
package com.dalrerel.cloudcoach.res.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.res.entity.ResTagEntity

interface TagView : BaseView {

    fun onAddSuccess(tag : ResTagEntity?)

    fun onAddFail(t: String?)

}
