/*
 * Fetches a message list ten entries at a time and posts an update for a single message. firstPage
 * resets pageNo to 1 and nextPage reuses it; both send the same JSON from getParams through
 * request, and calcPage moves pageNo past the page returned before the view gets the list.
 * editeMessage sends one message id, reports the reply to the view, then opens a payment or
 * invoice detail by message type.
 */
package com.dalrerel.cloudcoach.business.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectMessageEntity

import io.reactivex.rxjava3.core.Observable

class BusinessMessageViewModel(baseView: BaseView): ViewModel(baseView),PageLoad {
    companion object {
        const val LIST_METHOD = "PP.AppMessage.getMessageList"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }

    private var pageNo = 1

    override fun firstPage() {

        pageNo = 1
        // Unchecked cast: the view given to this model must be a PageView of ListEntity, or this
        // line throws.
        val view = baseView as PageView<ProjectMessageEntity.ListEntity>

        // If request returns null, nothing is sent and the view gets no callback.
        request(getParams())?.subscribe(object : RxSubscriber<ProjectMessageEntity>(){
            override fun _onNext(t: ProjectMessageEntity?) {
                // The page is advanced before the view hears of the result, so a nextPage call
                // made from that callback already asks for the following page.
                calcPage(t)
                view.onFirstPageSuccess(t?.list)

            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

    override fun nextPage() {
        val view = baseView as PageView<ProjectMessageEntity.ListEntity>

        request(getParams())?.subscribe(object: RxSubscriber<ProjectMessageEntity>(){
            override fun _onNext(t: ProjectMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

    override fun upPage() {

    }

    // The next request asks for the page after the one just returned
    private fun calcPage( t: ProjectMessageEntity?){
        // For example, page_num 3 gives pageNo 4; a null reply or a missing page_num gives 2.
        pageNo = t?.page_num ?: 1
        pageNo+=1
    }

    private fun getParams(): String {
        val params: MutableMap<String, String?> = HashMap()
        params["token"] = getToken()
        params["page_num"] = pageNo.toString()
        params["page_count"] = "10"
        return JSONExtension.toJSONString(params)
    }
    private fun request(paramsJson: String?): Observable<ProjectMessageEntity>? {
        // The raw reply is written back to JSON text, logged, and parsed into
        // ProjectMessageEntity.
        return doPostNoDialog(LIST_METHOD,paramsJson)?.map { o ->
            val json = JSONExtension.toJSONString(o)
            Log.d("*******************", json)
            JSONExtension.parseObject(json, ProjectMessageEntity::class.java)
        }
    }

    fun editeMessage(item: ProjectMessageEntity.ListEntity?) {
        val params: MutableMap<String, String?> = HashMap()
        params["token"] = getToken()
        params["messageid"] = item?.id.toString()
        val view = this.getView() as LoadSucessView
            // The reply is turned into its string form so the subscriber receives a String.
            doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(params))?.flatMap {o3 ->
                Observable.just(o3.toString())
            }?.subscribe(object : RxSubscriber<String?>(){
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)

                    // Only these two type values open a screen; any other type, or a failed
                    // update, opens nothing.
                    if(item?.type == "invoice_payment"){
                        AppManager.gotoPaymentDetail(item?.rel_id)
                    }else if(item?.type == "invoice"){
                        AppManager.gotoInvoiceDetail(item?.rel_id)
                    }

                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }

            })

    }
}
