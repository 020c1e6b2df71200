/*
 * Lets a user edit an existing contract: the form in detailBodyView, the product rows in the
 * adapter and the payment-type picker feed one submit request. initView declares the form fields,
 * wires the submit, back and field taps, attaches the product adapter, reads the contract id from
 * the intent and then calls startLoad, which asks the view model for the contract number, the
 * payment types and the contract itself. Results return through the view-callback methods:
 * loadComplete fills the form, contractdataMap and the product rows; loadAuditComplete sets the
 * number; refreshComplete collects payment types. contractdataMap is shared state written by those
 * callbacks, the picker and the submit handler, which also sends the checked product rows and then
 * posts a refresh event and closes on success.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProductTypeAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractEditeEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractPaymentEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectTypeModel
import com.dalrerel.cloudcoach.business.contract.model.DetailProjectModel
import com.dalrerel.cloudcoach.business.contract.viewmodel.CreatContractViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_activity_contract_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for CreatContractViewModel, which is built with this activity, so its request
 * results arrive through the overridden callback methods.
 */
class EditeContractActivity : BaseActivity(), RefreshItemView<ContractPaymentEntity>, LoadAuditView, AddView, LoadItemView<ContractEditeEntity> {
    var contractID: String? = null
    /**
     * Created lazily on first use in initView, where it becomes listView's adapter; loadComplete
     * replaces its rows and submit reads them back.
     */
    private val creatContractAdapter by lazy {
        ContractProductTypeAdapter(this)
    }
    private val creatContractViewModel by lazy {
        CreatContractViewModel(this)
    }
    /**
     * Filled by refreshComplete and read by the payment-type picker, both to list the names and to
     * map a chosen name back to its pay_id.
     */
    private var contractTypeList = ArrayList<ContractPaymentEntity.DataEntity>()
    var manager: LinearLayoutManager? = null
    /**
     * Index of the last payment type picked; the picker reopens with it preselected, starting at
     * the first item.
     */
    var statusPosition = 0

    companion object {
        private const val PRODUCT_SELECT = 1
    }

    public var productList = ArrayList<DetailProjectModel>()
    /**
     * Holds the contract fields that submit does not read from the form, such as proid, clientid,
     * payid, returnstatus and contractamount, plus the ones it copies in from the form just before
     * sending.
     */
    var contractdataMap = HashMap<String, Any>()
    var gatherdataMap = HashMap<String, Any>()
    /**
     * Rebuilt on every submit from the checked product rows, one map per row.
     */
    var productDataList = ArrayList<HashMap<String, Any>>()
    var contractdataList = ArrayList<HashMap<String, Any>>()
    var isCode = "0"

