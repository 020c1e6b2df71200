/*
 * Wraps Android TextToSpeech. The engine initializes asynchronously, so text passed to speak
 * before onInit reports success is kept in pendingText and spoken once ready. Each speak stops
 * current speech and flushes the queue. release stops and shuts the engine down.
 */
package com.dalrerel.cloudcoach.im.manager

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech

import com.dalrerel.cloudcoach.im.utils.Log

import java.util.Locale

class TTSManager(context: Context) : TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = null
    /**
     * Holds only the latest text; a newer speak before readiness overwrites an earlier one.
     */
    private var pendingText: String? = null
    /**
     * Set only on SUCCESS; after ERROR it stays false, so speak only stores text.
     */
    private var isReady = false

    init {
        // 初始化 TTS
        tts = TextToSpeech(context, this)
            .apply {
                setSpeechRate(1f)
                setPitch(1f)
            }
    }

    override fun onInit(status: Int) {
        when (status) {
            TextToSpeech.SUCCESS -> {
                // 初始化成功
                isReady = true
                // Uses the device's default locale. A missing or unsupported language is logged,
                // but isReady stays true.
                val result: Int? = tts?.setLanguage(Locale.getDefault())
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // 语言数据丢失或不支持
                    Log.e("TTS", "Language not supported")
                }
                // 如果有待朗读的文本，现在进行朗读
                pendingText?.let {
                    speak(it)
                }
            }

            TextToSpeech.ERROR -> {
                // 初始化失败
                Log.e("TTS", "Initialization failed")
            }
        }
    }

    // 朗读文本
    fun speak(text: String) {
        if (tts?.isSpeaking == true) {
            tts?.stop() // 停止当前的朗读
        }
        if (tts == null || !isReady) {
            pendingText = text // 缓存待朗读的文本
            return
        }
        // 使用 speak 方法进行朗读
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and later use the overload that takes an utterance id; older versions use the
            // three-argument form.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts_utterance")
        } else {
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    fun stop() {
        if (tts != null && tts?.isSpeaking==true) {
            tts?.stop()
        }
    }

    val isSpeaking: Boolean?
        get() = tts?.isSpeaking


//     释放资源
    fun release() {
        // After shutdown this engine cannot speak again.
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
    }
}
