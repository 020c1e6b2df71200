package com.dalrerel.cloudcoach.project.widget.expandlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A text folded to its first lines with a "全文"/"收起" switch under it. The owner keeps the
 * expanded state: a tap on the switch calls OnExpandListener.expandChange, and the owner binds
 * the text again with the new state.
 */
class ExpandLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnExpandListener {
        fun expandChange()
    }

    private val textView = ExpandTextView(context)
    private val switchView = TextView(context)
    private var listener: OnExpandListener? = null

    init {
        orientation = VERTICAL
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(switchView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        switchView.setTextColor(0xFF1E6FD9.toInt())
        switchView.visibility = View.GONE
        switchView.setOnClickListener { listener?.expandChange() }
    }

    fun setText(content: String, expand: Boolean, listener: OnExpandListener) {
        this.listener = listener
        textView.setText(content, expand, object : ExpandTextView.Callback {
            override fun onExpand() {
                switchView.text = "收起"
                switchView.visibility = View.VISIBLE
            }

            override fun onCollapse() {
                switchView.text = "全文"
                switchView.visibility = View.VISIBLE
            }

            override fun onLoss() {
                switchView.visibility = View.GONE
            }
        })
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        super.setOnLongClickListener(l)
        textView.setOnLongClickListener(l)
    }
}
