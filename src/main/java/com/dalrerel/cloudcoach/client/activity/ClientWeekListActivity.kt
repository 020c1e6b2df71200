/*
 * Shows the client list by hosting ClientWeekFragment and gating its toolbar buttons and drop-down
 * menu on AuthManager permissions. The filter button opens ClientFilterActivity, and
 * onActivityResult sends the returned filter map into the fragment's view model, then refreshes
 * the fragment. Business-card scanning takes a camera shot or a single gallery image and passes
 * its file path to NameCardViewModel.scan. The scan result comes back through the ScanCardView
 * callbacks, which dismiss the loading dialog and then either open the scan result screen or show
 * a toast.
 */
package com.dalrerel.cloudcoach.client.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.client.fragment.ClientWeekFragment
import com.dalrerel.cloudcoach.comm.PhotoImagePicker
import com.dalrerel.cloudcoach.comm.PhotoPickCallback
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.contact.activity.ContactScanResultActivity
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

open class ClientWeekListActivity : BaseListActivity(), ScanCardView {
    companion object {
        /**
         * Request code given to openFilterActivity and matched in onActivityResult to recognise
         * the filter screen's result.
         */
        const val REQUEST_FILTER: Int = 1
    }

    /**
     * Stays null when the intent has no extras; it is copied onto the fragment only after the
     * fragment has been placed in initView.
     */
    private var isResource: String? = null

    /**
     * Created once on first access and reused, so the filter result and the isResource value reach
     * the same fragment instance.
     */
    private val clientFragment: ClientWeekFragment by lazy {
        ClientWeekFragment()
    }

    /**
     * Constructed with this activity as the ScanCardView, so scan outcomes arrive in onScanSuccess
     * or onScanFail.
     */
    private val nameCardViewModel: NameCardViewModel by lazy {
        NameCardViewModel(this)
    }

    private fun getData() {
        val bundle = intent.extras

        if (bundle != null) {
            isResource = bundle.getString(Constants.IS_RESOURCE)
        }
    }

    /**
     * hasAuth's result is compared with true, so a null result hides the view just as false does.
     */
    override fun handleAuth() {
        val show =
            AuthManager.getInstance()
                .hasAuth("jurisdiction_client_add", "jurisdiction_client_merge")
        findViewById<ClickImageView>(R.id.menu).visibility =
            if (show == true) View.VISIBLE else View.GONE

        val showAdd = AuthManager.getInstance().hasAuth("jurisdiction_client_add")
        findViewById<NormalTextView>(R.id.rightButton).visibility =
            if (showAdd == true) View.VISIBLE else View.GONE
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(activity, findViewById(R.id.rootView))
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        getData()

        // The filter screen receives the current fragment's view model, and its result returns
        // under REQUEST_FILTER.
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            openFilterActivity(REQUEST_FILTER, ClientFilterActivity::class.java, getFragment().getViewModelMethod())
        }
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        // Opens the add-client screen with zero enter and exit animation arguments and records the
        // "clientAdd" analytics event.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            ActivityUtils.startActivity(ClientAddActivity::class.java, 0, 0)
            MobclickAgent.onEvent(this, "clientAdd")
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "客户"
        findViewById<ClickImageView>(R.id.menu)?.let {
            it.setOnClickListener {
                // The dialog is rebuilt on each tap, so its entries follow the permissions held at
                // that moment. The scan and select entries each need both the client-add and
                // contact-add permissions, while merge needs only the merge permission.
                val menuDialog = MenuDialog(this)
                if (AuthManager.getInstance().hasAuth("jurisdiction_client_add")
                    && AuthManager.getInstance().hasAuth("jurisdiction_contact_add")
                ) {
                    menuDialog.addMenu(0, "扫名片", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            takePhoto()
                        }
                    })
                }
                if (AuthManager.getInstance().hasAuth("jurisdiction_client_add")
                    && AuthManager.getInstance().hasAuth("jurisdiction_contact_add")
                ) {
                    menuDialog.addMenu(0, "选名片", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            selectPhoto()
                        }
                    })
                }
                if (AuthManager.getInstance().hasAuth("jurisdiction_client_merge")) {
                    menuDialog.addMenu(0, "合并客户", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            ActivityUtils.startActivity(ClientMergeListActivity::class.java, 0, 0)
                        }
                    })
                }
                menuDialog.showAsDrop(findViewById<ClickImageView>(R.id.menu))
            }
        }
        // isResource is set after the fragment is placed, so the fragment only sees it once it has
        // been attached.
        replaceFragment(R.id.contentLayout, getFragment())
        clientFragment.isResource = isResource
    }

    /**
     * Open so that a subclass can supply a different fragment; filtering and refreshing go through
     * this method.
     */
    open fun getFragment(): ClientWeekFragment {
        return clientFragment
    }

    /**
     * Below API 23 the permission is granted at install time, so the camera starts directly. When
     * the permission is missing, this method only asks for it with request code 1 and does not
     * start the camera in the same call.
     */
    internal fun takePhoto() {
        // Runtime camera permission is requested on API 23 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionManager.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
                this.requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
            } else {
                takePictures()
            }
        } else {
            takePictures()
        }
    }

    /**
     * The scan receives the Uri's path, so a null Uri results in scan(null). Unlike the gallery
     * path, no loading dialog is shown here before scanning.
     */
    private fun takePictures() {
        PhotoImagePicker.getInstance()?.startCamera(this, object : PhotoPickCallback {
            override fun onPickImage(imageUri: Uri?) {
                val path = imageUri?.path
                nameCardViewModel.scan(path)
            }

            override fun onCanceled() {
            }

        })
    }

    /**
     * Opens the gallery limited to one image, shows a camera tile and excludes BMP files. The
     * loading dialog is shown before scanning and is dismissed by either scan callback.
     */
    internal fun selectPhoto() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .isBmp(false)
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    LoadingDialog.getInstance(this@ClientWeekListActivity).show()
                    result?.forEach {
                        nameCardViewModel.scan(it?.realPath)
                    }
                }

                override fun onCancel() {
                }

            })
    }

    /**
     * The loading dialog is closed before the result, which may be null, is passed as a
     * Serializable to the contact scan result screen.
     */
    override fun onScanSuccess(result: ScanContactModel?) {
        LoadingDialog.getInstance().dismiss()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, result)
        ActivityUtils.startActivity(bundle, ContactScanResultActivity::class.java, 0, 0)
    }

    override fun onScanFail(error: String?) {
        ToastUtil.showShortToast(error)
        LoadingDialog.getInstance().dismiss()
    }

    /**
     * Every result is passed to PhotoImagePicker first, whatever its code, so the camera flow can
     * finish its callback before non-OK results are discarded here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PhotoImagePicker.getInstance()?.onActivityResult(this, requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        when (requestCode) {
            REQUEST_FILTER -> {
                // This is an unchecked cast of the extra to a map of maps of CommSelectMultistage.
                // A missing key gives null and leaves the current filter and list unchanged.
                val filterData = data?.extras?.get(Constants.FILTER_DATA_KEY) as HashMap<String, HashMap<String, CommSelectMultistage>>?
                if (filterData != null) {
                    getFragment().getViewModelMethod()?.setFilterData(filterData)
                    getFragment().refreshData()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_list_activity
    }
}
