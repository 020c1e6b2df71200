/*
 * Edits a growing list of phone numbers, where each row has a text field and an add or delete
 * button. Typing writes straight into the phone field of the matching item in dataList, so the
 * list itself always holds the current input. Tapping add makes that row deletable and appends a
 * blank ContactAddPhoneItem. Tapping delete removes the row. Both then rebind every row with
 * notifyDataSetChanged. Each row's TextWatcher is kept in its EditText tag, so the next bind of a
 * recycled view can detach it before adding its own.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactAddPhoneItem

open class ContactAddPhoneAdapter(context: Context): BaseAdapter<ContactAddPhoneItem>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_add_phone_list_item;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val viewHolder = holder as ViewHolder
        // A recycled view still carries the watcher of its previous item
        if (viewHolder.editPhone?.getTag() is TextWatcher) {
            viewHolder.editPhone?.removeTextChangedListener((viewHolder.editPhone?.getTag() as TextWatcher))
        }

        val bean = dataList?.get(position)
        // The old watcher is already removed and the new one is not yet added, so loading the
        // stored value here does not write back into any item.
        viewHolder.editPhone?.setText(bean?.phone)

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // This writes into the item at the position captured for this bind, using the text
                // the field now holds.
                dataList?.get(position)?.phone = viewHolder.editPhone?.text.toString()
            }
        }
        viewHolder.editPhone?.addTextChangedListener(textWatcher)
        // The tag lets the next bind of this view find and remove this watcher.
        viewHolder.editPhone?.setTag(textWatcher)

        // For example, starting from one blank item with canDelete false, a tap gives two rows:
        // the first now deletable, the second a new blank one with the add button.
        viewHolder.changeButton?.setOnClickListener {
            if (bean?.canDelete == true) {
                dataList?.removeAt(position)
                notifyDataSetChanged()
            } else {
                dataList?.get(position)?.canDelete = true
                dataList?.add(ContactAddPhoneItem())
                notifyDataSetChanged()
            }
        }

        // The icon follows canDelete, so it matches the action the button will take when tapped.
        if (bean?.canDelete == true) {
            viewHolder.changeButton?.setImageResource(R.mipmap.ch_contact_phone_delbutton);
        } else {
            viewHolder.changeButton?.setImageResource(R.mipmap.ch_contact_phone_addbutton);
        }
    }

    /**
     * Each field stays null when the inflated layout lacks the matching id, which is why the
     * adapter reaches them with safe calls.
     */
    class ViewHolder(itemView: View?): BaseViewHolder(itemView){
        var phoneNecessaryIcon: ImageView? = null
        var phoneTitle: TextView? = null
        var editPhone: EditText? = null
        var changeButton: ImageView? = null

        init {
            phoneTitle = itemView?.findViewById(R.id.phoneTitle);
            editPhone = itemView?.findViewById(R.id.editPhone);
            changeButton = itemView?.findViewById(R.id.changeButton);
            phoneNecessaryIcon = itemView?.findViewById(R.id.phoneNecessaryIcon);
        }
    }
}
