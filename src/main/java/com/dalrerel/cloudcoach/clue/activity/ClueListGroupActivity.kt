/*
 * Lets the user assign a clue, whose id comes from the intent extras, to one system group and any
 * number of custom groups, and add new custom groups. initView reads the id and passes it to the
 * view model, then startLoad fetches the lists. loadComplete binds them and asks for a refresh,
 * whose result is bound again. After an edit succeeds, the isContrast flag makes the next bind
 * keep the user's current ticks. The confirm button sends the chosen ids through setClueGroup, and
 * the screen closes when that succeeds.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueGroupAdapter
import com.dalrerel.cloudcoach.clue.adapter.ClueGroupSystemAdapter
import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.clue.model.ClueGroupList
import com.dalrerel.cloudcoach.clue.view.EditGroupView
import com.dalrerel.cloudcoach.clue.view.LoadGroupListView
import com.dalrerel.cloudcoach.clue.view.RefreshGroupListView
import com.dalrerel.cloudcoach.clue.view.SetGroupView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueGroupViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_clue_list_group_activity.*

class ClueListGroupActivity : BaseActivity(), LoadGroupListView, RefreshGroupListView, EditGroupView, SetGroupView {

    // Clue id read by getData from the intent extras; stays null if the extra is absent and is
    // passed as-is to setClueId and setClueGroup.
    private var id: String? = null

    private val viewModel: ClueGroupViewModel by lazy {
        ClueGroupViewModel(this)
    }

    private val adapterSystem by lazy {
        ClueGroupSystemAdapter(this)
    }

    private val adapterCustom: ClueGroupAdapter by lazy {
        ClueGroupAdapter(this)
    }

    // One-shot flag: onEditSuccess sets it so the next bindData keeps the user's unsaved choices,
    // and bindData clears it after every non-null bind.
    var isContrast: Boolean = false

    // The list is bound here and then requested again through refresh, so a successful load leads
    // to a second bind in refreshComplete.
    override fun loadComplete(clueGroupList: ClueGroupList) {
        bindData(clueGroupList)
        statusView.onSuccess()
        viewModel.refresh()
    }

    override fun refreshComplete(clueGroupList: ClueGroupList) {
        statusView.onSuccess()
        bindData(clueGroupList)
    }

    // A null list shows the empty state and leaves both adapters holding their previous data.
    private fun bindData(clueGroupList: ClueGroupList?): Boolean {
        if (clueGroupList == null) {
            statusView.onEmpty()
            return true
        }
        // Items whose is_on equals 1 start ticked; other items keep whatever isChoose value the
        // model already holds.
        clueGroupList.sys_group?.forEach {
            if (it.is_on == 1) {
                it.isChoose = true
            }
        }
        clueGroupList.custom_group?.forEach {
            if (it.is_on == 1) {
                it.isChoose = true
            }
        }

        // Runs after the is_on marking, so it overrides it, and before the adapters are replaced,
        // because it reads the previous lists still held by the adapters.
        if (isContrast) {
            contrastChooseList(clueGroupList)
        }
        adapterSystem.dataList = clueGroupList.sys_group
        adapterCustom.dataList = clueGroupList.custom_group
        isContrast = false
        return false
    }

    // Carries the current selections over to the freshly loaded group list
    private fun contrastChooseList(clueGroupList: ClueGroupList) {
        // Snapshots of the items ticked before this reload, taken from the adapters' old lists.
        val systemChooseList = adapterSystem.dataList?.filter {
            it.isChoose == true
        }

        val customChooseList = adapterCustom.dataList?.filter {
            it.isChoose == true
        }

        // Every new item is first cleared and then ticked only if an old ticked item has the same
        // id; for example, with old custom ticks on A and C and new items A, B, C, only A and C
        // end up ticked, even if B has is_on 1.
        clueGroupList.sys_group?.forEach {
            it.isChoose = false
            systemChooseList?.forEach { choose ->
                if (it.id.equals(choose.id)) {
                    it.isChoose = choose.isChoose
                }
            }
        }

        clueGroupList.custom_group?.forEach {
            it.isChoose = false
            customChooseList?.forEach { choose ->
                if (it.id.equals(choose.id)) {
                    it.isChoose = choose.isChoose
                }
            }
        }
    }

    override fun onEditSuccess() {
        isContrast = true
        viewModel.refresh()
    }

    override fun onSetSuccess() {
        finish()
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onEditFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onSetFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_list_group_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)

        titleBar.text = "线索分组"

        backButton.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            finish()
        }

        rightButton.visibility = View.VISIBLE
        // Removes any icons so the button shows only its text.
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "确定"
        rightButton.setOnClickListener {
            saveData()
        }

        // Vertical scrolling is turned off for each list; two separate managers are built because
        // a RecyclerView LayoutManager can be attached to only one RecyclerView at a time.
        val listViewSystemManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        val listViewManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        listViewSystem.layoutManager = listViewSystemManager
        listViewSystem.adapter = adapterSystem
        listViewSystem?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        listView.layoutManager = listViewManager
        listView.adapter = adapterCustom
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        addGroup.setOnClickListener {
            showAddGroupNameDialog()
        }

        // getData must run first so the clue id is filled before the view model receives it.
        getData()
        viewModel.setClueId(id)
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData()
    }

    private fun saveData() {
        val saveId = getSystemId()
        val saveCustomIds = getCustomIds()

        viewModel.setClueGroup(id, saveId, saveCustomIds)
    }

    // Only the first ticked system group counts; with system items 1 and 2 both ticked the result
    // is the id of 1, and with none ticked it is the empty string.
    private fun getSystemId() : String? {
        val clueGroupItemList = adapterSystem.dataList?.filter {
            it.isChoose == true
        }
        return if (clueGroupItemList?.isNotEmpty() == true) {
            clueGroupItemList[0].id
        } else {
            ""
        }
    }

    // Joins the ids of the ticked custom groups with commas; the result is the empty string when
    // the adapter has no list or nothing is ticked.
    private fun getCustomIds(): String {
        val clueGroupItemList = adapterCustom.dataList?.filter {
            it.isChoose == true
        }
        return if (clueGroupItemList != null) {
            getContactIds(clueGroupItemList as ArrayList<ClueGroupItem>)
        } else {
            ""
        }
    }

    // A comma is added before each id except the first, so items with ids 3 and 7 give "3,7".
    private fun getContactIds(clueList: ArrayList<ClueGroupItem>?): String {
        val clueIdList = StringBuilder()
        clueList?.forEach { clueGroupItem ->
            if (clueIdList.isNotEmpty()) {
                clueIdList.append(",")
            }
            clueIdList.append(clueGroupItem.id)
        }
        return clueIdList.toString()
    }

    private fun getData() {
        intent.extras?.apply {
            id = getString(Constants.ID)
        }
    }

    // The dialog cannot be cancelled by touching outside or pressing back; only its two buttons
    // close it.
    fun showAddGroupNameDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.ch_clue_list_add_group_dialog, null)
        view?.findViewById<NormalTextView>(R.id.msgTitle)
        val inputEditText: EditText? = view?.findViewById(R.id.groupName)
        val dismissDialog: TextView? = view?.findViewById(R.id.dismissDialog)
        val submitText: TextView? = view?.findViewById(R.id.submitText)

        val dialog = MaterialDialog.Builder(this)
                .customView(view, false)
                .cancelable(false)
                .show()

        dismissDialog?.setOnClickListener {
            dialog.dismiss()
        }

        submitText?.setOnClickListener {
            // An empty name shows a toast and keeps the dialog open; a name made only of spaces is
            // not empty and passes this check.
            if (inputEditText?.text.toString().isEmpty()) {
                ToastUtil.showShortToast("分组名称不能为空")
                return@setOnClickListener
            }
            // The dialog is dismissed right after the request is sent, without waiting for the add
            // to succeed or fail.
            viewModel.addClueGroup(inputEditText?.text.toString())
            dialog.dismiss()
        }
    }
}
