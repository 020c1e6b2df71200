/*
 * A draggable image button that follows the finger inside its parent and, on release, slides to
 * the nearer left or right edge. Each touch caches the parent's size on down, then moves the view
 * by the raw-coordinate change of each move while keeping it inside that size, and animates a snap
 * on up. A touch that never moved and ends with the button flush against a side edge goes to
 * ImageView's own handling, so ordinary clicks still fire.
 */
package com.dalrerel.cloudcoach.im.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import kotlin.math.sqrt

class DragFloatActionButton : ImageView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Captured on every ACTION_DOWN and 0 until the first touch; while either is 0, no move counts
     * as a drag.
     */
    private var parentHeight = 0
    private var parentWidth = 0

    /**
     * Raw screen coordinates of the last applied move, so each move shifts the view only by the
     * change since then.
     */
    private var lastX = 0

    private var lastY = 0

    /**
     * Reset on down and on zero-distance moves, and set by any move made inside a measured parent.
     */
    private var isDrag = false


    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                isDrag = false
                // Keeps a scrolling parent from taking over the gesture partway through a drag.
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = rawX
                lastY = rawY
                (parent as ViewGroup?)?.let {
                    parentHeight = it.height
                    parentWidth = it.width
                }
            }
            MotionEvent.ACTION_MOVE -> {
                isDrag = parentHeight > 0 && parentWidth != 0
                val dx = rawX - lastX
                val dy = rawY - lastY
                // The deltas are integers, so the truncated distance is 0 only when dx and dy are
                // both 0, e.g. dx 1, dy 0 gives 1.
                if (sqrt((dx * dx + dy * dy).toDouble()).toInt() == 0) {
                    isDrag = false
                } else {
                    // Inside this initializer x still means the view's position; from here on the
                    // locals shadow it, hence this.x below.
                    var x = x + dx
                    var y = y + dy
                    //检测是否到达边缘 左上右下
                    x = if (x < 0) {
                        0f
                    } else if (x > parentWidth - width) {
                        (parentWidth - width).toFloat()
                    } else {
                        x
                    }
                    y = if (y < 0) {
                        0f
                    } else if (y + getHeight() > parentHeight) {
                        (parentHeight - getHeight()).toFloat()
                    } else {
                        y
                    }
                    this.x = x
                    this.y = y
                    // Moved only after a real shift, so the next delta is measured from this
                    // event.
                    lastX = rawX
                    lastY = rawY
                    Log.i(
                        "aa", "isDrag=" + isDrag + "getX=" + this.x + ";getY=" + this.y + ";parentWidth=" +
                                parentWidth
                    )
                }
            }
            MotionEvent.ACTION_UP -> {
                // 如果手指离开屏幕时，按钮没有紧贴屏吸边缘，则自动贴边
                if (!isNotDrag) {
                    isPressed = false
                    // Example: parentWidth 1080 puts the split at a button centre of x 540.
                    if (x + width / 2f >= parentWidth / 2f) {
                        // 释放的时候超过了屏幕中心，则靠向右边
                        animate().setInterpolator(DecelerateInterpolator())
                            .setDuration(500)
                            .xBy(
                                (parentWidth - width - x)
                            )
                            .start()
                    } else {
                        // 否则就靠向左边
                        val oa = ObjectAnimator.ofFloat(this, "x", x, 0f)
                        oa.interpolator = DecelerateInterpolator()
                        oa.duration = (500)
                        oa.start()
                    }
                }
            }
        }
        // Taps on an edge-docked button reach ImageView, so click listeners and pressed state keep
        // working.
        if (isNotDrag) {
            //如果按钮没有被拖动过，就调用父类的方法让系统进行处理
            //不能影响它本身的点击事件
            return super.onTouchEvent(event)
        }
        return true
    }

    // 未被拖动且贴在左边或右边
    private val isNotDrag: Boolean
        /**
         * True only when this gesture did not drag and x equals exactly 0 or parentWidth - width,
         * the values the ACTION_MOVE clamp produces.
         */
        private get() = !isDrag && (x == 0f || x == (parentWidth - width).toFloat())
}
