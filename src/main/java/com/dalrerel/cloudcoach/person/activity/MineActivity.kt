/*
 * Shows the signed-in user's profile (avatar, name, email, phone) and lets them change it.
 * Displayed values are always read from Preference, so every load, refresh or successful edit just
 * rebinds from there. Name and email are edited in input dialogs and sent to UserViewModel; a
 * successful change triggers a PersonalCenterViewModel refresh, which rebinds again. The avatar
 * path goes from an explanation dialog to a permission check or request, then to a single-image
 * PictureSelector pick, and finally to saveHead. Phone and password changes open
 * ModifyPersonInfoActivity with a "type" extra.
 */
package com.dalrerel.cloudcoach.person.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.person.model.PersonalAllDataItem
import com.dalrerel.cloudcoach.person.view.PersonCenterView
import com.dalrerel.cloudcoach.person.view.UserUpdateView
import com.dalrerel.cloudcoach.person.viewmodel.PersonalCenterViewModel
import com.dalrerel.cloudcoach.person.viewmodel.UserViewModel
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.PathUtils
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.utils.Preference
import kotlinx.android.synthetic.main.ch_activity_mine.*
import java.io.File

class MineActivity : BaseActivity(), UserUpdateView, PersonCenterView,
    LoadItemView<PersonalAllDataItem>, RefreshItemView<PersonalAllDataItem> {
    /**
     * Both photoAlet and cameraAlet pass this code no matter which storage or media permission
     * they ask for, so every one of those results arrives in the first branch of
     * onRequestPermissionsResult.
     */
    private val REQUEST_CAMERA_PERMISSIONS = 1
    /**
     * Handled in onRequestPermissionsResult the same way as REQUEST_CAMERA_PERMISSIONS on grant;
     * only the denial dialog's text differs.
     */
    private val REQUEST_READ_EXTERNAL_STORAGE_PERMISSIONS = 2
    /**
     * Lazy, so it is built on first use after the Activity exists; it receives this Activity,
     * which implements the user-update and login callbacks below.
     */
    private val userViewModel: UserViewModel by lazy {
        UserViewModel(this)
    }

    /**
     * Receives this Activity as its callback target, which implements LoadItemView and
     * RefreshItemView, so loadData and refresh end in loadComplete/refreshComplete or the fail
     * methods.
     */
    private val personalCenterViewModel: PersonalCenterViewModel by lazy {
        PersonalCenterViewModel(this)
    }
    private val IMAGE_FILE_NAME = "temp_head_image.jpg"
    /**
     * Path of the image uploaded by save; it starts as a fixed name under PathUtils.IMG_PATH and
     * is replaced by the picked image's path before save is called.
     */
    var headTempFile: String = "${PathUtils.IMG_PATH}temp_head_image.jpg"
    override fun onLoginSuccess(data: Any?) {
    }

    /**
     * Nothing extra is done here; picked images come back through PictureSelector's result
     * listener, not through this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLoginFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onManagerLoginConfiguration() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CAMERA_PERMISSIONS -> {
                // Each request here asks for one permission, so only the first result is checked;
                // an empty array, as when the request is interrupted, is treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPhoto()
                } else {
                    // On denial the dialog's only action opens the app settings screen; nothing
                    // retries afterwards, so the user must tap the avatar again once access is
                    // enabled.
                    MaterialDialog.Builder(this).title("提示")
                        .content("请允许拍摄照片和录制视频,否则无法使用相机").positiveText("去开启")
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            PermissionsUtils.openSetting(this)
                        }.build().show()
                }
            }
            REQUEST_READ_EXTERNAL_STORAGE_PERMISSIONS -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPhoto()
                } else {
                    MaterialDialog.Builder(this).title("提示")
                        .content("请允许访问您设备上的照片、媒体内容和文件,否则无法导入信息")
                        .positiveText("去开启")
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            PermissionsUtils.openSetting(this)
                        }.build().show()
                }
            }
        }
    }

    /**
     * The loaded item is not used; bindData shows whatever Preference holds at this moment.
     */
    override fun loadComplete(t: PersonalAllDataItem?) {
        bindData()
    }

    override fun refreshComplete(t: PersonalAllDataItem?) {
        bindData()
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onModifyFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * Refreshing after a successful edit lets refreshComplete call bindData, so the changed value
     * shows without reopening the screen.
     */
    override fun onModifySuccess() {
        ToastUtils.alert(this, "修改成功")
        personalCenterViewModel.refresh()
    }


    override fun getLayoutId() = R.layout.ch_activity_mine

    /**
     * Every field comes from the Preference instance, not from a loaded item, so this can run
     * before any load finishes and can be called repeatedly with no state of its own.
     */
    private fun bindData() {
        PhotoManager.setUserHead(
            this, img_protrait, HeadUtils.getHeadUrl(
                Preference.getInstance(this).userHead
            )
        )
        edit_name_modify.text = Preference.getInstance(this).userName
        edit_email_modify.text = Preference.getInstance(this).email
        edit_phone_modify.text = Preference.getInstance(this).userPhone
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "个人资料"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        // Binding before loadData shows the stored values at once; the load's completion then
        // binds a second time.
        bindData()
        personalCenterViewModel.loadData()

        linear_protrait.setOnClickListener {
            photoAlet()
        }

        emial_person_detail.setOnClickListener {
            MaterialDialog.Builder(this)
                .title("修改邮箱")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("您的邮箱", edit_email_modify.text) { _, _ -> }
                .negativeText("取消")
                .positiveText("提交")
                .onPositive { dialog, which ->
                    userViewModel.updateEmail(dialog.inputEditText?.text.toString().trim())
                }.show()
        }

        // Works like the email dialog; the input callback only logs each change, and the trimmed
        // text is sent to updateName on submit.
        name_person_detail.setOnClickListener {
            MaterialDialog.Builder(this)
                .title("修改姓名")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("您的姓名", edit_name_modify.text
                ) { dialog, sequence -> Log.i("yqy", "输入的是：" + sequence) }
                .negativeText("取消")
                .positiveText("提交")
                .onPositive { dialog, which ->
                    val content = dialog.inputEditText?.text.toString()

                    userViewModel.updateName(content.trim())
                }.show()
        }
        // Phone and password are not edited inline; the "type" extra tells
        // ModifyPersonInfoActivity which form to show, and the two zeros mean no custom enter or
        // exit animation.
        phone_person_detail.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type", ModifyPersonInfoActivity.MODIFY_USER_MOBILE)
            ActivityUtils.startActivity(
                bundle,
                ModifyPersonInfoActivity::class.java,
                0,
                0
            )
        }
        password_person_detail.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type", ModifyPersonInfoActivity.MODIFY_PASSWORD)
            ActivityUtils.startActivity(
                bundle,
                ModifyPersonInfoActivity::class.java,
                0,
                0
            )
        }

    }

    /**
     * The rationale dialog comes first; on confirm, only the image-read permission for the running
     * API level is checked. On API 23 to 32 that is READ_EXTERNAL_STORAGE, on 33 and up
     * READ_MEDIA_IMAGES, and below 23 the picker opens directly. Example: on API 34 without
     * READ_MEDIA_IMAGES a request with code 1 is sent, and a grant reaches selectPhoto through
     * onRequestPermissionsResult.
     */
    fun photoAlet() {
        MaterialDialog.Builder(this)
            .title("选择照片和相机权限说明")
            .content("便于您使用该功能拍照或者选择照片上传头像时，请您确认授权，否则无法使用该功能")
            .positiveText("确定")
            .onPositive { dialog, which ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                    !PermissionManager.selfPermissionGranted(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        REQUEST_CAMERA_PERMISSIONS
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionManager.selfPermissionGranted(
                        this,
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                        REQUEST_CAMERA_PERMISSIONS
                    )
                } else {
                    selectPhoto()
                }
            }
            .negativeText("取消")
            .show()
    }

    /**
     * Same checks as photoAlet plus READ_MEDIA_VIDEO on API 33 and up; each tap requests at most
     * one permission, and a grant goes through onRequestPermissionsResult, which opens the picker
     * without re-checking video access.
     */
    fun cameraAlet() {
        MaterialDialog.Builder(this)
            .title("选择拍照权限说明")
            .content("便于您使用该功能拍摄照片用于上传头像时，请您确认授权，否则无法使用该功能")
            .positiveText("确定")
            .onPositive { dialog, which ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                    !PermissionManager.selfPermissionGranted(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        REQUEST_CAMERA_PERMISSIONS
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionManager.selfPermissionGranted(
                        this,
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                        REQUEST_CAMERA_PERMISSIONS
                    )

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionManager.selfPermissionGranted(
                        this,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_MEDIA_VIDEO),
                        REQUEST_CAMERA_PERMISSIONS
                    )
                } else {
                    showSelectPhoto()
                }

            }
            .negativeText("取消")
            .show()
    }

    private fun selectPhoto() {
        showSelectPhoto()
    }

    /**
     * The gallery is limited to images, one selection and no preselected items, with Glide loading
     * the thumbnails.
     */
    private fun showSelectPhoto() {
        val list: ArrayList<LocalMedia> =
            ArrayList()
        var imageArray: ArrayList<LocalMedia> = ArrayList()

        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setSelectedData(list)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object :
                OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // Each result's realPath is copied into the compressPath of a new LocalMedia;
                    // only that path is carried forward to the upload.
                    result?.forEach {
                        val localMedia = LocalMedia()
                        localMedia.compressPath = it?.realPath
                        imageArray.add(localMedia)
                    }
                    // The loading dialog and the upload are posted to the main looper's queue, so
                    // they run on the UI thread whichever thread delivers the result.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        LoadingDialog.getInstance(this@MineActivity).show()
                        // Only the first entry is used, which matches the single-selection limit
                        // set above.
                        headTempFile = imageArray[0].compressPath
                        save()
                    }
                }

                // Cancelling changes nothing, and headTempFile keeps its earlier value.
                override fun onCancel() {

                }
            })
    }

    /**
     * Wraps the current headTempFile in a File and passes it to saveHead, so callers must set
     * headTempFile first; the loading dialog shown before this call is not dismissed here.
     */
    internal fun save() {
        var file = File(headTempFile)
        userViewModel.saveHead(file)
    }

    /**
     * Creates IMG_PATH and any missing parent directories before returning it; the mkdirs result
     * is ignored, so an existing directory is accepted.
     */
    private fun getPath(): String {

        val path: String = PathUtils.IMG_PATH
        File(path).mkdirs()
        return path
    }
}
