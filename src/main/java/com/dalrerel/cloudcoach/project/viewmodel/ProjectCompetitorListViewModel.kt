/*
 * Sends competitor requests for a project: load the project's list, load competitor info, add or
 * save in bulk, add or edit one entry, and delete. The projectId and idString fields are set by
 * the caller and read by the list and delete requests. Load methods parse the response into beans
 * for a LoadItemView. Every write method reduces the response to its string form. The three add
 * and edit methods all report through AddView.onAddSuccess and onAddFail, so the callback alone
 * cannot tell which request succeeded. Each method casts the view before posting, so a view
 * without the needed interface fails before any request is sent.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCompetitorBean
import com.dalrerel.cloudcoach.project.model.ProjectCompetitorItemBean

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ProjectCompetitorListViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Read by loadCompetitorList and deleteCompetitor. If it is still null, toString() sends the
     * literal text "null" as project_id.
     */
    var projectId: String? = null
    /**
     * Only deleteCompetitor reads this, as the id of the entry to delete. The same toString() rule
     * applies when it is null.
     */
    var idString: String? = null

    companion object {
        //1加载竞争对手
        const val COM_LIST_METHOD = "pp.project.project_com_view"

        //2保存竞争对手
        const val EDITE_COMPETITOR_METHOD = "pp.project.project_com_save"

        //3添加竞争对手
        const val ADD_COMPETITOR_METHOD = "pp.project.project_com_add"

        //4删除竞争对手
        const val DELETE_COMPETITOR_METHOD = "pp.project.project_com_del"

        //新版保存
        const val SAVE_COM_METHOD = "pp.project.com_save"

        //获取竞争对手信息
        const val GET_COM_INFO_METHOD = "pp.project.com_info"


    }

    // 加载竞争对手
    fun loadCompetitorList() {
        // The request carries only the token and the project id.
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["project_id"] = projectId.toString();
        val view: LoadItemView<ProjectCompetitorBean> =
            getView() as LoadItemView<ProjectCompetitorBean>
        doPost(
            COM_LIST_METHOD,
            JSONExtension.toJSONString(map)
        )?.map<ProjectCompetitorBean> { o: Any? ->
            JSONExtension.parseObject(
                JSONExtension.toJSONString(o),
                ProjectCompetitorBean::class.java
            )
        }?.subscribe(object : RxSubscriber<ProjectCompetitorBean>() {
            override fun _onNext(t: ProjectCompetitorBean?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * 获取竞争对手的数据
     */
    fun loadSelectCompetitorData() {
        val map: HashMap<String, Any> = HashMap()
        // Only the token is sent, so this request does not depend on projectId.
        map["token"] = getToken()

        // The view is cast to LoadItemView with a different item type from loadCompetitorList, so
        // one view serves only one of the two loads.
        val view = this.view as LoadItemView<ProjectCompetitorItemBean>
        doPost(
            GET_COM_INFO_METHOD,
            JSONExtension.toJSONString(map)
        )?.map<ProjectCompetitorItemBean>(Function<Any?, ProjectCompetitorItemBean> {
            JSONExtension.parseObject(
                JSONExtension.toJSONString(it),
                ProjectCompetitorItemBean::class.java
            )
        })
            ?.subscribe(object : RxSubscriber<ProjectCompetitorItemBean>() {
                override fun _onNext(t: ProjectCompetitorItemBean?) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }

            })
    }

    /**
     * 添加竞争对手
     */
    fun addCompetitorData(array: ArrayList<HashMap<String, Any?>>) {
        val view: AddView = this.view as AddView
        // The whole list of entries goes under the single "info" key, with the token added beside
        // it, and is posted to the newer save endpoint.
        val map: HashMap<String, Any> = hashMapOf("info" to array)
        map["token"] = getToken()
        doPost(
            SAVE_COM_METHOD,
            JSONExtension.toJSONString(map)
        )?.flatMap<String> {
            // The response is passed on as whatever its toString() returns, with no parsing.
            return@flatMap Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }

    fun add(data: HashMap<String, Any?>) {
        val view: AddView = this.view as AddView
        // The token is written into the caller's own map, so that map carries it after the call.
        data["token"] = getToken()
        doPost(
            ADD_COMPETITOR_METHOD,
            JSONExtension.toJSONString(data)
        )?.flatMap<String> {
            return@flatMap Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }

    /**
     * Posts to the save endpoint, but reports through the same AddView callbacks as add.
     */
    fun edite(data: HashMap<String, Any?>) {
        val view: AddView = this.view as AddView
        // As in add, the caller's map gains the token.
        data["token"] = getToken()
        doPost(
            EDITE_COMPETITOR_METHOD,
            JSONExtension.toJSONString(data)
        )?.flatMap<String> {
            return@flatMap Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }

    /**
     * 删除竞争对手
     */
    fun deleteCompetitor() {
        // Delete uses DelView, unlike the write methods above, which use AddView.
        val view: DelView = this.view as DelView
        val map: HashMap<String, Any> = HashMap()
        // Both ids come from the fields, so idString and projectId must be set before calling.
        map["id"] = idString.toString()
        map["project_id"] = projectId.toString();
        map["token"] = getToken()

        doPost(
            DELETE_COMPETITOR_METHOD,
            JSONExtension.toJSONString(map)
        )?.flatMap<String> {
            return@flatMap Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }
}
