/*
 * Lists radar effect entries in a RecyclerView, one row per entry. Each row shows a numbered
 * title, a five-dot EvaluateHorizontalGuideView with one dot selected from the entry's val, and a
 * tip text. setDataList feeds the adapter, and each bind rebuilds that row's dots through
 * loadData. loadData also installs a listener that turns the chosen dot key into an index.
 * showView then waits for layout via post, lets layoutTooltipView position the
 * EvaluateTopDropRectView above that dot, and shows it. The dot key list is a single field shared
 * by all rows and refilled on every bind.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.model.EvaluateItemEntity
import com.dalrerel.cloudcoach.visit.model.VisitRadarEntity

class EvaluateSummaryView : LinearLayout {
    /**
     * Shared by all rows; loadData clears it and refills it with the keys "0" to "4" on every
     * bind.
     */
    private val evaluateDotDataList: MutableList<String> = ArrayList()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * The loop body is empty, so this always returns an empty list. dataList must also be
     * non-null or the !! throws.
     */
    fun getData(): List<EvaluateItemEntity> {
        val list: MutableList<EvaluateItemEntity> = ArrayList()
        val dataList = adapter.dataList!!
        for (datum in dataList) {
        }
        return list
    }

    /**
     * Created on first access, which is the init call made by each constructor.
     */
    private val adapter: Adapter by lazy {
        Adapter(context)
    }

    /**
     * Rebinding every row also rebuilds each row's dots and listener through loadData.
     */
    fun setAdapterNotifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun init(context: Context) {
        orientation = VERTICAL
        val view: View = LayoutInflater.from(context).inflate(R.layout.evaluate_summary_list_view, this)
        val selectList = view.findViewById<RecyclerView>(R.id.selectList)
        // Vertical scrolling is turned off, so the list does not scroll by itself.
        selectList.layoutManager = object : LinearLayoutManager(context){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        selectList.adapter = adapter
    }

    fun setDataList(dataList: List<VisitRadarEntity.EffectEntity>?) {
        adapter.setDataList(dataList)
    }

    inner class Adapter(context: Context) : BaseAdapter<VisitRadarEntity.EffectEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.evaluate_item_view
        }

        override fun getViewHolder(view: View): BaseViewHolder {
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // The cast works only because getViewHolder always creates this ViewHolder type.
            val holder = holder as ViewHolder
            loadData(holder)
            val entity = dataList?.get(position)
            // For position 0 and text "A" this gives "1、A", using the character U+3001 as
            // separator.
            holder.title?.text = "${(position + 1)}${'\u3001'}${entity?.text}"
            // val is one-based: a val of 3 selects dot index 2, while a missing entity or val
            // gives 0 and so -1.
            var keyNumber: Int = entity?.`val`?.toInt() ?: 0
            keyNumber -= 1
            holder.guideView?.selectItem(keyNumber)
            holder.tips0?.text = entity?.itemtxt
        }
    }

    /**
     * Clears the guide and adds the five dots again on each bind, so a reused row starts from the
     * same dots. The listener set below replaces the one from the row's previous bind.
     */
    fun loadData(holder: ViewHolder) {
        evaluateDotDataList.clear()
        evaluateDotDataList.add("0")
        evaluateDotDataList.add("1")
        evaluateDotDataList.add("2")
        evaluateDotDataList.add("3")
        evaluateDotDataList.add("4")

        holder.guideView?.clear()
        holder.guideView?.setEvaluateDotDataList(evaluateDotDataList)
        for (i in evaluateDotDataList.indices) {
            holder.guideView!!.addItem(evaluateDotDataList[i])
        }
        holder.guideView?.setOnSelectChangeListener(object : EvaluateHorizontalGuideView.OnSelectChangeListener {
            override fun onChange(key: String?) {
                // Keys "0" to "4" map to the same index; null or any other key falls back to 0.
                val i: Int = returnKey(key)
                showView(i, holder)
            }
        })
    }


    private fun returnKey(key: String?): Int {
        return when (key) {
            "0" -> 0
            "1" -> 1
            "2" -> 2
            "3" -> 3
            "4" -> 4
            else -> 0
        }
    }

    private fun showView(keyNumber: Int, holder: ViewHolder) {
        //判断显示手指在第几个点上
        holder.guideView!!.post {
            // For -1 the tooltip is not repositioned; showfirst is given the first dot's first
            // child as it stands.
            if (keyNumber == -1) {
                val dotItem: ViewGroup = holder.guideView!!.getChildAt(0) as ViewGroup
                holder.evaluateTopDropRectView0!!.showfirst(dotItem.getChildAt(0))
            } else {
                val dotItem: ViewGroup = holder.guideView!!.getChildAt(keyNumber) as ViewGroup
                layoutTooltipView(keyNumber, holder)
                holder.evaluateTopDropRectView0!!.show(dotItem.getChildAt(0))
            }
        }
    }

    private fun layoutTooltipView(keyNumber: Int, holder: ViewHolder) {
        if (null == holder.guideView) {
            return
        }
        if (null == holder.evaluateTopDropRectView0) {
            return
        }

        //微调  防止越界甩出屏幕
        holder.guideView!!.measure(0, 0)
        val guideTrackView = holder.guideView!!.getChildAt(keyNumber)
        guideTrackView.measure(0, 0)
        holder.evaluateTopDropRectView0!!.measure(0, 0)
        // Horizontal midpoint of the dot: left 100 and right 160 give 160 - 30 = 130.
        val cc: Int = guideTrackView.right - (guideTrackView.right - guideTrackView.left) / 2

        val dunTvw = holder.evaluateTopDropRectView0!!.width
        //居中定位 新增长度的一半
        val leftM: Int = holder.guideView!!.getChildAt(keyNumber).left
        // Left edge that centers the tooltip on the dot: with width 80 and midpoint 130, dd is 90.
        var dd = cc - dunTvw / 2
        // Three placements follow. Past the left edge, the tooltip starts 20 px right of the dot's
        // left. If it fits, it is centered on the dot. If it passes topDropLayout's right edge,
        // its right side is pinned 20 px inside that edge: with a right edge of 400, dd 350 and
        // width 80, 430 is too far, so it spans 300 to 380.
        if (dd < 0) {
            holder.evaluateTopDropRectView0!!.layout(
                leftM + 20,
                0,
                leftM + dunTvw + 20,
                holder.evaluateTopDropRectView0!!.height
            )
        } else if (dd >= 0 && dd + dunTvw < holder.topDropLayout!!.right) {
            holder.evaluateTopDropRectView0!!.layout(
                dd,
                0,
                dd + dunTvw,
                holder.evaluateTopDropRectView0!!.height
            )
        } else if (dd >= 0 && dd + dunTvw >= holder.topDropLayout!!.right) {
            dd = holder.topDropLayout!!.right - 20 - dunTvw
            val lg = holder.topDropLayout!!.right - 20
            holder.evaluateTopDropRectView0!!.layout(
                dd,
                0,
                lg,
                holder.evaluateTopDropRectView0!!.height
            )
        }
    }

    /**
     * Every lookup tolerates a null view or missing id by leaving the field null; the !! uses
     * above then throw.
     */
    class ViewHolder(view: View?) :
        BaseViewHolder(view) {
        internal var tips0 = view?.findViewById<TextView>(R.id.tips0)
        internal var evaluateTopDropRectView0 = view?.findViewById<EvaluateTopDropRectView>(R.id.topDropRectView0)
        internal var topDropLayout = view?.findViewById<RelativeLayout>(R.id.topDropLayout)
        internal var title: TextView? = view?.findViewById(R.id.title)
        internal var guideView: EvaluateHorizontalGuideView? = view?.findViewById(R.id.guideView)

    }

}
