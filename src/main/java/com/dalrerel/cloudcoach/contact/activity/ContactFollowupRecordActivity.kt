/*
 * Hosts a ContactFollowUpNewFragment that shows one contact's follow-up records. initView first
 * calls getData to read the contact id, name, client id and a serialized ContactDetail from the
 * intent extras. It then copies these into the fragment, with empty-string defaults for the
 * strings, and places the fragment in R.id.fragment.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.contact.fragment.ContactFollowUpNewFragment
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.utils.Constants

/**
 * Describe:联系人详情-跟进记录
 */
class ContactFollowupRecordActivity : BaseActivity() {
    private var id: String? = null
    private var contactName: String? = null
    private var clientId: String? = null
    private var contactDetail: ContactDetail? = null
    /**
     * Created lazily on first access; when extras exist, getData touches it first, so initView
     * configures and attaches that same instance.
     */
    private val contactFollowUpRecordFragment: ContactFollowUpNewFragment by lazy {
        ContactFollowUpNewFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_followup_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData(intent.extras)
        setContentView(R.layout.activity_contact_followup_record)

        contactFollowUpRecordFragment.contactId = id ?: ""
        contactFollowUpRecordFragment.clientId = clientId ?: ""
        contactFollowUpRecordFragment.contactName = contactName ?: ""
        // Requires the intent to carry a ContactDetail under DATA_KEY: with no extras
        // contactDetail stays null and the !! throws.
        contactFollowUpRecordFragment.manger_followUp = contactDetail!!.can_add_jlsf
        contactFollowUpRecordFragment.add_followUp = contactDetail!!.follow_add
        replaceFragment(R.id.fragment, contactFollowUpRecordFragment)
    }

    private fun getData(extras: Bundle?) {
        if (extras == null) {
            return
        }
        id = extras.getString(Constants.CONTACT_ID)
        contactName =
            extras.getString(Constants.CONTACT_NAME)
        clientId = extras.getString(Constants.CLIENT_ID)
        // The cast throws if the key is absent or holds another type.
        contactDetail = extras.getSerializable(Constants.DATA_KEY) as ContactDetail
        contactFollowUpRecordFragment.contactId = id ?: ""
    }
}
