/*
 * Builds a vertical list of funnel value rows: addItem inflates one row per FunnelValue, shows its
 * title and value, and appends it, while clear removes every row; no click handling is attached to
 * the rows here.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

class FunnelAdviseView : LinearLayout {
    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(this.context) }

    constructor(context: Context) : super(context) {
        // Rows are inflated without a parent, so vertical orientation gives each one default
        // match_parent width and wrap_content height in addView.
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL

    }

    private var textWatcher: TextWatcher? = null

    private var filedCaption: HashMap<String, String> = HashMap()

    /**
     * 设置控件最小的宽度
     */
    var minEms = 4;

    private var fieldList: ArrayList<FieldDescEntity> = arrayListOf()


    private var click: OnClickListener? = null
    override fun setOnClickListener(l: OnClickListener?) {
        click = l
    }


    fun addItem(item: ProjectDetailBean.FunnelValue) {
        val view = layoutInflater.inflate(R.layout.ch_project_funnel_value_item, null)
        val textCaption: TextView? = view?.findViewById(R.id.textCaption)

        // Tagging the row with its FunnelValue lets code that holds the view read the entity back.
        view.tag = item
        // Title and value are joined with no separator, so title "Stage " and value "3" show
        // "Stage 3"; any spacing must already be in the data.
        textCaption?.text = item.title+item.value
        addView(view)
    }

    /**
     * addItem never removes rows, so clear must run before a refill.
     */
    fun clear() {
        removeAllViews()
    }


    interface TextWatcher {
        fun beforeTextChanged(fieldName: String, s: CharSequence, start: Int, count: Int, after: Int)

        fun onTextChanged(fieldName: String, s: CharSequence, start: Int, before: Int, count: Int)

        fun afterTextChanged(fieldName: String, s: Editable)
    }
}
