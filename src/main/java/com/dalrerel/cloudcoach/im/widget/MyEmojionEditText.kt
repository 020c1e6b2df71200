package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

import io.github.rockerhieu.emojicon.EmojiconEditText

class MyEmojionEditText : EmojiconEditText {

    private var listener: BackListener? = null

    fun interface BackListener {
        fun back(textView: EditText)
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    fun setBackListener(listener: BackListener?) {
        this.listener = listener
    }

    /**
     * Back is consumed here, before the IME gets it; every other key goes on to the IME and the
     * view.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // The listener fires once per press, on the up event; both events of back are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            listener?.back(this)
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event)
    }
}
