/*
 * Edits the base details of a visit, creating a new one or updating an existing one. Those details
 * are project, client, visit date, action type, contacts, our participants, and an optional
 * resource request with expert, end time and notes. Most chosen values live in view tags: project
 * id, client id, start and end times in milliseconds, the action type bean and the resource type
 * id. saveData reads those tags back into the request. Pickers are separate activities started
 * with the REQUEST_* codes, and onActivityResult writes their results into the same tags and
 * adapters. The view models call back through the SaveView, RefreshItemView, ResSelectWayView and
 * ResTypeView methods.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectContactsActivity
import com.dalrerel.cloudcoach.project.activity.ProjectSelectPlanTypeActivity
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.res.entity.ResTypeEntity
import com.dalrerel.cloudcoach.res.view.ResTypeView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLIENT_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.CLIENT_NAME
import com.dalrerel.cloudcoach.utils.Constants.Companion.DATA_KEY
import com.dalrerel.cloudcoach.utils.Constants.Companion.END_TIME
import com.dalrerel.cloudcoach.utils.Constants.Companion.FILTER_DATA_KEY
import com.dalrerel.cloudcoach.utils.Constants.Companion.PROJECT_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.RELATED_STATUS
import com.dalrerel.cloudcoach.utils.Constants.Companion.SAVE_CONTACT_LIST
import com.dalrerel.cloudcoach.utils.Constants.Companion.SAVE_PARTCIPANT_LIST
import com.dalrerel.cloudcoach.utils.Constants.Companion.SELECT_DATA_KEY
import com.dalrerel.cloudcoach.utils.Constants.Companion.START_TIME
import com.dalrerel.cloudcoach.utils.Constants.Companion.TRADE_ID
import com.dalrerel.cloudcoach.utils.Constants.Companion.TRADE_NAME
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.activity.VisitAllocationExpertActivity
import com.dalrerel.cloudcoach.visit.inteface.VisitCancelListener
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import com.dalrerel.cloudcoach.visit.model.VisitExpertItemEntity
import com.dalrerel.cloudcoach.visit.view.ResSelectWayView
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.visit.viewmodel.BaseInfoViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitAllocationExpertViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitDetailViewModel
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.visit_modify_base_layout.*
import java.util.Calendar
import java.util.Date

/**
 * 新建拜访--保存拜访普通信息
 */
