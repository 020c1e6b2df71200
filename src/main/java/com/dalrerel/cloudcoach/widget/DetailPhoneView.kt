/*
 * Shows a non-scrolling vertical list of phone rows, each with a caption and a number, inside a
 * vertical LinearLayout. Every constructor calls init(), which inflates the list layout, seeds one
 * blank row and attaches the inner PhoneAdapter. setData replaces the adapter's rows from plain
 * strings, and getData reads back only the non-empty numbers. The adapter reads caption, minEms
 * and isContact when each row is bound, and when isContact is true, tapping a number starts a
 * call.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactAddPhoneItem
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils

class DetailPhoneView : LinearLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Kotlin runs property initializers before each secondary constructor body, so phoneList
        // and the lazy delegates already exist when init() runs.
        init()
    }

    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    private val adapter: PhoneAdapter by lazy { PhoneAdapter(context) }

    val phoneList: ArrayList<ContactAddPhoneItem> = ArrayList<ContactAddPhoneItem>()

    var isContact: Boolean = false

    var minEms: Int = 4

    var caption = "手机"

    fun init() {
        orientation = VERTICAL
        val view = layoutInflater.inflate(R.layout.ch_detail_phone_view, null)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recycler1)
        // Returning false stops the list from scrolling on its own.
        mRecyclerView.layoutManager = object: LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        //添加一条
        phoneList.add(ContactAddPhoneItem())
        mRecyclerView.adapter = adapter
        adapter.dataList = phoneList
        addView(view)
    }

    /**
     * Skips null and empty numbers, so rows holding "123", null and "" give ["123"].
     */
    fun getData(): List<String> {
        val dataList = adapter.dataList
        val list = mutableListOf<String>()
        if (dataList != null) {
            for (dataItem in dataList) {
                var phone = dataItem.phone
                if (phone == null) {
                    phone = ""
                }
                if (!TextUtils.isEmpty(phone)) {
                    list.add(dataItem.phone ?: "")
                }
            }
        }
        return list
    }

    /**
     * A null list gives no rows at all, while an empty list gives one blank row, as after init().
     */
    fun setData(phoneList: List<String>?) {
        var list = arrayListOf<ContactAddPhoneItem>()

        if (phoneList != null) {
            for (dataItem in phoneList) {
                val item = ContactAddPhoneItem()
                item.phone = dataItem
                // This runs only while iterating a non-empty list, so every item gets false here.
                item.setCanDelete(phoneList.isEmpty())
                list.add(item);
            }

        }

        if (phoneList != null && phoneList.size == 0) {
            //添加一条
            list.add(ContactAddPhoneItem())
        }
        // Replaces the adapter's rows; the phoneList field still holds the row added by init().
        adapter.dataList = list;
    }


    inner class PhoneAdapter(context: Context) :
        BaseAdapter<ContactAddPhoneItem>(context) {

        /**
         * minEms and caption are read at bind time, so changing them affects rows bound
         * afterwards.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val holder1 = holder as ViewHolder
            val item = dataList?.get(position)
            holder1.getTextCaption()?.minEms = minEms
            holder1.getTextCaption()?.text = caption
            holder1.getTextValue()?.text = item?.phone
            // A click listener is set only while isContact is true when the row is bound.
            if (isContact) {
                holder1.getTextValue()?.setOnClickListener {
                    val keyword = item?.phone
                    // A row with no number shows a toast instead of dialling.
                    if (item == null || keyword == null || keyword.isEmpty()) {
                        ToastUtils.alert(context, "没有手机号，无法拨号")
                        return@setOnClickListener
                    }
                    CallMobilePhoneUtils.callMobile(context, keyword)
                }
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_detail_phone_item
        }

        /**
         * Looks up the caption and value TextViews once per inflated row so that binding does not
         * search the view tree again.
         */
        inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            private var textCaption: TextView? = itemView.findViewById(R.id.textCaption)
            private var textValue: TextView? = itemView.findViewById(R.id.textValue)

            fun getTextCaption(): TextView? {
                return textCaption
            }

            fun setTextCaption(textCaption: TextView?) {
                this.textCaption = textCaption
            }

            fun getTextValue(): TextView? {
                return textValue
            }

            fun setTextValue(textValue: TextView?) {
                this.textValue = textValue
            }
        }

    }


}
