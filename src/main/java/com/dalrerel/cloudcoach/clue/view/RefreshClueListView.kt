/*
 * Refresh callbacks mirroring the load ones: refreshComplete gets a non-null CluePrivateList,
 * refreshFail nullable text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.CluePrivateList
import com.dalrerel.cloudcoach.comm.view.BaseView

interface RefreshClueListView<T> : BaseView{
    fun refreshComplete(it: CluePrivateList);
    fun refreshFail(t: String?);
}
