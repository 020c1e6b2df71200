/*
 * Lists device contacts by name and hands the chosen one back by posting it on the default
 * EventBus and then finishing the hosting Activity. A row tap sends the item at once.
 * onSelectPhone first lets the user pick one number in a dialog, cuts phones down to that number
 * and then sends the item the same way. Both paths go through the overridable
 * backDataPreviousPage. Both cast context to Activity, so the adapter must be built with an
 * Activity context. getContactDetail is a helper for subclasses that builds an entity from the
 * provider's data rows for one raw contact.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.LocalContactEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.viewholder.ContactsBookViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

open class ContactsBookAdapter(context: Context) : BaseAdapter<LocalContactEntity>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContactsBookViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contactsbook_list_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ContactsBookViewHolder
        val item = dataList?.get(position)
        viewHolder.realname?.text = item?.name
        viewHolder.contactLayout?.setOnClickListener() {
            // The item is sent when phones is non-null and name is not the empty string; otherwise
            // an alert toast is shown and the screen stays open.
            if ("" != item?.name && item?.phones != null) {
                backDataPreviousPage(item)
                (context as Activity).finish()
            } else {
                ToastUtils.alert(context, "联系人信息不全，请重试")
            }
        }
    }

    fun onSelectPhone(item: LocalContactEntity?) {
        val list = arrayListOf<String>()
        // Null numbers become empty strings, so dialog indexes line up one to one with the phones
        // list.
        item?.phones?.forEach {
            list.add(it ?: "")
        }
        MaterialDialog.Builder(context as Context)
                .cancelable(false)
                .title("选择要注册的手机号")
                .items(list)
                .negativeText("取消")
                .positiveText("确定")
                .itemsCallbackSingleChoice(0, MaterialDialog.ListCallbackSingleChoice { dialog, view, which, text ->
                    item?.phones?.clear()
                    // which is the chosen dialog index, and phones was cleared just before this,
                    // so phones [A, B] with B picked becomes [B].
                    val p = list[which]
                    p?.let {
                        item?.phones?.add(p)
                    }
                    backDataPreviousPage(item)
                    (context as Activity).finish()
                    false

                })
                .build()
                .show()
    }


    /**
     * Open so subclasses can deliver the contact another way; by default every subscriber to
     * Event.OnContactsItem on the default bus receives it.
     */
    open fun backDataPreviousPage(item: LocalContactEntity?) {
        EventBus.getDefault().post(Event.OnContactsItem(item))
    }

    /**
     * 通过raw_contact_id查询对应联系人的详细信息
     */
    protected fun getContactDetail(contactId: Long?, phoneList: ArrayList<String>?): LocalContactEntity? {
        var cursor: Cursor? = null
        val item = LocalContactEntity()
        // A null id is stored as 0, and phones starts from the caller's list, while the phone
        // string is filled from the provider rows below.
        item.rawId = contactId ?: 0
        item.phones?.addAll(phoneList ?: arrayListOf<String>())
        // 手机号 多个
        val phoneSb = StringBuilder()

        //邮箱
        val emailSb = StringBuilder()

        //姓名
        val realnameSb = StringBuilder()

        //地址
        val addressSb = StringBuilder()

        //QQ号
        val qqSb = StringBuilder()
        try {
            // Fetches all data rows of this raw contact; each row's mimetype tells which kind of
            // detail its data1, data4 and data5 columns hold.
            cursor = context?.contentResolver?.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.RAW_CONTACT_ID + "=?", arrayOf(contactId.toString() + ""), null)

            while (cursor?.moveToNext() == true) {

                val mimeType = cursor.getString(cursor.getColumnIndex("mimetype"))
                val data1 = cursor.getString(cursor.getColumnIndex("data1"))
                val data4 = cursor.getString(cursor.getColumnIndex("data4"))


                // Multi-valued kinds (phone, name, address, email, QQ) are joined with ';' in row
                // order and skip empty values, so phone rows 123 and 456 give "123;456".
                if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,true)) {
                    // 手机号
                    if (data1.isNotEmpty()) {
                        if (phoneSb.isNotEmpty())
                            phoneSb.append(";")
                        phoneSb.append(data1)
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,true)) {
                    // Only the first organization with a non-empty name is kept, because later
                    // rows find company already set; its title from data4 is taken only together
                    // with it.
                    if (data1.isNotEmpty() && TextUtils.isEmpty(item?.company)) {
                        item?.company = data1
                        // 职位信息
                        if (!TextUtils.isEmpty(data4)) {
                            item?.positionName = data4
                        }

                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,true)) {
                    if (data1.isNotEmpty()) {
                        if (realnameSb.isNotEmpty())
                            realnameSb.append(";")
                        realnameSb.append(data1)
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,true)) {
                    if (data1.isNotEmpty()) {
                        if (addressSb.isNotEmpty())
                            addressSb.append(";")
                        addressSb.append(data1)
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,true)) {
                    if (data1.isNotEmpty()) {
                        if (emailSb.isNotEmpty())
                            emailSb.append(";")
                        emailSb.append(data1)
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,true)) {
                    // data5 为 "4" 时表示 QQ
                    val data5 = cursor.getString(cursor.getColumnIndex("data5"))
                    if (data1.isNotEmpty() && data5 == "4") {
                        if (qqSb.isNotEmpty()) {
                            qqSb.append(";")
                        }
                        qqSb.append(data1)
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,true)) {
                    if (data1.isNotEmpty()) {
                        // Each non-empty note overwrites the one before, so the last note row
                        // wins.
                        item?.more = data1
                    }
                }



            }
        } catch (e: Throwable) {
            // A failure while reading is printed and the method goes on to return whatever was
            // gathered before it.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        // The builders are copied even when the query found nothing, so these fields end up as
        // empty strings, not null.
        item?.name = realnameSb.toString()
        item?.phone = phoneSb.toString()
        item?.email = emailSb.toString()
        item?.addr = addressSb.toString()
        item?.qq = qqSb.toString()
        return item
    }


}
