/*
 * Loads the clients listed by the "pp.client.client_principal_list" method, keeps the full list
 * for local keyword filtering, and runs a two-client merge flow. Load and refresh both replace
 * allList before they notify the view, so filter always searches the latest fetched list. compare
 * builds a CompareResult: the client is the main record with one-sided values filled in and lookup
 * maps for trade, district, id and name attached, and compareList holds the fields where the two
 * clients disagree. saveMergeResult needs that client together with the user's picks, so compare
 * must run first. It then rebuilds a ClientCompareData and posts it as a flat string map.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.annotation.SuppressLint
import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.ClientCompareData
import com.dalrerel.cloudcoach.client.model.ClientCompareResultData
import com.dalrerel.cloudcoach.client.model.ClientMergeModel
import com.dalrerel.cloudcoach.client.view.ClientCompareView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.widget.mergeview.MergeView
import com.dalrerel.cloudcoach.widget.mergeview.SubMergeView
import io.reactivex.rxjava3.core.Observable

/**
 * baseView is cast to LoadItemView, RefreshItemView or ClientCompareView depending on the call, so
 * the screen must implement every interface for the calls it triggers, or the cast throws.
 */
class ClientMergeListViewModel(baseView: BaseView) : CacheViewModel(baseView) {


    /**
     * Unfiltered list from the last load or refresh; filter only reads it and never changes it.
     */
    private val allList = arrayListOf<ClientMergeModel.ListEntity>()

    /**
     * The request carries only the token, with no paging or search term, so all filtering happens
     * locally.
     */
    override fun getParams(): MutableMap<String, Any> {

        val params = mutableMapOf<String, Any>()

        params["token"] = token

        return params

    }

    /**
     * allList is cleared before it is refilled, so repeated loads do not duplicate entries; a
     * response with a null list leaves it empty.
     */
    override fun handleLoad(observable: Observable<Any>?)
    {

        val clientView = view as LoadItemView<ClientMergeModel>

        observable?.flatMap { Observable.just(it as ClientMergeModel) }?.subscribe(object : RxSubscriber<ClientMergeModel>()
        {

            override fun _onNext(t: ClientMergeModel?)
            {

                allList.clear()

                t?.list?.let {

                    allList.addAll(it)

                }

                clientView.loadComplete(t)

            }

            override fun _onError(msg: String?)
            {

                clientView.loadFail(msg)

            }

        })

    }

    /**
     * Same list handling as handleLoad, but the result goes to the refresh callbacks.
     */
    override fun handleRefresh(observable: Observable<Any>?)
    {

        val clientView = view as RefreshItemView<ClientMergeModel>

        observable?.flatMap { Observable.just(it as ClientMergeModel) }?.subscribe(object : RxSubscriber<ClientMergeModel>()
        {

            override fun _onNext(t: ClientMergeModel?)
            {

                allList.clear()

                t?.list?.let {

                    allList.addAll(it)

                }

                clientView.refreshComplete(t)

            }

            override fun _onError(msg: String?)
            {

                clientView.refreshFail(msg)

            }

        })

    }

    /**
     * The filtered model goes through refreshComplete, so the list view replaces its content just
     * as it does on a refresh.
     */
    fun filter(keyWord: String?)
    {

        val clientView = view as RefreshItemView<ClientMergeModel>

        Observable.just(keyWord).map { filterByKeyWord(keyWord) }.subscribe(object : RxSubscriber<ClientMergeModel>()
        {
            override fun _onNext(t: ClientMergeModel?)
            {
                clientView.refreshComplete(t)
            }

            override fun _onError(msg: String?)
            {
                clientView.refreshFail(msg)
            }
        })

    }

    /**
     * Filtering runs synchronously against the cached list; the model it builds holds only the
     * list.
     */
    private fun filterByKeyWord(keyWord: String?): ClientMergeModel
    {

        val model = ClientMergeModel()

        // An empty or null keyword returns allList itself, not a copy; otherwise the match is a
        // case-sensitive substring test on name, e.g. "Li" keeps "Lin Co" but not "lin co", and
        // entries with a null name drop out.
        model.list = if (TextUtils.isEmpty(keyWord))
        {
            allList
        }
        else
        {
            allList.filter { it.name?.contains(keyWord ?: "") ?: false }
        }

        return model

    }

