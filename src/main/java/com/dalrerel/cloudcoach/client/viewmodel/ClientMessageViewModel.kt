/*
 * Pages through client messages for a PageView and marks a tapped message as read. firstPage and
 * nextPage send pageNo through getParams. calcPage then sets pageNo and hasNext from each reply's
 * pages block, so each request depends on the reply before it. editeMessage posts the message id,
 * notifies a LoadSucessView, and then opens the client detail.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.ClientMessageEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager
import io.reactivex.rxjava3.core.Observable

/**
 * 客户消息
 */
class ClientMessageViewModel(baseView:BaseView):ViewModel(baseView),PageLoad{
    companion object{
        const val LIST_METHOD="pp.client.client_message"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"

    }
    /**
     * Starts at 0, so the first request sends p as "0". Later values come from calcPage.
     */
    private var pageNo = 0
    private var hasNext = true

    override fun firstPage() {
        pageNo=0
        hasNext = true
        val view = baseView as PageView<ClientMessageEntity.ListEntity>
        request(getParams())?.subscribe(object:RxSubscriber<ClientMessageEntity>(){
            override fun _onNext(t: ClientMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * pageNo moves to the page after the one returned, but only while more pages remain. For
     * example, p 2 with p_count 5 gives 3. With p 5 and p_count 5 it stays 5, and a further
     * nextPage requests nothing.
     */
    private fun calcPage(t: ClientMessageEntity?) {
        // A reply without pages sets pageNo to 0.
        pageNo = t?.pages?.p ?: 0
        // This parses as (p_count ?: 0) > pageNo, so a missing p_count gives false and stops
        // paging.
        hasNext = t?.pages?.p_count ?: 0 > pageNo
        if(hasNext){
            pageNo++
        }
    }

    private fun getParams(): String {
        val params = HashMap<String?,Any>()
        params.put("token", token)
        // Both values are sent as strings, and the page size is fixed at 10.
        params.put("p", "$pageNo")
        params.put("page","10")
        return JSONExtension.toJSONString(params)
    }

    override fun nextPage() {
        val view = baseView as PageView<ClientMessageEntity.ListEntity>
        // When no page remains, the view still gets its next-page callback, with null, and no
        // request is sent.
        if (!hasNext) {
            view.onNextPageSuccess(null)
            return
        }
        request(getParams())?.subscribe(object:RxSubscriber<ClientMessageEntity>(){
            override fun _onNext(t: ClientMessageEntity?) {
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
    private fun request(paramsJson:String?):Observable<ClientMessageEntity>?{
        return doPostNoDialog(LIST_METHOD,paramsJson)?.map {
            // Serializing and re-parsing turns whatever object doPostNoDialog emits into a
            // ClientMessageEntity.
            val temp = JSONExtension.toJSONString(it)
            Log.d("*******************",temp)
            JSONExtension.parseObject(temp,ClientMessageEntity::class.java)
        }
    }
    //点击消息，改成已读消息
    fun editeMessage(item: ClientMessageEntity.ListEntity?){
        val params = HashMap<String?,Any?>()
        params["token"] = token
        params["messageid"] = item?.id.toString()
        val view = getView() as LoadSucessView
        // The reply is only turned into its string form and passed to the view; its content is not
        // parsed.
        doPostNoDialog(UPDATA_MESSAGE,JSONExtension.toJSONString(params))?.flatMap {
               o->
            Observable.just(o.toString())
        }?.subscribe(object:RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // The detail screen for rel_id opens only after the update succeeds. On error the
                // view gets loadFail and nothing opens.
                view.loadSucessComplete(t)
                //跳转到详情
                AppManager.gotoClientDetail(item?.rel_id)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }
}
