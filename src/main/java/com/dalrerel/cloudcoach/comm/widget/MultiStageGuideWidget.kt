/*
 * Shows a vertical trail of stages in which each add appends a captioned row to the body of an
 * inflated container and highlights it as the current stage. Clicking a row cuts the trail back to
 * that row, tells the single listener which Guide was chosen, and then highlights the clicked row.
 * Every constructor calls init, so bodyView is looked up before add can run.
 */
package com.dalrerel.cloudcoach.comm.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R

class MultiStageGuideWidget : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    interface OnSelectListener {
        fun onItemSelect(guide: Guide?)
    }

    class Guide {
        var caption: String? = null
        var id: String? = null
    }

    private var listener: OnSelectListener? = null
    private var bodyView: ViewGroup? = null

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun addOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    /**
     * 初始化
     */
    fun init() {
        this.orientation = VERTICAL
        val itemView = LayoutInflater.from(context).inflate(R.layout.ch_multi_stage_guide_widget, null)
        this.addView(itemView)
        // bodyView is the parent of every row that add creates, and a row's index is its position
        // in it.
        this.bodyView = itemView?.findViewById(R.id.body)
    }

    fun add(guide: Guide) {
        val view = LayoutInflater.from(context).inflate(R.layout.ch_multi_stage_guide_item, null)
        view.findViewById<TextView>(R.id.textCaption).text = guide.caption
        bodyView?.addView(view)

        // This is the new row's position, so with two rows already present the third row gets
        // index 2.
        val index = (bodyView?.childCount ?: 0) - 1
        view.tag = index
        view.setOnClickListener {
            // Removes rows from the last one down to the one after the clicked row, so clicking
            // index 1 of four rows removes index 3 and then index 2. Removing from the end keeps
            // the indices stored in the remaining tags matching their positions.
            val selectIndex = it.tag.toString().toInt()
            for (num in (bodyView?.childCount ?: 0) - 1 downTo selectIndex + 1) {
                bodyView?.removeViewAt(num)
            }
            listener?.onItemSelect(guide)
            selectPosition(selectIndex)
        }

        selectPosition(index)
    }

    /**
     * Gives the caption at position the highlight colour and every other caption the normal title
     * colour, so a position out of range leaves all captions normal.
     */
    private fun selectPosition(position: Int) {
        val count = bodyView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                bodyView?.getChildAt(i)?.findViewById<TextView>(R.id.textCaption)?.run {
                    if (i == position) {
                        this.setTextColor(Color.parseColor("#30ba7a"))
                    } else {
                        this.setTextColor(context.resources.getColor(R.color.first_title_color))
                    }
                }
            }
        }
    }
}
