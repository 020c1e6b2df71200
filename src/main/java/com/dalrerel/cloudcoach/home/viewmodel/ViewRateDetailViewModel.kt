package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.RateDetailItem
import io.reactivex.rxjava3.core.Observable

/**
 * Loads per-member completion rate details through CacheViewModel. Load and refresh both deliver a
 * single RateDetailItem.
 */
class ViewRateDetailViewModel : CacheViewModel {
    companion object {
        var VIEW_RATE_DETAIL = "pp.index.completion_rate_more_member"
    }

    constructor(baseView: BaseView) : super(baseView)

    override fun handleLoad(observable: Observable<Any>?) {
        val callback: LoadItemView<RateDetailItem> = getView() as LoadItemView<RateDetailItem>

        // The unchecked cast throws ClassCastException inside flatMap if another type is emitted,
        // which ends the stream with an error.
        observable?.flatMap { Observable.just(it as RateDetailItem) }
            ?.subscribe(object : RxSubscriber<RateDetailItem>() {
                override fun _onNext(t: RateDetailItem) {
                    callback.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    callback.loadFail(msg)
                }
            })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val callback: RefreshItemView<RateDetailItem> =
            getView() as RefreshItemView<RateDetailItem>

        observable?.flatMap { Observable.just(it as RateDetailItem) }
            ?.subscribe(object : RxSubscriber<RateDetailItem>() {
                override fun _onNext(item: RateDetailItem) {
                    callback.refreshComplete(item)
                }

                override fun _onError(msg: String) {
                    callback.refreshFail(msg)
                }
            })
    }

    override fun getMethod(): String {
        return VIEW_RATE_DETAIL
    }

    /**
     * Only the token is sent, so every load or refresh requests the same data.
     */
    override fun getParams(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = token
        return params
    }

    /**
     * Emits a RateDetailItem, the type that handleLoad and handleRefresh cast each item to.
     */
    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, RateDetailItem::class.java))
    }

}
