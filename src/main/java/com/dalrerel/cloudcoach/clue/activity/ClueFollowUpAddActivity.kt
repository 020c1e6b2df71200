/*
 * Builds a follow-up record for a clue from the form inherited from the project follow-up screen
 * and submits it through a ClueFollowViewModel. saveFollowUp reads the parent's shared state
 * (classification ids, clue id, coordinates, selected users, picked images) plus several input
 * views into one map, then passes it to addFollow. contentAndContactsIsEmpty stops the save only
 * when there is neither follow-up text nor any attached photo.
 */
package com.dalrerel.cloudcoach.clue.activity

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.viewmodel.ClueFollowViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

class ClueFollowUpAddActivity: ProjectFollowUpAddActivity()  {
    /**
     * The view model is created only on the first call, so repeated calls keep the same instance.
     */
    override fun getFollowViewModel() {
        if (viewModel == null) {
            viewModel = ClueFollowViewModel(this)
        }
    }

    override fun saveFollowUp() {
        val joinedUsers = joinedAdapter?.selected
        val kv = HashMap<String, Any>()
        kv["classification"] = classifyIdsList
        clueId?.let { kv["clue_id"] = it }
        // Missing coordinates are sent as 0 rather than left out of the map.
        kv["longitude"] = longitude ?: 0
        kv["latitude"] = latitude ?: 0
        kv["addr"] = findViewById<NormalTextView>(R.id.locationTextView).text ?: ""
        kv["travel_expenses"] = findViewById<NormalEditText>(R.id.travelExpensesEditView).text.toString()
        // The !! throws if joinedAdapter or its selection is null, so a selection must exist
        // before saving.
        kv["remind_users"] = getAllRemindUserIds(joinedUsers!!)
        val note = findViewById<NormalEditText>(R.id.followContent).text.toString()

        // The note is sent Base64-encoded; blank notes are sent as an empty string
        if (note.trim().isEmpty()) {
            kv["note"] = ""
        } else {
            kv["note"] = Base64.encode(note)
        }

        // The "files" key is added only when the image list is non-null.
        imageListData?.let {
            kv["files"] = it
        }
        viewModel?.addFollow(kv)
    }

    override fun contentAndContactsIsEmpty(): Boolean {
        val content = findViewById<NormalEditText>(R.id.followContent).text.toString().trim()
        // 无跟进内容、不能保存
        if (content.isEmpty()) {
            val contactFragmentPhotoList = projectFollowUpImageAddFragment.getPhotoList()
            // A null photo list does not block saving; only an empty list together with blank text
            // returns true and shows the toast.
            if (contactFragmentPhotoList != null && contactFragmentPhotoList.isEmpty()) {
                ToastUtil.showShortToast("请输入跟进内容")
                return true
            }
        }
        return false
    }


}
