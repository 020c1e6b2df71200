/*
 * Shows a contact that is linked to several clients, using only data passed in the intent; it
 * loads nothing itself. initView reads the contact name, the phone list and the client list from
 * the extras. It hands the two lists to PhoneAdapter and ClientAdapter, each inside its own
 * RecyclerView. Tapping a client row opens that client's contact detail through
 * AppManager.gotoContactDetail.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactClientItem
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class ContactDetailManyClientsActivity:BaseActivity() {
    private var contactId:String? = null
    private var contactName: String? = null
    private var phoneList: ArrayList<String>? = null
    private var clientList: ArrayList<ContactClientItem>? = null
    private val phoneAdapter:PhoneAdapter by lazy {  PhoneAdapter(this) }
    private val clientAdapter:ClientAdapter by lazy {ClientAdapter(this)}

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView)?.bindView(this)

        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar)?.text = "联系人详情"
        // canScrollVertically returns false, so neither list scrolls by itself.
        val phoneManager = object:LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val clientManager = object:LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.phoneListView).layoutManager =phoneManager
        findViewById<RecyclerView>(R.id.phoneListView).adapter =phoneAdapter
        findViewById<RecyclerView>(R.id.clientListView).layoutManager=clientManager
        findViewById<RecyclerView>(R.id.clientListView).adapter =clientAdapter
        // The loading state is set only when extras exist, but onSuccess below always runs.
        // Without extras, the name, phones and clients stay null and the adapters receive null
        // lists.
        if(intent.extras != null){
            findViewById<StatusView>(R.id.statusView).onLoad()
            contactId = intent.extras?.getString(Constants.CONTACT_ID)
            contactName=intent.extras?.getString(Constants.CONTACT_NAME)
            phoneList=intent.extras?.getStringArrayList(Constants.PHONE)
            // The cast allows null, so a missing CLIENT extra gives a null client list rather than
            // an exception.
            clientList=intent.extras?.getSerializable(Constants.CLIENT) as ArrayList<ContactClientItem>?
        }
        findViewById<NormalTextView>(R.id.contactNameText).text=contactName
        phoneAdapter.setDataList(phoneList)
        clientAdapter.setDataList(clientList)

        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_detail_many_client_activity
    }

    /**
     * Binds each phone string to one row's text.
     */
    inner class PhoneAdapter(context: Context):BaseAdapter<String>(context){

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return PhoneViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // This cast holds because getViewHolder always builds a PhoneViewHolder for this
            // adapter.
            holder as PhoneViewHolder
            val cur = dataList?.get(position)
            holder.phone?.text=cur
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_contact_deiail_many_client_phone_item
        }

    }
    /**
     * The view is looked up as nullable, so a row layout without R.id.phone leaves it null and
     * binding skips it through ?.
     */
    inner class PhoneViewHolder(itemView: View):BaseViewHolder(itemView){
        var phone: TextView? = itemView.findViewById(R.id.phone)
    }
    inner class ClientAdapter(context:Context):BaseAdapter<ContactClientItem>(context){

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ClientViewHolder(itemView)
        }

        /**
         * Each row shows the client name, the position and the department of one
         * ContactClientItem.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder as ClientViewHolder
            val cur = dataList?.get(position)

            holder.clientName?.text = cur?.client_name
            holder.positionName?.text= cur?.position_name
            holder.depName?.text =cur?.dep

            // The listener captures this row's item at bind time. A null item passes null ids to
            // gotoContactDetail.
            holder.itemLayout?.setOnClickListener {
                AppManager.gotoContactDetail(cur?.contact_id,cur?.client_id)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_contact_deiail_many_client_item
        }
    }
    /**
     * Each lookup is nullable. Any view missing from the row layout is skipped during binding, and
     * without itemLayout the row has no click handler.
     */
    inner class ClientViewHolder(itemView: View):BaseViewHolder(itemView){
        var clientName:TextView? = itemView.findViewById(R.id.clientName)
        var positionName:TextView? = itemView.findViewById(R.id.positionName)
        var depName:TextView? = itemView.findViewById(R.id.depName)
        var itemLayout: ViewGroup? = itemView.findViewById(R.id.itemLayout)
    }
}
