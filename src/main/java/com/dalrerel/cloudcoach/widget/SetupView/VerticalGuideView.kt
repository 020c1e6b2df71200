package com.dalrerel.cloudcoach.widget.SetupView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.home.model.TodoSubBean
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.manager.AppManager

class VerticalGuideView : LinearLayout {

    private var upView: ImageView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        //为了让onDraw方法可用
        setWillNotDraw(false)
        setOrientation(VERTICAL)
    }

    fun clear() {
        removeAllViews()
    }

    fun addItem(subList: List<TodoSubBean>?, time: String) {


        // Inflated with a null parent, so the root's XML layout params are not applied; params are
        // set explicitly after addView.
        val view = LayoutInflater.from(context).inflate(R.layout.ch_vertical_guide_item, null)
        val guide = view?.findViewById<LinearLayout>(R.id.guide)

        if (subList != null) {
            for (bean in subList) {
                val viewSub =
                    LayoutInflater.from(context).inflate(R.layout.ch_vertical_guide_sub_item, null)
                val textContent = viewSub?.findViewById<TextView>(R.id.textContent)
                val textTime = viewSub?.findViewById<View>(R.id.textTime) as TextView

                textContent?.text = bean.content
                // The bean is kept in the tag and read back on tap: type "source" opens visit
                // detail, "consult" opens coach detail with type_id, and any other type does
                // nothing.
                textContent?.tag=bean
                textContent?.setOnClickListener {
                    val bean = it.tag as TodoSubBean
                    when(bean.type){
                        "source"->AppManager.gotoVisitDetail(bean.type_id)
                        "consult"->AppManager.gotoViewCoachDetail(bean.type_id)
                    }
                }
                textTime.text = bean.date_time

                guide?.addView(viewSub)
            }
        }
        val params = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // childCount is read before this group is added, so only the first group has no top
        // margin.
        if (childCount > 0) {
            params.topMargin = Utils.dip2px(context, 20f)
        }
        addView(view)
        view.layoutParams = params
    }

    //onDraw一般用来添加一些装饰，这里用来绘制竖线
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 首先是需要一个画笔Paint
        val paint = Paint()
        // 设置画笔的颜色
        paint.color = Color.rgb(168, 168, 168)
        // 设置画笔的风格，FILL表示实心
        paint.style = Paint.Style.FILL
        // 设置画笔的笔触的宽度
        paint.strokeWidth = 1f;

        // x is the centre of the first group's icon; startY is that icon's top. If there are no
        // groups, or the last group has no sub-rows, getChildAt returns null and the
        // NullPointerException is caught, so no line is drawn.
        try {
            val x = getChildAt(0).findViewById<View>(R.id.icon).left + getChildAt(0).findViewById<View>(R.id.icon).width/2
            val startY = getChildAt(0).findViewById<View>(R.id.icon).top.toFloat()
            val guideOld = getChildAt(childCount - 1).findViewById<LinearLayout>(R.id.guide)
            val viewOld = guideOld.getChildAt(guideOld.childCount - 1)
            // Adds the nested tops to reach this view's coordinates, e.g. group top 300 + guide 40
            // + sub-row 120 + icon 8 = 468.
            val endY =
                getChildAt(childCount - 1).top.toFloat() + guideOld.top + viewOld.top + viewOld.findViewById<View>(
                    R.id.icon
                ).top

            // 绘制竖线
            canvas.drawLine(x.toFloat(), startY, x.toFloat(), endY, paint)
        }catch(e:NullPointerException){

        }
    }

}
