/*
 * Loads the log information for one project by posting the logs method. It hands the parsed
 * ClueOtherInfoEntity, or the error message, to the attached LoadItemView.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueOtherInfoEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class ProjectLogInfoViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.project.logs"
    }

    fun loadData(id: String?) {
        val view = baseView as LoadItemView<ClueOtherInfoEntity>
        val params = HashMap<String, Any?>()
        params["token"] = token
        // When id is null the request carries only the token, with no project_id.
        if (id != null) {
            params["project_id"] = id
        }
        // The response is serialized back to JSON and parsed as a single ClueOtherInfoEntity
        // before it reaches the view.
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params), true)?.map {
            val json = JSONExtension.toJSONString(it)
            Log.d("***********", json)
            JSONExtension.parseObject(json, ClueOtherInfoEntity::class.java)
        }?.subscribe(object : RxSubscriber<ClueOtherInfoEntity>() {
            override fun _onNext(t: ClueOtherInfoEntity) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

}
