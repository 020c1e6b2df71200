/*
 * Extends the client-creation screen so that, after a client is saved, its detail is loaded by id,
 * posted over EventBus as a selected-client refresh and the screen closes. The contact section and
 * the save-contact checkbox are hidden.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager

import org.greenrobot.eventbus.EventBus

/**
 * 新建客户
 */
@Suppress("INACCESSIBLE_TYPE", "INACCESSIBLE_TYPE")
class ClientSelectedAddActivity : ClientAddActivity(), RefreshItemView<HashMap<String, Any>> {
    /**
     * Built lazily and given this activity, which also implements the refreshComplete and
     * refreshFail callbacks.
     */
    private val viewModel by lazy {
        ClientDetailViewModel(this)
    }

    /**
     * The result argument is ignored. The event payload comes from viewModel.getClientDetail(),
     * and the loading dialog opened in saveClientSuccess is dismissed first.
     */
    override fun refreshComplete(result: HashMap<String, Any>) {
        LoadingDialog.getInstance().dismiss()

        // 刷新列表
        EventBus.getDefault().post(
            Event.OnClientSelectedRefresh(
                viewModel.getClientDetail()
            )
        )
        finish()
    }

    override fun refreshFail(message: String?) {
        LoadingDialog.getInstance().dismiss()
        AppManager.showCommDialogMessage(this@ClientSelectedAddActivity, message)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<LinearLayout>(R.id.contactInfoView).visibility = View.GONE
        findViewById<CheckBox>(R.id.checkboxSaveContact).visibility = View.GONE
    }


    /**
     * Runs after the base class saves the client. The loading dialog stays up until
     * refreshComplete or refreshFail dismisses it.
     */
    override fun saveClientSuccess(id: String?) {
        LoadingDialog.getInstance(this@ClientSelectedAddActivity).show()
        viewModel.loadDetailData(id = id)
    }

}
