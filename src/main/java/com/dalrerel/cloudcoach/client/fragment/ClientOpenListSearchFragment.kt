/*
 * Shows a searchable list of open client items and handles the callbacks that
 * ClientOpenListViewModel sends back through DelView, UpdateView and ClientSearchView. Load
 * results reach the adapter and StatusView through bindData. Load, update and delete failures all
 * go through failDialog. The operate button opens a bottom action sheet: claim and delete call the
 * view model directly, while assign first opens a staff picker and finishes in onActivityResult.
 * initView must run first, because the other methods use the adapter, view model and views it sets
 * up.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedCompanyOtherStaffActivity
import com.dalrerel.cloudcoach.client.adapter.ClientOpenListAdapter
import com.dalrerel.cloudcoach.client.model.ClientOpenItem
import com.dalrerel.cloudcoach.client.view.ClientSearchView
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

open class ClientOpenListSearchFragment : BaseFragment(),DelView,UpdateView,ClientSearchView {

    /**
     * Set by loadSearch; the key stays on the fragment as a public property.
     */
    var serachKey: String? =null
    private var adapter: ClientOpenListAdapter? = null

    protected var moreDialog: Dialog? = null
    /**
     * Created in initView through getViewModelMethod; every action in the sheet uses this
     * instance.
     */
    protected var clientOpenListViewModel: ClientOpenListViewModel? = null

    override fun onLoadListSuccess(list: List<ClientOpenItem>?) {
        bindData(list)
    }

    override fun onUpdateSuccess(t: Any?) {
        ToastUtil.showShortToast("操作成功")
    }

    override fun onDelSuccess(t: Any?) {
        ToastUtil.showShortToast("删除操作成功")
    }

    /**
     * Rows are mapped with toListRow before reaching the adapter. An empty list shows the empty
     * state and returns early. A null list skips that branch, so it is passed to the adapter as
     * null and still reported as success.
     */
    private fun bindData(list: List<ClientOpenItem>?) {
        adapter?.setDataList(list?.map { it.toListRow() })
        if (list != null && list.isEmpty()) {
            this.requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
    }

    override fun onLoadListFail(t: String?) {
        failDialog(t)
    }

    override fun onUpdateFail(t: String?) {
        failDialog(t)
    }

    override fun onDelFail(t: String?) {
        failDialog(t)
    }

    /**
     * The status view is marked failed first. The dialog is built only while an activity is
     * attached, and it uses the same title and text prefix for load, update and delete failures.
     */
    private fun failDialog(t: String?) {
        this.requireView().findViewById<StatusView>(R.id.statusView).onFail()
        activity?.let {
            MaterialDialog.Builder(it).title("提示信息").content("领取失败：$t")
                .positiveText("我知道了").build().show()
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // Binds the status view to this fragment before anything else in the fragment calls
        // onLoad, onEmpty, onSuccess or onFail on it.
        this.requireView().findViewById<StatusView>(R.id.statusView).bindView(this)

        clientOpenListViewModel = getViewModelMethod()

        adapter = ClientOpenListAdapter(requireActivity())
        val layoutManger = LinearLayoutManager(activity)
        getView()?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManger
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        getView()?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // 列表项点击暂无操作
            }
        })
        // The operate button is the only entry point to the action sheet.
        this.requireView().findViewById<NormalTextView>(R.id.operateButton).setOnClickListener { showOtherMoreDialog() }
    }

    /**
     * Stores the key and then puts the status view into its loading state.
     */
    fun loadSearch(serachKey: String?) {
        this@ClientOpenListSearchFragment.serachKey = serachKey
        this.requireView().findViewById<StatusView>(R.id.statusView).onLoad()
    }

    override fun getLayoutId() = R.layout.ch_client_open_list_search_fragment

    /**
     * Open so that a subclass can supply its own view model. Otherwise it creates one lazily, with
     * this fragment as its view, and reuses it on later calls.
     */
    open fun getViewModelMethod(): ClientOpenListViewModel {
        if (clientOpenListViewModel == null) {
            clientOpenListViewModel = ClientOpenListViewModel(this)
        }
        return clientOpenListViewModel ?: ClientOpenListViewModel(this)
    }

    /**
     * 分配对话框
     */
    private fun showOtherMoreDialog() {

        // Each call builds a new dialog and replaces the one held in moreDialog. The button
        // listeners dismiss whichever dialog moreDialog points to at click time.
        moreDialog = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)

        val inflater = LayoutInflater.from(requireActivity())
        val view = inflater.inflate(R.layout.ch_client_open_list_dialog_layout, null)

        val btnGet = view.findViewById<TextView>(R.id.btnGet)
        val btnDistribute = view.findViewById<TextView>(R.id.btnDistribute)
        val btnDelete = view.findViewById<TextView>(R.id.btnDelete)

        btnGet.setOnClickListener {
            moreDialog?.dismiss()
            val delClientIds = getDelClientIds()
            // If there are no ids, the click ends here after the dialog is dismissed, so no
            // request is sent.
            if (delClientIds.isEmpty()) return@setOnClickListener
            // Mode flag "0" with an empty member id. The assign path instead passes "1" and the
            // picked member id from onActivityResult.
            clientOpenListViewModel?.allotClient(getDelClientIds(), "", "0")
        }
        btnDistribute.setOnClickListener {
            moreDialog?.dismiss()
            val delClientIds = getDelClientIds()
            if (delClientIds.isEmpty()) return@setOnClickListener
            val extras = Bundle()
            val intent = Intent()
            intent.putExtras(extras)
            intent.setClass(requireActivity(), SelectedCompanyOtherStaffActivity::class.java)
            // The result arrives in onActivityResult, which recognises it by REQUEST_ALLOT_CODE.
            startActivityForResult(intent, REQUEST_ALLOT_CODE)
        }
        btnDelete.setOnClickListener {
            moreDialog?.dismiss()
            val delClientIds = getDelClientIds()
            if (delClientIds.isEmpty()) return@setOnClickListener
            clientOpenListViewModel?.deleteClient(getDelClientIds())
        }
        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            moreDialog?.dismiss()
        }

        moreDialog?.setContentView(view)
        // If the dialog has no window, the method returns without showing it.
        val dialogWindow = moreDialog?.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)

        // The attributes are copied, changed to full width and assigned back, because the width
        // change only takes effect on reassignment. Together with the bottom gravity, this makes
        // the dialog a full-width sheet at the bottom of the screen.
        val lp = dialogWindow.attributes // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        moreDialog?.show()
    }

    private fun getDelClientIds(): String {
        val sb = StringBuilder()

        return sb.toString()
    }

    /**
     * 选择成员返回后分配客户
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picker results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_ALLOT_CODE) {
            // If the result carries no extras, id stays null and is still passed to allotClient.
            var id: String? = null
            if (data != null && data.extras != null) {
                id = data.getExtras()?.getString(Constants.MEMBER_ID)
            }
            // The client ids are collected again when the result arrives, not carried over from
            // the click.
            clientOpenListViewModel?.allotClient(getDelClientIds(), id, "1")
        }
    }

    fun setGongHaiId(gongHaiId: String) {
    }

    companion object {

        /**
         * 选择分配成员的请求码
         */
        const val REQUEST_ALLOT_CODE = 0x0002
    }
}
