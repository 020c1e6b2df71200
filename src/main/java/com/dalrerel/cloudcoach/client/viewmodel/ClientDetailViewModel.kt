/*
 * Drives a client detail screen by calling named server methods through the doPost/doPostNoDialog
 * helpers, parsing the JSON replies and handing results to whichever view interface the hosting
 * view implements. The main load is one chained stream: user info and the field template, then the
 * follow-up record and message counts, then the client detail, then its custom fields, and finally
 * the detail JSON flattened into one map for the view. Later steps read fields written by earlier
 * ones (id, clientDetail, client_type_id, tempJson), so the chain order must be kept. Separate
 * one-shot calls handle audit actions, send-back, allotment and deletion, and several of them post
 * EventBus events after success. The chart methods turn funnel, pie and contact-tree data into
 * ECharts option scripts by swapping placeholder tokens in fixed templates for data.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.ClientAuditDetailEntity
import com.dalrerel.cloudcoach.client.model.ClientDetaiPieAndFunnelModel
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.model.ClientFunnelListEntity
import com.dalrerel.cloudcoach.client.model.ClientSendBackItem
import com.dalrerel.cloudcoach.client.view.ClientDetaiMorelView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.weekly.view.FunnelChartView
import com.dalrerel.cloudcoach.weekly.view.TreeCharsView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import java.util.Random

/**
 * Each public request method casts baseView or getView() to a specific interface (RefreshItemView,
 * DelView, RefreshOperationView, ClientDetaiMorelView, FunnelChartView, TreeCharsView and others)
 * before sending anything, so the hosting view must implement the interface a method needs or the
 * cast throws ClassCastException.
 */
