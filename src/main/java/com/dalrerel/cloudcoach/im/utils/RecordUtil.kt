/*
 * Wraps one MediaRecorder at a time: start drops any earlier recorder and begins recording, stop
 * ends and frees it, and getAmplitude reads the level in between.
 */
package com.dalrerel.cloudcoach.im.utils

import android.media.MediaRecorder

/**
 * Records the microphone into filePath (AMR).
 */
class RecordUtil(private val filePath: String) {
    private var recorder: MediaRecorder? = null

    fun start() {
        recorder?.release()
        recorder = null
        // MediaRecorder needs this order: source, format, encoder, file, prepare, start. On
        // failure the recorder is released and the error rethrown, and the field stays null
        // because the assignment never completes.
        recorder = MediaRecorder().apply {
            try {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(filePath)
                prepare()
                start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }
    }

    fun stop() {
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            Log.e("RecordUtil", e.message)
        }
        recorder?.release()
        recorder = null
    }

    /** The largest amplitude since the last call, 0 when not recording. */
    fun getAmplitude(): Double {
        return (recorder?.maxAmplitude ?: 0).toDouble()
    }
}
