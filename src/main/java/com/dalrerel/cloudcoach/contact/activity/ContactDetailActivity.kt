/*
 * Shows the details of one contact. initView reads the contact and client ids from the intent
 * extras, creates a ContactDetailViewModel with this activity as its view, puts a
 * ContactDetailFragment into the layout and starts the first load. The view model reports back
 * through refreshComplete or refreshFail. refreshComplete passes the data to the fragment, decides
 * whether the edit menu shows, sets up the photo preview, and can start a second load with
 * refresh. Add results, delete results and an Event.OnContactDetailRefresh lead either to refresh
 * or to finish.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.fragment.ContactDetailFragment
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.viewmodel.ContactDetailViewModel
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.umeng.analytics.MobclickAgent
import me.iwf.photopicker.PhotoPreview
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactDetailActivity : BaseActivity(), AddView, DelView, RefreshItemView<Map<String,Any>>, RefreshListView<Map<String, Any>> {

    private var contactId: String? = null
    private var clientId: String? = null
    private var contactDetailViewModel: ContactDetailViewModel? = null

    private val contactDetailFragment by lazy { ContactDetailFragment() }

    /**
     * Copied from the view model on every refreshComplete. The menu click serializes whatever
     * value it holds at that moment into the edit screen's bundle.
     */
    private var contactDetail: ContactDetail? = null

    /**
     * A successful add shows a toast and then reloads, so the new setting reaches the fragment
     * through refreshComplete.
     */
    override fun onAddSuccess(t: Any?) {
        ToastUtil.showShortToast("设置成功!")
        refresh()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * A successful delete closes the screen with no reload, because the contact no longer exists.
     */
    override fun onDelSuccess(t: Any?) {
        finish()
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun refreshComplete(list: List<Map<String, Any>>?) {

    }

    /**
     * The map goes to the fragment together with the view model's template and custom data. Only
     * after that is contactDetail taken from the view model.
     */
    override fun refreshComplete(t: Map<String, Any>?) {
        getDetailFragment()?.setDetailData(t, contactDetailViewModel?.editTemplateDescEntity)
        getDetailFragment()?.refreshCustomData(contactDetailViewModel?.customDataList)

        contactDetail = contactDetailViewModel?.contactDetail
        // The menu is VISIBLE only when contactDetail is non-null, canEdit() is true and
        // is_share_user() is not "1". For example, an editable contact with "1" gives GONE. A null
        // or non-editable contact gives INVISIBLE, which keeps the menu's space in the layout.
        if (contactDetail != null && contactDetail?.canEdit() == true) {
            findViewById<ClickImageView>(R.id.menu)?.visibility =View.VISIBLE
            if (contactDetail?.is_share_user() =="1"){
                findViewById<ClickImageView>(R.id.menu)?.visibility =View.GONE
            }else{
                findViewById<ClickImageView>(R.id.menu)?.visibility =View.VISIBLE

            }

        } else {
            findViewById<ClickImageView>(R.id.menu)?.visibility = View.INVISIBLE
        }

        // When file_url is null or empty, the picture is left unchanged and no new click listener
        // is set in this call.
        if (!contactDetail?.file_url.isNullOrEmpty()) {
            PhotoManager.setBigImg(this, findViewById(R.id.picture), Uri.parse(contactDetail?.file_url).toString())


            // The list holds at most the one URL, which is why the preview opens at item 0.
            val picList: ArrayList<String> = ArrayList()

            if (contactDetail != null && contactDetail?.file_url != null) {
                picList.add(contactDetail?.file_url as String)
            }

            findViewById<ImageView>(R.id.picture).setOnClickListener {
                PhotoPreview.builder()
                    .setCurrentItem(0)
                    .setPhotos(picList)
                    .setShowDeleteButton(false)
                    .start(this)
            }
        }


        findViewById<StatusView>(R.id.statusView).onSuccess()

        // When readCacheData is true, a second load starts with the flag true. Its result comes
        // back into this same method, so the check runs again on it.
        if (contactDetailViewModel != null && contactDetailViewModel!!.readCacheData) {
            Log.d("**********", "开始刷新数据")
            refresh()

        }

    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without extras, both ids stay null and are still passed to loadDetailData.
        if (intent.extras != null) {
            contactId = intent.extras!!.getString(Constants.ID)
            clientId = intent.extras!!.getString(Constants.CLIENT_ID)
        }

        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE

        findViewById<NormalTextView>(R.id.titleBar)?.text = "联系人详情"
        findViewById<ClickImageView>(R.id.menu)?.setImageResource(R.mipmap.ch_client_detail_edit)


        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        findViewById<ClickImageView>(R.id.menu)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CONTACT_ID, contactId)
            bundle.putString(Constants.CLIENT_ID, clientId)
            bundle.putSerializable(Constants.CONTACT, contactDetail)
            ActivityUtils.startActivity(bundle, ContactEditActivity::class.java, 0, 0)
            MobclickAgent.onEvent(this, "contactEdit")
        }
        // The view model must exist before the fragment binds it and before startLoad. Every call
        // on it uses ?., so a null view model would skip them silently.
        contactDetailViewModel = ContactDetailViewModel(this)
        contactDetailFragment.contactID = contactId
        replaceFragment(R.id.contactDetailLayout, contactDetailFragment)
        contactDetailFragment.bindViewModel(contactDetailViewModel)
        startLoad()

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_detail_activity
    }


    /**
     * Unlike startLoad, refresh passes true and does not put the StatusView into its loading
     * state, so the current content stays on screen.
     */
    fun refresh() {
        Log.e("loadDetailData", "true")
        contactDetailViewModel?.loadDetailData(contactId, clientId, true)

    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        Log.e("loadDetailData", "false")
        contactDetailViewModel?.loadDetailData(contactId, clientId, false)
    }

    fun getDetailFragment(): ContactDetailFragment? {
        return contactDetailFragment
    }


    /**
     * Delivered on the main thread, where refresh can touch views through the callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactDetailRefresh(event: Event.OnContactDetailRefresh) {
        refresh()
    }
}
