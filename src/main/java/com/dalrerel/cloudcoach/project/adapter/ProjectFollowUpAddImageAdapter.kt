/*
 * Shows the images attached to a follow-up as thumbnails, each with a delete button. A "paizhao"
 * entry shows a fixed add-image picture and no delete button. Every other entry loads its
 * preview_url_small through Glide, using one image both as placeholder and on error. Delete asks
 * for confirmation in a dialog, then removes the entry from dataList and refreshes the whole list.
 * setDataList replaces listData's contents, and bindData is open so subclasses can change how rows
 * are drawn.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.CommImageEntity

open class ProjectFollowUpAddImageAdapter(context: Context) : BaseAdapter<CommImageEntity>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindData(holder, position)
    }

    /**
     * Open so subclasses can replace row drawing while keeping the holder and layout.
     */
    open fun bindData(holder: BaseViewHolder, position: Int) {
        val viewHolder: ViewHolder = holder as ViewHolder
        val item: CommImageEntity? = dataList?.get(position)
        // "paizhao" 项显示默认的添加图片，不可删除
        if (item?.id == "paizhao") {
            viewHolder.imageView?.setImageResource(R.mipmap.ch_project_follow_up_add_default_image)
            // INVISIBLE rather than GONE keeps the button's space, so the add cell keeps the same
            // layout as image cells.
            viewHolder.delButton?.visibility = View.INVISIBLE
        } else {
            viewHolder.delButton?.visibility = View.VISIBLE
            // The same image is shown while loading and when the load fails.
            val options: RequestOptions = RequestOptions().centerCrop()
                .placeholder(R.mipmap.ch_project_follow_image_default_error)
                .error(R.mipmap.ch_project_follow_image_default_error)
                .centerCrop()
            val requestOptions: RequestBuilder<Drawable> = Glide.with(context!!).load(item?.preview_url_small).apply(options)
            // Throws if the layout lacks the imageView id.
            requestOptions.into(viewHolder.imageView!!)
        }

        viewHolder.delButton?.setOnClickListener { 
            MaterialDialog.Builder(context!!)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要删除吗？")
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    // Uses the position captured when this row was bound. The following full
                    // refresh rebinds every row, so later listeners capture the shifted positions.
                    dataList?.removeAt(position)
                    notifyDataSetChanged()
                }
                .onNegative{ dialog, _ ->
                    dialog.dismiss()
                }
                .build().show()
        }
    }

    class ViewHolder : BaseViewHolder {
        var imageView: ImageView? = null
        var delButton: ImageView? = null

        constructor(itemView: View) : super(itemView) {
            imageView = itemView.findViewById(R.id.imageView)
            delButton = itemView.findViewById(R.id.delButton)
        }
    }

    /**
     * Copies the given elements into listData instead of keeping the caller's list. A null
     * argument just empties it.
     */
    override fun setDataList(dataList: MutableList<CommImageEntity>?) {
        listData.clear()
        if (dataList != null) {
            this.listData.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_follow_up_add_image_item
    }
}
