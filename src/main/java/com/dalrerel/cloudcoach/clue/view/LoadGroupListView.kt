/*
 * First-load callbacks: loadComplete gets a non-null ClueGroupList; loadFail gets nullable text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueGroupList
import com.dalrerel.cloudcoach.comm.view.BaseView

interface LoadGroupListView: BaseView {
    fun loadComplete(it: ClueGroupList);
    fun loadFail(t:String?);
}
