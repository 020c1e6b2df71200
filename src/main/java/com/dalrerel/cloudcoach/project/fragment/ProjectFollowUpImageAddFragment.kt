/*
 * Lets the user gather up to nine images for a follow-up, shows them in a three-column grid, and
 * passes them on for compression. The add button shows a consent dialog once, then `clickPhoto`
 * requests permissions, `showSelectPhoto` opens the gallery capped at nine minus the current
 * count, and `loadAdpater` appends the chosen paths. The adapter's `dataList` is the one store of
 * chosen images: `getPhotoList` copies it, `setPhotoList` replaces it, and `getImageListData`
 * either posts an empty success event or hands the copy to the view model. Tapping a tile opens a
 * full-screen preview, and `onActivityResult` appends images returned by the camera or
 * photo-picker screens.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import cc.shinichi.library.ImagePreview
import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.PhotoImagePicker
import com.dalrerel.cloudcoach.comm.PhotoPickCallback
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.ProjectFollowUpAddImageAdapter
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.project.viewmodel.CommImageViewModel
import com.dalrerel.cloudcoach.project.widget.CustomGridView
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.ArrayList
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.utils.ImageCaptureManager
import org.greenrobot.eventbus.EventBus

class ProjectFollowUpImageAddFragment : BaseFragment() {
    /**
     * Created in `initView`; until then every `?.` call on it does nothing.
     */
    private var fileImageViewModel: CommImageViewModel? = null

    /**
     * Created lazily in `onActivityResult` when a result with request code 1 arrives.
     */
    private var imageCaptureManager: ImageCaptureManager? = null //调用系统相机辅助类
    /**
     * Request code passed by `takePhoto` to `requestPermissions` and matched again in
     * `onRequestPermissionsResult`.
     */
    private val REQUEST_PHOTO_PERMISSIONS = 1
    /**
     * The JVM getter is renamed so it does not clash with the `getPhotoList()` function below. Its
     * contents are re-added to the grid when the photo picker is cancelled.
     */
    @get:JvmName("photoListValue") val photoList: MutableList<String> = ArrayList()
    /**
     * A plain field, so the consent dialog shows again for each new fragment instance until the
     * user taps the positive button.
     */
    private var isFristTouch = true
    private var gridAdapter: ProjectFollowUpAddImageAdapter? = null

    /**
     * Sets the process-wide StrictMode VM policy, replacing any earlier one; `initView` calls it
     * each time the view is built.
     */
    private fun initPhotoError() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_follow_up_add_image_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initPhotoError()
        // The cast throws at runtime if this fragment is not a `BaseView`.
        fileImageViewModel = CommImageViewModel(this as BaseView)

        val mLayoutManager = GridLayoutManager(activity, 3)
        mLayoutManager.orientation = GridLayoutManager.VERTICAL
        requireView().findViewById<CustomGridView>(R.id.gridView).setLayoutManager(mLayoutManager)
        gridAdapter = ProjectFollowUpAddImageAdapter(requireActivity())
        requireView().findViewById<CustomGridView>(R.id.gridView).setAdapter(gridAdapter)
        // Starting with an empty list lets `getPhotoList` return an empty result before anything
        // is picked.
        gridAdapter?.setDataList(ArrayList())
        requireView().findViewById<TextView>(R.id.addPicButton)
            .setOnClickListener {
                // Cancelling the dialog leaves the flag `true`, so the next tap asks again.
                if (isFristTouch) {
                    MaterialDialog.Builder(requireActivity())
                        .title("申请相机、存储权限")
                        .content("便于您打开相册选择图片、相机拍照、存储图片，请您确认授权，否则无法使用上传图片功能")
                        .positiveText("确定").onPositive { dialog, which ->
                            isFristTouch = false
                            clickPhoto()
                        }.negativeText("取消")
                        .show()
                } else {
                    clickPhoto()
                }
            }
        gridAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // A null `preview_url` becomes an empty string, so the list stays the same length
                // as the grid and `position` still points at the tapped image.
                val urls: MutableList<String> = mutableListOf()
                gridAdapter?.dataList?.forEach {
                    urls.add(it.preview_url?:"")
                }
                // The cast fails if the fragment has no context or the context is not an Activity.
                ImagePreview.getInstance().setContext(context as Activity)
                    .setIndex(position).setImageList(urls).setShowDownButton(true) //是否显示保存按键
                    .setShowOriginButton(true) //是否显示查看原图按键
                    .setFolderName("BigImageViewDownload")
                    .setScaleLevel(1, 3, 8) //设置缩放的初始化级别 和 双击放大时的 高倍级别
                    .setZoomTransitionDuration(500).start()
            }
        })
    }

    private fun takePictures() {
        // The URI's path is used for both the preview and the small preview. The entry is appended
        // to a copy of the current list, with no nine-image check.
        PhotoImagePicker.getInstance()?.startCamera(
            this as Fragment, object : PhotoPickCallback {
                override fun onPickImage(imageUri: Uri?) {
                    val path = imageUri?.getPath()
                    val entity = CommImageEntity()
                    entity.preview_url = path
                    entity.preview_url_small = path
                    val items: MutableList<CommImageEntity> = mutableListOf()
                    gridAdapter?.dataList?.let { items.addAll(it) }
                    items.add(entity)
                    gridAdapter?.setDataList(items)
                }

                override fun onCanceled() {
                    // Do Nothing
                }
            }
        )
    }

    private fun takePhoto() {
        // On API 23 and above, without camera permission, it only requests the permission and
        // returns. On a grant, `onRequestPermissionsResult` continues with `clickPhoto` (the
        // gallery flow), not `takePictures`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionManager.selfPermissionGranted(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_PHOTO_PERMISSIONS
                )
                return
            }
        }
        takePictures()
    }

    private fun showSelectPhoto() {
        val size: Int = gridAdapter?.itemCount ?: 0
        // Example: with 4 images in the grid, the picker allows 9 − 4 = 5 more. With 9 or more, it
        // shows a toast instead.
        if (size >= 9) {
            ToastUtils.alert(activity, "最多只能添加9张图片")
            return
        }
        PictureSelector
            .create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .isBmp(false)
            .setMaxSelectNum(9-size)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val paths: MutableList<String> = mutableListOf()
                    result?.forEach {
                        // A null media entry or path is stored as an empty string.
                        paths.add(it?.realPath?:"")
                    }
                    // Only the current count is checked, not the count plus the new items.
                    // Example: 7 in the grid and 2 picked gives 9, and the whole result is
                    // appended.
                    if ((gridAdapter?.itemCount ?: 0) >= 9) {
                        ToastUtils.alert(activity, "最多只能添加9张图片")
                    } else {
                        loadAdpater(paths)
                    }
                }

                override fun onCancel() {

                }
            })
    }

    private fun clickPhoto() {
        // Nothing happens if the fragment is not attached to an activity.
        activity?.let {
            // Android 13 and above ask for `READ_MEDIA_IMAGES`, and older versions ask for
            // `READ_EXTERNAL_STORAGE`. In both branches RxPermissions emits `true` only when every
            // listed permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                RxPermissions(it)
                    .request(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA) // ask single or multiple permission once
                    .subscribe { granted ->
                        if (granted) {
                            // All requested permissions are granted
                            showSelectPhoto()
                        } else {
                            // At least one permission is denied
                            ToastUtils.alert(getActivity(), "访问权限被拒绝")
                        }
                    }
            } else {
                RxPermissions(it)
                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) // ask single or multiple permission once
                    .subscribe { granted ->
                        if (granted) {
                            // All requested permissions are granted
                            showSelectPhoto()
                        } else {
                            // At least one permission is denied
                            ToastUtils.alert(getActivity(), "访问权限被拒绝")
                        }
                    }
            }
        }
    }

    fun getImageListData (){
        // With no images, a success event carrying an empty string is posted at once, so listeners
        // can go on without compression.
        if (getPhotoList().isEmpty()){
            EventBus.getDefault().post(Event.OnLoadImageListDataSuccess(""))
        }else {
            fileImageViewModel?.getCompressImageList(getPhotoList())
        }
    }

    /**
     * 根据图片Path加载图片适配器列表
     *
     * @param paths 选中的图片的路径
     */
    private fun loadAdpater(paths: MutableList<String>) { //需要提交的图片集合
        // The old entries are copied first and the new ones appended, so earlier picks keep their
        // order. A new list is handed to the adapter instead of changing its current one.
        val items = mutableListOf<CommImageEntity>()
        gridAdapter?.dataList?.let { items.addAll(it) }
        paths.forEach {
            val entity = CommImageEntity()
            entity.preview_url_small = it
            entity.preview_url = it
            items.add(entity)
        }
        gridAdapter?.setDataList(items)
    }

    /**
     * Used for request code 666 and appends exactly as `loadAdpater` does.
     */
    private fun loadPreviewAdpater(images: MutableList<String>) {
        loadAdpater(images)
    }

    fun getPhotoList(): ArrayList<CommImageEntity>{
        // Returns a new list each call, empty when the adapter is null. Adding to or removing from
        // it does not change the grid, but the entity objects are shared.
        val items = ArrayList<CommImageEntity>()
        gridAdapter?.dataList?.let { items.addAll(it) }
        return items
    }

    /**
     * 刷新图片列表
     */
    fun setPhotoList(itemList: MutableList<CommImageEntity>) {
        // Replaces the grid contents rather than appending. The view model gets the caller's list
        // itself, while the adapter gets a separate copy.
        fileImageViewModel?.setItemList(itemList)
        val items = mutableListOf<CommImageEntity>()
        items.addAll(itemList)
        gridAdapter?.setDataList(items)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the PhotoImagePicker singleton first, so its camera callback in
        // `takePictures` can run before the local handling below.
        PhotoImagePicker.getInstance()?.onActivityResult(requireActivity(), requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK ->
                when (requestCode) {
                    // Request code 1 is a camera capture. Its path comes from the
                    // `ImageCaptureManager`, and a null path becomes an empty-string entry.
                    1 -> {
                        if (imageCaptureManager == null) {
                            imageCaptureManager = ImageCaptureManager(getActivity())
                        }
                        val image = imageCaptureManager?.getCurrentPhotoPath() ?: ""
                        val images: MutableList<String> = mutableListOf<String>()
                        images.add(image)
                        loadAdpater(images)
                    }

                    // For codes 666 and PhotoPicker.REQUEST_CODE, data must carry a SELECTED_PHOTOS
                    // list; the !! throws if it is absent.
                    666 ->
                        loadPreviewAdpater(
                            data?.getStringArrayListExtra("SELECTED_PHOTOS")!!
                        )

                    PhotoPicker.REQUEST_CODE ->
                        loadAdpater(
                            data?.getStringArrayListExtra("SELECTED_PHOTOS")!!
                        )
                }
            // When the photo picker is cancelled, the entries in `photoList` are appended to the
            // grid again.
            Activity.RESULT_CANCELED ->
                if (requestCode ==PhotoPicker.REQUEST_CODE){
                    var imgs = mutableListOf<String>()
                    imgs.addAll(this.photoList)
                    loadAdpater(imgs)
                }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, which matches the single camera permission that
        // `takePhoto` requests.
        if (requestCode == REQUEST_PHOTO_PERMISSIONS) {
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // A grant moves on to `clickPhoto`, which starts its own RxPermissions request.
                clickPhoto()
            } else {
                // The denial dialog has only a positive button, which opens the app's settings
                // screen.
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("请允许访问您设备上的照片、媒体内容和文件,否则无法导入信息")
                    .positiveText("去开启")
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        PermissionsUtils.openSetting(requireActivity())
                    }
                    .build()
                    .show()
            }
        }
    }

}
