/*
 * Lists client contacts with a call button on each row. onBindViewHolder fills the name, position
 * and client name. It then attaches a click handler to the call button that reads the contact's
 * phone_arr. With no numbers the handler shows a toast, with one number it dials through
 * CallMobilePhoneUtils directly, and with several it opens a single-choice dialog and dials the
 * picked number.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientContactList
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils

class ClientContactListAdapter(context: Context) : BaseAdapter<ClientContactList.ContactItem>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder as ClientContactListViewHolder
        val entity = dataList?.get(position)

        holder.contactName?.text = entity?.contact_name
        // The leading bar separates the position from the name. A null position_name shows as the
        // text null.
        holder.contactPosition?.text = "| " + entity?.position_name
        holder.clientName?.text = entity?.client_name

        holder.callContacts?.setOnClickListener {

            // Read when the button is clicked, from the entity captured at this bind. A recycled
            // row therefore calls the contact of its latest bind.
            val phoneArr = entity?.phone_arr
            if (phoneArr != null && phoneArr.isNotEmpty()) {
                if (phoneArr.size > 1) {
                    // Copied into a list so the dialog rows and the index passed back to the
                    // callback follow the same order.
                    val items = phoneArr.toMutableList()
                    // Back presses and outside touches do not dismiss the dialog. In the callback,
                    // i is the chosen row, preselected at 0, and a null entry is passed on as an
                    // empty string.
                    MaterialDialog.Builder(context as Context)
                            .cancelable(false)
                            .title("选择要拨打的手机号")
                            .items(items)
                            .negativeText("取消")
                            .positiveText("确定")
                            .itemsCallbackSingleChoice(0, { materialDialog, view, i, charSequence ->
                                CallMobilePhoneUtils.callMobile(context, items[i] ?: "")
                                false
                            })
                            .build()
                            .show()

                } else {
                    CallMobilePhoneUtils.callMobile(context, phoneArr[0] ?: "")
                }

            } else {
                ToastUtils.alert(context, "没有手机号，无法拨号")
            }

        }

    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientContactListViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_contact_list_item
    }

    class ClientContactListViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var protraitImage: ImageView? = itemView?.findViewById(R.id.protraitImage)
        var contactName: TextView? = itemView?.findViewById(R.id.contactName)
        var contactPosition: TextView? = itemView?.findViewById(R.id.contactPosition)
        var clientName: TextView? = itemView?.findViewById(R.id.clientName)
        var callContacts: ImageButton? = itemView?.findViewById(R.id.callContacts)
        var unreadView: TextView? = itemView?.findViewById(R.id.conversationUnreadView)
    }
}
