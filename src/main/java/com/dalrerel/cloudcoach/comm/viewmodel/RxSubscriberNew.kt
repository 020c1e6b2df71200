/*
 * Variant of RxSubscriber that leaves the loading dialog alone and reports errors only through
 * _onError(message), with no status code or JSON payload.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.exception.NetworkConnectionException
import com.dalrerel.cloudcoach.comm.exception.ReLoginException
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class RxSubscriberNew<T : Any?> : RxCallBack<T>(), Observer<T> {

    open fun _onComplete() {}

    override fun onError(e: Throwable) {
        // Timeouts, unknown hosts, NetworkConnectionException and ReLoginException end the stream
        // with no callback at all.
        if (e is SocketTimeoutException
                || e is UnknownHostException
                || e is NetworkConnectionException
                || e is ReLoginException) {
        } else {
            _onError(e.message)
        }
    }

    override fun onNext(t: T) {
        _onNext(t)
    }

    override fun onComplete() {
        _onComplete()
        Log.d("*************", "onComplete:")
    }

    override fun onSubscribe(d: Disposable) {
        Log.d("*************", "onSubscribe:$d")
    }
}
