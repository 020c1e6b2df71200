/*
 * Receives a possibly null list of GongHaiTypeEntity, or a nullable failure text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.clue.model.GongHaiTypeEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

interface GongHaiView: BaseView {
    fun loadGongHaiSuccess(t: List<GongHaiTypeEntity>?);
    fun onLoadFail(t:String?);
}
