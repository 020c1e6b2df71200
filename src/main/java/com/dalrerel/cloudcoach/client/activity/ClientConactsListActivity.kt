/*
 * Shows one client's contacts in a list and offers adding, editing or deleting them. initView
 * reads the client id and share flag from the intent, hosts the list fragment and starts a load
 * through ClientOtherListViewModel, whose results come back through the list callbacks and drive
 * statusView. Adding a contact opens a bottom dialog: manual entry goes to another screen, while a
 * camera shot or gallery pick is scanned by NameCardViewModel, and onScanSuccess forwards the
 * parsed card. A client-detail refresh event reloads the list.
 */
package com.dalrerel.cloudcoach.client.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientContactFragment
import com.dalrerel.cloudcoach.client.model.ClientContactList
import com.dalrerel.cloudcoach.client.view.ClientContactListView
import com.dalrerel.cloudcoach.client.viewmodel.ClientOtherListViewModel
import com.dalrerel.cloudcoach.comm.PhotoImagePicker
import com.dalrerel.cloudcoach.comm.PhotoPickCallback
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.contact.activity.ContactAddFromClientDetailActivity
import com.dalrerel.cloudcoach.contact.activity.ContactScanResultFromClienDetailActivity
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import com.dalrerel.cloudcoach.widget.ToastUtil

