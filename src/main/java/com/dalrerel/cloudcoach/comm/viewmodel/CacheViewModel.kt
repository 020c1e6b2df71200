/*
 * Base for view models that post a request built from getMethod and getParams and turn the raw
 * response into a result through parseData. The response is written back to a JSON string before
 * it reaches parseData. loadData and refresh set the inherited forceRefresh flag before passing
 * the request to handleRefresh, and both request variants pass that flag along with the call.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Md5
import io.reactivex.rxjava3.core.Observable

abstract class CacheViewModel(baseView: BaseView) : ViewModel(
    baseView
) {

    protected var pageSize: Int = 50

    /**
     * Does not change forceRefresh, so the flag from the last loadData or refresh call still
     * applies.
     */
    protected fun load(): Observable<Any>? {
        return request()
    }

    open fun loadData() {
        forceRefresh = false
        handleRefresh(request())
    }

    abstract fun handleLoad(observable: Observable<Any>?)

    abstract fun handleRefresh(observable: Observable<Any>?)

    abstract fun getParams(): Map<String, Any>

    abstract fun getMethod(): String

    abstract fun parseData(data: String): Observable<Any>

    protected fun request(): Observable<Any>? {
        return doPostNoDialog(getMethod(), JSONExtension.toJSONString(getParams()), forceRefresh)?.flatMap { o ->
            parseData(JSONExtension.toJSONString(o))
        }
    }

    /**
     * Same chain as request, but sent through doPost.
     */
    protected fun requestAsDialog(): Observable<Any>? {
        return doPost(getMethod(), JSONExtension.toJSONString(getParams()), forceRefresh)?.flatMap { o ->
            parseData(JSONExtension.toJSONString(o))
        }
    }

    /**
     * Same method name and same JSON params always give the same MD5 key.
     */
    private fun getCacheKey(): String {
        return Md5.getMD5(getMethod() + JSONExtension.toJSONString(getParams()))
    }

    /**
     * forceRefresh stays true until loadData sets it back to false.
     */
    open fun refresh() {
        forceRefresh = true
        handleRefresh(request())
    }
}
