/*
 * Loads a paged contact list from the remote method LIST_METHOD and hands each page to a
 * NewPageView. firstPage and nextPage set pageNo and forceRefresh, then pass the observable from
 * request() to handleRefresh. getParams supplies the query: token, keyword, page, filters and
 * module. Each result is cast to ContactListEntity, normalized in place by convertData, and sent
 * to the first-page or next-page callback depending on pageNo. A failed next page rolls pageNo
 * back.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.NewPageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.model.ContactListEntity
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

open class ContactListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {
    companion object {
        const val LIST_METHOD = "pp.module.get_list"
        /**
         * The cast throws if the parsed value is not a ContactListEntity, and flatMap turns that
         * into an error that reaches _onError.
         */
        private fun wrapEntity(t:Any): ObservableSource<ContactListEntity> {
            return Observable.just(t as ContactListEntity)
        }
    }

    var isSelect = false

    var keyword: String = ""
    private var pageNo = 1
    var hasNextPage: Int = 1

    /**
     * Holds the server's dataCount and becomes an empty string when the response lacks it.
     */
    var count: String = "0"
    var order: String = ClientListViewModel.DESC
    protected var allList: ArrayList<ContactItemBean> = ArrayList()

    protected var filter: HashMap<String, String> = HashMap()


    /**
     * Loading more uses the same path as refreshing, because pageNo already tells handleRefresh
     * which callback to call.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Unchecked cast, so the attached view must implement NewPageView for contact list items.
        val clientView = getView() as NewPageView<ContactListEntity.DataDTO.ListDTO>
        observable?.flatMap { ContactListViewModel.wrapEntity(it) }?.subscribe(object : RxSubscriber<ContactListEntity>() {
            override fun _onNext(t: ContactListEntity?) {
                count = t?.data?.dataCount ?: ""
                // For example, pageCount 3 and pageNum 2 give 1, and pageNum 3 gives 0. A response
                // with neither value compares 0 > 0, so it also gives 0.
                hasNextPage = if ((t?.data?.pageCount ?: 0) > (t?.data?.pageNum ?: 0)) 1 else 0
                convertData(t?.data?.list)
                // pageNo is read when the response arrives, so a later firstPage or nextPage call
                // can change which callback runs.
                if (pageNo == 1) {
                    clientView.onFirstPageSuccess(t?.data?.list)
                } else {
                    clientView.onNextPageSuccess(t?.data?.list)
                }
            }

            override fun _onError(msg: String?) {
                // Undoes the increment from nextPage so that a retry asks for the same page again.
                // pageNo never drops below 1.
                if (pageNo > 1) {
                    pageNo--
                }
                clientView.onFail(msg)
            }

        })
    }

    // Fills empty position/department and collects all non-empty phone numbers into phone_arr
    private fun convertData(list: List<ContactListEntity.DataDTO.ListDTO>?) {
        list?.let {
            it.forEach {
                if(TextUtils.isEmpty(it.positionName)){
                    it.positionName = "暂无"
                }
                if(TextUtils.isEmpty(it.dep)){
                    it.dep = "暂无"
                }
                val phoneList = ArrayList<String>()
                it.phone?.apply {
                    if(!TextUtils.isEmpty(this)){
                        phoneList.add(this)
                    }
                }
                // Numbers keep the order phone, then phoneOther, then tel. Duplicates are kept.
                // "a,,b" yields "a" and "b" because empty pieces are dropped.
                it.phoneOther?.split(",")?.apply {
                    forEach {
                        if(!TextUtils.isEmpty(it)){
                            phoneList.add(it)
                        }
                    }
                }

                it.tel?.split(",")?.apply {
                    forEach {
                        if(!TextUtils.isEmpty(it)){
                            phoneList.add(it)
                        }
                    }
                }
                it.phone_arr = phoneList
            }
        }
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        // The base returns an empty list. Subclasses override getFilter_2, and the result is sent
        // as a JSON string.
        var filters : ArrayList<FilterEntity> = getFilter_2()
        map.put("token", token)
        map.put("keyword", keyword)
        map.put("pageNum", pageNo)
        map.put("pageSize", pageSize)
        map.put("filter", JSONExtension.toJSONString(filters))
        // isSelect switches the server module between client selection and contact selection.
        if(isSelect){
            map.put("module", "select_client")
        }else{
            map.put("module", "new_select_contact")
        }
        return map
    }

    open fun getFilter_2():ArrayList<FilterEntity>{
        return ArrayList()
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just(JSONExtension.parseObject(json, ContactListEntity::class.java))
    }


    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // The page number is advanced before the request, and _onError reverts it on failure.
        pageNo++
        handleRefresh(request())
    }
}
