/*
 * Splits the view's height into 27 equal rows, one per letter. onDraw writes each letter centred
 * in its row, and onTouchEvent maps the finger's y position to a row. The last reported row is
 * kept in current, so the listener hears only changes while a finger stays down. Lifting or
 * cancelling resets it.
 */
package com.dalrerel.cloudcoach.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical A-Z (and #) index bar: touching or dragging over it reports the letter under the finger.
 */
class WaveSideBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Called with the letter string, such as "C" or "#", whenever the touched row changes.
     */
    interface OnTouchLetterChangeListener {
        fun onLetterChange(letter: String)
    }

    /**
     * 27 entries: "A" to "Z" at indexes 0 to 25, then "#" at 26.
     */
    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        // Text size of 12 scaled pixels, turned into real pixels so it follows the user's font
        // scale.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private var listener: OnTouchLetterChangeListener? = null
    /**
     * -1 means no row is touched, so the first touch always reports a letter.
     */
    private var current = -1

    fun setOnTouchLetterChangeListener(listener: OnTouchLetterChangeListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With a height of 540 pixels, each row is 20 pixels tall.
        val itemHeight = height.toFloat() / letters.size
        // The baseline sits three quarters down each row: row 0 of a 20-pixel row draws at y 15
        // and row 1 at y 35.
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, itemHeight * i + itemHeight * 0.75f, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Scales y to a row index and clamps it. With y 100 and height 540, 100/540*27 is
                // 5.0, giving "F"; dragging below the bar gives index 26, "#", and above it gives
                // 0, "A".
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                // Moving within the same row sends nothing, so the listener is not flooded with
                // repeats.
                if (index != current) {
                    current = index
                    listener?.onLetterChange(letters[index])
                }
            }
            else -> current = -1
        }
        // Consumes every event, so the view keeps receiving the MOVE events of a drag.
        return true
    }
}
