/*
 * Shows attachment thumbnails. An entry flagged isLocationImage is an add tile: it shows a default
 * image, has no delete button, and passes taps to the registered CallBack. Other entries load a
 * local path with Glide, or the remote preview_url through PhotoManager when the path is empty.
 * They show a delete button unless isScheduleDetail is set, and post deletion by position on the
 * EventBus. Tapping a thumbnail opens a full-screen ImagePreview of that single image.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.schedule.viewHolder.ScheduleDetailFjViewHolder
import org.greenrobot.eventbus.EventBus

class ScheduleDetailFjAdapter(context: Context) : BaseAdapter<ScheduleDetailFjModel.FilesEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_detail_fj_item_layout
    }

    override fun getViewHolder(view: View): BaseViewHolder {
        return ScheduleDetailFjViewHolder(view)
    }

    /**
     * Set through setCallBack. Until it is set, taps on the add tile do nothing.
     */
    private var callBack: CallBack? = null

    fun setCallBack(value: CallBack) {
        callBack = value
    }

    /**
     * When true, every delete button stays hidden. It must be set before binding, or followed by a
     * refresh, to take effect.
     */
    var isScheduleDetail: Boolean = false

    interface CallBack {
        fun clicikFileImage()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var viewHolder = holder as ScheduleDetailFjViewHolder
        var entity = dataList?.get(position)
        // A null entry fails this check and is bound as a normal attachment.
        if (entity?.isLocationImage == true) {
            viewHolder.fileImage?.setImageResource(R.mipmap.ch_project_follow_up_add_default_image)
            viewHolder.deleteImage?.visibility = View.GONE
            viewHolder.fileImage?.setOnClickListener {
                callBack?.clicikFileImage()
            }
        } else {
            if (isScheduleDetail) {
                viewHolder.deleteImage?.visibility = View.GONE
            } else {
                viewHolder.deleteImage?.visibility = View.VISIBLE
            }
            viewHolder.deleteImage?.setOnClickListener {
                // Sends the position captured at bind time, so the subscriber removes by list
                // index and the adapter must be refreshed afterwards.
                EventBus.getDefault().post(Event.ScheduleDetailDeleteFjImage(position))
            }
            var path = entity?.path
            // Only the empty string is excluded, so a null path also takes the Glide branch.
            if (path != "") {
                val requestOptions = RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.ch_project_follow_image_default_error)
                        .error(R.mipmap.ch_project_follow_image_default_error)
                        .centerCrop()
                // context must be non-null here, or the `!!` throws.
                Glide.with(context!!)
                        .load(path)
                        .apply(requestOptions)
                        .into(viewHolder.fileImage!!)
            } else {
                // An empty local path means the file exists only remotely, so its preview_url is
                // loaded instead.
                PhotoManager.setImage(context!!, viewHolder.fileImage, entity?.preview_url)
            }
            viewHolder.fileImage?.setOnClickListener {
                val list: ArrayList<String> = ArrayList()
                // A null preview_url falls back to the local path in the preview list.
                val url = (entity?.preview_url ?: path).toString()
                list.add(url)
                onClickImage(position, url, list)
            }
        }

    }

    fun onClickImage(position: Int, url: String, urlList: List<String>) {
        // The cast only succeeds for an ArrayList, which the tap handler above always builds.
        val urls = urlList as ArrayList<String>

        // The preview starts at index 0 of the list. The context must be an Activity, or the cast
        // throws.
        ImagePreview.getInstance()
                .setContext(context as Activity)
                .setIndex(0)
                .setImageList(urls)
                .setShowDownButton(true)
                .setShowOriginButton(true)
                .setFolderName("BigImageViewDownload")
                .setScaleLevel(1, 3, 8)
                .setZoomTransitionDuration(500)
                .start()
    }
}
