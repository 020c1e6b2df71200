/*
 * Lists device contacts and lets the user invite one as staff into the department set with
 * `setDepId`. A row tap checks the contact. With exactly one number it opens `InviteStaffDialog`
 * directly. With more numbers it first shows a single-choice picker, whose choice feeds the same
 * `onInvitedJoin`. `depId` is read when the invite is built, so setting it before any tap is
 * enough.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.LocalContactEntity
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.viewholder.PhoneBookViewHolder
import com.dalrerel.cloudcoach.widget.InviteStaffDialog

class PhoneBookAdapter(context: Context) : BaseAdapter<LocalContactEntity?>(context) {
    private var depId: String? = null

    fun setDepId(dep_id: String?) {
        this.depId = dep_id
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_phonebook_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PhoneBookViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val vh: PhoneBookViewHolder = holder as PhoneBookViewHolder
        val item: LocalContactEntity? = dataList?.get(position)
        vh.realname?.text = item?.name
        // Shows the whole list's string form, such as "[a, b]"; a null list prints "null".
        vh.username?.text = item?.phones.toString()

        vh.contactLayout?.setOnClickListener(){
            // An empty name or a null phone list stops here with a toast. A null name passes,
            // because "" never equals null.
            if("" == item?.name || null == item?.phones){
                ToastUtils.alert(context, "联系人信息不全，请重试")
                return@setOnClickListener
            }
            try {
                // A size of 2 or more opens the picker, and a size of 1 invites directly. An empty
                // list reaches `get(0)`, which throws and ends in the catch toast below.
                if (item?.phones?.size!!> 1) {
                    onSelectPhone(item?.name, item?.phones)
                } else {
                    onInvitedJoin(item?.name, item?.phones?.get(0), depId)
                }
            } catch (e: java.lang.Exception) {
                ToastUtils.alert(context, "联系人信获取失败，请稍后再试...")
            }
        }
    }


    /**
     * Packs the name, phone and department id into a `ShareMemberModel` for the full-screen invite
     * dialog.
     */
    private fun onInvitedJoin(name: String?, phone: String?, dep_id: String?) {
        var model = ShareMemberModel()
        model.realname = name
        model.phone = phone
        model.departmentid = dep_id
        val inviteDialog = InviteStaffDialog(context as Context,
            R.style.Dialog_Fullscreen,
            model,
            true)
        inviteDialog.show()
    }

    fun onSelectPhone(name: String?, list: List<String>?) {
        // Copies the numbers into a fresh mutable list that is used as the dialog's items.
        var listtmp = mutableListOf<String>()
        list?.forEach { item ->
            listtmp.add(item?:"")
        }
        MaterialDialog.Builder(context as Context)
            .cancelable(false)
            .title("选择要注册的手机号")
            .items(listtmp!!)
            .negativeText("取消")
            .positiveText("确定")
            .itemsCallbackSingleChoice(0,
                MaterialDialog.ListCallbackSingleChoice { dialog, itemView, which, text ->
                    onInvitedJoin(name, list?.get(which), depId)
                    false
                })
            .build()
            .show()
    }
}
