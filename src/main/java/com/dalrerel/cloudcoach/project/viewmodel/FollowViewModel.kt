/*
 * Drives the follow-up record screens. It builds request parameters, sends them through the doPost
 * helpers, parses the JSON replies into FollowDataEntity or its ItemData, and passes the results
 * to the view, which it casts to whatever view interface each method needs. List loads and
 * refreshes run through load() and request(), with getParams supplying the project id, class_id
 * and optional funnel stage that loadData and refresh store first. Praise, comment, reply, comment
 * delete, add and edit each post their request and then fetch the affected record again through
 * loadItem, so callers get fresh item data rather than the write's reply. Where a success both
 * posts an EventBus event and calls back the view, the event goes first.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriberNew
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.view.FollowUpAddView
import com.dalrerel.cloudcoach.project.view.FollowUpDetailsView
import com.dalrerel.cloudcoach.project.view.FollowUpView
import com.dalrerel.cloudcoach.project.view.PraiseView
import com.dalrerel.cloudcoach.utils.Base64
import io.reactivex.rxjava3.core.Observable
import java.net.URLEncoder
import org.greenrobot.eventbus.EventBus

/**
 * Open so subclasses can replace getAddMethod, editMethod, loadData, refresh and delFollow. Every
 * view-facing method casts getView() or getBaseView() to a specific interface, so the attached
 * view must implement the interface that the called method expects, or the cast throws
 * ClassCastException.
 */
