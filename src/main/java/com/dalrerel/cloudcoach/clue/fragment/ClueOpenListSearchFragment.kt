/*
 * Serves as the search screen for the open clue list, with a view model that reports results back
 * through the AllotView, DelView and ClueSearchView callbacks this fragment implements. initView
 * must run before loadSearch or setGongHaiId, because the view model is created there and those
 * calls do nothing while it is null. Each search stores its key in serachKey, so a successful
 * delete or allot reruns the same search. StatusView shows the loading, empty and success states.
 * The operate button opens a bottom action sheet whose buttons depend on the view model's
 * permission checks.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedCompanyOtherStaffActivity
import com.dalrerel.cloudcoach.clue.adapter.ClueOpenAdapter
import com.dalrerel.cloudcoach.clue.model.ClueOpenEntity
import com.dalrerel.cloudcoach.clue.view.AllotView
import com.dalrerel.cloudcoach.clue.view.ClueSearchView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

/**
 * 公海线索搜索界面
 */
open class ClueOpenListSearchFragment : BaseFragment(), AllotView, DelView, ClueSearchView {
    /**
     * The adapter is created on first access, which is initView, because requireActivity throws
     * while the fragment is detached.
     */
    private val adapter by lazy {
        ClueOpenAdapter(requireActivity())
    }
    protected var viewModel: ClueOpenListViewModel? = null
    protected var moreDialog: Dialog? = null
    var serachKey: String? = null
    override fun getLayoutId(): Int = R.layout.ch_clue_open_list_search_fragment

    override fun onDelSuccess(t: Any?) {
        ToastUtil.showShortToast("删除操作成功")
        viewModel?.loadSearch(serachKey)
    }

    override fun onLoadListSuccess(it: ClueOpenEntity?) {
        bindData(it?.list)
    }

    /**
     * A null list fails the `== true` test and is shown as success; only a non-null empty list
     * shows the empty state. The list is not handed to the adapter here.
     */
    private fun bindData(list: List<ClueOpenEntity.ListEntity>?) {
        if (list?.isEmpty() == true){
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
            return
        }
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
    }


    override fun onLoadListFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun onAllotSuccess() {
        ToastUtil.showShortToast("操作成功")
        viewModel?.loadSearch(serachKey)
    }

    override fun onAllotFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * This must run after initView, since a null view model drops the id silently.
     */
    fun setGongHaiId(gongHaiId: String) {
        viewModel?.gongHaiId = gongHaiId
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // In initView, this.view and the parameter point to the same root, and `!!` throws if the
        // layout lacks the status view.
        this.view?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)

        viewModel = getViewModelMethod()

        this.view?.findViewById<RecyclerView>(R.id.listView)!!.layoutManager =
            LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        this.view?.findViewById<NormalTextView>(R.id.operateButton)!!.setOnClickListener {
            showOtherMoreDialog()
        }
    }

    /**
     * The loading state is set before the request, and onLoadListSuccess or onLoadListFail
     * replaces it. `!!` throws if the fragment has no view yet.
     */
    fun loadSearch(serachKey: String?) {
        this.serachKey = serachKey
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        viewModel?.loadSearch(serachKey)
    }
    /**
     * This is open so a subclass can supply its own view model; the base version creates one once
     * and caches it in viewModel.
     */
    open fun getViewModelMethod(): ClueOpenListViewModel {
        if (viewModel == null) {
            viewModel = ClueOpenListViewModel(this)
        }
        return viewModel ?: ClueOpenListViewModel(this)
    }

    /**
     * Each call builds a new dialog and overwrites moreDialog, so the button handlers dismiss the
     * most recent sheet.
     */
    private fun showOtherMoreDialog() {
        moreDialog = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)
        //获取dialog布局
        val inflater = LayoutInflater.from(activity)
        val dialogView: View =
            inflater.inflate(R.layout.ch_clue_open_list_dialog_layout, null)
        val btnGet = dialogView.findViewById<TextView>(R.id.btnGet)
        val btnDistribute = dialogView.findViewById<TextView>(R.id.btnDistribute)
        val btnDelete = dialogView.findViewById<TextView>(R.id.btnDelete)

        // A button is made visible only when its view-model check returns true; otherwise it keeps
        // the visibility set in the layout.
        if (viewModel?.canGet() == true)
            btnGet.visibility = View.VISIBLE
        if (viewModel?.canDel() == true)
            btnDelete.visibility = View.VISIBLE
        if (viewModel?.canAllot() == true)
            btnDistribute.visibility = View.VISIBLE

        btnGet.setOnClickListener {
            moreDialog?.dismiss()
        }
        btnDistribute.setOnClickListener {
            moreDialog?.dismiss()
            val intent = Intent()
            val bundle = Bundle()
            intent.putExtras(bundle)
            intent.setClass(requireActivity(), SelectedCompanyOtherStaffActivity::class.java)

        }
        btnDelete.setOnClickListener {
            moreDialog?.dismiss()

            val mDialog = MaterialDialog.Builder(requireActivity())
                .title("提示信息")
                .content("确定要删除吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->

                }
                .build()

            mDialog.show()

        }
        //取消
        dialogView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            moreDialog?.dismiss()
        }

        moreDialog?.setContentView(dialogView)

        // If the dialog has no window, the method returns after the content is set but before
        // show.
        val dialogWindow: Window = moreDialog?.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)

        val lp = dialogWindow.attributes
        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        // 显示dialog
        moreDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
