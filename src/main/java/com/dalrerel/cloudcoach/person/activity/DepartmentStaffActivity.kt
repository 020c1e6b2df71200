/*
 * Shows one department's sub-departments and members in two lists and offers batch invite, member
 * transfer, child-department creation and contact import. DepartmentStaffViewModel and
 * PhoneBookViewModel report back through the view interfaces this class implements, and bindData
 * spreads each loaded DepartmentAndMember over the two adapters. Data is reloaded with parent_id
 * from the intent on every onResume, after a successful batch invite and on each
 * OnUpdateDepAndMember event. The isBatchOperation flag is shared by the title button, the batch
 * bar and the contact adapter's selection mode, and is cleared before each of those reloads except
 * the event-driven one.
 */
package com.dalrerel.cloudcoach.person.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.PhoneBookActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.home.activity.ProductInfoLoginConfigActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.adapter.ContactAdapter
import com.dalrerel.cloudcoach.person.adapter.DepartmentAdapter
import com.dalrerel.cloudcoach.person.model.AuthInfoItem
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.person.view.DepartmentStaffView
import com.dalrerel.cloudcoach.person.view.DepartmentView
import com.dalrerel.cloudcoach.person.view.PhoneBookView
import com.dalrerel.cloudcoach.person.viewmodel.DepartmentStaffViewModel
import com.dalrerel.cloudcoach.person.viewmodel.PhoneBookViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

