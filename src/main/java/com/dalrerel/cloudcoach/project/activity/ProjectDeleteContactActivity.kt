/*
 * Reuses the parent client-contact picker as a screen for removing contacts already chosen. The
 * current list arrives in the intent extras under SELECT_DATA_KEY. Every entry is shown and
 * pre-checked, and the index side bar and the right button are hidden. Confirming returns the
 * entries that are still checked, under the same key, with RESULT_OK. The view model and the
 * adapter are created on first request and cached in the parent's fields.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.contact.activity.SelectClientContactActivity
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectClientContactViewModel
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.project.adapter.ProjectDetailDeleteContactAdapter
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectDeleteContactActivity : SelectClientContactActivity(){
    /**
     * Filled by getData and read by loadData, so it stays empty until getData has run.
     */
    val allContactList: ArrayList<CommMember> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ImageView>(R.id.deleteButton).setImageResource(R.mipmap.ch_clientdetail_contact_clean_edittext)
        findViewById<WaveSideBarView>(R.id.slideBar).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
    }

    override fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            val beans = bundle.getSerializable(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>?
            allContactList.addAll(beans!!)
            groupDecoration?.setmDatas(beans);
            getCurrAdapter().setDataList(beans)
            for (contactItemBean in beans) {
                // A null commId is stored under the empty string, so each entry is marked as
                // checked when the screen opens.
                var commId = contactItemBean.commId ?: ""
                getCurrAdapter().checkData.put(commId,contactItemBean)
            }

        }
    }

    /**
     * Only entries that are ContactItemBean instances reach the view model; any other CommMember
     * is skipped.
     */
    override fun loadData() {
        val tempList = ArrayList<ContactItemBean>()
        for (contactItemBean in allContactList) {
            if (contactItemBean is ContactItemBean) {
                tempList.add(contactItemBean)
            }
        }
        getViewModel().setAllContactList(tempList)
    }

    /**
     * Whatever the user left checked is sent back, so entries that were unchecked are the ones
     * removed.
     */
    override fun confirmSaveButton() {
        val beans = getCurrAdapter().getSelected()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, beans)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The client id is reapplied on every call, not only when the view model is first created.
     */
    override fun getViewModel(): SelectContactListViewModel {
        if (contactListViewModel == null) {
            contactListViewModel = SelectClientContactViewModel(this)
        }
        (contactListViewModel as SelectClientContactViewModel).setClientId(clientId)
        return contactListViewModel ?: SelectClientContactViewModel(this)
    }

    /**
     * Builds the delete-specific adapter once and then returns the cached one.
     */
    override fun getCurrAdapter(): SelectContactAdapter {
        if (adapter == null) {
            adapter = ProjectDetailDeleteContactAdapter(this)
        }
        return adapter ?: ProjectDetailDeleteContactAdapter(this)
    }
}
