/*
 * Shows a contact's follow-up list by reusing the project follow-up list fragment, then adds a
 * contact title and an add button. The add button opens CommAddFollowupActivity with the contact
 * id, contact name and client id. When manger_followUp is 1, a single-choice dialog first picks
 * the follow-up type, and that choice sets the IS_MANGER_JLSP flag. The list view model is created
 * on first access as a ContactFollowupViewModel holding contactId, so the fields must be set
 * before that first access.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.contact.viewmodel.ContactFollowupViewModel
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowupNewFragment
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView

class ContactFollowUpNewFragment : ProjectFollowupNewFragment() {

    /**
     * Only the value 1 shows the add button; any other value hides it. It is read once, in
     * initView.
     */
    var add_followUp = 0;
    /**
     * Read at click time, so a change made after initView still picks the dialog path.
     */
    var manger_followUp = 0;
    /**
     * Copied into the view model only when the view model is first built; later changes do not
     * reach it.
     */
    var contactId = ""
    var clientId = ""
    var clientName = ""
    var contactName = ""

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The parent's setup runs first; the title, visibility and click handler below are applied
        // after it.
        super.initView(view, savedInstanceState)

        this.view?.findViewById<NormalTextView>(R.id.titleBar)?.setText("联系人跟进")

        if (add_followUp == 1) {
            addButton?.visibility = View.VISIBLE
        } else {
            addButton?.visibility = View.GONE
        }
        addButton?.setOnClickListener {
            if (manger_followUp == 1) {
                var lists = arrayOf("经理随访", "日常跟进")
                var list = ArrayList<String>()
                for (i in 0 until lists.size) {
                    list.add(lists[i])
                }
                // With cancelable(false), back and outside taps do not close the dialog, and item
                // 0 starts out selected.
                val dialog = MaterialDialog.Builder(requireActivity())
                dialog.cancelable(false)
                        .title("跟进类型")
                        .items(list)
                        .negativeText("取消")
                        .positiveText("确定")
                        .itemsCallbackSingleChoice(0)
                        { _, _, i, _ ->
                            val bundle = Bundle()
                            // The first item (index 0) sends "1" and the second sends "0", so
                            // picking the second item matches the no-dialog path below.
                            if (i == 0) {
                                bundle.putString(Constants.IS_MANGER_JLSP, "1")
                            } else {
                                bundle.putString(Constants.IS_MANGER_JLSP, "0")
                            }
                            bundle?.putString(Constants.CONTACT_ID, contactId)
                            bundle?.putString(Constants.CONTACT_NAME, contactName)
                            bundle?.putString(Constants.CLIENT_ID, clientId)
                            ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
                            false
                        }.build().show()
            } else {
                // Without the type dialog the flag is always "0".
                val bundle = Bundle()
                bundle.putString(Constants.CONTACT_ID, contactId)
                bundle.putString(Constants.CONTACT_NAME, contactName)
                bundle.putString(Constants.CLIENT_ID, clientId)
                bundle.putString(Constants.IS_MANGER_JLSP, "0")
                ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
            }

        }
    }

    override val listViewModel: FollowupListViewModel get() {

        // Built once and cached in followupListViewModel; the id is assigned only here, at
        // creation.
        if (followupListViewModel == null) {
            followupListViewModel = ContactFollowupViewModel(this)
            (followupListViewModel as ContactFollowupViewModel).id = contactId;
        }
        return followupListViewModel!!
    }
}