    override fun loadComplete(t: ContractEditeEntity?) {
        var proname = t?.contractdata?.proname
        // Each value goes through toString, so a null contract or missing field shows as the text
        // "null" in the form.
        detailBodyView.setValue("proname",proname.toString())
        var clientname = t?.contractdata?.clientname
        detailBodyView.setValue("clientname",clientname.toString())
        var contractnum = t?.contractdata?.contractnum
        detailBodyView.setValue("contractnum",contractnum.toString())
        var contracttitle = t?.contractdata?.contracttitle
        detailBodyView.setValue("contracttitle",contracttitle.toString())
        var begintime = t?.contractdata?.begintime
        detailBodyView.setValue("begintime",begintime.toString())
        var endtime = t?.contractdata?.endtime
        detailBodyView.setValue("endtime",endtime.toString())
        var department = t?.contractdata?.department
        detailBodyView.setValue("department",department.toString())
        var contractamount = t?.contractdata?.contractamount
        detailBodyView.setValue("contractamount",contractamount.toString())

        var returnstatus = t?.contractdata?.returnstatus
        // The payment-type field shows the loaded returnstatus, the same name the picker writes
        // there.
        detailBodyView.setValue("paymenttype",returnstatus.toString())
        var remark = t?.contractdata?.remark
        detailBodyView.setValue("remark",remark.toString())

        // These four fields come from the loaded contract and are locked; department replaces the
        // preference value set in initView.
        detailBodyView.getEditText("proname")?.setEnabled(false)
        detailBodyView.getEditText("clientname")?.setEnabled(false)
        detailBodyView.getEditText("department")?.setEnabled(false)
        detailBodyView.getEditText("contractamount")?.setEnabled(false)


        var proid = t?.contractdata?.proid
        // Ids and values are stored as strings; a missing one is stored as "null", and submit
        // sends them as they are.
        contractdataMap.put("proid",proid.toString())
        var clientid = t?.contractdata?.clientid
        contractdataMap.put("clientid",clientid.toString())
        var payid = t?.contractdata?.payid
        contractdataMap.put("payid",payid.toString())
        var returnstatus1 = t?.contractdata?.returnstatus
        contractdataMap.put("returnstatus",returnstatus1.toString())
        var contractnum1 = t?.contractdata?.contractnum
        contractdataMap.put("contractnum",contractnum1.toString())
        var contractamount1 = t?.contractdata?.contractamount
        contractdataMap.put("contractamount",contractamount1.toString())


        val list = t?.productdata
        val listType = ArrayList<ContractProjectTypeModel>()
        val size = list?.size ?: 0
        // A null or empty productdata gets a lone footer row, and the adapter still gets isEdite
        // and the amount.
        run {
            if (size > 0) {
                // Each loaded product becomes a row marked checked, so submit sends it unless its
                // isChecked flag is cleared in the list.
                for (i in 0 until size) {
                    val dataEntity = list?.get(i)
                    val projectTypeModel = ContractProjectTypeModel()
                    projectTypeModel.amount = dataEntity?.amount
                    projectTypeModel.type_name =  dataEntity?.type_name
                    projectTypeModel.type_id =  dataEntity?.type_id
                    projectTypeModel.type = dataEntity?.type
                    projectTypeModel.isChecked = true
                    projectTypeModel.number = dataEntity?.number
                    projectTypeModel.create_name = dataEntity?.create_name
                    projectTypeModel.addtime_str = dataEntity?.addtime_str
                    projectTypeModel.audittime_str = dataEntity?.audittime_str
                    projectTypeModel.association = dataEntity?.association
                    listType.add(projectTypeModel)
                }

            }
            // The footer row always goes last, after any product rows.
            val projectTypeModel = ContractProjectTypeModel()
            projectTypeModel.isFooter = true
            listType.add(projectTypeModel)

            var contractamount2 = t?.contractdata?.contractamount
            detailBodyView.setValue("contractamount",contractamount2.toString())
            var contractamount3 = t?.contractdata?.contractamount
            contractdataMap.put("contractamount",contractamount3.toString())

            // The adapter is switched to edit mode and given the contract amount as text before
            // its rows are replaced.
            creatContractAdapter.isEdite = true
            creatContractAdapter.moreMoney = t?.contractdata?.contractamount.toString()
            creatContractAdapter.dataList = listType
        }
    }

    /**
     * A null, empty or "0" value means no number is supplied: the field is left editable, and is
     * cleared only if no number has been loaded yet. Any other value becomes the contract number
     * and the field is locked.
     */
    override fun loadAuditComplete(isOpenCode: String?) {
        isCode = isOpenCode.toString()
        if (isOpenCode == null || isOpenCode == "" || isOpenCode =="0"){
            if (!contractdataMap.containsKey("contractnum")) {
                detailBodyView.setValue("contractnum", "")
                contractdataMap.put("contractnum","")
            }
            detailBodyView.getEditText("contractnum")?.setEnabled(true)
        } else {
            detailBodyView.setValue("contractnum", isOpenCode.toString())
            contractdataMap.put("contractnum",isOpenCode.toString())
            detailBodyView.getEditText("contractnum")?.setEnabled(false)
        }
    }

    override fun loadAuditshFail(loadAuditFailMsg: String?) {
    }

    override fun onAddSuccess(addObj: Any?) {
        // Shows the success message, then notifies the detail screen and closes this one.
        AppManager.showCommDialogMessage(this, "保存合同成功！")
        // The detail reloads, and its reload refreshes the list (it posts OnBackRefreshContractItem, which it doesn't hear itself).
        EventBus.getDefault().post(Event.OnBackRefreshContractDetail())
        finish()
    }

    override fun onAddFail(addFailMsg: String?) {
        AppManager.showCommDialogMessage(this, addFailMsg.toString())
    }

    override fun refreshComplete(t: ContractPaymentEntity?) {
        if (t != null) {
            val data = t.data
            if (data != null) {
                // Entries are appended without clearing, so a second result adds its types after
                // the first, and the picker then lists both.
                for (dataEntity in data) {
                    contractTypeList.add(dataEntity)
                }
            }
        }
    }

