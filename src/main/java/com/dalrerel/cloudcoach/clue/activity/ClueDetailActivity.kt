/*
 * Shows one clue's detail screen by putting a single PrivateClueDetailFragment into the layout and
 * filling it with what ClueDetailViewModel loads. The flow is: initView reads the launch extras,
 * configures the fragment, wires the top-right menu and calls startLoad. The view model then
 * reports back through loadComplete or loadFail. The menu reads the fragment's detailData at click
 * time, so its entries depend on the last loaded permissions. EventBus subscriptions either reload
 * the data through refresh or close the screen.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.Menu
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.fragment.PrivateClueDetailFragment
import com.dalrerel.cloudcoach.clue.fragment.RecycleClueDetailFragment
import com.dalrerel.cloudcoach.clue.model.ClueDetailEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import kotlinx.android.synthetic.main.ch_clue_detail_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClueDetailActivity : BaseActivity(), LoadItemView<ClueDetailEntity>, LoadSucessView {

    /**
     * Copies the launch extras into fields. initView calls this first because it hands id and
     * showClueFollowUp to the fragment before any load starts. If there are no extras, every field
     * keeps its default of null or false.
     */
    private fun getData() {
        intent.extras?.let {
            id = it.getString(Constants.ID)
            messageId = it.getString(Constants.MESSAGE_ID)
            followUpPush = it.getString(Constants.MESSAGE_TYPE)
            showClueFollowUp = it.getBoolean(Constants.SHOW_CLIENT_FOLLOWUP)
        }
    }

    internal var id: String? = null
    private var messageId: String? = null
    private var followUpPush: String? = null

    private val viewModel by lazy {
        ClueDetailViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_detail_activity
    }

    /**
     * This lazily created instance is the only fragment the screen uses. Data binding, the menu's
     * permission checks and every menu action all go through it.
     */
    internal val detailFragment by lazy { PrivateClueDetailFragment() }

    private var showClueFollowUp: Boolean = false

    /**
     * Marks the status view successful, then binds the optional type and the entity to the
     * fragment. When readCacheData is set, this first result came from the cache and refresh
     * starts a network load whose result arrives here again.
     */
    override fun loadComplete(t: ClueDetailEntity?) {
        statusView.onSuccess()
        // A missing MESSAGE_TYPE extra leaves followUpPush null, which is not equal to "", so
        // bindType is also called with null.
        if (followUpPush != "") {
            detailFragment.bindType(followUpPush)
        }
        detailFragment.bindData(t)
        //当是从本地缓存数据时，从网络重新获取数据，更新界面
        if (viewModel.readCacheData) {
            refresh()
        }
    }

    override fun loadPushComplete(t: String?) {
    }

    override fun loadSucessComplete(t: String?) {
    }

    /**
     * Switches the status view to its failure state and shows the message t in a dialog.
     */
    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData()
        statusView.bindView(this)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }

        menu.visibility = View.VISIBLE
        rightButton.visibility = View.GONE
        // A missing ID extra becomes an empty clueId on the fragment.
        detailFragment.clueId = id ?: ""
        detailFragment.showClueFollowUp = showClueFollowUp
        replaceFragment(R.id.layout, detailFragment)
        // The dialog is rebuilt on every click from the fragment's current detailData. If no
        // detail has loaded yet, all the permission checks fail and the dialog is shown with no
        // entries.
        menu.setOnClickListener { v: View? ->
            val dialog = MenuDialog(this)
            // Editing needs two things: save_clue equal to 1 and is_share_user equal to the string
            // "0". The same pair guards the group-change entry further down.
            if (detailFragment.detailData?.jurisdiction?.save_clue == 1) {
                if (detailFragment.detailData?.is_share_user == "0") {
                    dialog.addMenu(Menu.NONE, "编辑", MenuDialog.MenuCommand {
                        val bundle = Bundle()
                        bundle.putString(Constants.ID, id)
                        ActivityUtils.startActivity(bundle, ClueEditeTemplateActivity::class.java, 0, 0)
                    })
                }
            }
            if (detailFragment.detailData?.jurisdiction?.change_status == 1) {
                dialog.addMenu(Menu.NONE, "更改状态", MenuDialog.MenuCommand { detailFragment.showChangeStatus() })
            }
            if (detailFragment.detailData?.jurisdiction?.transform == 1) {
                dialog.addMenu(Menu.NONE, "线索转化",
                        MenuDialog.MenuCommand { detailFragment.clueCorrespondingClient() })
            }
            if (detailFragment.detailData?.jurisdiction?.change_user == 1) {
                dialog.addMenu(Menu.NONE, "更换负责人",
                        MenuDialog.MenuCommand { detailFragment.changeOwner() })
            }
            if (detailFragment.detailData?.jurisdiction?.send_back == 1) {
                dialog.addMenu(Menu.NONE, "退回",
                        MenuDialog.MenuCommand { detailFragment.back() })
            }
            if (detailFragment.detailData?.jurisdiction?.save_clue == 1) {
                if (detailFragment.detailData?.is_share_user == "0") {
                    dialog.addMenu(Menu.NONE, "更改分组",
                            MenuDialog.MenuCommand { detailFragment.addGroup() })
                }
            }
            if (detailFragment.detailData?.jurisdiction?.recover == 1) {
                dialog.addMenu(Menu.NONE, "恢复",
                        MenuDialog.MenuCommand { (detailFragment as? RecycleClueDetailFragment)?.recovery() })
            }
            dialog.showAsDrop(menu)

        }
        titleBar.text = "线索详情"
        startLoad()
    }

    /**
     * Marks the status view as loading and asks for the data with false, which is the flag refresh
     * passes as true. When a non-empty message id came with the launch, it is also passed to
     * editeMessage.
     */
    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData(id, false)
        if (!messageId.isNullOrEmpty()) {
            viewModel.editeMessage(messageId)
        }
    }

    /**
     * Reloads the same id with true, without putting the status view back into its loading state.
     */
    fun refresh() {
        viewModel.loadData(id, true)
    }

    /**
     * The event is ignored unless its id equals this screen's clue id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransSuccess(event: Event.OnTransformClueSuccess) {
        if (id == event.id) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClientAddSuccess(event: Event.OnClientRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClueEdit(event: Event.OnClueEdit) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMessage(event: Event.OnClueRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClueDetailFinish(event: Event.OnClueDetailFinish) {
        finish()
    }


}
