/*
 * Loads lists of project people for selection screens, and each function posts the token plus its
 * own ids to a different server method. The result is a List<PeopleBean> handed to a view that
 * must implement ProjectPeopleListView. Each response is re-serialized to JSON and parsed as an
 * array of PeopleBean. The functions differ in how they shape the list: loadData prepends a fixed
 * entry, the two selection loaders sort by key, and loadLogicPeopleData passes the parse result
 * through unchanged. No state is kept between calls; each result or error message goes straight to
 * onLoadSuccess or onLoadFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.parseArray
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.project.model.PeopleBean
import com.dalrerel.cloudcoach.project.view.ProjectPeopleListView
import io.reactivex.rxjava3.core.Observable

class ProjectPeopleListViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val LIST_METHOD = "pp.project.logic_people_list"
        const val PARENT_LIST_METHOD = "pp.project.people_parent"
        const val SELECT_PEOPLE_METHOD = "pp.logicAnalyse.action_plan_people"
        const val PROJECT_FUNNEL_TO_USER_LIST = "pp.projectFunnel.to_user_list"
    }

    /**
     * Missing project or people ids are sent as empty strings, so the request always has all three
     * keys.
     */
    fun loadData(projectId: String?, people_id: String?) {
        val param = hashMapOf<String, Any>()
        param["project_id"] = projectId ?: ""
        param["people_id"] = people_id ?: ""
        param["token"] = getToken()
        val view = getView() as ProjectPeopleListView
        doPost(
            PARENT_LIST_METHOD, param.toJSONString()
        )
            ?.flatMap {
                // The fixed entry goes in first and the server entries follow it. If list2 is
                // null, only the fixed entry is emitted. Example: two people from the server give
                // a three-item list whose first id is "0".
                val list = mutableListOf<PeopleBean>()
                val list2 = it.toJSONString().parseArray(PeopleBean::class.java)

                // leading entry meaning "none"
                PeopleBean().let {
                    it.id = "0"
                    it.name = "无"
                    list.add(it)
                }
                if (list2 != null) {
                    list.addAll(list2)
                }

                Observable.just(list)
            }
            ?.subscribe(object : RxSubscriber<List<PeopleBean>>() {
                override fun _onNext(t: List<PeopleBean>) {
                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onLoadFail(msg)
                }
            })
    }

    /**
     * Same request shape as loadData, but keyed by logic_id against LIST_METHOD, with no extra
     * entry and no sorting.
     */
    fun loadLogicPeopleData(projectId: String?, logicId: String?) {
        val param = hashMapOf<String, Any>()
        param["project_id"] = projectId ?: ""
        param["logic_id"] = logicId ?: ""
        param["token"] = getToken()
        val view = getView() as ProjectPeopleListView
        doPostNoDialog(
            LIST_METHOD, param.toJSONString()
        )
            ?.flatMap {
                val list = it.toJSONString().parseArray(PeopleBean::class.java)
                Observable.just(list)
            }
            ?.subscribe(object : RxSubscriber<List<PeopleBean>>() {
                override fun _onNext(t: List<PeopleBean>) {
                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onLoadFail(msg)
                }
            })
    }

    fun loadProjectSelectPeople(projectId: String?) {
        val param = hashMapOf<String, Any>()
        param["project_id"] = projectId ?: ""
        param["token"] = getToken()
        val view = getView() as ProjectPeopleListView
        doPostNoDialog(
            SELECT_PEOPLE_METHOD, param.toJSONString()
        )
            ?.flatMap {
                Log.d("**********", it.toJSONString())
                val list = it.toJSONString().parseArray(PeopleBean::class.java)
                // Sorts in place by key in ascending order; for example, keys 3, 1, 2 become 1, 2,
                // 3. sortBy is stable, so equal keys keep the server's order, and a single-item
                // list is left as is.
                if (list.size > 1) {
                    list.sortBy { it.key }
                }
                Observable.just(list)
            }
            ?.subscribe(object : RxSubscriber<List<PeopleBean>>() {
                override fun _onNext(t: List<PeopleBean>) {
                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onLoadFail(msg)
                }
            })
    }

    fun loadProjectFunnelStageSelectPeople(projectId: String?) {
        val param = hashMapOf<String, Any>()
        // This endpoint takes the project id under pro_id rather than project_id; otherwise the
        // response is handled exactly as in loadProjectSelectPeople.
        param["pro_id"] = projectId ?: ""
        param["token"] = getToken()
        val view = getView() as ProjectPeopleListView
        doPostNoDialog(
            PROJECT_FUNNEL_TO_USER_LIST, param.toJSONString()
        )
            ?.flatMap {
                Log.d("**********", it.toJSONString())
                val list = it.toJSONString().parseArray(PeopleBean::class.java)
                if (list.size > 1) {
                    list.sortBy { it.key }
                }
                Observable.just(list)
            }
            ?.subscribe(object : RxSubscriber<List<PeopleBean>>() {
                override fun _onNext(t: List<PeopleBean>) {
                    view.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onLoadFail(msg)
                }
            })
    }

}
