/*
 * Loads the invoice project list from "PP.AppPaymentInvoice.ProjectList" page by page, and
 * separately fetches project stages. The paging methods move a shared page counter and trigger
 * refresh. getParams sends the counter, keyword and filter. parseData resets the counter from the
 * response's page_num, which handleRefresh then uses to pick the first-page or next-page callback.
 * getProjectStage runs outside the paging flow and reports to the same view through the
 * LoadItemView interface instead.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractProjectStageModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProjectEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable

class InvoiceSelectProjectViewModel(baseView: BaseView): CommFilterViewModel(baseView), PageLoad {
    var isFirst =false
    /**
     * Zero-based page index. The paging methods change it, and each parsed response overwrites it.
     */
    private var page = 0;
    private var page_count = 20;
    var searchstr: String? = ""
    var filter: String? = "";

    override fun firstPage() {
        page =0
        isFirst =true
        refresh()
    }

    override fun nextPage() {
        page += 1
        isFirst =false
        refresh()
    }

    /**
     * Decrements but clamps at zero, so calling it on page 0 reloads page 0.
     */
    override fun upPage() {
        page -= 1
        if (page <= 0) {
            page = 0
        }
        refresh()
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getMethod(): String {
        return "PP.AppPaymentInvoice.ProjectList"
    }

    override fun getParams(): MutableMap<String, Any> {
        val paramsMap = HashMap<String, Any>()
        paramsMap["token"] = getToken()
        paramsMap["page_num"] = page
        paramsMap["page_count"] = page_count
        // The search text goes out under the key "keyword". A null field is sent as the string
        // "null".
        paramsMap["keyword"] = searchstr.toString()
        paramsMap["filter"] = filter.toString()
        return paramsMap
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val _baseView: PageView<Any> = getView() as PageView<Any>
        observable?.flatMap{Observable.just(it as List<Any>)}?.subscribe(object : RxSubscriber<List<Any>>(){
            override fun _onNext(t: List<Any>) {
                // Zero means a fresh list and anything else appends, based on the counter when the
                // result arrives.
                if(page == 0){
                    _baseView.onFirstPageSuccess(t)
                }else{
                    _baseView.onNextPageSuccess(t)
                }
            }

            override fun _onError(msg: String) {
                _baseView.onFail(msg)
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val data = JSONExtension.parseObject(
            json,
            InvoiceSelectProjectEntity::class.java
        )
        // Takes the page number from the response's page_num, so later paging continues from the
        // server's value.
        page = data.page?.page_num!!
        return Observable.just(data.list)
    }

    /**
     * Posts only the token, with no loading dialog. The response is serialized back to JSON and
     * parsed as ContractProjectStageModel. Because of this cast, the view must also implement
     * LoadItemView of that model.
     */
    fun getProjectStage(){
        var paramsMap = HashMap<String, Any>()
        paramsMap["token"] = getToken()
        var _baseView: LoadItemView<ContractProjectStageModel> = getView() as LoadItemView<ContractProjectStageModel>
        doPostNoDialog(GET_STAGE,JSONExtension.toJSONString(paramsMap))?.
        flatMap { Observable.just(JSONExtension.parseObject<ContractProjectStageModel>(JSONExtension.toJSONString(it),ContractProjectStageModel::class.java)) }?.
        subscribe(object : RxSubscriber<ContractProjectStageModel>(){
            override fun _onNext(t: ContractProjectStageModel) {
                _baseView.loadComplete(t)
            }

            override fun _onError(msg: String) {
                _baseView.loadFail(msg)
            }
        })
    }

    companion object{
        const val GET_STAGE = "PP.AppContract.get_stage"
    }
}
