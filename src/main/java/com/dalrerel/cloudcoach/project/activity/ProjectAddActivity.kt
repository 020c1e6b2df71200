/*
 * Collects the fields of a new sales project on one screen and passes them to ProjectAddViewModel
 * to save. initView wires the click, focus and text listeners, reads the launch extras and then
 * calls startLoad. startLoad asks the view model for the field template, audit mode, custom
 * fields, level list and apportion list, and each result returns through one of the view-interface
 * callbacks. Picker screens send choices back through the EventBus subscribers, which write both
 * the shown text and the submitted id into detailBodyView. saveData or onlySaveData checks
 * required values, then sends getSaveData and customData to the view model; the add-success
 * callbacks open the project detail and close the screen.
 */
package com.dalrerel.cloudcoach.project.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.FieldTemplateView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProjectApportionListEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectFunnelItemBean
import com.dalrerel.cloudcoach.project.model.ProjectLevellListEntity
import com.dalrerel.cloudcoach.project.view.ProjectCheckView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAddViewModel
import com.dalrerel.cloudcoach.project.adapter.ProjectAddCustomAdapter
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.umeng.analytics.MobclickAgent

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.ch_activity_project_add.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so subclasses can replace the custom list, adapter, save and product-selection hooks. It
 * implements every view interface that ProjectAddViewModel reports through, because this activity
 * is passed to the view model as its view.
 */
