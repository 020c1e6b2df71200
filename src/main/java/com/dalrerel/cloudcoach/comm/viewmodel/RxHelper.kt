/*
 * Turns server envelopes into data streams and sets the threading that network calls run with.
 * handleResult unwraps a Response and yields its data only when status is 1; otherwise it returns
 * an error stream, after first handing statuses 403 and 666 to the application object. The other
 * three methods take an Observable and return it bound to an optional lifecycle provider,
 * subscribed on a new thread and observed on the Android main thread. doThreadMain also shows the
 * loading dialog when subscription starts, and RxSubscriber dismisses it later.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.exception.CommThrowable
import com.dalrerel.cloudcoach.comm.exception.ServerErrorException
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.trello.rxlifecycle4.LifecycleProvider
import com.trello.rxlifecycle4.kotlin.bindToLifecycle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object RxHelper {
    /**
     * @param result      接口返回结果
     * @return 转换后结果
     */
    fun <T> handleResult(result: Response<T>?): Observable<T> {
        // A missing envelope becomes ServerErrorException rather than a CommThrowable, so the
        // error carries no status code or payload.
        if (null == result) {
            return Observable.error(ServerErrorException())
        }
        // Status 403 first asks the application to go to login with the server message, then still
        // fails the stream so subscribers get no data.
        if (result.status == 403) {
            CloudApplication.getInstance().gotoLogin(result.msg)
            return Observable.error(CommThrowable(result.status, result.msg, JSONExtension.toJSONString(result.data)))
        }
        // Status 666 passes the raw data and message to buyAccount before failing the same way as
        // 403.
        if (result.status == 666) {
            CloudApplication.getInstance().buyAccount(result.data, result.msg);
            return Observable.error(CommThrowable(result.status, result.msg, JSONExtension.toJSONString(result.data)))
        }
        // Any other status but 1 fails with a CommThrowable whose data is serialized to JSON, e.g.
        // status 0 with msg "x" reaches RxSubscriber as _onError(0, "x", json).
        if (1 != result.status) {
            return Observable.error(CommThrowable(result.status, result.msg, JSONExtension.toJSONString(result.data)))
        }
        return Observable.just(result.data)
    }

    /**
     * @param context      用于显示加载 dialog
     * @param observable 需要做转换的请求
     * @param provider    绑定的生命周期
     * @return 转换后结果
     */
    fun <T> doThreadMain(context: Context, observable: Observable<T>?, provider: LifecycleProvider<*>?): Observable<T>? {
        // A null source is returned as null, so callers must null-check the result before
        // subscribing.
        if (null == observable) {
            return observable
        }
        // With a provider, the stream is disposed when the provider's lifecycle reaches its
        // matching end event; without one it runs until it terminates or the caller disposes it.
        return if (provider != null) {
            // doOnSubscribe sits below subscribeOn, so the dialog is shown on the thread that
            // calls subscribe rather than on the worker thread, while items arrive on the main
            // thread.
            observable
                    .bindToLifecycle(provider)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .doOnSubscribe { LoadingDialog.getInstance(context)?.show() }
        } else {
            observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .doOnSubscribe { LoadingDialog.getInstance(context)?.show() }

        }
    }

    /**
     * Same threading as doThreadMain without the dialog; Schedulers.newThread starts a fresh
     * thread for each subscription.
     */
    fun <T> handleObservable(observable: Observable<T>?, provider: LifecycleProvider<*>?): Observable<T>? {
        if (null == observable) {
            return observable
        }
        return if (provider != null) {
            observable
                    .bindToLifecycle(provider)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        } else {
            observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())

        }
    }

    /**
     * desc   : 切换到主线程，无dailog
     */
    fun <T> doThreadMainNoDialog(context: Context, observable: Observable<T>?, provider: LifecycleProvider<*>?): Observable<T>? {
        if (null == observable) {
            return observable
        }
        return if (provider != null) {
            observable
                    .bindToLifecycle(provider)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        } else {
            observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }
    }
}
