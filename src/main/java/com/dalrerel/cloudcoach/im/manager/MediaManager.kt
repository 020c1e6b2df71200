/*
 * Plays one audio clip at a time, each keyed by a uid, through a single shared MediaPlayer, and
 * reports what happens to a Handler. startPlay records the requested progress, then either loads
 * the clip with start() or seeks within the clip already playing; preparation calls play(), which
 * turns on the proximity sensor, the volume receiver and the timer thread. The timer thread writes
 * the playing clip's percent into cacheData every 100 ms and sends MSG_PROCESS, and seekTo reads
 * that same map back when playback starts or resumes. stop, pause, completion and release all use
 * stopOther to switch these helpers off again and return audio to the loudspeaker.
 */
package com.dalrerel.cloudcoach.im.manager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.widget.ListView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.utils.Log
import java.io.IOException
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Only one instance exists, held by the Singleton enum; the player, timer thread and proximity
 * sensor are kept in the companion object, so every caller shares them.
 */
class MediaManager private constructor() : Player {
    private var status = STOP
    private var myVolumeReceiver: MyVolumeReceiver? = null
var processValue = 0
private set
var timeValue: String? = null
private set

private var duration = 0
    /**
     * Last known progress per uid, as a percent from 0 to 100; every read and write locks this
     * instance because the timer thread also writes it.
     */
    private val cacheData = HashMap<String, Int>()
    private var audioManager: AudioManager? = null
    /**
     * Formats seconds with one decimal place for formatTime; it is internal and can be replaced.
     */
    internal var formatter: NumberFormat = DecimalFormat("0.0")

    private enum class Singleton {
        INSTANCE();
        val instance: MediaManager = MediaManager()
    }

