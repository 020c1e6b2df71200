/*
 * Sends task and resource requests to the server and hands the results to the attached view
 * through the callback interface each method casts it to. Every request is a JSON map that carries
 * the token. The nullable stream from doPost is re-serialized to JSON and then passed on either as
 * a string or parsed into an entity, and RxSubscriber routes it to _onNext or _onError. The create
 * and edit calls also post an EventBus event after success. Each cast happens before the request,
 * so a view of the wrong type throws before anything is sent.
 */
package com.dalrerel.cloudcoach.task.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.res.entity.ResourceCreatEditeEntity
import com.dalrerel.cloudcoach.res.entity.ResourceShowEntity
import com.dalrerel.cloudcoach.task.model.TaskCreatBackEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

/**
 * 创建或编辑任务ViewModel
 */
open class TaskCreatViewModel(baseView: BaseView) : ViewModel(baseView){
    companion object {
        const val CREAT_TASK="pp.apptask.add_or_save_task"//新增任务
        const val CHOOSE_METHOD="pp.appresource.pleasechoose"
        const val SHOW_METHOD="pp.appresource.showexperts"//人脉资源已对接任务专家列表
        const val RESOURCE_DETAIL="pp.appresource.getInfo"
        const val ADD_RESOURCE="pp.appresource.addresource"
        const val EDITE_RESOURCE="pp.appresource.editresource"
    }

    /**
     * Saves a task through CREAT_TASK, the same method addTask uses. Only the event posted on
     * success differs.
     */
    fun editeTask(data: HashMap<String, Any?>?){
        // The token is put into the caller's own map, so that map is changed. A null map gets no
        // token, and the null map is what gets serialized.
        data?.put("token",getToken())
        val view = getBaseView() as UpdateView
        // If doPost returns null, nothing subscribes and neither callback runs. Otherwise the
        // response is turned back into a JSON string and logged before it reaches _onNext.
        doPost(CREAT_TASK, JSONExtension.toJSONString(data))?.map({
            val json=JSONExtension.toJSONString(it)
            Log.d("**",json)
            json
        })
            ?.subscribe(object: RxSubscriber<String>() {

            override fun _onNext(t: String?) {
                view?.onUpdateSuccess(t)
                // Posted only after the view's success callback. A failure posts nothing.
                EventBus.getDefault().post(Event.EditeResourceOnRefreshDetail())
            }

            override fun _onError(msg: String?) {
                view?.onUpdateFail(msg)
            }

        })
    }

    fun addTask(data: HashMap<String, Any?>?){
        data?.put("token",getToken())
        val view = getBaseView() as UpdateView
        doPost(CREAT_TASK, JSONExtension.toJSONString(data))?.map({
            val json=JSONExtension.toJSONString(it)
            Log.d("**",json)
            json
        })
            ?.subscribe(object: RxSubscriber<String>() {

            override fun _onNext(t: String?) {
                view?.onUpdateSuccess(t)
                // Posts AddTaskOnRefreshList only on success, so subscribers reload only after a
                // task was really added.
                EventBus.getDefault().post(Event.AddTaskOnRefreshList())
            }

            override fun _onError(msg: String?) {
                view?.onUpdateFail(msg)
            }

        })
    }

    /**
     * Creates a task like addTask, but parses the reply into a TaskCreatBackEntity for a
     * LoadItemView and posts no EventBus event.
     */
    fun recommendAddTask(data: HashMap<String, Any?>?){
        data?.put("token",getToken())
        val view = getBaseView() as LoadItemView<TaskCreatBackEntity?>
        doPost(CREAT_TASK, JSONExtension.toJSONString(data))
            ?.flatMap( {
                // The response is serialized to JSON and parsed again to convert it into the
                // entity. Observable.just emits exactly that one value.
                Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it),TaskCreatBackEntity::class.java))
            })
            ?.subscribe(object: RxSubscriber<TaskCreatBackEntity>() {

                override fun _onNext(t: TaskCreatBackEntity?) {
                    view?.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view?.loadFail(msg)
                }

            })
    }

    /**
     * Sends only the token and delivers the parsed list. This method takes its view from getView,
     * not getBaseView.
     */
    fun showResourceList() {
        val map=HashMap<String,Any?>()
        map?.put("token",getToken())
        val view = getView() as  LoadListView<ResourceShowEntity?>
        doPost(CHOOSE_METHOD, JSONExtension.toJSONString(map))
            ?.map( {
                JSONExtension.parseArray(JSONExtension.toJSONString(it),ResourceShowEntity::class.java)
            })
            ?.subscribe(object: RxSubscriber<List<ResourceShowEntity?>?>() {

                override fun _onNext(t: List<ResourceShowEntity?>?) {
                    view?.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view?.loadFail(msg)
                }

            })
    }

    /**
     * Reports through AddView's add callbacks and hands over the raw JSON string unparsed, so the
     * view must parse it itself.
     */
    fun loadHaveExpertData() {
        val map=HashMap<String,Any?>()
        map?.put("token",getToken())
        val view = getBaseView() as  AddView
        doPost(SHOW_METHOD, JSONExtension.toJSONString(map))
            ?.map({
                val str=JSONExtension.toJSONString(it)
                Log.d("**",str)
                str
            })
            ?.subscribe(object : RxSubscriber<String?>() {

                override fun _onNext(t: String?) {
                    view?.onAddSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view?.onAddFail(msg)
                }

            })
    }

    /**
     * Uses doPostNoDialog instead of doPost, but otherwise maps, parses and reports like the other
     * loads.
     */
    fun  loadResourceDetail(resource_id: String?) {
        val map=HashMap<String,Any?>()
        map?.put("token",getToken())
        // A null id is sent as "0" rather than left out. For example, loadResourceDetail(null)
        // posts resource_id "0".
        map?.put("resource_id",resource_id?:"0")
        val view = getBaseView() as LoadItemView<ResourceCreatEditeEntity?>
        doPostNoDialog(RESOURCE_DETAIL, JSONExtension.toJSONString(map))
            ?.map({
                val str=JSONExtension.toJSONString(it)
                Log.d("**",str)
                JSONExtension.parseObject(str, ResourceCreatEditeEntity::class.java)
            })
            ?.subscribe(object: RxSubscriber<ResourceCreatEditeEntity?>() {

                override fun _onNext(t: ResourceCreatEditeEntity?) {
                    view?.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view?.loadFail(msg)
                }

            })
    }

}
