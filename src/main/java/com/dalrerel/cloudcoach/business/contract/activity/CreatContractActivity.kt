/*
 * Gathers the fields of a new contract, its project, the checked products and a payment type, then
 * submits them through CreatContractViewModel. At the end of initView, startLoad asks the view
 * model for a contract number and the payment types. Picking a project in
 * ContractSelectProjectListActivity comes back as an event that fills the form and loads that
 * project's products into the list. Values reach the request by two routes: the event, the payment
 * dialog and the product callback fill contractdataMap piecemeal, while the form fields are copied
 * into it only when Submit is tapped. A successful add posts a refresh event and closes the
 * screen.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProductTypeAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractPaymentEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectTypeModel
import com.dalrerel.cloudcoach.business.contract.viewmodel.CreatContractViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_activity_contract_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity serves as the view model's view through four callback interfaces: product lists,
 * payment types, the contract number and the add result.
 */
class CreatContractActivity : BaseActivity(), LoadListView<ContractProjectTypeModel>, RefreshItemView<ContractPaymentEntity>, LoadAuditView, AddView {
    var manager: LinearLayoutManager? = null

    /**
     * Created on first use, which is when initView attaches it to listView.
     */
    private val creatContractAdapter: ContractProductTypeAdapter by lazy {
        ContractProductTypeAdapter(this)
    }

    private val creatContractViewModel: CreatContractViewModel by lazy {
        CreatContractViewModel(this)
    }

    /**
     * Called after the add request succeeds; OnBackRefreshContractItem is posted before finish so
     * subscribers can reload their contract list.
     */
    override fun onAddSuccess(result: Any?) {
        AppManager.showCommDialogMessage(this, "创建合同成功！")
        EventBus.getDefault().post(Event.OnBackRefreshContractItem())
        finish()
    }

    override fun onAddFail(msg: String?) {
        AppManager.showCommDialogMessage(this, "$msg")
    }

    /**
     * Receives the chosen project's products. productList keeps the raw entries, which the
     * selection callback walks by index, while the adapter gets a copy with a footer row appended.
     * A non-null empty result leaves the adapter empty so submit reports no product; a null result
     * still yields a list holding only the footer.
     */
    override fun loadComplete(result: MutableList<ContractProjectTypeModel>?) {
        productList.clear()
        result?.let {
            it.forEach {
                productList.add(it)
            }
        }
        val dataList = arrayListOf<ContractProjectTypeModel>()
        if (result != null && result.isEmpty()) {
            creatContractAdapter.setDataList(result)
        } else {
            result?.forEach {
                dataList.add(it)
            }
            val model = ContractProjectTypeModel()
            model.isFooter = true
            dataList.add(model)
            creatContractAdapter.setDataList(dataList)
        }
    }

    /**
     * Both lists are emptied, so products of an earlier project cannot be submitted after a failed
     * load.
     */
    override fun loadFail(message: String?) {
        productList.clear()
        creatContractAdapter.setDataList(arrayListOf<ContractProjectTypeModel>())
        AppManager.showCommDialogMessage(this, "$message")
    }

    override fun loadAuditComplete(result: String?) {
        // A null result is treated as no code, so the field stays editable.
        isCode = result ?: ""
        // A code from the server goes to both the form and the map and locks the field; submit
        // later copies the field text back over the map entry.
        if (isCode != "") {
            detailBodyView.setValue("contractnum", "$result")
            contractdataMap.put("contractnum", "$result")
            detailBodyView.getEditText("contractnum")?.isEnabled = false
        } else {
            detailBodyView.setValue("contractnum", "")
            detailBodyView.getEditText("contractnum")?.isEnabled = true
            contractdataMap.put("contractnum", "")
        }
    }

    override fun loadAuditshFail(msg: String?) {
    }

    /**
     * Payment types in the order received; refreshComplete only appends, so the dialog items and
     * statusPosition index into everything delivered so far.
     */
    private var contractTypeList: ArrayList<ContractPaymentEntity.DataEntity> = arrayListOf()
    override fun refreshComplete(result: ContractPaymentEntity?) {
        result?.let {
            it.data?.forEach {
                contractTypeList.add(it)
            }
        }
    }

    override fun refreshFail(message: String?) {
    }

