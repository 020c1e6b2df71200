/*
 * Fetches the full industry list into an in-memory cache and serves it in two forms. The first is
 * a two-level picker: refresh fills firstList and the parallel secondList, and getSelectText maps
 * picked positions back to items. The second is a parent-by-parent filter, where loadRoot,
 * loadSubData and loadFilterData hand lists to a LoadListView. Top-level items have parent_id "0",
 * and each child points at its parent's index_id. Every lookup filters the shared allData, so its
 * results depend on an earlier fetch through refresh or loadData having finished.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.FilterInterface
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.IndustryView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

/**
 * 行业选择模型
 */
class IndustryViewModel(baseView: BaseView) : ViewModel(baseView), FilterInterface {

    companion object {
        const val METHOD = "pp.user.industry_all"
    }

    /**
     * Cache of every industry from the last response. It is emptied as each fetch starts and
     * refilled when the response arrives, so lookups made in between see nothing.
     */
    private val allData: ArrayList<IndustryItem> = ArrayList()
    val firstList: ArrayList<String> = ArrayList()
    /**
     * Kept in the same order as firstList: entry i holds the child names of top-level item i, and
     * is empty when that item has no children.
     */
    val secondList: ArrayList<List<String>> = ArrayList()

    fun refresh() {
        val view = baseView as IndustryView
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        allData.clear()
        // The map block rebuilds both picker lists from the response and emits an empty string
        // only to tell the subscriber that the lists are ready.
        doPost(METHOD, JSONExtension.toJSONString(params))?.map {
            val list = JSONExtension.parseArray(JSONExtension.toJSONString(it), IndustryItem::class.java)
            allData.clear()
            allData.addAll(list)
            firstList.clear()
            secondList.clear()
            // Example: an item with index_id "1" and parent_id "0", plus an item with parent_id
            // "1", give one name in firstList and a one-name list in secondList.
            for (item in allData.filter { i -> i.parent_id.equals("0") }) {
                firstList.add(item.name ?: "")
                //添加二级
                val item1 = allData.filter { i -> i.parent_id == item.index_id }
                val secondItemList = ArrayList<String>()
                for (second in item1) {
                    secondItemList.add(second.name ?: "")
                }
                secondList.add(secondItemList)
            }
            ""
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onSuccess(firstList, secondList)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * Set by getSelectText to the id and name of the chosen child, or of the top-level item when
     * it has no children.
     */
    var selectedId: String? = null
    var selectedName: String? = null

    var selectList: ArrayList<String> = ArrayList()

    /**
     * 获取已经选择的文字
     */
    fun getSelectText(firstPosition: Int?, secondPosition: Int?): String {
        // Uses the same filters and order as refresh, so picker positions map back to the same
        // items. A null position means index 0, and the first position must lie within its list.
        val first = allData.filter { i -> i.parent_id.equals("0") }.get(firstPosition ?: 0)
        val firstId = first.index_id
        val firstName = first.name
        // A top-level industry without sub-industries is itself the choice.
        val second = allData.filter { i -> i.parent_id.equals(firstId) }.getOrNull(secondPosition ?: 0) ?: first
        val secondName = second.name
        selectedId = second.index_id
        // Holds exactly two ids: the top-level id first, then the chosen child id (the top-level
        // id again when it has no children).
        selectList.clear()
        selectList.add(firstId ?: "")
        selectList.add(selectedId ?: "")
        selectedName = secondName
        // Example: picking child B under top-level A returns "A-B"; picking A when it has no
        // children returns "A".
        return if (second === first) "${firstName}" else "${firstName}-${secondName}"
    }

    override fun loadRoot() {
        @Suppress("UNCHECKED_CAST")
        val view = baseView as LoadListView<CommSelectMultistage>
        // Lists the top-level items from the cache without fetching anything.
        loadSub("0")?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {
            override fun _onNext(t: List<CommSelectMultistage>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    override fun loadSubData(parentId: String?) {
        @Suppress("UNCHECKED_CAST")
        val view = baseView as LoadListView<CommSelectMultistage>
        // A null parent id becomes an empty string, so only items whose parent_id equals "" are
        // returned.
        loadSub(parentId ?: "")?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {
            override fun _onNext(t: List<CommSelectMultistage>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    fun loadData(): Observable<List<IndustryItem>>? {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        allData.clear()
        // Returns the whole refreshed cache; the caller subscribes and decides how to filter it.
        return doPostNoDialog(METHOD, JSONExtension.toJSONString(params))?.map {
            val list = JSONExtension.parseArray(JSONExtension.toJSONString(it), IndustryItem::class.java)
            allData.clear()
            allData.addAll(list)
            allData
        }
    }


    override fun loadFilterData() {
        @Suppress("UNCHECKED_CAST")
        val view = baseView as LoadListView<CommSelectMultistage>
        // Emits only the top-level items, after the fresh list has replaced the cache.
        loadData()?.map { allData.filter { i -> i.parent_id == "0" } }?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {
            override fun _onNext(t: List<CommSelectMultistage>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    private fun loadSub(parentId: String): Observable<List<IndustryItem>> {
        // The filter runs at subscription time against whatever allData holds at that moment; this
        // method fetches nothing itself.
        return Observable.just(parentId)
                .map { allData.filter { i -> i.parent_id.equals(parentId) } }

    }
}
