/*
 * Delivers a searched ClueOpenEntity, which may be null, or a nullable failure text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.ClueOpenEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

interface ClueSearchView: BaseView {
    fun onLoadListSuccess(it: ClueOpenEntity?);
    fun onLoadListFail(t:String?);
}
