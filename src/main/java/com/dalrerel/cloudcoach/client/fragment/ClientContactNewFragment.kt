/*
 * Reuses ContactFragment's contact list, scoped to one client through a
 * ClientContactListViewModel, and adds a new-contact button. Set clientId and clientName before
 * the view model is read and before the button is tapped, since both read the fields at that
 * moment.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.contact.activity.ContactAddFromClientDetailActivity
import com.dalrerel.cloudcoach.contact.fragment.ContactFragment
import com.dalrerel.cloudcoach.contact.viewmodel.ClientContactListViewModel
import com.dalrerel.cloudcoach.contact.viewmodel.ContactListViewModel
import com.dalrerel.cloudcoach.utils.Constants

class ClientContactNewFragment : ContactFragment() {

    var clientId: String? = null
    var clientName: String? = null

    /**
     * Creates the model once, but reassigns clientId on every read, so each access picks up the
     * field's current value.
     */
    override val viewModel: ContactListViewModel get() {
        if(listViewModel == null){
            listViewModel = ClientContactListViewModel(this)
        }
        (listViewModel as ClientContactListViewModel).clientId = clientId
        return listViewModel!!
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Passes the client's id and name to the add screen, as read at click time.
        requireView().findViewById<Button>(R.id.newContactButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID, clientId)
            bundle.putString(Constants.CLIENT_NAME, clientName)
            ActivityUtils.startActivity(bundle, ContactAddFromClientDetailActivity::class.java, 0, 0)
        }
    }

    /**
     * Visible only when add_contact equals 1; a null detail, a null jurisdiction or any other
     * value hides the button. The view must already exist.
     */
    fun settingAddButton(detailData: ClientDetailNew?) {
        if (detailData?.jurisdiction?.add_contact == 1) {
            requireView().findViewById<Button>(R.id.newContactButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.newContactButton).visibility = View.GONE
        }
    }

}