    override fun parseData(data: String): Observable<Any>
    {

        return Observable.just(JSONExtension.parseObject(data, ClientMergeModel::class.java))

    }

    /**
     * Method name that the caching base class requests; its response goes through parseData.
     */
    override fun getMethod(): String
    {

        return "pp.client.client_principal_list"

    }

    @SuppressLint("CheckResult")
    fun compare(mainId: String?, viceId: String?)
    {

        // Null ids are sent as empty strings rather than being left out.
        val map = mutableMapOf<String, String>()

        map["token"] = token
        map["main_client_id"] = mainId ?: ""
        map["vice_client_id"] = viceId ?: ""

        val clientView = baseView as ClientCompareView

        // The response is serialized again and parsed as an array of ClientCompareData.
        doPost(COMPARE_METHOD, JSONExtension.toJSONString(map))?.map {

            val compareList = JSONExtension.parseArray(JSONExtension.toJSONString(it), ClientCompareData::class.java)

            // Only exactly two records are compared; any other count yields an empty
            // CompareResult, whose null client makes _onNext report failure.
            if (compareList.size == 2)
            {

                // convert() runs on both records before their fields are read.
                compareList.forEach { it.convert() }

                compareClient(compareList[0], compareList[1])

            }
            else
            {

                CompareResult()

            }

        }?.subscribe(object : RxSubscriber<CompareResult>()
        {
            override fun _onNext(t: CompareResult?)
            {

                // A null client is reported through onFail with a fixed message, not as a success.
                if (t?.client == null)
                {

                    clientView.onFail("对比失败")

                }
                else
                {

                    clientView.onCompareSuccess(t.client!!, t.compareList)

                }

            }

            override fun _onError(msg: String?)
            {

                clientView.onFail(msg)

            }

        })

    }

    /**
     * Runs the same comparison on two records already in hand, without a network call.
     */
    @SuppressLint("CheckResult")
    fun compare(client1: ClientCompareData?, client2: ClientCompareData?)
    {

        val clientView = baseView as ClientCompareView

        Observable.just(1).map { compareClient(client1, client2) }.subscribe(object : RxSubscriber<CompareResult>()
        {
            override fun _onNext(t: CompareResult?)
            {

                if (t?.client == null)
                {

                    clientView.onFail("对比失败")

                }
                else
                {

                    clientView.onCompareSuccess(t.client!!, t.compareList)

                }

            }

            override fun _onError(msg: String?)
            {

                clientView.onFail(msg)

            }

        })

    }

