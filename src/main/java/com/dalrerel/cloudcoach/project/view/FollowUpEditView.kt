/*
 * Adds the loading of existing follow-up data to the add callbacks it inherits from
 * FollowUpAddView.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.project.model.FollowEditLoadItem

interface FollowUpEditView : FollowUpAddView {

    fun onFollowLoadSuccess(item: FollowEditLoadItem?)
    fun onFollowLoadFail(msg: String?)

}
