/*
 * Screen for managing clue groups: it lists the groups and opens dialogs to add, rename or delete
 * a group, sending each request to the view model. The view model answers through the four view
 * interfaces this class implements. A first load fills the list and then asks for a refresh. Each
 * successful edit or delete also asks for a refresh, so refreshComplete is the path that keeps the
 * list current. Failures show their message in a common dialog, and load or refresh failures also
 * put the status view into its failed state. The right title button only closes the screen.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueGroupManageAdapter
import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.clue.view.DelGroupView
import com.dalrerel.cloudcoach.clue.view.EditGroupView
import com.dalrerel.cloudcoach.clue.view.LoadGroupView
import com.dalrerel.cloudcoach.clue.view.RefreshGroupView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueGroupManageViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_clue_list_group_manage_activity.*

class ClueListGroupManageActivity : BaseActivity(), LoadGroupView,
    RefreshGroupView, EditGroupView, DelGroupView{

    // Built on first use with this activity passed in; its first use is the startLoad call at the
    // end of initView.
    private val viewModel : ClueGroupManageViewModel by lazy { ClueGroupManageViewModel(this) }
    private val adapter : ClueGroupManageAdapter by lazy { ClueGroupManageAdapter(this) }

    // Only a non-null empty list shows the empty state; a null list falls through to the adapter
    // with the status view marked successful. After a first load that is not empty, a refresh is
    // requested, so the list is filled again through refreshComplete.
    override fun loadComplete(list: List<ClueGroupItem>?) {
        if (list!=null && list.isEmpty()) {
            statusView.onEmpty()
        } else {
            adapter.setDataList(list)
            statusView.onSuccess()
            viewModel.refresh()
        }
    }

    // Same empty and null rule as loadComplete, but no further refresh is chained here, which
    // keeps refreshes from repeating endlessly.
    override fun refreshComplete(list: List<ClueGroupItem>?) {
        if (list!=null && list.isEmpty()) {
            statusView.onEmpty()
        } else {
            adapter.setDataList(list)
            statusView.onSuccess()
        }
    }

    // Reloads through refresh rather than startLoad, so the status view is not switched to loading
    // and no second refresh is chained.
    override fun onEditSuccess() {
        viewModel.refresh()
    }

    override fun onDelSuccess() {
        viewModel.refresh()
    }

    // The failed state lets the status view show its failure layout, while the message goes to a
    // common dialog.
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

    override fun onDelFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    // Runs once at creation and starts the first load last, so every listener is already in place
    // when results arrive.
    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        titleBar.text = "分组管理"
        rightButton.visibility = View.VISIBLE
        // Removing the compound drawables strips any icon from the shared title button, leaving it
        // as a text-only done button.
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.text = "完成"
        rightButton.setOnClickListener {
            saveData()
        }
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter.setOnDelClick(object : ClueGroupManageAdapter.OnDelClick {
            override fun OnDelClick(view: ClueGroupItem?) {
                showDelGroupNameDialog(view)
            }
        })
        adapter.setOnEditClick(object : ClueGroupManageAdapter.OnEditClick {
            override fun OnEditClick(view: ClueGroupItem?) {
                showEditGroupNameDialog(view)
            }
        })

        addGroup.setOnClickListener {
            showAddGroupNameDialog()
        }
        startLoad()
    }

    override fun getLayoutId()= R.layout.ch_clue_list_group_manage_activity

    // Shows the loading state, then asks the view model for data; the answer arrives in
    // loadComplete or loadFail.
    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData()
    }

    // Nothing is saved here: each change was already sent when its dialog was confirmed, so
    // finishing the screen is all that remains.
    private fun saveData(){
        finish()
    }

    fun showAddGroupNameDialog(){
        val layoutInflater = LayoutInflater.from(this)
        val dialogContentView = layoutInflater.inflate(R.layout.ch_clue_list_add_group_dialog,null)
        val groupName = dialogContentView?.findViewById<EditText?>(R.id.groupName)
        val dismissDialog = dialogContentView?.findViewById<TextView?>(R.id.dismissDialog)
        val addGroup = dialogContentView?.findViewById<TextView?>(R.id.addGroup)


        // cancelable(false) keeps the dialog open on back press or an outside touch, so it closes
        // only through its own two buttons.
        val commDialog = MaterialDialog.Builder(this)
            .customView(dialogContentView, false)
            .cancelable(false)
            .show()

        dismissDialog?.setOnClickListener {
            commDialog.dismiss()
        }

        addGroup?.setOnClickListener {
            // Only a zero-length name is rejected, and the dialog stays open; a name made of
            // spaces passes.
            if (groupName?.text.toString().isEmpty()) {
                ToastUtil.showShortToast("分组名称不能为空")
                return@setOnClickListener
            }
            viewModel.addClueGroup(groupName?.text.toString())
            // The dialog closes as soon as the request is made, before any result comes back.
            commDialog.dismiss()
        }

    }

    // Reuses the add-group layout, retitling it and pre-filling the current name; its confirm
    // button sends the item's id with the edited name.
    fun showEditGroupNameDialog(item :ClueGroupItem?){
        val layoutInflater = LayoutInflater.from(this)
        val dialogContentView = layoutInflater.inflate(R.layout.ch_clue_list_add_group_dialog,null)
        val msgTitle =  dialogContentView?.findViewById<NormalTextView?>(R.id.msgTitle)
        val groupName = dialogContentView?.findViewById<EditText?>(R.id.groupName)
        val dismissDialog = dialogContentView?.findViewById<TextView?>(R.id.dismissDialog)
        val addGroup = dialogContentView?.findViewById<TextView?>(R.id.addGroup)

        groupName?.setText(item?.name)
        msgTitle?.text = "编辑分组"
        addGroup?.text = "保存"


        val commDialog = MaterialDialog.Builder(this)
            .customView(dialogContentView, false)
            .cancelable(false)
            .show()

        dismissDialog?.setOnClickListener {
            commDialog.dismiss()
        }

        addGroup?.setOnClickListener {
            if (groupName?.text.toString().isEmpty()) {
                ToastUtil.showShortToast("分组名称不能为空")
                return@setOnClickListener
            }
            viewModel.editClueGroup(item?.id,groupName?.text.toString())
            commDialog.dismiss()
        }


    }

    // Bottom-anchored, full-width confirmation sheet. Deletion is requested only when the delete
    // button is tapped, and the sheet is dismissed before the request is made.
    private fun showDelGroupNameDialog(item :ClueGroupItem?) {
        var dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        //填充对话框的布局
        val inflate = LayoutInflater.from(this).inflate(R.layout.ch_clue_del_group_name_dialog_layout,null)
        val btnDel = inflate.findViewById<TextView>(R.id.btnDel)
        val btnCancel= inflate.findViewById<TextView>(R.id.btnCancel)
        btnDel.setOnClickListener {
            dialog?.dismiss()
            viewModel.delClueGroup(item?.id)
        }
        btnCancel.setOnClickListener {
            dialog?.dismiss()
        }

        //将布局设置给Dialog
        dialog?.setContentView(inflate)
        //获取Dialog所在的窗体
        val dialogWindow = dialog?.window ?: return

        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM)

        //设置Dialog的布局
        val lp = dialogWindow.attributes
        // The width must span the screen for a bottom sheet, and the attributes have to be
        // assigned back to the window before the change takes effect.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT   //宽度
        dialogWindow.attributes = lp
        dialog?.show()
    }

}
