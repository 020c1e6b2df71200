/*
 * A background job that, when run, calls pullNoLock on Im.instance.pullData and subscribes with an
 * observer whose callbacks ignore everything they receive; cancelling only logs.
 */
package com.dalrerel.cloudcoach.im.job

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class SyncServerData : BaseJob() {

    override fun onAdded() {
        super.onAdded()

    }

    override fun onRun() {
        Log.d("*******************", "sync server data start" )
        // The safe calls skip the pull when pullData or its result is null, and onRun returns
        // right after subscribing without waiting for the stream.
        Im.instance.pullData?.pullNoLock()?.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {
            }
            override  fun onNext(s: String) {
            }

            override  fun onError(e: Throwable) {
            }
            override fun onComplete() {

            }
        })
    }


    override fun onCancel() {
        super.onCancel()
        Log.d("*******************", "sync server data cancel")
    }

}
