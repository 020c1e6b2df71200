/*
 * Builds a horizontal row of equal-weight text tabs that draw their own backgrounds and report
 * selection changes. Callers add captions with add, call refresh so each tab knows whether it is
 * first, middle or last, then select a starting index. Each inner TabTextView reads the outer
 * colors; select checks only the matching child, and a checked tab fills a colored shape with a
 * triangle in its reserved bottom strip.
 */
package com.dalrerel.cloudcoach.comm.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.dalrerel.cloudcoach.im.utils.Utils

class TabView : LinearLayout{

    /**
     * Position codes stored in TabTextView.direction; onDraw picks a shape by them, and any other
     * value draws no background, only the text.
     */
    companion object{
        val LEFT = 1
        val MID = 2
        val RIGHT = 3
    }

    private var selectChangeListener: SelectChangeListener?= null
    /**
     * Index of the last selected tab, starting at 0; the click handler compares against it before
     * notifying the listener.
     */
    private var upPosition = 0

    private var defaultFocusTextColor = Color.WHITE
    /**
     * Fill of unchecked tabs; setNormalBackColor does not redraw, so a new value shows on the next
     * draw.
     */
    private var defaultNormalBackColor = Color.WHITE

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun addSelectChangeListener(listener: SelectChangeListener){
        selectChangeListener = listener
    }

    fun setNormalBackColor(normalBackColor: Int){
        defaultNormalBackColor = normalBackColor
    }

