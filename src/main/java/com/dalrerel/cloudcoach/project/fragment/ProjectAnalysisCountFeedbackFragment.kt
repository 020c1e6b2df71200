/*
 * Shows feedback data as a grid of colored dots. Each column is one title, each row is one entry
 * of the feedback values, and a cell's type key is matched against the feedback legend to pick its
 * dot color. Data arrives through refreshComplete, which stores the entity and calls bindData.
 * bindData rebuilds the legend chips, table cells, row labels and per-column count strings.
 * initView configures the table once through initTable and then replays refreshComplete, so data
 * stored before the view existed gets bound.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.bin.david.form.core.SmartTable
import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.bg.ICellBackgroundFormat
import com.bin.david.form.data.format.count.ICountFormat
import com.bin.david.form.data.format.draw.ImageResDrawFormat
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.bin.david.form.data.format.sequence.NumberSequenceFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.ArrayTableData
import com.bin.david.form.utils.DensityUtils
import com.nex3z.flowlayout.FlowLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.AnalysisCountDataEntity
import com.dalrerel.cloudcoach.project.widget.RightShapeTextView
import com.dalrerel.cloudcoach.utils.DrawableUtils
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

/**
 * Open, with protected data fields and bindData, so subclasses can reuse the binding.
 */
open class ProjectAnalysisCountFeedbackFragment : BaseFragment(), RefreshItemView<AnalysisCountDataEntity> {
    /**
     * Set in initView from R.id.main_table; null before that.
     */
    private var table: SmartTable<String>? = null

    /**
     * Latest entity from refreshComplete; bindData does nothing while it is null.
     */
    protected var data: AnalysisCountDataEntity? = null

    /**
     * Feedback part of data: desc supplies the legend and cell colors, value supplies the rows,
     * each with one type key per column.
     */
    protected var subData: AnalysisCountDataEntity.FeedbackEntity? = null

    /**
     * Written only through setId, since the setter is private.
     */
    var id_2: String? = null
        private set


    /**
     * Small font size converted to sp in initTable; it stays 0 until then and is read again when
     * row labels are drawn.
     */
    private var fontSize = 0f

    /**
     * May run before the view exists; bindData then returns early, and initView binds the stored
     * data later.
     */
    override fun refreshComplete(t: AnalysisCountDataEntity?) {
        this.data = t
        this.subData = t?.feedback
        bindData()
    }

