/*
 * Lets the user pick contacts of one client and delete them, reusing the inherited
 * contact-selection screen with its title changed and several controls hidden. getData reads the
 * client id and the client's contact list from the intent extras, and loadData shows that list and
 * hands it to the view model. On confirm, the selected contacts are split by their is_del flag.
 * Contacts that cannot be deleted are named in a toast, and the ids of the rest go to
 * delClientContact. The DelView callbacks close the screen on success or show a toast on failure.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientDetailDeleteContactAdapter
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailSelectDeleteContactViewModel
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.contact.activity.SelectClientContactActivity
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class ClientDetailSelectDeleteContactActivity : SelectClientContactActivity(),
    DelView {

    /**
     * Contacts passed in under Constants.CONTACTS; stays null when the intent has no extras, and
     * that null is then passed on as the list data.
     */
    var clientContactList: ArrayList<ContactItemBean>? = null
    override fun onDelSuccess(result: Any?) {
        finish()
    }

    override fun onDelFail(msg: String?) {
        ToastUtils.alert(this, "删除失败")
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).text = "删除联系人"
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ImageView>(R.id.deleteButton).setImageResource(R.mipmap.ch_clean_edittext)
        findViewById<NormalTextView>(R.id.selectedView).visibility = View.GONE
        findViewById<WaveSideBarView>(R.id.slideBar).visibility=View.GONE
    }

    /**
     * Builds the delete adapter on the first call and stores it in the inherited field, so later
     * calls return the same instance.
     */
    override fun getCurrAdapter(): SelectContactAdapter {
        if (adapter == null) {
            adapter = ClientDetailDeleteContactAdapter(this)
        }
        return adapter ?: ClientDetailDeleteContactAdapter(this)
    }

    /**
     * Same caching as getCurrAdapter. confirmSaveButton depends on this to cast
     * contactListViewModel to the delete view model.
     */
    override fun getViewModel(): SelectContactListViewModel {
        if (contactListViewModel == null) {
            contactListViewModel = ClientDetailSelectDeleteContactViewModel(this)
        }
        return (contactListViewModel ?: ClientDetailSelectDeleteContactViewModel(this))
    }

    /**
     * Nothing is sent when the selection is empty. Otherwise undeletable contacts are reported and
     * only the deletable ones are submitted in a single request.
     */
    override fun confirmSaveButton() {
        val selectedList: ArrayList<CommMember> = getCurrAdapter().getSelected()
        if (selectedList.isEmpty()) {
            ToastUtils.alert(this, "请选择要删除的联系人")
            return
        }

        for (item in selectedList) {
            item.getCommId()
        }
        var contactIds = ""

        val notJoinNames = ArrayList<String>()// 已经关联项目、不可删除的联系人
        val joinContacts = ArrayList<ContactItemBean>() //可删除的联系人
        for (item in selectedList) {
            // Every selected item must be a ContactItemBean, or this cast throws.
            val contact = item as ContactItemBean
            // Only the exact value "0" blocks deletion. Any other value, including null, counts as
            // deletable.
            if (contact.is_del == "0") {
                notJoinNames.add(contact.name.toString())
            } else {
                joinContacts.add(contact)
            }
        }

        // 可删除联系人的 id 各追加一次，以逗号连接
        joinContacts.forEach { contact ->
            if (contactIds.isNotEmpty()) {
                // Adds a comma only between ids, so contacts 5 and 9 give "5,9".
                contactIds =  "$contactIds,"
            }
            contactIds =  "$contactIds${contact.id}"

        }
        // The toast is shown even when other contacts are still deleted in the same confirm.
        if (notJoinNames.size != 0) {

            var names = ""
            notJoinNames.forEach { name ->
                if (names.isNotEmpty()) {
                    names =  "$names、"
                }
                names="$names$name"
            }
            val msg = "联系人:$names,已经关联项目不可删除！"
            ToastUtils.alert(this, msg)
        }
        // If every selected contact had is_del "0", the ids string stays empty and no request is
        // made.
        if (contactIds.isNotEmpty()) {
            (contactListViewModel as ClientDetailSelectDeleteContactViewModel).delClientContact(clientId, contactIds)
        }
    }

    /**
     * Joins each member's getCommId with commas. Returns an empty string for a null or empty list.
     */
    private fun getContactIds(contactAdapterList: ArrayList<CommMember>?): String {
        val contsctBuffer = StringBuilder()
        if (contactAdapterList != null && contactAdapterList.isNotEmpty()) {
            for (contact in contactAdapterList) {
                if (contsctBuffer.isNotEmpty()) {
                    contsctBuffer.append(",")
                }
                contsctBuffer.append(contact.getCommId())
            }
        }
        return contsctBuffer.toString()
    }

    /**
     * Shows the loading state, makes sure the view model exists, then fills the list and the view
     * model from clientContactList before marking success.
     */
    override fun loadData() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        getViewModel()
        setDataList(clientContactList)
        contactListViewModel?.setAllContactList(clientContactList)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }
    override fun getData() {
        super.getData()
        val bundle=this.intent.extras
        clientId=bundle?.getString(Constants.CLIENT_ID)
        // Unchecked cast, so a value of another type under this key throws here.
        clientContactList = bundle?.getSerializable(Constants.CONTACTS) as ArrayList<ContactItemBean>?
    }
}
