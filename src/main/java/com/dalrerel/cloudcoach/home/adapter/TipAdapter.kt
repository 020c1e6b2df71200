/*
 * Binds each tip into one text line: its project names joined by "、", then "等" when count is above
 * 2, then the tip's own name. getTipMessage builds the text, and a second loop over the same
 * projects places clickable spans at matching offsets, so both must give identical lengths.
 * Project spans open the project detail; the trailing name span and the whole row open
 * HomeTipInfoActivity with the tip id.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.TipItem
import com.dalrerel.cloudcoach.comm.model.TipProject
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.activity.HomeTipInfoActivity
import com.dalrerel.cloudcoach.home.viewholder.TipViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants

class TipAdapter(context: Context) : BaseAdapter<TipItem>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder = TipViewHolder(itemView)


    override fun getLayoutId(): Int = R.layout.ch_tip_item

    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        super.onBindViewHolder(viewHolder, i)

        val mViewHolder = viewHolder as TipViewHolder
        val tipItems = dataList
        val tipItem = tipItems?.get(i)
        var tipSize = ""
        if (tipItem?.count != null) {
            // The suffix is kept separately because its length shifts where the trailing span
            // begins.
            tipSize = if (tipItem.count!! > 2) "等" else ""
        }

        val spannableString = SpannableString(getTipMessage(tipItem, tipSize))
        // Example: projects A and B, count 3, name X give "A、B等X"; spans land on [0,2) and [2,3),
        // start ends at 3, and the trailing span covers [4,5).
        var start = 0
        var end: Int
        if (tipItem != null && tipItem.data != null) {
            val tipProjects = tipItem.data
            for (j in tipProjects!!.indices) {
                val tipProject = tipProjects[j]
                // Each span covers a name plus its following "、", so spans abut; a null name
                // counts as "null", matching what getTipMessage appends.
                val projectName = if (j != tipProjects.size - 1) tipProject?.name + "、" else tipProject?.name.toString()
                end = start + projectName.length
                // Only an empty last name gives a zero-length range, which is skipped.
                if (end != start) {
                    spannableString.setSpan(Clickable(tipProject), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                start = end
            }
        }
        // The item and its name must be non-null here or this throws. The span starts after the
        // project names and the suffix.
        spannableString.setSpan(ClickableAfterText(tipItem), start + tipSize.length, start + tipSize.length + tipItem!!.name!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mViewHolder.textDesc?.text = spannableString
        // LinkMovementMethod is what routes touches on the text to the spans' onClick handlers.
        mViewHolder.textDesc?.movementMethod = LinkMovementMethod.getInstance()
        mViewHolder.contentView?.setOnClickListener { IntentNextPage(tipItem.id) }
    }

    /**
     * The empty updateDrawState skips ClickableSpan's default link colour and underline, so the
     * tip name looks like plain text yet stays clickable.
     */
    inner class ClickableAfterText(private val tipItem: TipItem?) : ClickableSpan(), View.OnClickListener {
        override fun onClick(v: View) {
            IntentNextPage(tipItem?.id)
        }

        override fun updateDrawState(ds: TextPaint) {

        }
    }

    private fun IntentNextPage(id: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.ID, id)
        ActivityUtils.startActivity(bundle, HomeTipInfoActivity::class.java)
    }

    inner class Clickable constructor(private val tipProject: TipProject?) : ClickableSpan(), View.OnClickListener {

        override fun onClick(v: View) {
            // The cast requires an Activity context for the adapter; any other Context throws
            // here.
            AppManager.gotoProjectDetail(context as Activity, tipProject?.id)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#06A65E")
            ds.isUnderlineText = false
        }

    }

    private fun getTipMessage(tipItem: TipItem?, deng: String): String {
        val stringBuilder = StringBuilder()
        if (tipItem != null && tipItem.data != null) {
            val tipProjects = tipItem.data
            for ((index, tipProject) in tipProjects!!.withIndex()) {
                if (index > 0) {
                    stringBuilder.append("、")
                }
                stringBuilder.append(tipProject.name)
            }
        }
        return stringBuilder.append(deng + tipItem?.name).toString()
    }
}
