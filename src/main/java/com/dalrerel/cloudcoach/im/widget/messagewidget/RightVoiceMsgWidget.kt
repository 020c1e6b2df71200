package com.dalrerel.cloudcoach.im.widget.messagewidget

import android.content.Context
import android.view.Gravity

/**
 * A sent voice message: as a received one, but nothing plays after it.
 */
class RightVoiceMsgWidget(context: Context) : LeftVoiceMsgWidget(context) {
    override val isNeedAutoNext: Boolean = false

    init {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
    }
}
