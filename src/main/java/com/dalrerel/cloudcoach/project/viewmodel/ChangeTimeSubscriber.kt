/*
 * Passes the result of a time-range change request to a RefreshItemView: the parsed bean, which
 * may be null, goes to refreshComplete, and an error message goes to refreshFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.model.ProjectCountBottleneckBean

class ChangeTimeSubscriber(private val view:RefreshItemView<ProjectCountBottleneckBean>):RxSubscriber<ProjectCountBottleneckBean?>(){
    override fun _onNext(t: ProjectCountBottleneckBean?) {
        view.refreshComplete(t)
    }

    override fun _onError(msg: String?) {
        view.refreshFail(msg)
    }
}
