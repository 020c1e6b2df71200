/*
 * Loads a paged list of clock-related messages and, when a message is opened, marks it read and
 * then starts a detail screen chosen by its type. firstPage resets the paging state and nextPage
 * continues from it. calcPage updates pageNo and hasMore from each reply, and the params getter
 * reads pageNo when it is called, so every request uses the page advanced by the previous reply.
 * List results go to a PageView, and read-status results go to a LoadSucessView.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveDetailActivity
import com.dalrerel.cloudcoach.checkwork.activity.GoOutDetailActivity
import com.dalrerel.cloudcoach.checkwork.model.ClockMessageEntity
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardDetailActivity
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementDetailActivity
import com.dalrerel.cloudcoach.utils.Constants
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap

class ClockMessageViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {

    /**
     * This is the page number sent as "p", and only calcPage advances it from the server's reply.
     */
    private var pageNo: Int = 0

    private var hasMore: Boolean = true

    override fun firstPage() {
        pageNo = 0
        hasMore = true
        val view = this.baseView as PageView<ClockMessageEntity.ListEntity>
        request(params)?.subscribe(object : RxSubscriber<ClockMessageEntity>() {
            override fun _onNext(t: ClockMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }
            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * Example: if the reply has p=2 and p_count=5, pageNo becomes 2, hasMore is true and pageNo
     * becomes 3. If it has p=5 and p_count=5, hasMore is false and pageNo stays 5. If the pages
     * block is missing, both values count as 0, so hasMore is false.
     */
    private fun calcPage(t: ClockMessageEntity?) {
        pageNo = t?.pages?.p ?: 0
        hasMore = (t?.pages?.p_count?: 0) > pageNo
        if (hasMore) {
            pageNo++
        }
    }

    /**
     * The JSON is rebuilt on every read, so it carries the current pageNo; "page" is always sent
     * as "10".
     */
    private val params: String
        get() {
            val params: HashMap<String, String?> = hashMapOf()
            params["token"] = token
            params["p"] = pageNo.toString()
            params["page"] = "10"

            return JSONExtension.toJSONString(params)
        }

    /**
     * Once the last page has been loaded, no further request is made and no items are added.
     */
    override fun nextPage() {
        val view = this.baseView as PageView<ClockMessageEntity.ListEntity>
        if (!hasMore) {
            // Passing null tells the view that the list has ended, without a network call.
            view.onNextPageSuccess(null)
            return
        }
        request(params)?.subscribe(object : RxSubscriber<ClockMessageEntity>() {
            override fun _onNext(t: ClockMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }
            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    override fun upPage() {}
    /**
     * 获取推送消息列表
     */
    private fun request(params: String): Observable<ClockMessageEntity>? {
        // The reply is serialized, logged and parsed into ClockMessageEntity. A null from
        // doPostNoDialog leaves firstPage and nextPage with nothing to subscribe to.
        return doPostNoDialog(LIST_METHOD, params)?.map {
            val jsonStr = JSONExtension.toJSONString(it)
            Log.d("*******************", jsonStr)
            JSONExtension.parseObject(jsonStr, ClockMessageEntity::class.java)
        }
    }

    //修改阅读状态
    fun editeMessage(msg: ClockMessageEntity.ListEntity?) {
        val params: HashMap<String, String?> = hashMapOf()
        params["token"] = token
        // If msg is null, the id is sent as the text "null".
        params["messageid"] = msg?.id.toString()
        val view = view as LoadSucessView
        doPostNoDialog(UPDATA_MESSAGE, JSONExtension.toJSONString(params))
                ?.flatMap { o -> Observable.just(o.toString()) }
                ?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.loadSucessComplete(t)
                // A screen opens only after the read-status update succeeds; on error only
                // loadFail runs. The message type selects the screen, and any type not matched
                // here, including a null msg, falls through to the final else branch.
                if (msg?.type == "clock_remedy_card") {
                    val bundles = Bundle()
                    bundles.putString(Constants.CLOCK_ID, msg.rel_id)
                    ActivityUtils.startActivity(bundles, RechargeCardDetailActivity::class.java, 0, 0)
                } else if (msg?.type == "clock_add") {
                    AppManager.gotoClockApproveDetail(msg.rel_id, msg.id)
                } else if (msg?.type == "clock_leave") {
                    val bundles = Bundle()
                    bundles.putString(Constants.ID, msg.rel_id)
                    bundles.putString(Constants.MESSAGE_ID, msg.id)
                    ActivityUtils.startActivity(bundles, AskForLeaveDetailActivity::class.java, 0, 0)
                } else if (msg?.type == "clock_out") {
                    val bundles = Bundle()
                    bundles.putString(Constants.ID, msg.rel_id)
                    bundles.putString(Constants.MESSAGE_ID, msg.id)
                    ActivityUtils.startActivity(bundles, GoOutDetailActivity::class.java, 0, 0)
                } else if (msg?.type == "client_caiwu_info") {
                    val bundles = Bundle()
                    // Only this branch passes the message id alone, with putSerializable, and no
                    // rel_id.
                    bundles.putSerializable(Constants.MESSAGE_ID, msg.id)
                    ActivityUtils.startActivity(bundles, ClientDetailActivity::class.java, 0, 0)
                } else {
                    val bundles = Bundle()
                    // This branch sends the type as the form key and the title as the sender name;
                    // a null rel_id becomes the text "null".
                    bundles.putString(Constants.ID, msg?.rel_id.toString())
                    bundles.putString(Constants.FORM_KEY, msg?.type)
                    bundles.putString(Constants.SEND_NAME, msg?.title)
                    ActivityUtils.startActivity(bundles, ReimbursementDetailActivity::class.java, 0, 0)
                }
            }
            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * These are the remote method names for the message list and for the read-status update.
     */
    companion object {
        /***
         * 获取消息列表
         */
        const val LIST_METHOD = "pp.clock.message_list"

        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"


    }
}
