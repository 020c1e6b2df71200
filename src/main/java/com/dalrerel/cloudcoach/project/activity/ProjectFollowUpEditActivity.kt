/*
 * Turns the add-follow-up screen it extends into an editor for an existing follow-up record.
 * getData reads the record id, project name, classification ids and file JSON from the launching
 * intent. initView swaps in an edit view model and asks it to load the record by follow_id, and
 * the result returns through onFollowLoadSuccess or onFollowLoadFail. saveFollowUp gathers the
 * screen's fields into one map and passes it to the view model's editFollow. follow_id ties
 * loading, classification picking and saving to the same record.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Intent
import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.project.model.FollowEditLoadItem
import com.dalrerel.cloudcoach.project.model.FollowFileEntity
import com.dalrerel.cloudcoach.project.view.FollowUpEditView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewEditModel
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

open class ProjectFollowUpEditActivity : ProjectFollowUpAddActivity(), FollowUpEditView {
    /**
     * A null item sets the note and travel-expense fields to empty text and leaves the adapters
     * and photos unchanged.
     */
    override fun onFollowLoadSuccess(item: FollowEditLoadItem?) {
        findViewById<NormalEditText>(R.id.followContent).setText(item?.activity_note)
        item?.let {
            it.activity_note?.let {
                // Puts the cursor after the loaded note so typing continues at its end.
                findViewById<NormalEditText>(R.id.followContent).setSelection(it.length)
            }
        }
        // The adapter list is replaced only for a non-empty list, so an empty or missing array
        // keeps whatever the adapter already held.
        if (item?.contact_arr?.isNotEmpty() == true) {
            getContactAdapter()?.dataList = item?.contact_arr
        }

        if (item?.remind_user_arr?.isNotEmpty() == true) {
            getJoinedAdapter()?.dataList = item?.remind_user_arr
        }

        bindFileImageOrOther(item?.files)

        // The project name comes from the intent extra stored in getData, not from the loaded
        // record.
        bindProjectName(getProjectName())
        findViewById<NormalEditText>(R.id.travelExpensesEditView).setText(item?.travel_expenses)
    }

    /**
     * files is a JSON array; a null or empty string, or an array that parses to no entries, leaves
     * the image fragment's photos as they were.
     */
    private fun bindFileImageOrOther(files: String?) {
        if (files?.isNotEmpty() == true) {
            val itemList = JSONExtension.parseArray(files, CommImageEntity::class.java)
            if (!itemList.isEmpty()) {
                getProjectFollowUpImageAddFragment().setPhotoList(itemList)
            }
        }
    }

    override fun onFollowLoadFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * Set in getData from the intent, falling back to "0" when the extra is absent.
     */
    protected var follow_id: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Replaces the parent's view model so that loading and saving go through
        // FollowViewEditModel.
        viewModel = FollowViewEditModel(this)
        (viewModel as FollowViewEditModel).loadFollow(follow_id)
        findViewById<NormalTextView>(R.id.titleBar).text = "修改跟进记录"
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
    }

    /**
     * Passes the record id and the currently chosen classification ids to the picker, whose result
     * returns under request code 4; the zero transitions turn off the switch animation.
     */
    override fun selectedClassify() {
        hideInput()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString(Constants.FOLLOW_UP_ID, follow_id)
        bundle.putStringArrayList(Constants.FOLLOW_UP_CLASSIFY, getClassifyIdsList())
        intent.putExtras(bundle)
        intent.setClass(this, ProjectFollowUpSelectClassifyActivity::class.java)
        startActivityForResult(intent, 4)
        overridePendingTransition(0, 0)
    }

    /**
     * A note that is blank after trimming counts as empty only if the photo list is non-null and
     * empty, so a null list lets the save go ahead.
     */
    override fun contentAndContactsIsEmpty(): Boolean {
        val content = findViewById<NormalEditText>(R.id.followContent).getText().toString().trim()
        if (content.isEmpty()) {
            val photoList = getProjectFollowUpImageAddFragment().getPhotoList()
            if (photoList?.isEmpty() == true) {
                ToastUtil.showShortToast("请输入跟进内容")
                return true
            }
        }
        return false
    }

    override fun saveFollowUp() {
        // Clue records are saved through the clue edit method, which must be set before editFollow
        // runs.
        if (getRelationType() == ProjectFollowUpAddActivity.RelationType.CLUE) {
            viewModel?.editMethod = "pp.clue.clue_fo_edit"
        }
        val contacts = getContactAdapter()?.getSelected()
        val remind_user = getJoinedAdapter()?.getSelected()

        val map = HashMap<String, Any>()
        // Each id is put in the map only when it is non-null, so absent keys are not sent.
        follow_id?.let {
            map["fo_id"] = it
        }
        getProjectId()?.let {
            map["pro_id"] = it
        }
        getClientId()?.let {
            map["client_id"] = it
        }
        getClueId()?.let {
            map["clue_id"] = it
        }
        getSchedule_id()?.let {
            map["schedule_id"] = it
        }
        val noteContent = findViewById<NormalEditText>(R.id.followContent).getText().toString()
        // A whitespace-only note is sent as an empty string. Any other note is Base64-encoded
        // untrimmed. activity_note is always blank, so the text travels only in encode_note.
        if (noteContent.trim().isEmpty()) {
            map["encode_note"] = ""
        } else {
            val encodeNote = Base64.encode(noteContent)
            map["encode_note"] = encodeNote
        }
        map["activity_note"] = ""
        // For a contact relation, the selection is replaced by one Member built from this screen's
        // contact id and name; if the adapter gave null, nothing is added.
        if (getRelationType() == ProjectFollowUpAddActivity.RelationType.CONTACT) {
            contacts?.clear()
            val projectPickerItem = Member()
            projectPickerItem.id = getContactId()
            projectPickerItem.name = getContactName()
            contacts?.add(projectPickerItem)
        }
        // Missing coordinates are sent as 0, and a null location label as an empty string.
        map["longitude"] = getLongitude() ?: 0
        map["latitude"] = getLatitude() ?: 0
        map["addr"] = findViewById<NormalTextView>(R.id.locationTextView).text ?: ""
        map["travel_expenses"] = findViewById<NormalEditText>(R.id.travelExpensesEditView).text.toString()

        // Both selections must be non-null here, or the !! throws before the map is sent.
        map["contacts"] = contacts!!
        map["remind_user"] = getAllRemindUserIds(remind_user!!)
        map["classification"] = getClassifyIdsList()
        val data = getImageListData()
        if (data != null) {
            map["files"] = data
        }
        viewModel?.editFollow(map)
    }

    /**
     * Runs the parent's extraction first, then adds the edit-specific extras.
     */
    override fun getData() {
        super.getData()
        val bundle = intent.extras
        if (bundle != null) {
            follow_id = bundle.getString(Constants.FOLLOW_UP_ID, "0")
            val project_name = bundle.getString(Constants.PROJECT_NAME, "")
            setProjectName(project_name)

            getClassifyIdsList().clear()
            // The classification extra must be present, because a null cannot be cast to
            // ArrayList; the shared list is cleared first so ids are not duplicated.
            getClassifyIdsList().addAll(bundle.getStringArrayList(Constants.FOLLOW_UP_CLASSIFY) as ArrayList<String>)
            filesJsone = bundle.getString(Constants.FOLLOW_UP_FILE, "")
            bindFile()
        }
    }

    var filesJsone: String? = null
    /**
     * The file adapter always ends up with a list: the parsed entries, or an empty list when the
     * JSON is blank or parses to null.
     */
    private fun bindFile() {
        if (filesJsone?.isNotEmpty() == true) {
            val filesList = JSONExtension.parseArray(filesJsone, FollowFileEntity::class.java)
            if (filesList != null) {
                getFileAdapter().dataList = filesList
            } else {
                getFileAdapter().dataList = ArrayList<FollowFileEntity>()
            }
        } else {
            getFileAdapter().dataList = ArrayList<FollowFileEntity>()
        }
    }

}
