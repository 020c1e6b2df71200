/*
 * Displays one pool client's detail and lets the user claim, allot, edit or delete it, depending
 * on the permission flags in the loaded detail. initView reads the client id, sets up the toolbar,
 * fragment and buttons, then calls startLoad, which asks ClientDetailViewModel to load. The
 * results arrive in refreshComplete or refreshFail, which fill the fragment and show or hide
 * actions. Claim, allot and delete go through ClientOpenListViewModel; their results come back
 * through the UpdateView and DelView methods, which close the screen on success.
 */
package com.dalrerel.cloudcoach.client.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientOpenDetailFragment
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

class ClientOpenDetailActivity : BaseActivity(), RefreshItemView<Map<String, String>>, UpdateView, DelView {

    /**
     * Read from the Constants.ID extra; it stays null when the intent has no extras and is passed
     * unchanged to every load, claim, allot and delete call.
     */
    internal var id: String? = null

    private val viewModel: ClientDetailViewModel by lazy { ClientDetailViewModel(this) }

    internal val toolViewModel: ClientOpenListViewModel by lazy { ClientOpenListViewModel(this) }

    private val clientDetailFragment: ClientOpenDetailFragment by lazy { ClientOpenDetailFragment() }

    private fun getData() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            id  = bundle.getString(Constants.ID)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_detail_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData()

        findViewById<StatusView>(R.id.statusView).bindView(this)

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar).text = "公海详情"

        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE

        // The fragment is attached before loading starts, so refreshComplete always has a fragment
        // to fill.
        replaceFragment(R.id.contentFrame, clientDetailFragment)

        // The menu is rebuilt on each tap from the current clientDetail, so entries follow the
        // latest permissions; before the detail loads, no entry is added.
        findViewById<ClickImageView>(R.id.menu).setOnClickListener {
            var menuDialog: MenuDialog = MenuDialog(this)
            val clientDetail: ClientDetailNew? = viewModel?.clientDetail
            // The edit screen receives the id under Constants.CLIENT_ID, not the Constants.ID key
            // this screen reads.
            if (clientDetail?.jurisdiction?.save_client == 1) {
                menuDialog?.addMenu(0, "编辑", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        var bundle: Bundle = Bundle()
                        bundle?.putString(Constants.CLIENT_ID, id)
                        ActivityUtils.startActivity(bundle, ClientOpenEditActivity::class.java, 0, 0)
                    }
                })
            }
            if (viewModel?.clientDetail?.jurisdiction?.del == 1) {
                menuDialog?.addMenu(0, "删除", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        // Deletion runs only from the positive button; cancelling just dismisses
                        // the dialog.
                        MaterialDialog.Builder(this@ClientOpenDetailActivity).title("提示").content("确定要删除吗？").positiveText("确定").negativeText("取消").onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                toolViewModel?.deleteClient(id)
                            }
                        }).build().show()
                    }
                })
            }

            menuDialog?.showAsDrop(findViewById<ClickImageView>(R.id.menu))

        }

        findViewById<Button>(R.id.getButton).setOnClickListener {
            // Claiming reuses allotClient with an empty member id and "0"; the allot flow passes
            // the chosen member's id and "1".
            toolViewModel?.allotClient(id, "", "0")
        }

        findViewById<Button>(R.id.allotButton).setOnClickListener {
             allot()
        }

        startLoad()
    }

    /**
     * Opens the member picker with an empty bundle under request code 1; the choice is handled in
     * onActivityResult.
     */
    fun allot(){
        val intent = Intent()
        val bundle: Bundle = Bundle()
        intent.putExtras(bundle)
        intent.setClass(this, SingleSelectMemberActivity::class.java)
        startActivityForResult(intent, 1)
    }

    /**
     * Shows the loading state first so the status view can switch to success or failure when the
     * load reports back.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel?.loadDetailData(id, false)
    }

    /**
     * Trims the template, then fills the fragment and sets action visibility from the jurisdiction
     * flags.
     */
    override fun refreshComplete(data: Map<String, String>) {
        // Keep only the fields from "basic_info" onward
        var normalItemList = ArrayList<FieldDescEntity>()
        // For normal fields [a, basic_info, b], the list becomes [basic_info, b]; without a
        // basic_info field it becomes empty. Writing the result back keeps basic_info first, so a
        // second pass changes nothing.
        viewModel?.editTemplateDescEntity?.normal?.apply {
            var flag = false
            for(item in this){
                if(item.filedName.equals("basic_info")){
                    flag = true
                }
                if(flag == true) {
                    normalItemList.add(item)
                }
            }
        }
        viewModel?.editTemplateDescEntity?.normal = normalItemList

        clientDetailFragment.setDetailData(data, viewModel?.editTemplateDescEntity)
        clientDetailFragment.setDetail(viewModel?.clientDetail)
        clientDetailFragment.refreshCustomData(viewModel?.customDataList)
        // Each button shows only when its flag is exactly 1; a null detail or jurisdiction hides
        // both buttons.
        if (viewModel?.clientDetail?.jurisdiction?.get == 1) {
            findViewById<Button>(R.id.getButton).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.getButton).visibility = View.GONE
        }
        if (viewModel?.clientDetail?.jurisdiction?.allot == 1) {
            findViewById<Button>(R.id.allotButton).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.allotButton).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
        // The bar hides only when both flags are 0; with a null jurisdiction both comparisons are
        // false, so the bar stays visible with no buttons.
        if (viewModel?.clientDetail?.jurisdiction?.get == 0 && viewModel?.clientDetail?.jurisdiction?.allot == 0) {
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE
        }

        // The menu is shown when either save_client or del allows an entry.
        if (viewModel?.clientDetail?.jurisdiction?.save_client == 1 || viewModel?.clientDetail?.jurisdiction?.del == 1) {
            findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        } else {
            findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        }

        findViewById<StatusView>(R.id.statusView).onSuccess()

        // When the view model reports readCacheData, the view is filled first and a refresh for
        // the same id is then requested.
        if(viewModel.readCacheData){
            viewModel?.refresh(id)
        }
    }

    override fun refreshFail(data: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * A successful delete closes the screen, since the client it showed no longer exists.
     */
    override fun onDelSuccess(data: Any?) {
        finish()
    }

    override fun onDelFail(data: String?) {
        MaterialDialog.Builder(this).title("提示信息").content("删除失败：" + data).positiveText("我知道了").build().show()
    }

    /**
     * Results that are not RESULT_OK, such as a cancelled picker, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1 && requestCode == 1) {
            var selectList = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
            // Only the first selected member is used; an empty selection shows no dialog.
            if(selectList.isNotEmpty()) {
                var selectData = selectList.get(0)
                MaterialDialog.Builder(this).title("温馨提示").content("确定要分配给" + selectData.name + "吗？").positiveText("确定").onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        toolViewModel?.allotClient(id, selectData.id, "1")
                    }
                }).negativeText("取消").show()
            }
        }
    }


    /**
     * Both claim and allot report here; on success the screen closes after the toast.
     */
    override fun onUpdateSuccess(data: Any?) {
        ToastUtils.alert(this, "操作成功")
        finish()
    }

    override fun onUpdateFail(data: String?) {
        ToastUtils.alert(this, data)
    }
}
