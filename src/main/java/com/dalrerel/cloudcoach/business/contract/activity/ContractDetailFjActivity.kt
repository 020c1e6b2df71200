/*
 * Shows a contract's attachments: documents as rows in detailBodyView, each with a delete icon,
 * and images in a three-column grid that ends with an add tile when the intent's upload flag is
 * "1". Loads and deletes go through ContractDetailViewModel, and results come back through the
 * refresh, add and delete callbacks this class implements. Tapping the add tile arrives as an
 * EventBus event, checks read permission, then opens PictureSelector, whose picks replace
 * imageArray. Save hands image paths to FileImageViewModel for compression. An
 * OnLoadImageListDataSuccess event later carries image records as JSON, which are turned into maps
 * and uploaded.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractDetailFjAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailFjModel
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.viewmodel.FileImageViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.PathUtils
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView

import kotlinx.android.synthetic.main.ch_contract_detail_fj_activity.*

import me.iwf.photopicker.PhotoPicker

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractDetailFjActivity : BaseActivity(), AddView, DelView, RefreshItemView<ContractDetailFjModel> {
    //相机权限
    private val REQUEST_CAMERA_PERMISSIONS = 1

    //相册权限
    private val REQUEST_READ_EXTERNAL_STORAGE_PERMISSIONS = 2
    //图片名称
    private val IMAGE_FILE_NAME = "temp_head_image.jpg"
    //头像地址
    var headTempFile = PathUtils.IMG_PATH + IMAGE_FILE_NAME

    private val uploadViewModel by lazy { FileImageViewModel(this) }

    private val adapter: ContractDetailFjAdapter by lazy { ContractDetailFjAdapter(this) }
    private val viewModel: ContractDetailViewModel by lazy { ContractDetailViewModel(this) }
    private var contractid = ""
    /**
     * Flag read from the intent extras. Only the exact value "1" adds the trailing add tile and
     * makes saving skip that last entry.
     */
    private var isUpload = ""
    /**
     * Backs the image grid. When isUpload is "1", its last element is the add tile, marked with
     * setLocationImage(true).
     */
    private var imageArray: ArrayList<ContractDetailFjModel.FilesEntity> = arrayListOf()
    /**
     * Holds one map per image from OnLoadImageListDataSuccess. onSaveClick clears it before each
     * compression, so repeated saves do not stack entries.
     */
    var uploadImageArray: ArrayList<HashMap<String, String>> = arrayListOf()
    /**
     * Only onSaveClick sets this, always to true. From then on, an add success closes the screen
     * instead of reloading it.
     */
    var isSave: Boolean? = false

    override fun onDelFail(string: String?) {
        AppManager.showCommDialogMessage(this, string)
    }

    override fun onDelSuccess(obj: Any?) {
        AppManager.showCommDialogMessage(this, "删除成功")
        // Reloads the whole attachment list, so both the document rows and the grid match the
        // server after the delete.
        startLoad()
    }

    override fun onAddSuccess(obj: Any?) {
        if (isSave == true) {
            finish()
        } else {
            startLoad()
        }
    }

    override fun onAddFail(string: String?) {
        AppManager.showCommDialogMessage(this, string)
    }

    override fun refreshComplete(obj: ContractDetailFjModel?) {
        // Both containers are emptied before rebuilding, so a reload does not duplicate rows or
        // tiles.
        detailBodyView.clear()
        imageArray.clear()
        var documentArray = obj?.documents
        var count = documentArray?.size ?: 0
        if (count > 0) {
            // With count 0 the loop is skipped. Otherwise 0..count-1 visits each index once.
            for (i in 0..count - 1) {
                var item = documentArray?.get(i)
                detailBodyView.addItem("document", item?.file_name.toString(), "", false, DetailBodyEditView.Type.OBJECT)
                var rightView = detailBodyView.getRightView("document")
                rightView?.setImageResource(R.mipmap.ch_checked_cw)
                // The listener captures this iteration's item, so each icon deletes its own file.
                // A null item gives the id string "null" through toString.
                rightView?.setOnClickListener {
                    var fid = item?.id.toString()
                    viewModel.id = contractid
                    viewModel.fileid = fid
                    viewModel.deleteFile()
                }
            }
        }
        //循环取出图片
        obj?.files?.let {
            for (entity in it) {
                imageArray.add(entity)
            }
        }
        // The tile is appended after the server files, so it is the last cell. For example, 2
        // files with flag "1" give 3 cells, with the tile at index 2.
        if (isUpload == "1") {
            var newEntity = ContractDetailFjModel.FilesEntity()
            newEntity.setLocationImage(true)
            imageArray.add(newEntity)
        }
        adapter.setDataList(imageArray)
    }

    override fun refreshFail(string: String?) {
        AppManager.showCommDialogMessage(this, string)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_detail_fj_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "附件"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "保存"
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            onSaveClick()
        }
        detailBodyView.hideMoreButton()

        // Three columns per row, and vertical scrolling is turned off for the grid itself.
        val gManager = object : GridLayoutManager(this@ContractDetailFjActivity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView.layoutManager = gManager
        listView.adapter = adapter
        // getData must run before startLoad, because startLoad reads contractid.
        getData()
        startLoad()
    }

    private fun onSaveClick() {
        val imageArray = ArrayList<String>()
        isSave = true
        val dataArray = adapter.dataList
        // A null or empty list closes the screen without uploading anything.
        if (dataArray == null || dataArray.size == 0) {
            finish()
            return
        } else {
            // Skips the trailing entry before collecting paths when isUpload is "1", since that
            // entry is the add tile and has no image.
            val entities = if (isUpload == "1") dataArray.dropLast(1) else dataArray
            for (entity in entities) {
                // An entity is kept when its path is not empty, and its preview_url is collected.
                // A null path becomes the string "null" and is therefore kept.
                if (entity?.path.toString() != "") {
                    imageArray.add(entity?.preview_url.toString())
                }
            }
        }
        // With no collected paths the screen just closes. Otherwise upload begins with
        // compression, and finishing is left to onAddSuccess.
        if (imageArray.size == 0) {
            finish()
        } else {
            uploadImageArray.clear()
            uploadViewModel.getCompressImageList(imageArray)
        }
    }

    fun getData() {
        val bundle = intent.extras
        // Missing extras or keys turn into the string "null" through toString, so isUpload is then
        // not "1".
        contractid = bundle?.getString(Constants.CONTRACT_ID).toString()
        isUpload = bundle?.getString(Constants.IS_UPLOAD).toString()
    }

    override fun startLoad() {
        viewModel.getFjData(contractid)
    }


    /**
     * Runs on the main thread. It deletes the grid image by its id through the same deleteFile
     * call the document rows use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ContractDetailDeleteFjImage(message: Event.ContractDetailDeleteFjImage) {
        val item: ContractDetailFjModel.FilesEntity? = message.item
        var id = item?.id.toString()
        viewModel.id = contractid
        viewModel.fileid = id
        viewModel.deleteFile()
    }

    //点击上传图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ContractDetailUploadFjImage(message: Event.ContractDetailUploadFjImage) {
        //选择图片
        clickPhoto()
    }

    private fun showSelectPhoto() {
        //显示图片选择的
        var selectedList: ArrayList<ContractDetailFjModel.FilesEntity> = getPhotoList()

        var choosePhotoList = ArrayList<LocalMedia>()
        for (entity in selectedList) {
            var newEntity = LocalMedia()
            // preview_url maps to realPath here and back again in onResult, so the round trip
            // keeps both fields.
            newEntity.realPath = entity.preview_url
            newEntity.path = entity.path
            choosePhotoList.add(newEntity)
        }

        // Images only, at most 9 selected.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(9)
            .setSelectedData(choosePhotoList)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(data: ArrayList<LocalMedia>?) {
                    // The picker result replaces imageArray entirely, so entries loaded from the
                    // server stay only if they are picked again.
                    imageArray.clear()
                    data?.let {
                        for (entity in it) {
                            var newEntity = ContractDetailFjModel.FilesEntity()
                            newEntity.path = entity?.path
                            newEntity.preview_url = entity?.realPath
                            imageArray.add(newEntity)
                        }
                    }
                    // loadAdpater re-appends the add tile when the flag is "1" before the grid is
                    // refreshed.
                    loadAdpater()
                }

                override fun onCancel() {

                }
            })
    }


    /**
     * Shares the add-tile rule with refreshComplete, so the tile stays last after picking as well
     * as after loading.
     */
    private fun loadAdpater() {
        if (isUpload == "1") {
            var newEntity = ContractDetailFjModel.FilesEntity()
            newEntity.setLocationImage(true)
            imageArray.add(newEntity)
        }
        adapter.setDataList(imageArray)
    }

    /**
     * 处理选择图片的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果
     * @param data        数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            //选择图片
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                var resultImageArray = ArrayList<String>()
            }
            return
        } else if (resultCode != Activity.RESULT_OK) {
            return
        } else if (requestCode == PhotoPicker.REQUEST_CODE && data != null) {
            //返回选中的图片
            data.getStringArrayListExtra("SELECTED_PHOTOS")
        }

    }

    /**
     * Its value 1 equals REQUEST_CAMERA_PERMISSIONS, the code clickPhoto requests with, so those
     * results are handled below.
     */
    private val REQUEST_PHOTO_PERMISSIONS = 1
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PHOTO_PERMISSIONS) {
            // An empty grantResults array counts as denied and shows the dialog.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                clickPhoto()
            } else {
                MaterialDialog.Builder(this@ContractDetailFjActivity)
                    .title("提示")
                    .content("请允许访问您设备上的照片、媒体内容和文件,否则无法导入信息")
                    .positiveText("去开启")
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        // Sends the user to settings to grant the permission by hand. Returning
                        // does not reopen the picker by itself.
                        PermissionsUtils.openSetting(this@ContractDetailFjActivity)
                    }
                    .build().show()
            }
        }
    }

    //添加图片
    private fun clickPhoto() {
        // Below API 33 only READ_EXTERNAL_STORAGE is checked. From 33 on, only READ_MEDIA_IMAGES
        // is asked, since the picker shows images only. A grant returns through
        // onRequestPermissionsResult into clickPhoto, which then opens the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // Below API M neither condition holds, so the picker opens at once without any
            // request.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CAMERA_PERMISSIONS)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.READ_MEDIA_IMAGES
            )
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), REQUEST_CAMERA_PERMISSIONS)
        } else {
            showSelectPhoto()
        }
    }

    private val photoList: ArrayList<String> = arrayListOf()
    /**
     * Always returns a copy without the final element of imageArray. An empty list gives an empty
     * copy.
     */
    fun getPhotoList(): ArrayList<ContractDetailFjModel.FilesEntity> {
        //删除最后一个
        return ArrayList(imageArray.dropLast(1))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(message: Event.OnLoadImageListDataSuccess) {
        // Parses the event's JSON into FilesEntity objects. A null parse adds no maps, but the
        // upload below still runs with whatever uploadImageArray holds.
        val arrayData =
            JSONExtension.parseArray(message.imageListData, ContractDetailFjModel.FilesEntity::class.java)
        arrayData?.let {
            for (entity in it) {
                var newEntity = HashMap<String, String>()
                // Each field goes through toString, so a null field is stored as the string
                // "null".
                newEntity.put("type", entity.type.toString())
                newEntity.put("preview_url", entity.preview_url.toString())
                newEntity.put("preview_url_small", entity.preview_url_small.toString())
                newEntity.put("url", entity.url.toString())
                newEntity.put("url_small", entity.url_small.toString())
                uploadImageArray.add(newEntity)
            }
        }
        // The contract id and file maps are set on the view model right before uploadImage is
        // called.
        viewModel.id = contractid
        viewModel.files = uploadImageArray
        viewModel.uploadImage()
    }


}
