/*
 * Builds the screen for creating a client from a template-driven edit form and an optional scanned
 * contact. initView embeds ClientEditFragment, reads the scanned contact from the intent, and asks
 * ClientAddViewModel for the template. When the template arrives, it is applied to the fragment,
 * and only then are the scanned values written into the form. Saving validates the form through
 * the fragment, then passes its data to editClientMethod, which subclasses can override. Both
 * success callbacks close the screen. Leaving through the back button or the back key first asks
 * for confirmation.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientEditFragment
import com.dalrerel.cloudcoach.client.model.ClientCompareData
import com.dalrerel.cloudcoach.client.view.ClientAddTemplateView
import com.dalrerel.cloudcoach.client.view.ClientAddView
import com.dalrerel.cloudcoach.client.viewmodel.ClientAddViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import kotlinx.android.synthetic.main.ch_modify_client_activity.*
import java.io.Serializable

open class ClientOpenAddActivity : BaseActivity(), ClientAddTemplateView, ClientAddView {
    override fun onSaveSuccess(result: String?) {
        finish()
    }

    override fun onAddClientSuccess(result: String?) {
        finish()
    }

    private var scanData: ScanContactModel? = null

    protected val clientEditFragment: ClientEditFragment by lazy { ClientEditFragment() }

    protected val addViewModel: ClientAddViewModel by lazy {
        ClientAddViewModel(this)
    }

    override fun getLayoutId(): Int = R.layout.ch_modify_client_activity

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onLoadSuccess(clientTemplate: EditTemplateDescEntity?, contactTemplate: EditTemplateDescEntity?) {
        clientEditFragment.setTemplate(clientTemplate)
        clientEditFragment.hideShareInfo()
        bindScanData()
        statusView.onSuccess()
    }

    override fun onLoadFail(msg: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    private fun getData() {
        // A present extra must be a ScanContactModel, or the cast throws. A missing extra leaves
        // scanData null, and the form then starts empty.
        val serializable: Serializable? = intent.extras?.getSerializable(Constants.DATA_KEY)
        if (serializable != null) {
            scanData = serializable as ScanContactModel
        }
    }

    /**
     * Maps the scanned company, phone and address onto the form keys client_name, phone and
     * address. A missing value becomes an empty string so that each key is always present.
     */
    private fun bindScanData() {
        scanData?:return
        val data = HashMap<String, Any>()
        data["client_name"] = scanData?.realCompany?:""
        data["phone"] = scanData?.realPhone?:""
        data["address"] = scanData?.realAddress?:""
        clientEditFragment.setData(data)
    }

    override fun onNeedMergeClient(client1: ClientCompareData?, client2: ClientCompareData?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        backButton?.visibility = View.VISIBLE
        titleBar?.text = "创建客户"
        rightButton?.visibility = View.VISIBLE
        rightButton?.setCompoundDrawables(null, null, null, null)
        rightButton?.text = "保存"
        rightButton?.setOnClickListener {
            saveData()
        }
        backButton?.setOnClickListener {
            backPress()
        }
        replaceFragment(R.id.flContent, clientEditFragment)
        getData()
        startLoad()
    }

    fun saveData() {
        // checkMustResult returns a message when a required field fails. Any non-empty result is
        // shown instead of saving, and only an empty or null result lets the data through.
        val result = clientEditFragment.checkMustResult()
        if (!TextUtils.isEmpty(result)) {
            AppManager.showCommDialogMessage(this, result)
        } else {
            editClientMethod(clientEditFragment.getData())
        }
    }

    private fun backPress() {
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定要放弃保存吗？")
                .positiveText("确定")
                .onPositive { materialDialog: MaterialDialog, dialogAction: DialogAction ->
                    finish()
                }.negativeText("取消")
                .show()
    }

    override fun startLoad() {
        statusView.onLoad()
        addViewModel.loadTemplate()
    }

    /**
     * By default this sends the form data to addOpen. Subclasses can override it to send the same
     * data elsewhere.
     */
    open fun editClientMethod(data: HashMap<String, Any>) {
        addViewModel.addOpen(data)
    }

    /**
     * For the back key, super is not called, so the default back handling is skipped. The
     * confirmation dialog alone decides whether the activity finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPress()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