    /**
     * Rebuilds legend, cells, labels and table height from data and subData each time it runs.
     */
    protected fun bindData() {
        if (!isCreated) {
            return
        }
        data?:return
        view!!.findViewById<StatusView>(R.id.statusView).onSuccess()
        // bindData can run more than once (from refreshComplete and from initView), so old legend
        // chips are removed first.
        view!!.findViewById<FlowLayout>(R.id.descView).removeAllViews()
        subData?.desc?.let { descs ->
            descs.forEach {
                val titleView = RightShapeTextView(requireActivity())
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                titleView.setMinEms(3)
                titleView.text = it.caption
                titleView.layoutParams = layoutParams
                titleView.gravity = Gravity.LEFT
                // Each chip takes the same color that cells with a matching key get in the content
                // background format.
                titleView.setColor(Color.parseColor(it.color))
                view!!.findViewById<FlowLayout>(R.id.descView).addView(titleView)
            }
        }
        val titleSize = data?.title?.size ?: 0
        val countSize = subData?.value?.size ?: 0
        // The outer index is the column (one per title) and the inner index is the row (one per
        // value entry). With 3 titles and 2 entries, this gives 3 arrays of 2 strings, and cell
        // [1][0] is value[0].type[1]; a missing type list gives null.
        val tableData: Array<Array<String?>> = Array(titleSize) { it1: Int ->
            Array(countSize) {
                subData?.value?.get(it)?.type?.get(it1)
            }
        }
        val cellSize = DensityUtils.dp2px(activity, 30f)
        // The image format returns resource id 0 for every cell; the visible dot is painted by the
        // content background format set in initTable.
        val arrayTableData = ArrayTableData.create(
            table,
            "",
            tableData, object : ImageResDrawFormat<String?>(cellSize, cellSize) {
                override fun getResourceID(t: String?, value: String?, position: Int): Int {
                    return 0
                }

                override fun getContext(): Context {
                    return requireActivity()
                }
            })
        // Each column gets a count format that does no counting and returns that column's title as
        // its count string, so the count row enabled below shows the titles.
        for (index in 0 until titleSize) {
            val format = MyCountFormat()
            format.caption = data?.title?.get(index)
            (arrayTableData.columns[index] as Column<Long?>).countFormat = object : ICountFormat<Long?, Long?> {
                private var maxTime = 0L

                override fun getCount(): Long? {
                    return maxTime
                }

                override fun getCountString(): String {
                    return data?.title?.get(index) ?: ""
                }

                override fun clearCount() {
                    maxTime = 0L
                }

                override fun count(aLong: Long?) {

                }
            }

        }
        // Row positions are treated as 1-based: position 1 shows value[0].name, and any position
        // outside 1..count shows an empty string.
        arrayTableData.ySequenceFormat = object :NumberSequenceFormat(){
            override fun format(position: Int?): String? {
                val index = (position ?: 0) - 1
                val count = subData?.value?.size ?: 0
                return if (index in 0 until count) {
                    subData?.value?.get(index)?.name.toString()
                }else{
                    ""
                }
            }

            override fun draw(
                canvas: Canvas?,
                sequence: Int,
                rect: Rect?,
                config: TableConfig?
            ) {
                // The paint is reset before every label, so labels use fontSize converted back to
                // pixels and the title color.
                config?.paint?.textSize = DensityUtils.sp2px(requireActivity(),fontSize).toFloat()
                config?.paint?.color = requireActivity().resources.getColor(R.color.other_title_color)
                super.draw(canvas, sequence, rect, config)
            }
        }
        // Required for the count row that carries the column titles.
        arrayTableData.isShowCount = true

        table?.let {
            it.tableData = arrayTableData
        }
        // Height covers the entry rows plus two more, each 1.5 cells tall: with 4 entries and
        // cellSize 60 px, (4+2) * 90 = 540 px.
        val layoutParams = table?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = (countSize+2) * (cellSize * 1.5f).toInt()
        }
    }

    /**
     * The view is reached with safe calls, so without a view only the dialog shows.
     */
    override fun refreshFail(t: String?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    fun setId(id_2: String?) {
        this.id_2 = id_2
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_count_feedback_fragment
    }

    /**
     * Binds the status view, sets the heading, and configures the table. It then replays
     * refreshComplete with any stored data, since earlier calls to bindData returned before the
     * view was created.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view!!.findViewById<StatusView>(R.id.statusView).bindView(this)
        this.view!!.findViewById<NormalTextView>(R.id.titleView).text = "反馈态度变化图"
        table = view?.findViewById<View>(R.id.main_table) as SmartTable<String>
        initTable(table)
        refreshComplete(data)
    }

    private fun initTable(table: SmartTable<*>?) {
        table ?: return

        // The small font size comes in pixels; it is turned into sp for FontStyle and kept in
        // fontSize for the row-label paint.
        fontSize = DensityUtils.px2sp(requireActivity(), DrawableUtils.getSmallFontSize(requireActivity()).toFloat()).toFloat()
        //设置表头样式
        val fontStyle = FontStyle(activity, fontSize.toInt(), ContextCompat.getColor(requireActivity(), R.color.other_title_color))
        table.config.columnTitleStyle = fontStyle
        //设置内容样式
        val lineStyle = LineStyle()
        // A transparent content grid hides the default cell borders; drawBackground draws its own
        // crosshair instead.
        lineStyle.color = ContextCompat.getColor(requireActivity(), android.R.color.transparent)
        table.config.setContentGridStyle(lineStyle)
        //隐藏默认序列号列
        table.config.isShowXSequence = false
        table.config.isFixedYSequence = true
        // Turns off the horizontal and vertical lines around row labels.
        table.config.tableGridFormat = object : BaseGridFormat() {
            override fun isShowYSequenceHorizontalLine(row: Int): Boolean {
                return false
            }

            override fun isShowYSequenceVerticalLine(row: Int): Boolean {
                return false
            }
        }
        val ySequenceFontStyle = FontStyle(activity, fontSize.toInt(), ContextCompat.getColor(requireActivity(), R.color.other_title_color))
        table.config.ySequenceStyle = ySequenceFontStyle

        // The empty lambda leaves the row-label background undrawn.
        table.config.setYSequenceBackground { _, _, _ ->

        }

        table.config.countStyle = fontStyle
        // Only the row-label text color is used; drawBackground paints nothing.
        table.config.ySequenceCellBgFormat = object : ICellBackgroundFormat<Int>{
            override fun getTextColor(position: Int?): Int {
                return ContextCompat.getColor(requireActivity(), R.color.other_title_color)
            }


            override fun drawBackground(
                canvas: Canvas,
                rect: Rect,
                position: Int?,
                paint: Paint
            ) {
            }
        }
        table.config.setContentCellBackgroundFormat(object : ICellBackgroundFormat<CellInfo<*>> {
            // The cell's type string is drawn in a transparent color, so only the shapes from
            // drawBackground appear.
            override fun getTextColor(cellInfo: CellInfo<*>): Int {
                return ContextCompat.getColor(requireActivity(), R.color.transparent)
            }

            override fun drawBackground(canvas: Canvas, rect: Rect, cellInfo: CellInfo<*>, paint: Paint) {
                // Every cell gets a crosshair through its center; an empty type stops after that,
                // and any other type also gets two circles.
                val type = cellInfo.data as String
                Log.d("*******************", type)
                if (type.isEmpty()) {
                    paint.color = Color.parseColor("#e6f4f8")
                    canvas.drawLine(rect.left.toFloat(), rect.centerY().toFloat(),rect.right.toFloat(), rect.centerY().toFloat(), paint)
                    canvas.drawLine(rect.centerX().toFloat(), rect.top.toFloat(), rect.centerX().toFloat(), rect.bottom.toFloat(), paint)
                    return
                }
                // The inner color starts transparent. Each legend entry whose key equals the type
                // overwrites it, so the last match wins. A color string that Color.parseColor
                // rejects is caught and leaves the earlier color.
                var min = ContextCompat.getColor(requireActivity(), R.color.transparent)
                subData?.desc ?.let {
                    it.forEach { item ->
                        if (item.key == type) {
                            try {
                                min = Color.parseColor(item.color)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                paint.color = Color.parseColor("#e6f4f8")
                canvas.drawLine(rect.left.toFloat(), rect.centerY().toFloat(),rect.right.toFloat(), rect.centerY().toFloat(), paint)
                canvas.drawLine(rect.centerX().toFloat(), rect.top.toFloat(), rect.centerX().toFloat(), rect.bottom.toFloat(), paint)

                paint.style = Paint.Style.FILL

                // An outer circle of radius 20 px in a fixed color rings an inner circle of radius
                // 15 px in the legend color. A type with no legend match shows only the outer
                // circle, and both radii are raw pixels regardless of screen density.
                paint.color = Color.parseColor("#E5F5FA")
                canvas.drawCircle(rect.centerX().toFloat(), rect.centerY().toFloat(), 20f, paint)

                paint.style = Paint.Style.FILL
                paint.color = min
                canvas.drawCircle(rect.centerX().toFloat(),
                    rect.centerY().toFloat(),
                    15f,
                    paint
                )
            }
        })
    }

    /**
     * Its count is always 0 and its count string is caption, or empty when caption is null; count
     * and clearCount do nothing.
     */
    class MyCountFormat : ICountFormat<Long?, Long?> {
        var caption: String? = null

        override fun getCount(): Long? {
            return 0
        }

        override fun count(aLong: Long?) {

        }

        override fun getCountString(): String {
            return caption ?: ""
        }

        override fun clearCount() {

        }
    }
}
