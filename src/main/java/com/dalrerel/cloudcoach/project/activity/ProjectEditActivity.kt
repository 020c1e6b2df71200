/*
 * Edits an existing project on top of ProjectAddActivity, reusing the inherited form, product
 * list, client, contact and custom-field adapter. initView reads projectId and editeFrom from the
 * intent. startLoad then asks editViewModel and projectAddViewModel for the project and its
 * template. Their results come back through two refreshComplete overloads: the list overload
 * builds the custom-field rows, and the map overload fills DetailBodyEditView and the inherited
 * product, client and contact state. loadAuditComplete picks the button layout, and the two save
 * paths check required fields before handing the form and custom rows to editViewModel.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectEditViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.umeng.analytics.MobclickAgent
import java.util.Calendar

/**
 * 编辑项目
 */
class ProjectEditActivity : ProjectAddActivity(), RefreshItemView<Map<String, Any?>>, LoadAuditView,RefreshListView<Any> {


    private val editViewModel by lazy {
        ProjectEditViewModel(this)
    }

    /**
     * Taken from editViewModel in refreshComplete(map) and null before that, so
     * selectedProjectService skips its dialog and getStartDate returns the current time until data
     * has loaded.
     */
    private var detailData: ProjectDetailBean? = null

    /**
     * Read from the intent extras; "1" selects the audit-detail path in startLoad and
     * refreshComplete. When it is null, loadAuditComplete forces dataType to "0", and the save
     * calls send the string "null", because toString on a null String? yields "null".
     */
    private var editeFrom: String? = null

