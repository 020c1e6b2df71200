/*
 * Drives a hold-to-record voice button. Pressing the parent view opens a full-screen popup and
 * starts recording on a background thread; sliding up switches to cancel, and releasing dismisses
 * the popup. The popup's dismiss listener stops the recorder and then either calls onCancel or,
 * after a minimum-length check, sends handler message 0, which reports the file and duration
 * through RecordListener. The worker thread polls amplitude and elapsed time and reaches the main
 * thread only through mRecordHandler. setParentFragment and setParentView must be called before
 * the first press, because the touch path dereferences both with !!.
 */
package com.dalrerel.cloudcoach.im.widget

import android.Manifest
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.FileUtils
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.RecordUtil
import com.dalrerel.cloudcoach.im.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException

import org.greenrobot.eventbus.EventBus

/**
 * Holds one popup for its whole life; each press replaces tempVoiceFileName and mRecordUtil with a
 * new file and recorder.
 */
class RecordDialog(private val context: Context) {

    private var recordingView: View? = null
    private var recordPauseView: View? = null
    private var volume: ImageView? = null
    private var lastTimeView: TextView? = null
    /**
     * Set by the slide-up test on ACTION_MOVE and read by the dismiss listener to choose between
     * onCancel and completion; record() resets it to false.
     */
    private var isCancel: Boolean? = false
    private var parentView: View? = null
    private var parentFragment: Fragment? = null
    /**
     * Becomes RECORD_ING on the worker thread when the recorder starts and RECORD_ED in
     * stopRecord; it returns to RECORD_NO only when isTimeShort rejects a take. The worker loop
     * runs while it equals RECORD_ING.
     */
    private var mRecord_State = RECORD_NO
    internal var popupWindow: PopupWindow? = null
    /**
     * Elapsed milliseconds, written by the worker loop, stopRecord and the dismiss listener.
     * Message 0 divides it by 1000, so a 4,700 ms take is reported as 4 seconds.
     */
    private var mRecord_Time = 0
    private var mRecord_Volume = 0.0
    private var mRecordUtil: RecordUtil? = null
    private var tempVoiceFileName: String? = null
    /**
     * Set in record() and set again on the worker thread just after the recorder starts, so
     * elapsed time counts from the real start.
     */
    private var startTime: Long? = 0L
    private var recordListener: RecordListener? = null
    /**
     * Bound to the thread that built this object. The worker posts 1 for volume, 2 for the
     * countdown and a dismiss runnable; the dismiss listener sends 0.
     */
    private val mRecordHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> { // 结束录音
                    popupWindow?.dismiss()
                    stopRecord()
                    recordListener?.onComplete(tempVoiceFileName, mRecord_Time / 1000)
                }
                1 -> { // 录音中
                    // Scales amplitude to an icon level; an amplitude of 8,100 gives 3.0 and the
                    // level-3 icon.
                    updateDisplay(mRecord_Volume / 2700.0)
                }
                2 -> { // 只剩最后10秒，显示倒计时
                    // Swaps the volume icon for the countdown text when the first message 2
                    // arrives; later messages only update the number.
                    if (lastTimeView == null || lastTimeView!!.visibility != View.VISIBLE) {
                        lastTimeView?.visibility = View.VISIBLE
                        volume?.visibility = View.INVISIBLE
                    }
                    try {
                        // Rounds the remaining time up to whole seconds: with 9,950 ms left, 9950
                        // / 1000 + 1 = 10.
                        val second = (MAX_TIME - mRecord_Time) / 1000 + 1
                        lastTimeView?.text = "" + second
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Y coordinate of the last ACTION_DOWN, the reference point for the slide-up cancel test.
     */
    private var downPosition: Int = 0

    private var isFristTouch = true

    /**
     * Covers a release that arrives before the worker thread has started the recorder: stopRecord
     * sets it under the lock the worker checks, so the late start is skipped.
     */
    private var stopRequested = false

    /**
     * Supplies the activity used for the permission check and request.
     */
    fun setParentFragment(parentFragment: Fragment) {
        this.parentFragment = parentFragment;
    }

    fun addRecordListener(recordListener: RecordListener) {
        this.recordListener = recordListener
    }

    /**
     * The view is also the anchor for showing the popup, and its background is swapped between
     * pressed and normal.
     */
    fun setParentView(parentView: View) {
        this.parentView = parentView;
        this.parentView!!.setOnTouchListener { v, event ->
            if (isFristTouch) {
                // The first press shows a notice instead. Only the positive button clears the flag,
                // and the next press records. Cancelling shows the notice again on the next
                // press.
                if (event.action == MotionEvent.ACTION_DOWN) MaterialDialog.Builder(context).title("选择麦克风权限说明").content("便于您使用该功能聊天选择语音通话时，请您确认授权，否则无法使用语音聊天功能").positiveText("确定").onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        isFristTouch = false
                    }
                }).negativeText("取消").show();

            } else {

                onTouchEvent(event);
            }
            // Consumes every event so that this view keeps receiving MOVE and UP for the same
            // gesture.
            true;
        }
    }

    //判断录音时间是否太短
    private fun isTimeShort(): Boolean {
        // A take of exactly 1,500 ms still counts as too short; state and time are reset so the
        // next press starts clean.
        if (mRecord_Time <= MIN_TIME) {
            ToastUtils.alert(context, "录音时间过短");
            mRecord_State = RECORD_NO;
            mRecord_Time = 0;

            return true;
        }
        return false;
    }

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.record_dialog, null);
        v.setFocusableInTouchMode(true);
        recordPauseView = v.findViewById(R.id.recordPauseView);
        recordingView = v?.findViewById(R.id.recordingView);
        volume = v.findViewById<View>(R.id.volume) as ImageView;
        lastTimeView = v.findViewById<View>(R.id.lastTimeView) as TextView;
        // Sized to the full display from the metrics read below, with a transparent background and
        // clipping disabled so it covers the whole screen.
        popupWindow = PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow?.setFocusable(true);
        popupWindow?.setBackgroundDrawable(ColorDrawable(0x00000000));
        popupWindow?.setClippingEnabled(false);

        val w = (context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
        val outMetrics = DisplayMetrics();
        w.getDefaultDisplay().getMetrics(outMetrics);
        popupWindow?.width = outMetrics.widthPixels;
        popupWindow?.height = outMetrics.heightPixels;

        // Each dismissal, whether by release or by reaching MAX_TIME, stops the recorder here
        // before the outcome is chosen.
        popupWindow?.setOnDismissListener(PopupWindow.OnDismissListener {
            stopRecord();
            if (isCancel == true) {

                recordListener?.onCancel();
            } else {
                // Recomputes the duration from startTime, so a 1,200 ms take is rejected by
                // isTimeShort and nothing is reported.
                mRecord_Time = (System.currentTimeMillis() - startTime!!).toInt()
                if (!isTimeShort()) {
                    // Message 0 runs after this listener returns and reports tempVoiceFileName
                    // with the duration in whole seconds.
                    mRecordHandler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * Starts one take: stops playback through MediaManager, posts a default voice-input event,
     * shows the popup and resets its indicators, then hands off to startRecord.
     */
    private fun record() {
        startTime = System.currentTimeMillis();
        MediaManager.getInstance(context).stop();
        EventBus.getDefault().post(Event.VoiceInputOperationEvent(Event.VoiceInputOperationEvent.STATUS_DEFAULT));
        if (popupWindow == null || !popupWindow!!.isShowing) {
            popupWindow?.showAtLocation(parentView, 0, 0, 0);
        }
        isCancel = false;
        lastTimeView?.visibility = View.GONE;
        recordPauseView?.visibility = View.GONE;
        volume?.visibility = View.VISIBLE;
        // A take still in RECORD_ING is stopped first. stopRecord sets stopRequested, so the flag
        // must be cleared after this call and before startRecord.
        if (mRecord_State == RECORD_ING) {
            stopRecord();
        }

        stopRequested = false
        startRecord();
    }

    /**
     * DOWN checks permission and starts a take, MOVE toggles cancel mode, and UP dismisses the
     * popup, which ends the take.
     */
    private fun onTouchEvent(event: MotionEvent) {
        if (event.getAction() === MotionEvent.ACTION_DOWN) {
            parentView!!.setBackgroundResource(R.drawable.record_bg_press)
            downPosition = event.y.toInt()

            // Below API 23 the permission is granted at install time, so recording starts
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!PermissionManager.selfPermissionGranted(parentFragment!!.requireActivity(),
                                Manifest.permission.RECORD_AUDIO)) {

                    val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)

                    // Both branches request the permission; the toast is added only when no
                    // rationale is to be shown. This press records nothing, so the user has to
                    // press again after granting.
                    if (!parentFragment!!.requireActivity().shouldShowRequestPermissionRationale(
                                    Manifest.permission.RECORD_AUDIO)) {

                        ToastUtils.alert(parentFragment!!.activity,"请允许访问麦克风")
                        parentFragment!!.requestPermissions(
                                    permissions,
                                    REQUEST_RECORD_AUDIO)
                    } else {

                        parentFragment!!.requestPermissions(
                                permissions,
                                REQUEST_RECORD_AUDIO)
                    }


                } else {
                    record()
                }
            } else {

                record()
            }


        } else if (event.action === MotionEvent.ACTION_UP) {
            parentView!!.setBackgroundResource(R.drawable.record_bg)
            Log.d("******************", "action up")

            // A release while the popup is already closed, such as after MAX_TIME, only resets the
            // background.
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow?.dismiss()
            }

        } else if (event.getAction() === MotionEvent.ACTION_MOVE) {
            val move = event.y.toInt()
            // Sliding up by at least 100 px cancels: with downPosition 500, any y of 400 or less
            // shows the cancel view, and moving back below it resumes normal mode.
            if (move <= downPosition - 100) {
                isCancel = true
                recordPauseView?.visibility = View.VISIBLE
            } else {
                isCancel = false
                recordPauseView?.visibility = View.GONE
            }
        }
    }


    /**
     * Runs the recording loop inside map on a new thread; the observer receives on the main thread
     * and only shows errors as a toast.
     */
    private fun startRecord() {
        Observable.just(1)
                .map { integer ->

                    tempVoiceFileName = FileUtils.getTempVoiceFile(context).absolutePath
                    mRecordUtil = RecordUtil(tempVoiceFileName!!) // 开始录音

                    try {
                        // Shares its lock with the synchronized stopRecord, so start and stop
                        // cannot interleave, and a stop requested earlier prevents the start.
                        synchronized(this@RecordDialog) {
                            if (!stopRequested) {
                                mRecordUtil!!.start()
                                mRecord_State = RECORD_ING
                            }
                        }
                    } catch (e: IOException) {
                        ToastUtils.alert(context, "录音失败" + e.message)
                        e.printStackTrace()
                    }

                    // If start failed or was skipped, the state is not RECORD_ING and the loop
                    // below does not run.
                    startTime = System.currentTimeMillis()
                    mRecord_Time = 0

                    // Polls about every 50 ms. The loop ends when stopRecord moves the state
                    // off RECORD_ING, or at MAX_TIME, when the main thread dismisses the popup
                    // and its listener calls stopRecord.
                    while (mRecord_State == RECORD_ING) {
                        mRecord_Time = (System.currentTimeMillis() - startTime!!).toInt()

                        if (mRecord_Time >= MAX_TIME) { // 如果录制时间大于限制 关闭弹窗
                            // The dismiss is posted because it must run on the main thread. The
                            // listener then calls stopRecord, and break ends the loop without
                            // waiting for that.
                            mRecordHandler.post { popupWindow?.dismiss() }
                            break
                        } else {
                            try {
                                Thread.sleep(50)
                                // 控制波纹
                                if (mRecord_State == RECORD_ING) {

                                    // The state is checked again after the sleep so the recorder
                                    // is not read after stopRecord has stopped it.
                                    mRecord_Volume = mRecordUtil!!.getAmplitude()

                                    mRecordHandler.sendEmptyMessage(1)

                                    // 只剩最后10秒

                                    if (MAX_TIME - mRecord_Time <= LAST_TIME) {
                                        // Sent on every poll inside the last LAST_TIME ms, so the
                                        // countdown refreshes about 20 times a second.
                                        mRecordHandler.sendEmptyMessage(2)
                                    }
                                }
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }

                        }
                    }
                    ""

                }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(object : Observer<Any>{
                    // Delivered on the main thread, for example when creating the temp file or the
                    // recorder throws. An IOException from start is caught earlier and is only
                    // shown as a toast.
                    override fun onError(e: Throwable) {
                        ToastUtils.alert(context,e.message)
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }
                })


    }

    /**
     * Only a take in RECORD_ING is stopped, so repeated calls from the dismiss listener, message 0
     * and record() stop the recorder at most once per take.
     */
    @Synchronized
    private fun stopRecord() {
        stopRequested = true
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED

            try {
                // The dismiss listener later overwrites this duration with its own measurement.
                mRecord_Time = (System.currentTimeMillis() - startTime!!).toInt()

                mRecordUtil!!.stop() // 关闭录音
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Takes amplitude / 2700 truncated to an Int. Levels 1 to 8 pick the matching icon, and 9 and
     * above show the level-0 icon.
     */
    private fun updateDisplay(signalEMA: Double) {
        when (signalEMA.toInt()) {
            0 -> {
                volume?.setImageResource(R.mipmap.rc_ic_volume_0)
                volume?.setImageResource(R.mipmap.rc_ic_volume_1)
            }

            1 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_1)

            2 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_2)

            3 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_3)

            4 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_4)

            5 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_5)

            6 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_6)

            7 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_7)

            8 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_8)

            10, 11 -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_0)

            else -> this.volume?.setImageResource(R.mipmap.rc_ic_volume_0)
        }
    }

    /**
     * All times here are in milliseconds.
     */
    companion object {
        private val RECORD_NO = 0
        private val RECORD_ING = 1
        private val RECORD_ED = 2
        private val MAX_TIME = Constants.MAX_VOICE_TIME * 1000// 最长录制时间，单位毫秒
        private val MIN_TIME = 1500  // 最短录制时间，单位毫秒
        /**
         * Width of the final countdown window: message 2 starts once at most 10 seconds remain.
         */
        private val LAST_TIME = 10 * 1000
        /**
         * Request code passed to requestPermissions, so the fragment's result callback can match
         * the microphone request.
         */
        val REQUEST_RECORD_AUDIO =1;
    }


    /**
     * Receives the outcome of each take that isTimeShort does not reject: onCancel after a
     * slide-up release, and onComplete otherwise.
     */
    interface RecordListener {
        fun onCancel();

        /**
         * @param fileName 文件路径
         * @param recordTime 录制时间，为秒数
         */
        fun onComplete(fileName: String?, recordTime: Int?);
    }
}
