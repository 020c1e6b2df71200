/*
 * Shows the client public pool screen: a title bar with filter and add buttons around a list
 * fragment placed in flContainer. The filter button passes the fragment's current filter list to a
 * filter screen. An Event.OnFilter handler switches the filter icon depending on whether its list
 * is empty. The add button appears only with the add permission and offers direct entry or card
 * scanning. A camera or gallery photo goes to nameCardViewModel.scan under a loading dialog, and
 * the ScanCardView callbacks close that dialog and either open the add screen with the scanned
 * contact or show a toast.
 */
package com.dalrerel.cloudcoach.client.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientOpenListFragment
import com.dalrerel.cloudcoach.client.model.ClientGongHaiTypeEntity
import com.dalrerel.cloudcoach.client.view.GongHaiView
import com.dalrerel.cloudcoach.comm.PhotoImagePicker
import com.dalrerel.cloudcoach.comm.PhotoPickCallback
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import java.io.Serializable
import kotlinx.android.synthetic.main.ch_client_open_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * <pre>
 * 类描述：客户公海
 * </pre>
 */
class ClientOpenListActivity : BaseActivity(), ScanCardView, GongHaiView {

    /**
     * Created lazily once, so the instance placed in flContainer is the same one the filter button
     * asks for getFilterList.
     */
    private val clientOpenListFragment by lazy { ClientOpenListFragment() }

    /**
     * Receives this activity, which implements ScanCardView and so provides onScanSuccess and
     * onScanFail.
     */
    private val nameCardViewModel by lazy { NameCardViewModel(this) }

