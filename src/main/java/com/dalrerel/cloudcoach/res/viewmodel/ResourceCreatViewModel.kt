/*
 * Sends resource create, edit, option and detail requests to the server and reports each result to
 * the hosting view. Each method builds a map holding the token, serializes it to JSON and posts it
 * under one of the companion method names. It then maps the response and subscribes with an
 * RxSubscriber that forwards success or failure to `baseView` or `view`, cast to a specific
 * callback interface. Add and edit also post an EventBus event after a success. No state is kept
 * between calls, so the methods can run in any order.
 */
package com.dalrerel.cloudcoach.res.viewmodel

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

import org.greenrobot.eventbus.EventBus

open class ResourceCreatViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * These strings are passed as the first argument of doPost or doPostNoDialog. They choose the
     * server operation that each method calls.
     */
    companion object{
        const val SHOW_METHOD: String = "pp.appresource.showexperts"
        const val ADD_RESOURCE: String = "pp.appresource.addresource"
        const val EDITE_RESOURCE: String = "pp.appresource.editresource"
        const val CHOOSE_METHOD: String = "pp.appresource.pleasechoose"
        const val RESOURCE_DETAIL: String = "pp.appresource.getInfo"
    }

    /**
     * Puts the token into the caller's own map, so the caller sees that key afterwards. If
     * `baseView` is not an UpdateView, the cast throws before any request is sent.
     */
    fun editeResource(data: HashMap<String, Any>?) {
        data?.put("token", token)
        (baseView as UpdateView).let {
            // If doPost returns null, the safe-call chain stops and neither view callback runs.
            doPost(EDITE_RESOURCE, JSONExtension.toJSONString(data))
                ?.map {
                    // The response is serialized back into a JSON string and logged. The view gets
                    // that raw string, not a parsed entity.
                    JSONExtension.toJSONString(it).also { it1 ->
                        Log.d("**", it1)
                    }
                }
                ?.subscribe(object : RxSubscriber<String?>() {
                    override fun _onNext(data: String?) {
                        it.onUpdateSuccess(data)
                        // This event is posted only after a success, and only after the view
                        // callback has returned.
                        EventBus.getDefault().post(Event.EditeResourceOnRefreshDetail())
                    }

                    override fun _onError(msg: String?) {
                        it.onUpdateFail(msg)
                    }
                })
        }
    }

    /**
     * Works like editeResource but calls ADD_RESOURCE. On success it posts
     * AddResourceOnRefreshList so that list screens can reload.
     */
    fun addResource(data: HashMap<String, Any>?) {
        data?.put("token", token)
        (baseView as UpdateView).let {
            doPost(ADD_RESOURCE, JSONExtension.toJSONString(data))
                ?.map {
                    JSONExtension.toJSONString(it).also { it1 ->
                        Log.d("**", it1)
                    }
                }
                ?.subscribe(object : RxSubscriber<String?>() {
                    override fun _onNext(data: String?) {
                        it.onUpdateSuccess(data)
                        EventBus.getDefault().post(Event.AddResourceOnRefreshList())
                    }

                    override fun _onError(msg: String?) {
                        it.onUpdateFail(msg)
                    }
                })
        }
    }

    /**
     * Builds a fresh map, so nothing the caller owns is changed.
     */
    fun showResourceList(){
        val hashMap: HashMap<String, Any> = HashMap<String, Any>()
        hashMap.put("token", token)

        (view as LoadListView<ResourceShowEntity>).let {
            doPost(CHOOSE_METHOD, JSONExtension.toJSONString(hashMap))
                ?.map {
                    // The emitted value goes through JSON and back: it is serialized, then parsed
                    // as an array of ResourceShowEntity.
                    JSONExtension.parseArray(JSONExtension.toJSONString(it), ResourceShowEntity::class.java)
                }
                ?.subscribe(object : RxSubscriber<List<ResourceShowEntity>?>() {
                    override fun _onNext(data: List<ResourceShowEntity>?) {
                        it.loadComplete(data)
                    }

                    override fun _onError(msg: String?) {
                        it.loadFail(msg)
                    }
                })
        }
    }

    /**
     * Reports through the AddView success and fail callbacks rather than UpdateView. It hands over
     * the logged JSON string unparsed.
     */
    fun loadHaveExpertData(){
        (baseView as AddView).let {
            doPost(SHOW_METHOD, JSONExtension.toJSONString(hashMapOf<String, Any>(
                Pair("token", getToken())
            )))
                ?.map {
                    JSONExtension.toJSONString(it).also {
                        Log.d("**", it)
                    }
                }
                ?.subscribe(object : RxSubscriber<String?>(){
                    override fun _onNext(data: String?) {
                        it.onAddSuccess(data)
                    }

                    override fun _onError(msg: String?) {
                        it.onAddFail(msg)
                    }
                })
        }
    }

    fun loadResourceDetail(resource_id: String?) {
        (baseView as LoadItemView<ResourceCreatEditeEntity?>).let {
            // A null id is sent as "0". This request goes through doPostNoDialog instead of
            // doPost.
            doPostNoDialog(RESOURCE_DETAIL, JSONExtension.toJSONString(hashMapOf<String, Any>(
                Pair("token", getToken()),
                Pair("resource_id", resource_id ?:"0"),
            )))
                ?.map {
                    // The JSON is logged before it is parsed into a single
                    // ResourceCreatEditeEntity.
                    JSONExtension.parseObject(JSONExtension.toJSONString(it).also {
                        Log.d("**", it)
                    }, ResourceCreatEditeEntity::class.java)
                }
                ?.subscribe(object : RxSubscriber<ResourceCreatEditeEntity?>() {
                    override fun _onNext(data: ResourceCreatEditeEntity?) {
                        it.loadComplete(data)
                    }

                    override fun _onError(msg: String?) {
                        it.loadFail(msg)
                    }
                })
        }
    }

}
