/*
 * Renders project custom fields as two kinds of row: plain label-and-value rows, and rows that
 * list a field's options with the chosen ones ticked. getItemViewType sorts each item by
 * field_type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * works out the type again to send the row to bindNormalData or bindToolData, which cast the
 * holder to match. Both binders use the same title rules: header items get a small indent and the
 * bare caption, while other fields get a deeper indent, a red asterisk when required, or a "(%)"
 * suffix when optional and of percent type.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.nex3z.flowlayout.FlowLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectRadioValueBean

class ProjectCustomAdapter : BaseAdapter<ProjectCustomBean> {
    var customList: List<ProjectCustomBean>? = null

    constructor(context: Context) : super(context) {}

    /**
     * "radio" and "multiple" items map to type 1; any other field_type maps to type 2, and so does
     * a null item or type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList?.get(position)?.field_type) {
            RADIO_TYPE, MULTIPLE_TYPE -> 1
            else -> 2
        }
    }

    /**
     * The layout chosen here must match the holder class, because the bind methods cast the holder
     * without checking it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder
        viewHolder = when (viewType) {
            1 -> {
                var view =
                    inflater.inflate(getCheckBoxLayoutId(), parent, false)
                getToolViewHolder(view)
            }
            else -> {
                var view = inflater.inflate(getLayoutId(), parent, false)
                getViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return BoxViewHolder(itemView)
    }

    /**
     * The type is worked out again from the same item, so the holder cast in each bind method
     * lines up with the holder created for that type.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> bindToolData(holder, position)
            else -> bindNormalData(holder, position)
        }
    }

    /*
          数据显示普通格式
         */
    fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val item = dataList?.get(position)
        (holder as ViewHolder).run {
            when {
                (item?.isHeaderName ?: false) -> {
                    // setPadding takes pixels, so a header starts 20 px from the left and field
                    // titles 50 px, which indents fields under their header.
                    holder.textTitle?.setPadding(20, 15, 15, 15)
                    holder.textTitle?.text = item?.field_caption
                }
                else -> {
                    holder.textTitle?.setPadding(50, 15, 15, 15)
                    if (item?.is_required == "1") {
                        if (item?.field_type == "percent") {
                            holder.textTitle?.text = "*${item?.field_caption}(%):"
                        } else {
                            holder.textTitle?.text = "*${item?.field_caption}:"
                        }
                        // This HTML label replaces the text set just above, so a required row
                        // shows a red asterisk followed by the caption in dark grey.
                        var info =
                            "<font color=#FF0000>*</font><font color=#323232>${item?.field_caption}</font>"
                        holder.textTitle?.text = Html.fromHtml(info)
                    } else {
                        if (item?.field_type == "percent") {
                            holder.textTitle?.text = "${item?.field_caption}(%):"
                        } else {
                            holder.textTitle?.text = "${item?.field_caption}:"
                        }
                    }
                }
            }
            // For plain rows the stored value is shown as it is; there is no option lookup.
            holder.textCaption?.text = item?.field_value
        }

    }

    /*
    展示单选，多选的数据
     */
    fun bindToolData(holder: BaseViewHolder, position: Int) {
        val item = dataList?.get(position)
        (holder as BoxViewHolder).run {
            when {
                (item?.isHeaderName ?: false) -> {
                    holder.textTitle?.setPadding(20, 15, 15, 15)
                    holder.textTitle?.text = item?.field_caption

                }
                else -> {
                    holder.textTitle?.setPadding(50, 15, 15, 15)
                    if (item?.is_required == "1") {
                        if (item?.field_type == "percent") {
                            holder.textTitle?.text = "*${item?.field_caption}(%):"
                        } else {
                            holder.textTitle?.text = "*${item?.field_caption}:"
                        }
                        var info =
                            "<font color=#FF0000>*</font><font color=#323232>${item?.field_caption}</font>"
                        holder.textTitle?.text = Html.fromHtml(info)
                    } else {
                        if (item?.field_type == "percent") {
                            holder.textTitle?.text = "${item?.field_caption}(%):"
                        } else {
                            holder.textTitle?.text = "${item?.field_caption}:"
                        }
                    }
                }
            }
            holder.checked?.isChecked = true
            holder.textContent?.text = item?.field_value
            // The option list is a JSON array held in the value of the first field_attr entry; a
            // null result from parsing leaves the row with no options.
            var info = item?.field_attr?.get(0)?.value
            var radioList = JSONExtension.parseArray(info, ProjectRadioValueBean::class.java)
            // Holders are recycled, so option views from an earlier bind are cleared first;
            // without this, options would pile up on every rebind.
            checkInfoView?.removeAllViews()
            radioList?.let {
                for (index in it.indices) {
                    var radioItem = it[index]
                    // Each option is inflated without a parent, and addView below attaches it to
                    // the FlowLayout.
                    var itemView =
                        inflater.inflate(R.layout.ch_project_custom_radio_item, null, false)
                    // BoxViewHolder is reused only to find the option view's checked,
                    // checkedSquare and textContent children.
                    var viewHolder = BoxViewHolder(itemView)
                    //多选多个
                    var list = item?.field_value?.split(",")
                    var size = list?.size ?: 0
                    // Radio options show the round checkbox and hide the square one; every other
                    // type in this row kind does the opposite.
                    if (item?.field_type == RADIO_TYPE) {
                        viewHolder.run {
                            checked?.visibility = View.VISIBLE
                            checkedSquare?.visibility = View.GONE
                            checked?.isChecked = false
                            for (i in 0 until size) {
                                if (radioItem.value == list?.get(i)) {
                                    checked?.isChecked = true
                                }
                            }
                            textContent?.text = radioItem.name
                            // The checkboxes only display the saved choice; turning off clicks
                            // keeps the user from changing it here.
                            checked?.isClickable = false

                        }
                    } else {
                        viewHolder.run {
                            checked?.visibility = View.GONE
                            checkedSquare?.visibility = View.VISIBLE
                            checkedSquare?.isChecked = false
                            //多选多个
                            for (i in 0 until size) {
                                if (radioItem.value == list?.get(i)) {
                                    checkedSquare?.isChecked = true
                                }
                            }
                            textContent?.text = radioItem.name
                            checkedSquare?.isClickable = false
                        }
                    }
                    checkInfoView?.addView(itemView)
                }
            }
        }
    }

    /**
     * Holder for plain rows; views are looked up once at creation and stay null if the layout
     * lacks an id.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = null
        var textCaption: TextView? = null

        init {
            textTitle = itemView?.findViewById(R.id.textTitle)
            textCaption = itemView?.findViewById(R.id.textCaption)
        }
    }

    /**
     * Holder used both for the option row and for each inflated option entry; a field stays null
     * if that layout has no matching id.
     */
    class BoxViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = null
        var checked: CheckBox? = null
        var checkedSquare: CheckBox? = null
        var textContent: TextView? = null
        var checkInfoView: FlowLayout? = null


        init {
            textTitle = itemView?.findViewById(R.id.textTitle)
            checked = itemView?.findViewById(R.id.checked)
            checkedSquare = itemView?.findViewById(R.id.checkedSquare)
            textContent = itemView?.findViewById(R.id.textContent)
            checkInfoView = itemView?.findViewById(R.id.checkInfoView)
        }
    }

    private fun getCheckBoxLayoutId(): Int {
        return R.layout.ch_project_custom_checkbox_item
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_custom_item
    }

    /**
     * These strings are compared with field_type to pick the row type and the checkbox style.
     */
    companion object {
        /**
         * 单选
         */
        const val RADIO_TYPE = "radio"

        /**
         * 多选
         */
        const val MULTIPLE_TYPE = "multiple"
    }
}
