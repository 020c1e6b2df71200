/*
 * Shows a screen for editing an existing client and ties two fragments to one view model. The
 * client id is read from the intent extras, and the view model loads the edit info. Its callbacks
 * then fill the main form and ask for the custom fields, which go to the second fragment. On save,
 * both forms are checked. The custom fields are turned into maps and sent with the main form data
 * to the view model, and success closes the screen. An event bus subscription reloads the custom
 * fields with a new type id.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddCustomFragment
import com.dalrerel.cloudcoach.client.fragment.ClientEditFragment
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.view.ClientEditView
import com.dalrerel.cloudcoach.client.viewmodel.ClientEditViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.ch_modify_client_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The class and editClientMethod are open, so a subclass can replace the save step while keeping
 * the loading flow.
 */
open class ClientEditActivity : BaseActivity(), ClientEditView, UpdateView, RefreshListView<ProjectCustomBean> {

    /**
     * This stays null when the intent has no extras, and startLoad then loads nothing; extras
     * without the key give "0", which does load.
     */
    protected var clientId: String? = null
    protected val clientEditFragment: ClientEditFragment by lazy { ClientEditFragment() }
    protected val clientAddCustomFragment: ClientAddCustomFragment by lazy { ClientAddCustomFragment() }
    /**
     * Rebuilt on every save: it is cleared before the custom fields are converted, so repeated
     * saves never stack entries.
     */
    private var addCustomList = ArrayList<HashMap<String, Any>>()
    protected val clientEditViewModel: ClientEditViewModel by lazy { ClientEditViewModel(this) }


