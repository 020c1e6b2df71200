/*
 * Refresh callbacks: refreshComplete gets a possibly null ClueGroupItem list, refreshFail nullable
 * text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface RefreshGroupView: BaseView {
    fun refreshComplete(list: List<ClueGroupItem>?);
    fun refreshFail(t: String?);
}
