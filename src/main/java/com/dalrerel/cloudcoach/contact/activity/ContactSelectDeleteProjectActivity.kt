/*
 * Shows a list of a contact's projects that the caller passes in the intent, and lets the user
 * pick some to remove. No load request is made here: `getData` reads the client id, the contact id
 * and the project list from the extras, and `loadData` shows that list at once. `initView` calls
 * `getData` and `getViewModel` before `loadData`, and before the remove button can trigger
 * `delProject`, which reads the stored ids and the view model field directly. A successful removal
 * arrives at `onDelSuccess` and finishes the screen with `RESULT_OK`; a failure only shows a
 * toast.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.contact.adapter.ContactDeleteProjectAdapter
import com.dalrerel.cloudcoach.contact.viewmodel.ContactProjectViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_contact_select_delete_project.*

class ContactSelectDeleteProjectActivity : BaseActivity(), DelView{

    // Starts as an empty list in `init` and is replaced in `getData` by the list taken from the
    // extras.
    var projectList: ArrayList<ProjectListSub>
    private var adapter: ContactDeleteProjectAdapter? = null
    private var contactProjectViewModel: ContactProjectViewModel? = null
    internal var clientId: String? = null
    internal var contactId: String? = null

    init {
        projectList = ArrayList<ProjectListSub>()
    }

    override fun onDelSuccess(t: Any?){
        val intent = Intent()
        intent.putExtras(Bundle())
        setResult(RESULT_OK,intent)
        finish()
    }

    override fun onDelFail(t: String?){
        ToastUtils.alert(this,"移除失败")
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_contact_select_delete_project
    }

    override fun initView(savedInstanceState: Bundle?) {

        statusView.bindView(this)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "选择项目"
        rightButton.visibility = View.VISIBLE
        rightButton.text = "移除"
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.setOnClickListener {
            delProject()
        }

        getData()
        getViewModel()

        val layoutManager = LinearLayoutManager(this)
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        getCurrAdapter()
        listView.layoutManager = layoutManager
        listView.adapter = getCurrAdapter()

        loadData()
    }

    // The status view goes from loading to success straight away because the rows are already in
    // memory; it never shows the empty state, even for an empty list.
    fun loadData() {
        statusView.onLoad()

        adapter?.setDataList(this.projectList)

        statusView.onSuccess()

    }

    private fun getData() {
        val bundle = intent.extras
        this.clientId = bundle?.getString(Constants.CLIENT_ID)
        this.contactId = bundle?.getString(Constants.CONTACT_ID)
        // The caller must put an `ArrayList` of `ProjectListSub` under
        // `Constants.PROJECT_ANALYSIS` for this cast.
        this.projectList = bundle?.getSerializable(Constants.PROJECT_ANALYSIS) as ArrayList<ProjectListSub>
    }

    // Creates the adapter once and stores it, so both calls in `initView` get the same instance
    // that `delProject` later reads from the field.
    fun getCurrAdapter(): ContactDeleteProjectAdapter {
        if (this.adapter == null) {
            this.adapter = ContactDeleteProjectAdapter(this)
        }
        return this.adapter ?: ContactDeleteProjectAdapter(this)
    }

    // Creates the view model on first call and keeps it in the field; `delProject` uses that field
    // through a safe call, so removal sends nothing unless this has run first.
    fun getViewModel(): ContactProjectViewModel {
        if (this@ContactSelectDeleteProjectActivity.contactProjectViewModel == null) {
            this@ContactSelectDeleteProjectActivity.contactProjectViewModel =
                ContactProjectViewModel(this)
        }
        return this@ContactSelectDeleteProjectActivity.contactProjectViewModel ?: ContactProjectViewModel(
            this
        )
    }

    // An empty selection shows a prompt and stops; otherwise the selected ids go out as one
    // comma-joined string.
    fun delProject(){
        val projectList = adapter?.getSelectedList()
        if (projectList != null && projectList.isEmpty()) {
            ToastUtils.alert(this,"请选择要移除的项目")
            return
        }
        contactProjectViewModel?.delContactProject(clientId,contactId,getContactIds(projectList))
    }

    // Builds the id string the same way as the add screen: ids 3 and 7 give "3,7", and null gives
    // "".
    private fun getContactIds(userList: ArrayList<ProjectListSub>?): String {
        val builder = StringBuilder()
        if (userList != null) {
            for (user in userList) {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(user.id)
            }
        }
        return builder.toString()
    }

}
