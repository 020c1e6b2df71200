/*
 * Loads a project's process items from one of three selectable read endpoints, keeps them in
 * memory for a list screen, and saves edited values back through a single save endpoint. The
 * caller may first switch the read endpoint with one of the setters, then call loadData. loadData
 * stores the project id, posts the token and project id, and parses the reply into
 * ProjectProcessBean items. A successful load replaces allList, which pageSize and getPositionData
 * then read. commitData and editSimpleData each flatten key/value pairs into a JSON "more" field
 * under the stored id; on success both post EventBus events and notify the view.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectProcessBean
import com.dalrerel.cloudcoach.project.view.ProjectProcessEditView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

/**
 * 项目信息数据
 */
class ProjectProcessEditViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        //项目流程
        const val SAVE_DATA_METHOD = "pp.project.save_pro_spbe"
        /**
         * Default read endpoint, used until setGetProcedureDataMethod or setGetSituationDataMethod
         * replaces it.
         */
        const val GET_DATA_METHOD = "pp.project.show_pro_spbe"
        const val GET_SITUATION_DATA_METHOD = "pp.project.show_pro_situation" //客户局面
        const val GET_PROCEDURE_DATA_METHOD = "pp.project.show_pro_procedure" //项目流程
        const val SAVE_KEY = "0x3131453529"
    }

    /**
     * Set only by loadData and reused by both save methods, so saving before any load sends no
     * project_id.
     */
    private var id: String? = null

    //项目信息
    private val allList = ArrayList<ProjectProcessBean>()

    /**
     * getMethod reads this each time a request is built, so a setter must run before loadData to
     * affect that load.
     */
    private var GET_DATA_NEW_METHOD: String = GET_DATA_METHOD

    fun setGetProcedureDataMethod() {
        GET_DATA_NEW_METHOD = GET_PROCEDURE_DATA_METHOD
    }

    fun setGetSituationDataMethod() {
        GET_DATA_NEW_METHOD = GET_SITUATION_DATA_METHOD
    }

    /**
     * 获取方法
     */
    private fun getMethod(): String {
        return GET_DATA_NEW_METHOD
    }

    /**
     * 获取参数
     */
    private fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        // A null id leaves project_id out of the map instead of storing null in a map of non-null
        // values.
        if (null != id) {
            map["project_id"] = requireNotNull(id)
        }
        return map
    }


    /**
     * 最终请求
     */
    private fun request(): Observable<Any>? {
        // The reply object is serialized back to JSON text so that parseData can parse it as an
        // array of ProjectProcessBean.
        return doPostNoDialog(getMethod(), JSONExtension.toJSONString(getParams()))
            ?.flatMap { o -> parseData(JSONExtension.toJSONString(o)) }
    }

    fun loadData(id: String?) {
        this.id = id
        handleResult(request())
    }

    /**
     * 处理请求结果
     *
     */
    private fun handleResult(observable: Observable<Any>?) {
        // The cast throws ClassCastException if the bound view does not implement
        // ProjectProcessEditView.
        val view = view as ProjectProcessEditView
        observable?.flatMap { o -> Observable.just(o as MutableList<ProjectProcessBean>) }
            ?.subscribe(object : RxSubscriber<MutableList<ProjectProcessBean>>() {
                override fun _onError(msg: String?) {
                    view.onLoadFail(msg)
                }

                override fun _onNext(t: MutableList<ProjectProcessBean>?) {
                    // A null result keeps the previous allList, yet the view is still told the
                    // load succeeded, with null.
                    if (t != null) {
                        allList.clear()
                        allList.addAll(t)
                    }
                    view.onLoadSuccess(t)
                }
            })
    }

    fun commitData() {
        //过滤掉SAVE_KEY对应的项
        val total = allList.filter {
            // Items whose key equals SAVE_KEY are excluded from the saved map.
            it.key != SAVE_KEY
        }.toList()
        val map = HashMap<String, String>()
        total
            .forEach {
                // Null keys and values become empty strings. On duplicate keys the later item
                // wins: items ("a","1") and ("a","2") give {"a":"2"}.
                val key = it.key ?: ""
                val value = it.value ?: ""
                map[key] = value
            }
        val mapTotal = HashMap<String, Any>()
        if (null != id) {
            mapTotal["project_id"] = requireNotNull(id)
        }
        mapTotal["token"] = token
        // The pairs are stored as a JSON string inside the outer JSON body, so they are encoded
        // twice.
        mapTotal["more"] = JSONExtension.toJSONString(map)
        val view = view as ProjectProcessEditView
        doPost(SAVE_DATA_METHOD, JSONExtension.toJSONString(mapTotal))
            ?.flatMap { o -> Observable.just(JSONExtension.toJSONString(o)) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String?) {
                    view.onCommitFail(msg)
                }

                override fun _onNext(t: String?) {
                    // The reply text is ignored; only the fact of success is broadcast and
                    // reported.
                    EventBus.getDefault().post(Event.OnCommitProcessSuccess())
                    view.onCommitSuccess()
                }

            })

    }

    fun editSimpleData(list: MutableList<ProjectDetailBean.LogicSituationEntity>?) {
        val map = HashMap<String, String>()
        if (null != list) {
            for (obj in list) {
                val key: String = obj.key ?: ""
                // The pair's index, not a value field, is sent as the value for its key.
                val value = obj.index ?: ""
                map[key] = value
            }
        }
        val mapTotal = HashMap<String, Any>()
        if (null != id) {
            mapTotal["project_id"] = requireNotNull(id)
        }
        mapTotal["token"] = token
        mapTotal["more"] = JSONExtension.toJSONString(map)
        val view = view as ProjectProcessEditView
        doPost(SAVE_DATA_METHOD, JSONExtension.toJSONString(mapTotal))
            ?.flatMap { o -> Observable.just(o.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String?) {
                    view.onCommitFail(msg)
                }

                override fun _onNext(t: String?) {
                    EventBus.getDefault().post(Event.OnUpdateProjectProcess())
                    EventBus.getDefault().post(Event.OnUpdateProjectSuccess(t))
                    view.onCommitSuccess()
                }

            })
    }

    /**
     * Reflects the most recent non-null load; it is 0 before any load.
     */
    val pageSize: Int
        get() = allList.size


    /**
     * position must lie in 0 until pageSize; anything else throws IndexOutOfBoundsException.
     */
    fun getPositionData(position: Int): ProjectProcessBean {
        return allList[position]
    }


    private fun parseData(data: String): Observable<Any> {
        Log.d("*********", "$data")
        // The reply is wrapped whole as one emission, so handleResult receives a single list
        // rather than separate items.
        return Observable.just(JSONExtension.parseArray(data, ProjectProcessBean::class.java))
    }
}
