/*
 * Shows the contact list with two title-bar actions: adding a contact directly or scanning a
 * business card. initView places the fragment from the overridable getFragment into
 * R.id.layout_container and wires a drop-down menu. Its scan entry leads, after a consent dialog,
 * to takePhoto or selectPhoto. Both paths hand an image path to NameCardViewModel.scan, which
 * reports back through onScanSuccess or onScanFail because the view model is built with this
 * activity as its ScanCardView. A success opens ContactScanResultActivity with the parsed model.
 */
package com.dalrerel.cloudcoach.contact.activity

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
import com.dalrerel.cloudcoach.comm.PhotoImagePicker
import com.dalrerel.cloudcoach.comm.PhotoPickCallback
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.contact.fragment.ContactFragment
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.ch_contact_list_activity.*

/**
 * 联系人列表
 */
open class ContactListActivity : BaseActivity(), ScanCardView {
    // Set in initView from getFragment and null before then.
    protected var contactFragment: ContactFragment? = null
    // Built on the first scan with this activity as the ScanCardView, which is how scan results
    // return to onScanSuccess or onScanFail.
    private val nameCardViewModel: NameCardViewModel by lazy {
        NameCardViewModel(this)
    }

    override fun onScanSuccess(t: ScanContactModel?) {
        // Closes the loading dialog that selectPhoto opened; the model is passed as a Serializable
        // under DATA_KEY, and the 0, 0 arguments start the screen with no transition animation.
        LoadingDialog.getInstance().dismiss()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY,t)
        ActivityUtils.startActivity(bundle,ContactScanResultActivity::class.java, 0, 0)
    }

    override fun onScanFail(t: String?) {
        ToastUtil.showShortToast(t)
        LoadingDialog.getInstance().dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // PhotoImagePicker sees every result before the resultCode check, so the camera capture
        // started in takePictures reaches it whatever the result code is.
        PhotoImagePicker.instance?.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results go on to the request-code dispatch below.
        if (resultCode != Activity.RESULT_OK) return

        when(requestCode) {
            REQUEST_FILTER -> {
                if (data != null) {
                    val bundle = data.extras
                    if (null != bundle) {
                        bundle[Constants.FILTER_DATA_KEY]
                    }
                }
            }
        }
    }

    // Subclasses override this to show a different ContactFragment on the same screen; initView
    // calls it once.
    open fun getFragment(): ContactFragment{
        return ContactFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        contactFragment = getFragment()
        backButton.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
        searchImageView.visibility = View.GONE
        titleBar.text = "联系人"
        backButton?.setOnClickListener { finish() }

        rightButton.setOnClickListener {
            val dialog = MenuDialog(this)
            // Choosing this entry also records the contactAdd analytics event.
            dialog.addMenu(0, "直接添加", object :MenuDialog.MenuCommand{
                override fun onClick() {
                    ActivityUtils.startActivity(ContactAddActivity::class.java, 0, 0)
                    MobclickAgent.onEvent(this@ContactListActivity,"contactAdd")
                }
            })
            dialog.addMenu(0, "扫名片", object :MenuDialog.MenuCommand{
                override fun onClick() {
                    MaterialDialog.Builder(getActivity())
                        .title("名片扫描")
                        .items(R.array.scan_card)
                        .itemsCallback { dialogS:MaterialDialog?, v:View?, which:Int, text:CharSequence?->
                            if (which == 0){
                                // which is the index into R.array.scan_card: 0 explains camera use
                                // before calling takePhoto, and 1 explains gallery use before
                                // calling selectPhoto; choosing the negative button in either
                                // dialog calls neither.
                                MaterialDialog.Builder(this@ContactListActivity)
                                    .title("选择拍照权限说明")
                                    .content("便于您使用该功能拍摄照片扫描名片，请您确认授权，否则无法使用该功能")
                                    .positiveText("确定")
                                    .onPositive{ _,_ -> takePhoto()  }
                                    .negativeText("取消")
                                    .show()
                            }else if (which == 1){
                                MaterialDialog.Builder(this@ContactListActivity)
                                    .title("选择相册权限说明")
                                    .content("便于您使用该功能选择照片用于识别图片，请您确认授权，否则无法使用该功能")
                                    .positiveText("确定")
                                    .onPositive{ _,_ -> selectPhoto()  }
                                    .negativeText("取消")
                                    .show()
                            }
                        }
                        .show()
                }
            })

            dialog.showAsDrop(rightButton)
        }
        searchImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        // Opens ContactFilterActivity with an empty bundle; an OK result comes back to
        // onActivityResult under REQUEST_FILTER.
        searchImageView.setOnClickListener {
            val bundle = Bundle()
            val intent = Intent()
            intent.putExtras(bundle)
            (intent).setClass(this, ContactFilterActivity::class.java)
            startActivityForResult(intent, REQUEST_FILTER)
            overridePendingTransition(0, 0)
        }

        replaceFragment(R.id.layout_container, contactFragment)
    }

    /**
     * 拍照扫描名片
     */
    fun takePhoto(){
        val permission = Manifest.permission.CAMERA
        // Runtime permission is checked on API 23 (M) and newer; below that the camera opens
        // directly. When a request is made, the camera is not opened in this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.selfPermissionGranted(this, permission)) {
            requestPermissions(arrayOf(permission), 1)
        } else {
            takePictures()
        }
    }

    private fun takePictures(){
        PhotoImagePicker.instance?.startCamera(this,object : PhotoPickCallback{
            override fun onPickImage(imageUri: Uri?) {
                // The URI's path is passed to the scan as a file path, or null if no URI came
                // back.
                nameCardViewModel.scan(imageUri?.path)
            }
            override fun onCanceled() {}
        })
    }


    fun selectPhoto(){
        // The gallery allows one image, excludes BMP files and offers a camera tile, with Glide
        // loading the thumbnails.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .isBmp(false)
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object :OnResultCallbackListener<LocalMedia>{
                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                    // The loading dialog shown here is closed by onScanSuccess or onScanFail; with
                    // the one-image limit, forEach scans at most one realPath.
                    LoadingDialog.getInstance(this@ContactListActivity).show()
                    result?.forEach {
                        nameCardViewModel.scan(it?.realPath)
                    }
                }
                override fun onCancel() {
                }
            })
    }

    companion object {
        // 筛选条件
        const val REQUEST_FILTER = 0x01
    }
}
