/*
 * Shows an editable, non-scrolling vertical list of phone rows inside a vertical LinearLayout;
 * every constructor calls init, which inflates the row container and starts it with one blank row.
 * setData loads rows from a comma-separated string or from a list, and getData reads back the
 * non-empty numbers the user typed. The inner PhoneAdapter binds each row and copies typed text
 * into its item through a TextWatcher. It gives the last row an add button and every other row a
 * delete button. The caption, minEms and mustFill settings are read only while a row binds.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactAddPhoneItem

class DetailPhoneEditView : LinearLayout {
    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    private val adapter: PhoneAdapter by lazy {
        PhoneAdapter(context)
    }
    /**
     * These three settings are read in onBindViewHolder; the setters don't rebind, so a change
     * shows only on rows bound after it.
     */
    private var mustFill = false
    private var minEms = 4
    private var caption = "手机"
    /**
     * Only init adds to this list; setData hands the adapter a new list and leaves this one as it
     * is.
     */
    private val phoneList = ArrayList<ContactAddPhoneItem>()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs:AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs:AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun getPhoneList(): ArrayList<ContactAddPhoneItem> {
        return phoneList
    }

    fun getMustFill() : Boolean {
        return mustFill
    }

    fun setMustFill(mustFill: Boolean) {
        this.mustFill = mustFill
    }

    fun getMinEms(): Int {
        return minEms
    }

    fun setMinEms(minEms:Int) {
        this.minEms = minEms
    }

    fun getCaption(): String {
        return caption
    }

    fun setCaption(caption: String) {
        this.caption = caption
    }

    fun init() {
        orientation = LinearLayout.VERTICAL
        val phoneEditLayout = layoutInflater.inflate(R.layout.ch_detail_phone_edit_view, null)
        val recycleView: RecyclerView = phoneEditLayout.findViewById(R.id.recyclerView)
        // Vertical scrolling is turned off so the rows don't scroll inside this view.
        recycleView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The starting row, so an unfilled view still shows one field to type into.
        phoneList.add(ContactAddPhoneItem())
        recycleView.adapter = adapter
        adapter.setDataList(phoneList)
        addView(phoneEditLayout)
    }

    /**
     * Walks the adapter's current items and keeps only non-empty phones, in order; rows "123", ""
     * and "456" give ["123", "456"].
     */
    fun getData(): List<String> {
        val phoneList = adapter.getDataList()
        val result = ArrayList<String>()
        phoneList?.let {
            for (phoneItem in phoneList) {
                if (!TextUtils.isEmpty(phoneItem?.phone ?:"")) {
                    result.add(phoneItem?.phone ?: "")
                }
            }
        }
        return result
    }

    fun setData(str: String?) {
        // Commas split the string into rows, so "111,222" gives two rows; a null string gives a
        // null list.
        val arr = str?.split(",")
        setData(arr)
    }

    fun setData(arr:List<String>?) {
        val result = ArrayList<ContactAddPhoneItem>()
        arr?.let {
            for (phone in arr) {
                val phoneItem = ContactAddPhoneItem()
                phoneItem.phone = phone
                phoneItem.canDelete = arr.isEmpty()
                result.add(phoneItem)
            }
        }
        // A null or empty list gets one blank row. setData("") splits
        // to one empty string, giving one blank row.
        if (arr.isNullOrEmpty()) {
            result.add(ContactAddPhoneItem())
        }
        adapter.setDataList(result)
    }

    inner class PhoneAdapter(context: Context) : BaseAdapter<ContactAddPhoneItem>(context) {

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_detail_phone_edit_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            holder as ViewHolder
            // The previous watcher is kept in the EditText's tag. Removing it stops a recycled
            // view from writing into the row it showed before. setText below runs before the new
            // watcher is added, so the loaded text isn't written back.
            if (holder.textValue?.tag is TextWatcher) {
                holder.textValue?.removeTextChangedListener(holder.textValue?.tag as TextWatcher)
            }
            // INVISIBLE keeps the marker's space, so the captions line up across rows.
            if (mustFill && position == 0) {
                holder.textLeft?.visibility = View.VISIBLE
            } else {
                holder.textLeft?.visibility = View.INVISIBLE
            }
            val item = dataList?.get(position)
            holder.textValue?.setText(item?.phone)
            holder.textCaption?.minEms = minEms
            // Only the last row gets the add button and canDelete false; with three rows, rows 0
            // and 1 delete and row 2 adds.
            if (itemCount == 1 && position == 0) {
                item?.canDelete = false
                holder.changeButton?.setImageResource(R.mipmap.ch_contact_phone_addbutton)
            } else if (position == itemCount - 1 && itemCount > 1) {
                item?.canDelete = false
                holder.changeButton?.setImageResource(R.mipmap.ch_contact_phone_addbutton)
            } else {
                item?.canDelete = true
                holder.changeButton?.setImageResource(R.mipmap.ch_contact_phone_delbutton)
            }
            val textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Uses the position captured at bind time; notifyDataSetChanged after each add
                    // or remove rebinds every row with a fresh position.
                    val portraitItem: ContactAddPhoneItem? = dataList?.get(position)
                    portraitItem?.let {
                        portraitItem.phone = holder.textValue?.text.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            }
            holder.textValue?.addTextChangedListener(textWatcher)
            holder.textValue?.tag = textWatcher
            holder.textCaption?.text = caption
            holder.changeButton?.setOnClickListener {
                // Delete removes this row. Add marks the current row deletable and appends a blank
                // row, and the rebind then moves the add button to the new last row.
                if (item?.canDelete == true) {
                    dataList?.removeAt(position)
                    notifyDataSetChanged()
                } else {
                    dataList?.get(position)?.canDelete = true
                    dataList?.add(ContactAddPhoneItem())
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Looks up the four row views once; each is null if the item layout lacks that id.
         */
        inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            var textCaption: TextView?
            var textValue: EditText?
            var changeButton: ImageView?
            var textLeft: TextView?

            init {
                textCaption = itemView.findViewById(R.id.textCaption)
                textValue = itemView.findViewById(R.id.textValue)
                changeButton = itemView.findViewById(R.id.changeButton)
                textLeft = itemView.findViewById(R.id.textLeft)
            }
        }
    }

}
