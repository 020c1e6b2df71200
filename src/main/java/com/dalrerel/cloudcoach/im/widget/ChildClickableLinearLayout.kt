package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The body of a selectable message row.
 */
class ChildClickableLinearLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
