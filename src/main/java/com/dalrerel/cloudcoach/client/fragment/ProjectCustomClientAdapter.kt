/*
 * Renders a list of custom project fields as titled rows, using one of two row layouts.
 * getItemViewType marks radio and multiple fields as type 1, which onCreateViewHolder inflates
 * with the checkbox layout and BoxViewHolder; every other field is type 2, with the plain layout
 * and ViewHolder. onBindViewHolder uses the same type to pick bindToolData or bindNormalData, so
 * the holder casts in those methods match the holder that was created. Choice rows also list every
 * option from the field's first attribute, with the chosen options ticked and not clickable.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.content.Context
import android.graphics.Color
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

class ProjectCustomClientAdapter(context: Context) :
    BaseAdapter<ProjectCustomBean>(context) {
    var customList: List<ProjectCustomBean>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder
        // Type 1 gets the checkbox layout for choice fields; 2 and any other value fall back to
        // the plain layout, matching the else branch in onBindViewHolder.
        when (viewType) {
            1 -> {
                val view1 =
                    inflater.inflate(
                        getCheckBoxLayoutId(), parent,
                        false
                    )
                viewHolder = getToolViewHolder(view1)
            }
            2 -> {
                val view2 =
                    inflater.inflate(
                        getLayoutId(), parent,
                        false
                    )
                viewHolder = getViewHolder(view2)
            }
            else -> {
                val view =
                    inflater.inflate(
                        getLayoutId(), parent,
                        false
                    )
                viewHolder = getViewHolder(view)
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

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The type is recomputed from the bound item, so the holder created for that type is the
        // one the bind method casts.
        val viewType = getItemViewType(position)
        when (viewType) {
            1 -> {
                bindToolData(holder, position)
            }
            2 -> {
                bindNormalData(holder, position)
            }
            else -> {
                bindNormalData(holder, position)
            }
        }
    }

    fun bindNormalData(holder: BaseViewHolder, position: Int) {
        // position is expected to index the adapter's current dataList.
        val bean: ProjectCustomBean? = dataList?.get(position)
        val h = holder as ViewHolder
        // Header rows use larger vertical padding and a grey background; both branches set the
        // background so a recycled row never keeps the other colour.
        if (bean != null && bean.isHeaderName() == true) {
            h.textTitle?.setPadding(10, 15, 15, 15)
            h.textTitle?.text = bean.getField_caption()
            h.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"))
        } else {
            h.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            h.textTitle?.setPadding(10, 8, 15, 8)
            // is_required is compared as the string "1"; for such fields the HTML line below sets
            // the final title, a red star followed by the caption in grey.
            if (bean?.is_required() == "1") {
                if (bean?.getField_type() == "percent") {
                    h.textTitle?.text = "*" + bean?.getField_caption() + "(%)"
                } else {
                    h.textTitle?.text = "*" + bean?.getField_caption()
                }
                val field_title_text =
                    "<font color=#FF0000>*</font>" + "<font color=#8c8c8c>" + bean?.getField_caption() + "</font>"
                h.textTitle?.text =
                    Html.fromHtml(field_title_text)
            } else {
                if (bean?.getField_type() == "percent") {
                    h.textTitle?.text = bean?.getField_caption() + "(%)"
                } else {
                    h.textTitle?.text = bean?.getField_caption()
                }
            }
        }
        // The value is set on every row, headers included.
        h.textCaption?.text = bean?.getField_value()
    }

    fun bindToolData(holder: BaseViewHolder, position: Int) {
        val bean: ProjectCustomBean? = dataList?.get(position)
        val h = holder as BoxViewHolder
        if (bean != null && bean.isHeaderName() == true) {
            h.textTitle?.setPadding(10, 15, 15, 15)
            h.textTitle?.text = bean.getField_caption()
        } else {
            h.textTitle?.setPadding(10, 15, 15, 15)
            if (bean?.is_required() == "1") {
                if (bean?.getField_type() == "percent") {
                    h.textTitle?.text = "*" + bean?.getField_caption() + "(%)"
                } else {
                    h.textTitle?.text = "*" + bean?.getField_caption()
                }
                // This builds the HTML from the text already shown, without its leading "*". For a
                // required percent field "Rate", that gives a red "*" and then grey "Rate(%)".
                val field_title_text =
                    "<font color=#FF0000>*</font>" + "<font color=#8c8c8c>" + h.textTitle?.text?.toString()?.removePrefix("*") + "</font>"
                h.textTitle?.text = Html.fromHtml(field_title_text)
            } else {
                if (bean?.getField_type() == "percent") {
                    h.textTitle?.text = bean?.getField_caption() + "(%)"
                } else {
                    h.textTitle?.text = bean?.getField_caption()
                }
            }
        }
        // The row's own checkbox is always ticked here; only the option boxes added below vary.
        h.checked?.isChecked = true
        h.textContent?.text = bean?.getField_value()
        // Options come from the value of the first attribute, parsed as a JSON array of name and
        // value entries.
        val att_param: String? = bean?.getField_attr()?.get(0)?.getValue()
        val fieldAttrList: List<ProjectRadioValueBean>? =
            JSONExtension.parseArray(att_param, ProjectRadioValueBean::class.java)
        // Cleared before adding options because a recycled holder still holds the option views of
        // the row it showed before.
        h.checkInfoView?.removeAllViews()
        if (fieldAttrList != null) {
            for (v in fieldAttrList) {
                val view =
                    inflater.inflate(R.layout.ch_project_custom_radio_item, null, false)
                val h1 = BoxViewHolder(view)
                val str: String? = bean?.getField_value()
                // The stored value is a comma-separated list of chosen option values. For value
                // "a,c" and options a, b, c, boxes a and c are ticked and b stays clear.
                val radioContentArray: List<String>? = str?.split(",")
                val count = if (radioContentArray != null) radioContentArray.size else 0
                // Reset first, so the box ends up ticked only when some entry of the split value
                // equals this option's value exactly, with no trimming.
                h1.checked?.isChecked = false
                if (count > 0) {
                    for (i in 0 until count) {
                        if (v.getValue() == radioContentArray?.get(i)) {
                            h1.checked?.isChecked = true
                        }
                    }
                }
                h1.textContent?.text = v.getName()
                // Option boxes only display the selection and do not react to taps.
                h1.checked?.isClickable = false
                if (h.checkInfoView != null) {
                    h.checkInfoView!!.addView(view)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_custom_item
    }

    private fun getCheckBoxLayoutId(): Int {
        return R.layout.ch_client_custom_checkbox_item
    }

    /**
     * Reads the field_type property; anything other than radio or multiple, including a null bean,
     * is type 2.
     */
    override fun getItemViewType(position: Int): Int {
        val bean: ProjectCustomBean? = dataList?.get(position)
        if (bean?.field_type == RADIO_TYPE || bean?.field_type == MULTIPLE_TYPE) {
            return 1
        } else {
            return 2
        }
    }

    /**
     * Holder for the plain layout: a title, plus a caption that shows the field value.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
        var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
    }

    /**
     * Holder for the checkbox layout; also reused for each inflated option view, where only
     * checked and textContent are set.
     */
    class BoxViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
        var checked: CheckBox? = itemView?.findViewById(R.id.checked)
        var textContent: TextView? = itemView?.findViewById(R.id.textContent)
        var checkInfoView: FlowLayout? = itemView?.findViewById(R.id.checkInfoView)
    }

    /**
     * field_type values that select the checkbox layout in getItemViewType.
     */
    companion object {
        const val MULTIPLE_TYPE = "multiple"
        const val RADIO_TYPE = "radio"
    }
}
