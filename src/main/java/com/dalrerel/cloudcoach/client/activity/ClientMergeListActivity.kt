/*
 * Shows a list of clients for merging: the user filters it with a search box, ticks two rows and
 * taps the title bar's right button to ask the view model to compare them. Results come back
 * through the load, refresh and compare callbacks. A compare result opens a dialog where the
 * merged fields can be edited and then submitted. After a successful save, the selection and
 * search text are cleared and the list reloads through an automatic refresh.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientMergeAdapter
import com.dalrerel.cloudcoach.client.model.ClientCompareResultData
import com.dalrerel.cloudcoach.client.model.ClientMergeModel
import com.dalrerel.cloudcoach.client.view.ClientCompareView
import com.dalrerel.cloudcoach.client.viewmodel.ClientMergeListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.mergeview.MergeView
import kotlinx.android.synthetic.main.ch_client_merge_list_activity.*

class ClientMergeListActivity : BaseActivity(), LoadItemView<ClientMergeModel>, RefreshItemView<ClientMergeModel>,
    ClientCompareView {
    // Built lazily on first use and given this activity as the target of its callbacks.
    private val clientMergeViewModel: ClientMergeListViewModel by lazy { ClientMergeListViewModel(this) }
    private val adapter by lazy { ClientMergeAdapter(this) }
    override fun onMergeSuccess() {
        adapter.checkedData.clear()
        // Clearing the text fires afterTextChanged, which resets the view model's filter before
        // the refresh runs.
        editSearch.setText("")
        LoadingDialog.getInstance().dismiss()
        refreshLayout.autoRefresh()
    }

    override fun onCompareSuccess(client: ClientCompareResultData, list: List<MergeView.ItemData>?) {
        // Inflated without a parent because the view is handed to the dialog as its custom view.
        val view = LayoutInflater.from(this).inflate(R.layout.ch_client_compare_result_view, null)
        val mergeView = view.findViewById<MergeView>(R.id.mergeView)
        val closeButton = view.findViewById<View>(R.id.closeButton)
        val mergeButton = view.findViewById<View>(R.id.mergeButton)
        mergeView.setData(list)
        val dialog = MaterialDialog.Builder(this).customView(view, false).build()
        dialog.show()
        closeButton.setOnClickListener {
            dialog.dismiss()
        }
        mergeButton.setOnClickListener {
            dialog.dismiss()
            //提交
            LoadingDialog.getInstance(this).show()
            // Sends the merge view's current data, so edits made in the dialog are included; the
            // outcome arrives in onMergeSuccess or onFail.
            clientMergeViewModel.saveMergeResult(client, mergeView.getData())
        }
    }

    override fun onFail(msg: String?) {
        // Closes the loading dialog that was shown before submitting.
        LoadingDialog.getInstance().dismiss()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun loadComplete(t: ClientMergeModel?) {
        statusView.onSuccess()
        // An automatic refresh follows every initial load, and refreshComplete later ends it.
        refreshLayout.autoRefresh()
        // A null or empty list shows the empty state, and the adapter keeps whatever rows it
        // already had.
        if (t?.list != null && t.list?.isNotEmpty() == true) {
            adapter.setDataList(t.list)
        } else {
            statusView.onEmpty()
        }
    }


    override fun refreshComplete(t: ClientMergeModel?) {
        statusView.onSuccess()
        refreshLayout.finishRefresh(true)
        if (t?.list != null && t.list?.isNotEmpty() == true) {
            adapter.setDataList(t.list)
        } else {
            statusView.onEmpty()
        }
    }

    override fun loadFail(t: String) {
        statusView.onFail()
        // Even after a failed load, the automatic refresh calls refresh() through the listener, so
        // the request is retried once.
        refreshLayout.autoRefresh()
    }

    override fun refreshFail(t: String) {
        refreshLayout.finishRefresh(false)
        AppManager.showCommDialogMessage(this,t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "合并客户"
        rightButton.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
        rightButton.text = "合并"
        rightButton.setOnClickListener {
            // With one or three rows checked, for example, a toast appears and no compare request
            // is sent.
            if (adapter.checkedData.size != 2) {
                ToastUtils.alert(this, "请选择2个客户进行合并")
                return@setOnClickListener
            }
            // The two ids are passed in the order they appear in checkedData.
            var id1 = adapter.checkedData[0]
            var id2 = adapter.checkedData[1]
            clientMergeViewModel.compare(id1, id2)
        }
        rightButton.setCompoundDrawables(null, null, null, null)
        statusView.bindView(this)
        val layoutManager = LinearLayoutManager(this)
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        refreshLayout.setOnRefreshListener { clientMergeViewModel.refresh() }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The delete button stays hidden while the box is empty, and every edit refilters
                // the list.
                deleteButton.visibility = if (s == null || s.isEmpty()) View.INVISIBLE else View.VISIBLE
                clientMergeViewModel.filter("$s")
            }

        })
        deleteButton.setOnClickListener { editSearch.setText("") }
        // Loading starts last, so the adapter and listeners are in place before results arrive.
        startLoad()
    }

    override fun startLoad() {
        clientMergeViewModel.loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_merge_list_activity
    }
}
