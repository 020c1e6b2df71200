/*
 * Hosts a form for creating a new clue, built from three fragments placed in the layout's
 * containers: base details, follow-up settings and custom fields. The activity passes itself to
 * CluesAddViewModel and implements several view callbacks, and each load result is routed to the
 * fragment that shows it. On save, the code first checks the base details and any required custom
 * fields, then builds a list of custom-field maps. It also builds one main field map with the
 * selected partners encoded as JSON, and hands both to the view model. Only the template callbacks
 * change statusView, so the loading indicator ends with the template load alone.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddCustomFragment
import com.dalrerel.cloudcoach.client.view.CluesAddTemplateView
import com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment
import com.dalrerel.cloudcoach.clue.fragment.CluesToBeFragment
import com.dalrerel.cloudcoach.clue.model.ClueGroupListItem
import com.dalrerel.cloudcoach.clue.view.ClueGroupItemView
import com.dalrerel.cloudcoach.clue.viewmodel.CluesAddViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import kotlinx.android.synthetic.main.ch_clue_add_template_activity.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray

/**
 * Implements the load, group, save, custom-list and template callbacks so that the view model,
 * given this activity, can report each result here.
 */
class ClueAddTemplateActivity : BaseActivity() , LoadItemView<Map<String, Any>>
    , ClueGroupItemView, SaveView, CluesAddTemplateView, RefreshListView<ProjectCustomBean> {

    /**
     * Created on first access, which is the startLoad call at the end of initView.
     */
    protected val addViewModel: CluesAddViewModel by lazy { CluesAddViewModel(this) }
    /**
     * The fragments are lazy singletons for this activity, so the callbacks always update the same
     * instances that initView placed into the containers.
     */
    private val cluesAddFragment: CluesAddFragment by lazy {
        CluesAddFragment()
    }
    private val cluesToBeFragment: CluesToBeFragment by lazy { CluesToBeFragment() }
    private val clientAddCustomFragment: ClientAddCustomFragment by lazy { ClientAddCustomFragment() }

    /**
     * Rebuilt from scratch on every save attempt, so fields sent in an earlier failed attempt are
     * not kept.
     */
    private var addCustomList: ArrayList<HashMap<String, Any?>> = ArrayList()

    override fun getLayoutId(): Int
        = R.layout.ch_clue_add_template_activity

    fun getData() {

    }

    /**
     * The map must actually be a HashMap, since the cast throws otherwise. The fragment then
     * rebuilds its group settings from it.
     */
    override fun loadComplete(t: Map<String, Any>) {
        cluesToBeFragment.clueSetMap = t as HashMap<String, Any>
        cluesToBeFragment.settingClueGroup()
    }

    override fun loadFail(t: String) {

    }

    /**
     * Replaces the base-details fragment's group list with the loaded groups.
     */
    override fun onLoadGroupSuccess(t: List<ClueGroupListItem>?) {
        cluesAddFragment.clueGroupList = t as ArrayList
    }

    /**
     * A successful save closes the form, and a failed one keeps it open with the message shown.
     */
    override fun onSaveSuccess(s: String?) {
        finish()
    }

    override fun onSaveFail(s: String?) {
        AppManager.showCommDialogMessage(this, s)
    }

    override fun refreshComplete(t: List<ProjectCustomBean>?) {
        val customsize = t?.size ?: 0
        if(customsize > 0) {

            for (i in 0 until customsize) {
                val customBean: ProjectCustomBean ? = t?.get(i)
                //分组标题
                if (customBean?.is_group() != "0") {
                    customBean?.fields?.size
                }
            }
        }
        // The list is passed on unchanged, group header items included, and the custom fragment
        // renders it.
        clientAddCustomFragment.refreshCustomData(t)
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onLoadSuccess(t: EditTemplateDescEntity?) {
        cluesAddFragment.setTemplate(t)
        // A can_set_client value of 0 hides the sharing section of the base details.
        if(addViewModel.can_set_client == 0){
            cluesAddFragment.hideShareInfo()
        }
        statusView.onSuccess()
    }

    override fun onLoadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {

        titleBar.text = "创建线索"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"

        rightButton.setOnClickListener {
            saveData()
        }
        //设置基本信息
        replaceFragment(R.id.clientView, cluesAddFragment)

        // The follow-up container is shown only when the stored is_ydlp preference is "1". The
        // fragment is still attached when the container is hidden, so its values still feed
        // getSaveData.
        if(Preference.getInstance(this).is_ydlp == "1"){
            contactEditView.visibility = View.VISIBLE
        }else{
            contactEditView.visibility = View.GONE
        }

        //跟进信息
        replaceFragment(R.id.contactEditView, cluesToBeFragment)

        //自定义信息
        replaceFragment(R.id.AddCustomView, clientAddCustomFragment)

        startLoad()
    }

    /**
     * Starts four separate loads, each answered by its own callback.
     */
    override fun startLoad() {

        statusView.onLoad()

        addViewModel.loadTemplate()
        addViewModel.loadAddCustom()
        addViewModel.loadClueGroupList()
        addViewModel.loadClueSetting()
    }

    fun saveData(){
        var msg = StringBuilder()
        // A non-empty result from checkMustResult means a required base field is missing. The
        // dialog is shown and nothing is saved.
        var memberMsg = cluesAddFragment.checkMustResult()
        val customList = clientAddCustomFragment.customData()

        if(!TextUtils.isEmpty(memberMsg)) {
            msg.append(memberMsg)
        }
        if(!TextUtils.isEmpty(msg.toString()) ){
            AppManager.showCommDialogMessage(this, msg.toString())
            return
        }else{

            // The custom fields are handled in two passes: first validation, then building the
            // maps, so nothing is collected if any required field is empty.
            addCustomList = arrayListOf()

            val customsize = customList?.size ?: 0
            if(customsize > 0) {

                for (i in 0 until customsize) {

                    val customBean: ProjectCustomBean? = customList?.get(i)

                    //如果该字段为必填
                    if(customBean?.is_required()  == "1"
                            && (TextUtils.isEmpty("${customBean?.field_value}")
                                    || customBean?.field_value == null
                                    || customBean?.field_value == "") ) {
                        AppManager.showCommDialogMessage(this, customBean.field_caption + "不能为空")
                        return
                    }
                }
            }

            if(customsize > 0) {

                for (i in 0 until customsize) {

                    val customBean: ProjectCustomBean? = customList?.get(i)

                    //如果是组件
                    val map = HashMap<String, Any?>()

                    //分组标题
                    if (customBean?.isHeaderName() == true) {

                    } else {
                        map["source_table_uuid"] = "${customBean?.source_table_uuid}"
                        map["field_type"] = "${customBean?.field_type}"
                        map["uuid"] = "${customBean?.uuid}"
                        map["field_name"] = "${customBean?.field_name}"
                        // A multi-select value is sent as a list, for example "a,b,c" becomes
                        // ["a","b","c"]. A null value leaves field_value unset.
                        if( customBean?.field_type == "multiple") {   //多选
                            val field_value = customBean?.field_value
                            val field_value_split = field_value?.split(",")
                            if(field_value_split != null)
                                map["field_value"] = field_value_split
                        }else if(customBean?.field_type == "dateline") {   //时间
                            // Each attribute decides the format: "datetime" uses the seconds
                            // pattern and "date" uses the day pattern. If several attributes
                            // match, the last one wins, and a value that fails to parse is sent as
                            // "".
                            val field_attr = customBean?.field_attr
                            if(field_attr != null) {
                                for (customAttr in field_attr) {
                                    //如果该字段为必填
                                    if (customBean?.is_required() == "1") {
                                        if (customAttr.value == "datetime") {
                                            map["field_value"] = getStringToStampWithHHmmSS("${customBean?.field_value}")
                                        } else if (customAttr.value == "date") {
                                            map["field_value"] = getStringToStamp("${customBean?.field_value}")
                                        }
                                    } else {
                                        if (customAttr.value == "datetime") {
                                            map["field_value"] = getStringToStampWithHHmmSS("${customBean?.field_value}")
                                        } else if (customAttr.value == "date") {
                                            map["field_value"] = getStringToStamp("${customBean?.field_value}")
                                        }
                                    }
                                }
                            }

                        }else{

                            // A null value or the literal text "null" is sent as an empty string.
                            if(customBean?.field_value == null || customBean?.field_value == "null"){
                                map["field_value"] = ""
                            }else {
                                map["field_value"] = "${customBean?.field_value}"
                            }
                        }
                        addCustomList.add(map)
                    }
                }
            }

            // Starts from the base-details map, which getSaveData has already extended with the
            // region and follow-up values.
            var map = getSaveData()
            var selectUserList = cluesToBeFragment.selectMemberList
            var selectSize = selectUserList.size
            var undistribute : ArrayList<Any> = arrayListOf()
            // Each selected member becomes an object with string ids, for example id 12 in
            // department 3 gives {"partner":"12","dep_id":"3"}.
            if(selectSize > 0) {

                for (i in 0 until selectSize) {
                    val member = selectUserList[i]

                    var map = HashMap<String, Any?>()
                    map["partner"] = "${member.id}"
                    map["dep_id"] = "${member.departmentid}"
                    undistribute.add(map)
                }
            }

            // With no members selected, partner_json is an empty string rather than "[]".
            map["partner_json"] = if (undistribute.isNotEmpty()) JSONArray(undistribute).toString() else ""

            addViewModel.saveCluesData(map, addCustomList)
        }

    }

    /**
     * Edits the map returned by the detail view in place and returns that same map. The detail
     * view must exist, because the !! throws otherwise.
     */
    fun getSaveData() : HashMap<String, Any> {
        val data = cluesAddFragment.getDetailBodyEditView()!!.getData()

        // Sex is sent as a code: "男" gives "0", "女" gives "1", and anything else, including a
        // missing value, gives "3".
        if(data["sex"] == "男"){
            data["sex"] = "0"
        }else if(data["sex"] == "女"){
            data["sex"] = "1"
        }else{
            data["sex"] = "3"
        }

        // The group id is read from the tag of the selected group view. With no group selected it
        // is "", and a missing region part defaults to "0".
        data["clue_group"] = cluesAddFragment.textRoleValue?.tag ?: ""
        data["source_id"] = cluesAddFragment.sourceId ?: ""
        data["province"] = cluesAddFragment.province ?: "0"
        data["city"] = cluesAddFragment.city ?: "0"
        data["area"] = cluesAddFragment.area ?: "0"
        // The string templates turn a null follow-up value into the text "null", not an empty
        // string.
        data["gonghai_cate"] = "${cluesToBeFragment.gonghai_cate}"  // 公海分类
        data["distri_user"] = "${cluesToBeFragment.distri_user}"  // 默认跟进人
        data["is_back_to_adduser"] = "${cluesToBeFragment.is_back_to_adduser}"  // 可见性
        return data

    }

    /**
     * Parses "yyyy-MM-dd" in the device's default time zone. If parsing fails, the trace is
     * printed and an empty string is returned, so an empty or bad value is sent empty.
     * Millisecond values longer than 10 digits become seconds: 1700000000000 ms gives
     * "1700000000".
     */
    private fun getStringToStamp(time: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        // This placeholder date is never returned. A parse either replaces it or the method
        // returns "".
        var date = Date()
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        var timestamp = date.time
        var timestamp2: String
        if(timestamp.toString().length > 10){
            timestamp2 = (timestamp/1000).toString()
        }else{
            timestamp2 = timestamp.toString()
        }
        return timestamp2
    }

    /**
     * Same rules as getStringToStamp but with a "yyyy-MM-dd HH:mm:ss" pattern. Input without a
     * time part fails to parse and gives an empty string.
     */
    private fun getStringToStampWithHHmmSS(time: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = Date()
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        var timestamp = date.time
        var timestamp2: String
        // For any date after early 1970 the millisecond count has more than 10 digits, so the
        // value is divided down to seconds.
        if(timestamp.toString().length > 10){
            timestamp2 = (timestamp/1000).toString()
        }else{
            timestamp2 = timestamp.toString()
        }
        return timestamp2
    }
}
