/*
 * Drives the contact "add" screens. It loads the custom field list and the add-form template,
 * saves new contacts, builds a field-by-field comparison between a stored contact and a new one,
 * and saves the merged result. Each method puts the inherited token into a JSON request and sends
 * it through doPost or doPostNoDialog. It maps the reply into model types and reports to a view
 * cast from baseView or view. Successful saves also post contact and client refresh events on
 * EventBus. A save that the server rejects with code 2 passes candidate contacts to onNeedMerge,
 * and compare and saveMergeResult then build and submit the user's choices.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import android.text.TextUtils.isEmpty
import android.util.Log
import com.dalrerel.cloudcoach.client.viewmodel.ClientAddViewModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.FieldTemplateView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.view.CompareContactView
import com.dalrerel.cloudcoach.contact.view.ContactEditView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.parseArray
import com.dalrerel.cloudcoach.im.utils.parseMap
import com.dalrerel.cloudcoach.im.utils.parseObject
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.mergeview.MergeView
import com.dalrerel.cloudcoach.widget.mergeview.SubMergeView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

/**
 * Depends on the parent class for token, baseView, view, context, refreshLoginUserInfo and the
 * doPost helpers. Each method casts the view to the interface it needs, so the host must implement
 * that interface or the cast throws ClassCastException.
 */
open class ContactAddViewModel(baseView: BaseView):ClientAddViewModel(baseView) {

    /**
     * Server method names. They are declared as var in the companion, so reassigning one changes
     * it for every instance.
     */
    companion object   {
        var ADD_METHOD = "pp.clientContact.contact_add"
        var CLIENT_ADD_CONTACT_METHOD = "pp.contact.contact_international_waters_add_judge";
        var CLIENT_ADD_CONTACT_PRIVATE_METHOD = "pp.contact.contact_private_add_judge";
        var SAVE_MERGE_CONTACT = "pp.contact.contact_international_waters_add_not_judge";
        var DETAIL_METHOD = "pp.clientContact.contact_one"
        var GET_CONTACT_CUSTOM_FIELDS_list = "pp.contact.get_custom_fields_list"
    }

    /**
     * Used only by saveMergeResult. It is sent as project_id only when it is not null.
     */
    var project_id: String? = null

    /**
     * The method that saveContactAndClient and saveContactCustomFields post to. It starts as
     * CLIENT_ADD_CONTACT_PRIVATE_METHOD and can be set per instance before a save.
     */
    var SCAN_METHOD = CLIENT_ADD_CONTACT_PRIVATE_METHOD


