/*
 * Reports a tree chart as a title and an ArrayList<Any> of entries, or a failure message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface TreeCharsView : BaseView {
    fun onTreeSuccess(title: String?, jsArray: ArrayList<Any>?);
    fun onLoadFail(msg: String?);

}
