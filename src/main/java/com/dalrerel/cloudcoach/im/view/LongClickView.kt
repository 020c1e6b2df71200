/*
 * Declares a view contract that receives the long-clicked item of type T.
 */
package com.dalrerel.cloudcoach.im.view

import com.dalrerel.cloudcoach.im.comm.view.BaseView

interface LongClickView<T> : BaseView {
    fun onLongClick(t: T)
}
