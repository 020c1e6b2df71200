/*
 * Loads the home screen's data by posting token-bearing JSON to named remote methods, then passes
 * the results to whichever view interface the base view is cast to. The single-shot loaders first
 * replay a cached string keyed by the MD5 of the token plus the method name, then send the request
 * and call the view again with fresh data or with the error. The methods ending in New return
 * observables that store their results in homeData, homeRecommendMessageBean and messageList, and
 * refresh chains them. Each loader casts view to its own interface, so a view lacking that
 * interface makes the cast throw.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.AuthDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.model.HomeData
import com.dalrerel.cloudcoach.home.model.HomeMessageBean
import com.dalrerel.cloudcoach.home.model.HomeRecommendMessageBean
import com.dalrerel.cloudcoach.home.view.AnnounceReadView
import com.dalrerel.cloudcoach.home.view.HomeView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.manager.DataManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.HashMap

class HomeViewModel(baseView: BaseView): ViewModel(baseView) {


    /**
     * Remote method names passed to doPostNoDialog; because they are var, reassigning one changes
     * every later request that uses it.
     */
    companion object {
        /*** 首页显示数量  */
        var HOME_DATA = "pp.index.type_quantity_new"
        /*** 首页读取通知 */
        var READ_ONE_METHOD = "pp.Index.announce_read_one"
        /**** 首页通知列表  */
        var MESSAGE_COUNT = "pp.appcomminterface.getporjectmessagecount"
        /*** 推荐通知列表  */
        var RECOMMEND_COUNT = "pp.recommend.total_message"
        /**** 获取权限  */
        var QUERY_AUTH_METHOD = "pp.jurisdiction.index"
    }

    /**** 首页数据  */
    var homeData: HomeData? = null
    /*** 首页推荐消息数据  */
    var homeRecommendMessageBean: HomeRecommendMessageBean? = null
    /*** 首页消息列表  */
    var messageList: List<HomeMessageBean> ?= null


    /**
     * Posts the token, turns the response into AuthDataEntity objects and hands them to
     * AuthManager.saveData, logging what it returns. The subscriber ignores both success and
     * error, so the caller gets no signal either way.
     */
    fun queryAuth() {
        val db = DataManager.getInstance().writableDatabase
        val params = HashMap<String, Any>()
        params["token"] = token
        val observable = doPostNoDialog(
            QUERY_AUTH_METHOD,
            JSONExtension.toJSONString(params)
        )
            ?.map {
                val string =
                    JSONExtension.toJSONString(it)
                // The response object is serialized to JSON and parsed back, which converts the
                // generic result into a typed AuthDataEntity list.
                val objects = JSONExtension.parseArray(string, AuthDataEntity::class.java)
                Log.d("*******************auth", AuthManager.getInstance().saveData(objects))
                "1"
            }
        observable?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(s: String?) {}
            override fun _onError(s: String?) {}
        })
    }

    /**** 读取首页通知  */
    fun readAnnounceData(announce_id: String) {
        val view = this.view as AnnounceReadView
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["announce_id"] = announce_id
        // The cache key mixes the token with the method name, so each token has its own cached
        // entry.
        val cacheKey = Md5.getMD5(token + "readAnnounceData")
        val result =
            getCache(cacheKey)
        // A non-empty cached value reports success before the network call, so the view can
        // receive onAnnounceReadSuccess twice: once from cache and once from the response.
        if (!TextUtils.isEmpty(result)) {
            view.onAnnounceReadSuccess()
        }
        val observable = doPostNoDialog(
            READ_ONE_METHOD,
            JSONExtension.toJSONString(params), forceRefresh
        )
        // The response is only stringified and its content is never inspected, so any emission
        // counts as a successful read.
        observable?.flatMap(Function<Any, ObservableSource<String>> { o ->
            val string =
                JSONExtension.toJSONString(o)
            Observable.just(string)
        })
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(s: String?) {
                    view.onAnnounceReadSuccess()
                }

                override fun _onError(s: String?) {
                    view.onAnnounceReadFail(s)
                }
            })
    }

    /**** 加载首页完成度  */
    fun loadCompletionRate() {
        val params = HashMap<String, Any?>()
        params["token"] = token
        // audit_status is always "1" and version_code is the locally installed build, sent with
        // every completion request.
        params["audit_status"] = "1"
        params["version_code"] = AppManager.getVersionCodeLocal(context)
        val view = this.view as HomeView
        val cacheKey = Md5.getMD5(token + "loadCompletionRate")
        val result =
            getCache(cacheKey)
        // Cached HomeData is shown at once and the network result follows, so
        // onCompletionRateSuccess may run twice, and the second call can carry a null item.
        if (!TextUtils.isEmpty(result)) {
            view.onCompletionRateSuccess(
                JSONExtension.parseObject(
                    result,
                    HomeData::class.java
                )
            )
        }
        val observable = doPostNoDialog(
            HOME_DATA,
            JSONExtension.toJSONString(params), forceRefresh
        )
        observable?.flatMap(Function<Any, ObservableSource<HomeData>> { o ->
            val data =
                JSONExtension.parseObject(JSONExtension.toJSONString(o), HomeData::class.java)
            Observable.just(data)
        })
            ?.subscribe(object : RxSubscriber<HomeData?>() {
                override fun _onNext(item: HomeData?) {
                    view.onCompletionRateSuccess(item)
                }

                override fun _onError(s: String?) {
                    view.onCompletionRateFail(s)
                }
            })
    }


    /**
     * Sends the same request as loadCompletionRate without the cache or a view. It stores the
     * parsed HomeData in homeData and emits 1, so it can start a chain. It returns null when
     * doPostNoDialog yields null.
     */
    fun loadCompletionRateNew(): Observable<Any> ? {
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["audit_status"] = "1"
        params["version_code"] = AppManager.getVersionCodeLocal(context)
        val observable = doPostNoDialog(
            HOME_DATA,
            JSONExtension.toJSONString(params), forceRefresh
        )
        return observable?.flatMap(Function<Any, ObservableSource<Any>> { o ->
            homeData =
                JSONExtension.parseObject(JSONExtension.toJSONString(o), HomeData::class.java)
            Observable.just(1)
        })
    }

    /**
     * Stores the parsed message list in messageList. The lambda ends in an assignment, so the
     * emitted value is Unit, and only the side effect on the field matters.
     */
    fun loadMessageCountNew(): Observable<Any>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        val observable = doPostNoDialog(
            MESSAGE_COUNT,
            JSONExtension.toJSONString(params), forceRefresh
        )
        return observable?.map(Function<Any, Any> { o ->
            messageList = JSONExtension.parseArray(JSONExtension.toJSONString(o), HomeMessageBean::class.java)
        })
    }


    /*** 加载通知列表  */
    fun loadMessageCount() {
        val params = HashMap<String, Any>()
        params["token"] = token
        val view = this.view as RefreshListView<HomeMessageBean>
        val cacheKey = Md5.getMD5(token + "loadMessageCount")
        val result =
            getCache(cacheKey)
        // As in the other loaders, cached data reaches refreshComplete before the network result,
        // which calls it a second time.
        if (!TextUtils.isEmpty(result)) {
            view.refreshComplete(
                JSONExtension.parseArray(
                    result,
                    HomeMessageBean::class.java
                )
            )
        }
        val observable = doPostNoDialog(
            MESSAGE_COUNT,
            JSONExtension.toJSONString(params), forceRefresh
        )
        // Each emitted response is converted to a HomeMessageBean list through a JSON round trip
        // before it reaches the view.
        observable?.map(Function<Any, List<HomeMessageBean>> { o ->
            JSONExtension.parseArray(
                JSONExtension.toJSONString(o),
                HomeMessageBean::class.java
            )
        })?.subscribe(object : RxSubscriber<List<HomeMessageBean>?>() {
            override fun _onNext(homeMessageBeans: List<HomeMessageBean>?) {
                view.refreshComplete(homeMessageBeans)
            }

            override fun _onError(s: String?) {
                view.refreshFail(s)
            }
        })
    }

    /**
     * Parses the recommendation totals into homeRecommendMessageBean and emits 1, so refresh can
     * chain the next request after it.
     */
    fun loadRecommendMessageCountNew(): Observable<Any>? {
        val params = HashMap<String, Any?>()
        params["token"] = token
        val observable = doPostNoDialog(
            RECOMMEND_COUNT,
            JSONExtension.toJSONString(params), forceRefresh
        )
        return observable?.flatMap(Function<Any, ObservableSource<Any>> { o ->
            homeRecommendMessageBean =
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    HomeRecommendMessageBean::class.java
                )
            Observable.just(1)
        })
    }

    /**
     * flatMap runs the three requests in order, completion data, then recommendation totals, then
     * messages, so each starts only after the previous one emits. An error at any stage goes to
     * refreshFail. If loadCompletionRateNew returns null, nothing is subscribed and the view gets
     * no callback.
     */
    fun refresh() {
        val view =
            this.view as RefreshItemView<String>
        val observable: Observable<Any>? = loadCompletionRateNew()
        observable?.flatMap { a: Any? -> loadRecommendMessageCountNew() }?.flatMap { a: Any? ->
            loadMessageCountNew()
        }
            ?.subscribe(object : RxSubscriber<Any?>() {
                override fun _onNext(item: Any?) {
                    // The string carries no data; the fresh values are in homeData,
                    // homeRecommendMessageBean and messageList, which the earlier stages have
                    // already filled.
                    view.refreshComplete("a")
                }

                override fun _onError(s: String?) {
                    view.refreshFail(s)
                }
            })
    }

    /**
     * Uses the same cache-then-network pattern for recommendation totals, delivering to a
     * LoadItemView through loadComplete or loadFail.
     */
    fun loadRecommendMessageCount() {
        val params = HashMap<String, Any?>()
        params["token"] = token
        val view =
            this.view as LoadItemView<HomeRecommendMessageBean>
        val cacheKey = Md5.getMD5(token + "loadRecommendMessageCount")
        val result =
            getCache(cacheKey)
        if (!TextUtils.isEmpty(result)) {
            view.loadComplete(
                JSONExtension.parseObject(
                    result,
                    HomeRecommendMessageBean::class.java
                )
            )
        }
        val observable = doPostNoDialog(
            RECOMMEND_COUNT,
            JSONExtension.toJSONString(params), forceRefresh
        )
        observable?.flatMap(Function<Any, ObservableSource<HomeRecommendMessageBean>> { o ->
            JSONExtension.toJSONString(o)
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    HomeRecommendMessageBean::class.java
                )
            )
        })?.subscribe(object : RxSubscriber<HomeRecommendMessageBean?>() {
            override fun _onNext(homeRecommendMessageBean: HomeRecommendMessageBean?) {
                view.loadComplete(homeRecommendMessageBean)
            }

            override fun _onError(s: String?) {
                view.loadFail(s)
            }
        })
    }
}