class VisitBaseEditFragment : VisitModelEditFragment(), SaveView, RefreshItemView<VisitEditInfoEntity>,
    ResSelectWayView,ResTypeView {

    /**
     * Handles the answer to loadResIsSelect, which runs when applyResInfo is clicked. Type "1"
     * opens the expert allocation screen with the current resource type, start and end times and
     * expert id, so it can open with them preselected. Any other type loads resource types, which
     * come back through onLoadResTypeSuccess and are shown as a bottom-sheet list.
     */
    override fun onWayType(type:String?) {
        if (type == "1"){
                val intent = Intent()
                val bundle = Bundle()
                if(applyResInfo.tag!=null){
                    bundle.putString(Constants.ID,applyResInfo.tag.toString())
                }
                // The check is on the label text, but the value sent is resItem.resName, falling
                // back to an empty string.
                if(applyResInfo.text!=null){
                    bundle.putString(Constants.RES_LEVEL_NAME,resItem.resName ?: "")
                }
                if(dateEdit.tag!=null){
                    bundle.putString(Constants.START_TIME,dateEdit.tag.toString())
                }
                if(endDateEdit.tag!=null){
                    bundle.putString(Constants.END_TIME,endDateEdit.tag.toString())
                }
                if(resItem.id!=null){
                    bundle.putString(Constants.EXPERT_ID,resItem.id)
                }
                intent.putExtras(bundle)
                intent.setClass(requireActivity(), VisitAllocationExpertActivity::class.java)
                startActivityForResult(intent,REQUEST_RES_CODE)
            }else{
                visitAllocationExpertViewModel.loadResType()
            }
    }

    override fun onWayFail(msg: String?) {
        AppManager.showSaveFailMessage(activity, msg)
    }

    override fun onLoadResTypeSuccess(result: List<ResTypeEntity>?) {
        showResLevelDialog(result)
    }

    override fun onLoadResTypeFail(msg: String?) {
        AppManager.showCommDialogMessage(activity,msg)
    }

    /**
     * Keeping the returned id makes a later save from this fragment go through updateData rather
     * than create a second visit.
     */
    override fun onSaveSuccess(visitId: String?) {
        this.visitId = visitId
        listener?.onComplete(visitId)
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showSaveFailMessage(activity, msg)
    }

    /**
     * Dismisses the loading dialog that refresh showed before it fills the form.
     */
    override fun refreshComplete(t: VisitEditInfoEntity?) {
        LoadingDialog.getInstance().dismiss()
        bindEditInfo(t)
    }

    override fun refreshFail(t: String?) {
        LoadingDialog.getInstance().dismiss()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Two adapters of the same type. joinedAdapter holds our own participants and contactAdapter
     * holds the client's contacts; saveData and getVisitBaseInfo read each one separately.
     */
    private val joinedAdapter: ProjectSelectedMemberAdapter by lazy {
        ProjectSelectedMemberAdapter(requireActivity())
    }
    private val contactAdapter: ProjectSelectedMemberAdapter by lazy {
        ProjectSelectedMemberAdapter(requireActivity())
    }

    /**
     * detailBean and actionType may be set by the host before the view exists. bindProjectInfo and
     * bindActionType then apply them once initView runs.
     */
    private var detailBean: ProjectDetailBean? = null
    private var actionType: ProjectPlanTypeBean? = null
    private var taskId: String? = null
    /**
     * A non-empty visitId makes refresh load that visit and makes saveData send an update.
     * fromVisitId only seeds the form from another visit.
     */
    var visitId: String? = null
    var fromVisitId: String? = null
    var funnelRoleId:String? =null

    private var isShowDataPicker: Boolean = false
    private var cancelListener: VisitCancelListener? = null
    private var visitDetailModification: String? = null
    /**
     * Read only in initView, so changing it after the view has been built does not change the
     * project field's click behaviour.
     */
    var projectViewCanEdit: Boolean = true
        set(value) {
            field = value
        }

    private val baseInfoViewModel: BaseInfoViewModel by lazy {
        BaseInfoViewModel(this)
    }

    private val visitDetailViewModel: VisitDetailViewModel by lazy {
        VisitDetailViewModel(this)
    }

    private val visitAllocationExpertViewModel : VisitAllocationExpertViewModel by lazy {
        VisitAllocationExpertViewModel(this)
    }

    /**
     * Request codes for the picker activities. Each must stay distinct because onActivityResult
     * dispatches on them.
     */
    companion object {
        const val REQUEST_JOINED_CODE: Int = 1
        const val REQUEST_PLAN_TYPE_CODE: Int = 2
        const val REQUEST_CONTACT_CODE: Int = 3
        const val REQUEST_PROJECT_CODE: Int = 4
        const val REQUEST_RES_CODE:Int = 5
    }
    //资源等级弹窗
    private val bottomDialog by lazy {
        CommBottomDialog(requireActivity())
    }

    /**
     * Holds the chosen expert and resource type. A result from the expert screen replaces it as a
     * whole; the resource level dialog and bindEditInfo change single fields.
     */
    var resItem :VisitExpertItemEntity = VisitExpertItemEntity()


    var relationType:String?=""//　是否关联商机 1商机，其他新拜访
    /**
     * Filled by the host before the view is created. An empty string means no client was preset.
     */
    var clienID: String? = ""
    var clienName: String? = ""
    var tradeID: String? = ""
    var tradeName: String? = ""
    var reletedStatus: String? = ""




    override fun getLayoutId(): Int {
        return R.layout.visit_modify_base_layout
    }

    /**
     * Hides the back button and turns the next button into a save button, so saving here does not
     * move to another page.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        upButton.visibility = View.GONE
        nextButton.text = "保存"
        nextButton.setOnClickListener {
            saveData()
        }


        // A preset client id takes the place of the company tag, which gotoAddContact and
        // setProjectInfo both rely on.
        if (clienID != "") {
            companyEdit.tag = clienID
        }

        if (projectViewCanEdit) {
            projectEdit.setOnClickListener {
                if (relationType == "1") {

                } else {
                    // The project picker opens only when the visit is not tied to a business
                    // opportunity (relationType "1") and reletedStatus is not "1". In those cases
                    // the click does nothing. The picker receives an empty preselection plus the
                    // client and trade context.
                    if (reletedStatus != "1") {
                        val intent = Intent()
                        val bundle = Bundle()

                        val selectedPathList = ArrayList<Any>()

                        bundle.putSerializable(SELECT_DATA_KEY, selectedPathList)
                        bundle.putSerializable(CLIENT_ID, clienID)
                        bundle.putString(CLIENT_NAME, clienName)

                        bundle.putString(TRADE_ID, tradeID)
                        bundle.putString(TRADE_NAME, tradeName)
                        bundle.putString(RELATED_STATUS,reletedStatus)

                        intent.putExtras(bundle)
                        intent.setClass(requireActivity(), SelectProjectActivity::class.java)
                        startActivityForResult(intent, REQUEST_PROJECT_CODE)
                    }
                }

            }
        } else {
            projectEdit.setOnClickListener { }
            projectEdit.setCompoundDrawables(null, null, null, null)
        }

        dateEdit.setOnClickListener {
            showDatePicker(dateEdit)
        }
        visitTypeEdit.setOnClickListener {
            // Action types belong to a project, so the project id tag must be set before the plan
            // type picker can open.
            if (projectEdit.tag == null) {
                ToastUtils.alert(activity, "请选择项目")
                return@setOnClickListener
            }
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString(PROJECT_ID,projectEdit.tag.toString())
            intent.putExtras(bundle)

            intent.setClass(requireActivity(), ProjectSelectPlanTypeActivity::class.java)
            startActivityForResult(intent, REQUEST_PLAN_TYPE_CODE)
        }

        // Three-column grids that never scroll vertically, one for contacts and one for
        // participants.
        selectContact.layoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        selectUser.layoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        selectContact.adapter = contactAdapter
        selectUser.adapter = joinedAdapter

        joinedAdapter.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onAddClick() {
                gotoAddJoined()
            }

            override fun onHeadClick(memberId: String) {
                AppManager.gotoMemberDetail(memberId)
            }

            override fun onDelComplete() {
            }

        })

        contactAdapter.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onAddClick() {
                gotoAddContact()
            }

            override fun onDelComplete() {
            }

            override fun onHeadClick(memberId: String) {

            }

        })
        // Both adapters start empty so that getSelected works before any data arrives. Then values
        // handed over by the host before view creation are bound.
        contactAdapter.setDataList(ArrayList<CommMember>())
        joinedAdapter.setDataList(ArrayList<CommMember>())
        bindProjectInfo()
        bindActionType()

        visitDetailModification = arguments?.getString("visitDetailModification", "0")
        if (visitDetailModification == "visitDetailModification") {
        }

        // The resource request section starts hidden and unchecked. bindEditInfo shows it again
        // only when the loaded visit has is_add_user set to something other than "0".
        addResView.visibility = View.GONE
        checkboxSaveRes.isChecked = false

        // refresh loads asynchronously, while bindDate fills the form at once from the host's
        // visitBean. Either can call bindEditInfo, and whichever runs last wins.
        refresh()
        //显示日期
        bindDate()

        // This only toggles visibility; entered values stay. saveData sends the resource fields
        // only while the box is checked.
        checkboxSaveRes?.setOnCheckedChangeListener { buttonView, isChecked ->
            addResView.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        endDateEdit.setOnClickListener {
            showDatePicker(endDateEdit)

        }

        applyResInfo.setOnClickListener {
            baseInfoViewModel.loadResIsSelect()
        }
    }

    /**
     * Rebuilds the bottom sheet from scratch on each call so earlier items do not pile up. Picking
     * an item stores the type name and id in resItem and applyResInfo and closes the sheet.
     */
    private fun showResLevelDialog(resLevelList: List<ResTypeEntity>?) {
        bottomDialog.setCancelText("取消")
        bottomDialog.setTitleVisibility(false)
        bottomDialog.clear()

        // With a null or empty list no item is added and show is never reached, so no dialog
        // appears.
        resLevelList?.forEach {
            val id = it.id
            val name = it.name
            bottomDialog.addItem(it.name ?: ""){
                bottomDialog.dismiss()
                resItem.resName = name
                applyResInfo.text =name
                applyResInfo.tag = id
            }
            bottomDialog.show()
        }
    }



    /**
     * Locks both the project and company fields by removing their click actions and drawables,
     * then shows the host-supplied project. It returns early if the view is not built yet or no
     * project was supplied.
     */
    private fun bindProjectInfo() {
        if (!isCreated) {
            return
        }
        if (detailBean == null) {
            return
        }
        projectEdit.setOnClickListener { }
        companyEdit.setOnClickListener { }
        projectEdit.setCompoundDrawables(null, null, null, null)
        companyEdit.setCompoundDrawables(null, null, null, null)
        projectEdit.text = detailBean?.name
        companyEdit.text = detailBean?.client_name
        projectEdit.tag = detailBean?.id
        companyEdit.tag = detailBean?.client_id

    }

    /**
     * The action type bean goes into the tag; saveData later casts it back to ProjectPlanTypeBean.
     */
    private fun bindActionType() {
        if (!isCreated) {
            return
        }
        if (actionType == null) {
            return
        }
        visitTypeEdit.tag = actionType
        visitTypeEdit.text = actionType?.name
    }

    /**
     * When both visitId and fromVisitId are set, two loads start and each result goes through
     * refreshComplete.
     */
    override fun refresh() {
        if (!TextUtils.isEmpty(visitId)) {
            LoadingDialog.getInstance(activity).show()
            visitDetailViewModel.loadEditInfo(visitId )
        }

        if (!TextUtils.isEmpty(fromVisitId)) {
            LoadingDialog.getInstance(activity).show()
            visitDetailViewModel.loadEditInfo(fromVisitId)
        }
    }

    /**
     * Assumes the host is VisitAddActivity; any other host makes the cast throw.
     */
    private fun bindDate() {
        if ((context as VisitAddActivity).visitBean!= null ){
            bindEditInfo((context as VisitAddActivity).visitBean)
        }
    }

    /**
     * Fills the whole form from a loaded visit. A new detailBean is built from the entity, and
     * setProjectInfo locks the company field and shows the project.
     */
    fun bindEditInfo(t: VisitEditInfoEntity?) {
        detailBean = ProjectDetailBean()
        detailBean?.name = t?.project_name
        detailBean?.client_id = t?.client_id
        detailBean?.client_name = t?.client_name
        detailBean?.id = t?.project_id

        setProjectInfo()

        var dataInMill: Long = 0
        // visit_date arrives in seconds and is stored in milliseconds, so "1700000000" becomes the
        // tag 1700000000000. A null or empty value leaves the date field untouched.
        t?.visit_date.let {
            if (!it.isNullOrEmpty()) {
                dataInMill = it.toLong() * 1000
                dateEdit.text = DateUtils.formatTime(dataInMill)
                dateEdit.tag = dataInMill
            }
        }
        // A plan type bean is rebuilt from the entity so the tag has the same type the plan type
        // picker returns.
        val t2 = ProjectPlanTypeBean()
        t2.id  = t?.actiontype
        t2.name = t?.actiontypename
        visitTypeEdit.tag = t2
        visitTypeEdit.text = t?.actiontypename

        contactAdapter.setDataList(t?.contactList)
        joinedAdapter.setDataList(t?.memberList)

        //选择目标专家
        if (t?.is_add_user == "0" || t?.is_add_user == null){
            // A null or "0" is_add_user means no resource request, so the section is hidden. Any
            // other value shows it and fills expert, type, end time and notes.
            checkboxSaveRes.isChecked = false
            addResView.visibility = View.GONE
        } else {
            addResView.visibility = View.VISIBLE
            checkboxSaveRes.isChecked = true
            // A missing resource_end_time becomes 0 ms, which is shown as the epoch time rather
            // than left blank.
            endDateEdit.text = DateUtils.formatTime((t?.resource_end_time?.toLong() ?: 0 )* 1000)
            endDateEdit.tag = (t?.resource_end_time?.toLong() ?: 0 )* 1000
            resItem.id= t?.resource_user_id
            resItem.name= t?.resource_user_name
            resItem.resId= t?.resource_type_id
            resItem.resName= t?.resource_type_name
            applyResInfo.text = "${t?.resource_type_name}  ${t?.resource_user_name}"
            applyResInfo.tag = t?.resource_type_id
            applyReason.setText(t?.resource_apply_note)
            applyNotes.setText(t?.resource_note)
        }


        // When is_edit_resource is "0", the date, end date, checkbox and resource fields are
        // disabled and greyed. Other values leave them as they are.
        if(t?.is_edit_resource == "0"){
            dateEdit.isEnabled =false
            endDateEdit.isEnabled =false
            checkboxSaveRes.isEnabled =false
            applyResInfo.isEnabled =false

            dateEdit.setTextColor(resources.getColor(R.color.gray))
            endDateEdit.setTextColor(resources.getColor(R.color.gray))
            checkboxSaveRes.setTextColor(resources.getColor(R.color.gray))
            applyResInfo.setTextColor(resources.getColor(R.color.gray))

        }

    }

    /**
     * Unlike bindProjectInfo, this locks only the company field. A preset clienID takes priority
     * over the entity's client id. taskId is read from the host, which therefore must be
     * VisitAddActivity.
     */
    private fun setProjectInfo() {
        if (!isCreated) {
            return
        }
        if (detailBean == null) {
            return
        }
        companyEdit.setOnClickListener { }
        companyEdit.setCompoundDrawables(null, null, null, null)
        projectEdit.text = detailBean?.name
        companyEdit.text = detailBean?.client_name
        projectEdit.tag = detailBean?.id
        if (clienID != "") {
            companyEdit.tag = clienID
        } else {
            companyEdit.tag = detailBean?.client_id
        }
        taskId = (context as VisitAddActivity).taskId
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_JOINED_CODE -> {
                val joinedList =
                    data?.extras?.get(SELECT_DATA_KEY) as ArrayList<CommMember>
                joinedAdapter.setDataList(joinedList)
            }
            REQUEST_PLAN_TYPE_CODE -> {
                //拜访选择项目计划
                val planTypeBean = data?.extras?.get(SELECT_DATA_KEY) as ProjectPlanTypeBean
                visitTypeEdit.tag = planTypeBean
                visitTypeEdit.text = planTypeBean.name

            }
            REQUEST_CONTACT_CODE -> {
                val contactList =
                    data?.extras?.get(SELECT_DATA_KEY) as ArrayList<CommMember>
                contactAdapter.setDataList(contactList)
            }
            REQUEST_PROJECT_CODE -> {
                val project =
                    data?.extras?.get(DATA_KEY) as ProjectListSub
                projectEdit.text = project.name
                companyEdit.text = project.client_name
                projectEdit.tag = project.id
                companyEdit.tag = project.client_id
                // The contact list is cleared because contacts are picked per client, and a new
                // project may belong to another client.
                contactAdapter.setDataList(ArrayList<CommMember>())
            }
            REQUEST_RES_CODE -> {
                // Replaces resItem with the expert screen's selection. Start and end times come
                // back as strings in milliseconds, so the tags may hold strings here and Longs
                // elsewhere. Every reader uses toString().toLong(), which handles both.
                resItem = data?.extras?.get(SELECT_DATA_KEY) as VisitExpertItemEntity
                applyResInfo.text = "${resItem.resName}  ${resItem.name}"
                applyResInfo.tag= resItem.resId
                val startTime = data?.extras?.getString(START_TIME)
                val endTime = data?.extras?.getString(END_TIME)
                if (startTime !=null){
                    dateEdit.text =  DateUtils.formatTime((startTime?.toLong() ?: 0 ))
                    dateEdit.tag = startTime
                }
                if (endTime !=null){
                    endDateEdit.text =  DateUtils.formatTime((endTime?.toLong() ?: 0 ))
                    endDateEdit.tag = endTime
                }
            }
        }
    }


    /**
     * Checks project, visit date and action type in that order, stopping at the first one missing
     * with a toast. When the resource box is checked it also needs a resource label and an end
     * time. Then it builds the request map and calls updateData if visitId is set, otherwise
     * saveData.
     */
    private fun saveData() {

        Log.d("**********","saveData")

        if (projectEdit.tag == null) {
            ToastUtils.alert(activity, "请选择项目")
            return
        }

        if (dateEdit.tag == null) {
            ToastUtils.alert(activity, "请选择拜访日期")
            return
        }


        if (visitTypeEdit.tag == null) {
            ToastUtils.alert(activity, "请选择行动类型")
            return
        }

        val params = HashMap<String, Any?>()
        if(checkboxSaveRes.isChecked){
            if (applyResInfo.text.isNullOrEmpty()){
                ToastUtils.alert(activity, "请选申请的资源")
                return
            }
            if (endDateEdit.tag == null) {
                ToastUtils.alert(activity, "请选择结束时间")
                return
            }
            if(endDateEdit.tag!=null){
                // Milliseconds are turned into seconds for the server, so 1700000000000 is sent as
                // 1700000000. visit_date below is converted the same way.
                params["resource_end_time"] = endDateEdit.tag.toString().toLong() /1000
            }
            if(resItem.id!=null){
                params["resource_user_id"] = resItem.id
            }
            // Inside the checked branch this is always "1". With the box unchecked, is_add_user
            // and the resource fields are left out of the request.
            params["is_add_user"] = if (checkboxSaveRes.isChecked) "1" else "0"
            if(applyResInfo.tag!=null){
                params["resource_type_id"] = applyResInfo.tag.toString()
            }
            if (applyReason.text != null){
                params["resource_apply_note"] = applyReason.text.toString()
            }
            if (applyNotes.text != null){
                params["resource_note"] = applyNotes.text.toString()
            }
        }

        params["prjid"] = projectEdit.tag.toString()
        params["visit_date"] = dateEdit.tag.toString().toLong() /1000

        // Only member commIds are sent; null ids stay in the lists as nulls.
        val contactIdList = ArrayList<String?>()
        contactAdapter.getSelected().forEach {
            contactIdList.add(it.commId)
        }
        val joinedIdList = ArrayList<String?>()
        joinedAdapter.getSelected().forEach {
            joinedIdList.add(it.commId)
        }

        params["vist_contacts"] = contactIdList
        params["our_user"] = joinedIdList

        // A missing id on the bean, or a missing taskId or funnelRoleId, is sent as an empty
        // string.
        params["actiontype"] = (visitTypeEdit.tag as ProjectPlanTypeBean).id?:""
        params["task_id"] = taskId?:""
        params["funnel_role_id"] = funnelRoleId?:""

        if (!TextUtils.isEmpty(visitId)) {
            Log.d("**********","saveData"+visitId)
            params["id"] = visitId?:""

            baseInfoViewModel.updateData(params)
        } else {
            baseInfoViewModel.saveData(params)
        }
    }


    /**
     * Builds the filter map of already-selected ids on a new thread. Then, on the main thread, it
     * opens the member picker with both the selected list and that map. Its result comes back
     * under REQUEST_JOINED_CODE.
     */
    private fun gotoAddJoined() {
        Observable.just(1).flatMap {
            Observable.just(memberList2IdMap(joinedAdapter.getSelected()))
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe {

                val intent = Intent()
                val bundle = Bundle()
                bundle.putSerializable(SELECT_DATA_KEY, joinedAdapter.getSelected())
                bundle.putSerializable(FILTER_DATA_KEY, it)

                intent.putExtras(bundle)
                intent.setClass(requireActivity(), SelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_JOINED_CODE)
            }
    }

    /**
     * Maps each commId to itself. A null commId becomes the key "", and duplicate ids collapse
     * into one entry.
     */
    private fun memberList2IdMap(list: ArrayList<CommMember>?): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        list?.forEach {
            hashMap[it.commId ?: ""] = it.commId ?: ""
        }
        return hashMap
    }

    private fun gotoAddContact() {
        // A client id is required. The tag may hold the literal string "null" when a null client
        // id was turned into text, so that case is rejected as well.
        if (projectEdit.tag == null || companyEdit.tag == null || companyEdit.tag.toString() == "" || companyEdit.tag == "null") {
            ToastUtils.alert(activity, "请选择项目")
            return
        }
        val clientId = companyEdit.tag.toString()
        val selectPathList = ArrayList<CommMember>()
        selectPathList.addAll(contactAdapter.getSelected())
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(SELECT_DATA_KEY, selectPathList)
        bundle.putString(CLIENT_ID, clientId)
        bundle.putString(CLIENT_NAME, companyEdit.text.toString())
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), ProjectFollowSelectContactsActivity::class.java)
        startActivityForResult(intent, REQUEST_CONTACT_CODE)
    }


    /**
     * Opens a date-time wheel for either the start or the end field and writes the pick back as
     * text plus a millisecond tag. The isShowDataPicker flag blocks a second dialog while one is
     * open. It is cleared on confirm and by the callback passed to create.
     */
    private fun showDatePicker(timeView: TextView) {
        if (isShowDataPicker) {
            return
        }


        isShowDataPicker = true
        // A missing tag, or a tag of 0 or less, means no time has been chosen yet.
        val curTime = if (timeView.tag == null) {
            0L
        } else {
            timeView.tag.toString().toLong()
        }
        val date = if (curTime > 0) {
            Date(curTime)
        } else {
            //取整数
            val d = Date()
            // With no time chosen, the wheel starts at the next full hour. At 14:37 it starts at
            // 15:00.
            d.minutes = 0
            d.seconds = 0
            d.hours = d.hours + 1
            d
        }
        WheelDialog.Builder(activity)
            .setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, min ->
                val calendar = Calendar.getInstance()
                // The wheel's month is treated as 1-based, and Calendar needs it 0-based.
                calendar.set(year, month - 1, day, hour, min, 0)
                timeView.text = DateUtils.formatTime(calendar.timeInMillis)
                timeView.tag = calendar.timeInMillis
                isShowDataPicker = false

                // Picking an end time before any start time stores it without checking the order.
                if (dateEdit?.tag == null) {
                    return@setWheelDateBackListener
                }
                // This runs only after a start time has been picked and no end exists yet. The end
                // defaults to one hour later (3,600,000 ms), so a 09:00 start gives a 10:00 end.
                if (endDateEdit?.tag == null) {
                    endDateEdit?.text = DateUtils.formatTime(calendar.timeInMillis + 3600*1000)
                    endDateEdit?.tag = calendar.timeInMillis + 3600*1000
                    return@setWheelDateBackListener
                }

                val startTime = dateEdit?.tag.toString().toLong()
                val endTime = endDateEdit?.tag.toString().toLong()

                // A start later than the end is corrected by moving the other field one hour away
                // from the new pick. Picking end 09:00 against start 10:00 moves the start to
                // 08:00. Picking start 11:00 against end 10:00 moves the end to 12:00.
                if (startTime > endTime) {
                    if (timeView == dateEdit) {
                        endDateEdit?.text = DateUtils.formatTime(calendar.timeInMillis + 3600*1000)
                        endDateEdit?.tag = calendar.timeInMillis + 3600*1000
                    } else {
                        dateEdit?.text = DateUtils.formatTime(calendar.timeInMillis - 3600*1000)
                        dateEdit?.tag = calendar.timeInMillis - 3600*1000
                    }
                }


            }
            .create { isShowDataPicker = false }
            .show()


    }


    /**
     * Lets the host's next action trigger the same save as the button.
     */
    override fun nextPage() {
        saveData()
    }

    /**
     * Going back notifies the host through the cancel listener and saves nothing.
     */
    override fun upPage() {
        cancelListener?.onCancel()
    }

    /**
     * Safe to call before the view exists. bindProjectInfo returns early then, and initView binds
     * the stored bean later.
     */
    fun setProjectDetail(value: ProjectDetailBean) {
        detailBean = value
        bindProjectInfo()
    }

    fun setActionTYpe(actionType: ProjectPlanTypeBean) {
        this.actionType = actionType
        bindActionType()
    }

    /**
     * Packs the current selections of both adapters for the host to keep.
     */
    fun getVisitBaseInfo(): Bundle {
        val params = Bundle()
        params.putSerializable(SAVE_CONTACT_LIST, joinedAdapter.getSelected())
        params.putSerializable(SAVE_PARTCIPANT_LIST, contactAdapter.getSelected())
        return params
    }

    fun setCancelListener(cancelListener: VisitCancelListener) {
        this.cancelListener = cancelListener
    }

    fun setProjectViewNoEdit() {
    }

}
