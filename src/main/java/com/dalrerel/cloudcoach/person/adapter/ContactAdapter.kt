/*
 * Binds member records into contact rows and handles each row's actions: calling the number,
 * confirming an invite resend through phoneBookViewModel, and confirming a status toggle that is
 * handed to the hosting DepartmentStaffView. A batch mode swaps the action buttons for checkboxes
 * backed by each item's isCheck. getCheckItemAllId and getUnCheckItemList read that checkbox state
 * back. Subclasses override onClickItem to change where a normal tap leads.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.viewholder.ContactViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.person.activity.StaffInformationActivity
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.person.view.DepartmentStaffView
import com.dalrerel.cloudcoach.person.viewmodel.PhoneBookViewModel
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import java.io.Serializable

/**
 *
 * 通讯录列表数据
 *
 */

open class ContactAdapter(context: Context) : BaseAdapter<ShareMemberModel>(context) {
    /**
     * Every bind and row click reads this flag; change it through changeBatchOperation so that all
     * visible rows are redrawn.
     */
    var isBatchOperation: Boolean = false
    /**
     * Dialog message for the delete button; each click overwrites it with the text that matches
     * the item's status before the dialog is built.
     */
    var tips: String? = "是否移除？"
    /**
     * Set from outside the adapter; while it is null, confirming the resend dialog does nothing.
     */
    var phoneBookViewModel: PhoneBookViewModel? = null

    fun changeBatchOperation(isBatchOperation: Boolean) {
        this.isBatchOperation = isBatchOperation
        notifyDataSetChanged()
    }

    fun getBatchOperation(): Boolean {
        return isBatchOperation
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val mHolder = holder as ContactViewHolder
        val item = dataList?.get(position)
        mHolder.run {

            contactName?.text = item?.realname
            contactPosition?.text = item?.position_name
            contactPhone?.text = item?.phone

            PhotoManager.setUserHead(context as Context, protraitImage as ImageView, HeadUtils.getHeadUrl(item?.head))
            callContacts?.setOnClickListener {
                CallMobilePhoneUtils.callMobile(context, "${contactPhone?.text}")
            }
            againSendButton?.setOnClickListener {
                AlertDialog.Builder(context)
                    .setTitle("确定")
                    .setMessage("要给该用户重新发送邀请短信吗？")
                    .setPositiveButton("是") { _, _ ->
                        phoneBookViewModel?.run {
                            invitedJoin(
                                "${item?.realname}",
                                "${item?.phone}",
                                item?.departmentid,
                                item?.is_manager
                            )
                        }
                    }.setNegativeButton("否", null).show()
            }

            // A jobon status picks the dimission icon for the delete button. Joboff, not_come "1"
            // or is_login "1" grey out the row, and the last two also allow resending the invite.
            val jobon = "jobon" == item?.status
            val joboff = "joboff" == item?.status
            val notCome = "1" == item?.not_come
            val isLogin = "1" == item?.is_login
            deleteButton?.setImageResource(if (jobon) R.mipmap.ch_contact_dimission else R.mipmap.ch_contact_return)
            againSendButton?.visibility = if (notCome || isLogin) View.VISIBLE else View.GONE

            if (joboff || notCome || isLogin) {
                contactItemLayout?.setBackgroundResource(R.color.lightgray)
                contactName?.setTextColor(Color.GRAY)
            } else {
                contactItemLayout?.setBackgroundResource(R.color.white)
                contactName?.setTextColor(Color.BLACK)
            }

            deleteButton?.setOnClickListener {
                tips = if ("jobon" == item?.status) {
                    "确实要把此用户设为离职？离职后将不占用授权数"
                } else {
                    "确实要重新启用此用户？启用后将占用授权数"
                }
                // On confirm, the adapter's view is cast to DepartmentStaffView and given the user
                // id; that view carries out the toggle.
                AlertDialog.Builder(context)
                    .setTitle("确认")
                    .setMessage(tips)
                    .setPositiveButton("是") { _, _ ->
                        (getView() as DepartmentStaffView).onDeleteUser(item?.userid)
                    }.setNegativeButton("否", null).show()
            }

            // Batch mode overrides the visibilities set above: a not_come row that would show its
            // resend button hides it here and shows its checkbox instead.
            if (isBatchOperation) {
                againSendButton?.visibility = View.GONE
                deleteButton?.visibility = View.GONE
                checkbox?.visibility = View.VISIBLE
                if (item?.isCheck == true) {
                    checkbox?.setImageResource(getCheckResId())
                } else {
                    checkbox?.setImageResource(getUnCheckResId())
                }
            } else {
                // Both buttons are first made visible, then the resend button is set again from
                // notCome or isLogin. A row with neither flag ends up showing only the delete
                // button.
                againSendButton?.visibility = View.VISIBLE
                deleteButton?.visibility = View.VISIBLE
                checkbox?.visibility = View.GONE
                againSendButton?.visibility = if (notCome || isLogin) View.VISIBLE else View.GONE
            }

            // In batch mode a tap flips isCheck and redraws every row; otherwise the tap goes to
            // onClickItem.
            contactItemLayout?.setOnClickListener {
                if (isBatchOperation) {
                    with(item) {
                        this?.isCheck = !this?.isCheck!!
                    }
                    notifyDataSetChanged()
                } else {
                    onClickItem(item)
                }
            }

        }

    }


    /**
     * Opens StaffInformationActivity with the tapped item and the whole current list, wrapped in
     * DepartmentAndMember, both passed as Serializable extras.
     */
    open fun onClickItem(item: ShareMemberModel?) {
        val bundle = Bundle()
        val departmentAndMember = DepartmentAndMember()
        departmentAndMember.member = dataList
        bundle.putSerializable(Constants.USER_ITEM, item as Serializable?)
        bundle.putSerializable(Constants.DEP_AND_MEMBER, departmentAndMember as Serializable)
        ActivityUtils.startActivity(bundle, StaffInformationActivity::class.java, 0, 0)
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContactViewHolder(itemView)
    }

    /**
     * Appends each checked userid followed by a comma: checked ids 7 and 9 give "7,9,", and no
     * checked items give an empty string.
     */
    fun getCheckItemAllId(): String {
        val builder = StringBuilder()
        dataList?.forEach {
            if (it.isCheck) {
                builder.append(it.userid)
                builder.append(",")
            }
        }
        return builder.toString()
    }

    /**
     * Returns a new list of the items whose isCheck is false, in list order; the list is empty
     * when dataList is null.
     */
    fun getUnCheckItemList(): ArrayList<ShareMemberModel> {
        val arrayList = arrayListOf<ShareMemberModel>()
        dataList?.forEach {
            if (!it.isCheck)
                arrayList.add(it)
        }
        return arrayList
    }


    open fun getCheckResId(): Int {
        return R.mipmap.ch_checkbox_checked_ico
    }

    open fun getUnCheckResId(): Int {
        return R.mipmap.ch_checkbox_normal_ico
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_contact_list_item
    }

}
