/*
 * Base observer for requests started with RxHelper.doThreadMain: it hides the shared LoadingDialog
 * when the stream emits or ends and routes errors to overridable callbacks. Connection failures
 * and re-login errors are dropped without any callback, so screens see only server and other
 * errors.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.exception.CommThrowable
import com.dalrerel.cloudcoach.comm.exception.NetworkConnectionException
import com.dalrerel.cloudcoach.comm.exception.ReLoginException
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Dismisses the shared loading dialog on the first item, on error and on completion.
 */
abstract class RxSubscriber<T : Any?> : RxCallBack<T>(), Observer<T> {

    open fun _onError(code: Int?, msg: String?, jsonData: String?) {}

    open fun _onComplete() {}

    override fun onError(e: Throwable) {
        LoadingDialog.getInstance().dismiss()
        // For a CommThrowable both callbacks fire: first _onError(message), then _onError(code,
        // message, jsonData).
        if (e is SocketTimeoutException
                || e is UnknownHostException
                || e is NetworkConnectionException
                || e is ReLoginException) {
        } else {
            _onError(e.message)
            if (e is CommThrowable) {
                _onError(e.code, e.message, e.jsonData)
            }
        }
    }

    /**
     * The dialog is dismissed on every item, before subclass code runs.
     */
    override fun onNext(t: T) {
        LoadingDialog.getInstance().dismiss()
        _onNext(t)
    }

    override fun onComplete() {
        LoadingDialog.getInstance().dismiss()
        _onComplete()
        Log.d("*************", "onComplete:")
    }

    /**
     * The Disposable is only logged, not kept, so this observer cannot cancel the stream itself.
     */
    override fun onSubscribe(d: Disposable) {
        Log.d("*************", "onSubscribe:$d")
    }


}
