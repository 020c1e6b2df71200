/*
 * Declares the playback operations that a player implementation must provide.
 */
package com.dalrerel.cloudcoach.im.manager

import android.net.Uri

interface Player {
    fun startPlay(uid: String, uri: Uri, process: Int, duration: Int)
    fun pause()
    fun release()
    fun replay()
    fun stop()
}
