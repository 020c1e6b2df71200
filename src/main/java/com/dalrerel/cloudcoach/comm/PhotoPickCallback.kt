/*
 * Receives the outcome of one camera capture: the image Uri, or a cancel.
 */
package com.dalrerel.cloudcoach.comm

import android.net.Uri

interface PhotoPickCallback {
    fun onPickImage(imageUri: Uri?)

    fun onCanceled()
}
