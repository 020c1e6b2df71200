/*
 * Sends clue requests to a backend and hands the results to the hosting screen; the requests cover
 * details, status, owner, partners, deletion, recovery, messages and pool categories. Each public
 * method puts the inherited token and its arguments in a map, sends the map as JSON through the
 * inherited doPost or doPostNoDialog, and reshapes the reply with an RxJava operator. An
 * RxSubscriber then passes the result to _onNext or a message to _onError, and these call the view
 * interface that baseView is cast to. Several successes also post an EventBus event so other
 * screens can reload. loadData is the only chained flow: it fetches custom fields, then the
 * detail, and joins them into one ClueDetailEntity.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.clue.model.ClueDetailEntity
import com.dalrerel.cloudcoach.clue.model.GongHaiTypeEntity
import com.dalrerel.cloudcoach.clue.view.AllotView
import com.dalrerel.cloudcoach.clue.view.BackView
import com.dalrerel.cloudcoach.clue.view.GongHaiView
import com.dalrerel.cloudcoach.clue.view.RecoveryView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Preference
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap

class ClueDetailViewModel(baseView: BaseView) : ViewModel(baseView) {


    /**
     * Holds the backend method names passed as the first argument to doPost and doPostNoDialog,
     * plus the status codes. allot, receive and changeOwner all use CHANGE_OWNER_METHOD and differ
     * only in the "mark" they send.
     */
    companion object {
        const val CHANGE_OWNER_METHOD = "pp.clue.allot_clue"
        const val DETAIL_METHOD = "pp.clue.detail"
        const val DEL_METHOD = "pp.clue.del"
        const val RECOVERY_METHOD = "pp.clue.clue_recover"
        const val GONGHAI_TYPE_LIST_METHOD = "pp.clue.gonghai_cate_list"
        const val BACK_METHOD = "pp.clue.return_gonghai"
        const val CHANGE_STATUS_METHOD = "pp.clue.change_status"
        const val ADD_PARTNERS = "pp.cluenew.add_partners"
        const val DELETE_PARTNERS = "pp.clueNew.del_partners"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
        const val GET_CORRESPONDING_METHOD = "pp.clue.clue_corresponding_client"
        /**
         * Status codes are strings. This class never reads them itself: changeStatus sends
         * whatever status text the caller passes.
         */
        const val STATUS_CONTACTED = "1"
        const val STATUS_CLOSE = "2"
        const val STATUS_INVALID = "3"
        const val STATUS_NO_FOLLOW = "0"
        const val GET_CUSTOM_FIELDS = "pp.clue.get_custom_fields"


    }

    //获取对应关系
    fun clueCorrespondingClient(clue_id: String?){

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["clue_id"] = clue_id ?: ""
        }
        // The hosting view must implement ShareItemView, or this cast throws. The generic argument
        // is not checked at runtime.
        val view = baseView as ShareItemView<Map<String,Any>>
        // The reply is written out as JSON and parsed back as a Map, so the view gets plain keys
        // and values whatever type the reply had. For example, an object reply {"a":1} reaches
        // refreshShareComplete as a map with one entry.
        doPost(GET_CORRESPONDING_METHOD, JSONExtension.toJSONString(paraMap))
            ?.flatMap { it ->
                Observable.just(
                    JSONExtension.parseMap(
                        JSONExtension.toJSONString(
                            it)))
            }
            ?.subscribe(object : RxSubscriber<Map<String, Any>>() {
                override fun _onNext(t: Map<String, Any>) {
                    view.refreshShareComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }

            })
    }

    //获取自定义字段
    private fun loadCluesCustomDetail(id: String?): Observable<Any>? {
        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["clue_id"] = id ?: ""
        }
        var customDataList:List<ProjectCustomBean>? = null
        // Reads the forceRefresh field instead of taking it as a parameter, so loadData must set
        // that field before this runs.
        return doPostNoDialog(GET_CUSTOM_FIELDS, JSONExtension.toJSONString(paraMap),forceRefresh)?.map {
            val json = JSONExtension.toJSONString(it)
            Log.d("**",json)
            //解析数据
            customDataList = JSONExtension.parseArray(json,
                ProjectCustomBean::class.java)
            // convertCustomData runs only when parsing gave a non-null list. The list is returned
            // unchanged either way.
            customDataList?.let { list ->
                convertCustomData(list)
            }
            return@map customDataList
        }
    }

    //解决合伙人 删除 的逻辑
    fun deletePartnersWith(userid:String?,clue_id:String?){
        // Fails with a cast error unless the hosting view implements DelView.
        val view = baseView as DelView
        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["clue_id"] = clue_id ?: ""
            // A null user id or clue id is sent as an empty string, not left out.
            it["partner"] = userid ?: ""
        }
        doPost(DELETE_PARTNERS, JSONExtension.toJSONString(paraMap))
            ?.flatMap {
                // Passes on the reply's own toString text rather than JSON. del, by contrast,
                // hands JSON text to onDelSuccess.
                Observable.just(it.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onDelSuccess(t)
                    // Posted only after the view has been told, and never on failure.
                    EventBus.getDefault().post(Event.OnClueRefresh())
                }

                override fun _onError(msg: String) {
                    view.onDelFail(msg)
                }

            })
    }


    //添加合伙人 的逻辑
    fun addPartnersWithArray(listArray:ArrayList<Member>,clue_id:String?){
        // Turns each member into a map with "partner" and "dep_id". Two members become a JSON
        // array of two such objects, sent below as the text of "partner_json".
        val arrayList = ArrayList<HashMap<String,String>>()
        listArray.forEach {
            val map = HashMap<String,String>()
            map["partner"] = it.id.toString()
            map["dep_id"] = it.departmentid.toString()
            arrayList.add(map)
        }
        val view = baseView as LoadSucessView
        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["clue_id"] = clue_id ?: ""
            // The partner array is serialized on its own and then again inside paraMap, so the
            // backend gets it as a JSON string nested in the outer JSON.
            it["partner_json"] = JSONExtension.toJSONString(arrayList)
        }
        doPost(ADD_PARTNERS, JSONExtension.toJSONString(paraMap))
            ?.flatMap {
                Observable.just(it.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.loadSucessComplete(t)
                    EventBus.getDefault().post(Event.OnClueRefresh())
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            })
    }


    fun editeMessage(id:String?){
        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            // Unlike the other methods, a null id is not replaced by an empty string: Kotlin's
            // toString on null gives the text "null", and that is what is sent.
            it["messageid"] = id.toString()
        }
        // The right-hand view is the inherited view property, not baseView, because the local
        // being declared is not in scope yet.
        val view = view as LoadSucessView
        doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(paraMap))
            ?.flatMap{
                Observable.just(it.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.loadSucessComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            })

    }

    /**
     * forceRefresh defaults to true. The value is kept in the shared field, so it also applies to
     * later calls that read it.
     */
    fun loadData(id: String?, forceRefresh: Boolean = true) {
        val view = baseView as LoadItemView<ClueDetailEntity>
        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["clue_id"] = id ?: ""
        }

        // Must come before loadCluesCustomDetail, because that request and the detail request
        // below both read this field.
        this.forceRefresh = forceRefresh
        // 获取详情
        loadCluesCustomDetail(id)?.flatMap {
            doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(paraMap), this.forceRefresh)
                ?.map {
                    val entity = JSONExtension.parseObject(JSONExtension.toJSONString(it),
                        ClueDetailEntity::class.java)
                    // Gives the entity the customDataList visible in this class's scope. The local
                    // list inside loadCluesCustomDetail is not in scope here.
                    entity.customDataList = customDataList
                    return@map entity
                }
        }
            ?.subscribe(object : RxSubscriber<ClueDetailEntity>() {
                override fun _onNext(t: ClueDetailEntity) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            })
    }

    /**
     * Sends the clue id as "id", not "clue_id". On success it posts OnClueListRefresh rather than
     * OnClueRefresh.
     */
    fun changeStatus(id: String?, status: String?) {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["id"] = id ?: ""
            it["status"] = status ?: ""
        }
        val view = baseView as UpdateView
        doPost(CHANGE_STATUS_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map { JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onUpdateSuccess(t)
                    EventBus.getDefault().post(Event.OnClueListRefresh())
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

            })

    }

    /**
     * gonghai_id defaults to "0" and is sent as "cate_id". An explicit null becomes an empty
     * string.
     */
    fun back(id: String?, reason: String?, gonghai_id: String? = "0") {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["id"] = id ?: ""
            it["reason"] = reason ?: ""
            it["cate_id"] = gonghai_id ?: ""
        }
        val view = baseView as BackView
        doPost(BACK_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map { JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    // Here the refresh event is posted before the view is told, the reverse of the
                    // other methods.
                    EventBus.getDefault().post(Event.OnClueListRefresh())
                    view.onBackSuccess()
                }

                override fun _onError(msg: String) {
                    view.onBackFail(msg)
                }

            })

    }

    /**
     * Sends mark "3" for the user given. Unlike allot and receive, it posts no refresh event.
     */
    fun changeOwner(id: String?, userId: String?) {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["userid"] = userId ?: ""
            it["clue_id"] = id ?: ""
            it["mark"] = "3"
        }
        val view = baseView as UpdateView
        doPost(CHANGE_OWNER_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map { JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

            })

    }

    /**
     * Sends mark "2" with the chosen user; receive sends mark "1" to the same endpoint.
     */
    fun allot(id: String?, userId: String?) {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["userid"] = userId ?: ""
            it["clue_id"] = id ?: ""
            it["mark"] = "2"
        }
        val view = baseView as AllotView
        doPost(CHANGE_OWNER_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map { JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onAllotSuccess()
                    EventBus.getDefault().post(Event.OnClueRefresh())
                }

                override fun _onError(msg: String) {
                    view.onAllotFail(msg)
                }

            })

    }


    fun receive(id: String?) {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            // The user id comes from the stored preference rather than from a parameter, so
            // receive always assigns the clue to the current login.
            it["userid"] = Preference.getInstance(context).userId
            it["clue_id"] = id ?: ""
            it["mark"] = "1"
        }
        val view = baseView as AllotView
        doPost(CHANGE_OWNER_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map { JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onAllotSuccess()
                    EventBus.getDefault().post(Event.OnClueRefresh())
                }

                override fun _onError(msg: String) {
                    view.onAllotFail(msg)
                }

            })

    }

    /**
     * Joins the ids with commas, e.g. ["7","9","12"] gives "7,9,12", and an empty list sends "". A
     * comma is added only when the builder already holds text, so ["", "9"] gives "9".
     */
    fun recovery(ids: List<String>) {
        val sb = StringBuilder()
        ids.forEach {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(it)
        }

        doRecovery(sb.toString())
    }


    /**
     * Shared by both recovery overloads. The id text may list several ids, joined by commas.
     */
    private fun doRecovery(ids: String?) {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["id"] = ids ?: ""
        }
        val view = baseView as RecoveryView
        doPost(RECOVERY_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map { JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onRecoverySuccess()
                    EventBus.getDefault().post(Event.OnClueRefresh())
                }

                override fun _onError(msg: String) {
                    view.onRecoveryFail(msg)
                }

            })
    }

    /**
     * Same joining as the List overload, for ids passed one by one. For example, recovery("3","4")
     * sends "3,4".
     */
    fun recovery(vararg ids: String) {
        val sb = StringBuilder()
        ids.forEach {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(it)
        }

        doRecovery(sb.toString())
    }


    fun del(id: String?) {
        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            it["id"] = id ?: ""
        }
        val view = baseView as DelView
        doPost(DEL_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map {
                // Hands JSON text of the reply to onDelSuccess.
                JSONExtension.toJSONString(it) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onDelSuccess(t)
                    EventBus.getDefault().post(Event.OnClueRefresh())
                }

                override fun _onError(msg: String) {
                    view.onDelFail(msg)
                }

            })
    }

    fun queryUserInfo() {
        // Uses the inherited refreshLoginUserInfo and sends no request of its own.
        val view = baseView as RefreshItemView<Any>
        refreshLoginUserInfo()?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(t: Any) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }

        })
    }

    /**
     * The default "0" is sent as clue_id. An explicit null leaves the clue_id key out entirely,
     * where other methods would send an empty string.
     */
    fun loadGongHaiTypeList(clue_id:String? = "0") {

        val paraMap = hashMapOf<String, Any>().also {
            it["token"] = token
            clue_id?.let { id->
                it["clue_id"] = id
            }
        }

        val view = baseView as GongHaiView
        doPost(GONGHAI_TYPE_LIST_METHOD, JSONExtension.toJSONString(paraMap))
            ?.map {
                // The reply is read as a JSON array of GongHaiTypeEntity. A reply that is not an
                // array fails parsing, and the error reaches onLoadFail.
                JSONExtension.parseArray(JSONExtension.toJSONString(it),
                    GongHaiTypeEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<GongHaiTypeEntity>>() {
                override fun _onNext(t: List<GongHaiTypeEntity>) {
                    view.loadGongHaiSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onLoadFail(msg)
                }

            })
    }

}
