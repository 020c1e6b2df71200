/*
 * Fetches the full region tree from the server and serves it in two shapes. loadDataNew turns the
 * response into three index-aligned lists (top level, cities per top-level entry, areas per city)
 * for the AddressView picker. loadFilterData flattens every level into allList and returns its
 * root entries. loadRoot and loadSubData then filter allList by parent, so they only return data
 * after loadFilterData has filled it. The picker lists are built once and kept across calls, while
 * allList is rebuilt on each loadFilterData response.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.client.model.AddressBeanNew
import com.dalrerel.cloudcoach.comm.interface_.FilterInterface
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class AddressViewModel : ViewModel, FilterInterface {

    /**
     * Top-level entries; index i1 here matches index i1 in list2Items and list3Items.
     */
    private var list1Items = ArrayList<AddressBeanData>()

    /**
     * list2Items[i1] holds the cities of list1Items[i1].
     */
    private val list2Items = ArrayList<ArrayList<AddressBeanData.CityBean>>()

    /**
     * list3Items[i1][i2] holds the areas of city i2 under top-level entry i1.
     */
    private val list3Items = ArrayList<ArrayList<ArrayList<AddressBeanData.AreaBean>>>()

    companion object {
        const val METHOD = "pp.user.all_city_message"
    }

    constructor(baseView: BaseView) : super(baseView)


    /**
     * Returns the entries in allList whose parent equals parentId; a null parentId matches only
     * entries whose parent is null, and an unloaded allList gives an empty list.
     */
    override fun loadSubData(parentId: String?) {
        val view = baseView as LoadListView<CommSelectMultistage>
        Observable.just(parentId)
                .map {
                    allList.filter {
                        it.parent == parentId
                    }
                }
                ?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {

                    override fun _onNext(t: List<CommSelectMultistage>?) {

                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
    }

    /**
     * Posts the token and turns the response into an AddressBeanNew by writing it to JSON and
     * parsing it back; the request is sent on every call, but the picker lists are built only on
     * the first success.
     */
    fun loadDataNew() {
        val view = baseView as AddressView<Any>
        val map = HashMap<String, Any?>()
        map.put("token", token)
        doPost(METHOD, JSONExtension.toJSONString(map))?.flatMap {
            return@flatMap Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), AddressBeanNew::class.java))
        }?.subscribe(object : RxSubscriber<AddressBeanNew>() {

            override fun _onNext(t: AddressBeanNew?) {
                if (list1Items.isEmpty()) {
                    setGroup(t)
                }
                view.onSuccess(list1Items, list2Items, list3Items)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

    /**
     * Flat list of every level, read by loadRoot and loadSubData and cleared and refilled by
     * loadFilterData.
     */
    private val allList = ArrayList<AddressBeanData>()

    /**
     * Entries whose parent is null or empty count as roots; the just(1) value only starts the
     * chain.
     */
    override fun loadRoot() {
        val view = baseView as LoadListView<CommSelectMultistage>
        Observable
                .just(1)
                .map {
                    allList.filter {
                        TextUtils.isEmpty(it.parent)
                    }
                }
                ?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {

                    override fun _onNext(t: List<CommSelectMultistage>?) {

                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
    }

    override fun loadFilterData() {
        val view = baseView as LoadListView<CommSelectMultistage>
        val map = HashMap<String, Any?>()
        map.put("token", token)
        doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
                ?.map {
                    val abn = JSONExtension.parseObject(JSONExtension.toJSONString(it), AddressBeanNew::class.java)
                    // Cleared first so repeated loads do not duplicate entries.
                    allList.clear()
                    abn.list?.let {
                        allList.addAll(it)
                    }
                    // Order is all top-level entries first, then each one's cities followed by
                    // those cities' areas; top-level P1 (cities C1 with areas A1 and A2, then C2)
                    // and P2 (city C3) give P1, P2, C1, C2, A1, A2, C3.
                    abn.list?.forEach {
                        it?.city?.let {
                            allList.addAll(it)
                        }
                        it?.city?.forEach {
                            it?.area?.let {
                                allList.addAll(it)
                            }
                        }
                    }
                    allList.filter {
                        TextUtils.isEmpty(it.parent)
                    }
                }
                ?.subscribe(object : RxSubscriber<List<AddressBeanData>>() {

                    override fun _onNext(t: List<AddressBeanData>?) {

                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
    }

    /**
     * Builds the three aligned lists, for example top-level entry P with cities C1 (areas A1, A2)
     * and C2 (no areas) gives list2Items [[C1, C2]] and list3Items [[[A1, A2], [placeholder]]].
     */
    fun setGroup(t: AddressBeanNew?) {
        var list = t?.list
        // Keeps the lists from being appended a second time.
        if (!list1Items.isEmpty()) return
        list?.let {
            list1Items.addAll(it)
        }
        val size1 = list1Items.size
        for (i1 in 0 until size1) {
            val list2 = ArrayList<AddressBeanData.CityBean>()
            val list3 = ArrayList<ArrayList<AddressBeanData.AreaBean>>()
            // A null city list counts as zero, so that entry still gets empty inner lists and the
            // indices stay aligned.
            val size2 = list1Items.get(i1).city?.size ?: 0
            for (i2 in 0 until size2) {
                val cityBean = list1Items.get(i1).city?.get(i2)
                cityBean?.let {
                    list2.add(it)
                }
                val list4 = ArrayList<AddressBeanData.AreaBean>()
                // A city without areas gets one empty placeholder area
                if (list1Items.get(i1).city?.get(i2)?.area?.isEmpty() == true) {
                    list4.add(AddressBeanData.AreaBean())
                } else {
                    // When area is null the check above is false and let does nothing, so that
                    // city gets an empty list rather than the placeholder.
                    list1Items.get(i1).city?.get(i2)?.area?.let { list4.addAll(it) }
                }
                list3.add(list4)
            }
            list2Items.add(list2)
            list3Items.add(list3)
        }
    }
}
