/*
 * Hosts the client list screen: it places a ClientFragment in dataFrameLayout, lets the title
 * switch it between own and all clients, opens a filter screen, and offers permission-gated
 * actions for adding, merging and business-card scanning. A card is scanned either from the camera
 * through PhotoImagePicker, after a runtime CAMERA check, or from the gallery through
 * PictureSelector. Both paths show a loading dialog and hand a file path to
 * nameCardViewModel.scan, and the outcome arrives in onScanSuccess or onScanFail. Filter data
 * returns through onActivityResult under REQUEST_FILTER, and an EventBus OnFilter event switches
 * the filter icon.
 */
package com.dalrerel.cloudcoach.client.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.client.fragment.ClientFragment
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.comm.PhotoImagePicker
import com.dalrerel.cloudcoach.comm.PhotoPickCallback
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.ch_client_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientListActivity : BaseListActivity(), ScanCardView {
    /**
     * isSelect and ids are copied into clientFragment at the end of initView, so a value set
     * before then reaches the fragment.
     */
    protected var isSelect: Boolean = false
    /**
     * Created on first access and then reused, so the title menu, onPause and the assignments in
     * initView all act on one instance.
     */
    protected val clientFragment: ClientFragment by lazy {
        ClientFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_list_activity
    }

    override fun handleAuth() {
        // Shows the top-right menu button only when AuthManager grants the listed keys; each menu
        // entry below rechecks its own keys when the menu is opened.
        menu.visibility = if (AuthManager.getInstance().hasAuth("jurisdiction_client_add","jurisdiction_client_merge")) View.VISIBLE else View.GONE
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton?.setOnClickListener {
            finish()
        }
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        // Must run before the end of initView, where ids is handed to the fragment.
        getData()
        filterImageView.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, clientFragment.filterList)
            ActivityUtils.startActivity(
                bundle,
                ClientFilterActivity::class.java,
                0,
                0
            )
        }
        filterImageView.visibility = View.VISIBLE

        rightView.visibility = View.VISIBLE
        rightButton.visibility = View.GONE
        titleBar.text = "全部客户"
        dropView.visibility = View.VISIBLE
        // Each entry sets the title text, switches loadType and refreshes clientFragment; for
        // example, picking 我的客户 sets LOAD_SELF and reloads the list.
        titleView.setOnClickListener {
            val menuDialog = MenuDialog(this@ClientListActivity)
            menuDialog.addMenu(0, "我的客户", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    titleBar.text = "我的客户"
                    clientFragment.loadType = ClientListViewModel.LOAD_SELF
                    clientFragment.refresh()
                }
            })
            menuDialog.addMenu(0, "全部客户", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    titleBar.text = "全部客户"
                    clientFragment.loadType = ClientListViewModel.LOAD_ALL
                    clientFragment.refresh()
                }
            })
            menuDialog.show(titleBar, 0, 35)
        }
        menu?.setOnClickListener {
            // The menu is rebuilt on every tap with only the entries the current permissions
            // allow: the first three need both client-add and contact-add, and merge needs
            // client-merge.
            val menuDialog = MenuDialog(this@ClientListActivity)
            if (AuthManager.getInstance().hasAuth("jurisdiction_client_add") && AuthManager.getInstance().hasAuth("jurisdiction_contact_add")) {
                menuDialog.addMenu(0, "新建客户", object :MenuDialog.MenuCommand{
                    override fun onClick() {
                        ActivityUtils.startActivity(
                            ClientAddActivity::class.java,
                            0,
                            0
                        )
                        MobclickAgent.onEvent(this@ClientListActivity,"clientAdd")
                    }
                })
            }
            if (AuthManager.getInstance().hasAuth("jurisdiction_client_add") && AuthManager.getInstance().hasAuth("jurisdiction_contact_add")) {
                menuDialog.addMenu(0, "扫名片", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        // The explanation dialog appears until the user confirms it once in this
                        // activity instance; choosing 取消 leaves isFristTouch true, so the dialog
                        // shows again on the next tap.
                        if (isFristTouch) {
                            MaterialDialog.Builder(this@ClientListActivity)
                                .title("申请相机权限")
                                .content("便于您使用相机扫描名片添加客户，请您确认授权，否则无法使用相机功能")
                                .positiveText("确定")
                                .onPositive { dialog, which ->
                                    isFristTouch = false
                                    takePhoto()
                                }.negativeText("取消")
                                .show()
                        } else {
                            takePhoto()
                        }
                    }
                })
            }
            if (AuthManager.getInstance().hasAuth("jurisdiction_client_add") && AuthManager.getInstance().hasAuth("jurisdiction_contact_add")) {
                menuDialog.addMenu(0, "选名片", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        selectPhoto()
                    }
                })
            }
            if (AuthManager.getInstance().hasAuth("jurisdiction_client_merge") ) {
                menuDialog.addMenu(0, "合并客户", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        ActivityUtils.startActivity(
                            ClientMergeListActivity::class.java,
                            0,
                            0
                        )
                    }
                })
            }
            menuDialog.showAsDrop(menu)
        }
        // Shows getFragment(), which subclasses may override, while the three assignments that
        // follow go to clientFragment itself.
        replaceFragment(R.id.dataFrameLayout, getFragment())
        clientFragment.isSelect = isSelect
        clientFragment.loadType = ClientListViewModel.LOAD_ALL
        clientFragment.ids = ids
    }

    protected var ids: String = ""
    private fun getData() {
        val bundle = this.intent.extras
        // ids keeps its empty default when there are no extras or no WEEK_VALUE_IDS entry, because
        // the Elvis return skips the assignment.
        ids = bundle?.getString(Constants.WEEK_VALUE_IDS)?.toString() ?: return
    }

    /**
     * Subclasses override this to show a different ClientFragment; onActivityResult also applies
     * filter data to whatever this returns.
     */
    open fun getFragment(): ClientFragment {
        return clientFragment
    }

    /**
     * Starts true for each new activity instance, so a fresh screen shows the camera explanation
     * dialog again.
     */
    internal var isFristTouch = true
    //选择图库图片
    internal fun selectPhoto() {
        // Opens the gallery for a single non-BMP image, with a camera tile; each returned item's
        // realPath goes to nameCardViewModel.scan.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .isBmp(false)
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    LoadingDialog.getInstance(this@ClientListActivity).show()
                    result ?: return
                    for (item in result) {
                        nameCardViewModel.scan(item?.realPath)
                    }
                }
                override fun onCancel() {

                }
            })
    }


    /**
     * Receives this activity, which implements ScanCardView and so provides onScanSuccess and
     * onScanFail.
     */
    private val nameCardViewModel by lazy {
        NameCardViewModel(this)
    }


    /**
     * Closes the loading dialog shown before the scan and opens ClientAddActivity with the scanned
     * ScanContactModel under DATA_KEY.
     */
    override fun onScanSuccess(t: ScanContactModel?) {
        LoadingDialog.getInstance().dismiss()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, t)
        ActivityUtils.startActivity(
            bundle,
            ClientAddActivity::class.java,
            0,
            0
        )
    }

    /**
     * Ends a scan started from either the camera or the gallery, showing the message passed in as
     * a toast.
     */
    override fun onScanFail(t: String?) {
        ToastUtils.alert(this, t)
        LoadingDialog.getInstance().dismiss()
    }

    private fun takePictures() {
        // The camera result reaches this callback through the picker, which onActivityResult feeds
        // with every result.
        PhotoImagePicker.getInstance()?.startCamera(this@ClientListActivity, object :
            PhotoPickCallback {
            override fun onPickImage(imageUri: Uri?) {
                LoadingDialog.getInstance(this@ClientListActivity).show()
                // The Uri's path component is used as the file path for scanning.
                nameCardViewModel.scan(imageUri?.path)
            }

            override fun onCanceled() {

            }
        })
    }

    //打开相机
    internal fun takePhoto() {
        // Runtime camera permission is requested from API 23 on. On older versions the camera
        // opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, this call only requests it under REQUEST_FILTER and does not
            // open the camera; onRequestPermissionsResult just delegates to super.
            if (!PermissionManager.selfPermissionGranted(this, Manifest.permission.CAMERA)
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_FILTER
                )
            } else {
                takePictures()
            }
        } else {
            takePictures()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Placed before the RESULT_OK check so PhotoImagePicker also receives cancelled results.
        PhotoImagePicker.getInstance()?.onActivityResult(this, requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_FILTER -> {
                // Handling stops if the data or the key is missing; the value is then cast
                // unchecked to the nested filter map.
                val map = data?.extras?.get(Constants.FILTER_DATA_KEY) ?: return
                val fragment = getFragment()
                // The filter is set on the view model of getFragment(), not necessarily
                // clientFragment, and refreshData then reloads that fragment.
                fragment.viewModelMethod?.setFilterData(
                    map as HashMap<String, HashMap<String, CommSelectMultistage>>?
                )
                fragment.refreshData()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Runs on the main thread; a non-empty filter list gets the highlighted icon and an empty one
     * gets the plain icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        if (event.list.isNotEmpty()) {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        } else {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks clientFragment as hidden on every pause; nothing here reports it visible again.
        clientFragment.onHiddenChanged(true)
    }

    companion object {
        /**
         * Used both as the camera permission request code and as the filter case in
         * onActivityResult.
         */
        const val REQUEST_FILTER = 1
    }

}
