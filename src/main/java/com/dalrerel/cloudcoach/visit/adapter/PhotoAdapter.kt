package com.dalrerel.cloudcoach.visit.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager

import me.iwf.photopicker.PhotoPreview

class PhotoAdapter(context: Context) : BaseAdapter<String?>(context) {
    private var isLocalPath = false
    private var canDel = true
    private val bigList = ArrayList<String?>()
    override fun getLayoutId(): Int {
        return R.layout.selected_photo_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PhotoHolder(itemView)
    }



    fun setLocalPath(localPath: Boolean) {
        isLocalPath = localPath
    }

    fun setCanDel(canDel: Boolean) {
        this.canDel = canDel
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the preview. The
     * tapped position is reused as the preview's start index, so entries here should line up with
     * dataList.
     */
    fun setBigList(bigList: List<String?>) {
        this.bigList.clear()
        this.bigList.addAll(bigList)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val photoHolder = holder as PhotoHolder
        val url = dataList?.get(position)
        if (isLocalPath) {
            PhotoManager.setBigImg(context!!, photoHolder.img, "file://" + url)
        } else {
            PhotoManager.setBigImg(context!!, photoHolder.img, url)
        }
        photoHolder.img?.setOnClickListener {
            // Preview the large images when provided, otherwise the listed ones
            if (bigList.isNotEmpty()) {
                PhotoPreview.builder()
                    .setCurrentItem(position)
                    .setPhotos(bigList)
                    .setShowDeleteButton(canDel)
                    .start(context as Activity)
            } else {
                PhotoPreview.builder()
                    .setCurrentItem(position)
                    .setPhotos(dataList as ArrayList<String?>)
                    .setShowDeleteButton(canDel)
                    .start(context as Activity)
            }
        }
    }

    class PhotoHolder(itemView: View?) : BaseViewHolder(itemView) {
        var img: ImageView? = itemView?.findViewById(R.id.img)
    }
}