    override fun refreshFail(refreshFailMsg: String?) {

    }
    override fun loadFail(loadFailMsg: String?) {


    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "修改合同"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            // A non-empty text from checkMustFill is shown as the message and ends the submit
            // before anything is read.
            val checkMustFill = detailBodyView.checkMustFill()
            if (!TextUtils.isEmpty(checkMustFill)){
                AppManager.showCommDialogMessage(this, checkMustFill)
                return@setOnClickListener
            }

            getSaveData()

            // Values are read by the same keys used in addItem; a key missing from getData ends up
            // as the text "null".
            contractdataMap.put("contracttitle",detailBodyView.getData()["contracttitle"].toString())
            contractdataMap.put("begintime",detailBodyView.getData()["begintime"].toString())
            contractdataMap.put("endtime",detailBodyView.getData()["endtime"].toString())
            contractdataMap.put("department",detailBodyView.getData()["department"].toString())
            contractdataMap.put("remark",detailBodyView.getData()["remark"].toString())
            // contractID was set by getData in initView, before any tap can happen.
            contractdataMap.put("contractid",contractID.toString())
            contractdataMap.put("contractnum",detailBodyView.getData()["contractnum"].toString())
            // The list is rebuilt on every tap, so it holds the map only once.
            contractdataList.clear()
            contractdataList.add(contractdataMap)

            val dataList = creatContractAdapter.dataList
            // The footer row counts toward this size, so this check only stops a list with no rows
            // at all; a list with no checked product rows is stopped after the loop.
            if (dataList?.size == 0){
                AppManager.showCommDialogMessage(this, "产品不能为空！")
                return@setOnClickListener
            }else{
                productDataList.clear()
                // For example, two checked product rows plus the footer give size 3, and the loop
                // below yields two maps.
                val size = dataList?.size
                if (size!! > 0){
                    for (i in 0 until size){
                        val projectTypeModel = dataList?.get(i)
                        val hashMap = HashMap<String, Any>()
                        if (projectTypeModel != null) {
                            if (projectTypeModel.isChecked){
                                // Only these fields are sent per product, all as strings, with the
                                // row's amount under the key "money".
                                hashMap["type_id"] = projectTypeModel.type_id.toString()
                                hashMap["type"] = projectTypeModel.type.toString()
                                hashMap["money"] = projectTypeModel.amount.toString()
                                hashMap["audittime_str"] = projectTypeModel.audittime_str.toString()
                                hashMap["create_name"] = projectTypeModel.create_name.toString()
                                hashMap["number"] = projectTypeModel.number.toString()
                                hashMap["type_name"] = projectTypeModel.type_name.toString()
                                hashMap["addtime_str"] = projectTypeModel.addtime_str.toString()
                                productDataList.add(hashMap)
                            }
                        }
                    }
                }
                if (productDataList.isEmpty()){
                    AppManager.showCommDialogMessage(this, "产品不能为空！")
                    return@setOnClickListener
                }
            }
            // The contract list holds one map, and the product list holds at least one map here,
            // because an empty one returned above.
            creatContractViewModel.updataContractData(contractdataList, gatherdataMap,productDataList)
        }
        backButton.setOnClickListener {
            finish()
        }

