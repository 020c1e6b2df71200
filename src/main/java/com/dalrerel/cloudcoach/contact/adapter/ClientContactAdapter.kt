/*
 * Binds contact rows: each shows the name, client, position, department, owner, owning department,
 * creation and edit times, and a call button. onBindViewHolder takes the item at the position from
 * dataList and fills the text views. It also attaches fresh click handlers on every bind. The call
 * button dials at once when the contact has one number, opens a single-choice dialog when it has
 * several, and shows a toast when it has none.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewholder.ClientContactViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactListEntity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils

class ClientContactAdapter(context: Context): BaseAdapter<ContactListEntity.DataDTO.ListDTO>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientContactViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_contact_list_item;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The cast holds because getViewHolder creates only ClientContactViewHolder instances.
        val viewHolder = holder as ClientContactViewHolder
        val bean = dataList?.get(position)
        // A null name shows as blank text rather than the word null.
        viewHolder.contactName?.setText(if (bean?.name != null)  "${bean.name}" else "")
        viewHolder.clientName?.setText(bean?.client_name_app)
        viewHolder.contactPositionView?.setText("职位：${bean?.positionName}")
        viewHolder.contactDepNameView?.setText("部门：${bean?.dep}")
        viewHolder.realNameView?.setText("负责人：${bean?.realname}")
        viewHolder.depNameView?.setText("所属部门：${bean?.depName}")
        viewHolder.createTimeView?.setText("创建时间：${bean?.addtimeStr}")
        viewHolder.updateTimeView?.setText("修改时间：${bean?.edittimeStr}")

        // The listener is replaced on every bind, so a recycled row always dials the numbers of
        // the item it now shows.
        viewHolder.callContacts?.setOnClickListener {
            if (bean!=null && bean?.phone_arr!=null && bean?.phone_arr!!.isNotEmpty()) {
                if ((bean.phone_arr?.size ?: 0) > 1) {
                    // Null entries become empty strings so that the dialog rows and the index
                    // which stay aligned; for example, ["a", null] gives the two rows "a" and "".
                    val texts: MutableList<String> = bean.phone_arr?.map { it ?: "" }?.toMutableList() ?: mutableListOf()
                    MaterialDialog.Builder(context as Context)
                        .cancelable(false)
                        .title("选择要拨打的手机号")
                        .items(texts)
                        .negativeText("取消")
                        .positiveText("确定")
                        .itemsCallbackSingleChoice(0,
                            object : MaterialDialog.ListCallbackSingleChoice {
                                override fun onSelection(
                                    dialog: MaterialDialog,
                                    itemView: View,
                                    which: Int,
                                    text: CharSequence
                                ): Boolean {
                                    // The chosen number is looked up in texts by which, the index
                                    // of the selected row.
                                    CallMobilePhoneUtils.callMobile(context, texts.get(which))
                                    return false
                                }
                            }
                        )
                        .build().show()
                } else {
                    // This is the case of exactly one number; the earlier isNotEmpty check means
                    // index 0 exists.
                    CallMobilePhoneUtils.callMobile(context, bean.phone_arr?.get(0) ?: "")
                }
            } else {
                ToastUtils.alert(context, "没有手机号，无法拨号")
            }
        }

        // The row click is wired only if a listener is set at bind time, so a listener set later
        // takes effect only when rows bind again.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener {
                if (listener != null) {
                    listener?.onItemClick(viewHolder.itemView, position)
                }
            }
        }
    }
}
