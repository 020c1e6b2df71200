/*
 * A LinearLayout that detects a long press on itself even when its children handle taps, then
 * takes the rest of that gesture away from them. Every touch event goes to a GestureDetector
 * first, and onDown resets both flags. An UP, a MOVE past the touch slop, loss of window focus or
 * a relayout sets isCancel, so a late onLongPress is ignored. When a long press wins, the children
 * get a synthetic ACTION_CANCEL, the stored listener is called, and later events of that gesture
 * skip the children.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout

class ConversationView : LinearLayout {
    internal var mTouchSlop: Int = 0
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    /**
     * Kept here instead of being passed to View, so the platform long-click path stays unused and
     * this listener is called only from onLongPress. Its return value is ignored.
     */
    private var longClickListener: View.OnLongClickListener? = null
    private var isLongClick: Boolean = false
    private var isCancel: Boolean = false
    private lateinit var gestureDetector: GestureDetector

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    private fun init() {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                downX = e.x
                downY = e.y
                isLongClick = false
                isCancel = false
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return false
            }

            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                // Setting isCancel here stops the listener from firing again before the next
                // onDown.
                if (!isCancel) {
                    //声明事件被消耗了
                    isCancel = true
                    isLongClick = true
                    cancelChildren(e)
                    //如果有设置长按事件，通知那个设置长按的人长按事件被触发
                    if (longClickListener != null) {
                        longClickListener!!.onLongClick(this@ConversationView)
                    }
                }
            }

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return false
            }
        })
    }

    /**
     * 需要把整个事件都交给手势识别器去处理
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val beyMove: Boolean
        val moveX = ev.x
        val moveY = ev.y
        // Distance is measured from the last onDown position. For example, with a slop of 24 px, a
        // down at (100,100) followed by a move to (130,100) differs by 30 in x, so the long press
        // is cancelled.
        beyMove =
                Math.abs(moveX - downX) > mTouchSlop || Math.abs(moveY - downY) > mTouchSlop
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE && beyMove) {
            //接收到UP事件，或者超出移动范围的MOVE事件，都要取消掉长按
            isCancel = true
        }
        // The detector runs before the isLongClick check, so a new ACTION_DOWN first clears the
        // flag in onDown and is then dispatched to the children as usual.
        gestureDetector.onTouchEvent(ev)
        //如果是长按事件，则不把事件分派给其子View
        if (!isLongClick) {
            super.dispatchTouchEvent(ev)
        }
        // Outside a long press this reports true whatever the children returned, so this view
        // keeps receiving the whole gesture.
        return !isLongClick
    }

    private fun cancelChildren(e: MotionEvent) {
        // A copy of the triggering event, with its action changed to ACTION_CANCEL, goes through
        // super so the children end their pressed state without re-entering this class's own
        // dispatch logic. recycle returns the copy to the pool.
        val cancel = MotionEvent.obtain(e)
        cancel.action = MotionEvent.ACTION_CANCEL
        super.dispatchTouchEvent(cancel)
        cancel.recycle()
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        longClickListener = l
    }

    /**
     * 在这个事件中处理取消长按与否
     * @param hasWindowFocus
     */
    override fun dispatchWindowFocusChanged(hasWindowFocus: Boolean) {
        if (!hasWindowFocus) {
            //在窗口丢失焦点的时候，我也觉得长按事件需要被取消掉。。。
            //比如我在长按本控件后，界面弹起一个Toast或者Dialog之类的，当我关闭
            //了Toast，Dialog之后，发现我好像长按了控件。。。这个也许不是你想要的
            //效果哈。。。
            isCancel = true
        }
        super.dispatchWindowFocusChanged(hasWindowFocus)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        //在重新布局的时候，防止在长按的时候执行了重新布局，导致长按事件失败的情况出现
        isCancel = true
        super.onLayout(changed, l, t, r, b)
    }

}
