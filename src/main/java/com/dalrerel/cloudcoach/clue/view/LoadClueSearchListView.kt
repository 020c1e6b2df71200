/*
 * First-load callbacks: a possibly null ClueListSub list, or nullable failure text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueListSub
import com.dalrerel.cloudcoach.comm.view.BaseView

interface LoadClueSearchListView: BaseView {
    fun loadComplete(list: List<ClueListSub>?);
    fun loadFail(t:String?);
}