import kotlinx.android.synthetic.main.ch_activity_department_staff.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class DepartmentStaffActivity : BaseActivity(), DepartmentStaffView, PhoneBookView, DepartmentView {
    /**
     * Filled by getDate and compared with Constants.FIRST_ENTERING, both to choose between the
     * back and complete buttons and to decide whether leaving the screen is allowed.
     */
    private var firstEntering: String? = null
    protected var contactAdapter: ContactAdapter? = null
    protected var departmentAdapter: DepartmentAdapter? = null
    private var departmentListView: RecyclerView? = null
    private var contactListView: RecyclerView? = null
    private var phoneBookViewModel: PhoneBookViewModel? = null
    private var departmentStaffViewModel: DepartmentStaffViewModel? = null
    /**
     * Most recently loaded department; its dep_id is the parent for new child departments,
     * transfers and contact import, so those actions pass null until the first load completes.
     */
    var departmentAndMember: DepartmentAndMember? = null
    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts permission
     * request.
     */
    val REQUEST_READ_CONTACT_PERMISSIONS = 1
    private var dep_id: String? = null
    private var dep_name: String? = null
    /**
     * Taken from the intent and passed to every loadData call; it is "" when extras exist without
     * the key and null when there are no extras.
     */
    private var parent_id: String? = null
    /**
     * Authorization count from onHaveAuthNumber; starting at 0 means adding a child department is
     * refused until a value of at least 1 arrives.
     */
    var remain: Int? = 0

    /**
     * Opens the department picker with the selected member ids, the take-project flag ("1" takes
     * projects, "0" by default), an optional recipient user id and the current department's dep_id
     * as the source.
     */
    private fun gotoDepSelectedActivity(checkItemAllId: String?, take_project: String = "0", recipient: String? = "") {
        val bundle = Bundle()
        bundle.putString(Constants.USERS_ID, checkItemAllId)
        bundle.putString(Constants.TAKE_PROJECT, take_project)
        bundle.putString(Constants.DEP_PARENT_ID, departmentAndMember?.dep_id)
        bundle.putString(Constants.RECIPIENT_ID, recipient)
        ActivityUtils.startActivity(bundle, DepSelectedActivity::class.java,0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_department_staff
    }

    /**
     * getDate must run first because firstEntering decides the button setup just below.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getDate()
        // Outside the first-entering flow the back button is shown and the complete button hidden;
        // otherwise the layout's own visibility stays.
        if (!firstEntering.equals(Constants.FIRST_ENTERING)) {
            backButton.visibility = View.VISIBLE
            completeButton.visibility = View.GONE
        }

        titleBar.text = "部门"
        backButton.setOnClickListener {
            exitMethod()
        }

        /**
         * 批量操作
         */
        rightButton.visibility = View.VISIBLE
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its intrinsic minimum size first.
        var drawable = resources?.getDrawable(R.mipmap.ch_batch_staff_operation)
        drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable.minimumHeight)
        rightButton.setCompoundDrawables(drawable, null, null, null)
        rightButton.setOnClickListener {
            changeBatchState()
        }

        batchStaffInvite.setOnClickListener {
            var checkItemAllId = contactAdapter?.getCheckItemAllId()
            // An invite tap with nothing selected leaves batch mode instead of calling
            // batchInvite.
            if (checkItemAllId.isNullOrEmpty()) {
                changeBatchState()
                return@setOnClickListener
            }
            departmentStaffViewModel?.batchInvite(checkItemAllId)
        }

        batchTransferDep.setOnClickListener {
            var checkItemAllId = contactAdapter?.getCheckItemAllId()
            if (checkItemAllId.isNullOrEmpty()) {
                ToastUtil.showShortToast("请选择需要转移的人员")
                return@setOnClickListener
            }
            // When some members remain unselected, the user chooses to take projects along ("1")
            // or to hand them to one of the remaining members. When everyone is selected nobody is
            // left to receive them, so the only path is take_project "1".
            if (contactAdapter?.getUnCheckItemList()?.size!! > 0) {
                AlertDialog.Builder(this)
                        .setTitle("确定")
                        .setMessage("是否带走项目？")
                        .setPositiveButton("带走") { dialog, which ->
                            gotoDepSelectedActivity(checkItemAllId, "1")
                        }
                        .setNegativeButton("不带走") { dialog, which ->
                            selectedProjectTransferStaff(checkItemAllId,"0")
                        }
                        .setNeutralButton("取消", null)
                        .show()
            } else {
                AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当该部门没有人员，默认转移人员带走其项目")
                        .setPositiveButton("我知道了"){dialogInterface, i ->
                            gotoDepSelectedActivity(checkItemAllId, "1")
                        }
                        .setNeutralButton("取消", null)
                        .show()
            }
        }

        /**
         * 更多操作
         */
        menu.visibility = View.VISIBLE
        menu.setImageResource(R.mipmap.ch_client_add)
        menu.setOnClickListener {
            val menuDialog = MenuDialog(this)
            menuDialog.addMenu(0, "添加子部门", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    // A null remain lets the action through; remain 0 shows the shortage toast and
                    // stops, while remain 3 opens the add screen with this department as parent.
                    if (remain != null && remain!! < 1) {
                        ToastUtil.showShortToast("授权数不足")
                        return
                    }
                    var bundle = Bundle()
                    bundle.putString(Constants.DEP_PARENT_ID, departmentAndMember?.dep_id)
                    bundle.putString(Constants.DEP_PARENT_NAME, departmentAndMember?.dep_name)
                    ActivityUtils.startActivity(bundle, DepartmentStaffAddActivity::class.java,0, 0)
                }
            })
            menuDialog.addMenu(0, "邀请同事加入本部门", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    // The runtime request happens only on M and above when not yet granted; the
                    // answer arrives in onRequestPermissionsResult, and otherwise import starts at
                    // once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !selfPermissionGranted(this@DepartmentStaffActivity, Manifest.permission.READ_CONTACTS)) {
                        var permissions = arrayOf(Manifest.permission.READ_CONTACTS)
                        requestPermissions(permissions, REQUEST_READ_CONTACT_PERMISSIONS)
                    } else {
                        gotoImportContact()
                    }
                }
            })
            menuDialog.showAsDrop(menu)
        }

        departmentListView = findViewById(R.id.departmentListView)
        contactListView = findViewById(R.id.contactListView)
        var activity = this
        phoneBookViewModel = PhoneBookViewModel(activity)
        departmentStaffViewModel = DepartmentStaffViewModel(activity)
        // Called once per creation; the list data itself is loaded in onResume.
        departmentStaffViewModel!!.refreshInfo()

        departmentAdapter = getDepAdapter()
        // Both adapters receive this activity as their view, and the department adapter also gets
        // the staff view model.
        departmentAdapter!!.setView(activity)
        departmentAdapter!!.setDepartmentStaffViewModel(departmentStaffViewModel)

        // Both lists report that they cannot scroll vertically, so the RecyclerViews do not scroll
        // on their own.
        departmentListView?.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = false
        }
        departmentListView?.adapter = departmentAdapter

        contactAdapter = getConAdapter()
        contactAdapter!!.phoneBookViewModel = phoneBookViewModel


        contactListView?.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = false
        }
        contactListView?.adapter = contactAdapter

        contactAdapter!!.setView(activity)

        contactListView?.addItemDecoration(RecycleViewDivider(
                this@DepartmentStaffActivity, LinearLayoutManager.HORIZONTAL,
                2, ContextCompat.getColor(this@DepartmentStaffActivity, R.color.line_color)))

        departmentListView?.addItemDecoration(RecycleViewDivider(
                this@DepartmentStaffActivity, LinearLayoutManager.HORIZONTAL,
                2, ContextCompat.getColor(this@DepartmentStaffActivity, R.color.line_color)))

        // Completing the first-entering flow opens the login configuration screen and closes this
        // one.
        completeButton.setOnClickListener {
            ActivityUtils.startActivity(ProductInfoLoginConfigActivity::class.java,0, 0)
            finish()
        }

        invitedJoin.setOnClickListener {
        }

        addChildDep.setOnClickListener {
        }

    }

    /**
     * Creates the adapter once and then returns the cached field; open so a subclass may supply a
     * different DepartmentAdapter.
     */
    open fun getDepAdapter():DepartmentAdapter {
        if (departmentAdapter == null) {
            departmentAdapter = DepartmentAdapter(this@DepartmentStaffActivity)
        }
        return this.departmentAdapter?:DepartmentAdapter(this@DepartmentStaffActivity)
    }

    /**
     * Same caching as getDepAdapter, for the member list adapter.
     */
    open fun getConAdapter():ContactAdapter {
        if (contactAdapter == null) {
            contactAdapter = ContactAdapter(this@DepartmentStaffActivity)
        }
        return this.contactAdapter?:ContactAdapter(this@DepartmentStaffActivity)
    }


    /**
     * Offers the unselected members as recipients of the projects. stringList is built in the same
     * order as contactList, so the clicked index `which` maps straight back to that member's
     * userid. A null realname shows as an empty entry.
     */
    private fun selectedProjectTransferStaff(checkItemAllId: String?,take_project: String) {
        var contactList = contactAdapter?.getUnCheckItemList() ?: listOf()
        var stringList = mutableListOf<String>()
        contactList?.forEach {
            stringList.add(it.realname ?: "")
        }
        MaterialDialog.Builder(this)
                .title("选择把项目转移给谁？")
                .items(stringList)
                .positiveText("确定")
                .negativeText("取消")
                .itemsCallback { dialog, view, which, text ->
                    var recipient = contactList[which].userid
                    gotoDepSelectedActivity(checkItemAllId, take_project, recipient)
                }
                .build()
                .show()
    }


    /**
     * Reads the entry mode and parent id from the intent; with no extras only firstEntering is
     * set, to "0".
     */
    private fun getDate() {
        var bundle = intent.extras
        if (null != bundle) {
            firstEntering = bundle.getString(Constants.FIRST_ENTERING, "0")
            parent_id = bundle.getString(Constants.DEP_PARENT_ID, "")
        } else {
            firstEntering = "0"
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        /**
         * 返回事件处理
         */
        // Only back is reported as handled; other keys reach the default handling. Back goes
        // through exitMethod, which leaves the screen open during first entering.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitMethod()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both the back button and the back key route here; in the first-entering flow nothing
     * happens, otherwise the screen finishes.
     */
    private fun exitMethod() {
        if (firstEntering.equals(Constants.FIRST_ENTERING)) {

        } else {
            finish()
        }
    }

    override fun onLoadComplete(item: DepartmentAndMember?) {
        bindData(item)
    }

    /**
     * A null item passes null lists and a null title to the views; open so subclasses may bind
     * differently.
     */
    open fun bindData(item: DepartmentAndMember?) {
        this.departmentAndMember = item
        titleBar.text = item?.dep_name
        departmentAdapter?.setDataList(item?.dep)
        contactAdapter?.setDataList(item?.member)
    }

    /**
     * Deletion requested from a list row is forwarded to the view model, which reports failure
     * through onDeleteUserFail.
     */
    override fun onDeleteUser(userid: String?) {
        departmentStaffViewModel?.memberDelete(userid)
    }

    /**
     * Batch mode is left before reloading, so returning from the picker shows fresh data without
     * stale selections.
     */
    override fun onResume() {
        super.onResume()
        if (isBatchOperation) {
            batchOperationLayout.visibility = View.GONE
            isBatchOperation = false
            contactAdapter?.changeBatchOperation(isBatchOperation)
        }
        departmentStaffViewModel?.loadData(parent_id)
    }

    override fun onDeleteUserFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onHaveAuthNumberFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onLoadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_READ_CONTACT_PERMISSIONS) {
            // An empty result array, as when the request is interrupted, is treated as a denial
            // and leads to the dialog that opens the app settings.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoImportContact()
            } else {
                MaterialDialog.Builder(this)
                        .title("提示")
                        .content("请允许访问联系人权限,否则无法导入联系人")
                        .positiveText("去开启")
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            PermissionsUtils.openSetting(this)
                        }
                        .build()
                        .show()
            }
        }
    }

    override fun onHaveAuthNumber(item: List<AuthInfoItem>?) {
        // Only the first authorization entry is read; a null list gives remain null, which the
        // add-child check lets through.
        remain = item?.get(0)?.remain
    }

    /**
     * Opens the phone book import for the current department.
     */
    fun gotoImportContact() {
        var bundle  = Bundle()
        bundle.putString(Constants.DEP_ID, departmentAndMember?.dep_id)
        ActivityUtils.startActivity(bundle, PhoneBookActivity::class.java,0, 0)
    }

    fun selfPermissionGranted(context: Context, permission: String): Boolean {
        // For Android < Android M, self permissions are always granted.
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val targetSdkVersion = getTargetSdkVersion(context)
            result = if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
            }
        }
        return result
    }

    /**
     * Returns 0 if the package lookup fails, which sends selfPermissionGranted down the
     * PermissionChecker branch.
     */
    private fun getTargetSdkVersion(context: Context): Int {
        var targetSdkVersion = 0
        try {
            val info = context.packageManager.getPackageInfo(
                    context.packageName, 0)
            targetSdkVersion = info.applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return targetSdkVersion
    }

    /**
     * 是否处于批量操作模式
     */
    private var isBatchOperation = false
    /**
     * Flips the flag, shows or hides the batch bar to match, and switches the contact adapter's
     * selection mode to the new state.
     */
    fun changeBatchState() {
        if (isBatchOperation) {
            batchOperationLayout.visibility = View.GONE
            isBatchOperation = !isBatchOperation
        } else {
            batchOperationLayout.visibility = View.VISIBLE
            isBatchOperation = !isBatchOperation
        }
        contactAdapter?.changeBatchOperation(isBatchOperation)
    }

    /**
     * After a batch invite the selection mode is left and the list reloaded, so updated member
     * states appear.
     */
    override fun onBatchInviteSuccee() {
        if (isBatchOperation) {
            batchOperationLayout.visibility = View.GONE
            isBatchOperation = false
            contactAdapter?.changeBatchOperation(isBatchOperation)
        }
        departmentStaffViewModel?.loadData(parent_id)
        ToastUtils.alert(this@DepartmentStaffActivity, "已经重新发送邀请")
    }

    override fun onBatchInviteFail(t: String?) {
        ToastUtils.alert(this@DepartmentStaffActivity, t)
    }

    override fun onInvitedJoinFail(t: String?) {
        ToastUtils.alert(this@DepartmentStaffActivity, t)
    }

    override fun onInvitedJoinComplete() {
        ToastUtils.alert(this@DepartmentStaffActivity, "邀请已发出，请等待该同事加入")
    }

    /**
     * EventBus delivers this on the main thread; any department or member change elsewhere reloads
     * this screen with the same parent_id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateDepAndMember(event: Event.OnUpdateDepAndMember) {
        departmentStaffViewModel?.loadData(parent_id)
    }
}
