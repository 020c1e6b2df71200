/*
 * Fetches and deletes project people records through posted requests and reports each outcome to
 * the hosting view. loadDetail stores an id, which the params getter reads; request posts it, and
 * the reply is turned back into JSON and parsed into a ProjectPeopleDetailBean before handleResult
 * passes it to the view. loadDetailByContactId posts contact and project ids instead, and builds a
 * fallback bean from the contact item when parsing yields null. delRole posts a deletion, then
 * posts an EventBus event before calling the view. Each call casts the view to ProjectPeopleView
 * or DelView, so the host must implement the interface that call uses.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectPeopleDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectPeopleView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ProjectPeopleViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val DETAIL_METHOD = "pp.project.logic_people_one"
        const val CONTACT_PEOPLE_DETAIL_METHOD = "pp.project.contact_people"
        const val DEL_ROLE_METHOD = "pp.project.del_people"
    }

    private var id: String? = null

    /**
     * Rebuilt on every access, so it always uses the id last stored by loadDetail; people_id is
     * left out when that id is null.
     */
    private val params: Map<String, Any?>
    get() {
        val map = hashMapOf<String, Any?>()
        map["token"] = token
        id?.let {
            map["people_id"] = it
        }
        return map
    }

    private fun handleResult(observable: Observable<Any>?) {
        // Throws ClassCastException if the view does not implement ProjectPeopleView.
        val view = this.view as ProjectPeopleView
        observable
                ?.flatMap { Observable.just(it as ProjectPeopleDetailBean) }
                ?.subscribe(object: RxSubscriber<ProjectPeopleDetailBean>(){
                    override fun _onNext(t: ProjectPeopleDetailBean?) {
                        view.onLoadPeopleDetail(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onLoadPeopleDetailFail(msg)
                    }
                })
    }

    /**
     * Logs the raw JSON before parsing, so every detail reply reaches the log.
     */
    private fun parseData(string: String): Observable<Any> {
        Log.d("****", string)
        return Observable.just(JSONExtension.parseObject(string, ProjectPeopleDetailBean::class.java))
    }

    fun delRole(peopleId: String?) {
        val view = this.baseView as DelView
        val params = hashMapOf<String, Any?>()
        params["token"] = token
        // A null peopleId drops people_id from the request, yet the success event below still
        // carries that null.
        peopleId?.let {
            params["people_id"] = it
        }
        val observable = doPost(DEL_ROLE_METHOD, JSONExtension.toJSONString(params))
        observable?.subscribe(object: RxSubscriber<Any?>(){
            override fun _onNext(t: Any?) {
                // The event goes to the default bus first, with the same peopleId, and only then
                // is the view told of success.
                EventBus.getDefault().post(Event.OnDelPeopleSuccess(peopleId))
                view.onDelSuccess(t)
            }
            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }
        })
    }

    fun loadDetail(id: String?) {
        // Must be stored before request(), because the params getter reads it while building the
        // body.
        this.id = id
        val observable = request()
        handleResult(observable)
    }

    fun loadDetailByContactId(projectId: String?, item: ContactItemBean) {
        val params = hashMapOf<String, Any>()
        params["token"] = token
        // A contact without an id is still sent, with an empty string as contact_id.
        params["contact_id"] = item.id ?: ""
        projectId?.let {
            params["project_id"] = it
        }
        val view = this.view as ProjectPeopleView
        val observable = doPost(CONTACT_PEOPLE_DETAIL_METHOD, JSONExtension.toJSONString(params))
        observable
                ?.flatMap {
                    // The untyped reply is serialized and parsed again to map it onto the bean.
                    var bean: ProjectPeopleDetailBean? = JSONExtension.parseObject(JSONExtension.toJSONString(it), ProjectPeopleDetailBean::class.java)
                    // When parsing gives null, a bean holding only the contact's name and
                    // department is emitted, so the view still gets a result.
                    if (bean == null) {
                        bean = ProjectPeopleDetailBean().apply {
                            name = item.name
                            department = item.dep
                        }
                        return@flatMap Observable.just(bean)
                    }
                    Observable.just(bean)
                }
                ?.subscribe(object: RxSubscriber<ProjectPeopleDetailBean?>(){
                    override fun _onNext(t: ProjectPeopleDetailBean?) {
                        // contact_id is set on every emitted bean, including the fallback one.
                        t?.apply {
                            contact_id = item.id
                        }
                        view.onLoadPeopleDetail(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onLoadPeopleDetailFail(msg)
                    }
                })

    }

    private fun request(): Observable<Any>? {
        // Posts through doPostNoDialog, while the other two requests use doPost.
        return doPostNoDialog(getMethod(), JSONExtension.toJSONString(params))
                ?.flatMap {
                    val result = JSONExtension.toJSONString(it)
                    parseData(result)
                }

    }

    private fun getMethod(): String {
        return DETAIL_METHOD
    }

}
