package com.dalrerel.cloudcoach.res.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.activity.ResTagListActivity
import com.dalrerel.cloudcoach.res.entity.ResTagEntity
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

/**
 * Shows tags as text chips. An entry with id "-1" acts as an entry button that opens
 * ResTagListActivity for result, and every other chip toggles its membership in checkedData, up to
 * three tags. Each bind recomputes the label, background and text color from checkedData. A click
 * that changes the selection calls notifyDataSetChanged, so every row re-reads that state. Setting
 * isLookScore gives rows the selected background and attaches no click handler.
 */
class TagAdapter(context: Context) : BaseAdapter<ResTagEntity>(context) {
    /**
     * Keyed by tag id; the values are copied into the bundle when the "-1" entry is tapped.
     */
    var checkedData: HashMap<String, ResTagEntity> = HashMap()
    /**
     * Forwarded in the bundle to ResTagListActivity as is, including null.
     */
    var visitId: String? = null
    var expertId: String? = null
    /**
     * When true, every row gets the selected background and no click listener is set.
     */
    var isLookScore = false
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int = R.layout.ch_res_tag_item

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList?.get(position)
        val mHolder = holder as ViewHolder
        // A missing count shows as 0: a tag named A with a null sel_num renders as A, then (0) on
        // a new line.
        val sel_num = if (item?.sel_num == null) 0 else item.sel_num
        // The "-1" entry shows its bare name without a count.
        if (item?.id != "-1") {
            if (mHolder.textName != null) {
                mHolder.textName?.setText(item?.name + "\n(" + sel_num + ")")
            }
        } else {
            if (mHolder.textName != null) {
                mHolder.textName?.setText(item?.name)
            }
        }
        if (item?.id == "-1") {
            if (mHolder.textName != null) {
                mHolder.textName?.setBackground(context?.getResources()?.getDrawable(R.drawable.ch_res_all_tag_back))
            }
            if (mHolder.textName != null) {
                mHolder.textName?.setTextColor(Color.parseColor("#ff8f02"))
            }
        } else {
            if (checkedData.containsKey(item?.id)) {
                if (mHolder.textName != null) {
                    mHolder.textName?.setBackground(context?.getResources()?.getDrawable(R.drawable.ch_res_tag_select_back))
                }
                if (mHolder.textName != null) {
                    mHolder.textName?.setTextColor(Color.parseColor("#ffffff"))
                }
            } else {
                if (mHolder.textName != null) {
                    mHolder.textName?.setBackground(context?.getResources()?.getDrawable(R.drawable.ch_res_tag_normal_back))
                }
                if (mHolder.textName != null) {
                    mHolder.textName?.setTextColor(Color.parseColor("#191c25"))
                }
            }
        }
        // Overrides the background chosen above but keeps the text color picked from the selection
        // state.
        if (isLookScore) {
            mHolder.textName?.background = context?.resources?.getDrawable(R.drawable.ch_res_tag_select_back)
        } else {
            // The listener captures this position's item and is reassigned on every bind, so a
            // recycled view acts on its current item.
            mHolder.textName?.setOnClickListener { v ->
                if (item?.id == "-1") {
                    // Copies the selection into an ArrayList so the bundle can store it as a
                    // Serializable.
                    val data: MutableList<ResTagEntity?> = ArrayList<ResTagEntity?>()
                    val values: Collection<ResTagEntity> = checkedData.values
                    data.addAll(values)
                    val bundle = Bundle()
                    bundle.putSerializable(Constants.DATA_KEY, data as Serializable?)
                    bundle.putString(Constants.VISIT_ID, visitId)
                    bundle.putString(Constants.EXPERT_ID, expertId)
                    val intent = Intent()
                    intent.setClass(context!!, ResTagListActivity::class.java)
                    intent.putExtras(bundle)
                    (context as Activity).startActivityForResult(intent, 1)
                    return@setOnClickListener
                }

                // Tapping a selected tag removes it; an unselected tag is added unless three are
                // already chosen, in which case a dialog is shown and the selection stays as it
                // was.
                if (checkedData.containsKey(item?.id)) {
                    checkedData.remove(item?.id)
                } else {
                    if (checkedData.size == 3) {
                        AppManager.showCommDialogMessage(context, "最多只能选择3个标签")
                        return@setOnClickListener
                    }
                    checkedData.put(item?.id ?: "", item!!)
                }
                // Rebinds all rows so backgrounds and colors follow the new selection.
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textName: TextView? = null

        init {
            // Found once per holder; the null checks in onBindViewHolder cover layouts without
            // textName.
            textName = itemView.findViewById<TextView>(R.id.textName)

        }
    }
}