    private fun init(){
        orientation = HORIZONTAL
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false)

    }

    fun add(caption: String){
        val tabView = TabTextView(context)
        tabView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f)
        tabView.text = caption
        // The tag is the child count before addView, so it equals the tab's index: the third tab
        // added gets tag 2.
        tabView.tag = childCount
        addView(tabView)
        tabView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val view = v as TabTextView
                val selectPosition = view.tag as Int
                selectChangeListener?.let {
                    // The listener fires only when the index changes, while select below runs
                    // either way; since upPosition starts at 0, a first tap on tab 0 reports
                    // nothing.
                    if(upPosition != selectPosition){
                        selectChangeListener!!.onSelectChange(selectPosition)
                    }
                }
                select(selectPosition)
            }

        })
    }

    /**
     * Does not notify the listener; an index outside 0 until childCount leaves every tab unchecked
     * but is still stored.
     */
    fun select(position:Int){
        upPosition = position
        val count = childCount
        for (i in 0 until count){
            val tabView = getChildAt(i) as TabTextView
            tabView.isChecked = if(position == i) true else false
        }
    }

    fun getPosition()= upPosition

    /**
     * Must run after the last add, since new tabs start as MID; with one tab, index 0 matches
     * first and gets LEFT, and two tabs get LEFT and RIGHT.
     */
    fun refresh(){
        val count = childCount
        for (i in 0 until count){
            val view =  getChildAt(i) as TabTextView
            when(i){
                0->{
                    view.direction = LEFT
                }
                count-1->{
                    view.direction = RIGHT
                }
                else->{
                    view.direction = MID
                }

            }
        }
    }

    inner class TabTextView : AppCompatTextView{


        private val defaultBackColor : Int = Color.rgb(66,189,95)

        private val defaultLineColor : Int = Color.rgb(66,189,95)
        private var defaultLineWidth: Float = 1f

        private val defaultTextColor : Int = Color.rgb(102,102,102)
        /**
         * Corner radius used as raw pixels, not passed through Utils.dip2px.
         */
        private val rx = 6
        /**
         * Height of the bottom strip kept for the triangle; init replaces it with the Utils.dip2px
         * result.
         */
        private var bottomHeight = 10

        var isChecked: Boolean = false
            set(value) {
                field = value
                postInvalidate()
            }

        var direction : Int = MID

        constructor(context: Context) : super(context) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            init()
        }

        /**
         * Called from every constructor, so the line width and strip height are converted before
         * any draw uses them.
         */
        private fun init(){
            defaultLineWidth = Utils.dip2px(context,defaultLineWidth).toFloat()
            var dp5 = Utils.dip2px(context,bottomHeight.toFloat())
            bottomHeight = dp5

        }

        /**
         * Does not call the superclass draw, so the caption appears only through drawText, painted
         * after the shape so it lands on top. A new Paint each call starts in fill style.
         */
        override fun onDraw(canvas:Canvas){
            var paint = Paint()
            paint.isAntiAlias = true
            if(isChecked){
                if(direction == LEFT){
                    drawLeft(canvas,paint)
                }else if(direction == MID){
                    drawMid(canvas,paint)
                }else if(direction == RIGHT){
                    drawRight(canvas,paint)
                }
            }else {
                if(direction == LEFT){
                    drawLeftLine(canvas,paint)
                }else if(direction == MID){
                    drawMidLine(canvas,paint)
                }else if(direction == RIGHT){
                    drawRightLine(canvas,paint)
                }

            }

            drawText(canvas,paint)
        }

        private fun drawText(canvas: Canvas,paint: Paint){
            if(isChecked){
                paint.color = defaultFocusTextColor
            }else{
                paint.color = defaultTextColor
            }
            paint.textAlign = Paint.Align.CENTER
            var rect = Rect(0,0,width,height-bottomHeight/2)
            paint.textSize = textSize
            var fontMetrics = paint.fontMetricsInt
            // Baseline that centers the font box: with rect bottom 85 (height 100, strip 30),
            // fontMetrics top -20 and bottom 5, (85 + 0 - 5 + 20) / 2 gives 50.
            var tv = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top)/2
            canvas.drawText(text.toString(),rect.centerX().toFloat(),tv.toFloat(),paint)
        }

        private fun drawMid(canvas: Canvas,paint: Paint){
            var path = Path()
            path.addRect(0f,0f,width.toFloat(),(height-bottomHeight).toFloat(),Path.Direction.CW)
            path.fillType = Path.FillType.WINDING
            paint.color = defaultBackColor
            canvas.drawPath(path,paint)
            drawBottom(canvas,paint)
        }

        private fun drawMidLine(canvas: Canvas,paint: Paint){
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = defaultLineWidth
            paint.color = defaultLineColor
            canvas.drawRect(RectF(0f,0f,width.toFloat(),height.toFloat()-bottomHeight),paint)
            // drawNormalBack switches the paint back to fill style before drawing its shape.
            drawNormalBack(canvas,paint)
        }

        private fun drawLeft(canvas: Canvas,paint: Paint){
            var path = Path()
            // The square rect starts at rx and the rounded rect covers the left; WINDING fills
            // their union, so only the left corners stay rounded.
            path.addRect(rx.toFloat(),0f,width.toFloat(),(height-bottomHeight).toFloat(),Path.Direction.CW)
            path.addRoundRect(RectF(0f,0f,(width-bottomHeight).toFloat(),(height-bottomHeight).toFloat()),rx.toFloat(),rx.toFloat(),Path.Direction.CW)
            path.fillType = Path.FillType.WINDING
            paint.color = defaultBackColor
            canvas.drawPath(path,paint)
            drawBottom(canvas,paint)
        }

        private fun drawLeftLine(canvas: Canvas,paint: Paint){
            drawNormalBack(canvas,paint)
        }

        private fun drawRightLine(canvas: Canvas,paint: Paint){
            drawNormalBack(canvas,paint)
        }

        private fun drawNormalBack(canvas: Canvas,paint: Paint){
            paint.color = defaultNormalBackColor
            paint.style = Paint.Style.FILL
            if(direction == LEFT){
                canvas.drawRoundRect(RectF(0f,0f,width-0f,height-0f-bottomHeight),rx.toFloat(),rx.toFloat(),paint)
                // Squares off the right half, keeping only the left corners rounded.
                canvas.drawRect((width/2).toFloat(),0f,width-0f,height-0f-bottomHeight,paint)
            }else if(direction == MID){
                canvas.drawRect(0f,0f,width-0f,height-0f-bottomHeight,paint)
            } else if(direction == RIGHT){
                canvas.drawRoundRect(RectF((width/2).toFloat(),0f,width-0f,height-0f-bottomHeight),rx.toFloat(),rx.toFloat(),paint)
                // Stopping rx short of the right edge squares the left side and leaves the right
                // corners rounded.
                canvas.drawRect(RectF(0f,0f,width-0f-rx,height-0f-bottomHeight),paint)
            }
        }

        private fun drawRight(canvas: Canvas,paint: Paint){
            var path = Path()
            // The square left half plus the full-width rounded rect leaves only the right corners
            // rounded.
            path.addRect(0f,0f,(width/2).toFloat(),(height-bottomHeight).toFloat(),Path.Direction.CW)
            path.addRoundRect(RectF(0f,0f,width.toFloat(),(height-bottomHeight).toFloat()),rx.toFloat(),rx.toFloat(),Path.Direction.CW)
            path.fillType = Path.FillType.WINDING
            paint.color = defaultBackColor
            canvas.drawPath(path,paint)
            drawBottom(canvas,paint)
        }

        // Small triangle pointing down under the selected tab
        private fun drawBottom(canvas: Canvas,paint: Paint){
            // Base spans 2 * bottomHeight centered at the strip's top edge, apex at the bottom; it
            // reuses whatever color the caller left in the paint.
            var pathBottom = Path()
            pathBottom.moveTo(((width/2)-bottomHeight).toFloat(), (height-bottomHeight).toFloat())
            pathBottom.lineTo(((width/2)).toFloat(), height.toFloat())
            pathBottom.lineTo(((width/2)+bottomHeight).toFloat(), (height-bottomHeight).toFloat())
            pathBottom.close()
            canvas.drawPath(pathBottom,paint)
        }

    }


    /**
     * Hears index changes made by taps, not by select.
     */
    interface SelectChangeListener{
        fun onSelectChange(position:Int)
    }

}
