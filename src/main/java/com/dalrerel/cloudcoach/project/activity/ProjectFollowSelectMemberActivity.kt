/*
 * Extends the member picker so it reads project, client and contact ids from the launching intent,
 * passes them to a ProjectFollowSelectMemberViewModel, and returns the chosen members to the
 * caller. The ids are filled only by getData, so getData has to run before getSelectViewModel for
 * them to reach the view model.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Intent
import android.os.Bundle

import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.viewmodel.ProjectFollowSelectMemberViewModel
import com.dalrerel.cloudcoach.utils.Constants

open class ProjectFollowSelectMemberActivity: SelectMemberActivity() {

    protected var id: String? = null
    protected var projectId: String? = null
    protected var clientId: String? = null
    protected var contactId: String? = null

    override fun getData() {
        super.getData()
        if (intent.extras != null) {
            // The "" default means that once extras exist each id is non-null, so the null checks
            // in getSelectViewModel skip only when the intent had no extras.
            projectId = intent.extras!!.getString(Constants.PROJECT_ID, "")
            clientId = intent.extras!!.getString(Constants.CLIENT_ID, "")
            contactId = intent.extras!!.getString(Constants.CONTACT_ID, "")
        }
    }


    override fun getSelectViewModel() {
        viewModel = ProjectFollowSelectMemberViewModel(this)
        if (projectId != null) {
            (viewModel as ProjectFollowSelectMemberViewModel).setProjectId(projectId!!)
        }
        if (clientId != null) {
            (viewModel as ProjectFollowSelectMemberViewModel).setClientId(clientId!!)
        }
        if (contactId != null) {
            (viewModel as ProjectFollowSelectMemberViewModel).setContactId(contactId!!)
        }
    }

    override fun commitData() {
        val items = selectCompanyMemberFragment?.getSelected()
        // Only a non-null empty list stops here; when the fragment is null, items is null and a
        // null selection is still returned.
        if (items != null && items.isEmpty()) {
            ToastUtils.alert(this, "请选择人员")
            return
        }

        val intent = Intent()
        val bundle = Bundle()
        // The caller reads the selected items under SELECT_DATA_KEY from the RESULT_OK intent.
        bundle.putSerializable(Constants.SELECT_DATA_KEY, items)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

}
