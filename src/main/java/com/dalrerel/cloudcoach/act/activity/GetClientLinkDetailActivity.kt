/*
 * Shows the details of one client link and lets the user act on it from a drop-down menu. initView
 * reads the link id and activity id from the intent extras, puts the detail fragment in place and
 * calls startLoad, which asks the view model for the detail. The view model replies through the
 * LoadItemView, DelView and LoadQRView callbacks in this class. loadComplete caches the entity and
 * its guest_save and guest_del flags, which the menu reads each time it opens. A refresh event
 * reloads the detail in the same way.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.fragment.GetClientLinkDetailFragment
import com.dalrerel.cloudcoach.act.model.GetClientLinkDetailEntity
import com.dalrerel.cloudcoach.act.view.LoadQRView
import com.dalrerel.cloudcoach.act.viewmodel.GetClientLinkDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import kotlinx.android.synthetic.main.ch_get_client_link_detail_activity.*
import me.iwf.photopicker.PhotoPreview
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetClientLinkDetailActivity : BaseActivity(), LoadItemView<GetClientLinkDetailEntity?>, DelView, LoadQRView {

    /**
     * Link id taken from the intent extras. It is used only for loading, while the menu actions
     * use detail?.id.
     */
    private var id: String? = null
    /**
     * Activity id from the extras. It is passed on only to the edit screen.
     */
    private var actId: String? = null
    /**
     * Permission flag copied from the last loaded detail. The edit entry appears only when it
     * equals "1", so null or "" hides it.
     */
    private var guest_save: String? = ""
    private var guest_del: String? = ""
    private val clientLinkDetailFragment: GetClientLinkDetailFragment by lazy {
        GetClientLinkDetailFragment()
    }

    val viewModel: GetClientLinkDetailViewModel by lazy {
        GetClientLinkDetailViewModel(this)
    }

    /**
     * Last non-null entity received. A null result leaves the previous value in place.
     */
    var detail: GetClientLinkDetailEntity? = null


    /**
     * A null url leaves the list empty, so the preview opens with no photos.
     */
    override fun loadQRComplete(url: String?) {
        val paths: MutableList<String> = ArrayList()
        url?.let {
            paths.add(it)
        }
        PhotoPreview.builder()
            .setCurrentItem(0)
            .setPhotos(paths)
            .setShowDeleteButton(false)
            .start(this)
    }

    /**
     * Deletion succeeded, so the screen closes because the link no longer exists.
     */
    override fun onDelSuccess(t: Any?) {
        finish()
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * A null result still reaches the fragment and clears both flags, which hides edit and delete,
     * while detail keeps its older value.
     */
    override fun loadComplete(t: GetClientLinkDetailEntity?) {
        statusView.onSuccess()
        t?.let {
            detail = t
        }
        clientLinkDetailFragment.setDetail(t)
        this.guest_save = t?.guest_save
        this.guest_del = t?.guest_del
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    private fun getDetailFragment(): GetClientLinkDetailFragment {
        return clientLinkDetailFragment
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_detail_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView?.bindView(this)
        titleBar?.setText("获客链接详情")
        backButton?.setVisibility(View.VISIBLE)
        backButton?.setOnClickListener {
            finish()
        }
        menu?.setVisibility(View.VISIBLE)
        // The menu is rebuilt on every tap, so it reflects the flags from the latest load.
        menu?.setOnClickListener {
            val dialog = MenuDialog(this)
            dialog.addMenu(0, "签到链接", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    viewModel.signInQRCode(detail?.id)
                }
            })
            dialog.addMenu(0, "获客列表", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    val bundle = Bundle()
                    bundle.putString(Constants.ID, detail?.id)
                    // Only ID goes into the bundle, so the list screen receives a null activity id
                    // from here.
                    ActivityUtils.startActivity(bundle, GetClientLinkListActivity::class.java, 0, 0)
                }
            })
            if(guest_save == "1"){
                dialog.addMenu(0, "编辑", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        val bundle = Bundle()
                        bundle.putString(Constants.ID, detail?.id)
                        bundle.putString(Constants.ACT_ID, actId)
                        ActivityUtils.startActivity(bundle, GetClientLinkEditActivity::class.java, 0, 0)
                    }
                })
            }
            // Delete needs a second confirmation in a dialog. Only the positive button calls
            // deleteLink, and the result arrives through onDelSuccess or onDelFail.
            if(guest_del == "1"){
                dialog.addMenu(0, "删除", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        MaterialDialog.Builder(this@GetClientLinkDetailActivity)
                            .title("温馨提示")
                            .content("删除后获客链接中的相关信息将丢失确定要删除当前获客链接吗？")
                            .positiveText("确定")
                            .onPositive { dialog, which ->
                                viewModel.deleteLink(detail?.id)
                            }
                            .negativeText("取消").show()
                    }
                })
            }

            dialog.showAsDrop(menu)
        }


        // The extras must be read before startLoad, because loadDetail uses id. With no extras,
        // the load runs with a null id.
        intent.extras?.let {
            id = it.getString(Constants.ID)
            actId = it.getString(Constants.ACT_ID)
        }
        replaceFragment(R.id.fragmentContainer, getDetailFragment())
        startLoad()
    }

    override fun startLoad() {
        statusView?.onLoad()
        viewModel.loadDetail(id)
    }

    /**
     * Every OnGetClientLinkDetailRefresh event delivered on the main thread triggers a full reload
     * of the detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnGetClientLinkDetailRefresh(event: Event.OnGetClientLinkDetailRefresh) {
        startLoad()
    }

}
