/*
 * Runs the create-client screen: a client form, an optional contact form shown by a checkbox,
 * contact permissions and custom fields, each in its own fragment. initView places the fragments,
 * reads optional scan data from the intent and starts the template load; onLoadSuccess applies the
 * templates and prefills the forms. saveData checks required fields, builds addCustomList and then
 * either creates the client through addViewModel or, once savedClientId is set, only saves the
 * contact. The view-model callbacks decide the next step: saveClientSuccess chains into the
 * contact save, and the compare and merge callbacks open merge dialogs or screens.
 */
package com.dalrerel.cloudcoach.client.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ObjectAnimator
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddCustomFragment
import com.dalrerel.cloudcoach.client.fragment.ClientEditFragment
import com.dalrerel.cloudcoach.client.model.ClientCompareData
import com.dalrerel.cloudcoach.client.model.ClientCompareResultData
import com.dalrerel.cloudcoach.client.view.ClientAddTemplateView
import com.dalrerel.cloudcoach.client.view.ClientAddView
import com.dalrerel.cloudcoach.client.view.ClientCompareView
import com.dalrerel.cloudcoach.client.viewmodel.ClientAddViewModel
import com.dalrerel.cloudcoach.client.viewmodel.ClientMergeListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.activity.ContactMergeActivity
import com.dalrerel.cloudcoach.contact.fragment.ContactEditFragment
import com.dalrerel.cloudcoach.contact.fragment.ContactPermissionsFragment
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ContactEditView
import com.dalrerel.cloudcoach.contact.viewmodel.ContactAddViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.mergeview.MergeView
import com.umeng.analytics.MobclickAgent
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientAddActivity : BaseActivity(), ClientAddView, ClientAddTemplateView,
  ClientCompareView, ContactEditView, RefreshListView<ProjectCustomBean?> {
    /**
     * Compares two clients for onNeedMergeClient; the result returns through onCompareSuccess.
     */
    private val clientMergeViewModel: ClientMergeListViewModel by lazy {
        ClientMergeListViewModel(
            this
        )
    }
    /**
     * Saves the contact for saveContact; the outcome returns through onSaveContactSuccess or
     * onSaveContactFail.
     */
    private val contactEditViewModel: ContactAddViewModel by lazy { ContactAddViewModel(this) }
    protected val addViewModel: ClientAddViewModel by lazy { ClientAddViewModel(this) }
    /**
     * Each fragment is created lazily once, so the instance initView places in its container is
     * the same one saveData and the bind methods later read.
     */
    protected val contactEditFragment: ContactEditFragment by lazy { ContactEditFragment() }
    protected val clientEditFragment: ClientEditFragment by lazy { ClientEditFragment() }
    protected val contactPermissionsFragment: ContactPermissionsFragment by lazy { ContactPermissionsFragment() }
    protected val clientAddCustomFragment: ClientAddCustomFragment by lazy { ClientAddCustomFragment() }
    /**
     * Decides what a save does. While it is empty, saveData creates the client first. After
     * saveClientSuccess or the merge button sets it, a save only stores the contact.
     */
    protected var savedClientId: String? = null
    /**
     * Forwarded to ContactMergeActivity together with the duplicate contacts.
     */
    protected var project_id: String? = null
    /**
     * Set from the intent extras by getData; when present, bindScanData prefills both forms after
     * the templates load.
     */
    private var scanData: ScanContactModel? = null
    /**
     * Attached to the client data as clue_id by addClientMethod; it stays empty unless something
     * assigns it.
     */
    protected var clue_id: String = ""

    /**
     * Drops every bean whose show_status is "3" and passes the rest to the custom-field fragment.
     * For example, beans with statuses "1", "3" and "2" yield two beans. A null list yields an
     * empty one.
     */
    override fun refreshComplete(t: List<ProjectCustomBean?>?) {
        var datas =  mutableListOf<ProjectCustomBean>()
        for (bean in t.orEmpty()) {
            if (bean!!.show_status != "3") {
                datas?.add(bean)
            }
        }
        for (i in 0..(datas?.size?.minus(1))!!) {
            var dates = t?.get(i)
            if (dates?.is_group() != "0") {
                dates?.fields?.size
            }
        }
        clientAddCustomFragment.refreshCustomData(datas)
    }

    /**
     * A failed custom-field load is ignored, so the custom section keeps whatever it already
     * shows.
     */
    override fun refreshFail(t: String?) {
    }


    override fun onSaveContactSuccess(t: String?) {
        saveContactSuccess(t)
    }

    override fun onSaveContactFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_add_client_activity
    }


    /**
     * Copies the current contact form into a ContactDetail by a JSON round trip and puts it first
     * in the duplicate list. It then opens ContactMergeActivity for a result, which
     * onActivityResult handles.
     */
    override fun onNeedMerge(contacts: ArrayList<ContactDetail>?) {
        val contact = JSONExtension.parseObject(
            JSONExtension.toJSONString(contactEditFragment.getData()),
            ContactDetail::class.java
        )
        contacts?.add(0, contact)
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, contacts)
        bundle.putSerializable(Constants.PROJECT_ID, project_id)
        intent.putExtras(bundle)
        intent.setClass(this, ContactMergeActivity::class.java)
        startActivityForResult(intent, REQUEST_MERGE_CODE)
    }

    /**
     * Maps clue keys to form keys: place becomes address, contact_name becomes name and
     * position_name becomes position. Absent keys are skipped, not blanked. After filling both
     * forms it asks the client fragment for the company details.
     */
    protected fun bindClueData(data: HashMap<String, Any>?) {
        val client = HashMap<String, Any>()
        val contact = HashMap<String, Any>()
        data?.get("client_name")?.let { client.put("client_name", it) }
        data?.get("place")?.let { client.put("address", it) }
        data?.get("contact_name")?.let { contact.put("name", it) }
        data?.get("phone")?.let { contact.put("phone", it) }
        data?.get("position_name")?.let { contact.put("position", it) }
        data?.get("sex")?.let { contact.put("sex", it) }
        clientEditFragment.setClueData(client)
        contactEditFragment.setData(contact)
        clientEditFragment.getCompanyDetail()

    }


    override fun onAddClientSuccess(t: String?) {
        saveClientSuccess(t)
    }

    override fun onLoadSuccess(
        clientTemplate: EditTemplateDescEntity?,
        contactTemplate: EditTemplateDescEntity?
    ) {
        contactEditFragment.setTemplate(contactTemplate)
        clientEditFragment.setTemplate(clientTemplate)
        // When can_set_client is 0, the share section of the client form is hidden.
        if (addViewModel.can_set_client == 0) {
            clientEditFragment.hideShareInfo()
        }
        // Scan data is bound only after both templates are set, and the status view switches to
        // content last.
        bindScanData()
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * Does nothing without scan data. Otherwise it ticks the contact checkbox, whose listener
     * shows the contact section. It fills both forms with empty defaults for missing scan fields
     * and an empty list for missing phones. The client type is fixed to "0" with its caption.
     */
    private fun bindScanData() {
        if (null == scanData) {
            return
        }
        val checkboxSaveContact = findViewById<CheckBox>(R.id.checkboxSaveContact)
        checkboxSaveContact.isChecked = true
        val contact = HashMap<String, Any>()
        val client = HashMap<String, Any>()
        contact["name"] = scanData?.realName ?: ""
        contact["position_name"] = scanData?.realPosition ?: ""
        contact["phone"] = scanData?.phoneArry ?: ArrayList<String>()
        contact["dep"] = scanData?.realDepartment ?: ""
        contact["weixin"] = scanData?.realSns ?: ""
        contact["qq"] = scanData?.realIm ?: ""
        client["client_type_name"] = "企业"
        client["client_type"] = "0"
        client["client_name"] = scanData?.realCompany ?: ""
        client["phone"] = scanData?.realPhone ?: ""
        client["address"] = scanData?.realAddress ?: ""
        clientEditFragment.setClueData(client)
        contactEditFragment.setData(contact)

    }

    override fun onLoadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * A non-null empty list means there is nothing to merge, so the flow ends as a successful
     * save. A null list still opens the merge dialog.
     */
    override fun onCompareSuccess(
        client: ClientCompareResultData,
        list: List<MergeView.ItemData>?
    ) {
        if (list != null && list.isEmpty()) {
            onSaveSuccess(client?.id)
            return
        }
        val view =
            LayoutInflater.from(this).inflate(R.layout.ch_client_compare_result_view, null)
        val mergeView = view.findViewById<MergeView>(R.id.mergeView)
        val close = view.findViewById<View>(R.id.closeButton)
        val mergeButton = view.findViewById<View>(R.id.mergeButton)
        mergeView.setData(list)
        val dialog = MaterialDialog.Builder(this)
            .customView(view, false)
            .build()
        dialog.show()
        close.setOnClickListener { dialog.dismiss() }
        // Setting savedClientId here makes the next saveData skip creating the client and only
        // save the contact.
        mergeButton.setOnClickListener {
            dialog.dismiss()
            val dialog = LoadingDialog.getInstance(this)
            dialog.show()
            savedClientId = client?.id
            addViewModel.saveMergeResult(client, mergeView.getData())
        }
    }


    /**
     * msg.toString() turns a null message into the text "null".
     */
    override fun onSaveFail(msg: String?) {
        MaterialDialog.Builder(this)
            .title("保存失败")
            .content(msg.toString())
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onNeedMergeClient(client1: ClientCompareData?, client2: ClientCompareData?) {
        clientMergeViewModel.compare(client1, client2)
    }

    /**
     * Asks before leaving: the positive button finishes the activity, and the negative one only
     * closes the dialog.
     */
    private fun backPress() {
        MaterialDialog.Builder(this)
            .title("温馨提示")
            .content("确定要放弃保存吗？")
            .positiveText("确定")
            .onPositive { dialog, which -> finish() }
            .negativeText("取消")
            .show()

    }

    /**
     * Every successful path ends here; subclasses can override it to do more than finish.
     */
    open fun saveComplete() {
        finish()
    }

    override fun onMergeSuccess() {

    }

    override fun onSaveSuccess(t: String?) {
        saveComplete()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar)?.text = "创建客户"
        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton)?.text = "保存"
        findViewById<NormalTextView>(R.id.rightButton)?.setOnClickListener {
            saveData()
        }
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            backPress()
        }
        // Copies the id as it is at this moment; later changes to savedClientId do not reach the
        // fragment through this line.
        contactEditFragment.clientId = savedClientId
        // The checkbox shows or hides the contact section. saveData also reads it to decide
        // whether contact errors count.
        findViewById<CheckBox>(R.id.checkboxSaveContact)?.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                findViewById<LinearLayout>(R.id.contactInfoView).visibility =
                    if (p1) View.VISIBLE else View.GONE
            }

        })
        replaceFragment(R.id.contactInfoView, contactEditFragment)
        replaceFragment(R.id.clientEditView, clientEditFragment)
        replaceFragment(R.id.ContactView, contactPermissionsFragment)
        replaceFragment(R.id.AddCustomView, clientAddCustomFragment)
        // getData runs before startLoad, so scanData is already set by the time onLoadSuccess
        // calls bindScanData.
        clientEditFragment.isAddClient = true
        getData()
        startLoad()
    }

    private fun getData() {
        val data = intent.extras
        scanData = data?.getSerializable(Constants.DATA_KEY) as ScanContactModel?

    }

    private var addCustomList: ArrayList<HashMap<String, Any>> = arrayListOf()

    /**
     * Collects errors from the client form and, only while the checkbox is ticked, from the
     * contact form, joined by a newline. For example, two failing forms with the box ticked give a
     * two-line message, and nothing is saved.
     */
    open fun saveData() {
        val builder = StringBuilder()
        val clientCheckResult = clientEditFragment.checkMustResult()
        val contactCheckResult = contactEditFragment.checkMustResult()
        val datas = clientAddCustomFragment.customData()
        if (!TextUtils.isEmpty(clientCheckResult)) {
            builder.append(clientCheckResult)
        }
        if (!TextUtils.isEmpty(contactCheckResult) && findViewById<CheckBox>(R.id.checkboxSaveContact).isChecked) {
            if (builder.isNotEmpty()) {
                builder.append("\n")
            }
            builder.append(contactCheckResult)
        }
        if (!TextUtils.isEmpty(builder.toString())) {
            AppManager.showCommDialogMessage(this, builder.toString())
            return
        }
        // Rebuilt on every save, so repeated taps never append duplicate parameters.
        addCustomList = arrayListOf()
        if (datas != null) {
            //循环判断必填
            for (v in datas) {
                // Stops at the first required field (is_required "1") whose value is null or empty
                // and names it by its caption.
                if (v!!.is_required() == "1" && (TextUtils.isEmpty(v.field_value.toString()) || v.field_value == null || v.field_value == "")) {
                    AppManager.showCommDialogMessage(
                        this,
                        "${v.field_caption}不能为空"
                    )
                    return
                }
            }
            for (dto in datas) {
                val param = HashMap<String, Any>()
                // Header entries carry no value and are left out of addCustomList.
                if (dto!!.isHeaderName() == true) {
                    //是否是标题，标题跳过
                } else {
                    param["source_table_uuid"]=dto.source_table_uuid.toString()
                    param["field_type"]=dto.field_type.toString()
                    param["uuid"]=dto.uuid.toString()
                    param["field_name"]=dto.field_name.toString()
                    //判断多选
                    if (dto.field_type == "multiple") {
                        // A multi-select value "a,b" is sent as the list ["a", "b"].
                        val valueArray = dto.field_value?.split(",")
                        if (valueArray != null) {
                            param["field_value"] = valueArray
                        }
                    } else if (dto.field_type == "dateline") {
                        //datetime
                        dto.field_attr?.forEach {
                            if (it.value == "datetime") {
                                param["field_value"]=
                                    getStringToStampWithHHmmSS(dto.field_value.toString())
                                //日期类型处理方式
                            } else if (it.value == "date") {
                                param["field_value"] =
                                    getStringToStamp(dto.field_value.toString())
                            }
                        }
                    } else {
                        // A null value or the literal text "null" is sent as an empty string.
                        if (dto.field_value == null || dto.field_value == "null") {
                            param["field_value"]=""
                        } else{
                            param["field_value"]= dto.field_value.toString()
                        }
                    }
                    addCustomList.add(param)
                }
            }
        }
        MobclickAgent.onEvent(this,"clientAddSave")
        if (TextUtils.isEmpty(savedClientId)) {
            addClientMethod(clientEditFragment.getData())
        } else {
            saveContact()
        }
    }

    //转换日期
    private fun getStringToStamp(time :String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val s = time
        var date = Date()
        try {
            // If parsing fails, an empty string is sent instead of a timestamp.
            date = format.parse(s)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        val ss = date.time.toString()
        if (ss.length > 10) {
            return (date.time / 1000).toString()
        } else {
            return date.time.toString()
        }
    }

    //转换日期
    private fun getStringToStampWithHHmmSS(time :String): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val s = time
        var date = Date()
        try {
            date = format.parse(s)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        val ss = date.time.toString()
        if (ss.length > 10) {
            return (date.time / 1000).toString()
        } else {
            return date.time.toString()
        }
    }

    /**
     * Stores the new id and slides the client form up by its measured height over 300 ms, hiding
     * the form and checkbox when the slide ends. In parallel it either finishes, when no contact
     * is wanted, or saves the contact with the new id.
     */
    open fun saveClientSuccess(id: String?) {
        savedClientId = id
        val top = findViewById<LinearLayout>(R.id.clientEditView).translationY
        val animation = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.clientEditView),
            "translationY",
            top,
            top - findViewById<LinearLayout>(R.id.clientEditView).measuredHeight
        )
        animation.setDuration(300)
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                findViewById<LinearLayout>(R.id.clientEditView).visibility = View.GONE
                findViewById<CheckBox>(R.id.checkboxSaveContact).visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }

        })
        animation.start()
        if (!findViewById<CheckBox>(R.id.checkboxSaveContact).isChecked) {
            saveComplete()
        } else {
            saveContact()
        }
    }

    open fun saveContactSuccess(t: String?) {
        saveComplete()
    }

    /**
     * Adds clue_id, then sends the client data and the addCustomList built by saveData. The data
     * must not be null; success returns through onAddClientSuccess.
     */
    open fun addClientMethod(data: HashMap<String, Any>?) {
        data?.set("clue_id", clue_id)
        addViewModel.add(data!!, addCustomList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the contact merge screen closes this screen; any other result
        // leaves it open.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_MERGE_CODE) {
            finish()
        }
    }

    /**
     * The back key opens the confirmation instead of the default handling, so the screen closes
     * only through that dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPress()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    protected fun saveContact() {
        contactEditViewModel.saveContactAndClient(getContactData())
    }

    /**
     * Links the contact to the client by id, which is empty before the client exists, and by the
     * name currently in the client form.
     */
    open fun getContactData(): HashMap<String, Any> {
        val data = contactEditFragment.getData()
        data["client_id"] = savedClientId ?: ""
        data["client_name"] = clientEditFragment.getData()["client_name"] ?: ""
        return data
    }

    /**
     * Shows the loading state; the result arrives through onLoadSuccess or onLoadFail.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        addViewModel.loadTemplate()
    }

    companion object {
        const val REQUEST_COMPANY_CODE = 5
        /**
         * Identifies the ContactMergeActivity result in onActivityResult.
         */
        private const val REQUEST_MERGE_CODE = 129
    }

    /**
     * Runs on the main thread. It switches the client type to the event's id and reloads the
     * custom fields for that type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAddClientCustomerSucess(event: Event.OnAddClientCustomerSucess) {
        addViewModel.client_type_id = event.id.toString()
        addViewModel.loadAddCustom()
    }
}