    /**
     * getInstance stores the context in mCtx before it touches Singleton, so this block sees the
     * context from the first getInstance call.
     */
    init {
        mediaPlayer = MediaPlayer()
        audioManager = mCtx?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    val currentPosition: Int
        get() = if (null == mediaPlayer) 0 else mediaPlayer!!.getCurrentPosition()

    /**
     * Percent of the clip played, measured against the duration passed to startPlay: 1500 ms into
     * a 6000 ms clip gives 25, and a zero duration gives 0.
     */
    private val process: Int
        private get() {
            val duration = duration.toFloat()
            val curr: Float = currentPosition.toFloat()
            Log.d("***************", "curr:$curr duration:$duration")
            return if (duration != 0.0f) {
                (curr / duration * 100).toInt()
            } else 0
        }

    fun clear() {
        synchronized(this) { cacheData.clear() }
    }

    /**
     * On: loudspeaker, volume keys on the music stream, and normal mode. Off: earpiece, volume
     * keys on the voice-call stream, and in-call mode. The volume key stream is set only when the
     * stored context is an Activity.
     */
    private fun setSpeakerphoneOn(on: Boolean) {
        if (on) {
            audioManager?.setSpeakerphoneOn(true)
            if (mCtx is Activity) {
                (mCtx as Activity?)?.setVolumeControlStream(AudioManager.STREAM_MUSIC)
            }
            audioManager?.setMode(AudioManager.MODE_NORMAL)
        } else {
            audioManager?.setSpeakerphoneOn(false)
            if (mCtx is Activity) {
                (mCtx as Activity?)?.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
            }
            audioManager?.setMode(AudioManager.MODE_IN_CALL)
        }
    }

    /**
     * Background ticker for progress; it is paused and resumed through the suspended flag, and its
     * thread is never stopped.
     */
    inner class TimerThread(private val threadName: String) : Runnable {
        var t: Thread? = null
        @Volatile
        var suspended = false

        init {
            println("Creating $threadName")
        }

        override fun run() {
            while (true) {
                try {
                    Thread.sleep(100)
                    // While suspended the loop only sleeps, so the cache and the UI keep the last
                    // value written.
                    while (suspended) {
                        Thread.sleep(100)
                    }
                    Log.d("*", processValue.toString() + "")
                    processValue = process
                    // The flag is checked again under the manager's lock so that a suspend that
                    // happens during the tick does not store a value over a progress that
                    // startPlay just set.
                    synchronized(this@MediaManager) {
                        if (!suspended) setProcess(playingId, processValue)
                    }
                    // At 100 percent the remaining time shows zero; otherwise it is the duration
                    // minus the current position.
                    if (processValue == 100) {
                        timeValue = formatTime(0)
                    } else {
                        timeValue = formatTime(duration - currentPosition)
                    }
                    sendMessage(MSG_PROCESS)
                } catch (e: InterruptedException) {
                    println("Thread $threadName interrupted.")
                    e.printStackTrace()
                }
            }
        }

        fun start() {
            println("Starting $threadName")
            // The Thread is created only once, so calling start again does nothing.
            if (t == null) {
                t = Thread(this, threadName)
                t?.start()
            }
        }

        fun suspend() {
            suspended = true
        }

        @Synchronized
        internal fun resume() {
            suspended = false
        }
    }

    /**
     * Splits milliseconds into fields; days appear only when they are non-zero, and hours appear
     * when there are days or hours. For example, 3723000 gives "01:02:03" and 63000 gives "01:03".
     */
    fun getTimeString(time: Int): String {
        val day: Int = time / nd
        val hour: Int = time % nd / nh
        val minute: Int = time % nd % nh / nm
        val second2: Int = time % nd % nh % nm / ns
        val sb = StringBuilder()
        if (day > 0) sb.append(getTimeDest(day, ":"))
        if (day + hour > 0) sb.append(getTimeDest(hour, ":"))
        sb.append(getTimeDest(minute, ":")).append(getTimeDest(second2, ""))
        return sb.toString()
    }

    private fun getTimeDest(value: Int, desc: String): String {
        return if (value < 10) "0$value$desc" else value.toString() + desc
    }

    /**
     * Milliseconds in a day, an hour, a minute and a second, used as divisors by getTimeString.
     */
    val nd = 86400000
    val nh = 3600000
    val nm = 60000
    val ns = 1000

    /**
     * A uid with no entry gives 0, which seekTo treats as "do not seek".
     */
    fun getCachePlayProcess(uid: String): Int? = synchronized(this) {
        if (cacheData.containsKey(uid)) {
            cacheData[uid]
        } else 0
    }

    fun getPlayingId():String{
        return this.playingId
    }

    private var playingId = ""
    /**
     * Matches only while the status is PLAY; the uid is compared ignoring case.
     */
    fun isPlayMe(uid: String): Boolean {
        return status == PLAY && playingId.equals(uid, ignoreCase = true)
    }

    /**
     * Player, timer and AudioManager are created on first use. stop() runs before playingId
     * changes, so its MSG_STOP carries the previous uid.
     */
    private fun start(uid: String, uri: Uri) {
        try {
            if (null == mediaPlayer) { // 创建MediaPlayer
                mediaPlayer = MediaPlayer()
            }
            if (timerThread == null) {
                timerThread = TimerThread("timer")
                timerThread!!.start()
            }
            if (null == audioManager) //创建AudioManager
                audioManager =
                    mCtx?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // 停止播放之前的
            stop()
            playingId = uid

            mediaPlayer?.reset()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            mediaPlayer?.setDataSource(mCtx!!, uri)
            mediaPlayer?.setLooping(false)


            // Preparation is asynchronous, so playback begins in play() only after this callback
            // runs; stopPlayer removes it so that a stopped clip does not start later.
            mediaPlayer?.setOnPreparedListener {
                play()
            }

            // On natural completion the clip's saved progress is dropped, so playing it again
            // starts from the beginning.
            mediaPlayer?.setOnCompletionListener {


                sendMessage(MSG_COMPLETE)
                deleteProcess()
                stopOther()
                status = STOP
            }

            //准备异步 不能阻塞
            mediaPlayer?.prepareAsync()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Each message carries the current playingId in obj; when no handler is set, the message is
     * dropped.
     */
    private fun sendMessage(what: Int) {
        val message = Message()
        message.what = what
        message.obj = playingId
        if (handler != null) {
            Log.d("********************", "handler$handler")
            handler?.sendMessage(message)

        } else {
            Log.d("********************", "handler is null")

        }
    }

    var listView: ListView? = null
    var handler: Handler? = null

    /**
     * JvmName gives Java callers names that differ from the property accessors, which would
     * otherwise have the same JVM signatures.
     */
    @JvmName("listViewOf")
    fun setListView(listView: ListView?) {
        this.listView = listView
    }

    @JvmName("handlerOf")
    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    @JvmName("processValueOf")
    fun getProcessValue() = processValue

    /**
     * Converts the cached percent into a position: 40 percent of a 10000 ms clip gives 4000 plus a
     * 100 ms offset, which is 4100 ms. A cached 0 leaves the position unchanged.
     */
    private fun seekTo() {

        var cacheProcess = getCachePlayProcess(playingId)
        if (cacheProcess != null && cacheProcess == 0) return

        val progress = if (cacheProcess == null){
            null
        }else{
            cacheProcess.toFloat() / 100f
        }


        val ms = if (progress == null){
            null
        }else{
                Math.round(progress * duration) + 100
        }

        if (null != ms) mediaPlayer?.seekTo(ms)
    }

    private fun stopProximitySensorProxy() {
        if (null != proximitySensor) if (proximitySensor?.IsStarted()!!) proximitySensor?.stop()
    }

    private fun setProcess(uid: String, pos: Int) {
        synchronized(this) {
            cacheData.put(uid,pos)
        }
    }

    /**
     * Creates the sensor wrapper once, with a listener that switches the output route, and starts
     * it only if it is not running yet.
     */
    private fun startProximitySensorProxy() {
        if (null == proximitySensor) {
            proximitySensor =
                if (mCtx == null){
                    null
                }else{
                    ProximitySensorProxy(
                        mCtx!!,
                        object : ProximitySensorProxy.ProximityChangeListener {
                            // A null reading is ignored. Otherwise near (at the ear) plays
                            // through the earpiece and far through the loudspeaker.
                            override fun ProximityChanged(inProximity: Boolean?) {
                                if (null != inProximity) {
                                    setSpeakerphoneOn(!inProximity)
                                }
                            }
                        })
                }
        }

        val b = proximitySensor?.IsStarted()
        if (!b!!) {
            if (null != mCtx){
                proximitySensor?.start(mCtx!!)
            }
        }
    }

    /**
     * The prepared listener is cleared first so that a prepareAsync still pending cannot call
     * play(); stop() is called only when the player is not already stopped.
     */
    private fun stopPlayer() {
        mediaPlayer?.setOnPreparedListener(null)
        if (null != mediaPlayer && status != STOP) {
                Log.d("**************", "stop")
              mediaPlayer?.stop()
        }
    }

    /**
     * Shared teardown for stop, completion, pause and release paths; it ends with audio back on
     * the loudspeaker.
     */
    private fun stopOther() {

        stopTimer()
        stopProximitySensorProxy()
        if (null != myVolumeReceiver) unregisterVolumeReceiver()
        setSpeakerphoneOn(true)
    }

    override fun stop() {
        sendMessage(MSG_STOP)
        stopOther()
        stopPlayer()
        status = STOP
    }

    private fun deleteProcess() {
        synchronized(this) { cacheData.remove(playingId) }
    }

    /**
     * A paused clip with the same uid fails isPlayMe and is loaded again with start(), which then
     * seeks to the progress just stored.
     */
    override fun startPlay(uid: String, uri: Uri, process: Int, duration: Int) {

        this.duration = duration // 设置音频总时间
        // The timer is suspended first so that a tick cannot overwrite the requested progress
        // before seekTo reads it; the same-item branch starts it again after the seek.
        stopTimer()
        setProcess(uid, process)
        // 如果希望播放的音频和当前播放的音频为同一个
        if (!isPlayMe(uid)) {
            start(uid, uri) // 开始播放
        } else {
            seekTo() // 滚动到指定位置
            startTimer()

        }
    }

    /**
     * 停止计时器
     */
    private fun stopTimer() {
        timerThread?.suspend()

    }

    /**
     * 开始计时器，实时更新播放器的状态
     */
    private fun startTimer() {
        if (timerThread == null) {
            timerThread = TimerThread("starttimer")
            timerThread!!.start()
        }

        timerThread?.resume()


    }

    /**
     * The player is set to null, so the next start() builds a new one; the sensor is set to null
     * after it is stopped, so it is created again later.
     */
    override fun release() {
        if (null != mediaPlayer) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        stopOther()
        status = STOP
        proximitySensor = null
    }

    /**
     * Has effect only while playing. The timer is suspended first so the cached percent keeps the
     * paused position for replay.
     */
    override fun pause() {
        if (status == PLAY) {
            if(null != mediaPlayer){
                stopTimer() //停止更新播放器的状态
                mediaPlayer!!.pause() // 暂停播放
                status = PAUSE
                stopProximitySensorProxy()
            }
        }
    }

    /**
     * Status is set to PLAY before setVolume, which applies a volume only in that state. The seek
     * runs after start, to the cached percent.
     */
    private fun play() {
        if (null != mediaPlayer) {
            status = PLAY
            registerVolumeReceiver()
            startProximitySensorProxy()
            mediaPlayer!!.start()

            setVolume(audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC))

            seekTo()

            startTimer()

            sendMessage(MSG_START)
        }
    }

    /**
     * Resumes only a paused clip, going through play() so the sensor, receiver, seek and timer are
     * restored.
     */
    override fun replay() {
        if (status == PAUSE) {
            play()
        }
    }

    /**
     * The null check keeps the receiver from being registered twice. Registration uses the context
     * held by Im, not this class's mCtx.
     */
    private fun registerVolumeReceiver() {
        if (null == myVolumeReceiver) {
            val mVolumeReceiver = MyVolumeReceiver() // 创建监听器对象
            myVolumeReceiver = mVolumeReceiver // 把对象赋值给成员变量，是用于保存当前注册的对象，为了方便解注册
            val filter = IntentFilter() // 创建拦截器
            filter.addAction("android.media.VOLUME_CHANGED_ACTION") // 设置需要拦截的广播指令
            try {
                val context = Im.getInstance().mCtx
                context?.registerReceiver(mVolumeReceiver, filter) // 把监听器注册到系统里
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The field is cleared even if unregistering throws, so a later play registers a new receiver.
     */
    private fun unregisterVolumeReceiver() {
        myVolumeReceiver?.let {
            try {
                val context = Im.getInstance().mCtx
                context?.unregisterReceiver(it) // 从系统中解注册
            } catch (e: Exception) {
                e.printStackTrace()
            }
            myVolumeReceiver = null

        }
    }

    /**
     * Reads the music stream volume again on each volume-change broadcast and applies it to the
     * player.
     */
    private inner class MyVolumeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action
                == "android.media.VOLUME_CHANGED_ACTION"
            ) { // 如果监听到有音量键动作时再执行以下动作
                val volume: Int? = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)

                setVolume(volume)

            }
        }
    }

    /**
     * Negative times are clamped to 0; for example, 2500 ms gives "2.5''".
     */
    fun formatTime(time: Int): String {
        var time = time
        time = if (time <= 0) 0 else time
        val value = time.toFloat() / 1000.0f
        return formatter.format(value) + "''"
    }

    /**
     * 按系统音量设置播放音量
     */
    private fun setVolume(volm: Int?) {
        // The stream volume is divided by its maximum, e.g. 7 of 15 becomes about 0.47 on both channels. It is applied
        // only while playing with a player present.
        var volume:Float? = if (volm == null){
            null
        }else {
            // When there is no AudioManager, the divisor falls back to 100.
            volm.toFloat() / (audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 100)
        }

        if (null != mediaPlayer && status == PLAY)

        if (volume != null){
            mediaPlayer?.setVolume(volume, volume)
        }

    }

    companion object {
        /**
         * Updated on every getInstance call and read wherever a context is needed.
         */
        private var mCtx: Context? = null
        private const val PLAY = 1
        private const val PAUSE = 2
        private const val STOP = 3

        /**
         * Values of Message.what sent to the handler; obj holds the uid of the clip concerned.
         */
        val MSG_START = 1
        val MSG_COMPLETE = 2
        val MSG_PROCESS = 3
        val MSG_STOP = 4

        private var proximitySensor: ProximitySensorProxy? = null
        private var mediaPlayer: MediaPlayer? = null
        private var timerThread: TimerThread? = null

        fun getInstance(context: Context): MediaManager {
            mCtx = context
            return Singleton.INSTANCE.instance
        }
    }
}
