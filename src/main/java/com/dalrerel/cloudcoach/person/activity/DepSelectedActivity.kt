/*
 * Lets the user pick a department to move a member into, drilling down through nested departments
 * one level at a time. Intent extras supply the member, the recipient, the project state and the
 * parent id. The view model loads each level through memberDate and answers with onLoadComplete or
 * onLoadFail. Adapter rows post EventBus events: a refresh event opens a child level, and a
 * transfer event sends transferDep with the chosen id. pageIndex and parentIdStack must change
 * together so that back navigation returns to the right level, and a successful transfer closes
 * the screen.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.adapter.DepSelectedntAdapter
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.person.view.DepSelectedView
import com.dalrerel.cloudcoach.person.viewmodel.DepSelectedViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DepSelectedActivity : BaseActivity(), DepSelectedView {

    private var take_project_state: String? = null
    private var departmentStaffViewModel: DepSelectedViewModel? = null
    private var parent_id: String? = null
    private var new_parent_id: String? = null
    /**
     * Holds the parentid of each department opened, one entry per drill-down. Entries are pushed
     * in OnDepSelectedRefresh and popped in exitMethod.
     */
    private val parentIdStack = mutableListOf<String?>()
    private var users_id: String? = null
    private var recipient: String? = null
    /**
     * Depth of the current level: 0 is the first list, each drill-down adds 1 and each back step
     * removes 1.
     */
    private var pageIndex: Int = 0
    private var depSelectedntAdapter: DepSelectedntAdapter? = null
    private var departmentListView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_dep_selected
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "部门"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            exitMethod()
        }
        getDate()

        departmentStaffViewModel = DepSelectedViewModel(this)
        departmentListView = findViewById(R.id.departmentListView)
        val manager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        depSelectedntAdapter = DepSelectedntAdapter(this)
        departmentListView?.layoutManager = manager
        departmentListView?.adapter = depSelectedntAdapter
        // An empty id loads the first level.
        departmentStaffViewModel?.memberDate("")

        // This row is only visible on the first level. Confirming passes "0" as the target
        // department id, together with the values read from the intent.
        findViewById<LinearLayout>(R.id.topDepLayout).setOnClickListener {
            MaterialDialog.Builder(this)
                .title("确认")
                .content("是否转移到此部门？")
                .positiveText("确定")
                .onPositive { dialog: MaterialDialog, which: DialogAction ->
                    departmentStaffViewModel?.transferDep(users_id,"0",take_project_state,recipient,parent_id)
                }
                .negativeText("取消")
                .build().show()
        }
    }

    /**
     * Reads the transfer arguments. A missing key becomes an empty string, but with no extras at
     * all every field stays null.
     */
    private fun getDate() {
        val bundle = this.intent.extras
        if (bundle != null) {
            take_project_state = bundle.getString(Constants.TAKE_PROJECT, "")
            parent_id = bundle.getString(Constants.DEP_PARENT_ID, "")
            users_id = bundle.getString(Constants.USERS_ID, "")
            recipient = bundle.getString(Constants.RECIPIENT_ID, "")
        }
    }

    override fun onLoadComplete(item: DepartmentAndMember?) {
        depSelectedntAdapter?.setDataList(item?.dep)
        findViewById<NormalTextView>(R.id.titleBar).text = item?.dep_name
        findViewById<NormalTextView>(R.id.depName).text = item?.dep_name
        if (pageIndex == 0) findViewById<LinearLayout>(R.id.topDepLayout).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.topDepLayout).visibility = View.GONE
    }

    override fun onLoadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnDepSelectedTransfer(event: Event.OnDepSelectedTransfer) {
        val newDepId = event.item?.id
        departmentStaffViewModel?.transferDep(users_id,newDepId,take_project_state,recipient,parent_id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnDepSelectedRefresh(event: Event.OnDepSelectedRefresh) {
        // Each drill-down pushes the opened department's parentid. For example, opening A then B
        // leaves pageIndex at 2 and the stack as [A's parentid, B's parentid]; the level itself is
        // loaded by the child's own id.
        pageIndex += 1
        new_parent_id = event.item?.parentid
        parentIdStack.add(new_parent_id)
        departmentStaffViewModel?.memberDate(event.item?.id)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and routed to exitMethod, so it walks up levels before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitMethod()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Steps back one level instead of closing while pageIndex is at least 1. From depth 2 it drops
     * to 1, pops B's parentid and reloads that department. At depth 0 the activity finishes.
     */
    private fun exitMethod() {
        if (pageIndex < 1) {
            finish()
        } else {
            pageIndex -= 1
            if (parentIdStack.isNotEmpty()) new_parent_id = parentIdStack.removeAt(parentIdStack.lastIndex)
            departmentStaffViewModel?.memberDate(new_parent_id)
        }
    }

    override fun onTransferSuccess() {
        finish()
    }
}
