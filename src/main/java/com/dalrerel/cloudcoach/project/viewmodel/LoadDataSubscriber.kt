/*
 * Passes the outcome of loadData's request to a LoadItemView: each parsed bean, which may be null,
 * goes to loadComplete, and an error message goes to loadFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.model.ProjectCountBottleneckBean

class LoadDataSubscriber(private val view:LoadItemView<ProjectCountBottleneckBean>):RxSubscriber<ProjectCountBottleneckBean?>(){
    override fun _onNext(t: ProjectCountBottleneckBean?) {
        view.loadComplete(t)
    }

    override fun _onError(msg: String?) {
        view.loadFail(msg)
    }

}