    private val adapter by lazy { Adapter(this) }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_activity
    }

    override fun onLoadFail(message: String?) {
        AppManager.showCommDialogMessage(this, message)
    }

    override fun loadGongHaiSuccess(list: List<ClientGongHaiTypeEntity>?) {

    }

    override fun onScanSuccess(contact: ScanContactModel?) {
        // Closes the dialog opened in takePictures or selectPhoto before the add screen starts.
        LoadingDialog.getInstance().dismiss()
        val bundle = Bundle()
        // A null contact is stored as null. A non-null contact that is not Serializable makes this
        // cast throw.
        bundle.putSerializable(Constants.DATA_KEY, contact as Serializable?)
        bundle.putBoolean(Constants.OPEN_DATA, true)
        // The two zeros are the enter and exit animation ids, so no custom transition is
        // requested.
        ActivityUtils.startActivity(bundle, ClientOpenAddActivity::class.java, 0, 0)
    }

    override fun onScanFail(message: String?) {
        // Handler() binds to the calling thread's looper, so the toast and dismissal run after the
        // current callback returns. The message argument is not used; a fixed text is shown
        // instead.
        Handler().post {
            ToastUtils.alert(this, "扫描失败")
            LoadingDialog.getInstance().dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The camera result started by takePictures comes back here and is handed to the picker,
        // which was given the PhotoPickCallback in startCamera. If getInstance returns null, the
        // result is only passed on to super.
        PhotoImagePicker.getInstance()?.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton?.setOnClickListener { finish() }
        titleBar.text = "客户公海"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        // The add button stays hidden by default, and the permission check below is the only step
        // that shows it.
        rightButton.visibility = View.GONE
        rightView.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE
        filterImageView.setOnClickListener {
            val bundle = Bundle()
            // A null filter list is passed as null. A non-null list must be Serializable or the
            // cast throws.
            bundle.putSerializable(Constants.SELECT_DATA_KEY, clientOpenListFragment.getFilterList() as Serializable?)
            ActivityUtils.startActivity(bundle, ClientOpenFilterActivity::class.java, 0, 0)
        }
        //只有可以添加的权限才可以显示
        if (AuthManager.getInstance().hasAuth("jurisdiction_client_add")) {
            rightButton.visibility = View.VISIBLE
        }

        // The listener is always attached, but a GONE button cannot be tapped, so the menu is
        // reachable only with the add permission.
        rightButton.setOnClickListener {
            val menu = MenuDialog(this)
            menu.addMenu(0, "直接添加", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    ActivityUtils.startActivity(ClientOpenAddActivity::class.java, 0, 0)
                }
            })
            menu.addMenu(0, "扫名片", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    MaterialDialog.Builder(activity)
                        .title("名片扫描")
                        .items(R.array.scan_card)
                        .itemsCallback { dialog, itemView, position, text ->
                            when (position) {
                                // Positions follow the entry order of R.array.scan_card: 0 goes
                                // through the camera permission check, 1 opens the gallery, and
                                // any other position does nothing.
                                0 -> {
                                    takePhoto()
                                }
                                1 -> {
                                    selectPhoto()
                                }
                            }
                        }
                        .show()
                }
            })
            // The menu drops down anchored to the add button.
            menu.showAsDrop(rightButton)
        }

        // The list fragment fills flContainer each time initView runs.
        replaceFragment(R.id.flContainer, clientOpenListFragment)
    }

    /**
     * Runs on the main thread because it changes an ImageView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        // For example, a list with two filters shows the active-state icon, and an empty list
        // restores the plain icon.
        if (event.list.isNotEmpty()) {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        } else {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        }
    }

    /**
     * Binds pool type names. A checked entry gets main_title_color and a visible choose button;
     * every other row gets first_title_color with the button gone.
     */
    class Adapter(context: Context) : BaseAdapter<ClientGongHaiTypeEntity>(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_client_open_pool_list_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(viewHolder, position)
            val holder = viewHolder as ViewHolder
            // A null dataList or null entry leads to an empty name and the unchecked style.
            val entity = dataList?.get(position)
            holder.clientPoolName?.text = entity?.name ?: ""
            if (entity != null && entity.isChecked) {
                holder.clientPoolName?.setTextColor(context?.resources!!.getColor(R.color.main_title_color))
                holder.chooseButton?.visibility = View.VISIBLE
            } else {
                holder.clientPoolName?.setTextColor(context?.resources!!.getColor(R.color.first_title_color))
                holder.chooseButton?.visibility = View.GONE
            }
        }

        class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var clientPoolName = itemView?.findViewById<TextView>(R.id.clientPoolName)
            var chooseButton = itemView?.findViewById<ImageView>(R.id.chooseButton)
            var itemLayout = itemView?.findViewById<LinearLayout>(R.id.itemLayout)
        }
    }

    private fun takePhoto() {
        // The runtime camera check applies from API 23 on. On lower levels the camera
        // opens directly. If the permission is missing, this call only requests it, with request
        // code 1, and does not open the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.CAMERA
            )) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                1
            )
        } else {
            takePictures()
        }
    }

    private fun takePictures() {
        val pathCallback = object : PhotoPickCallback {
            override fun onPickImage(imageUri: Uri?) {

                // Only the path part of the URI is sent to the scan. A null URI gives a null path.
                val path = imageUri?.path

                // Shown before scanning and dismissed by onScanSuccess or onScanFail.
                val dialog = LoadingDialog.getInstance(this@ClientOpenListActivity)
                dialog.show()

                nameCardViewModel.scan(path)
            }

            // Cancelling happens before any loading dialog is shown, so there is nothing to close.
            override fun onCanceled() {

            }
        }
        // If getInstance returns null, the camera is not started.
        PhotoImagePicker.getInstance()?.startCamera(this, pathCallback)
    }

    private fun selectPhoto() {
        // The gallery shows images only, excluding BMP, with a camera tile and at most one
        // selection.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .isBmp(false)
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    val dialog = LoadingDialog.getInstance(this@ClientOpenListActivity)
                    dialog.show()

                    // With the one-item limit, this loop normally makes a single scan call using
                    // the image's file system path from realPath.
                    result?.forEach {
                        nameCardViewModel.scan(it?.realPath)
                    }
                }

                override fun onCancel() {
                }
            })
    }
}