    /**
     * Top-level contract fields, sent as the single element of contractdataList; keys come from
     * the project event, the payment dialog, the product callback, the contract number and the
     * submit handler.
     */
    var contractdataMap = HashMap<String, Any>()
    var gatherdataMap = HashMap<String, Any>()
    /**
     * Products of the current project without the footer row; the selection callback indexes into
     * it by adapter position.
     */
    var productList: ArrayList<ContractProjectTypeModel> = arrayListOf()
    /**
     * One map per checked product, rebuilt on each submit.
     */
    var productDataList: ArrayList<HashMap<String, Any>> = arrayListOf()
    var contractdataList: ArrayList<HashMap<String, Any>> = arrayListOf()
    /**
     * Contract number from the server, or empty when none was given.
     */
    var isCode: String = ""

    /**
     * Builds the title bar, the form and the product list, wires their listeners, and ends by
     * starting the two loads.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "创建合同"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)

        rightButton.setOnClickListener {
            val checkData = detailBodyView.checkMustFill()
            if (!TextUtils.isEmpty(checkData)) {
                AppManager.showCommDialogMessage(this, checkData)
                return@setOnClickListener
            }
            // The returned map is not used; each field below calls getData again.
            getSaveData()
            // Form values are copied as strings; entries set earlier from other sources, such as
            // payid or proid, stay in place.
            contractdataMap.put("contracttitle", "${detailBodyView.getData()["contracttitle"]}")
            contractdataMap.put("begintime", "${detailBodyView.getData()["begintime"]}")
            contractdataMap.put("endtime", "${detailBodyView.getData()["endtime"]}")
            contractdataMap.put("department", "${detailBodyView.getData()["department"]}")
            contractdataMap.put("remark", "${detailBodyView.getData()["remark"]}")
            contractdataMap.put("contractnum", "${detailBodyView.getData()["contractnum"]}")
            // The list is rebuilt on every tap, so it holds the map only once.
            contractdataList.clear()
            contractdataList.add(contractdataMap)
            // The adapter list includes the footer row, so it is empty only after a project
            // returned no products.
            var list = creatContractAdapter.dataList
            if (list != null && list.size == 0) {
                AppManager.showCommDialogMessage(this, "产品不能为空！")
                return@setOnClickListener
            }
            productDataList.clear()
            list!!.forEach { model ->
                var maps = HashMap<String, Any>()
                // Only checked entries become request maps, and amount is sent under the key
                // money.
                if (model.isChecked) {
                    maps.put("type_id", "${model.type_id}")
                    maps.put("type", "${model.type}")
                    maps.put("money", "${model.amount}")
                    maps.put("audittime_str", "${model.audittime_str}")
                    maps.put("create_name", "${model.create_name}")
                    maps.put("number", "${model.number}")
                    maps.put("type_name", "${model.type_name}")
                    maps.put("addtime_str", "${model.addtime_str}")
                    productDataList.add(maps)
                }
            }
            // The footer keeps the list above non-empty, so a list with no checked product is
            // stopped here.
            if (productDataList.isEmpty()) {
                AppManager.showCommDialogMessage(this, "产品不能为空！")
                return@setOnClickListener
            }
            // The three collections go to the view model in one call; the outcome comes back
            // through onAddSuccess or onAddFail.
            creatContractViewModel.addContractData(contractdataList, gatherdataMap, productDataList)
        }
        backButton.setOnClickListener {
            finish()
        }
        // The keys registered here are the ones later passed to setValue, getEditText and getData
        // and matched in the click handler.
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
        // The department defaults to the name stored in Preference.
        var mPreference = Preference.getInstance(this)
        var departmentName = mPreference.departmentName
        detailBodyView.setValue("department", departmentName)
        // The amount field is read-only; only the product selection callback fills it.
        detailBodyView.getRightTextView("contractamount")?.visibility = View.GONE
        detailBodyView.getEditText("contractamount")?.isEnabled = false
        detailBodyView.hideMoreButton()
        // The clicked view's tag carries the row's FieldDescEntity, whose filedName picks the
        // action; clicks on other fields do nothing here.
        detailBodyView.setOnClickListener {
            when ((it.tag as FieldDescEntity).filedName) {
                "begintime" -> {
                    selectTimeDialog(true)
                }
                "endtime" -> {
                    selectTimeDialog(false)
                }
                "proname" -> {
                    // The chosen project comes back as an OnCreatContractSelectItem event, not as
                    // an activity result.
                    ActivityUtils.startActivity(ContractSelectProjectListActivity::class.java, 0, 0)
                }
                "paymenttype" -> {
                    // Items keep the order of contractTypeList, so the dialog's index refers to
                    // both lists alike.
                    val mList = arrayListOf<String>()
                    contractTypeList.forEach {
                        mList.add(it.pay_name.toString())
                    }
                    MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择项目阶段")
                        .items(mList)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(statusPosition) { dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence? ->
                            detailBodyView.setValue("paymenttype", "$text")
                            // Remembered so that reopening the dialog preselects the last choice.
                            statusPosition = which
                            // The choice is matched back by name; if two types share a name, the
                            // later one's id and name are kept.
                            contractTypeList.forEach {
                                if (it.pay_name == "$text") {
                                    contractdataMap["payid"] = "${it.pay_id}"
                                    contractdataMap["returnstatus"] = "${it.pay_name}"
                                }
                            }
                            false
                        }.build().show()
                }
            }
        }
        //产品
        this.manager = LinearLayoutManager(this)
        this.manager!!.orientation = LinearLayoutManager.VERTICAL
        listView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        listView.layoutManager = this.manager
        listView.adapter = creatContractAdapter
        creatContractAdapter.setCallBack(object : ContractProductTypeAdapter.CallBack {
            // Runs when a product row is tapped. An entry of productList stays checked only if it
            // is at pos and already checked; every other entry is unchecked. While item is
            // checked, unchecked entries sharing its association value get isSssociation set. The
            // adapter gets back the same objects plus a fresh footer. For example, with three
            // products where entry 1 is checked and pos is 1, entries 0 and 2 end unchecked and
            // the contract amount becomes entry 1's amount.
            override fun praise(pos: Int, isSelect: Boolean, item: ContractProjectTypeModel) {
                var paramsModel = arrayListOf<ContractProjectTypeModel>()
                paramsModel.clear()
                // Count of real products; the amount loop stops before the footer appended at
                // index mconution.
                var mconution = productList.size
                productList.forEachIndexed { index, model ->
                    if (model.isChecked && pos == index) {
                        model.isChecked = true
                    } else {
                        model.isChecked = false
                        model.isSssociation = false
                        if (item.association == model.association && item.isChecked) {
                            model.isSssociation = true
                        }
                    }
                    paramsModel.add(model)
                }
                var model = ContractProjectTypeModel()
                model.isFooter = true
                paramsModel.add(model)
                // Ends as the amount of the last checked product, or stays empty when none is
                // checked.
                var mamount: String? = ""
                for (i in 0 until mconution) {
                    if (paramsModel.get(i).isChecked) {
                        mamount = paramsModel.get(i).amount
                    }
                }
                // The amount goes to the form, the request map and the adapter together.
                detailBodyView.setValue("contractamount", "$mamount")
                contractdataMap.put("contractamount", "$mamount")
                creatContractAdapter.moreMoney = "$mamount"
                creatContractAdapter.setDataList(paramsModel)
                creatContractAdapter.notifyDataSetChanged()
            }
        })
        startLoad()
    }

    /**
     * 选择时间的弹框
     */
    private fun selectTimeDialog(isBegain: Boolean) {
        // The picker shows year, month and day only; DateUtils formats the chosen date, which is
        // written to the begin or end field for submit to read back.
        TimePickerBuilder(this) { data, view ->
            val datetime = DateUtils.dataConverTime(data)
            if (isBegain) {
                detailBodyView.setValue("begintime", datetime)
            } else {
                detailBodyView.setValue("endtime", datetime)
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false))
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
                .isDialog(false)
                .build()
                .show()
    }

