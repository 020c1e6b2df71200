/*
 * Records microphone audio to a UUID-named MP3 with MP3Recorder while feeding levels into an
 * AudioWaveView, and reports progress, completion and failure through RecordCallBack. startRecord
 * ends any earlier session, then prepares and starts the recorder and wave view. It then starts a
 * timer on uiHandle, which updates duration every TIME_TO_SEND ms and passes it as mm:ss to
 * onProcess. stopRecord stops the recorder, gives the file path and last measured duration to
 * onComplete and ends the tick chain, while resolveError discards the file on failure. mIsRecord
 * is the flag that the ticks, pauseRecord and isRecordIng all read.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import com.czt.mp3recorder.MP3Recorder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.RecordManager
import com.shuyu.waveview.AudioWaveView
import com.shuyu.waveview.FileUtils
import java.io.File
import java.io.IOException
import java.util.UUID

open class RecordView : LinearLayout{
    private var audioWaveView: AudioWaveView? = null
    /**
     * True only between a successful start and stopRecord or resolveError; the handler re-posts
     * ticks only while it is true.
     */
    private var mIsRecord = false
    private var mRecorder: MP3Recorder? = null
    private var recordCallBack: RecordCallBack? = null
    /**
     * Milliseconds since startTime, refreshed only on ticks, so onComplete receives a value up to
     * one interval shorter than the real length.
     */
    private var duration : Long = 0
    /**
     * Path of the current MP3; onComplete, deleteFile and resolveError all use it, and
     * resolveError clears it.
     */
    private var filePath : String = ""
    private var startTime : Long = 0

    constructor(context: Context):super(context){
        init()
    }
    constructor(context: Context,attrs:AttributeSet?):super(context,attrs){
        init()
    }
    constructor(context: Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        init()
    }
    /**
     * Bound to the constructing thread's looper. Each TICK_WHAT reschedules itself every
     * TIME_TO_SEND ms while mIsRecord is true; stopRecord also removes the pending tick.
     */
    private val uiHandle: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            if (msg.what == TICK_WHAT) {
                if(mIsRecord){
                    duration = System.currentTimeMillis() - startTime
                    recordCallBack?.onProcess(duration,min + ":" + sec)
                    sendEmptyMessageDelayed(TICK_WHAT, TIME_TO_SEND.toLong())
                }

            }
        }
    }

    /**
     * Whole minutes, not wrapped at 60: a duration of 125000 gives 2, padded to "02".
     */
    val min: String
        get() {
            val sec = duration / (1000 * 60).toLong()
            return if (sec < 10) {
                "0$sec"
            } else {
                "" + sec
            }
        }

    /**
     * Seconds within the minute: 125000 / 1000 = 125, and 125 % 60 = 5, giving "05", so onProcess
     * shows "02:05".
     */
    val sec: String
        get() {
            val sec = duration / 1000 % 60
            return if (sec < 10) {
                "0$sec"
            } else {
                "" + sec
            }
        }

    /**
     * Tenths-of-a-second digit: 125300 / 100 = 1253, and 1253 % 10 = 3.
     */
    val longMill: String
        get() = "" + duration/100 % 10


    private fun init() {
        orientation = VERTICAL
        val rootView = LayoutInflater.from(context).inflate(R.layout.ch_record_view, this)
        audioWaveView = rootView.findViewById(R.id.audioWave)
        audioWaveView?.run {
            isEnabled = false
        }


    }

    fun startRecord(recordCallBack: RecordCallBack) {
        this.recordCallBack = recordCallBack
        // recordCallBack was just replaced, so an existing session that stopRecord finishes here
        // reports onComplete to the new callback.
        stopRecord()
        filePath = Environment.getExternalStorageDirectory().toString() + "/audioWave"
        val file = File(filePath)
        if (!file.exists() ) {
            // If the directory cannot be created, the popup is dismissed and the method returns
            // before any recorder exists, so mIsRecord stays false.
            if(!file.mkdirs()){
                RecordManager.instance.dismiss()
                recordCallBack.onFail("创建文件失败")
                return
            }

        }
        val context = context
        val width = dip2px(context, 1f)
        // w is the screen width counted in 1dp steps: 1080 px at density 3 gives dip2px 3 and w
        // 360; the same step becomes the wave's offset.
        val w = getScreenWidth(context) / width

        // filePath now names the MP3 under FileUtils.getAppPath(), replacing the directory path
        // checked above.
        filePath = FileUtils.getAppPath() + UUID.randomUUID().toString() + ".mp3"
        mRecorder = MP3Recorder(File(filePath))
        //设置录音时候获取声音大小
        mRecorder?.setDataList(audioWaveView?.getRecList(), w)
        //设置多少速度绘画一次音频振幅大小
        mRecorder?.setWaveSpeed(300)

        //设置线的画笔
        val paint = Paint()
        paint.color = Color.WHITE
        paint.strokeWidth = 1f
        audioWaveView?.setLinePaint(paint)
        audioWaveView?.setOffset(width)

        //设置录音异常回调，如没有麦克风权限
        mRecorder?.setErrorHandler(object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 22) {
                    RecordManager.instance.dismiss()
                    recordCallBack.onFail("没有麦克风权限")
                    resolveError()
                }
            }
        })

        // On IOException the method returns before mIsRecord is set and before the timer starts,
        // so no ticks or onComplete follow.
        try {
            mRecorder?.start()
            audioWaveView?.startView()


        } catch (e: IOException) {
            e.printStackTrace()
            recordCallBack.onFail(e.message)
            resolveError()
            return
        }

        mIsRecord = true
        startTimer()

    }

    private fun startTimer() {
        startTime = System.currentTimeMillis()
        duration = 0
        // The first tick comes one interval later; each tick then re-posts the next.
        uiHandle.sendEmptyMessageDelayed(TICK_WHAT, TIME_TO_SEND.toLong())
    }

    fun stopRecord() {
        // onComplete fires only if the recorder was recording; the tick chain stops either way
        // because the pending tick is removed and mIsRecord goes false.
        if (mRecorder != null && mRecorder!!.isRecording) {
            mRecorder?.setPause(false)
            mRecorder?.stop()
            audioWaveView?.stopView()
            recordCallBack?.onComplete(filePath,duration)


        }

        mIsRecord = false
        uiHandle.removeMessages(TICK_WHAT)
        // handleMessage acts only on TICK_WHAT, so this TICK_STOP message changes nothing there.
        uiHandle.sendEmptyMessage(TICK_STOP)

    }

    /**
     * A no-op unless recording; it toggles the recorder and wave view together, and with a null
     * recorder the isPause test is false, so only the wave view is paused.
     */
    fun pauseRecord() {
        if (!mIsRecord) {
            return
        }
        if (mRecorder?.isPause == true) {
            audioWaveView?.setPause(false)
            mRecorder?.setPause(false)
        } else {
            audioWaveView?.setPause(true)
            mRecorder?.setPause(true)
        }
    }

    /**
     * 停止后清空所有记录
     */
    fun resolveError() {
        FileUtils.deleteFile(filePath)
        filePath = ""
        mIsRecord = false
        if (mRecorder != null && mRecorder!!.isRecording) {
            mRecorder!!.stop()
            audioWaveView?.stopView()
        }
    }

    val isRecordIng: Boolean
        get() = mIsRecord

    /**
     * Works on the current filePath, so it must run before another startRecord replaces the path.
     */
    fun deleteFile() {
        val file = File(filePath)
        if (file.exists()){
            file.delete()
        }
    }

    /**
     * onProcess gets elapsed ms and the mm:ss text on each tick; onComplete gets the MP3 path and
     * the last ticked duration; onFail may receive null from an exception message.
     */
    interface RecordCallBack{
        fun onComplete(fileName:String,duration : Long)
        fun onProcess(duration:Long,time : String)

        fun onFail(message : String?)

    }

    companion object{

        private  val TICK_WHAT = 2
        private  val TICK_STOP = 3

        //录制时间间隔
        private  val TIME_TO_SEND = 100

        /**
         * Rounds half up: 1dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to 3.
         */
        fun dip2px(context: Context, dipValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dipValue * scale + 0.5f).toInt()
        }

        /**
         * Width in pixels of the default display, as filled into DisplayMetrics.
         */
        fun getScreenWidth(context: Context): Int {
            val windowMgr = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            windowMgr.defaultDisplay.getMetrics(dm)
            return dm.widthPixels
        }
    }
}