    /**
     * Flattens groups into customList rows. A bean with is_group "0" gives a header row plus the
     * bean itself. Any other bean gives a header plus a copy of each field whose is_visible is
     * "1". Example: [A(is_group "0"), B(fields x visible, y is_visible "0")] becomes [header A, A,
     * header B, copy of x]. Rows are appended without clearing customList, and each element must
     * be a ProjectCustomBean or the cast throws.
     */
    override fun refreshComplete(list: MutableList<Any>?) {
        val count = list?.size ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val bean = list?.get(i) as ProjectCustomBean
                if (bean.is_group == "0") {
                    // 分组标题行
                    val headerBean = ProjectCustomBean()
                    headerBean.field_caption = bean.field_caption
                    headerBean.isHeaderName = true
                    customList?.add(headerBean)
                    customList?.add(bean)
                } else {
                    val headerBean = ProjectCustomBean()
                    headerBean.field_caption = bean.field_caption
                    headerBean.isHeaderName = true
                    customList?.add(headerBean)
                    val fields = bean.fields
                    val fieldCount = fields?.size ?: 0
                    if (fieldCount > 0) {
                        for (j in 0 until fieldCount) {
                            val dto = fields?.get(j)
                            if (dto?.is_visible == "1") {
                                val itemBean = ProjectCustomBean()
                                itemBean.field_caption = dto?.field_caption
                                itemBean.field_value = dto?.field_value
                                itemBean.field_name = dto?.field_name
                                itemBean.field_type = dto?.field_type
                                itemBean.is_visible = dto?.is_visible
                                itemBean.source_table_uuid = dto?.source_table_uuid
                                itemBean.notice_text = dto?.notice_text
                                itemBean.is_group = dto?.is_group
                                itemBean.is_required = dto?.is_required
                                itemBean.uuid = dto?.uuid
                                // attrCount > 0 guarantees field_attr is non-null, so the !! below
                                // cannot fail; the copy gets its own list, but the attribute
                                // objects in it are the ones held by dto.
                                val attrCount = dto?.field_attr?.size ?: 0
                                val fieldAttrs = ArrayList<ProjectCustomBean.FieldAttrDTO>()
                                if (attrCount > 0) {
                                    for (k in 0 until attrCount) {
                                        var fieldAttr = ProjectCustomBean.FieldAttrDTO()
                                        fieldAttr = dto?.field_attr!![k]
                                        fieldAttrs.add(fieldAttr)
                                    }
                                }
                                itemBean.field_attr = fieldAttrs
                                customList?.add(itemBean)
                            }
                        }
                    }
                }
            }
        }
        // 列表嵌在页面中，禁止自身纵向滚动
        val manager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.listView)?.adapter = projectAddCustomAdapter
        findViewById<RecyclerView>(R.id.listView)?.layoutManager = manager
        // dataList is assigned after the adapter is attached, so the adapter receives the full
        // flattened customList in one step.
        projectAddCustomAdapter?.dataList = customList
        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(this, 0, 1, ContextCompat.getColor(this, R.color.line_color)))
    }

    /**
     * Merges the template's "normal" and "more" fields into one list for the form, then hides
     * every "more" field by filedName (a null name becomes ""). After that it loads values from
     * either the audit map or the edit map. StatusView switches to success only after all of this
     * finishes, so an exception part way through leaves it showing the loading state.
     */
    override fun refreshComplete(t: Map<String, Any?>?) {
        val fieldList = ArrayList<FieldDescEntity>()
        val editTemplateDescEntity = editViewModel.editTemplateDescEntity
        editTemplateDescEntity?.normal?.let {
            fieldList.addAll(it)
        }
        editTemplateDescEntity?.more?.let {
            fieldList.addAll(it)
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setFieldList(fieldList)

        val hideFields = ArrayList<String>()
        editTemplateDescEntity?.more?.let {
            for (fieldDescEntity in it) {
                hideFields.add(fieldDescEntity.filedName ?: "")
            }
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideFiled(hideFields)
        if (editeFrom == "1"){//如果是审核详情返回来需要编辑的数据
            // Both casts are to non-null types, so a missing "project_details" or "productdata"
            // throws instead of being skipped.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(t?.get("project_details") as Map<String, Any>)
            val projectDetails = t?.get("project_details") as Map<String, Any?>
            val productData = ArrayList<Any?>()
            productData.addAll(projectDetails["productdata"] as ArrayList<*>)
            // The raw product maps are serialized to JSON and parsed back to turn them into
            // ProductBean objects, which are appended to the inherited list.
            super.productBeanList.addAll(JSONExtension.parseArray(JSONExtension.toJSONString(productData),ProductBean::class.java))
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("product_line",projectDetails["service"].toString(),JSONExtension.toJSONString(productBeanList))
            detailData = editViewModel.detailData
            // On this path the client goes into the view model's detailData object, and a missing
            // key is stored as the string "null" because toString is called on the nullable value.
            detailData?.client_id = projectDetails["client_id"].toString()
            detailData?.client_name = projectDetails["client_name"].toString()
            // This local detailData shadows the field of the same name and holds only the main
            // contact handed to the base class.
            val detailData = ContactItemBean()
            detailData.id = projectDetails["chief_contact_id"]?.toString()
            detailData.name = projectDetails["chief_contact"]?.toString()
            detailData.phone = projectDetails["chief_contact_phone"]?.toString()
            super.mainContact = detailData
        }else{
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(t)
            // Here the product list is rebuilt from the form's own "product_line" value after
            // setValue(t) has filled it, so setValue must run first.
            val productBeans = JSONExtension.parseArray(findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("product_line")
                .toString(), ProductBean::class.java)
            super.productBeanList.addAll(productBeans)
            detailData = editViewModel.detailData
            // let writes clientId and clientName only when they are non-null, so otherwise the
            // base class keeps its current values.
            detailData?.client_id?.let { super.clientId = it }
            detailData?.client_name?.let { super.clientName = it }
            val detailData = ContactItemBean()
            // this.detailData refers to the field, because the local detailData declared just
            // above shadows it.
            detailData.id = this.detailData?.chief_contact_id
            detailData.name = this.detailData?.chief_contact
            detailData.phone = this.detailData?.chief_contact_phone
            super.mainContact = detailData
        }
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this,t)
    }

    /**
     * Puts StatusView into the loading state first, then issues all requests. project_check is set
     * before the custom-detail request, and editeFrom "1" chooses the audit-detail request over
     * the plain edit request.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        editViewModel.loadAuditData()
        if (editeFrom == "1"){
            projectAddViewModel.project_check = "project_check"
        }
        projectAddViewModel.loadCustomDetailWithID(projectId)
        projectAddViewModel.getApportionStatus()
        editViewModel.loadProjectLevelData()
        if (editeFrom == "1"){
            editViewModel.loadAuditDetailData(projectId = projectId)
        }else{
            editViewModel.loadEditData(projectId)
        }

    }

    /**
     * dataType comes from t unless editeFrom is null, in which case it is forced to "0". With
     * dataType "1" both buttons show ("仅保存" and "保存并提交"); otherwise only "保存" shows. Example:
     * editeFrom null with t "1" gives dataType "0", so a single button.
     */
    override fun loadAuditComplete(t: String?) {
        dataType = t
        if (editeFrom == null){
            dataType = "0"
        }
        if (dataType == "1") {
            findViewById<Button>(R.id.bcButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.bcButton).text = "仅保存"
            findViewById<Button>(R.id.saveButton).text = "保存并提交"
        }else{
            findViewById<Button>(R.id.bcButton).visibility = View.GONE
            findViewById<Button>(R.id.saveButton).text = "保存"
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // getData runs before super.initView, so projectId and editeFrom are already set when the
        // base class sets itself up; the default button layout set below can be changed later by
        // loadAuditComplete.
        getData()
        super.initView(savedInstanceState)
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<NormalTextView>(R.id.titleBar).text = "编辑项目"
        findViewById<Button>(R.id.bcButton).visibility = View.GONE
        findViewById<Button>(R.id.saveButton).text = "保存"

    }

    /**
     * When detailData reports a changed product setup, the user must confirm before the base
     * picker opens, and cancelling does nothing. A null detailData counts as unchanged and goes
     * straight to the base picker.
     */
    override fun selectedProjectService() {
        if (detailData?.projectHaveChange()?:false){
            MaterialDialog.Builder(this)
                    .title("提示：")
                    .content("该产品设置已经被系统管理员修改/删除，点击确定可重新选择产品。")
                    .positiveText("确定")
                    .onPositive { _, _ -> super.selectedProjectService() }
                    .negativeText("取消")
                    .build().show()
        }else{
            super.selectedProjectService()
        }
    }

    private fun getData(){
        // Without extras, projectId and editeFrom keep their current values.
        intent.extras?.let {
            projectId = it.getString(Constants.PROJECT_ID)
            editeFrom = it.getString(Constants.FROMEAUDIT_EDITE)
        }
    }

    override fun onlySaveData() {
        // Form-level required fields are checked before the custom rows, so only the first failing
        // message is shown.
        var errorMsg:String? = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if (!TextUtils.isEmpty(errorMsg)){
            AppManager.showCommDialogMessage(this,errorMsg)
            return
        }
        // Only the required-field check is repeated here; customData() rebuilds addCustomList for
        // onlySave.
        val customData = projectAddCustomAdapter.dataList
        val  adaterCount = customData?.size ?: 0
        if (adaterCount > 0) {
            for (i in 0 until adaterCount) {
                val dataBean = customData?.get(i)

                // toString on a null field_value gives "null", which TextUtils.isEmpty accepts as
                // non-empty, so the explicit null test is what blocks a required row whose
                // field_value is null.
                if (dataBean?.is_required == "1" && (TextUtils.isEmpty(dataBean?.field_value.toString()) || dataBean?.field_value == null || dataBean.field_value == "")) {
                    AppManager.showCommDialogMessage(this,dataBean?.field_caption + "不能为空")
                    return
                }
            }
        }
        editViewModel.onlySave(projectId,getSaveData(),editeFrom.toString(),dataType.toString(),customList = customData())
    }

    override fun saveData() {
        var errorMsg:String? = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if (!TextUtils.isEmpty(errorMsg)){
            AppManager.showCommDialogMessage(this,errorMsg)
            return
        }
        // The form values are collected before the custom-row check, and that check returns true
        // only when every required row has a value, so a false result stops the save.
        val saveData = getSaveData()
        var isError = editeCustomData()
        if (!isError){
            return
        }
        editViewModel.save(projectId,saveData,editeFrom.toString(),dataType.toString(),customList = customData())
        // The analytics event is recorded as soon as the save request is issued, whatever the
        // outcome of the request.
        MobclickAgent.onEvent(this, "projectEditSave")
    }

    /**
     * Returns false at the first required row with an empty value, after showing its caption.
     * Header rows carry no is_required, so the loop never stops on them. The parameter maps are
     * built afterwards by customData().
     */
    private fun editeCustomData():Boolean{
        val customData = projectAddCustomAdapter.dataList
        var adaterCount = customData?.size ?: 0
        if (adaterCount > 0) {
            for (i in 0 until adaterCount) {
                val dataBean = customData?.get(i)
                if (dataBean?.is_required == "1" && (TextUtils.isEmpty(dataBean.field_value.toString()) || dataBean.field_value == null || dataBean.field_value == "")) {
                    AppManager.showCommDialogMessage(this,dataBean.field_caption + "不能为空")
                    return false
                }
            }
        }
        return true
    }

    /**
     * dealtime is read as seconds and multiplied by 1000 into milliseconds; for example "100"
     * gives 100000 ms. An empty value or "0" leaves the calendar at the current time, and each
     * call returns a new Calendar.
     */
    override fun getStartDate(): Calendar{
        val startCalendar = Calendar.getInstance()
        if (!TextUtils.isEmpty(detailData?.dealtime) && detailData?.dealtime != "0"){
            startCalendar.timeInMillis = (ConvertUtils.getLongFromString(detailData?.dealtime?:"")*1000)
        }
        return startCalendar
    }

    /**
     * The date picker starts from the same value as the start date.
     */
    override fun getSelectDate(): Calendar{
        return getStartDate()
    }

    override fun loadAuditshFail(t: String?) {
    }
}
