/*
 * Loads and edits one contact's detail screen over RxJava, reporting results to the attached view
 * through the interface each operation casts it to. loadDetailData drives a single sequential
 * chain: login info refresh, field template, new follow-up record count, new follow-up message
 * count, custom fields, then the detail request itself. Each stage stores its parsed result in a
 * property of this view model and passes nothing useful on, so the properties are filled in that
 * order. Deleting and setting permissions are independent one-shot posts.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ContactDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Remote method names passed to doPost/doPostNoDialog; the first four are mutable vars, so
     * reassigning them changes every later request.
     */
    companion object {
        var DETAIL_METHOD = "pp.contact.contact_particulars"
        var METHOD = "pp.contact.batch_del"
        var GET_CONTACT_CUSTOM_FIELDS = "pp.contact.get_custom_fields"
        var SET_AUTH_METHOD = "pp.contact.set_auth"

        const val GET_NEW_FOLLOW_RECORD_COUNT_METHOD = "pp.followup.contact_red_point"

        const val GET_NEW_FOLLOW_RECORD_MESSAGE_COUNT_METHOD = "pp.followup.contact_new_message_num"

    }

    /**
     * Filled from the "is_have" field during loadDetailData, before the detail response arrives;
     * only this class can change it.
     */
    var newRecordCount: Int = 0
        private set
    var newMessageCount: Int = 0
        private set

    var contactDetail: ContactDetail? = null
    var editTemplateDescEntity: EditTemplateDescEntity? = null

    /**
     * Remembered from the last loadDetailData call; refreshNewFollowCount and
     * refreshNewFollowMessageCount read id from here, not from a parameter.
     */
    private var id: String? = null
    private var clientId: String? = null

    /**
     * 删除客户联系人
     * @param contact_ids 联系人id
     * */
    fun delClientContact(contact_ids: String?) {

        val params = HashMap<String, Any>()
        params["token"] = token
        // With null ids the request carries only the token.
        if (contact_ids != null) {
            params["ids"] = contact_ids
        }


        // The view passed to the constructor must implement DelView, or this cast throws before
        // any request is sent.
        val view = this.getView() as DelView

        // The response object is serialised back to a JSON string so the subscriber receives text.
        doPost(METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { Log.d("*************", JSONExtension.toJSONString(it))
                return@flatMap Observable.just(JSONExtension.toJSONString(it)) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    // The refresh event is posted before the view is told, so EventBus subscribers
                    // hear of the deletion even if the view then closes.
                    EventBus.getDefault().post(Event.OnContactDetailRefresh())
                    view.onDelSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onDelFail(msg)
                }
            })

    }

    /**
     * 设置数据
     * */
    fun setPermissionsData(params: HashMap<String, Any>?) {

        // Adds the token into the caller's own map; a null map gets no token.
        params?.set("token", token)

        val view = this.getView() as AddView

        doPost(SET_AUTH_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { Log.d("*************", JSONExtension.toJSONString(it))
                return@flatMap Observable.just(JSONExtension.toJSONString(it)) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onAddFail(msg)
                }
            })
    }


    /**
     * forceRefresh is stored in the inherited field and reused by every request in the chain
     * below.
     */
    fun loadDetailData(id: String?, clientId: String?, forceRefresh: Boolean = true) {

        // These assignments must precede the chain, since the helper methods read the fields
        // rather than receiving arguments.
        this.forceRefresh = forceRefresh
        this.id = id
        this.clientId = clientId


        val params = HashMap<String, Any>()

        params["token"] = this.getToken()
        id?.let { params.put("contact_id", it) }
        clientId?.let { params.put("client_id", it) }


        // Unchecked generic cast: only the RefreshItemView interface is checked at runtime, not
        // its type argument.
        val view = baseView as RefreshItemView<Map<String, Any>>

        // Each flatMap ignores the previous emission; the stages are chained only to run one after
        // another, and any stage's error skips the rest and reaches refreshFail.
        loadFieldTemplate()
            ?.flatMap {
            loadContactCustomDetail(id)
        }?.flatMap {
            doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params), this.forceRefresh)
        }?.flatMap {
            // The same response is parsed twice: into the typed contactDetail property and into a
            // plain map that is sent to the view.
            val json = JSONExtension.toJSONString(it)
            contactDetail = JSONExtension.parseObject(json, ContactDetail::class.java)
            return@flatMap Observable.just(JSONExtension.parseMap(json))
        }
            ?.subscribe(object : RxSubscriber<Map<String, Any>>() {
                override fun _onNext(t: Map<String, Any>) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * 获取联系人自定义信息
     * */
    private fun loadContactCustomDetail(id: String?): Observable<Any?>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["contact_id"] = id ?: ""
        return doPostNoDialog(
            method = GET_CONTACT_CUSTOM_FIELDS,
            param = JSONExtension.toJSONString(params),
            forceRefresh = forceRefresh
        )
            ?.map {
                val json = JSONExtension.toJSONString(it)
                android.util.Log.d("**", json)
                val list =
                    JSONExtension.parseArray(json, ProjectCustomBean::class.java)
                // The parsed list is also emitted, but loadDetailData discards it.
                convertCustomData(list)
                return@map list
            }
    }

    /**
     * 获取字段含义
     * */
    private fun loadFieldTemplate(): Observable<Any?>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["access"] = "contact_detail"

        // Sent as "number"; falls back to 0 when the context or package info is unavailable.
        val versionCode =
            context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode ?: 0
        params["number"] = versionCode.toString()

        // Login info is refreshed before the template request, and the follow-up counts are
        // requested only after the template has been stored.
        return refreshLoginUserInfo()
            ?.flatMap {
                doPostNoDialog(
                    method = "pp.template.index",
                    param = JSONExtension.toJSONString(params),
                    forceRefresh = forceRefresh
                )
                    ?.map {
                        val json = JSONExtension.toJSONString(it)
                        Log.d("**********", json)
                        // This map block evaluates to Unit, so downstream stages receive no
                        // template data.
                        editTemplateDescEntity =
                            JSONExtension.parseObject(json, EditTemplateDescEntity::class.java)
                    }
                    ?.flatMap {
                        return@flatMap refreshNewFollowCount()
                    }
            }

    }

    private fun refreshNewFollowCount(): Observable<Any?>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        id?.let {
            params["id"] = it
        }

        return doPostNoDialog(
            GET_NEW_FOLLOW_RECORD_COUNT_METHOD,
            JSONExtension.toJSONString(params),
            forceRefresh
        )
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("*************", json)
                val map = JSONExtension.parseMap(json)
                // toString on a missing key yields the text "null", which is what getIntFromString
                // then receives.
                val match = map["is_have"].toString()
                newRecordCount = ConvertUtils.getIntFromString(match)
            }
            ?.flatMap { return@flatMap refreshNewFollowMessageCount() }
    }

    private fun refreshNewFollowMessageCount(): Observable<Any?>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        id?.let {
            params["id"] = it
        }
        Log.d("*************", "this.forceRefresh：${forceRefresh}")
        return doPostNoDialog(
            GET_NEW_FOLLOW_RECORD_MESSAGE_COUNT_METHOD,
            JSONExtension.toJSONString(params),
            forceRefresh
        )
            ?.map {
                val json = JSONExtension.toJSONString(it)
                val map = JSONExtension.parseMap(json)
                // Same pattern as the record count, reading "new_message_num" instead; this is the
                // last stage inside loadFieldTemplate.
                val match = map["new_message_num"].toString()
                newMessageCount = ConvertUtils.getIntFromString(match)
                Log.d("*************", json)
            }
    }


}
