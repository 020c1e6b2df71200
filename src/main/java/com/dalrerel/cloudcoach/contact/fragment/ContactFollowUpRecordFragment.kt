/*
 * Shows a contact's follow-up records by reusing the project follow-up record fragment. Its two
 * factory overrides supply a contact view model and a contact adapter, each cached in the parent's
 * field on first use. initView sets the title, shows a back button that finishes the activity, and
 * wires two handlers. The right button opens ProjectFollowUpAddActivity with follow-up type 3, and
 * the new-message view opens ContactFollowupMessageActivity with the contact id.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.contact.activity.ContactFollowupMessageActivity
import com.dalrerel.cloudcoach.contact.adapter.ContactFollowAdapter
import com.dalrerel.cloudcoach.contact.viewmodel.ContactFollowViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpRecordFragment
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ContactFollowUpRecordFragment : ProjectFollowUpRecordFragment() {

    /**
     * Read only by the right-button handler, and nothing in this class assigns it.
     */
    var contactName: String? = null

    override fun getViewModelMethod(): FollowViewModel {
        // The first call creates and stores the view model, and later calls return that same
        // instance.
        if (viewModel == null) viewModel = ContactFollowViewModel(this)
        return viewModel ?: ContactFollowViewModel(this)
    }

    override fun getAdapterMethod(): FollowAdapter {
        // Same lazy pattern: the adapter is built once with the host activity and then reused.
        if (adapter == null) adapter = ContactFollowAdapter(requireActivity())
        return adapter ?: ContactFollowAdapter(requireActivity())
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        this.view?.findViewById<NormalTextView>(R.id.titleBar)?.setText("联系人跟进记录")

        // The !! throws if the view is null or the layout has no backButton; the same holds for
        // the other two lookups below.
        this.view?.findViewById<ClickImageView>(R.id.backButton)!!.visibility = View.VISIBLE
        this.view?.findViewById<ClickImageView>(R.id.backButton)!!.setOnClickListener {
            requireActivity().finish()
        }

        this.view?.findViewById<NormalTextView>(R.id.rightButton)!!.setOnClickListener {
            val bundle = Bundle()
            // The contact id comes from id in the parent. contactName may still be null here and
            // is passed as is.
            bundle.putSerializable(Constants.CONTACT_ID, id)
            // putSerializable with a null name stores null under the key.
            bundle.putSerializable(Constants.CONTACT_NAME, contactName)
            bundle.putSerializable(Constants.CLIENT_ID, clientId)
            // The type goes in as an Int, not a String.
            bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 3)
            ActivityUtils.startActivity(bundle, ProjectFollowUpAddActivity::class.java, 0, 0)
        }

        this.view?.findViewById<RelativeLayout>(R.id.newMessageView)!!.setOnClickListener {
            val bundle = Bundle()
            // Only the contact id is passed here, and it is stored with putString, unlike the
            // serializable puts in the add handler.
            bundle.putString(Constants.CONTACT_ID, id)
            ActivityUtils.startActivity(bundle, ContactFollowupMessageActivity::class.java, 0, 0)
        }

    }

}
