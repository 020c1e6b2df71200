/*
 * Sends requests about a client's business plans and funnels to named remote methods and hands
 * each parsed result to the attached view. Each public method builds a string map holding the
 * token plus its own fields, serializes it to JSON, posts it through doPost or doPostNoDialog
 * inherited from ClientAddViewModel, re-serializes the response to JSON and parses it into a model
 * type, then passes either the result or the error message to a view callback. Before any request
 * is sent, the view is cast from getView() or getBaseView() to the interface that method needs, so
 * a view lacking it fails at the cast. If the post call returns null, the safe calls skip the
 * request and no callback fires.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.client.model.ClientBusinessAddPlanListModel
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanDetailListModel
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanItem
import com.dalrerel.cloudcoach.client.model.ClientDetailFollowUpDataEntity
import com.dalrerel.cloudcoach.client.model.ClientPlanUpteNoteItem
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadPlanDetailView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * Every method here assumes the view given to the constructor implements the callback interface
 * that method casts it to.
 */
class ClientBusinessPlanModel(baseView: BaseView):ClientAddViewModel(baseView) {
    companion object{
        /**
         * Remote method name used by loadBusinessPlanListWithClientID to fetch a client's plan
         * list.
         */
        const val PLAN_LIST_METHOD = "pp.clientfunnel.funnel_list"


        /**
         * 业务活动历史框更多方法
         */
        const val PLAN_DETAIL_MORE_METHOD = "pp.clientfunnel.plan_detail_more"
        /**
         * 删除方法
         */
        const val PLAN_DETAIL_DELETE_METHOD = "pp.clientfunnel.client_del_plan"
        /**
         * 历史跟进更新方法
         */
        const val UPDATE_PLAN_NOTE_METHOD = "pp.clientfunnel.update_note"
        /**
         * 更新流程
         */
        const val UPTATE_PLAN_METHOD = "pp.clientfunnel.update_plan"
        /**
         *业务流程列表
         */
        const val PLAN_DETAIL_LIST_METHOD = "pp.clientfunnel.plan_list"
        /**
         * 业务流程列表
         */
        const val PLAN_GET_MODULE_LIST_METHOD = "pp.module.get_list"
        /**
         * 保存业务流程
         */
        const val ADD_RELATION_FUNNEL_METHOD = "pp.clientfunnel.save_relation"
    }

