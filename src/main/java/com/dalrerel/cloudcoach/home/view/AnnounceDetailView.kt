/*
 * Receives the outcome of loading an announcement's detail: the data on success, or a message on
 * failure.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.home.model.AnnounceDetailData

interface AnnounceDetailView : BaseView {
    fun onAnnounceSuccess(item: AnnounceDetailData?)
    fun onAnnounceFail(value: String?)
}
