package com.dalrerel.cloudcoach.im.widget.messagewidget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import io.rong.imlib.model.Message

/**
 * A voice message row, driven by MediaManager's playback events (found in the list by its message id tag).
 */
abstract class BaseVoiceMsgWidget : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Whether the next unread voice message plays when this one completes. */
    open val isNeedAutoNext: Boolean = false

    abstract fun bindData(message: Message?, viewGroup: ViewGroup?)

    abstract fun startPlay()

    abstract fun updateProcessValue()

    abstract fun onStart()

    abstract fun onStop()

    abstract fun onComplete()
}
