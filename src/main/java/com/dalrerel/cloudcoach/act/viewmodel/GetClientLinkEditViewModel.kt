/*
 * Fetches and saves the data behind a screen for adding or editing a client link. Loading runs as
 * one request chain: refresh the login info, fetch a form layout into editTemplateDescEntity, then
 * fetch the add-link template into editTemplate, and for editing also fetch the link's detail.
 * Each step stores its parsed result in a field, and the view callback reads those fields once the
 * chain emits. save posts the form data with the stored activity id and, on success, broadcasts a
 * refresh event through EventBus.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import com.dalrerel.cloudcoach.act.model.GetClientLinkDetailEntity
import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.act.view.GetClientLinkAddView
import com.dalrerel.cloudcoach.act.view.GetClientLinkEditView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import org.greenrobot.eventbus.EventBus

class GetClientLinkEditViewModel constructor(baseView: BaseView) : ViewModel(baseView){

    companion object{
        const val GET_TEMPLATE = "pp.activity.addLink"
        const val DETAIL_METHOD = "pp.activity.getLink"
        const val EDIT_METHOD = "pp.activity.saveLink"
    }

    /**
     * Filled in by loadEditTemplate's map step and null until that request has returned, so the
     * view may receive null here if parsing gives nothing.
     */
    var editTemplateDescEntity: EditTemplateDescEntity? = null
    private var editTemplate: GetClientLinkEditTemplate? = null
    var detail: GetClientLinkDetailEntity? = null
    fun getEditTemplate(): GetClientLinkEditTemplate? {
        return editTemplate
    }
    fun setEditTemplate(obj: GetClientLinkEditTemplate?){
        editTemplate = obj
    }
    /**
     * Casts baseView to GetClientLinkAddView, so it must only be used with that view type. The
     * steps run one after another through flatMap, and _onNext ignores the emitted value and reads
     * the two template fields filled in earlier in the chain.
     */
    fun loadTemplate(){
        val _view = (baseView as GetClientLinkAddView)
        refreshLoginUserInfo()?.flatMap { loadEditTemplate() }?.flatMap { editTemplate() }
            ?.subscribe(object: RxSubscriber<Any>(){
                override fun _onNext(t: Any) {
                    _view.onLoadSuccess(editTemplateDescEntity, editTemplate)
                }
                override fun _onError(msg: String) {
                    _view.onLoadFail(msg)
                }
            })
    }

    fun loadEditInfo(id: String?){

        // When id is null the linkid key is left out entirely rather than sent empty.
        val params = HashMap<String, Any>()
        params.put("token", token)
        if(null != id ) params.put("linkid", id!!)
        val _view = (baseView as GetClientLinkEditView)
        // The detail request starts only after both templates have loaded, so the view gets all of
        // them in one callback. The response is converted to a JSON string once and parsed twice:
        // into a raw map passed to the view, and into the typed detail field.
        refreshLoginUserInfo()?.flatMap { loadEditTemplate() }?.flatMap { editTemplate() }?.flatMap { doPostNoDialog(DETAIL_METHOD,JSONExtension.toJSONString(params)) }?.map(object: Function<Any, Map<String, Any>?> {
            override fun apply(t: Any): Map<String, Any>? {
                val jsonStr = JSONExtension.toJSONString(t)
                val map = JSONExtension.parseMap(jsonStr)
                detail = JSONExtension.parseObject(jsonStr, GetClientLinkDetailEntity::class.java)
                return map
            }

        })?.subscribe(object: com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber<Map<String, Any>?>(){
            override fun _onNext(t: Map<String, Any>?) {
                _view.onLoadEditSuccess(editTemplateDescEntity, t, editTemplate, detail)
            }

            override fun _onError(msg: String) {
                _view.onLoadFail(msg)
            }
        })

    }

    private fun loadEditTemplate(): Observable<EditTemplateDescEntity?>?{

        val params = HashMap<String, Any?>()
        params.put("token", token)
        params.put("access", "get_clue_link_edit")
        // The app's versionCode is sent as a string; if context is null the whole expression falls
        // back to 0, giving "0".
        params.put("number", ((context?.packageManager?.getPackageInfo(context?.packageName?:"", 0))?.versionCode ?: 0).toString())
        return refreshLoginUserInfo()?.flatMap { doPostNoDialog("pp.template.index",JSONExtension.toJSONString(params))?.map(object: Function<Any, EditTemplateDescEntity?> {
            override fun apply(t: Any): EditTemplateDescEntity? {
                val jsonStr = JSONExtension.toJSONString(t)
                Log.d("**********",jsonStr)
                editTemplateDescEntity = JSONExtension.parseObject(jsonStr, EditTemplateDescEntity::class.java)
                return editTemplateDescEntity
            }

        }) }
    }

    /**
     * Emits Unit instead of the parsed template, so callers use the emission only as a signal and
     * read editTemplate afterwards.
     */
    fun editTemplate(): Observable<Any>?{
        val arg = HashMap<String, Any?>()
        arg.put("token", token)
        return doPostNoDialog(GET_TEMPLATE,JSONExtension.toJSONString(arg))?.map(object: Function<Any, Any> {
            override fun apply(t: Any): Any {
                val tStr = JSONExtension.toJSONString(t)
                editTemplate = JSONExtension.parseObject(tStr, GetClientLinkEditTemplate::class.java)
                return Unit
            }
        })
    }

    private var activityId: String? = null
    fun getActivityId(): String? {
        return activityId
    }
    fun setActivityId(s: String?){
        activityId = s
    }

    /**
     * data is changed in place: token, linkid and activityid overwrite any entries with the same
     * keys, and a null linkid or unset activityId is sent as an empty string. Here the cast is on
     * view, not baseView, to UpdateView. doPost is used here where the loads use doPostNoDialog.
     */
    fun save(linkid: String?, data: HashMap<String, Any>?){
        data?.put("token", token)
        data?.put("linkid", linkid?:"")
        data?.put("activityid", activityId?:"")
        val _view = (view as UpdateView)
        doPost(EDIT_METHOD,JSONExtension.toJSONString(data))?.flatMap { Observable.just(JSONExtension.toJSONString(it)) }?.subscribe(object: RxSubscriber<String>(){
            override fun _onNext(t: String) {
                _view.onUpdateSuccess(t)
                // Posted only after the view has been told of success, so other listeners can
                // reload the link detail.
                EventBus.getDefault().post(Event.OnGetClientLinkDetailRefresh())
            }
            override fun _onError(msg: String) {
                _view.onUpdateFail(msg)
            }
        })
    }
}
