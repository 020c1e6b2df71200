/*
 * Screen for editing an existing clue. It reads the clue id from the intent, places three
 * fragments, then asks the view model to load the clue's edit data, custom fields, group list and
 * settings. The load callbacks it implements pass each result to the matching fragment and keep
 * the assignment values needed for saving. On save it checks required and custom fields, turns
 * custom values into request entries, adds selected partners as JSON, and hands everything to the
 * view model; a successful save closes the screen.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddCustomFragment
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.view.ClientEditView
import com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment
import com.dalrerel.cloudcoach.clue.fragment.CluesToBeFragment
import com.dalrerel.cloudcoach.clue.model.ClueGroupListItem
import com.dalrerel.cloudcoach.clue.view.ClueGroupItemView
import com.dalrerel.cloudcoach.clue.viewmodel.CluesAddViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

open class ClueEditeTemplateActivity : BaseActivity(), LoadItemView<Map<String, Any>>, ClueGroupItemView,
    SaveView, ClientEditView, RefreshListView<ProjectCustomBean> {
    /**自定义字段list**/
    private var addCustomList: ArrayList<HashMap<String, Any>> = ArrayList()

    /**线索id**/
    private var clue_id: String? = ""
    /**
     * These hold values from the loaded clue; gonghai_cate, distri_user and is_back_to_adduser are
     * set in onLoadEditSuccess and written into the save map by getSaveData.
     */
    private var source_id: String = ""
    private var province: String = ""
    private var city: String = ""
    private var area: String = ""
    private var gonghai_cate: String = ""
    private var distri_user: String = ""
    private var is_back_to_adduser: String = ""
    /**
     * The view model is built with this activity as its argument and is protected, so subclasses
     * overriding saveData can reach it.
     */
    protected val addViewModel: CluesAddViewModel by lazy {
        CluesAddViewModel(this@ClueEditeTemplateActivity)
    }
    /**
     * Each fragment is created once, on first use, and that same instance is placed in initView
     * and read later by the callbacks and by saveData.
     */
    private val cluesAddFragment: CluesAddFragment by lazy {
        CluesAddFragment()
    }
    private val cluesToBeFragment: CluesToBeFragment by lazy {
        CluesToBeFragment()
    }
    private val clientAddCustomFragment: ClientAddCustomFragment by lazy {
        ClientAddCustomFragment()
    }

    override fun loadFail(t: String?) {

    }

    override fun loadComplete(t: Map<String, Any>?) {
        // The cast assumes a HashMap; a null result or another Map type makes it throw.
        cluesToBeFragment.clueSetMap = t as HashMap<String, Any>
        cluesToBeFragment.settingClueGroup()
    }

    override fun onLoadGroupSuccess(t: List<ClueGroupListItem>?) {
        // The cast assumes an ArrayList; a null list or another List type makes it throw.
        cluesAddFragment.clueGroupList = t as ArrayList<ClueGroupListItem>
    }

    override fun onLoadEditSuccess(
        t: EditTemplateDescEntity?,
        data: Map<String, Any>?,
        clientDetailNew: ClientDetailNew?
    ) {
        cluesAddFragment.setTemplate(t)
        cluesAddFragment.setData(data)
        // The group id is kept as the view's tag so getSaveData can send it back as clue_group.
        cluesAddFragment.textRoleValue?.setTag(data?.get("clue_group").toString())
        cluesToBeFragment.refreshTobeView(data as HashMap<String, Any>?)
        // For a key missing from data, toString() on null gives the text "null", so these fields
        // can hold "null" rather than an empty value.
        cluesAddFragment.sourceId = data?.get("source_id").toString()
        cluesAddFragment.province = data?.get("province").toString()
        cluesAddFragment.city = data?.get("city").toString()
        cluesAddFragment.area = data?.get("area").toString()
        is_back_to_adduser = data?.get("is_back_to_adduser").toString()
        // Both are cleared first, so a type other than "1", "2" or "3" saves with neither set. For
        // example, type "3" with gonghai_id "12" gives gonghai_cate "12" and an empty distri_user.
        gonghai_cate = ""
        distri_user = ""
        val type: String? = data?.get("type").toString()
        when (type) {
            "1" -> {

                gonghai_cate = ""
                distri_user = data?.get("distri_user").toString()
            }
            "2" -> {

                gonghai_cate = ""
                distri_user = data?.get("distri_user").toString()
            }
            "3" -> {

                gonghai_cate = data?.get("gonghai_id").toString()
                distri_user = ""
            }
        }
        // When can_set_client is 0 the fragment's share section is hidden.
        if (addViewModel.can_set_client == 0) {
            cluesAddFragment.hideShareInfo()
        }
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }


    override fun onSaveSuccess(s: String?) {
        finish()
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }


    override fun refreshComplete(list: MutableList<ProjectCustomBean>?) {
        val fieldslength = list?.size ?: 0

        if (fieldslength > 0) {
            for (i in 0 until fieldslength) {
                val dto = list?.get(i)
                if (dto?.is_group == "0") {

                } else {

                    val fieldslist = dto?.fields
                    val fieldslist_lenth = fieldslist?.size ?: 0
                }
            }
        }

        // The custom field list goes to the custom fragment unchanged; saveData later reads the
        // edited values back from that fragment.
        clientAddCustomFragment.refreshCustomData(list)
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onLoadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int = R.layout.ch_clue_add_template_activity

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "编辑线索"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            saveData()
        }
        // The contact edit section is shown only when the stored is_ydlp flag is "1".
        if (Preference.getInstance(this).is_ydlp == "1") {
            findViewById<LinearLayout>(R.id.contactEditView).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.contactEditView).visibility = View.GONE
        }
        replaceFragment(R.id.clueFragment, cluesAddFragment)
        replaceFragment(R.id.clueSetting, cluesToBeFragment)
        replaceFragment(R.id.AddCustomView, clientAddCustomFragment)
        // Running the pending transactions at once attaches the fragments before any load result
        // comes back and touches their views.
        supportFragmentManager.executePendingTransactions()
        // getData must run before startLoad, because startLoad sends clue_id to the view model.
        getData()
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        // The edit flag is set before the loads start, so the view model treats them as loads for
        // an existing clue.
        addViewModel.isEditeClue = true
        addViewModel.loadEditInfo(clue_id)
        // clue_id.toString() gives the text "null" when no id came in, while loadEditInfo receives
        // the nullable value as it is.
        addViewModel.loadEditeCustom(clue_id.toString())
        addViewModel.loadClueGroupList()
        addViewModel.loadClueSetting()

    }

    fun getData() {
        val b: Bundle? = intent.extras
        // Without extras clue_id stays ""; with extras but no Constants.ID key, getString gives
        // null.
        if (b != null){
            clue_id = b.getString(Constants.ID)
        }

    }


    /**校验必填项和自定义字段后保存线索**/
    open fun saveData() {
        // The fragment's required-field message is checked first; any text shows a dialog and
        // stops the save before custom fields are read.
        var nullMessage = StringBuilder()
        var message_must = cluesAddFragment.checkMustResult() //必填项
        val custom = clientAddCustomFragment.customData()

        //必填
        if (!TextUtils.isEmpty(message_must)) {
            nullMessage.append(message_must)
        }
        if (!TextUtils.isEmpty(nullMessage.toString())) {
            AppManager.showCommDialogMessage(this, nullMessage.toString())
            return
        }

        addCustomList = ArrayList()
        var customLength = custom?.size ?: 0
        if (customLength > 0) {
            for (i in 0 until customLength){
                val customBean = custom?.get(i)
                // A null entry in the custom list makes the !! throw.
                if (customBean!!.is_required == "1"){
                    // toString() on a null value gives "null", which is not empty, so the null
                    // check that follows is the one that catches a missing value.
                    if (TextUtils.isEmpty(customBean.field_value.toString()) ||customBean.field_value == null || customBean.field_value == ""){
                        AppManager.showCommDialogMessage(this,customBean.field_caption + "不能为空")
                        return
                    }
                }
            }
        }
        if (customLength > 0) {
            for (i in 0 until customLength) {
                val dto = custom?.get(i)
                val data = HashMap<String, Any>()
                // Header entries only group fields and send nothing.
                if (dto?.isHeaderName() == true) {

                } else {
                    data["source_table_uuid"] = dto!!.source_table_uuid.toString()
                    data["field_type"] = dto!!.field_type.toString()
                    data["uuid"] = dto!!.uuid.toString()
                    data["field_name"] = dto!!.field_name.toString()
                    if (dto!!.field_type == "multiple") {
                        // A multiple-choice value is sent as a list, so "a,b" becomes ["a", "b"].
                        val split = dto!!.field_value?.split(",")
                        if (split != null) {
                            data["field_value"] = split
                        }
                    } else if (dto!!.field_type == "dateline") {
                        val field_attr = dto!!.field_attr
                        if (field_attr != null) {
                            // The attribute value picks the format, "datetime" with time or "date"
                            // without; both branches of the required check convert the same way.
                            for (j in field_attr) {
                                if (dto!!.is_required == "1") {
                                    if (j.value == "datetime") {

                                        data["field_value"] =
                                            getStringToStampWithHHmmSS(dto!!.field_value.toString())
                                    } else if (j.value == "date") {

                                        data["field_value"] =
                                            getStringToStamp(dto!!.field_value.toString())
                                    }
                                } else {
                                    if (j.value == "datetime") {
                                        data["field_value"] =
                                            getStringToStampWithHHmmSS(dto!!.field_value.toString())
                                    } else if (j.value == "date") {
                                        data["field_value"] = getStringToStamp(dto!!.field_value.toString())
                                    }
                                }
                            }
                        }
                    } else {
                        // A null value or a literal "null" text is sent as an empty value.
                        if (dto!!.field_value == null || dto!!.field_value == "null") {
                            data["field_value"] = ""
                        } else {
                            data["field_value"] = dto!!.field_value.toString()
                        }
                    }
                    // Only non-header entries are added, one map per field.
                    addCustomList?.add(data)
                }
            }
        }

        var saveData = getSaveData()
        val selectMemberList = cluesToBeFragment.selectMemberList
        val lenth = selectMemberList?.size ?: 0

        val partner_json = ArrayList<HashMap<String, Any>>()
        if (lenth > 0) {
            for (i in 0 until lenth) {
                val dto = selectMemberList?.get(i)
                val data = HashMap<String, Any>()
                // Each selected member becomes one partner entry with its id and department id.
                data["partner"] = dto!!.id.toString()                                                       //userId
                data["dep_id"] = dto.departmentid.toString()                                              //userDepId
                partner_json.add(data)
            }
        }

        // The partner list is always serialized, even when no member is selected.
        saveData["partner_json"] = JSONExtension.toJSONString(partner_json)
        addViewModel.saveCluesData(saveData, addCustomList)
    }

    fun getSaveData(): java.util.HashMap<String, Any> {
        // The form view's data is cast to a HashMap; a missing view or a null result makes the
        // cast throw.
        var saveData = ((findViewById<DetailBodyEditView>(R.id.clientView)?.getData()) as HashMap<String, Any>)
        var sex = saveData["sex"];
        //0男1女3未知
        if (sex == "男") {
            saveData["sex"] = "0"
        } else if (sex == "女") {
            saveData["sex"] = "1"
        } else {
            saveData["sex"] = "3"
        }

        // The tag set in onLoadEditSuccess carries the group id; with no tag "" is sent.
        saveData["clue_group"] = cluesAddFragment.textRoleValue?.tag ?: ""
        saveData["source_id"] = cluesAddFragment.sourceId ?: ""
        saveData["province"] = cluesAddFragment.province ?: ""
        saveData["city"] = cluesAddFragment.city ?: ""
        saveData["area"] = cluesAddFragment.area ?: ""
        saveData["gonghai_cate"] = gonghai_cate ?: ""
        saveData["distri_user"] = distri_user ?: ""
        saveData["is_back_to_adduser"] = is_back_to_adduser ?: ""
        // A null clue_id is sent as the text "null".
        saveData["id"] = clue_id.toString()
        return saveData
    }


    private fun getStringToStamp(time: String): String {
        // Parsing uses the device's default time zone, so the same text can give different stamps
        // on devices in different zones.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = null
        try {
            // On a parse error, date stays null, so the stamp is empty instead of failing.
            date = simpleDateFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // An unparsable or empty text returns "" instead of throwing.
        val date1 = date?.time ?: return ""
        // A millisecond value has 13 digits, so it is longer than 10 and divided by 1000 into
        // seconds; a value of 10 digits or fewer is returned unchanged.
        return if (date1.toString().length > 10) {
            (date1 / 1000).toString()
        } else {
            date1.toString()
        }
    }

    private fun getStringToStampWithHHmmSS(time: String): String {
        // Same conversion as getStringToStamp, but the text must also carry hours, minutes and
        // seconds.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = simpleDateFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val date1 = date?.time ?: return ""
        return if (date1.toString().length > 10) {
            (date1 / 1000).toString()
        } else {
            date1.toString()
        }

    }
}