        // Each key here is the one setValue, getEditText, getData and the tap handler use
        // elsewhere, so renaming a key means changing all of them.
        detailBodyView.addItem("proname", "名称", "请选择", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("clientname", "客户", "请选择项目", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("contractnum", "合同编号", "合同编号", false, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("contracttitle", "合同标题", "合同标题", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("begintime", "服务开始时间", "请选择开始时间", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("endtime", "服务结束时间", "请选择结束时间", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("department", "部门", "部门", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("contractamount", "合同额(万元)", "合同额", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("paymenttype", "回款方式", "请选择", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("remark", "备注", "备注", false, DetailBodyEditView.Type.TEXT)

        //部门名称
        val departmentName = Preference.getInstance(this).departmentName
        // This department is only a starting value; loadComplete overwrites it with the loaded
        // contract's department.
        detailBodyView.setValue("department",departmentName)
        detailBodyView.getRightTextView("contractamount")?.visibility = View.GONE


        detailBodyView.hideMoreButton()
        // The tapped view's tag is cast to FieldDescEntity and its field name picks the action;
        // only the four names below react, others do nothing.
        detailBodyView.setOnClickListener {
            val filedName = it.tag as FieldDescEntity
            when (filedName.filedName) {
                "proname" -> {
                    // Opens the project list with zero enter and exit animations and passes no
                    // extras.
                    ActivityUtils.startActivity(ContractSelectProjectListActivity::class.java, 0, 0)
                }
                "begintime" -> {
                    // true targets begintime, false targets endtime.
                    selectTimeDialog(true)

                }
                "endtime" -> {
                    selectTimeDialog(false)
                }
                "paymenttype" -> {
                    // Names keep the order of contractTypeList, so the dialog index equals the
                    // list index; before any payment types arrive the dialog has no items.
                    val list = ArrayList<String>()
                    for (dataBean in contractTypeList) {
                        list.add(dataBean.pay_name.toString())
                    }
                    MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择项目阶段")
                        .items(list)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(statusPosition) { dialog, view, which, text ->
                            detailBodyView.setValue("paymenttype",text.toString())
                            // Remembering the index makes the next opening preselect this choice.
                            statusPosition = which
                            // Matching is by name, so if two entries share a pay_name the last
                            // one's pay_id wins.
                            for (dataBean in contractTypeList) {
                                if (dataBean.pay_name == text.toString()) {
                                    contractdataMap.put("payid",dataBean.pay_id.toString())
                                    contractdataMap.put("returnstatus",dataBean.pay_name.toString())
                                }
                            }
                            false
                        }.build().show()
                }
            }
        }
        // A vertical LinearLayoutManager lays out the product rows one per line, with dividers
        // added below.
        manager = LinearLayoutManager(this).also {
            it.orientation = RecyclerView.VERTICAL
        }


        listView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        listView.layoutManager = manager
        listView.adapter = creatContractAdapter

        // getData must run before startLoad, because getContractEditeData is called with
        // contractID.
        getData()
        startLoad()
    }

    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    private fun getData() {
        val extras = intent.extras
        // With no extras or no such key, toString on null gives the text "null", and that text is
        // what startLoad and submit send as the id.
        contractID = extras?.getString(Constants.CONTRACT_ID).toString()
    }

    //时间选择
    private fun selectTimeDialog(isBegain:Boolean) {
        // The chosen date is formatted by DateUtils.dataConverTime and only written into the form;
        // submit reads both times back from it.
        TimePickerBuilder(this) { date, v ->
            val dateStr = DateUtils.dataConverTime(date)
            if (isBegain){
                detailBodyView.setValue("begintime",dateStr)
            }else{
                detailBodyView.setValue("endtime",dateStr)
            }
        }
        .setType(booleanArrayOf(true, true, true, false, false, false))
        .setCancelText("取消")
        .setSubmitText("确定")
        .setContentTextSize(18)
        .setTitleSize(18)
        .setTitleText("请选择日期")
        .setOutSideCancelable(false)
        .isCyclic(true)
        .setTitleColor(resources.getColor(R.color.first_title_color))
        .setSubmitColor(resources.getColor(R.color.first_title_color))
        .setCancelColor(resources.getColor(R.color.first_title_color))
        .setTitleBgColor(resources.getColor(R.color.main_back_color))
        .setBgColor(resources.getColor(R.color.main_back_color))
        .setLabel("年", "月", "日", "时", "分", "秒")
        .isCenterLabel(false)
        .isDialog(false).build().show()
    }

    /**
     * loadAuditComplete and loadComplete both write contractnum, so the field keeps whichever
     * result is handled last, except that a blank lookup does not clear a loaded number. Submit
     * reads the number back from the field, not from the map.
     */
    override fun startLoad() {
        creatContractViewModel.getContractNumberData()
        creatContractViewModel.getContractType()
        creatContractViewModel.getContractEditeData(contractID)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProductSelectItem(event: Event.OnProductSelectItem) {
        val list = event.list
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackProductSelectItem(refreshContractItem: Event.OnBackProductSelectItem) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatContractSelectItem(refreshContractItem: Event.OnCreatContractSelectItem) {

    }


    /**
     * The view references used throughout, such as detailBodyView, listView and the title bar
     * buttons, come from this layout through the synthetic import.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_contract_add
    }

}
