package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * A text shown in a few lines until expanded. The expand button is wanted when the text is longer than that
 * or when other content (images) goes with it; a tap on the text or the button toggles it.
 */
class ExpandableTextView : TextView, View.OnClickListener {
    interface OnExpandStateChangeListener {
        fun onExpandStateChanged(textView: TextView, isExpanded: Boolean)

        fun onSetExpandButton(visible: Int)
    }

    private var listener: OnExpandStateChangeListener? = null
    private var expanded = false
    private var hasOtherContent = false
    private var expandStatus: MutableMap<String, Boolean>? = null
    private var statusKey: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        setOnClickListener(this)
        maxLines = COLLAPSED_LINES
    }

    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener?) {
        this.listener = listener
    }

    fun setHasOtherContent(hasOtherContent: Boolean) {
        this.hasOtherContent = hasOtherContent
        post { refreshButton() }
    }

    /** Shows text expanded or not as expandStatus holds for key, and keeps the state there when toggled. */
    fun setText(text: CharSequence?, expandStatus: MutableMap<String, Boolean>?, key: String?) {
        this.expandStatus = expandStatus
        statusKey = key
        expanded = key != null && expandStatus?.get(key) == true
        maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        setText(text)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        post { refreshButton() }
    }

    private fun refreshButton() {
        val longer = layout != null && (expanded || layout.lineCount > COLLAPSED_LINES ||
                (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0))
        listener?.onSetExpandButton(if (hasOtherContent || longer || (expanded && lineCount > COLLAPSED_LINES)) VISIBLE else GONE)
    }

    override fun onClick(v: View?) {
        expanded = !expanded
        statusKey?.let { expandStatus?.put(it, expanded) }
        maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        listener?.onExpandStateChanged(this, expanded)
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
