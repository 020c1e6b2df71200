/*
 * Edit-contact screen: it reads the contact and client ids from the intent, hosts three fragments
 * for contact fields, permissions and custom fields, and loads their data through
 * ContactEditViewModel, which receives this activity as its view. The map callback fills the edit
 * and permission fragments and clears the loading status, and the list callback fills the
 * custom-field fragment. Saving validates required input, turns each custom field into a map,
 * merges contact and permission data and calls edit. Success closes the screen and every failure
 * shows a dialog. getData must run before the fragments receive their ids and before startLoad.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddCustomFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.contact.fragment.ContactEditFragment
import com.dalrerel.cloudcoach.contact.fragment.ContactPermissionsFragment
import com.dalrerel.cloudcoach.contact.viewmodel.ContactEditViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_modify_contact_activity.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 功能:修改联系人
 */
class ContactEditActivity: BaseActivity(), RefreshItemView<Map<String,Any>>, UpdateView, RefreshListView<ProjectCustomBean>{
    protected val contactEditFragment: ContactEditFragment by lazy { ContactEditFragment() }
    protected val contactPermissionsFragment: ContactPermissionsFragment by lazy { ContactPermissionsFragment() }
    protected val clientAddCustomFragment: ClientAddCustomFragment by lazy { ClientAddCustomFragment() }
    /**
     * Created lazily on first use, with this activity passed in as the view that implements the
     * callbacks below.
     */
    private val contactEditViewModel: ContactEditViewModel by lazy { ContactEditViewModel(this) }
    /**
     * Stays "0" only when the intent has no extras; extras without the key give an empty string.
     */
    private var contactId = "0"
    private var clientId: String? = ""
    /**
     * Rebuilt from scratch on every save, so entries from an earlier save are not sent twice.
     */
    private var addCustomList: ArrayList<HashMap<String, Any>> = arrayListOf()
    /**
     * Receives the custom-field definitions and forwards the whole list, which may be null, to the
     * custom-field fragment.
     */
    override fun refreshComplete(t: MutableList<ProjectCustomBean>?) {
        val size = t?.size?:0
        if(size > 0){
            for (i in 0 until size) {
                val item = t?.get(i)
                if(item?.is_group == "0"){
                    continue
                }
                item?.fields?.size
            }
        }
        //自定义试图
        clientAddCustomFragment.refreshCustomData(t)
    }

    /**
     * Called after a successful edit; closing the screen is its only reaction.
     */
    override fun onUpdateSuccess(t: Any?) {
        finish()
    }

    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    /**
     * Gives the edit fragment the template the view model already holds plus the loaded values,
     * then updates clientId from the response.
     */
    override fun refreshComplete(t: Map<String, Any>?) {
        contactEditFragment.setTemplate(contactEditViewModel.editTemplateDescEntity)
        contactEditFragment.setData(t)
        // If the key is missing, toString yields the text "null", which then replaces the id read
        // from the intent.
        clientId = t?.get("client_id").toString()
        // The cast throws unless the response is a non-null HashMap.
        contactPermissionsFragment.setPermissionWithMap(t as HashMap<String, Any>)
        statusView.onSuccess()
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this,t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must come first, because the ids it reads are handed to the fragment below and used by
        // startLoad.
        this.getData()
        statusView.bindView(this)
        this.backButton?.visibility = View.VISIBLE
        this.titleBar?.text = "修改联系人"
        this.rightButton?.visibility = View.VISIBLE
        this.rightButton?.setCompoundDrawables(null, null, null, null)
        this.rightButton?.text = "保存"
        this.rightButton?.setOnClickListener {
            saveData()
        }
        this.backButton?.setOnClickListener {
            backPress()
        }
        contactEditFragment.clientId = clientId
        contactEditFragment.contactID = contactId
        this.replaceFragment(R.id.contactEditView, contactEditFragment)
        this.replaceFragment(R.id.permissionsEditView, contactPermissionsFragment)
        this.replaceFragment(R.id.AddCustomView, clientAddCustomFragment)

        val ss = SpannableString(this.permissionsTitle.text)
        // Paints the first character red and the rest black; setSpan throws if the title text is
        // empty.
        ss.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(Color.BLACK), 1, permissionsTitle.text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        permissionsTitle.text = ss
        this.startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_modify_contact_activity
    }



    override fun startLoad() {
        this.statusView.onLoad()
        // Loads the contact fields with both ids and the custom fields with the contact id alone.
        contactEditViewModel.loadEditData(contactId, clientId)
        contactEditViewModel.loadContactCustomWithContactID(contactId)
    }