    /**
     * Saves a link between a client and a funnel model under the given name, with each null
     * argument sent as an empty string. The view must be an AddView, and on success it receives
     * the response re-serialized as a JSON string.
     */
    fun saveRelationData(funnel_model_id:String?, client_id:String?, name:String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["funnel_model_id"] = funnel_model_id?:""
        map["client_id"] = client_id?:""
        map["name"] = name?:""
        var view = getView() as AddView
        // The flatMap only wraps the re-serialized response in a single-item Observable, so
        // exactly one string reaches onAddSuccess.
        doPost(ADD_RELATION_FUNNEL_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            return@flatMap Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }


    /**
     * Fetches only the first page of ten entries for the fixed module name with an empty filter; a
     * null keyword is sent as an empty string, and the parsed page goes to refreshComplete.
     */
    fun loadModuleListData(keyword:String?){

        var view = getBaseView() as RefreshItemView<ClientBusinessAddPlanListModel>
        val map = HashMap<String,String>()
        map["token"] = getToken()
        map["module"] = "select_client_funnel"
        map["pageNum"] = "1"
        map["pageSize"] = "10"
        map["filter"] = ""
        map["keyword"] = keyword?:""

        doPost(PLAN_GET_MODULE_LIST_METHOD, JSONExtension.toJSONString(map))?.map {
            val json = JSONExtension.toJSONString(it)
            // Logs the whole response JSON under the tag "**" before parsing.
            Log.d("**", json)
            return@map JSONExtension.parseObject(json,ClientBusinessAddPlanListModel::class.java)
        }?.subscribe(object : RxSubscriber<ClientBusinessAddPlanListModel>() {
            override fun _onNext(t: ClientBusinessAddPlanListModel?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Loads the update-note history of one plan as a list. A null plan_id is sent as the text
     * "null", because Kotlin's toString on a null value gives that string.
     */
    fun loadPlanUpdateNoteListWithPlanID(plan_id:String?){
        var view = getBaseView() as RefreshListView<ClientPlanUpteNoteItem>
        val map = HashMap<String,String>()
        map["token"] = getToken()
        map["plan_id"] = plan_id.toString()
        doPost(UPDATE_PLAN_NOTE_METHOD, JSONExtension.toJSONString(map))?.map {
            val json = JSONExtension.toJSONString(it)
            Log.d("**", json)
            // parseArray expects the response body to be a JSON array of note items.
            return@map JSONExtension.parseArray(json,ClientPlanUpteNoteItem::class.java)
        }?.subscribe(object : RxSubscriber<List<ClientPlanUpteNoteItem>>() {
            override fun _onNext(t: List<ClientPlanUpteNoteItem>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Updates a plan's process and note, sending nulls as empty strings, and reports through the
     * same AddView callbacks as saveRelationData, so that view cannot tell the two results apart
     * by callback alone.
     */
    fun updatePlanWithModel(plan_id:String?, process:String?,update_note:String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["plan_id"] = plan_id?:""
        map["process"] = process?:""
        map["update_note"] = update_note?:""
        var view = getView() as AddView
        doPost(UPTATE_PLAN_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            return@flatMap Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }



    /**
     * Deletes the plan of the given funnel, sending a null id as an empty string, and reports to a
     * DelView.
     */
    fun planDetailDeleteWithFunnel_id(funnel_id:String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["funnel_id"] = funnel_id?:""
        var view = getView() as DelView

        doPost(PLAN_DETAIL_DELETE_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            return@flatMap Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                // Posted only after success and after the view callback, so subscribers that
                // reload the client plan list run after the delete has been confirmed; an error
                // posts nothing.
                EventBus.getDefault().post(Event.OnClientPlanListRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }

    /**
     * Loads the follow-up history of a plan, sending a null plan_id as "null" and the fixed type
     * "android", and hands the result to a LoadItemView.
     */
    fun loadFollowUpListWithPlan_id(plan_id: String?) {

        val map = HashMap<String,String>()
        map["token"] = getToken()
        map["plan_id"] = plan_id.toString()
        map["type"] = "android"
        var view = getView() as LoadItemView<ClientDetailFollowUpDataEntity>
        doPost(PLAN_DETAIL_MORE_METHOD, JSONExtension.toJSONString(map))?.map {
            val projectFollowUpDataEntity = JSONExtension.parseObject(JSONExtension.toJSONString(it), ClientDetailFollowUpDataEntity::class.java)
            // Each item in followup.list is converted inside the map step, before the view sees
            // it; a null followup or list leaves the entity as parsed.
            projectFollowUpDataEntity.followup?.apply {
                list?.forEach {
                    it.convert()
                }
            }
            return@map projectFollowUpDataEntity
        }?.subscribe(object : RxSubscriber<ClientDetailFollowUpDataEntity>() {
            override fun _onNext(t: ClientDetailFollowUpDataEntity?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

        })
    }

    /**
     * Sends the same request to the same method as loadFollowUpListWithPlan_id, but through
     * doPostNoDialog, and reports to LoadPlanDetailView's loadDetailComplete and loadPlanFail
     * instead.
     */
    fun loadFristFollowUpWithPlanId(plan_id:String?){
        val map = HashMap<String,String>()
        map["token"] = getToken()
        map["plan_id"] = plan_id.toString()
        map["type"] = "android"
        var view = getView() as LoadPlanDetailView<ClientDetailFollowUpDataEntity>
        doPostNoDialog(PLAN_DETAIL_MORE_METHOD, JSONExtension.toJSONString(map))?.map {
            var clientBusinessPlanDetailListModel = JSONExtension.parseObject(JSONExtension.toJSONString(it), ClientDetailFollowUpDataEntity::class.java)
            // Applies the same per-item convert step as loadFollowUpListWithPlan_id, so both
            // callers receive entries in the same converted form.
            clientBusinessPlanDetailListModel.followup?.apply {
                list?.forEach {
                    it.convert()
                }
            }
            return@map clientBusinessPlanDetailListModel
        }?.subscribe(object : RxSubscriber<ClientDetailFollowUpDataEntity>() {
            override fun _onNext(t: ClientDetailFollowUpDataEntity?) {
                view.loadDetailComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadPlanFail(msg)
            }

        })
    }

    /**
     * Loads the plan detail list of one funnel, sending a null funnel_id as "null", and passes the
     * parsed object to a RefreshItemView.
     */
    fun loadBusinessPlanListWithFunnel_id(funnel_id:String?) {
        val map = HashMap<String,String>()
        map["token"] = getToken()
        map["funnel_id"] = funnel_id.toString()

        var view = getView() as RefreshItemView<ClientBusinessPlanDetailListModel>
        // As in the other flatMap calls, this emits one parsed object per response, just as map
        // would.
        doPost(PLAN_DETAIL_LIST_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            var clientBusinessPlanDetailListModel = JSONExtension.parseObject(JSONExtension.toJSONString(it), ClientBusinessPlanDetailListModel::class.java)
            return@flatMap Observable.just(clientBusinessPlanDetailListModel)
        }?.subscribe(object : RxSubscriber<ClientBusinessPlanDetailListModel>() {
            override fun _onNext(t: ClientBusinessPlanDetailListModel?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Loads every business plan of a client as a list for a RefreshListView; a null client id is
     * sent as the text "null".
     */
    fun loadBusinessPlanListWithClientID(clientid:String?) {
        val map = HashMap<String,String>()
        map["token"] = getToken()
        map["client_id"] = clientid.toString()

        var view = getBaseView() as RefreshListView<ClientBusinessPlanItem>
        doPost(PLAN_LIST_METHOD, JSONExtension.toJSONString(map))?.map {
            val json = JSONExtension.toJSONString(it)
            Log.d("**", json)
            // Like the note list, this response must be a JSON array, here one of plan items, or
            // parsing fails.
            return@map JSONExtension.parseArray(json,ClientBusinessPlanItem::class.java)
        }?.subscribe(object : RxSubscriber<List<ClientBusinessPlanItem>>() {
            override fun _onNext(t: List<ClientBusinessPlanItem>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }
}