    /**
     * For each caption key, fieldToConverter gives the display field. subMap maps the raw value to
     * the display text, e.g. trade_id "3"/"Retail" against "5"/"Food" gives two entries and an
     * OPTION item. The same trade_id on both sides collapses to one key, so no choice is offered.
     */
    private fun compareClient(client1: ClientCompareData?, client2: ClientCompareData?): CompareResult
    {

        val compareList = mutableListOf<MergeView.ItemData>()

        val fieldCaption = mapOf(

                "id" to "客户",

                "trade_id" to "行业",

                "phone" to "电话",

                "userid" to "负责人",

                "addtime" to "创建时间",

                "district" to "区域",

                "place" to "地址",

                "peoples" to "员工数",

                "fax" to "传真",

                "email" to "邮箱",

                "url" to "网址",

                "postcode" to "邮政编码",

                "registered_capital" to "注册资本",

                "note" to "备注"

        )

        val fieldToConverter = mapOf(

                "id" to "name",
                "trade_id" to "trade_name",
                "phone" to "phone",
                "userid" to "realname",
                "addtime" to "addtime_str",
                "district" to "district_name",
                "place" to "place",
                "peoples" to "peoples",
                "fax" to "fax",
                "email" to "email",
                "url" to "url",
                "postcode" to "postcode",
                "registered_capital" to "registered_capital",
                "note" to "note"

        )

        // These two maps are read-only lookups; edits go to clientMap, a separate parse of
        // client1.
        val client1Map = JSONExtension.parseMap(JSONExtension.toJSONString(client1))
        val client2Map = JSONExtension.parseMap(JSONExtension.toJSONString(client2))

        val clientMap = JSONExtension.parseMap(JSONExtension.toJSONString(client1))

        // 处理特殊字段
        val map = mutableMapOf<String, String>()

        // Raw trade id to trade name for both clients; if both ids are null they share the "" key.
        map[client1?.trade_id ?: ""] = client1?.trade_name ?: ""
        map[client2?.trade_id ?: ""] = client2?.trade_name ?: ""

        val districtMap = mutableMapOf<String, String>()

        // Keyed by display name and mapped to the raw district, so buildMergeRequest can restore
        // the raw value from a chosen name.
        districtMap[client1?.district_name ?: ""] = client1?.district ?: ""
        districtMap[client2?.district_name ?: ""] = client2?.district ?: ""

        val idMap = mutableMapOf<String, String>()

        // The keys of idMap are both client ids; buildMergeRequest picks the vice id from them.
        idMap[client1?.id ?: ""] = client1?.id ?: ""
        idMap[client2?.id ?: ""] = client2?.id ?: ""

        val nameMap = mutableMapOf<String, String>()

        // Client id to name, so saving can use the name that belongs to whichever id was chosen.
        nameMap[client1?.id ?: ""] = client1?.name ?: ""
        nameMap[client2?.id ?: ""] = client2?.name ?: ""

        fieldCaption.forEach { caption ->

            val subMap = mutableMapOf<String, String>()

            // For captions where the raw and display fields are the same (phone, place, fax and
            // similar), the subMap key and value are the same string.
            val field = fieldToConverter[caption.key] ?: ""

            val option1 = client1Map?.get(field)

            val option2 = client2Map?.get(field)

            // A value counts only when it is non-null and non-empty; an empty display value on one
            // side means that client gives no option.
            if (option1 != null && !TextUtils.isEmpty(option1.toString()))
            {
                subMap[client1Map?.get(caption.key)?.toString() ?: ""] = option1.toString()
            }

            if (option2 != null && !TextUtils.isEmpty(option2.toString()))
            {
                subMap[client2Map?.get(caption.key)?.toString() ?: ""] = option2.toString()
            }


            // 两方都有值,2选1，否则直接赋值
            if (subMap.size > 1)
            {

                // Each option stores the raw value as value and the display text as caption, so
                // the pick holds the raw value.
                val itemData = MergeView.ItemData()

                itemData.key = caption.key
                itemData.caption = caption.value
                itemData.mode = SubMergeView.Mode.OPTION

                itemData.list = arrayListOf()

                subMap.forEach { (key, value) ->

                    val subItemData = SubMergeView.ItemData()

                    subItemData.value = key
                    subItemData.caption = value

                    itemData.list?.add(subItemData)

                }

                compareList.add(itemData)

            }
            else if (subMap.size == 1)
            {
                // With one value, the display field and its raw field of the result are written;
                // id stays client1's, the main client. A field empty on both sides keeps client1's
                // value.
                subMap.forEach { (key, value) ->

                    clientMap?.set(field, value)
                    if (caption.key != "id") clientMap?.set(caption.key, key)

                }
            }

        }

        // The result is built from the edited copy of client1, and the lookup maps are attached
        // afterwards.
        val clientResult = JSONExtension.parseObject(JSONExtension.toJSONString(clientMap), ClientCompareResultData::class.java)

        clientResult.districtMap = districtMap
        clientResult.idMap = idMap
        clientResult.nameMap = nameMap
        clientResult.tradeMap = map

        val result = CompareResult()

        result.client = clientResult
        result.compareList = compareList

        return result

    }

    /**
     * A null client marks a failed comparison; compareList is empty when no field conflicts.
     */
    class CompareResult
    {

        var client: ClientCompareResultData? = null

        var compareList: List<MergeView.ItemData>? = null

    }