    override fun refreshComplete(t: List<ProjectCustomBean>?) {
        val list = t?.size
        list?.let {
            if (it > 0) {
                for (value in t!!.indices) {
                    if (t[value]?.is_group() != "0") {
                        if (t[value]?.fields != null) {
                            val groupList = t[value]?.fields?.size
                            groupList?.let { glList ->
                                if (glList > 0) {
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list goes to the custom fragment unchanged, null included; the loop above changes
        // nothing.
        clientAddCustomFragment.refreshCustomData(t)
    }

    override fun onUpdateSuccess(t: Any?) {
        finish()
    }

    /**
     * On failure the screen stays open, so the user's edits are kept.
     */
    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(this@ClientEditActivity, t)
    }

    override fun refreshFail(t: String?) {
    }

    override fun onLoadEditSuccess(t: EditTemplateDescEntity?, data: Map<String, Any>?, clientDetailNew: ClientDetailNew?) {
        clientEditFragment.setTemplate(t)
        clientEditFragment.setData(data as Map<String, Any?>?)
        clientEditFragment.setShareData(clientDetailNew)

        // The share section is hidden only when can_set_client is exactly 0; a null value leaves
        // it shown.
        if (clientEditViewModel.can_set_client != null && clientEditViewModel.can_set_client == 0) {
            clientEditFragment.hideShareInfo()
        }

        // A null map or a missing key gives the text "null", because toString on null returns
        // "null".
        clientEditViewModel.client_type_id = data?.get("client_type").toString()
        // Custom fields load only after the main info, since they depend on the client_type_id set
        // just above.
        clientEditViewModel.loadAddCustomWithClientID(clientId)

        statusView.onSuccess()
    }

    override fun onLoadFail(msg: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int = R.layout.ch_modify_client_activity

    override fun initView(savedInstanceState: Bundle?) {

        // clientId must be read before startLoad at the end of this method, or the load would be
        // skipped.
        getData()
        statusView.bindView(this)

        backButton?.visibility = View.VISIBLE
        titleBar?.text = "修改客户"
        rightButton?.visibility = View.VISIBLE
        rightButton?.setCompoundDrawables(null, null, null, null)
        rightButton?.text = "保存"
        rightButton?.setOnClickListener {
            saveData()
        }
        backButton?.setOnClickListener {
            backPress()
        }
        replaceFragment(R.id.container, clientEditFragment)
        replaceFragment(R.id.AddCustomView, clientAddCustomFragment)

        startLoad()
    }

    /**
     * checkMustResult returns a message for the first unmet required field; an empty result lets
     * the save go on.
     */
    fun saveData() {
        val clientData = clientEditFragment.checkMustResult()
        if (!TextUtils.isEmpty(clientData)) {
            AppManager.showCommDialogMessage(this@ClientEditActivity, clientData)
            return
        }
        val data = clientEditFragment.getData()
        editClientMethod(data)
    }

    private fun backPress() {
        // Only the positive button finishes the activity; cancel just closes the dialog and keeps
        // the form.
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定要放弃保存吗？")
                .positiveText("确定")
                .onPositive { _, _ -> finish() }
                .negativeText("取消")
                .show()
    }

    private fun getData() {
        val bundle = intent.extras
        bundle?.let {
            clientId = bundle.getString(Constants.CLIENT_ID, "0")
        }
    }

    /**
     * Returns for a null or empty id without touching the status view.
     */
    override fun startLoad() {
        if (TextUtils.isEmpty(clientId)) return
        statusView.onLoad()
        clientEditViewModel.loadEditInfo(clientId)
    }

    open fun editClientMethod(t: HashMap<String, Any>?) {

        // Two passes follow: the first stops at the first empty required custom field, and the
        // second builds the request maps.
        val customList = clientAddCustomFragment.customData()

        val addClientSize = customList?.size
        addClientSize?.let {
            if (addClientSize > 0) {
                for (key in 0 until addClientSize) {
                    val bean = customList!![key]
                    // On a null field_value, toString gives "null", which is not empty, so the
                    // explicit null check is what catches it.
                    if (bean.is_required() == "1" && (TextUtils.isEmpty(bean.field_value.toString()) || bean.field_value == null || bean.field_value == "")) {
                        AppManager.showCommDialogMessage(this@ClientEditActivity, bean.field_caption + "不能为空")
                        return
                    }
                }
            }
        }

        addCustomList.clear()
        val max = customList?.size
        max?.let {
            if (max > 0) {
                for (value in customList!!.indices) {
                    // Header rows are only group captions and are left out of the request.
                    if (customList[value].isHeaderName == true) continue
                    val map = HashMap<String, Any>()
                    map.put("source_table_uuid", customList[value].source_table_uuid.toString())
                    map.put("field_type", customList[value].field_type.toString())
                    map.put("uuid", customList[value].uuid.toString())
                    map.put("field_name", customList[value].field_name.toString())

                    // A "multiple" value is split on commas, so "a,b" is sent as the list
                    // ["a","b"]; a null value adds no field_value key.
                    if (customList[value].field_type == "multiple") {
                        val field_value = customList[value].field_value
                        val field_value_list = field_value?.split(",")
                        field_value_list?.let { list ->
                            map.put("field_value", list)
                        }
                    } else if (customList[value].field_type == "dateline") {
                        // Each field_attr entry whose value is "datetime" or "date" picks the
                        // parser, and a later match overwrites an earlier one. Both branches do
                        // the same thing, and other attr values add no field_value.
                        customList[value].field_attr?.forEach {
                            if (customList[value].is_required() == "1") {
                                if (it.value == "datetime") {
                                    map.put("field_value", getStringToStampWithHHmmSS(customList[value].field_value.toString()))
                                } else if (it.value == "date") {
                                    map.put("field_value", getStringToStamp(customList[value].field_value.toString()))
                                }
                            } else {
                                if (it.value == "datetime") {
                                    map.put("field_value", getStringToStampWithHHmmSS(customList[value].field_value.toString()))
                                } else if (it.value == "date") {
                                    map.put("field_value", getStringToStamp(customList[value].field_value.toString()))
                                }
                            }
                        }
                    } else {
                        // A null value or the text "null" is sent as an empty string.
                        if (customList[value].field_value == null || customList[value].field_value == "null") {
                            map.put("field_value", "")
                        } else {
                            map.put("field_value", customList[value].field_value.toString())
                        }
                    }
                    addCustomList.add(map)
                }
            }
        }

        // The main form data, the converted custom list and the client id are sent together in one
        // save.
        clientEditViewModel.save(clientId, t, addCustomList)
    }

    // Gives an empty string if parsing fails; millisecond values are reduced to seconds
    private fun getStringToStamp(time: String): String {
        // Parsing uses the device's default time zone, so the stamp is local midnight of that day.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = formatter.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        // A 13-digit millisecond value such as 1500000000000 becomes the seconds value 1500000000.
        // A value with 10 or fewer digits is returned as it is.
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        }
        return date.time.toString()
    }

    private fun getStringToStampWithHHmmSS(time: String): String {
        // Needs the full "yyyy-MM-dd HH:mm:ss" text; a value with only a date fails to parse and
        // gives an empty string.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = Date()
        try {
            date = formatter.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        // Like getStringToStamp, millisecond values longer than 10 digits become seconds.
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        }
        return date.time.toString()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key opens the confirm dialog and skips super.onKeyDown; all other keys get the
        // default handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                backPress()
                return false
            }

        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on the main thread. The event's id becomes the client type, and the custom fields are
     * reloaded for the same client, as after the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAddClientCustomerSucess(event: Event.OnAddClientCustomerSucess) {
        clientEditViewModel.client_type_id = event.id.toString()
        clientEditViewModel.loadAddCustomWithClientID(clientId)
    }

}
