/*
 * Lets the user pick contacts belonging to one client for a project, showing earlier picks as
 * already selected. Contacts passed in through the extras seed both the adapter's checked map and
 * this activity's own checkData. Each loaded contact list is then marked against checkData before
 * it reaches the adapter. The client id read from the extras is handed to the view model on every
 * getViewModel call, and a client-refresh event reloads the list through that view model.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.contact.activity.ContactSelectedAddActivity
import com.dalrerel.cloudcoach.contact.activity.SelectClientContactActivity
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectClientContactViewModel
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.project.adapter.ProjectDetailAddContactAdapter
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectSelectContactActivity : SelectClientContactActivity() {

    /**
     * Keyed by commId, and a member with a null commId is stored under the empty string, so two
     * members lacking an id collapse into a single entry.
     */
    protected var checkData: HashMap<String, CommMember> = HashMap()
    protected val selectContactList: ArrayList<CommMember> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID, clientId)
            bundle.putString(Constants.CLIENT_NAME, clientName)
            // The two zero arguments are the enter and exit animation resources passed to
            // ActivityUtils, so no custom transition is requested.
            ActivityUtils.startActivity(bundle, this, ContactSelectedAddActivity::class.java, 0, 0)
        }
    }

    override fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            val dataList = bundle.getSerializable(Constants.SELECT_DATA_KEY)
            clientId = bundle.getString(Constants.CLIENT_ID, "")
            clientName = bundle.getString(Constants.CLIENT_NAME, "")
            if (dataList != null) {
                (dataList as List<CommMember>).forEach { data ->
                    getCurrAdapter().checkData[data.commId ?: ""] = data
                }
                // The adapter's map is filled first; selectContactList is then built from what the
                // adapter reports as selected and copied into checkData, so setDataList can mark
                // items from this activity's own map.
                selectContactList.addAll(getCurrAdapter().getSelected())
                selectContactList.forEach { data ->
                    checkData[data.commId ?: ""] = data
                }
            }
        }
    }

    override fun setDataList(dataList: List<ContactItemBean>?) {
        // Mark contacts that were already chosen
        dataList?.forEach {
            // An item counts as chosen when its id equals a commId key; for example, a member with
            // commId "42" marks the list item whose id is "42".
            if (checkData.containsKey(it?.id)) {
                it?.isSelected = true
            }
        }
        groupDecoration?.setmDatas(dataList as MutableList<ContactItemBean>?)
        getCurrAdapter().setDataList(dataList)
    }

    override fun getViewModel(): SelectContactListViewModel {
        if (contactListViewModel == null) {
            contactListViewModel = SelectClientContactViewModel(this)
        }
        (contactListViewModel as SelectClientContactViewModel).setClientId(clientId)
        return contactListViewModel ?: SelectClientContactViewModel(this)
    }

    override fun getCurrAdapter(): SelectContactAdapter {
        if (adapter == null) {
            adapter = ProjectDetailAddContactAdapter(this)
        }
        return adapter ?: ProjectDetailAddContactAdapter(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactNewSuccessAddList(event: Event.OnClientDetailRefresh) {
        getViewModel().refresh()
    }
}
