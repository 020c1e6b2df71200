/*
 * Shows one evaluation entry at a time from a list, with a header title, a page counter and the
 * entry itself drawn by an EvaluateSummaryEditSubView body. setData, up and next change the
 * position and then call refreshData. refreshData redraws everything from the current entry and
 * tells the bound ViewStep whether that entry is first, last or both. Because that report and the
 * body's mode are only pushed during a redraw, bindViewStep and editMode take effect on the next
 * setData, up or next call.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.model.Mode
import com.dalrerel.cloudcoach.visit.model.VisitEffectEntity

class EvaluateSummaryEditView : LinearLayout {

    /**
     * Every constructor ends in init, so the layout is inflated and the holder built however the
     * view is created.
     */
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

    var title: String? = null
    /**
     * Private copy of the entries; setData refills it, so later additions or removals on the
     * caller's list are not seen here.
     */
    private val list = ArrayList<VisitEffectEntity.EffectEntity>()
    private var holder: ViewHolder? = null
    /**
     * Index into list, clamped by up and next to 0..size-1; on an empty list next leaves it at -1.
     */
    private var position: Int = 0
    /**
     * Read only in refreshData, where it is handed to the body before the entry is set.
     */
    var editMode: Mode = Mode.EDIT
    private var viewStep: ViewStep? = null

    fun bindViewStep(viewStep: ViewStep?) {
        this.viewStep = viewStep
    }

    private fun init(context: Context) {
        orientation = LinearLayout.VERTICAL
        // Passing this as root attaches the inflated children directly under this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.visit_evaluate_summary_edit_item, this)
        holder = ViewHolder(view)
    }


    /**
     * Resets to the first entry on every call. A null list is treated as empty, and an empty list
     * redraws only the title.
     */
    fun setData(data: List<VisitEffectEntity.EffectEntity>?, title: String?) {
        list.clear()
        if (data != null) {
            list.addAll(data)
        }
        position = 0
        this.title = title
        refreshData()
    }

    fun up() {
        // Clamped at 0, so up on the first entry stays there but still redraws and re-reports
        // (true, ...).
        position--
        if (position < 0) {
            position = 0
        }
        refreshData()
    }

    fun next() {
        // With 3 entries, next from index 2 goes to 3 and is clamped back to 2; on an empty list
        // size-1 is -1, and refreshData then returns before touching the entry.
        position++
        if (position > list.size - 1) {
            position = list.size - 1
        }
        refreshData()
    }

    fun isLast(): Boolean? {
        return position == list.size - 1
    }

    private fun refreshData() {
        holder?.title?.text = title
        // An empty list has no entry to show.
        val entity = list.getOrNull(position) ?: return
        // A one-entry list is both first and last, so it reports (true, true).
        if (position == 0) {
            // The first branch wins for a one-entry list, so it reports (true, true) rather than
            // (false, true).
            viewStep?.onStep(true, list.size == 1)
        } else if (position == list.size - 1) {
            viewStep?.onStep(false, true)
        }else{
            viewStep?.onStep(false, false)
        }
        val size = list.size
        // For position 1 in a list of 4 this renders "(2/4)", with only the "2" in the highlight
        // color.
        val pageNumberString: String =
            String.format("(<font color=#FF9100>%s</font>/"+size+")", position + 1)
        val name = String.format("<font color=#FF9100>%s</font>  "+entity.classname,"【单选题】")
        holder?.pageNumber?.text = Html.fromHtml(pageNumberString)
        holder?.itemTitle?.text = Html.fromHtml(name)
        // editMode is set before setData so the body draws the entry in the current mode, and the
        // back-reference lets the body call into this view.
        holder?.body?.editMode = editMode
        holder?.body?.setData(entity)
        holder?.body?.evaluateSummaryEditView = this

    }

    interface ViewStep {
        fun onStep(isFirst:Boolean?, isEnd: Boolean?)
    }


    /**
     * Looks up the four children once; a missing id leaves that field null and the ?. calls above
     * skip it.
     */
    class ViewHolder(view: View) :
        BaseViewHolder(view) {
        var itemTitle: TextView? = null
        var title: TextView? = null
        var pageNumber: TextView? = null
        var body: EvaluateSummaryEditSubView? = null

        init {
            itemTitle = view.findViewById(R.id.itemTitle)
            body = view.findViewById(R.id.body)
            title = view.findViewById(R.id.title)
            pageNumber = view.findViewById(R.id.pageNumber)
        }
    }

}
