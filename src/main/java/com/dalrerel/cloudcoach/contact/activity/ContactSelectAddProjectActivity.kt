/*
 * Loads a contact's projects through `ContactProjectViewModel.loadOtherProject`, lets the user
 * tick some in the list, and submits the ticked ids with `addContactProject`. `initView` reads the
 * client and contact ids from the intent extras before `startLoad` runs, because both the load and
 * the add call pass those ids. Load results arrive through `loadComplete` and `loadFail`, and the
 * add result arrives through `onAddSuccess` and `onAddFail`. When the add succeeds, the screen
 * closes and returns `RESULT_OK` with an empty extras bundle.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.contact.adapter.ContactDeleteProjectAdapter
import com.dalrerel.cloudcoach.contact.viewmodel.ContactProjectViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_contact_select_add_project.*

class ContactSelectAddProjectActivity : BaseActivity(), AddView, LoadListView<ProjectListSub> {

    private val viewModel by lazy {
        ContactProjectViewModel(this)
    }
    private val adapter by lazy {
        ContactDeleteProjectAdapter(this)
    }

    // Both ids are set from the intent extras in `getData` and stay null if the caller did not
    // supply them; they are passed unchanged to the load and add requests.
    var clientId: String? = null
    var contactId: String? = null


    override fun onAddSuccess(t: Any?) {
        val intent = Intent()
        intent.putExtras(Bundle())
        setResult(RESULT_OK,intent)
        finish()
    }

    override fun onAddFail(t: String?) {
        ToastUtils.alert(this,"添加失败")
    }

    // Both branches give the list to the adapter, so a null or empty result also replaces any
    // earlier rows; only the status view differs.
    override fun loadComplete(list: List<ProjectListSub>?) {
        if(list !=null && list.isNotEmpty()){
            adapter.setDataList(list)
            statusView.onSuccess()
        }else{
            adapter.setDataList(list)
            statusView.onEmpty()
        }
    }

    override fun loadFail(t: String?) {
        statusView?.onFail()
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_activity_contact_select_add_project
    }


    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "选择项目"
        rightButton.visibility = View.VISIBLE
        rightButton.text = "确定"
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.setOnClickListener {
            addProject()
        }

        // This must run before `startLoad` below, or `loadOtherProject` would receive null ids.
        getData()

        val layoutManager = LinearLayoutManager(this)
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        startLoad()


    }

    // Sends the selection as one comma-joined id string; an empty selection shows a prompt and
    // sends nothing.
    private fun addProject(){
        val projectList = adapter?.getSelectedList()
        if (projectList != null && projectList.isEmpty()) {
            ToastUtils.alert(this,"请选择要添加的项目")
            return
        }
        viewModel?.addContactProject(clientId,contactId,getContactIds(projectList))
    }


    override fun startLoad() {
        statusView?.onLoad()
        viewModel?.loadOtherProject(clientId, contactId)
    }

    private fun getData(){
        clientId = intent?.extras?.getString(Constants.CLIENT_ID)
        contactId = intent?.extras?.getString(Constants.CONTACT_ID)
    }

    // Joins ids with commas and no trailing separator: ids 3, 7 and 9 give "3,7,9", and a null or
    // empty list gives "".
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