    companion object
    {

        // Both method names go to the same merge API: one fetches the pair to compare, the other
        // saves the result.
        private const val COMPARE_METHOD = "pp.client.merge_client"
        private const val MERGE_METHOD = "pp.client.merge_client_do"

    }

    /**
     * Any response counts as success; its content is serialized and then ignored.
     */
    @SuppressLint("CheckResult")
    fun saveMergeResult(client: ClientCompareResultData?, result: HashMap<String, HashSet<String>>?)
    {

        val clientView = baseView as ClientCompareView

        Observable.just(client)

                .map { buildMergeRequest(client, result) }

                .flatMap { doPostNoDialog(MERGE_METHOD, it) }
                .map { JSONExtension.toJSONString(it) }
                .subscribe(object : RxSubscriber<String>()
                {

                    override fun _onNext(t: String?)
                    {

                        clientView.onMergeSuccess()

                    }

                    override fun _onError(msg: String?)
                    {

                        clientView.onFail(msg)

                    }

                })

    }

    /**
     * Each entry in result overwrites the field of the same name with the first element of its
     * set. For example, {"trade_id":{"5"}} sets trade_id to "5", and tradeMap then supplies
     * "Food". The name comes from nameMap for the resulting id, and the vice id is an idMap key
     * that differs from it.
     */
    private fun buildMergeRequest(client: ClientCompareResultData?, result: HashMap<String, HashSet<String>>?): String
    {

        //获取当前客户基础信息

        val tempMap = JSONExtension.parseMap(JSONExtension.toJSONString(client))

        //将map对比结果赋值

        result?.forEach { key, value ->

            tempMap?.set(key, value.elementAt(0))

        }

        //将tempMap转换成当前基础信息

        val clientData = JSONExtension.parseObject(JSONExtension.toJSONString(tempMap), ClientCompareData::class.java)

        //处理客户名字

        clientData.name = client?.nameMap?.get(clientData?.id ?: "")

        //处理副客户ID

        client?.idMap?.forEach { key, _ ->

            if (clientData.id != key)
            {

                // When both ids are equal, no key differs and viceClientId keeps its parsed value.
                clientData?.viceClientId = key

            }

        }

        //处理区域

        if (result?.containsKey("district") != true)
        {

            // Runs only when the user made no district choice; the raw district is then looked up
            // by the kept district_name.
            clientData.district = client?.districtMap?.get(clientData.district_name)

        }

        //处理行业

        clientData.trade_name = client?.tradeMap?.get(clientData.trade_id ?: "") ?: clientData.trade_name

        //组装HashMap

        val contactMap = convertContact2SaveMap(clientData)

        return JSONExtension.toJSONString(contactMap)

    }

    /**
     * Null fields are sent as empty strings, so every key except the region keys is always
     * present.
     */
    private fun convertContact2SaveMap(contact: ClientCompareData?): HashMap<String, String>
    {

        val map = hashMapOf<String, String>()

        map["token"] = token
        map["main_client_id"] = contact?.id ?: ""
        map["vice_client_id"] = contact?.viceClientId ?: ""
        map["main_client_name"] = contact?.name ?: ""
        map["userid"] = contact?.userid ?: ""

        val area = contact?.district

        if (!TextUtils.isEmpty(area))
        {

            // The district splits on "-" and is used only when it has exactly three parts: "A-B-C"
            // gives province A, city B and area C, while "A-B" adds no region keys.
            val addArray = area?.split("-")

            if (addArray?.size == 3)
            {

                map["province"] = addArray[0]
                map["city"] = addArray[1]
                map["area"] = addArray[2]

            }

        }

        map["place"] = contact?.place ?: ""
        map["addtime"] = contact?.addtime ?: ""
        map["trade_id"] = contact?.trade_id ?: ""
        map["trade_name"] = contact?.trade_name ?: ""
        map["phone"] = contact?.phone ?: ""
        map["fax"] = contact?.fax ?: ""
        map["url"] = contact?.url ?: ""
        map["registered_capital"] = contact?.registered_capital ?: ""
        map["note"] = contact?.note ?: ""
        map["email"] = contact?.email ?: ""
        map["peoples"] = contact?.peoples ?: ""

        return map

    }


}
