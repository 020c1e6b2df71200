/*
 * Loads project messages page by page into a PageView, and marks one message as handled before
 * opening the screen that fits its type. firstPage and nextPage both send getParams through
 * request, and after each success calcPage moves pageNo past the page the server reported, so
 * nextPage fetches whatever follows the last response. Errors from either list call go to the
 * view's onFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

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

/**
 * baseView is cast to PageView without a check, so a view of another type makes firstPage and
 * nextPage throw ClassCastException.
 */
class ProjectMessageViewModel(baseView : BaseView) : ViewModel(baseView),PageLoad {

    companion object {
        const val LIST_METHOD = "PP.AppMessage.getPorjectMessage"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }

    private var pageNo = 1

    override fun firstPage() {
        // Reset before getParams runs, because getParams reads pageNo.
        pageNo = 1
        val view = this.baseView as PageView<ProjectMessageEntity.ListEntity>
        request(getParams())?.subscribe(object :RxSubscriber<ProjectMessageEntity>(){
            override fun _onNext(t: ProjectMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

    private fun calcPage(t: ProjectMessageEntity?) {
        // A response with page_num 1 leaves pageNo at 2; a null response gives 0, so pageNo falls
        // back to 1.
        pageNo = t?.page_num ?: 0
        pageNo ++
    }

    private fun getParams(): String {
        val paramsMap = HashMap<String, Any>()
        paramsMap.put("token", this.getToken())
        paramsMap.put("page_num", "$pageNo")
        paramsMap.put("page_count", "10")

        return JSONExtension.toJSONString(paramsMap)
    }

    /**
     * No increment here: calcPage already left pageNo one past the last page received.
     */
    override fun nextPage() {
        val view = this.baseView as PageView<ProjectMessageEntity.ListEntity>
        request(getParams())?.subscribe(object :RxSubscriber<ProjectMessageEntity>(){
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

    private fun request(paramsJson:String): Observable<ProjectMessageEntity>? {
        return doPostNoDialog(LIST_METHOD, paramsJson)?.map {
            // The posted result is serialized back to JSON and parsed again to get a typed
            // ProjectMessageEntity.
            var json = JSONExtension.toJSONString(it)
            Log.d("*******************",json)
            JSONExtension.parseObject(json, ProjectMessageEntity::class.java)
        }
    }

    fun editeMessage(item: ProjectMessageEntity.ListEntity?) {
        val paramsMap = HashMap<String, Any>()
        paramsMap.put("token", getToken())
        paramsMap["messageid"] = "${item?.id}"
        val view = this.view as LoadSucessView
        doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(paramsMap))?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object :RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.loadSucessComplete(t)
                // Navigation runs after the success callback: project_close opens the audit
                // detail, project_partners the project detail, and any other type, null included,
                // the check detail, each with rel_id.
                if(item?.type == "project_close"){
                    AppManager.messageGotoProjectDetailFromAudit(item?.rel_id)
                }else if(item?.type == "project_partners"){
                    AppManager.gotoProjectDetail(item?.rel_id)
                }else {
                    AppManager.messageGotoProjectCheckDetail(item?.rel_id)
                }
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

        })
    }
}
