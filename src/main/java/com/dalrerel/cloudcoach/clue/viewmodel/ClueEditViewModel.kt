/*
 * Backs the clue edit screen by posting JSON requests through the base ViewModel's doPost helpers
 * and handing parsed results to the attached view. Loading edit info chains two requests: the edit
 * template is fetched first and kept in editTemplateDescEntity, then the clue's edit info is
 * fetched and converted. Saving, transforming and listing sources are separate one-shot requests,
 * and save and transform also post refresh events on the default EventBus. Each public method
 * casts baseView to a different view interface, so the attached view must implement the interface
 * of every method that is called.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.client.model.ClientDetail
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.clue.model.ClueAddEntity
import com.dalrerel.cloudcoach.clue.model.ClueEditInfoEntity
import com.dalrerel.cloudcoach.clue.model.ClueRepeatItemEntity
import com.dalrerel.cloudcoach.clue.model.SourceEntity
import com.dalrerel.cloudcoach.clue.view.SourceView
import com.dalrerel.cloudcoach.clue.view.TransformView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

class ClueEditViewModel(view: BaseView): ViewModel(view) {

    /**
     * Set as a side effect when the template request maps its result, so it stays null until the
     * first template response and is replaced on each loadEditInfo call.
     */
    var editTemplateDescEntity: EditTemplateDescEntity? = null

    /**
     * A null id is posted as an empty string; the view receives either loadComplete with the
     * converted entity or loadFail with the error message.
     */
    fun loadEditInfo(id: String?){
        val params = HashMap<String, Any>()

        params["token"] = getToken()
        params["id"] = id ?: ""

        // If the attached view is not a LoadItemView this cast throws ClassCastException before
        // any request is sent.
        val v = baseView as LoadItemView<ClueEditInfoEntity>

        // flatMap makes the edit info request wait for the template emission, so
        // editTemplateDescEntity is already set when loadComplete runs; if loadEditTemplate
        // returns null, the safe calls skip subscribe and the view is never notified.
        loadEditTemplate()?.flatMap { doPostNoDialog(LOAD_EDIT_INFO, JSONExtension.toJSONString(params))
                ?.map { data ->
                    val json = JSONExtension.toJSONString(data)
                    Log.d("*************", json)
                    // The response is serialized back to JSON and parsed again to obtain a typed
                    // ClueEditInfoEntity.
                    val followUpDescEntity = JSONExtension.parseObject(json, ClueEditInfoEntity::class.java)
                    // convert is called on the parsed entity before it is emitted to the view.
                    followUpDescEntity.convert()
                    followUpDescEntity
                }
        }?.subscribe(object : RxSubscriber<ClueEditInfoEntity?>() {
            override fun _onNext(t: ClueEditInfoEntity?){
                // t may be null and is passed through unchanged.
                v.loadComplete(t)
            }

            override fun _onError(msg: String?){
                v.loadFail(msg)
            }

        })
    }
    /**
     * Posts the template request for access clue_trans, tagged with the app's version code as the
     * number parameter.
     */
    private fun loadEditTemplate(): Observable<EditTemplateDescEntity?>? {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["access"] = "clue_trans"

        // 获取包管理器
        val vc = context?.packageManager?.let { pm->
            // 获取包信息
            pm?.getPackageInfo(context?.packageName ?: "", 0)?.let { info->
                info?.versionCode
            } ?: run { 0 }
        } ?: run { 0 }
        // vc falls back to 0 when the context, package manager or package info is null, so number
        // is then sent as "0".
        map["number"] = vc.toString()

        // The response data is not read: the template is always parsed from the literal JSON
        // below, which has five entries in normal and an empty more list.
        return doPostNoDialog("pp.template.index", JSONExtension.toJSONString(map))?.map { data ->
            val json = "{\n" +
                    "    \"normal\": [\n" +
                    "        {\n" +
                    "            \"filedName\": \"clientType\",\n" +
                    "            \"filedCaption\": \"企业类型\",\n" +
                    "            \"filedHint\": \"请选择企业类型\",\n" +
                    "            \"mustFill\": \"1\",\n" +
                    "            \"canEdit\": \"1\",\n" +
                    "            \"filedType\": \"object\",\n" +
                    "            \"fieldLength\": \"255\",\n" +
                    "            \"ext\": {\n" +
                    "                \"postKey\": \"client_type\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"filedName\": \"name\",\n" +
                    "            \"filedCaption\": \"客户\",\n" +
                    "            \"filedHint\": \"客户名称\",\n" +
                    "            \"mustFill\": \"1\",\n" +
                    "            \"canEdit\": \"1\",\n" +
                    "            \"filedType\": \"text\",\n" +
                    "            \"fieldLength\": \"255\",\n" +
                    "            \"ext\": {\n" +
                    "                \"postKey\": \"client_name\",\n" +
                    "                \"showKey\": \"corp_name\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"filedName\": \"trade\",\n" +
                    "            \"filedCaption\": \"行业\",\n" +
                    "            \"filedHint\": \"请选择行业\",\n" +
                    "            \"mustFill\": \"1\",\n" +
                    "            \"canEdit\": \"1\",\n" +
                    "            \"filedType\": \"object\",\n" +
                    "            \"fieldLength\": \"255\",\n" +
                    "            \"ext\": {\n" +
                    "                \"postKey\": \"trade_id\",\n" +
                    "                \"oldValueKey\": \"trade_id\",\n" +
                    "                \"showKey\": \"trade_name\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"filedName\": \"tel\",\n" +
                    "            \"filedCaption\": \"电话\",\n" +
                    "            \"filedHint\": \"请输入电话\",\n" +
                    "            \"mustFill\": \"0\",\n" +
                    "            \"canEdit\": \"1\",\n" +
                    "            \"filedType\": \"phone\",\n" +
                    "            \"fieldLength\": \"255\",\n" +
                    "            \"ext\": {\n" +
                    "                \"postKey\": \"phone\",\n" +
                    "                \"oldValueKey\": \"phone\",\n" +
                    "                \"showKey\": \"phone\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"filedName\": \"area\",\n" +
                    "            \"filedCaption\": \"区域\",\n" +
                    "            \"filedHint\": \"请选择省市区\",\n" +
                    "            \"mustFill\": \"0\",\n" +
                    "            \"canEdit\": \"1\",\n" +
                    "            \"filedType\": \"object\",\n" +
                    "            \"fieldLength\": \"255\",\n" +
                    "            \"ext\": {\n" +
                    "                \"postKey\": \"district\",\n" +
                    "                \"oldValueKey\": \"district\",\n" +
                    "                \"showKey\": \"district\"\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ],\n" +
                    "    \"more\": [\n" +
                    "        \n" +
                    "    ]\n" +
                    "}"
            Log.d("**********", json)
            // Storing the parsed template in the field here lets the view read it once
            // loadEditInfo's chain completes; the same value is also emitted downstream.
            editTemplateDescEntity = JSONExtension.parseObject(json, EditTemplateDescEntity::class.java)
            editTemplateDescEntity
        }
    }


    /**
     * Writes token into the caller's map, so the passed map is changed; on success both refresh
     * events are posted before onSaveSuccess, which gets clue_id, or null when the parsed entity
     * is null.
     */
    fun save(data: HashMap<String, Any>){
        data["token"] = getToken()

        val v = baseView as SaveView

        // The response is serialized again and parsed as ClueAddEntity.
        doPost(SAVE_METHOD, JSONExtension.toJSONString(data))?.map { data->
            JSONExtension.parseObject(JSONExtension.toJSONString(data), ClueAddEntity::class.java)
        }?.subscribe(object : RxSubscriber<ClueAddEntity?>(){
            override fun _onNext(t: ClueAddEntity?){
                EventBus.getDefault().post(Event.OnClueRefresh())
                EventBus.getDefault().post(Event.OnClueListRefresh(t))
                v.onSaveSuccess(t?.clue_id)
            }

            override fun _onError(msg: String?){
                v.onSaveFail(msg)
            }

        })
    }

    /**
     * Also writes token into the caller's map; on success only an OnClueRefresh event is posted
     * and the view is not called.
     */
    fun transform(data: HashMap<String, Any>){
        data["token"] = getToken()

        val v = baseView as TransformView

        doPost(TRANSFORM_METHOD, JSONExtension.toJSONString(data))?.map { data->
            val json = JSONExtension.toJSONString(data)
            Log.d("*************", "transform:$json")
            val clientDetail = JSONExtension.parseObject(json, ClientDetail::class.java)
            // Only id, name, trade_name and trade_id are copied, with trade_id stored as
            // basic.trade_id_two; other ClientDetailNew fields keep their defaults.
            val clientDetailNew = ClientDetailNew()
            clientDetailNew.id = clientDetail.id
            clientDetailNew.name = clientDetail.name
            clientDetailNew.basic = ClientDetailNew.ClientDetailBasic()
            clientDetailNew.basic?.trade_name = clientDetail.trade_name
            clientDetailNew.basic?.trade_id_two = clientDetail.trade_id
            clientDetailNew
        }?.subscribe(object : RxSubscriber<ClientDetailNew?>(){
            override fun _onNext(t: ClientDetailNew?){
                EventBus.getDefault().post(Event.OnClueRefresh())
            }

            override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                // For code 10060, jsonData holds an array of ClueRepeatItemEntity. Every code
                // reaches onLoadDataFail.
                if (code == 10060) {
                    JSONExtension.parseArray(jsonData, ClueRepeatItemEntity::class.java).let {
                        val repeats: ArrayList<ClueRepeatItemEntity> = ArrayList<ClueRepeatItemEntity>()
                        repeats.addAll(it)
                    }
                    v.onLoadDataFail(msg)
                } else {
                    v.onLoadDataFail(msg)
                }
            }

            override fun _onError(msg: String?){
            }
        })
    }

    /**
     * Fetches the clue source options and passes the parsed list to the SourceView's
     * onLoadSuccess, or the error message to onLoadFail.
     */
    fun loadSourceList(){
        val map = HashMap<String, Any>()
        map["token"] = getToken()

        val v = baseView as SourceView

        doPost(SOURCE_LIST_METHOD, JSONExtension.toJSONString(map))?.map { data->
            JSONExtension.parseArray(JSONExtension.toJSONString(data), SourceEntity::class.java)
        }?.subscribe(object : RxSubscriber<List<SourceEntity>>(){

            override fun _onNext(t: List<SourceEntity>?){
                v.onLoadSuccess(t)
            }

            override fun _onError(msg: String?){
                v.onLoadFail(msg)
            }

        })
    }

    /**
     * Remote method names used by the requests above; the template request uses its own literal
     * name instead.
     */
    companion object {

        const val SAVE_METHOD = "pp.clue.addupdate_clue"

        const val SOURCE_LIST_METHOD = "pp.clue.source_list"

        const val LOAD_EDIT_INFO = "pp.clue.edit_clue_page"

        const val TRANSFORM_METHOD = "pp.clue.transform"
    }
}
