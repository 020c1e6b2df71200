/*
 * Shows the detail of one clue whose id arrives in the launching intent under Constants.ID. It
 * hosts an OpenClueDetailFragment and asks ClueDetailViewModel to load the clue; the outcome comes
 * back through loadComplete or loadFail. loadComplete drives the status view and the bottom
 * buttons, and passes the entity to the fragment. The fragment's detailData then decides which
 * menu entries appear, and the edit-free actions (get, allot, delete) are all handed to the
 * fragment. Main-thread EventBus events either reload the clue or close the screen. getData must
 * run before startLoad so that clueId is set.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.fragment.OpenClueDetailFragment
import com.dalrerel.cloudcoach.clue.model.ClueDetailEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import kotlinx.android.synthetic.main.ch_clue_open_detail_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClueOpenDetailActivity : BaseActivity(), LoadItemView<ClueDetailEntity>, LoadSucessView {
    /**
     * Created lazily on first use, with this activity passed in.
     */
    private val viewModel by lazy { ClueDetailViewModel(this) }
    /**
     * Stays null until getData finds the extra; a missing extra leaves it null, and that null is
     * then passed to loadData and compared in onTransSuccess.
     */
    private var clueId: String? = null
    /**
     * The same lazily created instance is placed in the container and receives all data and
     * actions.
     */
    internal val detailFragment by lazy {
        OpenClueDetailFragment()
    }

    override fun loadComplete(t: ClueDetailEntity?) {
        statusView.onSuccess()
        detailFragment.bindData(t)
        // Each button is visible only when its flag is exactly 1; a null entity or null
        // jurisdiction hides both. For example, get=1 and allot=0 shows the get button and hides
        // allot.
        this@ClueOpenDetailActivity.getButton.visibility =
            if (t?.jurisdiction?.get == 1) View.VISIBLE else View.GONE
        allotButton.visibility =
            if (t?.jurisdiction?.allot == 1) View.VISIBLE else View.GONE
        bottomView.visibility = View.VISIBLE
        // The bar is hidden only for a non-null entity with both flags 0. With a null jurisdiction
        // both buttons are gone, but the bar stays visible.
        if (t != null && t.jurisdiction?.get == 0 && t.jurisdiction?.allot == 0) {
            bottomView.visibility = View.GONE
        }
        // When the view model reports readCacheData, a second load starts at once with the flag
        // true.
        if (viewModel.readCacheData) {
            refresh()
        }
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * The steps run in this order: the id is read, the views are wired, the fragment is attached,
     * and only then does the first load start.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        statusView.bindView(this);
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        menu.visibility = View.VISIBLE
        rightButton.visibility = View.GONE
        // The menu is rebuilt on every tap from the fragment's current detailData. Before data
        // arrives, no entries are added, but the dialog is still shown.
        menu.setOnClickListener {
            var dialog = MenuDialog(this)
            // Edit needs both save_clue == 1 and is_share_user() returning the string "0".
            if (detailFragment.detailData?.jurisdiction?.save_clue == 1) {//只有编辑和删除
                detailFragment.detailData?.let {
                    if (it.is_share_user() == "0") {
                        //编辑
                        dialog.addMenu(0, "编辑", menuCommand = MenuDialog.MenuCommand {
                            var bundle = Bundle()
                            bundle.putString(Constants.ID, clueId)
                            ActivityUtils.startActivity(
                                bundle,
                                ClueEditeTemplateActivity::class.java,
                                0,
                                0
                            )
                        })
                    }
                }
            }
            // Delete depends only on del == 1, independent of the edit checks.
            if (detailFragment.detailData?.jurisdiction?.del == 1) {
                //删除
                dialog.addMenu(0, "删除", menuCommand = MenuDialog.MenuCommand {
                    detailFragment.del()
                })
            }
            dialog.showAsDrop(menu)
        }
        this@ClueOpenDetailActivity.getButton.setOnClickListener {
            detailFragment.get()
        }
        allotButton.setOnClickListener {
            detailFragment.allot()
        }
        titleBar.text = "线索详情";

        replaceFragment(R.id.container, detailFragment)
        startLoad()
    }

    override fun loadPushComplete(t: String?) {

    }

    override fun loadSucessComplete(t: String?) {

    }

    private fun getData() {
        intent.extras?.let {
            clueId = it.getString(Constants.ID)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_open_detail_activity
    }

    /**
     * This sets the loading state and loads with false. refresh loads with true and leaves the
     * status view alone.
     */
    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData(clueId,false)
    }

    fun refresh() {
        viewModel.loadData(clueId,true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransSuccess(event: Event.OnTransformClueSuccess) {
        // The screen closes only for the event matching this clue; a null clueId never matches a
        // non-null event id.
        if (clueId == event.id) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClientAddSuccess(event: Event.OnClientRefresh) {
        // This reload, like those for OnClueEdit and OnClueRefresh, runs for every such event
        // regardless of which clue it concerns.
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
        // The screen closes unconditionally, with no id check.
        finish()
    }
}
