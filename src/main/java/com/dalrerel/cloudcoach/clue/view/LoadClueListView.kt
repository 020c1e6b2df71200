/*
 * First-load callbacks: loadComplete gets a non-null CluePrivateList; loadFail gets nullable text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.CluePrivateList
import com.dalrerel.cloudcoach.comm.view.BaseView

interface LoadClueListView<T> : BaseView{
    fun loadComplete(it: CluePrivateList);
    fun loadFail(t: String?);
}
