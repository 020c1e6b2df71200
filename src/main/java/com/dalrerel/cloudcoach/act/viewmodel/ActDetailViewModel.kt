/*
 * Loads an activity's detail and its link list in sequence, and deletes activities. loadDetail
 * posts DETAIL_METHOD, turns the response back into JSON, parses an ActDetailEntity and calls
 * convert on it. It then chains getLinkList, which posts LINK_LIST_METHOD for that activity id and
 * attaches the parsed ActLinkDataEntity to the same detail object. The view gets loadComplete only
 * after both requests have produced a result. deleteAct posts DELETE_METHOD and, on success,
 * broadcasts a list-refresh event.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.act.model.ActDetailEntity
import com.dalrerel.cloudcoach.act.model.ActLinkDataEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ActDetailViewModel(baseView: BaseView): ViewModel(baseView) {

    fun loadDetail(id: String?){
        // Unchecked cast: the view passed to this ViewModel must be a
        // LoadItemView<ActDetailEntity>, or a ClassCastException is thrown here.
        val view = baseView as LoadItemView<ActDetailEntity>
        val params = HashMap<String,Any>()
        // A null id is sent as an empty string rather than left out.
        params["id"] = id?:""
        params["token"] = token
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))
            ?.map {data ->
                JSONExtension.toJSONString(data).let {
                    Log.d("**", it)
                    JSONExtension.parseObject(it, ActDetailEntity::class.java).apply {
                        convert()
                    }
                }
            }?.flatMap {
                // The link request runs after the detail has been parsed, because it needs the
                // detail's id.
                getLinkList(it)
            }
            ?.subscribe(object : RxSubscriber<ActDetailEntity>(){
                override fun _onNext(t: ActDetailEntity) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    private fun getLinkList(data: ActDetailEntity?): Observable<ActDetailEntity>?{
        val params = HashMap<String,Any>()
        params["activityid"] = data?.id?:""
        params["token"] = token
        return doPostNoDialog(LINK_LIST_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it).let {
                Log.d("**", it)
                JSONExtension.parseObject(it, ActLinkDataEntity::class.java)
            }.apply {
                // Attaches the links to the detail instance in place, then emits that same detail,
                // so the subscriber gets one combined object.
                data?.linkData = this
            }
            data
        }
    }

    fun deleteAct(ids: String?){
        val params = HashMap<String,Any>()
        params["token"] = token

        // When ids is null the key is left out of the request entirely.
        ids?.let{
            params["ids"] = it
        }

        // The view must implement DelView for the delete callbacks.
        val view = getView() as DelView
        doPost(DELETE_METHOD, JSONExtension.toJSONString(params))?.subscribe(object :
            RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                view.onDelSuccess(t)
                // Tells activity list screens over EventBus to reload once the delete has
                // succeeded.
                EventBus.getDefault().post(Event.OnActListRefresh())
            }

            override fun _onError(msg: String) {
                view.onDelFail(msg)
            }
        })
    }

    companion object{
        const val DETAIL_METHOD = "pp.activity.getActivity"
        const val LINK_LIST_METHOD = "pp.activity.cluelinkList"
        const val DELETE_METHOD = "pp.activity.delActivity"
    }

}
