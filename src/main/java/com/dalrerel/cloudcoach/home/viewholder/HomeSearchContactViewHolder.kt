/*
 * Binds one contact row in the search results and wires its call button. The constructor looks up
 * seven views once. bindView fills the name, the client_name and labelled realname and dep_name
 * lines. It then installs a click listener that dials item.phone, or shows a toast when there is
 * no number.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils

class HomeSearchContactViewHolder : BaseViewHolder {

    var depName : TextView? = null
    var contactName: TextView? = null
    var contactPosition :TextView? = null
    var clientName: TextView? = null
    var callContacts: ImageButton? = null
    var contactLayout: ConstraintLayout? = null
    var protraitImage: ImageView? = null
    constructor(itemView: View?) : super(itemView) {
        depName = itemView?.findViewById(R.id.depName)
        contactName = itemView?.findViewById(R.id.contactName)
        contactPosition = itemView?.findViewById(R.id.contactPosition)
        clientName = itemView?.findViewById(R.id.clientName)
        callContacts = itemView?.findViewById(R.id.callContacts)
        contactLayout = itemView?.findViewById(R.id.contactLayout)
        protraitImage = itemView?.findViewById(R.id.protraitImage)


    }
    /**
     * Fields are read from the viewHolder argument, not from this holder. context is passed
     * through only to the dialling and toast helpers and may be null.
     */
    fun bindView(viewHolder: HomeSearchContactViewHolder,item: HomeSearchItem, context: Context?) {
        viewHolder.contactName?.setText(item.name)
        viewHolder.contactPosition?.setText(item.client_name)
        viewHolder.clientName?.setText("负责人:" + item.realname)
        viewHolder.depName?.setText("部门:" + item.dep_name)
        // A view keeps one click listener, so rebinding a recycled row replaces the old one and a
        // click always uses the latest item.
        viewHolder.callContacts?.setOnClickListener {
            // A null or empty phone goes to the toast branch. Any other string, even one of only
            // spaces, is handed to callMobile.
            if (item.phone != null && !item.phone.equals("")){
                CallMobilePhoneUtils.callMobile(context,item.phone.toString())
            }else{
                ToastUtils.alert(context,"没有手机号，无法拨号")
            }
        }
    }

}
