/*
 * Backs a screen that edits a project's people: it loads base data for a project, checks a name,
 * and adds or updates a person through the server methods named by the constants below. Each call
 * builds a parameter map with the token, serializes it to JSON and posts it. It then subscribes
 * and forwards success or failure to the bound view, cast to the callback interface that call
 * needs. Only the base-data load keeps state: the project id it was given and the last parsed
 * result, exposed as cacheData. Add and update also post EventBus events on success.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.parseObject
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.project.model.ProjectRoleBaseDataBean
import com.dalrerel.cloudcoach.project.view.ProjectPeopleCheckNameView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ProjectPeopleEditViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Set by loadBaseData and read by getParams; a null id makes the load request go out without
     * project_id.
     */
    private var id: String? = null
    /**
     * Last successful load result; stays null until a load succeeds, and a later failed load does
     * not clear it.
     */
    private var data: ProjectRoleBaseDataBean? = null

    companion object {
        const val LOAD_CACHE_DATA = "pp.project.param_people"
        const val ADD_ROLE_METHOD = "pp.project.add_people"
        const val UPDATE_ROLE_METHOD = "pp.project.save_people"
        const val CHECK_NAME_METHOD = "pp.project.judge_character_name"
    }

    /**
     * Always the base-data method; the other calls pass their method constants directly.
     */
    private fun getMethod(): String {
        return LOAD_CACHE_DATA
    }

    private fun getParams(): Map<String, Any> {
        val params = hashMapOf<String, Any>()
        params["token"] = getToken()
        id?.let {
            params["project_id"] = it
        }

        return params
    }

    val cacheData: ProjectRoleBaseDataBean?
        get() = data

    /**
     * The id must be stored before request() runs, because getParams reads it. If doPostNoDialog
     * returns null, nothing is subscribed and the view gets neither callback.
     */
    fun loadBaseData(id: String?) {
        this.id = id
        handleResult(request())
    }

    private fun request(): Observable<ProjectRoleBaseDataBean>? {
        // The response object is serialized back to JSON text, and parseData turns that text into
        // ProjectRoleBaseDataBean.
        return doPostNoDialog(getMethod(), getParams().toJSONString())?.flatMap {
            val json = it.toJSONString()
            parseData(json)
        }
    }

    private fun parseData(data: String): Observable<ProjectRoleBaseDataBean> {
        Log.d("****", data)
        return Observable.just(data.parseObject(ProjectRoleBaseDataBean::class.java))
    }

    private fun handleResult(data: Observable<ProjectRoleBaseDataBean>?) {
        // The view must implement RefreshItemView, otherwise this cast throws.
        val view = getView() as RefreshItemView<ProjectRoleBaseDataBean>
        data?.flatMap { Observable.just(it) }
            ?.subscribe(object : RxSubscriber<ProjectRoleBaseDataBean>() {
                override fun _onNext(t: ProjectRoleBaseDataBean) {
                    // The cache is filled before refreshComplete, so the view can already read
                    // cacheData inside that callback.
                    this@ProjectPeopleEditViewModel.data = t
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    fun checkName(projectId: String?, peopleName: String?) {
        val param = hashMapOf<String, Any>()
        // project_id falls back to an empty string, but people_name is left out entirely when
        // null; token is always sent.
        param["project_id"] = projectId ?: ""
        peopleName?.let {
            param["people_name"] = peopleName
        }
        param["token"] = getToken()
        val view = getView() as ProjectPeopleCheckNameView
        doPost(
            CHECK_NAME_METHOD, param.toJSONString()
        )
            ?.flatMap { Observable.just(it.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onCheckNameSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onCheckNameFail(msg)
                }
            })
    }

    fun add(projectId: String?, data: Map<String, String>?) {
        val params = hashMapOf<String, Any>()
        params["project_id"] = projectId ?: ""
        // "more" carries the field map as its own JSON string, so the posted body nests one JSON
        // text inside another.
        params["more"] = data.toJSONString()
        params["token"] = getToken()

        val view = getView() as AddView
        doPost(ADD_ROLE_METHOD, params.toJSONString())
            ?.flatMap {
                Observable.just(it.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                // The success event is posted before the view callback, which is the reverse of
                // the order in update.
                override fun _onNext(t: String) {
                    // 发送保存角色成功的EVENT
                    EventBus.getDefault().post(Event.OnSavePeopleSuccess())
                    view.onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onAddFail(msg)
                }
            })
    }

    fun update(peopleId: String?, data: Map<String, String>?) {
        val params = hashMapOf<String, Any>()
        // Update is keyed by people_id rather than project_id; a null id is sent as an empty
        // string.
        params["people_id"] = peopleId ?: ""
        params["more"] = data.toJSONString()
        params["token"] = getToken()

        val view = getView() as UpdateView
        doPost(UPDATE_ROLE_METHOD, params.toJSONString())
            ?.flatMap {
                Observable.just(it.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.onUpdateSuccess(t)
                    // The view is notified first here, and the event carries the response text,
                    // with null replaced by an empty string.
                    EventBus.getDefault().post(Event.OnUpdatePeopleSuccess(t ?: ""))
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }
            })
    }

}
