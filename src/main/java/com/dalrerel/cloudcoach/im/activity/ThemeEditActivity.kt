/*
 * Lets the user create a theme for a conversation, or edit an existing one, with a name and up to
 * nine images. onCreate reads the conversation, theme conversation and optional image message from
 * the extras and builds the views. In edit mode only, it then fills them from the locally stored
 * Group. The OK button passes the typed name to ThemeViewModel's createTheme or editTheme. Picking
 * images runs a permission chain in which each grant re-enters clickPhoto until read, write and
 * camera access are all held.
 */
package com.dalrerel.cloudcoach.im.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.ThemeImage
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ThemeViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import com.dalrerel.cloudcoach.im.widget.RecordDialog
import com.dalrerel.cloudcoach.im.widget.photoview.PhotoView
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import java.util.ArrayList

class ThemeEditActivity : BaseActivity() {
    private var conversation: Conversation? = null
    /**
     * Set only when editing an existing theme. Its presence switches the OK button to editTheme
     * and makes loadDetail fetch the stored details.
     */
    private var themeConversation: Conversation? = null
    private var title: TextView? = null
    private var themeViewModel: ThemeViewModel? = null
    /**
     * Image message from the extras, whose image becomes an entry in the theme's image list.
     */
    private var message: Message? = null
    companion object {
        /**
         * One request code for all three photo permissions, so the result handler cannot tell
         * which one was answered and simply re-runs clickPhoto to find the next missing one.
         */
        private const val REQUEST_PHOTO_PERMISSIONS = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.theme_edit_activity)
        // Created before getData, because getData adds the incoming message's image to this view
        // model's list.
        this.themeViewModel = ThemeViewModel(this)
        getData(intent.extras)
        // Runs after getData, so a saved conversation replaces the one read from the extras.
        if (savedInstanceState != null && savedInstanceState.containsKey(Constants.CONVERSATION)) {
            this.conversation = savedInstanceState.getParcelable(Constants.CONVERSATION)
        }
        this.initView()
        // Must follow initView, since its callback writes into the title field set there.
        this.loadDetail()
    }

    private fun initView() {
        this.setStatusBar()
        this.title = findViewById(R.id.title)
        this.title?.setText(R.string.new_theme_title)
        findViewById<TextView?>(R.id.rightButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView?>(R.id.add)?.visibility = View.GONE

        findViewById<TextView?>(R.id.rightButton)?.setText(R.string.ok_caption)
        findViewById<ClickImageView?>(R.id.backButton)?.setOnClickListener{
            backClick()
        }
        findViewById<TextView?>(R.id.rightButton)?.setOnClickListener{
            // With no theme conversation this is create mode, and the theme goes under the current
            // conversation's targetId. Otherwise the existing theme's targetId is edited.
            if(this.themeConversation == null){
                this.themeViewModel?.createTheme(
                    this.conversation?.targetId,
                    findViewById<EditText?>(R.id.editTheme)?.text.toString())
            }
            else {
                this.themeViewModel?.editTheme(
                    this.themeConversation?.targetId,
                    findViewById<EditText?>(R.id.editTheme)?.text.toString())
            }
        }
        findViewById<RelativeLayout?>(R.id.addCamera)?.setOnClickListener{
            // Shows an explanation first. The permission checks start only when the user confirms.
            MaterialDialog.Builder(this)
                .title("选择照片权限说明")
                .content("便于您使用该功能聊天选择照片时，请您确认授权，否则无法使用该功能")
                .positiveText("确定")
                .onPositive { _, _ -> clickPhoto() }
                .negativeText("取消")
                .show()
        }
    }
    private fun backClick() {
        this.finish()
    }

    /**
     * Fills the screen from a stored theme in edit mode. In create mode it returns at once and
     * nothing is fetched.
     */
    private fun loadDetail() {
        if(this.themeConversation == null){
            return
        }
        this.themeConversation?.let { con ->
            con.targetId?.let {
                this.themeViewModel?.getLocalThemeDetail(it,object :
                    CallBack<Group> {
                    override fun onSuccess(data: Group) {
                        // The title switches to the edit caption only once the stored theme is
                        // found. On failure the empty onFail leaves the create caption in place.
                        this@ThemeEditActivity.title?.text = "编辑话题"
                        findViewById<EditText?>(R.id.editTheme)?.setText(data?.group_name)
                        // Stored images go to both the view model and the PhotoView, so the two
                        // start from the same list.
                        this@ThemeEditActivity.themeViewModel?.setThemeImageList(data?.titleFileList)
                        findViewById<PhotoView?>(R.id.photoView)?.setDataList(data?.titleFileList)
                    }

                    override fun onFail(message: String?) {
                    }

                })
            }
        }

    }

    /**
     * Checks read, write and camera access in that order and requests only the first missing one.
     * Example on M or later, with read granted but write and camera not: the first call asks for
     * write. After that grant the result handler calls back here, which asks for camera. After the
     * camera grant the third call reaches showSelectPhoto. Below M no check runs.
     */
    private fun clickPhoto() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_PHOTO_PERMISSIONS
            )
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionManager.selfPermissionGranted(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PHOTO_PERMISSIONS
                )
            } else {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionManager.selfPermissionGranted(
                        this,
                        Manifest.permission.CAMERA
                    )
                ) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PHOTO_PERMISSIONS)
                } else {
                    showSelectPhoto()
                }
            }
        }
    }
    private fun showSelectPhoto(){
        // Opens an image-only gallery with at most nine picks, loading through Glide. Cancelling
        // does nothing.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(9)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    val themeImageList = ArrayList<ThemeImage>()
                    result?.let {
                        for (media in it) {
                            themeImageList.add(
                                ThemeImage().also { image ->
                                    image.url = media?.realPath ?: ""
                                    image.thumb_url = media?.realPath ?: ""
                                }
                            )
                        }
                    }
                    findViewById<PhotoView?>(R.id.photoView)?.setDataList(themeImageList)
                }

                override fun onCancel() {
                }
            })
    }
    /**
     * Reads up to three optional extras. A null bundle leaves all fields null, which means create
     * mode with no starting image.
     */
    private fun getData(bundle: Bundle?) {
        val b = bundle ?: return
        b.apply {
            this.get(Constants.CONVERSATION)?.let {
                conversation = it as Conversation?
            }

            this.get(Constants.THEMECONVERSATION)?.let {
                themeConversation = it as Conversation
            }

            this.get(Constants.MESSAGE)?.let {
                message = it as Message?
                var image = (message?.content as ImageMessage)
                var themeImage = ThemeImage()
                themeImage.thumb_url = image.thumUri.toString()
                themeImage.url = image.remoteUri.toString()
                this@ThemeEditActivity.themeViewModel?.themeImageList?.add(themeImage)
                // The PhotoView is given the view model's own list, so both hold this image.
                findViewById<PhotoView?>(R.id.photoView)?.setDataList(this@ThemeEditActivity.themeViewModel?.themeImageList)
            }
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes the activity, and the key still goes on to the default handling.
            backClick()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The audio request code gets only a denial toast. A grant needs no further step here.
        if (requestCode == RecordDialog.REQUEST_RECORD_AUDIO) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                ToastUtils.alert(this, "您没有权限操作")
            }
        } else if (requestCode == REQUEST_PHOTO_PERMISSIONS) {
            // Each photo request asks for a single permission, so only the first result is read. A
            // grant goes back into clickPhoto for the next check.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.clickPhoto()
            } else {
                // On denial, a dialog offers to open the settings screen, where the permission can
                // be granted by hand.
                MaterialDialog.Builder(this)
                    .title("提示")
                    .content("请同意应用权限，否则无法发送图片")
                    .positiveText("去开启")
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        openSetting(this)
                    }.build().show()
            }
        }
    }

    /**
     * 启动到app详情界面
     */
    fun openSetting(activity: Activity) {
        try {
            // First tries a vendor permission editor addressed by explicit package and class.
            // Where it is absent, starting it throws ActivityNotFoundException.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", activity.packageName)
            activity.startActivityForResult(intent, 11)
            Log.e("**","启动小米悬浮窗设置界面")
        } catch (e: ActivityNotFoundException) {
            // Fallback: the platform's application details screen for this package, addressed by a
            // package URI.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.packageName, null)
            intent.data = uri
            activity.startActivityForResult(intent, 11)
            Log.e("**","启动悬浮窗界面")
        }
    }
}
