/*
 * Shows follow-up categories as coloured tags and lets the user select them, or, in edit mode,
 * mark them for deletion. onBindViewHolder styles each tag by its id and then hands off to
 * bindData or bindCanEditData, depending on canEditType. Those methods install click listeners
 * that flip the item's own selectedType or editDelType flags and then call notifyDataSetChanged.
 * The flags therefore live on the entities in dataList, and every rebind reads them back. The
 * entry whose addType is true opens ProjectFollowUpAddClassifyActivity in normal mode and is
 * hidden in edit mode.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddClassifyActivity
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity

class ProjectFollowSelectClassifyAdapter(context: Context) : BaseAdapter<FollowClassifyEntity>(context) {
    /**
     * Read on every bind and never changed here, so a new value shows only once the list is next
     * rebound.
     */
    var canEditType = false

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val viewHolder: ViewHolder = holder as ViewHolder
        // If dataList is null, item is null and every item?. check below fails, so the row gets a
        // null name and the fallback "other" style.
        val item: FollowClassifyEntity? = dataList?.get(position)

        viewHolder.textClassifyName?.text = item?.name
        viewHolder.textClassifyName?.visibility = View.VISIBLE

        // 按跟进分类 id 设置背景和文字颜色
        if (item?.addType == true) {
          viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_normal_shape)
          viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_default_text_color))
        } else {
            // Ids "1" to "4" each get their own drawable and colour. "5", any unknown id and a
            // null id all share the "other" style.
            when (item?.id) {
                "1" -> {
                    viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_visit_background)
                    viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_visit_text_color))
                }
                "2" -> {
                    viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_contact_background)
                    viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_contact_text_color))
                }
                "3" -> {
                    viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_business_background)
                    viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_business_text_color))
                }
                "4" -> {
                    viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_scheme_background)
                    viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_scheme_text_color))
                }
                "5" -> {
                    viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_other_background)
                    viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_other_text_color))
                }
                else->{
                    viewHolder.textClassifyName?.setBackgroundResource(R.drawable.ch_follow_classify_other_background)
                    viewHolder.textClassifyName?.setTextColor(getColorInt(R.color.follow_classify_other_text_color))
                }
            }
        }

        // Selection is set in both branches because views are recycled. Otherwise a reused view
        // would keep the previous item's selected state.
        if (item?.selectedType == true) {
            viewHolder.textClassifyName?.isSelected = true
        } else {
            viewHolder.textClassifyName?.isSelected = false
        }

        // Chooses which of the two bind methods sets the checkbox and click behaviour for this
        // row.
        if (canEditType) {
            bindCanEditData(item, viewHolder)
        } else {
            bindData(item, viewHolder)
        }

    }

    private fun bindData(item: FollowClassifyEntity?, viewHolder: ViewHolder) {
        // Normal mode never shows the delete checkbox.
        viewHolder.checkbox?.visibility = View.GONE

        // The listener is reinstalled on every bind, so it captures the item currently shown in
        // this recycled view.
        viewHolder.itemLayout?.setOnClickListener {
            if (item?.addType == true) {// 添加

                val bundle = Bundle()
                // Sends an empty extras bundle, and the two zeros go in as the enter and exit
                // animation arguments. The cast requires the adapter to be built with an Activity
                // context.
                ActivityUtils.startActivity(bundle, context as Activity, ProjectFollowUpAddClassifyActivity::class.java,0,0)

            } else {
                // Plain toggle with no single-choice rule, so any number of categories can be
                // selected at once.
                if (item?.selectedType == true) {
                    item.selectedType = false
                }else {
                    item?.selectedType = true
                }
                // Rebinds every row so the toggled tag redraws its selected state.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Edit mode hides the add entry and shows a deletion checkbox only for ids other than "1" to
     * "4".
     */
    private fun bindCanEditData(item: FollowClassifyEntity?, viewHolder: ViewHolder) {
        if (item?.addType == true) {// 添加
            viewHolder.textClassifyName?.visibility = View.GONE
            viewHolder.checkbox?.visibility = View.GONE
        } else {
            viewHolder.textClassifyName?.visibility = View.VISIBLE

            // "5" and unknown ids show the checkbox, and "1" to "4" hide it.
            when (item?.id){
                "1" -> viewHolder.checkbox?.visibility = View.GONE
                "2" -> viewHolder.checkbox?.visibility = View.GONE
                "3" -> viewHolder.checkbox?.visibility = View.GONE
                "4" -> viewHolder.checkbox?.visibility = View.GONE
                "5" -> viewHolder.checkbox?.visibility = View.VISIBLE
                else -> viewHolder.checkbox?.visibility = View.VISIBLE
            }

        }

        // The icon mirrors the item's deletion mark on each bind.
        if (item?.editDelType == true) {
            viewHolder.checkbox?.setImageResource(getCheckResId())
        } else {
            viewHolder.checkbox?.setImageResource(getUnCheckResId())
        }

        // A marked item is always unmarked. An unmarked one becomes marked only if its id is not
        // "1" to "4". For example, tapping id "2" leaves it false, while tapping "5" sets it true.
        viewHolder.itemLayout?.setOnClickListener {
            if (item?.editDelType == true) {
                item.editDelType = false
            } else {
                when (item?.id){
                    "1" -> item?.editDelType = false
                    "2" -> item?.editDelType = false
                    "3" -> item?.editDelType = false
                    "4" -> item?.editDelType = false
                    "5" -> item?.editDelType = true
                    else -> item?.editDelType = true
                }
            }

            // Refreshes all rows so the checkbox icon reflects the new flag.
            notifyDataSetChanged()
        }
    }

    private fun getColorInt(intColor: Int): Int {
        // Turns a colour resource id into its colour int. It throws if the adapter's context is
        // null.
        return context!!.resources.getColor(intColor)
    }

    private fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    private fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_selected_ico
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_follow_classify_item
    }


    /**
     * Caches the row's three views, found once when the holder is created. Each field is null if
     * the layout lacks that id.
     */
    class ViewHolder : BaseViewHolder {
        var itemLayout: RelativeLayout?= null
        var textClassifyName: TextView? = null
        var checkbox: ImageView? = null

        constructor(itemView: View) : super(itemView) {
            this.itemLayout = itemView.findViewById(R.id.itemLayout)
            this.textClassifyName = itemView.findViewById(R.id.textClassifyName)
            this.checkbox = itemView.findViewById(R.id.checkbox)
        }
    }
}