class ClientDetailViewModel constructor(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Collects tree chart option scripts; loadChartTreeDetail appends one per successful call and
     * nothing in this class removes entries, so repeated calls pass a growing list to the view.
     */
    val jsArray= ArrayList<Any>()
    /**
     * Last generated chart scripts; loadPieAndFunnelData writes funnelJs and pieJs in its map step
     * and reads them back in _onNext, and loadChartTreeDetail writes treeJs.
     */
    protected var funnelJs:String?=null
    protected var pieJs:String?=null
    protected var treeJs:String?=null

    /**
     * Client or message id of the current load, written by loadDetailData, loadDetail and
     * refreshDetail and read by refresh() and the two follow-up count requests.
     */
    private var id:String?=null
    /**
     * Counts parsed from the red-point and new-message replies inside loadFieldTemplate's chain;
     * if a request fails they keep their previous values, starting at 0.
     */
    private var newRecordCount:Int=0
    private var newMessageCount:Int=0
    /**
     * Client type copied from the last parsed detail and sent by both custom-field requests;
     * before any detail has loaded it is the initial empty string.
     */
    var client_type_id:String?=""
    /**
     * Approval remark read by clientAuditAppove, which takes no remark parameter, so setContent
     * must be called before it.
     */
    private var content:String=""

    private var customData: List<ProjectCustomBean>?=null


    fun getNewRecordCount(): Int {
        return this.newRecordCount
    }

    fun getNewMessageCount(): Int {
        return this.newMessageCount
    }

    /**
     * Detail from the last loadDetail or refreshDetail; loadDetailData reads its id for the
     * custom-field request, so the preceding step must have set it.
     */
    @JvmField var clientDetail: ClientDetailNew? = null

    fun getClientDetail(): ClientDetailNew? {
        return this.clientDetail
    }

    fun setClientDetail(clientDetail: ClientDetailNew?) {
        this.clientDetail = clientDetail
    }

    /**
     * When true, loadDetail sends the id under message_id instead of id.
     */
    private var isMessage = false

    fun isMessage(): Boolean {
        return isMessage
    }

    fun setMessage(isMessage: Boolean) {
        this.isMessage = isMessage
    }

    /**
     * Field template parsed from the template reply in loadFieldTemplate; null until that request
     * succeeds.
     */
    @JvmField var editTemplateDescEntity: EditTemplateDescEntity? = null


    /**
     * Runs the full load as one stream: loadFieldTemplate (user info, template, record count,
     * message count), then loadDetail, then loadCustomDetailNew with the id of the detail just
     * parsed, then a merge step. Any failing step ends the stream and the view gets refreshFail;
     * only a complete run reaches refreshComplete.
     */
    fun loadDetailData(id:String?,forceRefresh:Boolean=true){
        // Stored before the chain starts because every doPostNoDialog call in it passes
        // forceRefresh and refreshNewFollowCount reads this.id.
        this.forceRefresh = forceRefresh
        this.id=id

        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token

        if(id!=null)params["id"]=id

        val view = baseView as RefreshItemView<Map<String,Any>>

        // If loadFieldTemplate returns null, the ?. chain yields null and nothing is subscribed,
        // so the view gets neither callback.
        loadFieldTemplate()?.flatMap {
            loadDetail(this.id)
        }?.flatMap {
            loadCustomDetailNew(clientDetail?.id)
        }?.flatMap {

                // tempJson was written by loadDetail earlier in this chain; the custom-field JSON
                // passed into this step is not used.
                val json = tempJson

                // Each lookup re-parses the same JSON; a missing head, basic, site or system
                // section makes its cast throw, which in RxJava ends the stream with an error.
                val headMap = JSONExtension.parseMap(json)["head"] as Map<String, Any>
                val baseMap = JSONExtension.parseMap(json)["basic"] as Map<String, Any>
                val otherMap = JSONExtension.parseMap(json)["site"] as Map<String, Any>
                val systemMap = JSONExtension.parseMap(json)["system"] as Map<String, Any>

                // Sections are copied onto the top-level map in the order head, basic, site,
                // system, so a key present in several ends with the last one's value; for example
                // a name key in both basic and system keeps the system value. The section maps
                // also remain as entries.
                val map = JSONExtension.parseMap(json) as MutableMap<String, Any>
                map.putAll(headMap)
                map.putAll(baseMap)
                map.putAll(otherMap)
                map.putAll(systemMap)
                Observable.just(map)

        }?.subscribe(object : RxSubscriber<Map<String,Any>>(){
            override fun _onNext(t: Map<String,Any>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }

        })
    }

    /**
     * Requests the detail, serializes the reply to JSON text, parses it into ClientDetailNew and
     * calls convert() on it, then caches it in clientDetail, client_type_id and tempJson before
     * passing the raw JSON on; steps chained after it rely on those fields.
     */
    fun loadDetail(id:String?): Observable<String>? {
        this.id=id
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        // toString() on a null id sends the text "null" rather than leaving the key out, unlike
        // refreshDetail.
        if(isMessage())params["message_id"]=id.toString()
        else params["id"]=id.toString()

        return doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params),forceRefresh)?.flatMap {
                val json = JSONExtension.toJSONString(it)
                val detail= JSONExtension.parseObject(json, ClientDetailNew::class.java)
                detail.convert()
                clientDetail = detail
                client_type_id=clientDetail?.client_type
                tempJson = json
                Observable.just(json)
        }
    }

    /**
     * Raw detail JSON kept by loadDetail and refreshDetail for the merge step in loadDetailData.
     */
    private var tempJson: String?=null

    /**
     * Same parsing and caching as loadDetail, but it always uses the key id (never message_id),
     * omits it when null, and sets forceRefresh to true for later calls while making this request
     * without a forceRefresh argument.
     */
    fun refreshDetail(id:String?): Observable<String>? {
        this.id=id

        forceRefresh = true

        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(id!=null)params["id"]=id

        return doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))?.flatMap {
                val json = JSONExtension.toJSONString(it)
                val detail= JSONExtension.parseObject(json, ClientDetailNew::class.java)
                detail.convert()
                clientDetail = detail
            client_type_id=clientDetail?.client_type
            tempJson = json
                Observable.just(json)
        }
    }

    fun getEditTemplateDescEntity(): EditTemplateDescEntity? {
        return this.editTemplateDescEntity
    }

    fun setEditTemplateDescEntity(editTemplateDescEntity: EditTemplateDescEntity?) {
        this.editTemplateDescEntity = editTemplateDescEntity
    }


    /**
     * First segment of loadDetailData's chain: refreshLoginUserInfo, then the template request for
     * the client_detail access key, then refreshNewFollowCount, which itself chains the message
     * count. The values emitted are Unit; only the fields written along the way matter.
     */
    private fun loadFieldTemplate(): Observable<Any>? {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["access"] = "client_detail"

        // The app's versionCode is sent as number; when context is null, packageInfo is null and
        // "0" is sent.
        val packageInfo= context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)
        var versionCode = 0
        packageInfo?.let {
            versionCode=it.versionCode
        }

        params["number"] = versionCode.toString()
        return refreshLoginUserInfo()?.flatMap {
           return@flatMap doPostNoDialog("pp.template.index", JSONExtension.toJSONString(params),forceRefresh)?.map {
               val json = JSONExtension.toJSONString(it)
               Log.d("**********", json)
               editTemplateDescEntity = JSONExtension.parseObject(json, EditTemplateDescEntity::class.java)
               // The map step only stores the parsed template and emits Unit, which the next
               // flatMap ignores.
               return@map
           }?.flatMap { refreshNewFollowCount() }!!
        }

    }

    fun refresh() {
        // Skips reloading only when an id is set but empty; a null id still triggers
        // loadDetailData.
        if(id!=null&&id!!.isEmpty())return
        loadDetailData(id,true)
    }

    /**
     * Replaces the stored id with the given one and always forces refresh.
     */
    fun refresh(id:String?) {
        loadDetailData(id,true)
    }

    /**
     * Reads is_have from the red-point reply into newRecordCount, then chains the message-count
     * request, so both counts are updated before the detail request in loadDetailData. A missing
     * is_have key reaches ConvertUtils.getIntFromString as the text "null".
     */
    private fun refreshNewFollowCount():Observable<Any>? {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(id!=null)params["id"]=id
        return doPostNoDialog(GET_NEW_FOLLOW_RECORD_COUNT_METHOD, JSONExtension.toJSONString(params),forceRefresh)?.map {
            val json = JSONExtension.toJSONString(it)
            Log.d("*************",json)
            val jsonMap = JSONExtension.parseMap(json)
            val is_have= jsonMap["is_have"].toString()
            newRecordCount = ConvertUtils.getIntFromString(is_have)
            return@map
        }?.flatMap {
            refreshNewFollowMessageCount() }
    }

    /**
     * Stores new_message_num in newMessageCount; this is the last step of loadFieldTemplate's
     * segment, and its Unit result is what triggers loadDetail.
     */
    private fun refreshNewFollowMessageCount():Observable<Any>? {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(id!=null)params["id"]=id
        return doPostNoDialog(GET_NEW_FOLLOW_RECORD_MESSAGE_COUNT_METHOD, JSONExtension.toJSONString(params),forceRefresh)?.map {
            val json = JSONExtension.toJSONString(it)
            val jsonMap = JSONExtension.parseMap(json)
            val new_message_num= jsonMap["new_message_num"].toString()
           newMessageCount = ConvertUtils.getIntFromString(new_message_num)
            Log.d("*************",json)
            return@map
        }
    }

    /**
     * Requests send-back information for a client before the actual send-back and gives the parsed
     * ClientSendBackItem to onDoBeforeSuccess; no EventBus event is posted.
     */
    fun sendBackBefore(client_id:String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(client_id!=null)params["client_id"]=client_id

        val view = this.getView() as ClientDetaiMorelView

        doPost(SEND_BACK_BEFORE, JSONExtension.toJSONString(params))?.flatMap {
            val json = JSONExtension.toJSONString(it)
            val model= JSONExtension.parseObject(json, ClientSendBackItem::class.java)
            Observable.just(model)
        }?.subscribe(object : RxSubscriber<ClientSendBackItem>(){
            override fun _onNext(t: ClientSendBackItem?) {
                view.onDoBeforeSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onDoFail(msg)
            }

        })
    }

    /**
     * Loads the audit record for a client, sending the id as client_id, and passes the parsed
     * ClientAuditDetailEntity to the view.
     */
    fun loadClientAuditDetail(id:String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(id!=null)params["client_id"]=id
        val view = this.getView() as RefreshItemView<ClientAuditDetailEntity>
        doPost(CLIENT_AUDIT_DETAIL_METHOD, JSONExtension.toJSONString(params))?.flatMap {
            val json = JSONExtension.toJSONString(it)
            Log.d("**********",json)
            val model= JSONExtension.parseObject(json, ClientAuditDetailEntity::class.java)
            Observable.just(model)
        }?.subscribe(object : RxSubscriber<ClientAuditDetailEntity>(){
            override fun _onNext(t: ClientAuditDetailEntity?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }

        })
    }

    /**
     * Submits the client for audit; a null id is sent as an empty string. On success the view is
     * told first and then OnClientDetailRefresh is posted for other subscribers.
     */
    fun clientDetailApply(id: String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["client_id"] =  id?:""
        val view = baseView as RefreshOperationView
        doPost(CLIENT_APPLEY_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.refreshOperationSucess()
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.refreshOperationFail(msg)
            }

        })
    }

    /**
     * Deletes through the audit-client delete method; unlike the audit actions it posts
     * OnClientRefresh, the same event allotClient posts, rather than OnClientDetailRefresh.
     */
    fun clientDetailDelete(id: String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["id"] =  id?:""
        val view = baseView as DelView
        doPost(CLIENT_DELETE_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                 view.onDelSuccess(t)
                EventBus.getDefault().post(Event.OnClientRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }

    /**
     * Withdraws a pending audit with the same request shape and callbacks as clientDetailApply.
     */
    fun clientAuditRecall(id: String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["client_id"] =  id?:""
        val view = baseView as RefreshOperationView
        doPost(CLIENT_AUDIT_RECALL_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.refreshOperationSucess()
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.refreshOperationFail(msg)
            }

        })
    }

    fun getContent(): String {
        return this.content
    }

    fun setContent(content: String) {
        this.content = content
    }

    /**
     * Approves the audit with template_id and the remark held in content; results go through
     * DelView's onDelSuccess and onDelFail, and success also posts OnClientDetailRefresh.
     */
    fun clientAuditAppove(id: String?,template_id:String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["template_id"] = template_id?:""
        params["client_id"] = id ?: ""
        params["content"] =  content
        val view = baseView as DelView

        doPost(CLIENT_AUDIT_APPROVE_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }

    /**
     * Rejects with the given text as reject_reason; a null text becomes an empty string, while
     * template_id is non-null here and sent as given.
     */
    fun clientAuditReject(id: String?,template_id: String,content: String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["template_id"] = template_id
        params["reject_reason"] = content?:""
        params["client_id"] = id ?: ""

        val view = baseView as DelView

        doPost(CLIENT_AUDIT_REJECT_METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }

    /**
     * Sends the client back with a reason; gonghai_id is sent as cate_id and defaults to "0", and
     * a null client_id, reason or gonghai_id leaves that key out instead of sending it empty. No
     * EventBus event follows.
     */
    fun sendBack(client_id: String?,reason:String?,gonghai_id:String?="0") {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(client_id!=null)params["client_id"]=client_id
        if(reason!=null)params["reason"]=reason
        if(gonghai_id!=null)params["cate_id"]=gonghai_id
        val view = this.getView() as ClientDetaiMorelView

        doPost(SEND_BACK, JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onDoSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onDoFail(msg)
            }

        })
    }

    /**
     * Assigns the clients in client_id_str to member_id with the given status; the default empty
     * member_id is still sent, while null values are omitted. The raw reply's toString() goes to
     * onDoSuccess and OnClientRefresh is posted.
     */
    fun allotClient(client_id_str:String?,member_id:String?="",status:String?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        if(client_id_str!=null)params["client_id_str"]=client_id_str
        if(member_id!=null)params["member_id"]=member_id
        if(status!=null)params["status"]=status

        val view = this.getView() as ClientDetaiMorelView

        doPost(ALLOT_METHOD, JSONExtension.toJSONString(params))?.
            subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                view.onDoSuccess(t.toString())
                EventBus.getDefault().post(Event.OnClientRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDoFail(msg)
            }

        })
    }


    /**
     * Fetches the funnel list and parses the reply as an array of ClientFunnelListEntity for the
     * list view.
     */
    fun loadFunnelDataList(){
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token

        val view = this.getView() as LoadListView<ClientFunnelListEntity>
        doPost(FUNNEL_LIST_METHOD, JSONExtension.toJSONString(params))
            ?.map { it ->
                val json = JSONExtension.toJSONString(it)
                return@map JSONExtension.parseArray(json,ClientFunnelListEntity::class.java)
            }?.subscribe(object : RxSubscriber<List<ClientFunnelListEntity>>(){
                override fun _onNext(t: List<ClientFunnelListEntity>?) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }

            })
    }

    /**
     * Loads statistics for one client and funnel, builds both chart scripts in the map step so the
     * stored fields are ready before _onNext runs, then calls onFunnelSuccess before onPieSuccess
     * with the same model.
     */
    fun loadPieAndFunnelData(client_id :String,funnel_id:String){
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["client_id"] = client_id
        params["funnel_id"] = funnel_id

        val view = baseView as FunnelChartView
        doPost(FUNNEL_STATICS_METHOD, JSONExtension.toJSONString(params))
            ?.map { it ->
                val json = JSONExtension.toJSONString(it)
                Log.d("**************",json)
                val model = JSONExtension.parseObject(json,ClientDetaiPieAndFunnelModel::class.java)
                pieJs=handlePieJs(model)
                funnelJs=handleFunnelJs(model)
                return@map model
            }?.subscribe(object : RxSubscriber<ClientDetaiPieAndFunnelModel>(){
                override fun _onNext(t: ClientDetaiPieAndFunnelModel?) {
                    view.onFunnelSuccess(t,funnelJs)
                    view.onPieSuccess(t,pieJs)
                }

                override fun _onError(msg: String?) {
                    view.onLoadFail(msg)
                }

            })
    }

    /**
     * Each product_chart item becomes a data entry with its value, name and a random colour,
     * joined by commas and put into the data slot of PIE_BASE_JS; the title becomes a fixed text,
     * and the series name and legend become empty.
     */
    private fun handlePieJs(data: ClientDetaiPieAndFunnelModel?):String{
        val values:MutableList<String> = ArrayList()
        val pieData: StringBuilder = StringBuilder()

        val marks:StringBuilder= StringBuilder()
        var isEmpty=false
        data?.let {
            it.product_chart?.let {
                it.forEach { item->
                    var value=item.value.toString()
                    // A zero value is written as the JavaScript literal null, so an item with
                    // value 0 and name A becomes {value:null, name:'A', ...}; the check compares
                    // text, so a value whose text is not exactly 0, such as 0.0, is kept.
                    if(value=="0"){
                        value="null"
                    }
                    values.add(value)
                    // Colours come from getRanDomColor, so each build, including repeated loads of
                    // the same data, colours the slices differently.
                    val color=getRanDomColor()
                    val data= "{value:$value, name:'" + item.name +"',itemStyle: { color: '$color' }}"
                    // A comma goes before every entry but the first; pieData and marks grow in
                    // step.
                    if(pieData.isNotEmpty()){
                        pieData.append(",")
                        marks.append(",")
                    }
                    pieData.append(data)
                    marks.append("'"+item.name+"'")
                }
            }
        }

        data?.let {
            it.product_chart?.let {
                // isEmpty is true only for a non-null, empty product_chart, and then the template
                // is returned with its placeholders unreplaced; a null model or null list instead
                // yields the filled template with an empty data array.
                if(it.size==0){
                    isEmpty=true
                }
            }
        }

        var base= PIE_BASE_JS
        if(!isEmpty){
            base=PIE_BASE_JS.replace(TITLE_KEY,"销售产品分布")
                .replace(SUB_TITLE_KEY,"")
            base=base.replace(VALUE_KEY,pieData.toString())
                .replace(LEGEND_KEY,"")
        }

        return base
    }

    /**
     * Builds the funnel from stage_list and the scatter dots from chart. Funnel values step by 10
     * per stage, and each project dot is placed at a random point inside the 10-unit y band of its
     * stage on an axis of stageSize bands.
     */
    fun handleFunnelJs(data: ClientDetaiPieAndFunnelModel?):String{
        val values:MutableList<String> = ArrayList()
        val xData: StringBuilder = StringBuilder()
        val yData: StringBuilder = StringBuilder()
        val marks:StringBuilder= StringBuilder()

        // start is 130 minus 10 per stage, except a single stage uses 120; for example 3 stages
        // give 100, so the values below run 100, 110, 120, and end ends at 120 for any non-zero
        // count.
        val stageSize: Int =data?.stage_list?.size ?: 0
       var start=if(stageSize==1){120} else {
            var s=130
            stageSize?.let {
                (0 until it).forEach {
                    s-=10
                }
            }
            s
        }
        var end=120
        stageSize?.let {
            (0 until it).forEach {
                val x= (start+it*10)
                end=x

                // Stages are read from the end of stage_list, so the last stage gets the smallest
                // value and the first stage 120; the template's descending sort then puts the
                // first stage at the wide top.
                val item=data?.stage_list?.get(stageSize-1-it)
                val data="{value:$x, name:'${item?.name}'}"
                if(xData.isNotEmpty()){
                    xData.append(",")
                    marks.append(",")
                }
                xData.append(data)
                marks.append("'${item?.name}'")
            }

        }

        val pieSize:Int = data?.chart?.size ?: 0

        val allPieItems:MutableList<Any> = ArrayList()

        // Groups chart entries by stage in the same reversed order, so stageIndex 0 is the last
        // stage in stage_list; entries are scanned from the end too, and an entry whose stage
        // matches no stage id is dropped.
        stageSize?.let {
            (0 until it).forEach { stageIndex ->

                val id=data?.stage_list?.get(stageSize-1-stageIndex)?.id

                val stageItems=ArrayList<Any>()

                pieSize?.let {
                    (0 until it).forEach {

                        if(id==data?.chart?.get(pieSize-1-it)?.stage){
                            val x= HashMap<String,String>()
                            x["stageIndex"]=stageIndex.toString()
                           x["pName"]="项目名称："+data?.chart?.get(pieSize-1-it)?.pName.toString()
                            x["pMoney"]="合同额："+data?.chart?.get(pieSize-1-it)?.pMoney.toString()+"万"
                            x["stageID"]= data?.chart?.get(pieSize-1-it)?.stage.toString()
                            stageItems.add(x)
                        }
                    }
                }

                // A stage without projects adds no group, but each entry keeps its own stageIndex,
                // so skipped stages shift no dots into other bands.
                if(stageItems.size!=0){
                   allPieItems.add(stageItems)
                }
            }
        }



        allPieItems.let {
            it.forEachIndexed { index, any ->
                val x=any as ArrayList<*>
                x.let {
                    it.forEachIndexed { index, any ->
                        val item=any as HashMap<String,String>
                        val pName=item["pName"]
                        val pMoney=item["pMoney"]
                        // stageIndex picks a y band from 10·i+2 to 10·i+8 and an x range that
                        // widens for later indices: index 0 gives x 43–57 and y 2–8, index 1 x
                        // 35–65 and y 12–18, index 2 x 30–70, index 3 x 20–84, index 4 and above x
                        // 10–90. nextInt(n) returns 0 to n−1, so 60 − 17 + nextInt(15) spans 43 to
                        // 57.
                        val stageIndex=item["stageIndex"]?.toInt()
                        var x = 100
                        var y = 100
                        // A new Random per dot means dot positions change on every build.
                        val random = Random()
                        if (stageIndex==0) {
                            x = 60 - 17 + random.nextInt(15)
                            y = 9 - 7 + random.nextInt(7)
                        } else if(stageIndex==1){
                            x = 60 - 25 + random.nextInt(31)
                            y = 20 - 8 + random.nextInt(7)
                        }else if(stageIndex==2){
                            x = 60 - 30 + random.nextInt(41)
                            y = 30 - 8 + random.nextInt(7)
                        }else if(stageIndex==3){
                            x = 60 - 40 + random.nextInt(65)
                            y = 40 - 8 + random.nextInt(7)
                        }else if(stageIndex==4){
                            x = 60 - 50 + random.nextInt(81)
                            y = 50 - 8 + random.nextInt(7)
                        } else{
                            x = 60 - 50 + random.nextInt(81)
                            y = random.nextInt(7) + 10 * stageIndex!! + 2
                        }

                        // Each dot is [x, y, pName, pMoney] as quoted strings; the template's
                        // tooltip formatter shows elements 2 and 3, the labelled project name and
                        // contract amount with its unit.
                        val pieValue="['$x', '$y','$pName','$pMoney']"

                        if(yData.isNotEmpty()){
                            yData.append(",")
                        }
                        yData.append(pieValue)
                    }
                }
            }
        }



        // start is recomputed as the funnel min: 120 minus 10 per stage, which is 10 below the
        // smallest stage value; for example 3 stages give min 90 and max 120 for values 100–120,
        // and with no stages it stays 120.
        start=
            120
        if(stageSize>0){
            var s=120

                (0 until stageSize).forEach {
                    s-=10
                }

            start=s
        }
        var base= FUNNEL_JS
        stageSize?.let {
            // Y_MAX_KEY and Y_NUMBER_KEY must be replaced before FUNNEL_MAX_KEY and
            // FUNNEL_MIN_KEY, because the shorter funnel keys are prefixes of the longer axis
            // keys; the reverse order would turn the y max slot into the funnel max plus a stray
            // digit, such as 1201 for 120.
            base=base.replace(Y_MAX_KEY,(it*10).toString())
        }
        base=base.replace(Y_NUMBER_KEY,(stageSize?:0).toString())
        // DOT_VALUE_KEY has the same text as TITLE_KEY, which FUNNEL_JS uses as the scatter data
        // slot, so this replacement fills in the dots, while VALUE_KEY fills the funnel data.
        base=base.replace(FUNNEL_MAX_KEY,(end).toString())
            .replace(FUNNEL_MIN_KEY,(start).toString())
            .replace(DOT_VALUE_KEY,yData.toString())
            .replace(SUB_TITLE_KEY,"")
            .replace(VALUE_KEY,xData.toString())
            .replace(LEGEND_KEY,"")

        return base
    }

    /**
     * Server method names passed to doPost and doPostNoDialog, and placeholder tokens the chart
     * builders swap for data with String.replace.
     */
    companion object {
        const val ALLOT_METHOD = "pp.client.allot_client"
        const val CLIENT_APPLEY_METHOD = "pp.appClientAddAudit.client_apply"
        const val CLIENT_AUDIT_APPROVE_METHOD = "pp.appClientAddAudit.client_approve"
        const val CLIENT_AUDIT_DETAIL_METHOD = "pp.appClientAddAudit.details"
        const val CLIENT_AUDIT_RECALL_METHOD = "pp.appClientAddAudit.client_recall"
        const val CLIENT_AUDIT_REJECT_METHOD = "pp.appClientAddAudit.client_reject"
        const val CLIENT_DELETE_METHOD = "pp.client.del_audit_client"
        const val CONTENT_X_KEY = "##TITLE##0044"
        const val CONTENT_Y_KEY = "##TITLE##0033"
        const val DETAIL_METHOD = "pp.client.client_id_value"
        /**
         * Holds the same text as TITLE_KEY, so replacing either one fills the same slots in a
         * template.
         */
        const val DOT_VALUE_KEY = "##TITLE##0099"
        const val FUNNEL_LIST_METHOD = "pp.clientfunnel.project_funnel_list"
        const val FUNNEL_MAX_KEY = "##TITLE##0011"
        const val FUNNEL_MIN_KEY = "##TITLE##0022"
        const val FUNNEL_STATICS_METHOD = "pp.clientfunnel.statics"
        const val GET_CLIENT_CHART_TREE_METHOD = "pp.clientContact.get_contact_by_client_id"
        const val GET_CUSTOM_FIELDS = "pp.client.get_custom_fields"
        const val GET_NEW_FOLLOW_RECORD_COUNT_METHOD = "pp.followup.client_red_point"
        const val GET_NEW_FOLLOW_RECORD_MESSAGE_COUNT_METHOD = "pp.followup.client_new_message_num"
        const val LEGEND_KEY = "##TITLE##0077"
        const val SEND_BACK = "pp.client.send_back_client"
        const val SEND_BACK_BEFORE = "pp.client.send_back_client_before"
        const val SUB_TITLE_KEY = "##TITLE##0055"
        const val TITLE_KEY = "##TITLE##0099"
        const val VALUE_KEY = "##TITLE##0088"
        const val X_KEY = "##TITLE##0066"
        /**
         * FUNNEL_MAX_KEY is a prefix of this key and FUNNEL_MIN_KEY a prefix of Y_NUMBER_KEY,
         * which fixes the replace order in handleFunnelJs.
         */
        const val Y_MAX_KEY = "##TITLE##00111"
        const val Y_NUMBER_KEY = "##TITLE##00222"

    /**
     * Two series share one grid: a scatter series of transparent circles with white borders for
     * the project dots, whose tooltip shows the name and amount, and a funnel of stages with its
     * tooltip turned off. Both axes are hidden; the x axis runs to 100 to cover the dot x ranges,
     * and the y max and split count come from the stage count.
     */
    const val FUNNEL_JS:String="option = {\n" +
            "  xAxis: {\n" +
            "    show:false,\n" +
            "    max: 100,\n" +
            "        splitNumber:10,\n" +
            "\n" +
            "    splitLine: {\n" +
            "      show: true\n" +
            "    }\n" +
            "  },\n" +
            "   grid: {\n" +
            "        left: '17%',\n" +
            "      },\n" +
            "  yAxis: {\n" +
            "    show:false,\n" +
            "    type:'value',\n" +
            "    max: "+ "'##TITLE##00111'" +",\n" +
            "    splitNumber:'##TITLE##00222',\n" +
            "    splitLine: {\n" +
            "      show: true\n" +
            "    }\n" +
            "  },\n" +
            "\n" +
            "  tooltip: {\n" +
            "    trigger: 'item',\n" +
            "    formatter: function (params) {\n" +
            "      if (params) {\n" +
            "          return params.value[2]+'<br/>'+params.value[3];\n" +
            "      }\n" +
            "    }\n" +
            "  },\n" +
            "  series: [\n" +
            "    {\n" +
            "      symbolSize: 15,\n" +
            "      itemStyle: {\n" +
            "        borderColor: '#fff',\n" +
            "        borderWidth: 2,\n" +
            "        color: 'rgba(0, 0, 0, 0)'\n" +
            "      },\n" +
            "      color: '#dcdee4',\n" +
            "      symbol:'circle',\n" +
            "        data:["+
            TITLE_KEY +"],\n" +
            "      type: 'scatter'\n" +
            "    },\n"+
            "    {\n" +
            "      name: 'Funnel',\n" +
            "      type: 'funnel',\n" +
            "      left: '11%',\n" +
            "      top: 60,\n" +
            "      bottom: 60,\n" +
            "      width: '90%',\n" +
            "      min: "+"'##TITLE##0022',\n" +
            "      max: '##TITLE##0011',\n" +
            "      minSize: '20%',\n" +
            "      maxSize: '100%',\n" +
            "      sort: 'descending',\n" +
            "      label: {\n" +
            "        show: true,\n" +
            "        position: 'left'\n" +
            "      },\n" +
            "      labelLine: {\n" +
            "        show: false,\n" +
            "      },\n" +
            "\n" +
            "      itemStyle: {\n" +
            "        borderColor: '#fff',\n" +
            "        borderWidth: 5,\n" +
            "        scale: false\n" +
            "      },\n" +
            "      tooltip:{\n" +
            "        trigger: 'none',\n" +
            "      },\n" +
            "        data:["+
            VALUE_KEY +"]\n" +
            "    }\n" +
            "  ]\n" +
            "};"

    /**
     * A ring chart with inner radius 40% and outer 60% whose tooltip shows name, value and percent
     * share; the toolbox block is hidden.
     */
    const val PIE_BASE_JS:String="option = {\n" +
            "    title : {\n" +
            "        text: '"+TITLE_KEY+"',\n" +
            "        subtext: '',\n" +
            "        x:'center'\n" +
            "    },\n" +
            "    tooltip : {\n" +
            "        trigger: 'item',\n" +
            "        formatter: \"{b} : {c} ({d}%)\"\n" +
            "    },\n" +
            "    legend: {\n" +
            "        orient : 'horizontal',\n" +
            "        x : 'top',\n" +
            "        data:["+
            LEGEND_KEY +"]\n" +
            "    },\n" +
            "    toolbox: {\n" +
            "        show : false,\n" +
            "        feature : {\n" +
            "            mark : {show: true},\n" +
            "            dataView : {show: true, readOnly: false},\n" +
            "            magicType : {\n" +
            "                show: true, \n" +
            "                type: ['pie', 'funnel'],\n" +
            "                option: {\n" +
            "                    funnel: {\n" +
            "                        x: '25%',\n" +
            "                        width: '50%',\n" +
            "                        funnelAlign: 'left',\n" +
            "                        max: 1548\n" +
            "                    }\n" +
            "                }\n" +
            "            },\n" +
            "            restore : {show: true},\n" +
            "            saveAsImage : {show: true}\n" +
            "        }\n" +
            "    },\n" +
            "    calculable : true,\n" +
            "    series : [\n" +
            "        {\n" +
            "            name:'"+SUB_TITLE_KEY+"',\n" +
            "            type:'pie',\n" +
            "            radius: ['40%', '60%'],\n" +
            "            center: ['50%', '55%'],\n" +
            "            data:["+
            VALUE_KEY +"]\n"+

            "        }\n" +
            "    ]\n" +
            "};"
    }



    /**
     * Builds a colour of the form #rrggbb from six independent random hex digits; for example
     * digits 1, a, 0, f, 3, c give #1a0f3c.
     */
    fun getRanDomColor():String{
        var color=StringBuffer()
        color.append("#")
        (0 until 6).forEach { _ ->
            color.append(getRandomBeen())
        }

        var colors = color.toString()
        return  colors
    }

    /**
     * Maps a random 0–15 to one lowercase hex digit: 0–9 as their decimal text and 10–15 as a–f,
     * so 12 gives c.
     */
    fun getRandomBeen():String{
        val b=getRandom(16)
        var bb=""
        if(b>9){
            when(b){
                11->bb="b"
                12->bb="c"
                13->bb="d"
                14->bb="e"
                15->bb="f"
                10->bb="a"
            }

        }else{
            bb=b.toString()
        }

        return  bb
    }

    /**
     * Returns a value from 0 to range − 1; a null range throws through !!, and a new Random is
     * made on each call.
     */
    fun getRandom(range: Int?): Int {
        val random = Random()
        return random.nextInt(range!!)
    }

    /**
     * Fetches the client's contacts and builds a tree whose root is named client_name (no name key
     * if null) and whose children are the contact objects as returned; with no contacts the root
     * has no children key. The script is appended to jsArray and the view receives the whole list
     * with an empty first argument.
     */
    fun loadChartTreeDetail(client_id: String?,client_name:String?){
        val view = baseView as TreeCharsView
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["client_id"] =  client_id?:""
        doPostNoDialog(GET_CLIENT_CHART_TREE_METHOD, JSONExtension.toJSONString(params))?.map {
            val detail= JSONExtension.toJSONString(it)

            val jsonArray = JSONExtension.parseArray(detail, HashMap::class.java)
            val size=jsonArray.size

            val contactInfo= ArrayList<Any>()
            val treeJson= HashMap<String,Any>()

            if(client_name!=null)treeJson["name"]=client_name
            if(size>0)
                (0 until size).forEach {
                    // children is set to the same list on every pass, so after the loop it holds
                    // all contacts.
                    contactInfo.add(jsonArray[it] as HashMap<String, Any>)

                    treeJson["children"]=contactInfo
                }


            treeJs=handleChartTreeJs(treeJson)

            jsArray.add(treeJs!!)

            return@map jsonArray
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any?) {

                view.onTreeSuccess("",jsArray)
            }

            override fun _onError(msg: String?) {
              view.onLoadFail(msg)
            }

        })
    }

    /**
     * The tree map is serialized with JSONExtension and inserted as the single root of a vertical
     * tree series, with node and leaf labels rotated -90 degrees and leaf labels in a smaller
     * font.
     */
    private fun handleChartTreeJs(treeArray:HashMap<String, Any>):String{

        val allJs="option = {\n" +
                "tooltip : {\n" +
                "        trigger: 'item',\n" +
                "        triggerOn: 'mousemove',\n" +
                "    },\n"+
                "series:[\n" +
                "         {\n" +
                "                    type: 'tree',\n" +
                "                    data: [${JSONExtension.toJSONString(treeArray)}],\n" +
                "                    left: '2%',\n" +
                "                    right: '2%',\n" +
                "                    top: '15%',\n" +
                "                    bottom: '10%',\n" +
                "                    symbol: 'emptyCircle',\n" +
                "                    orient: 'vertical',\n" +
                "                    expandAndCollapse: true,//默认：true；子树折叠和展开的交互，默认打开 。\n" +
                "                    initialTreeDepth:-1,//默认：2，树图初始展开的层级（深度）。根节点是第 0 层，然后是第 1 层、第 2 层，... ，直到叶子节点\n" +
                "                    label: {\n" +
                "                        normal: {\n" +
                "                            position: 'left',//标签的位置。\n" +
                "                            rotate: -90,//标签旋转。从 -90 度到 90 度。正值是逆时针。\n" +
                "                            verticalAlign: 'middle',//文字垂直对齐方式，默认自动。\n" +
                "                            align: 'right',//文字水平对齐方式，默认自动。\n" +
                "                            fontSize: 12,//文字的字体大小\n" +
                "                        }\n" +
                "                    },\n" +
                "                    leaves: {\n" +
                "                        label: {\n" +
                "                            normal: {\n" +
                "                                position: 'right',\n" +
                "                                rotate: -90,\n" +
                "                                verticalAlign: 'middle',\n" +
                "                                align: 'left',\n" +
                "                                fontSize: 8,//文字的字体大小\n" +
                "                            }\n" +
                "                        }\n" +
                "                    },\n" +
                "                    animationDurationUpdate: 750\n" +
                "                }\n" +
                "            ]\n" +
                "};"

        return allJs
    }

    /**
     * Standalone custom-field request that hands the parsed ProjectCustomBean list to a
     * RefreshListView; it sends the current client_type_id, so the detail should be loaded first.
     */
    fun loadCustomDetail(id:String?){
        val view = baseView as RefreshListView<ProjectCustomBean>
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["clientid"] =  id?:""
        params["client_type_id"] =  client_type_id?:""
        doPostNoDialog(GET_CUSTOM_FIELDS, JSONExtension.toJSONString(params))?.map {
            val detail= JSONExtension.toJSONString(it)
                android.util.Log.d("**",detail)
            return@map JSONExtension.parseArray(detail, ProjectCustomBean::class.java)
        }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>(){
            override fun _onNext(t: List<ProjectCustomBean>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }

        })
    }


    /**
     * Chained variant used by loadDetailData: the parsed list goes to convertCustomData and the
     * raw JSON text is passed on, though the merge step ignores it.
     */
    private fun loadCustomDetailNew(id: String?): Observable<String>? {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["clientid"] =  id?:""
        params["client_type_id"] =  client_type_id?:""
        return doPostNoDialog(GET_CUSTOM_FIELDS, JSONExtension.toJSONString(params),forceRefresh)?.flatMap {
            val detail= JSONExtension.toJSONString(it)
            android.util.Log.d("**",detail)
            convertCustomData(JSONExtension.parseArray(detail, ProjectCustomBean::class.java))
            Observable.just(detail)
        }
    }

}