open class FollowViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {
    /**
     * Set by loadData and refresh, and sent as "id" by getParams only when non-null.
     */
    private var projctId: String? = null
    /**
     * Overwritten by every loadData or refresh call, so a value assigned directly lasts only until
     * the next one.
     */
    var class_id: String? = null
    /**
     * Sent as "fo_ids_str" by loadWeeklyFollowData, and left out of that request while null.
     */
    private var fo_ids_str: String? = null
    /**
     * Sent as "type" by loadWeeklyFollowData, and left out while null.
     */
    private var type: String? = null
    private var add_user: String? = null
    private var client_ids_str: String? = null
    private var pro_ids_str: String? = null
    var is_projectStage: String = ""//为"1"时按funnel_stage_id筛选
    var funnel_stage_id: String = ""//漏斗阶段筛选条件

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_followup"
    }

    /**
     * The filter request carries the token plus listIds under "data", falling back to an empty
     * string when listIds is null so the key is always present.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        val filtParams: HashMap<String, Any> = HashMap()
        filtParams.put("token", getToken())
        val listIds = listIds
        filtParams.put("data", listIds?:"")
        return filtParams
    }

    /**
     * The attached view must be a LoadItemView. Each emitted value is cast to FollowDataEntity
     * inside the stream, so a value of another type fails there instead of reaching loadComplete.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        val baseView = getView() as LoadItemView<Any>
        observable?.flatMap<FollowDataEntity> { queryResult ->
            Observable.just(
                queryResult as FollowDataEntity
            )
        }
            ?.subscribe(object : RxSubscriberNew<FollowDataEntity>() {
                override fun _onNext(result: FollowDataEntity) {
                    baseView.loadComplete(result)
                }

                override fun _onError(msg: String) {
                    baseView.loadFail(msg)
                }
            })
    }

    /**
     * Mirrors handleLoad but needs a RefreshItemView.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val baseView = getView() as RefreshItemView<Any>
        observable?.flatMap<FollowDataEntity> { queryResult ->
            Observable.just(
                queryResult as FollowDataEntity
            )
        }
            ?.subscribe(object : RxSubscriberNew<FollowDataEntity>() {
                override fun _onNext(result: FollowDataEntity) {
                    // Only a refresh posts OnViewFollowRecord, not a plain load, and it is posted
                    // before the view receives the new data.
                    EventBus.getDefault().post(Event.OnViewFollowRecord())
                    baseView.refreshComplete(result)
                }

                override fun _onError(msg: String) {
                    baseView.refreshFail(msg)
                }
            })
    }

    /**
     * Example: is_projectStage "1", funnel_stage_id "5" and loadData("12") give token,
     * funnel_stage_id=5, id=12 and class_id="". The default class_id is still sent because only
     * null values are skipped. With any other is_projectStage, funnel_stage_id is left out even
     * when set.
     */
    override fun getParams(): Map<String, Any> {
        val params: HashMap<String, Any> = HashMap()
        params.put("token", getToken())
        if (is_projectStage == "1") {
            params["funnel_stage_id"] = funnel_stage_id
        }
        projctId?.let {
            params["id"] = it
        }
        class_id?.let {
            params["class_id"] = it
        }
        return params
    }

    /**
     * Sends the message id with the token and gives the raw reply, turned to a string, to a
     * LoadSucessView.
     */
    fun editeMessage(id: String?) {
        val params: HashMap<String, Any?> = HashMap()
        params.put("token", getToken())
        // A null id is sent as the text "null", because toString is called on the nullable value.
        params.put("messageid", id.toString())
        val baseView = getView() as LoadSucessView
        val observable = doPost(
            UPDATA_MESSAGE,
            JSONExtension.toJSONString(params)
        )

        observable?.flatMap { customers -> Observable.just(customers.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(result: String) {
                    baseView.loadSucessComplete(result)
                }

                override fun _onError(msg: String) {
                    baseView.loadFail(msg)
                }
            })
    }

    /**
     * projctId：项目id
     * */
    open fun loadData(id: String?, class_id: String? = "") {
        // The fields are assigned before load() is called, so getParams sees the new id and
        // class_id for this request.
        projctId = id
        this.class_id = class_id
        handleLoad(load())
    }

    /**
     * projctId：项目id
     * */
    open fun refresh(id: String?, class_id: String? = "") {
        // Same ordering as loadData, but the result goes to handleRefresh.
        projctId = id
        this.class_id = class_id
        handleRefresh(request())
    }

    /**
     * Parses one page of records and runs convert on each item. It then passes the list, which may
     * be null, to setIds before wrapping the entity for handleLoad or handleRefresh.
     */
    override fun parseData(json: String): Observable<Any> {
        val entity: FollowDataEntity = JSONExtension.parseObject(json, FollowDataEntity::class.java)
        entity?.list?.let {
            for (entity in it) {
                entity.convert()
            }
        }

        setIds(entity?.list)

        return Observable.just(entity as Any)
    }

    /**
     * 点赞
     */
    fun praise(id: String?) {
        // Needs a PraiseView; fo_id is omitted when id is null.
        val baseView = getBaseView()
        val loadView = baseView as PraiseView
        val params: HashMap<String, Any?> = HashMap()
        params.put("token", getToken())
        id?.let {
            params["fo_id"] = it
        }
        val observable = doPost(
            PRAISE_METHOD,
            JSONExtension.toJSONString(params)
        )
        // The praise reply itself is discarded. flatMap replaces it with a fresh fetch of record
        // id, so onPraiseSuccess gets the updated item and no EventBus event is posted.
        observable
            ?.flatMap { loadItem(id) }
            ?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
                override fun _onNext(result: FollowDataEntity.ItemData) {
                    loadView.onPraiseSuccess(result)
                }

                override fun _onError(msg: String) {
                    loadView.onPraiseFail(msg)
                }
            })
    }

    /**
     * 评论
     */
    fun sendComment(id: String?, content: String?) {
        val baseView = getBaseView()
        val loadView = baseView as CommentView
        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params.put("token", getToken())
        // The content is sent twice: here URL-encoded as UTF-8 (a space becomes "+"), and below
        // Base64-encoded as encode_content. Both are skipped when content is null.
        content?.let {
            params["content"] = URLEncoder.encode(it, "UTF-8")
        }
        content?.let {
            params["encode_content"] = Base64.encode(it)
        }
        id?.let {
            params["fo_id"] = id
        }
        val observable = doPost(
            SEND_COMMENT_METHOD,
            JSONExtension.toJSONString(params)
        )
        observable
            ?.flatMap { loadItem(id) }
            ?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
                override fun _onNext(result: FollowDataEntity.ItemData) {
                    EventBus.getDefault().post(Event.OnUpdateProjectFollowRecord(result))
                    loadView.onCommentSuccess(result)
                }

                override fun _onError(msg: String) {
                    loadView.onCommentFail(msg)
                }
            })
    }

    /**
     * 回复
     */
    fun sendReply(id: String?, content: String?, toUserId: String?, commentId: String?) {
        // Unlike sendComment, only the URL-encoded content is sent, with no encode_content.
        // to_userid and comment_id are added only when non-null.
        val baseView = getBaseView()
        val loadView = baseView as CommentView
        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params.put("token", getToken())
        content?.let { params["content"] = URLEncoder.encode(it, "UTF-8") }
        id?.let { params["fo_id"] = it }
        toUserId?.let { params["to_userid"] = it }
        commentId?.let { params["comment_id"] = it }
        val observable = doPost(
            SEND_REPLY_METHOD,
            JSONExtension.toJSONString(params)
        )
        observable
            ?.flatMap { loadItem(id) }
            ?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
                override fun _onNext(result: FollowDataEntity.ItemData) {
                    // Same success path as sendComment: the refreshed record is posted as
                    // OnUpdateProjectFollowRecord, then handed to onCommentSuccess.
                    EventBus.getDefault().post(Event.OnUpdateProjectFollowRecord(result))
                    loadView.onCommentSuccess(result)
                }

                override fun _onError(msg: String) {
                    loadView.onCommentFail(msg)
                }
            })
    }

    /**
     * Shared single-record fetch used after every write. It returns null when doPostNoDialog
     * returns null, and fo_id is omitted for a null id.
     */
    private fun loadItem(id: String?): Observable<FollowDataEntity.ItemData>? {
        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params.put("token", getToken())
        id?.let {
            params["fo_id"] = id
        }
        val itemObserv = doPostNoDialog(
            FOLLOW_UP_ITEM_METHOD,
            JSONExtension.toJSONString(params)
        )
        // The reply is serialized back to JSON and parsed as ItemData, because it arrives as a
        // generic object rather than as the typed class.
        return itemObserv?.map {
            val item: FollowDataEntity.ItemData = JSONExtension.parseObject(
                JSONExtension.toJSONString(it),
                FollowDataEntity.ItemData::class.java
            )
            // convert is applied here as parseData applies it to list items, so single records and
            // list records come out in the same shape.
            item.convert()
            item
        }
    }

    /**
     * 拉取跟进记录详情
     * @param followId 跟进记录id
     */
    fun loadDetail(followId: String?) {
        // Needs a FollowUpDetailsView. It only reads the record and posts no events.
        val baseView = getView() as FollowUpDetailsView
        val loadDetail = loadItem(followId)
        loadDetail?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
            override fun _onNext(item: FollowDataEntity.ItemData) {
                baseView.onFollowDataSuccess(item)
            }

            override fun _onError(msg: String) {
                baseView.onFollowFail(msg)
            }
        })

    }

    /**
     * 删除评论
     */
    fun delComment(commentId: String?, recordId: String?) {
        val params: HashMap<String, Any?> = HashMap()
        val baseView = getView() as CommentView
        params.put("token", getToken())
        commentId?.let {
            // The comment's own id goes under "id". recordId is used afterwards only to fetch the
            // parent record again.
            params["id"] = commentId
        }
        val observable = doPost(
            DEL_COMMENT_METHOD,
            JSONExtension.toJSONString(params)
        )

        observable?.flatMap { id -> loadItem(recordId) }
            ?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
                override fun _onNext(result: FollowDataEntity.ItemData) {
                    // On success only the event is posted and no view callback runs. Failures
                    // still reach onCommentFail.
                    EventBus.getDefault().post(Event.OnUpdateProjectFollowRecord(result))
                }

                override fun _onError(msg: String) {
                    baseView.onCommentFail(msg)
                }
            })
    }

    /**
     * 添加跟进记录
     */
    fun addFollow(data: HashMap<String, Any>) {
        // Needs a FollowUpAddView. The token is written into the caller's map, so the map passed
        // in is changed.
        val baseView = getView() as FollowUpAddView
        data["token"] = getToken()
        // The new record's id is read from the reply's "id" key. A missing key becomes the text
        // "null" through toString before loadItem is called.
        doPost(getAddMethod(), JSONExtension.toJSONString(data))
            ?.map { JSONExtension.parseMap(JSONExtension.toJSONString(it))["id"].toString() }
            ?.flatMap { id ->
                loadItem(id)
            }
            ?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
                override fun _onNext(item: FollowDataEntity.ItemData) {
                    // Posts the added record, then a funnel refresh, and only then calls
                    // onFollowAddSuccess.
                    EventBus.getDefault().post(Event.OnAddProjectFollowRecord(item))
                    EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
                    baseView.onFollowAddSuccess(item)
                }

                override fun _onError(msg: String) {
                    baseView.onFollowAddFail(msg)
                }
            })
    }

    open fun getAddMethod(): String {
        return "pp.followup.fo_add"
    }

    /**
     * Open so subclasses can point editFollow at a different method name; it defaults to
     * Edit_METHOD.
     */
    open var editMethod: String = Edit_METHOD
    /**
     * 编辑跟进记录
     */
    fun editFollow(data: HashMap<String, Any>) {
        val baseView = getView() as FollowUpAddView
        data["token"] = getToken()
        // The record to fetch again comes from the caller's data["fo_id"], not from the reply, so
        // the map must carry fo_id for the reload to target the edited record.
        doPost(editMethod, JSONExtension.toJSONString(data))
            ?.map { data["fo_id"].toString() }
            ?.flatMap { id -> loadItem(id) }
            ?.subscribe(object : RxSubscriber<FollowDataEntity.ItemData>() {
                override fun _onNext(item: FollowDataEntity.ItemData) {
                    // An edit posts three events in this order, all with the refreshed item,
                    // before the view callback.
                    EventBus.getDefault().post(Event.OnUpdateProjectFollowRecord(item))
                    EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
                    EventBus.getDefault().post(Event.OnEditeProjectFollowRecord(item))
                    baseView.onFollowAddSuccess(item)
                }

                override fun _onError(msg: String) {
                    baseView.onFollowAddFail(msg)
                }
            })
    }

    /**
     * 删除跟进记录
     */
    open fun delFollow(id: String?) {
        val params: HashMap<String, Any?> = HashMap()
        params.put("token", getToken())
        id?.let {
            params["id"] = id
        }
        val baseView = getView() as FollowUpView

        // The reply is serialized but not used. Success events and onFollowDelSuccess carry the id
        // that was passed in, which may be null.
        doPost(
            DELETE_METHOD,
            JSONExtension.toJSONString(params)
        )?.flatMap { followData ->
            Observable.just(
                JSONExtension.toJSONString(followData)
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(result: String?) {
                EventBus.getDefault().post(Event.OnDelProjectFollowRecord(id))
                EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
                baseView.onFollowDelSuccess(id)
            }

            override fun _onError(msg: String) {
                baseView.onFollowDelFail(msg)
            }
        })
    }

    /**
     * The accessors below only store values. Of these fields, fo_ids_str and type are the only
     * ones read elsewhere in this class, by loadWeeklyFollowData.
     */
    fun getFo_ids_str() = fo_ids_str

    fun setFo_ids_str(fo_ids_str: String?) {
        this.fo_ids_str = fo_ids_str
    }

    fun getType() = type

    fun setType(type: String?) {
        this.type = type
    }

    fun getAdd_user() = add_user

    fun setAdd_user(add_user: String?) {
        this.add_user = add_user
    }

    fun getPro_ids_str() = pro_ids_str

    fun setPro_ids_str(pro_ids_str: String?) {
        this.pro_ids_str = pro_ids_str
    }

    fun getClient_ids_str() = client_ids_str

    fun setClient_ids_str(client_ids_str: String?) {
        this.client_ids_str = client_ids_str
    }

    /**
     * 获取周报的所有客户的跟进记录
     */
    fun loadWeeklyFollowData() {
        // Needs a LoadItemView and reports through the same loadComplete and loadFail callbacks as
        // handleLoad.
        val params: HashMap<String, Any?> = HashMap()
        params.put("token", getToken())
        fo_ids_str?.let { params["fo_ids_str"] = it }
        type?.let { params["type"] = it }
        // getFilterString() is always included, along with fo_ids_str and type when they are
        // non-null.
        params.put("filter", getFilterString())
        val baseView = getView() as LoadItemView<Any>
        val observable = doPostNoDialog(WEEKLY_METHOD,
            JSONExtension.toJSONString(params)
        )
        // Parses and converts items as parseData does, but does not call setIds, so the ids that
        // getFilterParams sends are not set from this result.
        observable?.flatMap { data ->
            var result=JSONExtension.parseObject(
                JSONExtension.toJSONString(data), FollowDataEntity::class.java
            )
            result?.list?.run {
               for (entity in this) {
                   entity.convert()
               }
           }
            Observable.just(result)
        }
            ?.subscribe(object : RxSubscriber<FollowDataEntity>() {
                override fun _onNext(result: FollowDataEntity) {
                    baseView.loadComplete(result)
                }

                override fun _onError(msg: String) {
                    baseView.loadFail(msg)
                }
            })
    }

    fun getOSSKeyAndId() {
        val params: HashMap<String, Any?> = HashMap()
        params.put("token", getToken())
        val baseView = getView() as FollowUpView
        // 接口方法名为空
        val observable = doPost("",
            JSONExtension.toJSONString(params)
        )

        observable?.flatMap { followData ->
            Observable.just(
                JSONExtension.toJSONString(followData)
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(result: String) {
                baseView.onFollowDelSuccess(result)
            }

            override fun _onError(msg: String) {
                baseView.onFollowDelFail(msg)
            }
        })
    }

    /**
     * Remote method names, passed as the first argument of doPost or doPostNoDialog.
     */
    companion object {
       const val LIST_METHOD = "pp.followup.followup"
        const val WEEKLY_METHOD = "pp.followup.get_followup_list_by_id"
        const val DELETE_METHOD = "pp.followup.followup_del"
        const val PRAISE_METHOD = "pp.followup.support"
        const val SEND_COMMENT_METHOD = "pp.followup.comment_add"
        const val FOLLOW_UP_ITEM_METHOD = "pp.followup.fo_detail"
        const val SEND_REPLY_METHOD = "pp.followup.reply_add"
        const val Edit_METHOD = "pp.followup.do_edit"
        const val CLUE_Edit_METHOD = "pp.clue.clue_fo_edit"
        const val DEL_COMMENT_METHOD = "pp.followup.comment_del"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"

    }
}
