/*
 * Shows a vertical recording panel whose complete button ends an audio recording that startRecord
 * runs on a background thread. startRecord creates a RecordUtil for a temp voice file and sets the
 * state to RECORD_ING. It then loops, updating mRecord_Time and posting message 1 to
 * mRecordHandler, until stopRecord changes the state, after which the Rx chain completes on the
 * main thread. stopRecord is reached from the button, a what-0 message or detaching the view, and
 * it is the only place that writes RECORD_ED. mRecord_State is the one value shared between the
 * recording thread and the main thread.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.FileUtils
import com.dalrerel.cloudcoach.im.utils.RecordUtil
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException

class RecordPopupWindow : LinearLayout {
    /**
     * Holds RECORD_NO, RECORD_ING or RECORD_ED; the background loop reads it on every pass and
     * stopRecord writes it from the handler or view thread.
     */
    private var mRecord_State: Int = 0

    /**
     * Only ever assigned non-null values in this class, so the !! reads in the loop and in
     * stopRecord always find a time.
     */
    private var startTime: Long? = 0L
    /**
     * Elapsed milliseconds since startTime, refreshed every loop pass and once more in stopRecord;
     * a start at 1000 and a stop at 4500 give 3500.
     */
    private var mRecord_Time: Int = 0
    private var tempVoiceFileName: String? = null
    private var mRecordUtil: RecordUtil? = null

    private var completeButton: Button? = null
    private var bodyView: View? = null

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the view; message 0 stops recording, and the loop's message 1 passes through
     * handleMessage with no action.
     */
    private var mRecordHandler: Handler


    /**
     * Each constructor repeats the same inflation, button wiring and handler setup, so a change to
     * one must be copied to the other two.
     */
    constructor(context: Context):super(context){
        orientation = LinearLayout.VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.ch_record_popupwindow, this)

        completeButton = view.findViewById(R.id.complete);
        bodyView = view.findViewById(R.id.record_dialog_body);

        completeButton?.setOnClickListener {
            stopRecord()
        }
        mRecordHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    stopRecord()
                }

            }
        }
    }

    constructor(context: Context,attributeSet: AttributeSet):super(context,attributeSet) {
        orientation = LinearLayout.VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.ch_record_popupwindow, this)
        completeButton = view.findViewById(R.id.complete);
        bodyView = view.findViewById(R.id.record_dialog_body);

        completeButton?.setOnClickListener {
            stopRecord()
        }
        mRecordHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    stopRecord()
                }

            }
        }
    }

    constructor(context: Context,attributeSet: AttributeSet,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        orientation = LinearLayout.VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.ch_record_popupwindow, this)

        completeButton = view.findViewById(R.id.complete);
        bodyView = view.findViewById(R.id.record_dialog_body);
        completeButton?.setOnClickListener {
            stopRecord()
        }
        mRecordHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    stopRecord()
                }

            }
        }
    }


    /**
     * 开始录音
     */
    fun startRecord() {
        // subscribeOn runs this flatMap body on a new thread, which keeps the blocking loop off
        // the main thread; its single emission, and any error, are delivered on the main thread.
        Observable.just(Unit).flatMap { o ->

            tempVoiceFileName = FileUtils.getTempVoiceFile(context!!).absolutePath

            mRecordUtil = RecordUtil(tempVoiceFileName!!)
            // If start throws, the state keeps its previous value, so the loop below is skipped
            // (unless it was already RECORD_ING) and the chain completes at once after the toast.
            try {
                mRecordUtil!!.start()
                mRecord_State = RECORD_ING
            } catch (e: IOException) {
                ToastUtils.alert(
                    context,
                    "录音失败" + e.message
                )
                e.printStackTrace()
            }

            startTime = System.currentTimeMillis()
            mRecord_Time = 0

            // Spins until stopRecord sets RECORD_ED, from the complete button, message 0 or
            // detaching the view; that is the only way out.
            while (mRecord_State == RECORD_ING) {
                val endTime = System.currentTimeMillis()
                mRecord_Time = (endTime - startTime!!).toInt()
                mRecordHandler.sendEmptyMessage(1)
            }
            Observable.just("")
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Observer<Any>{
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {

                }

                // Exceptions thrown inside the flatMap body, such as a failed !! read, arrive here
                // on the main thread and are shown as a toast.
                override fun onError(e: Throwable) {
                    ToastUtils.alert(
                        context,
                        e.message
                    )
                }

                override fun onComplete() {

                }

            })



    }

    private fun stopRecord() {

        // The guard makes repeat calls harmless: once the button has stopped recording, detaching
        // the view later finds RECORD_ED and does nothing.
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED

            try {
                val endTime = System.currentTimeMillis()
                mRecord_Time = (endTime - startTime!!).toInt()
                // An IOException from stop is only logged; the state is already RECORD_ED, so the
                // background loop still exits.
                mRecordUtil!!.stop()
            } catch (e: IOException) {
                e.printStackTrace()
            }


        }
    }

    /**
     * Stopping before super ends any recording this view started, and lets its loop exit, when the
     * view leaves the window.
     */
    override fun onDetachedFromWindow() {
        stopRecord()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * RECORD_NO matches the 0 that mRecord_State starts with before any recording.
         */
        private val RECORD_NO = 0
        private val RECORD_ING = 1
        private val RECORD_ED = 2

        private val MINUTE_MILLIS: Int = 60*1000
        private val SECOND_MILLIS: Int = 1000
    }
}
