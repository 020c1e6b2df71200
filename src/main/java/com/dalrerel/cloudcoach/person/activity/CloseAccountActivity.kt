/*
 * Shows the account-closure terms in a WebView under an apply button. CloseAccountViewModel is
 * built lazily with this activity as its callback. Its query reports the current closure status to
 * refreshComplete, which sets the button's label and whether it is enabled. Its close submits a
 * request and reports to onUpdateSuccess or onUpdateFail, and a successful submission queries
 * again so the button shows the new status.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.viewmodel.CloseAccountViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class CloseAccountActivity : BaseActivity(), RefreshItemView<Int>, UpdateView {

    /**
     * Created on first use in initView. It receives the activity as both its RefreshItemView and
     * its UpdateView.
     */
    val viewModel: CloseAccountViewModel by lazy { CloseAccountViewModel(this) }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<NormalTextView>(R.id.titleBar).text = "账号注销"

       findViewById<WebView>(R.id.webView).loadUrl(Constants.CLOSE_ACCOUNT_URL)

        findViewById<ClickImageView>(R.id.backButton).visibility =View.VISIBLE

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.applyButton).setOnClickListener {
            viewModel.close()
        }

        viewModel.query()
    }

    override fun refreshComplete(t: Int?) {

        // Status 1 is the state labelled as awaiting review, and it disables the button with the
        // waiting text. Null or any other value enables it with the apply label, so t=0 gives an
        // enabled "申请注销" and t=1 gives a disabled "等待后台审核".
        findViewById<Button>(R.id.applyButton).isEnabled = t==null || t!=1

        if(t==null || t!=1){
            findViewById<Button>(R.id.applyButton).text ="申请注销"
        }else{
            findViewById<Button>(R.id.applyButton).text ="等待后台审核"
        }

    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    override fun onUpdateSuccess(t: Any?) {
        ToastUtils.alert(this,"提交成功")
        // Querying again after a successful submit fetches the new status, so the button moves to
        // the waiting state without reopening the screen.
        viewModel.query()
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_close_account_activity
    }
}
