/*
 * Renders a list of ShareMemberModel entries as rows with name, position, phone and a portrait.
 * getViewHolder wraps the row view in ClientParticipantListViewHolder, which looks its views up
 * once. onBindViewHolder then fills the text from the item at the bound position and hands the
 * portrait view to PhotoManager along with a URL from HeadUtils.getHeadUrl.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

class ClientParticipantListAdapter(context: Context) :
    BaseAdapter<ShareMemberModel>(context) {


    class ClientParticipantListViewHolder(itemView: View?) :
        BaseViewHolder(itemView) {
        var protraitImage: ImageView?
        var contactName: TextView?
        var contactPosition: TextView?
        var contactPhone: TextView?
        var contactItemLayout: ViewGroup?

        init {
            protraitImage = itemView?.findViewById(R.id.protraitImage)
            contactName = itemView?.findViewById(R.id.contactName)
            contactPosition = itemView?.findViewById(R.id.contactPosition)
            contactPhone = itemView?.findViewById(R.id.contactPhone)
            contactItemLayout = itemView?.findViewById(R.id.contactItemLayout)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientParticipantListViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds only for holders built by getViewHolder; any other holder type throws
        // ClassCastException. A null list or item leaves the three text fields empty.
        val contactViewHolder = holder as ClientParticipantListViewHolder
        val item = dataList?.get(position)

        contactViewHolder.contactName?.text = item?.realname
        contactViewHolder.contactPosition?.text = item?.position_name
        contactViewHolder.contactPhone?.text = item?.phone

        // This call has no null guard: the as casts throw if context or protraitImage is null, so
        // the row layout must contain protraitImage.
        PhotoManager.getInstance().setGroupImage(
            context as Context,
            contactViewHolder.protraitImage as ImageView,
            HeadUtils.getHeadUrl(item?.head)
        )
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_client_participant_list_item;
    }

}
