/*
 * Receives a possibly null SourceEntity list, or nullable failure text on error.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.SourceEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

interface SourceView: BaseView {
    fun onLoadSuccess(t: List<SourceEntity>?);
    fun onLoadFail(t:String?);
}
