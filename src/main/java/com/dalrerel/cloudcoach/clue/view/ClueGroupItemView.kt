/*
 * Receives loaded ClueGroupListItem entries, possibly null, or a nullable failure text on error.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueGroupListItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface ClueGroupItemView: BaseView{
    fun onLoadGroupSuccess(t: List<ClueGroupListItem>?);
    fun onLoadFail(t:String?);
}
