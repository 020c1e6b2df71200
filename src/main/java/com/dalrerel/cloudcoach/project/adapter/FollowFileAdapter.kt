/*
 * Binds follow-up file entries into list rows, each showing the file name and an icon picked from
 * its extension. Binding stores the entity in the row's tag, and a click reads it back. The click
 * then passes the entity's preview URL and a local target path to FileUtils.showDownloadFile.
 * Subclasses can override onClickItem to change what a tap does.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.FollowFileEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.FileUtils
import java.util.Locale

/**
 * 跟进文件适配器
 */
open class FollowFileAdapter(context: Context) : BaseAdapter<FollowFileEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_follow_file_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return FileViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder as FileViewHolder
        val entity = dataList?.get(position) as FollowFileEntity

        holder.name?.text = entity.file_name
        judgeFileType(holder, entity)
        // The entity travels with the view, so the click handler needs no position lookup. The
        // listener is reset on every bind, so a recycled row always points at its current entity.
        holder.fileItem?.tag = entity
        holder.fileItem?.setOnClickListener { onClickItem(it) }
    }

    /**
     * Open so a subclass can replace the default download-and-show action while keeping the same
     * binding.
     */
    open fun onClickItem(view: View) {
        val entity = view.tag as FollowFileEntity
        viewFile(context!!, entity)
    }

    private fun viewFile(context: Context, followFileEntity: FollowFileEntity?) {
        // Keeps only the last path segment, splitting on both slash kinds: "docs/a\b.pdf" becomes
        // "b.pdf", which is then appended to the download directory.
        val fileName = "${followFileEntity?.file_name}".substringAfterLast('/').substringAfterLast('\\')
        val filePath = Constants.DOWNLOAD_PATH + fileName
        // A missing preview URL is passed on as an empty string rather than null.
        val url = followFileEntity?.preview_url ?: ""
        FileUtils.showDownloadFile(context, url, filePath)
    }

    private fun judgeFileType(holder: FileViewHolder, visitReport: FollowFileEntity) {
        val value = visitReport.file_name
        val sub: String?
        if (value != null) {
            // Takes the text after the last dot and lowercases it: "Plan.DOCX" gives "docx". With
            // no dot, lastIndexOf returns -1, so the whole name is used; "README" gives "readme"
            // and falls to the else branch.
            sub = value.substring(value.lastIndexOf(".") + 1, value.length).lowercase(Locale.getDefault())
        } else {
            sub = null
        }
        // Null or unlisted extensions clear the image, so a recycled row shows no stale icon.
        when (sub) {
            "doc", "docx" -> {
                holder.img?.setImageResource(R.mipmap.ch_follow_file_doc)
            }
            "txt" -> {
                holder.img?.setImageResource(R.mipmap.ch_follow_file_txt)
            }
            "xls", "xlsx" -> {
                holder.img?.setImageResource(R.mipmap.ch_follow_file_xls)
            }
            "ppt", "pptx" -> {
                holder.img?.setImageResource(R.mipmap.ch_follow_file_ppt)
            }
            "zip", "rar" -> {
                holder.img?.setImageResource(R.mipmap.ch_follow_file_zip)
            }
            "pdf" -> {
                holder.img?.setImageResource(R.mipmap.ch_follow_file_pdf)
            }
            else -> {
                holder.img?.setImageDrawable(null)
            }
        }
    }

    class FileViewHolder(view: View?) : BaseViewHolder(view) {
        var fileItem = view?.findViewById<LinearLayout>(R.id.fileItem)
        var name = view?.findViewById<TextView>(R.id.name)
        var img = view?.findViewById<ImageView>(R.id.img)
    }

}
