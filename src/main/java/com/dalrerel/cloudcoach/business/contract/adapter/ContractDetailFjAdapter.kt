/*
 * Shows a contract's attachment tiles and reports taps through EventBus rather than through
 * callbacks. An item whose isLocationImage() is true is drawn as a fixed icon that posts an upload
 * event. Every other item shows its picture plus a delete button that posts a delete event
 * carrying that item. Pictures come from the local path via Glide, or from preview_url via
 * PhotoManager when the path is empty.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailFjModel
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractDetailFjViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import android.view.View
import org.greenrobot.eventbus.EventBus

class ContractDetailFjAdapter(context: Context) :
    BaseAdapter<ContractDetailFjModel.FilesEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_contract_detail_fj_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractDetailFjViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val contractdetailVH = holder as ContractDetailFjViewHolder
        val fj = dataList?.get(position)

        if (fj?.isLocationImage() == true) {
            contractdetailVH.fileImage?.setImageResource(R.mipmap.ch_detail_fj)
            // Visibility and listeners are set on both branches at every bind, because recycled
            // rows would otherwise keep another item's state.
            contractdetailVH.deleteImage?.visibility = View.GONE
        } else {
            contractdetailVH.deleteImage?.visibility = View.VISIBLE
            // A non-empty path is loaded with Glide, which shows the error image while loading and
            // on failure; an empty path falls back to preview_url.
            if (fj?.path != "") {
                val requestOptions = RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.ch_project_follow_image_default_error)
                    .error(R.mipmap.ch_project_follow_image_default_error)
                    .centerCrop()
                Glide.with(context!!).load(fj?.path).apply(requestOptions)
                    .into(contractdetailVH.fileImage!!)
            } else {
                PhotoManager.setImage(context!!, contractdetailVH.fileImage, fj?.preview_url)
            }

        }
        if (fj?.isLocationImage() == true) {
            contractdetailVH.fileImage?.setOnClickListener {
                EventBus.getDefault().post(Event.ContractDetailUploadFjImage())
            }
        } else {
            // Clearing the listener stops a recycled upload tile from posting upload events for an
            // attachment.
            contractdetailVH.fileImage?.setOnClickListener(null)
            contractdetailVH.deleteImage?.setOnClickListener {
                EventBus.getDefault().post(Event.ContractDetailDeleteFjImage(fj!!))
            }
        }
    }

}