    /**
     * Fetches the contact custom field definitions and sends them to a RefreshListView. The reply
     * is turned back into JSON and parsed as a list. If doPostNoDialog returns null, nothing is
     * subscribed and the view gets no callback.
     */
    fun loadContactAddCustom(){
        val view = baseView as RefreshListView<ProjectCustomBean>
        val map = HashMap<String,String>()
        map["token"] = token
        doPostNoDialog(GET_CONTACT_CUSTOM_FIELDS_list, map.toJSONString())
            ?.map {
                    t ->
                val json = t.toJSONString()
                // Logs the whole reply JSON.
                Log.d("**", json)
                json.parseArray(ProjectCustomBean::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>(){

                override fun _onNext(t: List<ProjectCustomBean>?) {
                    view.refreshComplete(t)
                }

                override fun _onError(message: String?) {
                    view.refreshFail(message)
                }

            })
    }

    /**
     * Routes the template from loadTemplateData to the FieldTemplateView's success or failure
     * callback.
     */
    override fun loadTemplate() {
        val view = baseView as FieldTemplateView
        loadTemplateData()
            ?.subscribe(object : RxSubscriber<EditTemplateDescEntity>(){
                override fun _onNext(t: EditTemplateDescEntity?) {
                    view.onLoadTemplateSuccess(t)
                }

                override fun _onError(message: String?) {
                    view.onLoadTemplateFail(message)
                }
            })
    }

    /**
     * Requests the "contact_add" template and sends the app's versionCode as "number". The
     * template request runs inside flatMap, so it starts only after refreshLoginUserInfo emits. If
     * refreshLoginUserInfo returns null, this method returns null and loadTemplate subscribes to
     * nothing.
     */
    protected fun loadTemplateData():Observable<EditTemplateDescEntity>?  {
        val params = HashMap<String, String?>()
        params["token"] = token
        params["access"] = "contact_add"
        // Stays 0 when context or its packageManager is null, or when the package info has no
        // value.
        var version = 0
        context?.packageManager?.apply {
            version = getPackageInfo(context?.packageName?:"", 0)?.versionCode?:0
        }

        params["number"] = version.toString()

        return refreshLoginUserInfo()?.flatMap {
            return@flatMap doPostNoDialog("pp.template.index",params.toJSONString())
                ?.map { t ->
                    val json = t.toJSONString()
                    com.dalrerel.cloudcoach.im.utils.Log.d("**********",json)

                    // Parses the reply into the entity that the form view renders.
                    json.parseObject(EditTemplateDescEntity :: class.java)

                }
        }
    }



    /**
     * Saves a contact straight to SAVE_MERGE_CONTACT with status "1". It writes token and status
     * into the caller's own map, and data must not be null because of the !! operator. On success
     * the raw reply JSON string is passed to onSaveContactSuccess.
     */
    fun addNew(data: HashMap<String, Any>?){
        data!!["token"] = token
        data["status"] = "1"
        // This local shadows the inherited view property, cast to ContactEditView.
        val view = view as ContactEditView
        doPost(SAVE_MERGE_CONTACT,data.toJSONString())?.
                flatMap {
                return@flatMap Observable.just(it.toJSONString())
            }?.subscribe(object : RxSubscriber<String>(){

                override fun _onNext(t: String?) {
                    // The refresh events are posted before the view callback, so listeners are
                    // notified even if the view closes in onSaveContactSuccess.
                    EventBus.getDefault().post(Event.OnContactDetailRefresh())
                    EventBus.getDefault().post(Event.OnClientDetailRefresh())
                    view.onSaveContactSuccess(t)
                }

                override fun _onError(message: String?) {
                    view.onSaveContactFail(message)
                }
            })
    }

    /**
     * Posts a contact to SCAN_METHOD and parses the reply as the saved ContactDetail. On success
     * it posts three events, including one that carries the new contact, and hands only the
     * contact's id to the view. Like addNew, it adds token to the caller's map.
     */
    fun saveContactAndClient(data: HashMap<String, Any>?){
        data!!["token"] = token
        val view = view as ContactEditView

        doPost(SCAN_METHOD,data.toJSONString())
                ?.flatMap {
                    val json = it.toJSONString()
                    return@flatMap Observable.just(json.parseObject(ContactDetail::class.java))
                }
                ?.subscribe(object : RxSubscriber<ContactDetail>(){

                    override fun _onNext(t: ContactDetail?) {
                        EventBus.getDefault().post(Event.OnContactDetailRefresh())
                        EventBus.getDefault().post(Event.OnClientDetailRefresh())
                        EventBus.getDefault().post(Event.OnContactSelectedAddSuccess(t))
                        view.onSaveContactSuccess(t?.id)
                    }

                    // This three-argument error callback carries the server code and payload. Code
                    // 2 means jsonData holds contacts to merge with, and any other code is shown
                    // as a plain failure.
                    override fun _onError(code: Int?, message: String?, jsonData:String?) {
                        when(code){
                            2 -> {
                                // The parsed list is copied into a new ArrayList, and convert() is
                                // called on each item before the list goes to onNeedMerge.
                                val list = jsonData.parseArray(ContactDetail::class.java)
                                val newList = ArrayList<ContactDetail>()
                                newList.addAll(list)

                                for (c in newList) {
                                    c.convert()
                                }

                                view.onNeedMerge(newList)

                            }
                            else -> {
                                view.onSaveContactFail(message)
                            }
                        }
                    }

                    override fun _onError(message: String?) {

                    }
                })
    }

    /**
     * Works the same as saveContactAndClient, but it first adds custom_fields. customList is
     * serialized to a JSON string and stored as a string value, so the request carries it
     * JSON-encoded inside the outer JSON.
     */
    fun saveContactCustomFields(data: HashMap<String, Any>?,customList : ArrayList<HashMap<String, Any>>){
        data!!["token"] = token
        val json = customList.toJSONString()
        data["custom_fields"] = json
        val view = view as ContactEditView

        doPost(SCAN_METHOD,data.toJSONString())
            ?.flatMap {
                val json = it.toJSONString()
                return@flatMap Observable.just(json.parseObject(ContactDetail::class.java))
            }
            ?.subscribe(object : RxSubscriber<ContactDetail>(){

                override fun _onNext(t: ContactDetail?) {
                    EventBus.getDefault().post(Event.OnContactDetailRefresh())
                    EventBus.getDefault().post(Event.OnClientDetailRefresh())
                    EventBus.getDefault().post(Event.OnContactSelectedAddSuccess(t))
                    view.onSaveContactSuccess(t?.id)
                }

                override fun _onError(code: Int?, message: String?, jsonData:String?) {
                    when(code){
                        2 -> {
                            val list = jsonData.parseArray(ContactDetail::class.java)
                            val newList = ArrayList<ContactDetail>()
                            newList.addAll(list)

                            for (c in newList) {
                                c.convert()
                            }

                            view.onNeedMerge(newList)

                        }
                        else -> {
                            view.onSaveContactFail(message)
                        }
                    }
                }

                override fun _onError(message: String?) {

                }
            })
    }

    /**
     * Loads the stored contact by id and merges it with newContact field by field for a
     * CompareContactView. If id is null, no contact_id is sent. The caller gets a pre-filled
     * ContactDetail plus a list of the fields where the two contacts disagree.
     */
    fun compare(newContact: ContactDetail?, id: String?)
    {
        val view = baseView as CompareContactView
        // Filled inside the map step and read in _onNext, which runs after map has finished for
        // the same emission.
        val list = ArrayList<MergeView.ItemData>()


        val params = HashMap<String, String>()
        id?.apply {
            params["contact_id"] = this
        }

        params["token"] = token

        doPostNoDialog(DETAIL_METHOD,params.toJSONString())
                ?.map { t ->
                    t.toJSONString().parseObject(ContactDetail::class.java)
                }
                ?.map { t ->
                    val compareMap = mapOf(
                        "name" to "姓名",
                        "dep" to "部门",
                        "position_name" to "职务",
                        "phone_arr" to "手机",
                        "email" to "邮箱",
                        "qq" to "QQ",
                        "wechat" to "微信",
                        "addr" to "地址",
                        "sex" to "性别",
                        "birthday" to "生日",
                        "more" to "备注"
                    )


                    // oldObjMap is the stored contact and jsonMap is the new one, which is null
                    // when newContact is null. newObj starts as the stored contact and takes
                    // newContact's file_url, or "" if it has none.
                    val oldObjMap = t.toJSONString().parseMap()
                    val jsonMap = newContact?.toJSONString()?.parseMap()
                    val newObj = t.toJSONString().parseMap()
                    newObj["file_url"] = newContact?.file_url?:""

                    // For each compared key, the set collects the distinct non-empty values from
                    // both contacts.
                    for (it in compareMap)
                    {
                        val set = HashSet<String>()

                        // Phone lists are combined entry by entry. For example, stored [a, b] and
                        // new [b, c] give {a, b, c}.
                        if(it.key == "phone_arr") {
                            val oldVal = oldObjMap[it.key]
                            val jsonVal = jsonMap?.get(it.key)

                            if(oldVal is List<*>) {
                                for (it in (oldVal as List<String>)) {
                                    if (!isEmpty(it)) {
                                        set.add(it)
                                    }
                                }
                            }

                            if(jsonVal is List<*>) {
                                for (it in (jsonVal as List<String>)) {
                                    if (!isEmpty(it)) {
                                        set.add(it)
                                    }
                                }
                            }
                        } else {
                            val oldVal = oldObjMap[it.key]
                            val jsonVal = jsonMap?.get(it.key)


                            // Other fields are compared by their string form, so equal values
                            // count once.
                            if (oldVal != null && !isEmpty(oldVal.toString())) {
                                set.add(oldVal.toString())
                            }

                            if (jsonVal != null && !isEmpty(jsonVal.toString())) {
                                set.add(jsonVal.toString())
                            }
                        }

                        // Two or more distinct values become a choice for the user, and newObj
                        // keeps the stored value. Phones use CHECKBOX so several can be kept, and
                        // other fields use OPTION. For example, stored name "Li" and new name "Li
                        // Wei" give one item with two options.
                        if ((set?.size ?: 0) > 1) {
                            val item = MergeView.ItemData()
                            item.key = it.key
                            item.caption = it.value
                            item.mode = if(it.key == "phone_arr") SubMergeView.Mode.CHECKBOX else SubMergeView.Mode.OPTION
                            item.list = ArrayList()

                            for (value in set) {
                                val sub = SubMergeView.ItemData()
                                sub.value = value
                                sub.caption = value
                                item.list?.add(sub)
                            }

                            list.add(item)
                        } else if (set.size == 1) {
                            if(it.key == "phone_arr") {
                                newObj[it.key] = set
                            } else {
                                newObj[it.key] = set.elementAt(0)
                            }
                        }
                    }



                    // The map is parsed back into a ContactDetail so the view receives a typed
                    // object.
                    return@map newObj.toJSONString().parseObject(ContactDetail::class.java)
                }
                ?.subscribe(object : RxSubscriber<ContactDetail>(){

                    override fun _onNext(t: ContactDetail?) {
                        view.onCompareSuccess(t, list)
                    }

                    override fun _onError(message: String?) {
                        view.onFail(message)
                    }
                })
    }



    /**
     * Builds the save request from a contact and renames some fields: name becomes contact_name,
     * wechat becomes weixin, and more becomes particulars. A null contact yields empty strings for
     * every key except token.
     */
    private fun convertContact2SaveMap(c: ContactDetail?):HashMap<String,String>{
        val params = HashMap<String, String>()
        params["token"] = token
        params["contact_id"] = c?.id?:""
        params["client_id"] = c?.client_id?:""
        params["contact_name"] = c?.name?:""
        params["position_name"] = c?.position_name?:""

        // multiple phone numbers are sent as one comma-separated value
        if(c?.phone_arr != null && c?.phone_arr!!.isNotEmpty()) {
            // The phone list is joined with commas, so ["a", "b"] becomes "a,b". When the list is
            // null or empty, the single phone field is sent instead.
            val builder = StringBuilder()

            if (c?.phone_arr != null) {
                for (item in (c?.phone_arr?: emptyList()))
                {
                    if(builder.isNotEmpty())
                        builder.append(",")

                    builder.append(item)
                }
            }

            params["phone"] = builder.toString()
        } else {
            params["phone"] = c?.phone?:""
        }

        params["dep"] = c?.dep?:""
        params["sex"] = c?.sex?:""
        params["birthday"] = c?.birthday?:""
        params["weixin"] = c?.wechat?:""
        params["qq"] = c?.qq?:""
        params["email"] = c?.email?:""
        params["particulars"] = c?.more?:""
        params["file_url"] = c?.file_url?:""
        params["email"] = c?.email?:""
        params["addr"] = c?.addr?:""

        return params
    }




    /**
     * Applies the user's merge choices to the contact and posts them to SAVE_MERGE_CONTACT with
     * status "2". On success it posts refresh events and passes the reply JSON string to
     * onMergeSuccess. A failure anywhere in the chain goes to onFail.
     */
    fun saveMergeResult(contact: ContactDetail?,result: HashMap<String,HashSet<String>>?)
    {
        val view = baseView as CompareContactView
        // The conversion runs inside the Rx chain, so an exception in it reaches the subscriber's
        // error path instead of being thrown to the caller.
        Observable.just(contact)
                .map {
                    val map = JSONExtension.parseMap(JSONExtension.toJSONString(contact))

                    if(result != null) {
                        for (it in result?.entries) {
                            // For phone_arr, every chosen value is kept as a list.
                            if(it.key == "phone_arr") {
                                val list = ArrayList<String>()
                                for (s in it.value) {
                                    list.add(s)
                                }
                                map["phone_arr"] = list
                            } else {
                                // For other keys, the first element the HashSet yields is used.
                                // HashSet order is not defined, so with several entries the picked
                                // value is arbitrary. An empty set makes elementAt(0) throw.
                                map[it.key] = it.value.elementAt(0)
                            }
                        }
                    }

                    // The map is turned back into a ContactDetail so that convertContact2SaveMap
                    // applies its renaming. project_id is added only when it has been set.
                    convertContact2SaveMap(JSONExtension.parseObject(map.toJSONString(), ContactDetail::class.java)).apply {
                        this["status"] = "2"
                        project_id?.let {
                            this["project_id"] = it
                        }
                    }.toJSONString()

                     // 根据选择最终的结果重新生成数据
                }
                ?.flatMap {
                    // The request body is the JSON string built in the previous step.
                    return@flatMap doPostNoDialog(SAVE_MERGE_CONTACT,it)
                }
                ?.map {
                    t -> t.toJSONString()
                }
                ?.subscribe(object :RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnContactDetailRefresh())
                        EventBus.getDefault().post(Event.OnClientDetailRefresh())
                        view.onMergeSuccess(t)
                    }

                    override fun _onError(message: String?) {
                        view.onFail(message)
                    }
                })



    }
}
