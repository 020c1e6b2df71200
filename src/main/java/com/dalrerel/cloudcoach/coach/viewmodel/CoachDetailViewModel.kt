/*
 * Drives a consultation detail screen: each method builds a request map holding the token and an
 * optional consultation id, posts it as JSON, converts the response and reports the outcome to the
 * attached view. loadDetail and queryCancelStatus send the same detail request but report to
 * different view interfaces. cancel sends its own request and also posts a deletion event on the
 * EventBus.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.coach.model.CoachDetail
import com.dalrerel.cloudcoach.coach.view.CoachDetailView
import com.dalrerel.cloudcoach.coach.view.QueryCoachCanCancelView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class CoachDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        var DETAIL_METHOD = "pp.consult.consult_se"
        var CANCEL_METHOD = "pp.consult.consult_del"

        val CONSULT_DOING = "5"
    }

    /**
     * 加载详情
     */
    fun loadDetail(id: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token

        // A null id omits new_consult_id, so the request carries the token alone.
        id?.let {
            params["new_consult_id"] = it
        }
        // The hosting view must implement CoachDetailView; otherwise this cast throws before any
        // request is sent.
        val view = this.view as CoachDetailView
        val observable = doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap<CoachDetail> {
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(it),
                        CoachDetail::class.java
                    )
                )
            }
        // If the post returns null, nothing is subscribed and neither view callback runs.
        observable?.subscribe(object : RxSubscriber<CoachDetail>() {
            override fun _onNext(t: CoachDetail) {
                view.onLoadDetailSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadDetailFail(msg)
            }
        })

    }

    fun queryCancelStatus(id: String?) {
        val params = HashMap<String, Any>();
        params["token"] = token

        id?.let {
            params["new_consult_id"] = it
        }
        // Sends the same detail request through doPost rather than doPostNoDialog, and reports to
        // QueryCoachCanCancelView, which the hosting view must implement.
        val view = this.view as QueryCoachCanCancelView
        val observable = doPost(DETAIL_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap<CoachDetail> {
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(
                            it
                        ), CoachDetail::class.java
                    )
                )
            };
        observable?.subscribe(object : RxSubscriber<CoachDetail>() {
            override fun _onNext(t: CoachDetail) {
                view.onQuerySuccess(t)
            }

            override fun _onError(msg: String) {
                view.onQueryFail(msg)
            }
        });
    }

    fun cancel(id: String?, memo: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        id?.let {
            // The cancel request keys the id as consult_id, not new_consult_id.
            params["consult_id"] = it
        }
        params["memo"] = memo ?: ""

        val view = this.view as CoachDetailView
        val observable = doPost(CANCEL_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap {
                Observable.just(JSONExtension.parseMap(JSONExtension.toJSONString(it)))
            }
        observable?.subscribe(object : RxSubscriber<Map<String, Any>>() {
            override fun _onNext(t: Map<String, Any>?) {
                // is_del is compared to "1" ignoring case. A missing key gives "null" and takes
                // the else branch. On a match, the event is posted with the id (empty if null)
                // before the view is told.
                if (t?.get("is_del").toString().equals("1", true)) {
                    EventBus.getDefault().post(Event.OnDelConsult(id ?: ""))
                    view.onCancelSuccess()
                } else {
                    view.onStatusChange(id)
                }
            }

            override fun _onError(msg: String) {
                // Cancel failures reuse the detail failure callback.
                view.onLoadDetailFail(msg)
            }
        })

    }
}
