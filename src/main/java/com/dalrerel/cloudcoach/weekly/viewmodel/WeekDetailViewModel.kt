/*
 * Loads one task's details without a progress dialog and keeps the id so that refresh can send the
 * same request again. loadData posts the token and task_id as JSON and converts the reply into a
 * TaskDetail. WeekDetailLoadSubscriber then reports the result to the base view, which must be a
 * LoadItemView<TaskDetail>.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.weekly.entity.TaskDetail

import java.util.HashMap

class WeekDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    private var id: String? = null


    companion object {

        const val DETAIL_METHOD = "pp.task.task_particulars"

    }

    fun loadData(id: String?) {

        this.id = id

        val baseView1 = getBaseView() as LoadItemView<TaskDetail>

        var restParam = HashMap<String, Any>()

        restParam["token"] = getToken()

        // A null id is sent as an empty task_id.
        restParam["task_id"] = id ?: ""

        val observable =

            doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(restParam))

        observable?.map {

            // The reply object is written back to JSON and then parsed as TaskDetail, whatever
            // type doPostNoDialog emits.
            JSONExtension.parseObject(JSONExtension.toJSONString(it), TaskDetail::class.java)

        }?.subscribe(

            WeekDetailLoadSubscriber(baseView1)

        )

    }

    //id是必传字段
    fun refresh() {

        // Only an empty string stops the request; a null id, as before any load, still reaches
        // loadData and sends an empty task_id.
        if (id?.isEmpty() == true) {

            return

        }

        loadData(id)

    }

}
