/*
 * Loads the project filter options and hands them to a RefreshListView. It posts a token and
 * module name to the filter-list method. It turns the response into CommFilterDataEntity items and
 * keeps only the keys projects use. The kept list, or an error message, then goes to the view.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.client.model.CommFilterDataEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientFilterViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension

class ProjectFilterViewModel(baseView: BaseView) : ClientFilterViewModel(baseView) {
    companion object {
        const val METHOD = "pp.module.get_filter_list"
    }
    override fun loadFilter() {
        val map = getParams()
        val view = view as RefreshListView<CommFilterDataEntity>
        val data = JSONExtension.toJSONString(map)
        // The response is written back to JSON and parsed as an entity array. An exception in
        // either step ends the stream with an error instead of a list.
        doPostNoDialog(METHOD, data)?.map {
            val json = JSONExtension.toJSONString(it)
            val values = JSONExtension.parseArray(json, CommFilterDataEntity::class.java)
            val result = ArrayList<CommFilterDataEntity>()
            // Only these filter keys apply to projects
            values.forEach { value ->
                when(value.key) {
                    "level_id","close_status","funnel_model_id","d_id","m_id","stage","create_m_id","trade_id_all" -> {
                        // Matching entries keep their response order, and duplicates are kept too.
                        // For example, keys stage, foo, level_id give stage, level_id.
                        result.add(value)
                    }
                }
            }
            result
        }?.subscribe(object : RxSubscriber<List<CommFilterDataEntity>?>() {
            override fun _onNext(t: List<CommFilterDataEntity>?) {
                view.refreshComplete(t)
            }
            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    override fun getParams(): HashMap<String, Any> {
        // Builds a fresh map and does not extend the parent's parameters, so only token and module
        // are sent.
        val map = hashMapOf<String, Any>()
        map["token"] = token
        map["module"] = "new_project_filter"
        return map
    }
}
