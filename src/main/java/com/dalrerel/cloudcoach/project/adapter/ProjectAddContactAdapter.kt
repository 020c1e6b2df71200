/*
 * Backs an editable list of contacts in which each row has name, phone and position fields and a
 * delete button. A bind first removes the TextWatchers that the previous bind stored in each
 * EditText's tag, then sets the texts. It then attaches fresh watchers that write each edit
 * straight back into the ContactItemBean at that position, so dataList follows what the user
 * types. addOneItem appends a blank row, and removeEmpty drops rows in which id, name, phone and
 * position_name are all null or empty.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactItemBean

class ProjectAddContactAdapter(context: Context): BaseAdapter<ContactItemBean>(context) {

    /**
     * onBindViewHolder casts to ContactItemViewHolder, so this must return one.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder = ContactItemViewHolder(itemView)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder as ContactItemViewHolder

        // The old watchers must come off before setText below. Otherwise setting this row's text
        // would fire the previous bind's watchers and write it into the item at that earlier
        // position, and watchers would also pile up on recycled views.
        if (holder.contactEdit?.tag is TextWatcher) {
            holder.contactEdit?.removeTextChangedListener(holder.contactEdit?.tag as TextWatcher)
        }
        if (holder.phoneEdit?.tag is TextWatcher) {
            holder.phoneEdit?.removeTextChangedListener(holder.phoneEdit?.tag as TextWatcher)
        }
        if (holder.positionEdit?.tag is TextWatcher) {
            holder.positionEdit?.removeTextChangedListener(holder.positionEdit?.tag as TextWatcher)
        }

        val item = dataList?.get(position)

        holder.contactEdit?.setText(item?.name)
        holder.phoneEdit?.setText(item?.phone)
        holder.positionEdit?.setText(item?.position_name)
        // The handler keeps the position from this bind, and on confirm it removes that index and
        // refreshes the whole list, which rebinds the remaining rows with their new positions.
        holder.deleteButton?.setOnClickListener {
            MaterialDialog.Builder(context!!)
                    .title("提示信息")
                    .content("确定要删除吗?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        dataList?.removeAt(position)
                        notifyDataSetChanged()
                    }
                    .build().show()
        }

        // Each watcher reads the EditText's current text after every change and writes it into the
        // item at the position captured in this bind.
        val contactWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                dataList?.get(position)?.let {
                    it.name = holder.contactEdit?.text.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        }
        holder.contactEdit?.addTextChangedListener(contactWatcher)
        // Keeping the watcher in the tag is what lets the next bind of this recycled view find and
        // remove it.
        holder.contactEdit?.tag = contactWatcher

        val phoneWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                dataList?.get(position)?.let {
                    it.phone = holder.phoneEdit?.text.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        }
        holder.phoneEdit?.addTextChangedListener(phoneWatcher)
        holder.phoneEdit?.tag = phoneWatcher

        val positionWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                dataList?.get(position)?.let {
                    it.position_name = holder.positionEdit?.text.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        }
        holder.positionEdit?.addTextChangedListener(positionWatcher)
        holder.positionEdit?.tag = positionWatcher
    }

    /**
     * New rows start with empty strings rather than null, and removeEmpty treats both as empty, so
     * an untouched new row is dropped there.
     */
    fun addOneItem() {
        val item = ContactItemBean().apply {
            name = ""
            phone = ""
            position_name = ""
        }
        // If dataList is null, nothing is added, but the list is still refreshed.
        dataList?.add(item)
        notifyDataSetChanged()
    }

    fun removeEmpty() {
        // The loop walks from the last index down so that removeAt only shifts rows already
        // checked. With empty rows at 0 and 1, removing 1 and then 0 works, whereas walking up
        // would move row 1 to index 0 and skip it.
        for (i in itemCount - 1 downTo 0) {
            val item = dataList?.get(i)
            // A row with a non-empty id stays even when all of its text fields are blank.
            if (item?.id.isNullOrEmpty() &&
                    item?.name.isNullOrEmpty() &&
                    item?.phone.isNullOrEmpty() &&
                    item?.position_name.isNullOrEmpty()
            ) {
                dataList?.removeAt(i)
            }
        }

        notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.ch_project_add_contact_item

    /**
     * The holder caches the row's three inputs and its delete button, so each bind reuses them.
     */
    class ContactItemViewHolder(view: View): BaseViewHolder(view) {
        var contactEdit: EditText? = null
        var phoneEdit: EditText? = null
        var positionEdit: EditText? = null
        var deleteButton: ImageView? = null

        init {
            contactEdit = view.findViewById(R.id.contactEdit)
            phoneEdit = view.findViewById(R.id.phoneEdit)
            positionEdit = view.findViewById(R.id.positionEdit)
            deleteButton = view.findViewById(R.id.deleteButton)
        }

    }
}
