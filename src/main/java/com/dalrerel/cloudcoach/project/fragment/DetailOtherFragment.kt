/*
 * Displays a contact's secondary details, such as QQ, WeChat, address, postcode, fax, department,
 * sex and notes, as text. setDetail only stores the contact, and initView copies its fields into
 * the views once. setDetail must therefore be called before the view is created, and later calls
 * do not change the screen. With no stored contact, the views keep their layout defaults.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.contact.model.ContactDetail

class DetailOtherFragment : BaseFragment() {
    private var contactDetail: ContactDetail? = null
    private var editQQ: TextView? = null
    private var editWeChat: TextView? = null
    private var editPostcode: TextView? = null
    private var editAddress: TextView? = null
    private var editFax: TextView? = null
    private var editDepartment: TextView? = null
    private var editSex: TextView? = null
    private var editNote: TextView? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_detail_other_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        editQQ = view?.findViewById(R.id.editQQ)
        editWeChat = view?.findViewById(R.id.editWeChat)
        editAddress = view?.findViewById(R.id.editAddress)
        editPostcode = view?.findViewById(R.id.editPostcode)
        editFax = view?.findViewById(R.id.editFax)
        editDepartment = view?.findViewById(R.id.editDepartment)
        editSex = view?.findViewById(R.id.editSex)
        editNote = view?.findViewById(R.id.editNote)

        // Each view is null-checked because findViewById returns null when the id is absent or the
        // root view is null. A contact field that is null sets that view to empty text.
        if (contactDetail != null) {
            if (editQQ != null) {
                editQQ!!.text = contactDetail?.qq
            }
            if (editWeChat != null) {
                editWeChat!!.text = contactDetail?.wechat
            }
            if (editAddress != null) {
                editAddress!!.text = contactDetail?.addr
            }
            if (editPostcode != null) {
                editPostcode!!.text = contactDetail?.postcode
            }
            if (editFax != null) {
                editFax!!.text = contactDetail?.fax
            }
            if (editDepartment != null) {
                editDepartment!!.text = contactDetail?.dep
            }
            if (editSex != null) {
                editSex!!.text = contactDetail?.sex
            }
            if (editNote != null) {
                editNote!!.text = contactDetail?.more
            }
        }
    }

    /**
     * Only stores the reference; the values appear only if this runs before initView.
     */
    fun setDetail(item: ContactDetail?) {
        contactDetail = item
    }


}
