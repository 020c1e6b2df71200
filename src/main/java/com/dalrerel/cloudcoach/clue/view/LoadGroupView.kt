/*
 * First-load callbacks: a possibly null ClueGroupItem list, or nullable failure text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface LoadGroupView: BaseView {
    fun loadComplete(list: List<ClueGroupItem>?);
    fun loadFail(t: String?);
}