    /**
     * Returns the form's current values, keyed by the field names added in initView.
     */
    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    /**
     * Index of the last chosen payment type; 0 before any choice.
     */
    var statusPosition = 0
    /**
     * Requests the contract number and the payment types; initView calls this once when it
     * finishes.
     */
    override fun startLoad() {
        this.creatContractViewModel.getContractNumberData()
        this.creatContractViewModel.getContractType()
    }

    //选择项目后回来
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatContractSelectItem(event: Event.OnCreatContractSelectItem) {
        // Delivered on the main thread after a project is picked; the project name also becomes
        // the default contract title, and the project's products are requested by proid.
        detailBodyView.setValue("proname", event.item.name)
        detailBodyView.setValue("clientname", event.item.client_name)
        detailBodyView.setValue("contracttitle", event.item.name)
        this.creatContractViewModel.getproductData(event.item.proid.toString())
        // Project and client ids are kept only in contractdataMap, not in the form.
        contractdataMap.put("proid", "${event.item.proid}")
        contractdataMap.put("clientid", "${event.item.client_id}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackProductSelectItem(event: Event.OnBackProductSelectItem) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProductSelectItem(event: Event.OnProductSelectItem) {

    }

    companion object {
        private const val PRODUCT_SELECT: Int = 1
    }

    /**
     * Layout whose views are reached through the kotlinx synthetic import.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_contract_add
    }
}