    /**
     * Asks for confirmation before leaving without saving; only the positive button closes the
     * activity.
     */
    private fun backPress() {
        MaterialDialog.Builder(this).title("温馨提示")
                .content("确定要放弃保存吗？")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    this.finish()
                }
                .negativeText("取消")
                .show()
    }

    private fun getData(){
        // Without extras both ids keep their defaults, "0" and an empty string.
        val bundle = this.intent.extras?: return
        contactId = bundle.getString(Constants.CONTACT_ID) ?: ""
        // May be null when the key is absent.
        clientId = bundle.getString(Constants.CLIENT_ID)
    }

    //校验必填项后提交联系人、权限及自定义字段
    private fun saveData(){
        // Only the required-field message from the edit fragment is collected; any non-empty
        // message is shown and stops the save.
        val errorBuilder = StringBuilder()
        val mustResult = contactEditFragment.checkMustResult()
        // Read before validation; the permission data is merged into the contact map at the end.
        val customModelData: ArrayList<ProjectCustomBean>? = clientAddCustomFragment.customData()
        val permissionData = contactPermissionsFragment.backPermissionsData()

        if(!TextUtils.isEmpty(mustResult)){
            if(errorBuilder.isNotEmpty()){
                errorBuilder.append("\n")
            }
            errorBuilder.append(mustResult)
        }
        if(!TextUtils.isEmpty(errorBuilder.toString())){
            AppManager.showCommDialogMessage(this, errorBuilder.toString())
            return
        }
        addCustomList = ArrayList()
        val customCount = customModelData?.size?:0
        if (customCount > 0) {
            for (i in 0 until customCount) {
                val customModel: ProjectCustomBean? = customModelData!![i]
                if (customModel!!.is_required == "1") {
                    // The explicit null check is needed because toString turns null into "null",
                    // which isEmpty does not treat as empty.
                    if (TextUtils.isEmpty(customModel.field_value.toString()) || customModel.field_value == null || customModel.field_value == "") {
                        // The first required field without a value stops the save, with its
                        // caption followed by 不能为空 as the message.
                        AppManager.showCommDialogMessage(this, customModel.field_caption.toString() + "不能为空")
                        return
                    }
                }
            }
        }

        if (customCount > 0) {
            for (i in 0 until customCount) {
                val customModel: ProjectCustomBean? = customModelData!![i]
                val customMap = HashMap<String, Any>()
                // Rows flagged as headers are skipped and add no map.
                if (customModel!!.isHeaderName != true) {
                    customMap["source_table_uuid"] = customModel.source_table_uuid.toString()
                    customMap["field_type"] = customModel.field_type.toString()
                    customMap["uuid"] = customModel.uuid.toString()
                    customMap["field_name"] = customModel.field_name.toString()
                    // A value like "a,b" becomes the list [a, b]; a null value leaves field_value
                    // out of the map.
                    if (customModel.field_type == "multiple") {
                        val myTagFields = customModel.field_value
                        val tempList = myTagFields?.split(",")
                        tempList?.let {
                            customMap["field_value"] = it
                        }
                    } else if (customModel.field_type == "dateline") {
                        // Required and optional fields are converted the same way. Every attribute
                        // whose value is datetime or date overwrites field_value with a seconds
                        // timestamp, so the last matching attribute decides. Unparseable text
                        // gives an empty string, and with no matching attribute field_value is
                        // absent.
                        customModel.field_attr?.let {
                            for (fieldAttr in it) {
                                if (customModel.is_required == "1") {
                                    if (fieldAttr.value == "datetime") {
                                        customMap["field_value"] = getStringToStampWithHHmmSS(customModel.field_value.toString())
                                    } else if (fieldAttr.value == "date") {
                                        customMap["field_value"] = getStringToStamp(customModel.field_value.toString())
                                    }
                                } else {
                                    if (fieldAttr.value == "datetime") {
                                        customMap["field_value"] = getStringToStampWithHHmmSS(customModel.field_value.toString())
                                    } else if (fieldAttr.value == "date") {
                                        customMap["field_value"] = getStringToStamp(customModel.field_value.toString())
                                    }
                                }

                            }
                        }
                    } else {
                        // A real null and the text "null" are both sent as an empty string.
                        if (customModel.field_value == null || customModel.field_value == "null") {
                            customMap["field_value"] = ""
                        } else {
                            customMap["field_value"] = customModel.field_value.toString()
                        }
                    }
                    addCustomList.add(customMap)
                }
            }
        }

        val map = contactEditFragment.getData()
        // Permission entries overwrite contact entries that have the same key.
        map.putAll(permissionData)
        contactEditViewModel.edit(contactId, map, addCustomList)

    }

    private fun saveContact() {
        val map = contactEditFragment.getData()
        contactEditViewModel.edit(contactId, map, addCustomList)
    }

    /**
     * Parses yyyy-MM-dd in the device's default time zone and returns epoch time as text. A
     * millisecond value longer than 10 digits, such as 1600000000000, is divided by 1000 to give
     * 1600000000 seconds; shorter values are returned unchanged. Parse errors return an empty
     * string.
     */
    private fun getStringToStamp(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        return if (date!!.time.toString().length > 10) (date.time / 1000).toString() else date.time.toString()
    }

    /**
     * Same conversion as getStringToStamp, but the text must also carry HH:mm:ss; any mismatch
     * returns an empty string.
     */
    private fun getStringToStampWithHHmmSS(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        return if (date!!.time.toString().length > 10) (date.time / 1000).toString() else date.time.toString()
    }

}
