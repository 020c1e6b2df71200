/*
 * Loads a paged list of projects for a selection screen and runs four related project requests:
 * stages, close statuses, a project's product list and a project action. Each request builds a map
 * that always includes the token, serializes it to JSON and posts it through an inherited helper.
 * The screen is cast to a different view interface per call, so the hosting view must implement
 * the matching interface before that call is made. Paging changes the shared page counter and
 * calls the inherited refresh. parseData then writes the server's page number back into that
 * counter, and handleRefresh reads it to decide how to deliver the rows.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import android.annotation.SuppressLint
import com.dalrerel.cloudcoach.business.contract.model.ContractProductListModel
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectCloseStateModel
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectStageModel
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectProjectEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable

class ContractSelectProjectViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    /**
     * Set to true by firstPage and false by nextPage; upPage leaves it unchanged.
     */
    var isFirst: Boolean = false
    /**
     * Zero-based page index sent as page_num; parseData overwrites it with the page number the
     * server reports.
     */
    private var page = 0
    /**
     * Fixed batch size of 20 rows per list request.
     */
    private var page_count = 20
    /**
     * List filters copied into getParams as they are, so empty strings are still sent as keys.
     */
    var searchstr: String = ""
    var clientid: String = ""
    var start_time: String = ""
    var end_time: String = ""
    var status: String = ""
    var createuserid: String = ""
    var trade_id: String = ""
    var stage: String = ""
    /**
     * Read only by getDoProject, so these must be set before calling it.
     */
    var project_id: String = ""
    var act: String = ""
    var close_status: String = ""
    var businesstime: String = ""


    override fun firstPage() {
        page = 0
        isFirst = true
        refresh()
    }

    override fun nextPage() {
        page++
        isFirst = false
        refresh()
    }

    /**
     * Steps back one page but clamps at zero, e.g. from page 0 it goes to -1 and is reset to 0, so
     * refresh asks for the first page again.
     */
    override fun upPage() {
        page--
        if (page <= 0)
            page = 0
        refresh()
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getMethod(): String = "PP.AppContract.getprojectlist"

    /**
     * Builds the list request from the current page and filters; searchstr is sent under the key
     * keyword, and project_id, act, close_status and businesstime are not included.
     */
    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["page_num"] = page
        map["page_count"] = page_count
        map["keyword"] = searchstr.toString()
        map["clientid"] = clientid.toString()
        map["start_time"] = start_time.toString()
        map["end_time"] = end_time.toString()
        map["status"] = status.toString()
        map["createuserid"] = createuserid.toString()
        map["trade_id"] = trade_id.toString()
        map["stage"] = stage.toString()
        return map
    }

    @SuppressLint("CheckResult")
    override fun handleRefresh(observable: Observable<Any>?) {
        // Fails with a cast exception if the hosting view is not a PageView.
        val inter = view as PageView<Any>
        observable?.flatMap {
            // Treats the value emitted by parseData as a list of rows.
            Observable.just(it as List<Any>)
        }?.subscribe(object : RxSubscriber<List<Any>>() {
            override fun _onNext(t: List<Any>?) {
                // Because parseData has already set page from the response, the server's page
                // number chooses the callback, e.g. nextPage from 0 sends page 1, and a reply with
                // page_num 1 goes to onNextPageSuccess.
                if (page == 0) {
                    inter.onFirstPageSuccess(t!!)
                } else {
                    inter.onNextPageSuccess(t!!)
                }
            }

            override fun _onError(msg: String) {
                inter.onFail(msg)
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val table = JSONExtension.parseObject(json, ContractSelectProjectEntity::class.java)
        // Later nextPage and upPage calls continue from this server-reported number rather than
        // the locally incremented one.
        page = table.page?.page_num!!
        return Observable.just(table.list)
    }

    companion object {
        const val GET_STAGE = "PP.AppContract.get_stage"
        const val GET_CLOSE_STATUS = "pp.appcomminterface.getclosestatus"
        const val GET_PRODUCT_LIST = "pp.productlist.get_product_detail_list"
        const val DO_PROJECT_AN = "pp.logicAnalyse.do_project_an"

    }

    /**
     * 获取商机阶段
     */
    @SuppressLint("CheckResult")
    fun getProjectStage() {
        val map = HashMap<String, Any>()
        map["token"] = token
        val view = this.view as LoadItemView<ContractProjectStageModel>
        // The request carries only the token.
        val observable = doPostNoDialog(GET_STAGE, JSONExtension.toJSONString(map))
        // Re-serializes the generic result to JSON and parses it into the stage model, because the
        // post helper does not return typed data.
        observable?.flatMap {
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    ContractProjectStageModel::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<ContractProjectStageModel>() {

            override fun _onNext(t: ContractProjectStageModel?) {
                view.loadComplete(t!!)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })

    }

    /**
     * 获取商机关闭状态
     */
    @SuppressLint("CheckResult")
    fun getclosestatus() {
        val map = HashMap<String, Any>()
        map["token"] = token
        // This call expects a list response, so the view must be a LoadListView, unlike
        // getProjectStage, which expects a single item.
        val view = this.view as LoadListView<ContractProjectCloseStateModel>
        val observable = doPostNoDialog(GET_CLOSE_STATUS, JSONExtension.toJSONString(map))
        observable?.flatMap {
            // Parses the result as a JSON array, giving one model per close status.
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    ContractProjectCloseStateModel::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<ContractProjectCloseStateModel>>() {
            override fun _onNext(t: List<ContractProjectCloseStateModel>) {
                view.loadComplete(t!!)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun getProductListData(project_id: String) {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["project_id"] = project_id
        val view = this.view as RefreshListView<ContractProductListModel>
        val observable = doPostNoDialog(GET_PRODUCT_LIST, JSONExtension.toJSONString(map))
        observable?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    ContractProductListModel::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<ContractProductListModel>>() {
            override fun _onNext(t: List<ContractProductListModel>) {
                view.refreshComplete(t!!)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun getDoProject() {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["project_id"] = project_id.toString()
        map["act"] = act
        map["close_status"] = close_status.toString()
        map["businesstime"] = businesstime.toString()
        val view = this.view as LoadAuditView
        val observable = doPost(DO_PROJECT_AN, JSONExtension.toJSONString(map))
        observable?.flatMap {
            // The result is passed to the view as its toString text without being parsed.
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                view.loadAuditComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadAuditshFail(msg)
            }
        })
    }
}
