/*
 * Shows one evaluation question as a non-scrolling list of lettered answer rows and lets the user
 * pick one. setData stores the entity, sets its selectValue to the first row's itemid when it is
 * empty, and fills the adapter. The adapter highlights the row whose itemid equals selectValue. A
 * tap writes that row's itemid into the same entity, redraws the list and, 100 ms later, calls
 * next() on the linked EvaluateSummaryEditView. The selection therefore lives in the shared entity
 * rather than in this view.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.model.Mode
import com.dalrerel.cloudcoach.visit.model.VisitEffectEntity

class EvaluateSummaryEditSubView : LinearLayout {
    private var data: VisitEffectEntity.EffectEntity? = null

    private var listView: RecyclerView? = null
    var evaluateSummaryEditView: EvaluateSummaryEditView? = null

    var editMode: Mode = Mode.EDIT
        set(value) {
            field = value
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        orientation = VERTICAL
        with(LayoutInflater.from(context)) {
            // Inflates the list layout directly into this view and looks up its RecyclerView;
            // reading adapter below creates it through the lazy delegate.
            this?.inflate(R.layout.evaluate_list_view, this@EvaluateSummaryEditSubView)
        }?.run {
            listView = findViewById(R.id.listView)
        }

        listView?.setBackgroundResource(R.color.dialog_analyze_view_score_color)
        listView?.adapter = adapter
        // Vertical scrolling is turned off, so the list never scrolls on its own.
        listView?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

    fun setData(data: VisitEffectEntity.EffectEntity?) {
        this.data = data
        // A value already chosen is kept; with null data or empty rows, nothing is set as the
        // default.
        if (TextUtils.isEmpty(data?.selectValue)) {
            data?.rows?.let {
                if (data != null && it.isNotEmpty())
                    data.selectValue = data.rows?.get(0)?.itemid
            }
        }
        adapter.setDataList(data?.rows)
    }

    private val adapter: Adapter by lazy { Adapter(context) }

    inner class Adapter(context: Context) :
        BaseAdapter<VisitEffectEntity.RowsEntity?>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder? {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
            val holder = viewHolder as ViewHolder
            val data = if (dataList==null) null else dataList[position]
            holder.contentNumber?.text = transformLetter(position)
            holder.content?.text = if (data==null) null else data.evaluateitem
            // When both the row's itemid and selectValue are null, the row still counts as
            // selected.
            if (this@EvaluateSummaryEditSubView.data?.selectValue==(if (data==null) null else data.itemid)) {
                holder.contentLayout?.setBackgroundResource(R.drawable.evaluate_button_shape_selector_checked)
                holder.content?.setTextColor(resources.getColor(R.color.white))
            } else {
                holder.contentLayout?.setBackgroundResource(R.drawable.evaluate_button_shape_selector)
                holder.content?.setTextColor(resources.getColor(R.color.first_title_color))
            }
            holder.contentLayout?.tag = data
            holder.contentLayout?.setOnClickListener {
                this@EvaluateSummaryEditSubView.data?.selectValue = data?.itemid
                // Handler() binds to the looper of the thread handling the click, which is the
                // main thread for click listeners. next() runs 100 ms later, after
                // notifyDataSetChanged below has already been called.
                Handler().postDelayed({
                    this@EvaluateSummaryEditSubView.evaluateSummaryEditView?.next()
                }, 100)
                notifyDataSetChanged()
            }
        }

        override fun getLayoutId(): Int {

            return R.layout.evaluate_summary_sub_edit_item
        }

    }

    /**
     * Maps row positions 0 to 6 to the letters A to G; any other position, such as 8, also gets
     * "A".
     */
    private fun transformLetter(i: Int): String? {
        when (i) {
            0 -> return "A"
            1 -> return "B"
            2 -> return "C"
            3 -> return "D"
            4 -> return "E"
            5 -> return "F"
            6 -> return "G"
            else -> return "A"
        }
    }

    class ViewHolder(view: View?) : BaseViewHolder(view) {
        var contentNumber: TextView? = view?.findViewById(R.id.contentNumber)
        var content: TextView? = view?.findViewById(R.id.content)
        var contentLayout: LinearLayout? = view?.findViewById(R.id.contentLayout)

    }

}
