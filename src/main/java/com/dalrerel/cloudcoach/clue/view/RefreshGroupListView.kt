/*
 * Refresh callbacks: refreshComplete gets a non-null ClueGroupList, refreshFail gets nullable
 * text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueGroupList
import com.dalrerel.cloudcoach.comm.view.BaseView

interface RefreshGroupListView: BaseView {
    fun refreshComplete(it: ClueGroupList);
    fun refreshFail(t:String?);
}
