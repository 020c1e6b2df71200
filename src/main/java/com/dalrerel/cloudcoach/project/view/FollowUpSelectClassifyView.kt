/*
 * Callbacks for the classification picker, split into two success and failure pairs. One pair
 * covers loading the list and the other covers deleting an entry.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity

interface FollowUpSelectClassifyView : BaseView {
    fun onClassifySelectSuccess(list: ArrayList<FollowClassifyEntity>?)
    fun onClassifySelectFail(msg: String?)
    fun onClassifyDelSuccess(t: String?)
    fun onClassifyDelFail(msg: String?)
}