import kotlinx.android.synthetic.main.ch_client_contact_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClientConactsListActivity : BaseActivity(), ClientContactListView, LoadListView<ClientContactList.ContactItem>,
    ScanCardView {
    /**
     * Read from the intent extras in getData and passed to every load request.
     */
    var clientId: String? = null
    /**
     * Only the string "1" hides the add and edit controls; null or any other value shows them.
     */
    var isShareUser: String? = null
    /**
     * One fragment instance is kept for the activity's life, so each reload refills the same list.
     */
    private val clientContactFragment by lazy {
        ClientContactFragment()
    }
    private val viewModel by lazy {
        ClientOtherListViewModel(this)
    }

    /**
     * An empty list is pushed on the empty branch as well, so rows from an earlier load are
     * cleared.
     */
    override fun loadComplete(list: List<ClientContactList.ContactItem>?) {
        if (list != null && list.isNotEmpty()) {
            clientContactFragment.setDataList(list)
            statusView.onSuccess()
        } else {
            clientContactFragment.setDataList(ArrayList())
            statusView.onEmpty()
        }
    }

    override fun loadFail(t: String?) {
        statusView?.onFail()
    }

    /**
     * Stores the result for the later dialogs and screens. It runs after initView, so the edit
     * icon's visibility chosen there from isShareUser is replaced by canEditDel here. INVISIBLE
     * keeps the icon's space in the title bar.
     */
    override fun onLoadSuccess(t: ClientContactList?) {
        clientContactList = t
        if(t?.canEditDel() == true){
            searchImageView?.visibility = View.VISIBLE
        }else{
            searchImageView?.visibility = View.INVISIBLE
        }
        if (t != null && t.list != null && t.list!!.isNotEmpty()) {
            clientContactFragment.bindData(t)
            statusView.onSuccess()
        } else {
            statusView.onEmpty()
        }
    }

    override fun onLoadFail(t: String?) {
        statusView?.onFail()
    }

    /**
     * Stays null until the first successful load; until then the client id and name put into
     * outgoing bundles are null.
     */
    private var clientContactList: ClientContactList? = null
    private val nameCardViewModel by lazy {
        NameCardViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_contact_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        StatusBarUtil.setPaddingSmart(activity, rootView)
        // Must run before the isShareUser check and startLoad below, which read the fields it
        // fills.
        getData()
        backButton.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        titleBar.text = "客户联系人"
        searchImageView.setImageResource(R.mipmap.ch_client_detail_edit)
        backButton?.setOnClickListener {
            finish()
        }
        rightButton.setOnClickListener {
            showAddClientContactDialog()
        }
        searchImageView?.setOnClickListener {
            val contactList = ArrayList<ContactItemBean>()
            // Each loaded contact becomes a ContactItemBean carrying its id, name and delete flag;
            // with three contacts loaded, the delete screen receives three beans.
            clientContactList?.list?.forEach { item ->
                val contactItemBean = ContactItemBean().apply {
                    id = item.contact_id
                    name = item.contact_name
                    set_del(item.is_del())
                }
                contactList.add(contactItemBean)
            }
            val bundle = Bundle().apply {
                // The client id comes from the loaded result, not from the clientId extra.
                putString(Constants.CLIENT_ID, clientContactList?.client_id)
                putSerializable(Constants.CONTACTS, contactList)
            }
            // The two zeros are passed as the enter and exit animation resources.
            ActivityUtils.startActivity(bundle, ClientDetailSelectDeleteContactActivity::class.java, 0, 0)
        }
        // equals on a nullable String returns false for null, so a missing extra takes the else
        // branch.
        if (isShareUser.equals("1")) {
            rightView.visibility = View.GONE
            searchImageView.visibility = View.GONE
        } else {
            rightView.visibility = View.VISIBLE
            searchImageView.visibility = View.VISIBLE
        }

        // The view model is handed to the fragment before the first load starts.
        replaceFragment(R.id.fragment, clientContactFragment)
        clientContactFragment.bindViewModel(viewModel)
        startLoad()
    }

    override fun startLoad() {
        statusView?.onLoad()
        // A null clientId is passed through unchanged.
        viewModel?.loadConactsData(clientId)
    }

    private fun getData() {
        intent.extras?.let {
            clientId = it.getString(Constants.CLIENT_ID)
            isShareUser = it.getString(Constants.IS_SHARE_USER)
        }
    }

    private fun showAddClientContactDialog() {
        // A new dialog and view are built on every tap of the add button.
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.ch_client_detail_add_contact_dialog_layout, null)
        val btnContactAdd = contentView.findViewById<TextView>(R.id.btnContactAdd)
        val btnSweepCard = contentView.findViewById<TextView>(R.id.btnSweepCard)
        val btnSelectedCard = contentView.findViewById<TextView>(R.id.btnSelectedCard)
        btnContactAdd.setOnClickListener {
            dialog.dismiss()
            val bundle = Bundle().apply {
                putString(Constants.CLIENT_ID, clientContactList?.client_id)
                putString(Constants.CLIENT_NAME, clientContactList?.client_name)
            }
            ActivityUtils.startActivity(bundle, ContactAddFromClientDetailActivity::class.java, 0, 0)
        }
        btnSweepCard.setOnClickListener {
            // Scanning paths report back through onScanSuccess or onScanFail.
            takePhoto()
            dialog.dismiss()
        }
        btnSelectedCard.setOnClickListener {
            selectPhoto()
            dialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
        // With no window the method returns and the dialog is never shown.
        val window = dialog.window ?: return
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        // Full width at the bottom makes the dialog act as an action sheet.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
        dialog.show()
    }

    override fun onScanSuccess(t: ScanContactModel?) {
        // Closes the loading dialog that takePictures or selectPhoto opened before scanning.
        LoadingDialog.getInstance().dismiss()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, t)
        bundle.putString(Constants.CLIENT_ID, clientContactList?.client_id)
        bundle.putString(Constants.CLIENT_NAME, clientContactList?.client_name)
        ActivityUtils.startActivity(bundle, ContactScanResultFromClienDetailActivity::class.java, 0, 0)
    }

    override fun onScanFail(t: String?) {
        ToastUtil.showShortToast(t)
        LoadingDialog.getInstance().dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards camera results to the picker so the callback registered in takePictures is
        // invoked.
        PhotoImagePicker.getInstance()?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun takePictures() {
        PhotoImagePicker.getInstance()?.startCamera(this, object : PhotoPickCallback {
            override fun onCanceled() {

            }

            // A null Uri gives a null path, which is still passed to scan.
            override fun onPickImage(imageUri: Uri?) {
                LoadingDialog.getInstance(this@ClientConactsListActivity).show()
                nameCardViewModel?.scan(imageUri?.path)
            }
        })
    }

    private fun takePhoto() {
        // The runtime CAMERA request runs on API 23 and above. Below that the camera
        // starts directly. onRequestPermissionsResult only calls super, so after a grant the
        // camera opens on the user's next tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            // The request code 1 is not checked again because the result handler only calls super.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            takePictures()
        }
    }

    private fun selectPhoto() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .isBmp(false)
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    LoadingDialog.getInstance(this@ClientConactsListActivity).show()
                    result?.forEach {
                        // realPath is the image's file path and is what NameCardViewModel scans.
                        nameCardViewModel?.scan(it?.realPath)
                    }
                }

                override fun onCancel() {
                }
            }
            )
    }

    /**
     * Delivered on the main thread, so startLoad can touch the status view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientDetailRefresh(event: Event.OnClientDetailRefresh) {
        startLoad()
    }
}
