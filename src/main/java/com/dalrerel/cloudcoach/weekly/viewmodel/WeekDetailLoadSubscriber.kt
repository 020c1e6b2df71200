/*
 * Passes a loaded TaskDetail, which may be null, to the view's loadComplete, and an error message
 * to loadFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.weekly.entity.TaskDetail

class WeekDetailLoadSubscriber(private var view: LoadItemView<TaskDetail>) :
    RxSubscriber<TaskDetail>() {

    override fun _onNext(t: TaskDetail?) {

        view.run {

            loadComplete(t)

        }

    }

    override fun _onError(msg: String) {

        view.run {

            loadFail(msg)

        }


    }

}
