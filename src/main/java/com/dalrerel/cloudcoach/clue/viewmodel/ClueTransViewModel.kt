/*
 * Prepares the data for turning a clue into a client and a contact. loadClue chains three posts in
 * order: the client-add template, the contact-add template, then the clue's edit info. Each
 * template is stored in a field as it arrives. The edit-info response is then reshaped twice, into
 * clientData and contactData, whose keys follow the client and contact forms, and both maps go to
 * the TransformView. The posts run one after another through flatMap, so an error at any step ends
 * the chain and goes to _onError rather than to the later requests.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import android.content.pm.PackageInfo
import com.dalrerel.cloudcoach.clue.model.ClueEditInfoEntity
import com.dalrerel.cloudcoach.clue.view.TransformView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.util.HashMap

class ClueTransViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * setClientData refills this map after each successful load. The instance stays the same, so
     * anyone holding it sees the new values.
     */
    var clientData: HashMap<String, Any> = HashMap()
    var contactData: HashMap<String, Any> = HashMap()
    private fun loadContactAddTemplate(): Observable<EditTemplateDescEntity?>? {
        val reqParams: MutableMap<String, Any?> = HashMap()
        reqParams["token"] = token
        reqParams["access"] = "client_add_contact"
        // The app's versionCode is sent as the template number. Without a context, packageInfo is
        // null and "0" is sent instead.
        val packageInfo: PackageInfo? = context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)
        reqParams["number"] = (packageInfo?.versionCode ?: 0).toString()
        val observable = doPostNoDialog("pp.template.index", JSONExtension.toJSONString(reqParams))
        return (observable?.map(Function { o: Any? ->
            val reqJson: String = JSONExtension.toJSONString(o)
            Log.d("**********", reqJson)
            // As a side effect, this stores the parsed template, so getContactTemplate returns it
            // once the chain has passed this step.
            contactTemplate = JSONExtension.parseObject(reqJson, EditTemplateDescEntity::class.java)
            contactTemplate
        }))
    }

    private fun loadClientAddTemplate(): Observable<EditTemplateDescEntity?>? {
        val reqParams: MutableMap<String, Any?> = HashMap()
        reqParams["token"] = token
        reqParams["access"] = "client_add"
        val packageInfo: PackageInfo? = context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)
        reqParams["number"] = (packageInfo?.versionCode ?: 0).toString()
        val observable = doPostNoDialog("pp.template.index", JSONExtension.toJSONString(reqParams))
        return (observable?.map(Function { o: Any? ->
            val reqJson: String = JSONExtension.toJSONString(o)
            Log.d("**********", reqJson)
            // Stores the client template for getClientTemplate in the same way.
            clientTemplate = JSONExtension.parseObject(reqJson, EditTemplateDescEntity::class.java)
            clientTemplate
        }))
    }

    fun loadClue(id: String?) {
        // baseView must be a TransformView, or this cast throws.
        val transformView: TransformView = baseView as TransformView
        val observable = loadClientAddTemplate()
        // The template results are not used by the next step; flatMap only makes the posts run in
        // sequence.
        observable?.flatMap(Function { o: Any? -> loadContactAddTemplate() })?.flatMap(Function {
            val reqParams: MutableMap<String, Any?> = HashMap()
            reqParams["token"] = token
            // A null id is sent as an empty string rather than left out.
            reqParams["id"] = id ?: ""
            doPostNoDialog(LOAD_EDIT_INFO, JSONExtension.toJSONString(reqParams))
        })?.map { o: Any? ->
            val reqJson: String = JSONExtension.toJSONString(o)
            Log.d("******************", reqJson)
            // Both setters parse the same JSON on their own, so clientData and contactData are
            // built independently from one response.
            setClientData(reqJson)
            setContactData(reqJson)
            reqJson
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                // The emitted string is ignored; the view gets the two maps filled in the map
                // step.
                transformView.onLoadDataSuccess(clientData, contactData)
            }

            override fun _onError(msg: String) {
                transformView.onLoadDataFail(msg)
            }
        })
    }

    private fun setClientData(reqJson: String) {
        val editClientEntity: ClueEditInfoEntity = JSONExtension.parseObject(reqJson, ClueEditInfoEntity::class.java)
        // Starts from every field of the raw response and then overwrites or adds the client form
        // keys, so fields that are not remapped still pass through.
        val newItems = JSONExtension.parseMap(reqJson)
        newItems["client_name"]  = editClientEntity.corp_name
        newItems["trade_id_two"] = editClientEntity.trade_id
        newItems["phone"] = editClientEntity.tel
        newItems["dir"] = editClientEntity.pro_city_area
        // The parts are joined with hyphens, e.g. province A, city B and area C give "A-B-C".
        newItems["district"] = "${editClientEntity.province}-${editClientEntity.city}-${editClientEntity.area}"
        newItems["place"] = editClientEntity.address
        newItems["email"] = editClientEntity.email
        newItems["postcode"] = editClientEntity.postcode
        newItems["note"] = editClientEntity.note
        // The client type is always set to enterprise ("企业"), with code "1".
        newItems["client_type_name"] = "企业"
        newItems["client_type"] = "1"
        clientData.clear()
        clientData.putAll(newItems)
    }

    private fun setContactData(reqJson: String) {
        val editClientEntity: ClueEditInfoEntity = JSONExtension.parseObject(reqJson, ClueEditInfoEntity::class.java)
        // As in setClientData, the raw fields are kept and the contact form keys are layered on
        // top.
        val newItems = JSONExtension.parseMap(reqJson)
        newItems["name"] = editClientEntity.name
        newItems["position_name"] = editClientEntity.position
        newItems["phone"] = editClientEntity.phone
        newItems["dep"] = editClientEntity.dep

        // Only "0" maps to 男 (male); any other value, including null, gives 女 (female).
        newItems["sex"] = if (editClientEntity?.sex == "0") "男" else "女"

        newItems["weixin"] = editClientEntity.wechat
        newItems["email"] = editClientEntity.email
        newItems["qq"] = editClientEntity.qq
        // Clearing and refilling keeps the same map instance instead of assigning a new one.
        contactData.clear()
        contactData.putAll(newItems)
    }

    /**
     * These are filled by the template loaders during loadClue and can also be replaced through
     * the setters below.
     */
    private var clientTemplate: EditTemplateDescEntity? = null
    private var contactTemplate: EditTemplateDescEntity? = null

    fun getClientTemplate(): EditTemplateDescEntity? = clientTemplate

    fun setClientTemplate(clientTemplate: EditTemplateDescEntity?) {
        this.clientTemplate = clientTemplate
    }

    fun getContactTemplate(): EditTemplateDescEntity? = contactTemplate

    fun setContactTemplate(contactTemplate: EditTemplateDescEntity?) {
        this.contactTemplate = contactTemplate
    }

    companion object {
        const val LOAD_EDIT_INFO = "pp.clue.edit_clue_page"
    }
}