open class ProjectAddActivity : BaseActivity(), ShareItemView<Map<String, Any>>, LoadListView<Any>,
    RefreshItemListView<Any>, ProjectCheckView, AddView, UpdateView, FieldTemplateView, LoadAuditView, LoadSucessView,RefreshListView<Any> {
    /**
     * Created on first use with this activity as the target of all result callbacks.
     */
    protected val projectAddViewModel: ProjectAddViewModel by lazy { ProjectAddViewModel(this) }
    /**
     * "0" stands for nothing chosen yet; the chief_contact click treats an empty or "0" clientId
     * as no client.
     */
    var dealtime: String = "0"
    var clientId: String = "0"
    var tradeId: String = "0"
    var tradeName : String? = ""
    var tradeParentId : String = "0"
    private var selectList = ArrayList<IndustryItem>()
    var productBeanList: ArrayList<ProductBean> = arrayListOf()
    var mainContact: CommMember? = null
    var projectId:String? = null
    var funnel_model_name:String? = ""
    /**
     * Flattened rows for projectAddCustomAdapter, with caption-only header rows placed before
     * their fields; built in refreshComplete.
     */
    open var customList = arrayListOf<ProjectCustomBean>()
    private var isAuditAddProject:String? = null
    open var dataType:String? = null
    var clientName:String? = null
    /**
     * Filled from the launch extras; "2" means the client and trade were given by the caller, so
     * they are preset after the template loads and the client picker is not opened.
     */
    var reletedStatus:String = ""
    /**
     * Index of the last level chosen in showBottomAction, used as the preselected row when that
     * dialog opens again.
     */
    var statusPosition = 0
    /**
     * Index of the last apportion choice (0 or 1), preselected the next time that dialog opens.
     */
    var apportionPosition = 0
    /**
     * Last funnel picked, handed to the funnel picker so it can show the current choice.
     */
    private var projectFunnelItemBean: ProjectFunnelItemBean? = null
    open val projectAddCustomAdapter by lazy { ProjectAddCustomAdapter(this)}
    open var addCustomList = arrayListOf<HashMap<String ,Any>>()
    var levelArrayList = arrayListOf<ProjectLevellListEntity>()
    var apportionList = arrayListOf<ProjectApportionListEntity>()

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_add
    }

    /**
     * Receives the funnel model that matches the product amount. A missing key turns into the text
     * "null" through toString, and that text is written into the funnel field.
     */
    override fun refreshShareComplete(t: Map<String, Any>?) {
        var funnel_model_id = t?.get("funnel_model_id")
        funnel_model_name = t?.get("funnel_model_name").toString()
        detailBodyView.setValue("funnel_model_id", funnel_model_name, funnel_model_id.toString())
    }

    override fun loadComplete(list: MutableList<Any>?) {
        // Stores the apportion entries by casting the delivered list to the entity type.
        apportionList = list as ArrayList<ProjectApportionListEntity>
    }

    override fun refreshListComplete(list: MutableList<Any>?) {
        // Stores the project levels that showBottomAction offers as choices.
        levelArrayList = list as ArrayList<ProjectLevellListEntity>

    }

    /**
     * Flattens the custom-field groups into customList. For example, a group "Basic" whose
     * children are A (is_visible "1") and B (is_visible "0") gives the rows [header Basic, copy of
     * A]. An item with is_group "0" gives a header that carries its caption, followed by the item
     * itself.
     */
    override fun refreshComplete(list: MutableList<Any>?) {
        var size = list?.size ?: 0
        if(size > 0) {
            for(i in 0 until size) {
                var model = list?.get(i) as ProjectCustomBean
                // is_group "0" marks a single field; every other value is treated as a group with
                // child fields.
                if(model?.is_group == "0") {
                    var newModel = ProjectCustomBean()
                    newModel.field_caption = model?.field_caption
                    newModel.isHeaderName = true
                    customList.add(newModel)
                    customList.add(model)
                }else {
                    //第一层 标题
                    var header = ProjectCustomBean()
                    header.field_caption = model?.field_caption
                    header.isHeaderName = true
                    customList.add(header)
                    var child =  model?.fields
                    var childSize = child?.size ?: 0
                    if(childSize > 0) {
                        for(c in 0 until childSize) {
                            var childModel = child?.get(c)
                            // Only visible children are added, as fresh beans. Their field_attr
                            // entries go into a new list, so each row does not hold the child's
                            // list object.
                            if(childModel?.is_visible == "1") {
                                var newModel = ProjectCustomBean()
                                newModel.field_caption = childModel?.field_caption
                                newModel.field_value = childModel?.field_value
                                newModel.field_name = childModel?.field_name
                                newModel.field_type = childModel?.field_type
                                newModel.is_visible = childModel?.is_visible
                                newModel.source_table_uuid = childModel?.source_table_uuid
                                newModel.notice_text = childModel?.notice_text
                                newModel.is_group = childModel?.is_group
                                newModel.is_required = childModel?.is_required
                                newModel.uuid = childModel?.uuid
                                var childAttr = childModel?.field_attr
                                var childArrSize = childAttr?.size ?: 0
                                var childAttrList = arrayListOf<ProjectCustomBean.FieldAttrDTO>()
                                if(childArrSize > 0) {
                                    for(j in 0 until  childArrSize) {
                                        childAttrList.add(childAttr!![j])
                                    }
                                }
                                newModel.field_attr = childAttrList
                                customList.add(newModel)

                            }
                        }
                    }
                }

            }
        }

        // The layout manager reports that it cannot scroll vertically, so the list does not scroll
        // on its own.
        var linearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The adapter and layout manager are attached before the data is set, and the divider is
        // added after both.
        listView?.adapter = projectAddCustomAdapter
        listView?.layoutManager = linearLayoutManager
        projectAddCustomAdapter.setDataList(customList)
        listView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                1,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
    }

    /**
     * Shows the "normal" fields followed by the "more" fields, then hides every "more" field by
     * name, so only the normal ones stay visible.
     */
    override fun onLoadTemplateSuccess(t: EditTemplateDescEntity?) {
        val list = ArrayList<FieldDescEntity>()
        t?.normal?.let { list.addAll(it) }
        t?.more?.let { list.addAll(it) }
        detailBodyView.setFieldList(list)
        // The client and trade from the extras are written after setFieldList, so the fields that
        // receive these values are already in place.
        if(reletedStatus == "2")  {
            detailBodyView.setValue("client_name",clientName,clientId)
            detailBodyView.setValue("trade_name",tradeName,tradeId)
        }
        var arr = arrayListOf<String>()
        t?.more?.forEach {
            // A null field name is passed as "" to hideFiled.
            var filed_name = it.filedName ?: ""
            arr.add(filed_name)
        }
        detailBodyView.hideFiled(arr)
        // Ends the loading state that startLoad began; the other four requests do not change
        // statusView.
        statusView.onSuccess()
    }

    override fun onLoadTemplateFail(t: String?) {
        AppManager.showCommDialogMessage(this@ProjectAddActivity, t)
        statusView.onFail()
    }

    override fun loadAuditshFail(t: String?) {
    }

    /**
     * Closes the screen without opening the project detail.
     */
    override fun loadPushComplete(t: String?) {
        finish()
    }

    /**
     * Success path for onlyAdd: opens the new project's detail, then closes this screen.
     */
    override fun loadSucessComplete(t: String?) {
        addSuccessMethod(t)
        finish()
    }

    override fun loadFail(t: String?) {
        AppManager.showSaveFailMessage(this@ProjectAddActivity, t)
    }

    override fun onCheckFail(t: String?) {
        AppManager.showCommDialogMessage(this@ProjectAddActivity, t)
    }

    override fun onCheckSuccess() {
    }

    override fun refreshFail(t: String?) {
    }

    /**
     * Reads project_id from the result's toString text and opens its detail. For example,
     * "{project_id=12, name=x}" gives "12". A missing key gives the text "null".
     */
    open fun addSuccessMethod(t: Any?) {
        var map = mapStringToMap(t.toString())
        var project_id = map.get("project_id")
        AppManager.gotoProjectDetail(this,project_id.toString())
    }

    /**
     * Parses map-style text by dropping the first and last characters, splitting on "," and then
     * on "=". Keys are trimmed and values are not. For example, "{a=1, b=2}" gives a→"1" and
     * b→"2". Every comma-separated part must contain "=", otherwise reading index [1] throws.
     */
    fun mapStringToMap(str: String): Map<String, String> {
        val str = str.substring(1, str.length - 1)
        val strs = str.split(",").toTypedArray()
        val map: MutableMap<String, String> = HashMap()
        for (string in strs) {
            val key = string.split("=").toTypedArray()[0].trim { it <= ' ' }
            val value = string.split("=").toTypedArray()[1]
            map[key] = value
        }
        return map
    }


    /**
     * Success path for add: opens the detail page, then finishes.
     */
    override fun onAddSuccess(detail: Any?) {
        addSuccessMethod(detail)
        finish()
    }

    override fun onAddFail(msg: String?) {
        AppManager.showSaveFailMessage(this@ProjectAddActivity, msg)
    }

    /**
     * An update only closes the screen and does not open the detail.
     */
    override fun onUpdateSuccess(detail: Any?) {
        finish()
    }

    override fun onUpdateFail(msg: String?) {
        AppManager.showSaveFailMessage(this@ProjectAddActivity, msg)
    }

    /**
     * Audit mode "1" shows two buttons: bcButton, labelled save only, calls onlySaveData, and
     * saveButton, labelled save and submit, calls saveData. Any other value hides bcButton and
     * leaves a single save button.
     */
    override fun loadAuditComplete(t: String?) {
        dataType = t
        if(dataType == "1") {
            bcButton.visibility = View.VISIBLE
            bcButton.text = "仅保存"
            saveButton.text = "保存并提交"
        }else {
            bcButton.visibility = View.GONE
            saveButton.text = "保存"
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "添加项目"
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.text = "确定"
        // rightButton is set up and then hidden; its listener still calls saveData if a subclass
        // shows it.
        rightButton.visibility = View.GONE
        backButton.setOnClickListener { finish() }
        saveButton.setOnClickListener { saveData() }
        rightButton.setOnClickListener { saveData() }
        bcButton.setOnClickListener { onlySaveData() }
        detailBodyView.minEms = 6
        detailBodyView.hideMoreButton()
        // Dispatches by the clicked field, which the view tags with its FieldDescEntity. Each
        // branch opens a picker whose choice returns through an EventBus subscriber below, or
        // opens a dialog.
        detailBodyView.setOnClickListener {
            val fieldName = (it.tag as FieldDescEntity).filedName
            when (fieldName) {
                "product_line" -> selectedProjectService()
                "dealtime" -> selectTimeDialog()
                "chief_contact" -> {
                    // A contact can be picked only after a client is set, because the contact
                    // picker is scoped to clientId.
                    if (clientId.length == 0 || clientId == "0") {
                        ToastUtil.showShortToast("请先选择客户")
                        return@setOnClickListener
                    }
                    val list = ArrayList<CommMember>()
                    // The current contact is passed as the preselected entry.
                    if (mainContact != null) {
                        list.add(mainContact!!)
                    }
                    val data = Bundle()
                    data.putSerializable(Constants.CLIENT_ID, clientId)
                    data.putSerializable(Constants.CLIENT_NAME, clientName)
                    data.putSerializable(Constants.SELECT_DATA_KEY, list)
                    ActivityUtils.startActivity(
                        data,
                        ProjectSingleSelectClientContactActivity::class.java,
                        0,
                        0
                    )
                }
                "client_name" -> {
                    // A non-empty projectId locks the client, and reletedStatus "2" keeps the
                    // client given by the caller.
                    if(!TextUtils.isEmpty(projectId)) return@setOnClickListener
                    if(reletedStatus != "2") {
                        var intent = Intent()
                        intent.setClass(this@ProjectAddActivity, SelectedClientListActivity::class.java)
                        startActivity(intent)
                    }
                }
                "funnel_model_id" -> {
                    // The funnel picker opens only when the stored to_url does not contain that
                    // host text; otherwise this click does nothing.
                    if (!Preference.getInstance(this@ProjectAddActivity).to_url.contains("tenant-server.example")) {
                        val data = Bundle()
                        data.putSerializable(Constants.SELECT_DATA_KEY, projectFunnelItemBean)
                        ActivityUtils.startActivity(
                            data,
                            ProjectSelectFunnelActivity::class.java,
                            0,
                            0
                        )
                    }
                    if(funnel_model_name != "") {
                    }
                }
                "project_level" -> showBottomAction()
                "is_apportion" -> showApportioonAction()
            }
         }

        // Reacts to focus changes by the field tag. The name is checked when focus leaves it, and
        // down_payment swaps its placeholder "0".
        detailBodyView.setOnFocusChangeListener { v, hasFocus ->
            var tag = v.tag.toString()
           when(tag) {
               "name" -> {
                   // An empty name is not checked. The check result returns through onCheckFail or
                   // onCheckSuccess.
                   var name = detailBodyView.getData().get("name").toString()
                   if(TextUtils.isEmpty(name)) return@setOnFocusChangeListener

                   if(!hasFocus) {
                       projectAddViewModel.checkProject(name, projectId)
                   }
               }
               "down_payment" -> {
                   // Entering down_payment clears a bare "0" so the user can type directly;
                   // leaving it empty puts "0" back.
                   var down_payment = detailBodyView.getData().get("down_payment").toString()
                   if(hasFocus) {
                       if(down_payment == "0") {
                           detailBodyView.setValue("down_payment", "")
                       }
                   }else {
                       if(down_payment == "") {
                           detailBodyView.setValue("down_payment", "0")
                       }
                   }
               }
           }
        }

        //首付款百分比控制
        var amountEdit = detailBodyView.getEditText("down_payment")
        // Runs the decimal-point filter after each change to the down_payment text.
        amountEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Looks the edit text up again on each change and passes it with the new text to
                // filtrationPoint, which may call setText and so run this watcher again.
                var edit = findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("down_payment")
                filtrationPoint(edit!!, s)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // A missing extra gives the text "null" rather than null.
        intent.extras?.let {
            isAuditAddProject = it.getString(Constants.IS_AUDIT_ADD_PROJECT)
            clientName = "${it.getString(Constants.CLIENT_NAME)}"
            clientId = "${it.getString(Constants.CLIENT_ID)}"
            tradeId = "${it.getString(Constants.TRADE_ID)}"
            tradeName = "${it.getString(Constants.TRADE_NAME)}"
            reletedStatus = "${it.getString(Constants.RELATED_STATUS)}"
        }

        // Runs only after the listeners and extras are in place, so the callbacks find clientId
        // and reletedStatus already set.
        startLoad()
    }

    /**
     * Offers the level names loaded by refreshListComplete, with the last choice preselected.
     */
    private fun showBottomAction() {

        val listNew = levelArrayList.map { it.name  }
        MaterialDialog.Builder(this).cancelable(false).title("请选择项目级别").items(listNew).positiveText("确定").negativeText("取消")
            .itemsCallbackSingleChoice(statusPosition, object : MaterialDialog.ListCallbackSingleChoice {
                override fun onSelection(
                    dialog: MaterialDialog?,
                    itemView: View?,
                    which: Int,
                    text: CharSequence?
                ): Boolean {
                    // Ignores an index past the loaded levels.
                    if (which >= levelArrayList.size) {
                        return false
                    }
                    // Shows the level name and submits its id.
                    detailBodyView.setValue("project_level", levelArrayList[which].name.toString(), levelArrayList[which].id.toString())
                    statusPosition = which
                    return false
                }
            }).build().show()
    }

    private fun showApportioonAction() {
        // Index 0 is no and index 1 is yes; the submitted value is the index as text, "0" or "1".
        val listNew = arrayListOf<String>("否","是")
        MaterialDialog.Builder(this).cancelable(false).title("请选择项目分摊").items(listNew).positiveText("确定").negativeText("取消")
            .itemsCallbackSingleChoice(apportionPosition, object : MaterialDialog.ListCallbackSingleChoice {
                override fun onSelection(
                    dialog: MaterialDialog?,
                    itemView: View?,
                    which: Int,
                    text: CharSequence?
                ): Boolean {
                    detailBodyView.setValue(
                        "is_apportion",
                        listNew[which],
                        which.toString()
                    )
                    apportionPosition = which
                    return false
                }
            }).build().show()
    }

    /**
     * Shows the loading state and starts five requests. The template request ends the loading
     * state through onLoadTemplateSuccess or onLoadTemplateFail.
     */
    override fun startLoad() {
        statusView.onLoad()
        projectAddViewModel.loadTemplate()
        projectAddViewModel.loadAuditData()
        projectAddViewModel.loadCustomDetail()
        projectAddViewModel.loadProjectLevelData()
        projectAddViewModel.getApportionStatus()
    }

    /**
     * Passes the current product list so the picker opens with it; the result returns through the
     * OnProductServiceItemBean subscriber.
     */
    open fun selectedProjectService() {
        val b = Bundle()
        b.putSerializable(Constants.PRODUCT_LIST, productBeanList)
        ActivityUtils.startActivity(b, ProjectSelectProductActivity::class.java, 0, 0)
    }

    /**
     * Same checks as saveData but sends the data through onlyAdd. Template required fields are
     * checked first, then each adapter row whose is_required is "1".
     */
    open fun onlySaveData() {
        val errorMsg = detailBodyView.checkMustFill()
        if(! TextUtils.isEmpty(errorMsg)){
            AppManager.showCommDialogMessage(this,errorMsg)
            return
        }
        var size = (projectAddCustomAdapter.getDataList()?.size) ?: 0
        for(i in 0 until size) {
            var obj = projectAddCustomAdapter.getDataList()?.get(i)
            // A null value turns into the text "null" through toString, so the explicit null test
            // is what catches it.
            if(obj?.is_required == "1" && (TextUtils.isEmpty(obj.field_value.toString()) || obj.field_value == null || obj.field_value == "")) {
                AppManager.showCommDialogMessage(this, (obj.field_caption).toString() + "不能为空")
                return
            }
        }
        projectAddViewModel.onlyAdd(getSaveData(), dataType,customData())
        // Records the projectAdd analytics event once the request is started, whatever its result.
        MobclickAgent.onEvent(this, "projectAdd")
    }

    open fun saveData() {
        val errorMsg = detailBodyView.checkMustFill()
        if(! TextUtils.isEmpty(errorMsg)){
            AppManager.showCommDialogMessage(this,errorMsg)
            return
        }

        var size = (projectAddCustomAdapter.getDataList()?.size) ?: 0
        for(i in 0 until size) {
            var obj = projectAddCustomAdapter.getDataList()?.get(i)
            if(obj?.is_required == "1" && (TextUtils.isEmpty(obj.field_value.toString()) || obj.field_value == null || obj.field_value == "")) {
                AppManager.showCommDialogMessage(this, (obj.field_caption).toString() + "不能为空")
                return
            }
        }
        projectAddViewModel.add(getSaveData(), dataType,customData())
        MobclickAgent.onEvent(this, "projectAdd")
    }

    /**
     * Hook for subclasses; by default it returns the template field values held by detailBodyView.
     */
    open fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    /**
     * Builds one map per non-header row, since header rows from refreshComplete carry no field.
     * "multiple" values are split on commas into a list of the non-empty parts, e.g. "a,b" gives
     * ["a","b"] and "" gives []. "dateline" values become second timestamps according to the
     * field_attr value "datetime" or "date". The literal text "null" is sent as "". addCustomList
     * is cleared and refilled with the rows, and returned.
     */
    open fun customData(): ArrayList<HashMap<String, Any>> {
        var size = (projectAddCustomAdapter.getDataList()?.size) ?: 0
        // The list is reused between saves, so it is cleared first to keep rows from being sent
        // twice.
        addCustomList.clear()
        var map :HashMap<String ,Any>
        for(i in 0 until size) {
            var obj = projectAddCustomAdapter.getDataList()?.get(i)
            map = HashMap<String ,Any>()
            if(obj?.isHeaderName != true) {
                // toString turns a null into the text "null" for these keys.
                map["source_table_uuid"] = obj?.source_table_uuid.toString()
                map["field_type"] = obj?.field_type.toString()
                map["uuid"] = obj?.uuid.toString()
                map["field_name"] = obj?.field_name.toString()

                if(obj?.field_type == "multiple") {
                    var multiListValu :List<String>? = obj?.field_value?.split(",")?.filter { it.isNotEmpty() }
                    // A null multiple value leaves out the field_value key for that row.
                    if(multiListValu != null) {
                        map["field_value"] = multiListValu
                    }
                } else if(obj?.field_type == "dateline") {
                    var fieldAttr = obj?.field_attr
                    // Both branches convert the value the same way. Each attr whose value is
                    // "datetime" or "date" writes field_value, so the last match wins, and a row
                    // with no match gets no field_value. A value that does not parse gives "".
                    fieldAttr?.forEach {
                        if(obj.is_required == "1") {
                            if(it.value == "datetime") {
                                var time = getStringToStampWithHHmmSS(obj.field_value.toString())
                                map["field_value"] = time
                            }else if(it.value == "date") {
                                var time = getStringToStamp(obj.field_value.toString())
                                map["field_value"] = time
                            }
                        }else {
                            if(it.value == "datetime") {
                                var time = getStringToStampWithHHmmSS(obj.field_value.toString())
                                map["field_value"] = time
                            }else if(it.value == "date") {
                                var time = getStringToStamp(obj.field_value.toString())
                                map["field_value"] = time
                            }
                        }
                    }
                } else if(obj?.field_value == null || obj?.field_value == "null") {
                    map["field_value"] = ""
                }else {
                    map["field_value"] = obj?.field_value.toString()
                }
                addCustomList.add(map)
            }

        }
        return addCustomList
    }

    /**
     * Parses a yyyy-MM-dd value at local midnight and returns seconds as text. If parsing fails,
     * an empty string is returned. A 13-digit millisecond value such as 1600000000123 has
     * more than 10 digits, so it becomes "1600000000".
     */
    private fun getStringToStamp(time : String):String {
        // The pattern uses the device's default locale and time zone.
        var sdf = SimpleDateFormat("yyyy-MM-dd")
        var date  = Date()
        try {
            date = sdf.parse(time)

        } catch (e:ParseException) {
            e.printStackTrace()
            return ""
        } // 必须捕获异常
        var temp = date.time

        return if(temp.toString().length > 10) {
            (temp / 1000).toString()
        }else {
            temp.toString()
        }
    }

    /**
     * Same as getStringToStamp but with the pattern "yyyy-MM-dd HH:mm:ss", so the value keeps its
     * time of day in local time. A value that does not parse gives "".
     */
    private fun getStringToStampWithHHmmSS(time : String):String {
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date  = Date()
        try {
            date = sdf.parse(time)

        } catch (e:ParseException) {
            e.printStackTrace()
            return ""
        } // 必须捕获异常
        var temp = date.time

        return if(temp.toString().length > 10) {
            (temp / 1000).toString()
        }else {
            temp.toString()
        }
    }

    /**
     * Never returns null: a null or empty text gives "".
     */
    protected fun convertNullString(editText: EditText): String? {
        return if (editText.text == null || editText.text.length == 0) "" else editText.text
            .toString()
    }

    /**
     * An empty or null value becomes "0"; any other text is returned unchanged.
     */
    protected fun convertNullInt(value: String): String? {
        return if (TextUtils.isEmpty(value)) "0" else value
    }

    @SuppressLint("SimpleDateFormat")
    private fun selectTimeDialog() {
        // Hides the keyboard first so it does not stay open over the picker.
        hideInput()
        val pickerView = TimePickerBuilder(this@ProjectAddActivity) { date, v ->
                var time = DateUtils.formatDate(date, "yyyy-MM-dd")

                // Shows the date as yyyy-MM-dd and submits the seconds value from getStringToDate.
                detailBodyView.setValue("dealtime", time, getStringToDate(time))
            }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("预计成交时间")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(resources.getColor(R.color.first_title_color))
            .setSubmitColor(resources.getColor(R.color.first_title_color))
            .setCancelColor(resources.getColor(R.color.first_title_color))
            .setTitleBgColor(resources.getColor(R.color.main_back_color))
            .setBgColor(resources.getColor(R.color.main_back_color))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()

        pickerView.show()
    }

    /**
     * Returns the current moment; subclasses can override it to supply another start date.
     */
    open fun getStartDate(): Calendar {
        val calendar = Calendar.getInstance()
        return calendar
    }

    /**
     * Returns the current moment; subclasses can override it to supply another selected date.
     */
    open fun getSelectDate(): Calendar {
        val calendar = Calendar.getInstance()
        return calendar
    }

    /**
     * Same conversion as getStringToStamp, except that a parse failure keeps the Date() made
     * before parsing. Bad input therefore yields the current time in seconds rather than "".
     */
    protected fun getStringToDate(time: String): String {
        var sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)

        } catch (e: ParseException) {
            e.printStackTrace()
        } // 必须捕获异常
        var temp = date.time

        return if(temp.toString().length > 10) {
            (temp / 1000).toString()
        }else {
            temp.toString()
        }
    }

    /**
     * Sets clientId and clientName, which the chief_contact click checks. The trade is taken from
     * the client's basic info, shown by name and submitted as trade_id_two.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientSelectedRefresh(event: Event.OnClientSelectedRefresh) {
        clientId = event.item?.id.toString()
        clientName = event.item?.name
        detailBodyView.setValue("client_name", event.item?.name,event.item?.id.toString())
        detailBodyView.setValue("trade_name", event.item?.basic?.trade_name.toString(),event.item?.basic?.trade_id_two.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactSelectedAddSuccess(event: Event.OnContactSelectedAddSuccess) {
        // Copies the new contact into a ContactItemBean so mainContact holds a CommMember; the
        // shown name and submitted id come from that bean's commName and commId.
        var contactItemBean = ContactItemBean()
        contactItemBean.id = event.item?.id
        contactItemBean.name = event.item?.name
        contactItemBean.phone = event.item?.phone
        contactItemBean.position_name = event.item?.position_name
        mainContact = contactItemBean
        detailBodyView.setValue("chief_contact", mainContact?.commName,mainContact?.commId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactSelectedSuccess(event: Event.OnContactSelectedSuccess) {
        // Keeps the picked contact so it is preselected the next time the contact picker opens.
        mainContact = event.item
        detailBodyView.setValue("chief_contact", mainContact?.commName,mainContact?.commId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnTradeItemBean) {
        // Stores the chosen trade's index_id as tradeId and its parent_id separately.
        tradeId = event.item?.index_id.toString()
        tradeParentId = event.item?.parent_id.toString()
        detailBodyView.setValue("trade_name", event.item?.name,event.item?.index_id.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnProductServiceItemBean) {
        // Shows the product summary and submits the list as JSON. The amount is the sum of the
        // prices, divided by 10000 unless unitType is "2". For example, prices 15000 and 5000 give
        // "2.000000". The amount is also sent to request a matching funnel, which returns in
        // refreshShareComplete.
        productBeanList = event.list!!
        var products = getAllItemString(productBeanList)
        detailBodyView.setValue("product_line", products, JSONExtension.toJSONString(productBeanList))
        if (event.unitType == "2") {
            val format = java.text.DecimalFormat("########0.000000")
            val total = getAmount(productBeanList)
            val string = format.format(total)
            // The formatted string is never empty, so convertNullInt leaves it as it is and the
            // submitted value equals the shown one.
            detailBodyView.setValue("amount", string, convertNullInt(string))
            projectAddViewModel.getFunnelModelTypeWithAmount(string)
        } else {
            val format = java.text.DecimalFormat("########0.000000")
            val total = getAmount(productBeanList)
            val string = format.format(total/10000)
            detailBodyView.setValue("amount", string, convertNullInt(string))
            projectAddViewModel.getFunnelModelTypeWithAmount(string)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProductFunnelItemBean(event: Event.OnProductFunnelItemBean) {
        // Remembers the funnel so the picker can preselect it, then shows its name and submits its
        // id.
        projectFunnelItemBean = event.item
        detailBodyView.setValue("funnel_model_id", event.item?.name,event.item?.id.toString())
    }

    /**
     * Joins the products as name(count/price) with "、" between entries, using a whole-number count
     * and two-decimal price. For example, "A" with count 2 and price "3.5" gives "A(2/3.50)". An
     * empty list gives "".
     */
    private fun getAllItemString(list: ArrayList<ProductBean>): String {
        val f1 = java.text.DecimalFormat("########0.00")
        val fd = java.text.DecimalFormat("#")
        val builder = StringBuilder()
        if (list.size > 0) {
            for (data in list) {
                if (builder.length > 0) {
                    builder.append("、")
                }
                builder.append(data.products).append("(").append(fd.format(data.count)).append("/").append(f1.format(data.price?.toDouble() ?: 0.0)).append(")")
            }
            return  builder.toString()
        }
        return ""
    }

    fun getAmount(list: ArrayList<ProductBean>) : Double {
        var total = 0.0
        for (data in list) {
            total +=  data.price?.toDouble() ?: 0.0
        }
        return total
    }

    /**
     * Keeps at most one decimal point. When a second "." appears, it removes the dot closest
     * before the cursor (or the last dot) and puts the cursor where that dot was. For example,
     * "1.5." with the cursor at 4 becomes "1.5" with the cursor at 3. A lone "." becomes "0." with
     * the cursor at 2.
     */
    private fun filtrationPoint(edit:EditText,  s: CharSequence?) {
        if(edit.text?.toString()?.indexOf(".")!! >= 0) {
            if(edit.text?.toString()?.indexOf(".",edit.text?.toString()?.indexOf(".")!! + 1)!! > 0) {
                val text = edit.text.toString()
                var dot = text.lastIndexOf(".", edit.selectionStart - 1)
                if (dot < 0) dot = text.lastIndexOf(".")
                edit.setText(text.removeRange(dot, dot + 1))
                edit.setSelection(dot)
            }
        }
        var s_Chart = s.toString().trim().substring(0)
        if(s_Chart == ".") {
            edit.setText("0$s")
            edit.setSelection(2)
        }
    }

    /**
     * Hides the keyboard for the focused view, if any, using the input method service with flag 2,
     * which is HIDE_NOT_ALWAYS.
     */
    protected fun hideInput() {
        val v = currentFocus
        if (v != null) {
            val imm = getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(v?.windowToken, 2)
        }
    }

    /**
     * Handles a client chosen from SelectedClientListActivity: stores the client, then shows its
     * trade name and submits its trade id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectClient(event: Event.OnSelectClientItem) {
        clientId = event.item?.id.toString()
        clientName = event.item?.name
        detailBodyView.setValue("client_name", event.item?.name,event.item?.id.toString())
        detailBodyView.setValue("trade_name", event.item?.tradeName.toString(),event.item?.tradeId.toString())
    }

}
