/*
 * Lets the user edit an existing client invoice, then save or submit it. The invoice ID comes from
 * the intent extras, and CreatInvoiceViewModel loads the invoice. refreshComplete then fills the
 * form (client, invoice type, department, remark) and three RecyclerViews: product rows, invoice
 * information and send address. Each adapter list starts with a header model at index 0, followed
 * by data rows, and the size checks and get(1) reads rely on that layout. Product rows are added,
 * edited and deleted through a dialog, and each change recomputes the total shown by the product
 * adapter. Client, information and address choices come back as EventBus events. Save or submit
 * validates the form, builds a header map plus one map per item, and passes them to
 * updateInvoiceData.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceInformationAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceSendAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatMakeInvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.model.EditeInvoiceNewDetailEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectNewProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_activity_creat_client_invoice_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Serves as the view for CreatInvoiceViewModel through five callback interfaces. The invoice
 * detail arrives in refreshComplete(EditeInvoiceNewDetailEntity) and invoice types arrive in
 * loadComplete. refreshListComplete casts its items to information models, and
 * refreshComplete(list) casts its items to address models. onAddSuccess and onAddFail report the
 * result of the update.
 */
class EditeCreatClientInvoiceActivity : BaseActivity(),RefreshItemView<EditeInvoiceNewDetailEntity>,LoadItemView<InvoiceTypeEntity>, RefreshListView<Any?>, RefreshItemListView<Any?>,
    AddView {

    companion object{
        private const val PRODUCT_SELECT = 0X01
    }

    /**
     * Adapter for the product rows. It is always given addInvoiceProductList itself through
     * setDataList after each change, and its moreMoney receives the formatted total as text.
     */
    private val creatMakeInvoiceProductAdapter: CreatMakeInvoiceProductAdapter by lazy {
        CreatMakeInvoiceProductAdapter(
            this
        )
    }

    /**
     * Adapter for the information rows: a header row, plus at most one chosen entry as row 1,
     * which save reads as the invoice information id.
     */
    private val creatInvoiceInformationAdapter: CreatInvoiceInformationAdapter by lazy {
        CreatInvoiceInformationAdapter(
            this
        )
    }

    /**
     * Adapter for the address rows: a header row, plus at most one chosen address as row 1, which
     * save reads as the address id.
     */
    private val creatInvoiceSendAdapter: CreatInvoiceSendAdapter by lazy {
        CreatInvoiceSendAdapter(
            this
        )
    }

    /**
     * Created lazily with this activity as its view. All data requests in this activity go through
     * it: invoice types, the invoice detail, information and address lists, and the final update.
     */
    private val creatInvoiceViewModel:CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    var invoiceProductManager:LinearLayoutManager?=null
    var informationManager:LinearLayoutManager?=null
    var sendManager:LinearLayoutManager?=null

    /**
     * Header map sent on save or submit. "types" is set when the invoice loads and when a type is
     * picked, and "clientid" is set when a new client is picked. The other keys are filled in
     * addInvoiceDataWithType just before sending.
     */
    var invoicedataMap=HashMap<String,Any>()
    var invoicedataList=ArrayList<HashMap<String,Any>>()
    /**
     * Filled by loadComplete. The type dialog maps it to name and id lists in the same order, so a
     * chosen index selects matching entries in both.
     */
    private var invoiceTypeList = ArrayList<InvoiceTypeEntity.ListEntity>()
    /**
     * Preselected index in the type dialog; starts at 0 and takes the index of each later pick.
     */
    var invoiceTypePosition = 0
    var selectProductList=ArrayList<InvoiceSelectNewProductModel>()
    var isCode: String? = "0"

    var productList=ArrayList<InvoiceSelectNewProductModel>()
    /**
     * Product rows in display order, with the header model first. Because the adapter gets this
     * same list, an adapter position passed to the edit or delete callback is also the index into
     * this list.
     */
    var addInvoiceProductList=ArrayList<AddInvoiceProductModel>()

    var selectItem: InvoiceSelectNewProductModel? = null
    var selectIndex = 0

    /**
     * Full information list from the latest load. It is handed to InvoiceInformationListActivity
     * when the header is tapped, while the adapter shows only the header and one entry.
     */
    var informationList=ArrayList<InvoiceSelectInformationModel>()

    /**
     * Full address list from the latest load. It is handed to InvoiceAddressListActivity, and its
     * size decides whether save sends adapter row 1 or "0" as addrid.
     */
    var sendList=ArrayList<InvoiceSelectSendModel>()

    /**
     * Set in getData from the intent extras. It is used to load the invoice, forwarded to the
     * address list screen, and sent back as "invoiceid".
     */
    var invoiceID: String? = ""

    /**
     * Comes from the loaded invoice and is replaced when a client is picked. Information and
     * address requests use it, and so do the screens opened from the list headers.
     */
    var clientid: String? = ""

    var projectid: String? = ""

    /**
     * Id of the information entry saved with the invoice. refreshComplete shows only the loaded
     * entry whose id equals this value.
     */
    var invoicemsg: String? = ""

    /**
     * Type code read from the loaded invoice and copied into invoicedataMap["types"]. Save
     * compares it with "2" and "4" to decide whether an address is required.
     */
    var types: String? = ""

    /**
     * Fills the screen from a loaded invoice: the form values, the product rows and their total,
     * the information entry matching invoicemsg, and the first address of the address list.
     */
    override fun refreshComplete(t: EditeInvoiceNewDetailEntity?) {

        // Calling toString on a null value yields the text "null", so a missing clientid or
        // invoicemsg is stored as that text rather than failing.
        clientid=t?.invoicedata?.clientid.toString()

        invoicemsg=t?.invoicedata?.invoicemsg.toString()

        // Round-trips invoicedata through JSON to read its fields by JSON key. That is why the
        // form is filled from keys such as client_name and fptype, which differ from the form's
        // own keys.
        val  dataMap = JSONExtension.parseMap(JSONExtension.toJSONString(t?.invoicedata))


        detailBodyView.setValue("clientname",dataMap["client_name"].toString())
        types = dataMap["types"].toString()
        invoicedataMap["types"]=types.toString()
        detailBodyView.setValue("invoicetype",dataMap["fptype"].toString())
        detailBodyView.setValue("idepartment",dataMap["idepartment"].toString())
        detailBodyView.setValue("iremark",dataMap["iremark"].toString())

        productList.clear()
        var list= t?.invoicedata_item
        var product_size=list?.size ?: 0
        // The header model goes in before the items, so loaded item i ends up at list index i + 1,
        // matching the adapter positions used by edit and delete.
        val addInvoiceModel = AddInvoiceProductModel()
        addInvoiceModel.isProductHeader = true
        addInvoiceProductList.add(addInvoiceModel)
        if (product_size>0){
            for (i in 0 until product_size){
                var product = list?.get(i)

                val addInvoiceProductModel = AddInvoiceProductModel()
                addInvoiceProductModel.name = product?.name
                addInvoiceProductModel.guige = product?.guige
                addInvoiceProductModel.rate = product?.rate
                addInvoiceProductModel.amount = product?.amount
                addInvoiceProductModel.num = product?.num
                addInvoiceProductModel.unit = product?.unit
                addInvoiceProductModel.price = product?.price
                addInvoiceProductList.add(addInvoiceProductModel)
            }
        }


        //通过计算页面金额
        //增加计算框的回显

        val tempList = ArrayList<AddInvoiceProductModel>()
        var size = addInvoiceProductList.size
        if (addInvoiceProductList.size != 0) {
            if (size > 0) {
                for (i in 0 until size) {
                    val addModel = addInvoiceProductList[i]
                    addModel.amount = addModel.amount
                    tempList.add(addModel)
                }
            }
            var money = 0.0

            for (item in tempList) {
                if (item.isProductHeader == false) {
                    //金额一定不能为空
                    money += item.amount.toString().toDouble()
                }
            }
            var moneyStr = String.format("%.6f", money)
            if (tempList.size == 0) {
                moneyStr = "0"
            }
            // iamount is set here from the loaded items and is recomputed from the current rows
            // on save or submit.
            invoicedataMap["iamount"] = moneyStr
            creatMakeInvoiceProductAdapter.moreMoney = moneyStr
            creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
        }

        //发票信息
        var informationRepeatList=t?.invoicedata_msgshot
        informationList.clear()
        // Keeps the full loaded list when it is an ArrayList, otherwise an empty list. The header
        // model is built separately and is not part of informationList.
        informationList= (informationRepeatList as? ArrayList<InvoiceSelectInformationModel>) ?: ArrayList()
        var informationTempList = ArrayList<InvoiceSelectInformationModel>()
        var informationModel = InvoiceSelectInformationModel()
        informationModel.isInformationHeader = true
        var informationSize=informationRepeatList?.size
        // isAddInformation is true only for a non-null empty list, and a null list leaves it
        // false. The header tap handler uses this flag to choose between the add screen and the
        // selection list.
        if (informationRepeatList != null && informationRepeatList.isEmpty()) {
            informationModel.isAddInformation = true
        } else {
            informationModel.isAddInformation = false
        }
        informationTempList.add(informationModel)

        if (informationRepeatList.isNullOrEmpty()){
            creatInvoiceInformationAdapter.setDataList(informationTempList)
        }else{
            if (informationSize != null && informationSize > 0) {
                for (i in 0 until informationSize) {
                    var information = informationRepeatList?.get(i)

                    // Only entries whose id equals invoicemsg are added after the header. If none
                    // match, the adapter holds just the header, and save then stops with a message
                    // asking for invoice information.
                    if (information?.id == invoicemsg ){
                        informationTempList.add(information!!)
                    }
                }
            }
            creatInvoiceInformationAdapter.setDataList(informationTempList)
        }


        //寄送地址

        var sendRepateList=t?.invoicedata_addrshot
        sendList.clear()
        // Same handling as the information list: sendList keeps everything loaded, and isAddSend
        // is true only for a non-null empty list.
        sendList= (sendRepateList as? ArrayList<InvoiceSelectSendModel>) ?: ArrayList()
        var sendTempList = ArrayList<InvoiceSelectSendModel>()
        var sendModel = InvoiceSelectSendModel()
        sendModel.isSendHeader = true
        var sendSize=sendRepateList?.size
        if (sendRepateList != null && sendRepateList.isEmpty()) {
            sendModel.isAddSend = true
        } else {
            sendModel.isAddSend = false
        }
        sendTempList.add(sendModel)

        if (sendRepateList.isNullOrEmpty()){
            creatInvoiceSendAdapter.setDataList(sendTempList)
        }else{
            if (sendSize != null && sendSize > 0) {
                for (i in 0 until sendSize) {
                    var send = sendRepateList?.get(i)

                    // Only the address at index 0 is shown after the header; any other addresses
                    // stay only in sendList.
                    if (i == 0) {
                        sendTempList.add(send!!)
                    }
                }
            }

            creatInvoiceSendAdapter.setDataList(sendTempList)
        }


    }

    /**
     * Shows a success message, posts OnBackRefreshInvoiceList on the default EventBus, and closes
     * this screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Replaces informationList with a freshly loaded list. Each item is cast to
     * InvoiceSelectInformationModel, so an item of another type throws. The adapter then shows the
     * header plus the first entry; an empty list instead shows a header with isAddInformation
     * true.
     */
    override fun refreshListComplete(list: MutableList<Any?>?) {
        informationList.clear()
        if (list != null){
            for (item in list) {
                item as InvoiceSelectInformationModel
                informationList.add(item)
            }
        }

        var informationTempList = ArrayList<InvoiceSelectInformationModel>()
        var informationModel = InvoiceSelectInformationModel()
        informationModel.isInformationHeader = true
        var informationSize=list?.size
        if (list != null && list.isEmpty()) {
            informationModel.isAddInformation = true
        } else {
            informationModel.isAddInformation = false
        }
        informationTempList.add(informationModel)

        if (list.isNullOrEmpty()){
            creatInvoiceInformationAdapter.setDataList(informationTempList)
        }else{
            if (informationSize != null && informationSize > 0) {
                for (i in 0 until informationSize) {
                    var information = list?.get(i) as InvoiceSelectInformationModel?

                    if (i == 0) {
                        // Only index 0 is added, so after a reload row 1 is the first entry of the
                        // new list, not the entry that was chosen before.
                        informationTempList.add(information!!)
                    }
                }
            }

            creatInvoiceInformationAdapter.setDataList(informationTempList)
        }


    }

    /**
     * Replaces sendList with a freshly loaded list, casting each item to InvoiceSelectSendModel.
     * It then shows the header plus only the first address; an empty list yields a header with
     * isAddSend true, so tapping it opens the add-address screen.
     */
    override fun refreshComplete(list: MutableList<Any?>?) {
        sendList.clear()
        if (list != null){
            for (item in list) {
                item as InvoiceSelectSendModel
                sendList.add(item)
            }
        }

        var sendTempList = ArrayList<InvoiceSelectSendModel>()
        var sendModel = InvoiceSelectSendModel()
        sendModel.isSendHeader = true
        var sendSize=list?.size
        if (list != null && list.isEmpty()) {
            sendModel.isAddSend = true
        } else {
            sendModel.isAddSend = false
        }
        sendTempList.add(sendModel)

        if (list.isNullOrEmpty()){
            creatInvoiceSendAdapter.setDataList(sendTempList)
        }else{
            if (sendSize != null && sendSize > 0) {
                for (i in 0 until sendSize) {
                    var send = list?.get(i) as InvoiceSelectSendModel?
                    if (i == 0) {
                        sendTempList.add(send!!)
                    }
                }
            }

            creatInvoiceSendAdapter.setDataList(sendTempList)
        }
    }

    /**
     * Appends each loaded type to invoiceTypeList in order. Until this runs, the type dialog opens
     * with no items.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        t?.let {
            it.data?.let { data ->
                for (item in data) {
                    invoiceTypeList.add(item)
                }
            }
        }
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun refreshFail(t: String?) {
    }

    /**
     * Sets up the title bar, the save and submit buttons, the form fields and the three lists,
     * then calls getData before startLoad. That order matters because the detail request reads
     * invoiceID.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "编辑客户发票"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)

        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE
        onlySaveButton.setOnClickListener {
            // Save and submit share one path; the only difference is the isapprove value, which is
            // "0" for save and "1" for submit.
            addInvoiceDataWithType("save")

        }
        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")

        }
        backButton.setOnClickListener {
            finish()
        }

        // The form keys "clientname", "invoicetype", "idepartment" and "iremark" are the same keys
        // refreshComplete fills and detailBodyView.getData returns when saving.
        detailBodyView.addItem(
            "clientname",
            "客户",
            "请选择客户",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "invoicetype",
            "开票类型",
            "请选择开票类型",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem("idepartment", "部门", "部门", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("iremark", "备注", "备注", false, DetailBodyEditView.Type.TEXT)
        val departmentName = Preference.getInstance(this).departmentName
        // Shows the department stored in preferences at first; refreshComplete later overwrites it
        // with the department of the loaded invoice.
        detailBodyView.setValue("idepartment",departmentName)
        detailBodyView.getRightView("clientname")?.visibility = View.VISIBLE
        detailBodyView.getRightView("idepartment")?.visibility = View.GONE
        detailBodyView.hideMoreButton()
        // Each tapped field carries its FieldDescEntity as the view tag. "clientname" opens
        // SelectedClientListActivity, whose choice comes back through OnClientItem, and
        // "invoicetype" opens a single-choice dialog. Taps on other fields do nothing.
        detailBodyView.setOnClickListener {
            val fieldDescEntity = it.tag as FieldDescEntity
            if (fieldDescEntity.filedName == "clientname") {
                val intent = Intent()
                intent.setClass(this@EditeCreatClientInvoiceActivity, SelectedClientListActivity::class.java)
                startActivity(intent)
            } else if (fieldDescEntity.filedName == "invoicetype") {
                val itemList = invoiceTypeList.mapTo(java.util.ArrayList()) { it.name }
                val idList = invoiceTypeList.mapTo(java.util.ArrayList()) { it.id }

                MaterialDialog.Builder(this@EditeCreatClientInvoiceActivity)
                    .cancelable(false)
                    .title("请选择开票类型")
                    .items(itemList)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(
                        invoiceTypePosition
                    ) { dialog, itemView, which, text ->
                        invoiceTypePosition = which
                        // A pick stores the type id in "types" and reloads the information list
                        // for the current client and that type. The new list then arrives through
                        // refreshListComplete, replacing the shown entry.
                        val typeId = idList[which]
                        invoicedataMap["types"] = typeId.toString()
                        //根据开票类型的不同切换获取不同的基础信息相关内容
                        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(), typeId.toString())
                        detailBodyView.setValue("invoicetype", text.toString())
                        false
                    }
                    .build()
                    .show()

            }
        }

        // Product list: a vertical layout with dividers, plus a callback for adding, deleting and
        // editing rows.
        invoiceProductManager= LinearLayoutManager(this)
        invoiceProductManager?.orientation= LinearLayoutManager.VERTICAL
        invoiceProjectListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        invoiceProjectListView.layoutManager=invoiceProductManager
        invoiceProjectListView.adapter=creatMakeInvoiceProductAdapter
        creatMakeInvoiceProductAdapter.setCallBack(object : CreatMakeInvoiceProductAdapter.CallBack{
            // Opens a dialog to add an item. Its required labels are colored, the entries are
            // checked, and a valid entry is appended as a new row before the total is recomputed.
            override fun clickAddButton() {
                val view: View? = LayoutInflater.from(this@EditeCreatClientInvoiceActivity)
                    .inflate(R.layout.ch_add_invoice_project_view, null)
                val dismissDialog: TextView? = view?.findViewById(R.id.dismissDialog)
                val sendBackButton: TextView? = view?.findViewById(R.id.sendBackButton)
                val inputProject: TextView? = view?.findViewById(R.id.inputProject)
                val inputGuide: TextView? = view?.findViewById(R.id.inputGuide)
                val inputUnit: TextView? = view?.findViewById(R.id.inputUnit)
                val inputNum: TextView? = view?.findViewById(R.id.inputNum)
                val inputPrice: TextView? = view?.findViewById(R.id.inputPrice)
                val inputInvoiceMoney: TextView? = view?.findViewById(R.id.inputInvoiceMoney)
                val inputRate: TextView? = view?.findViewById(R.id.inputRate)

                //设置必填
                val textProject = view?.findViewById<TextView>(R.id.inputProjectTextView)
                var textProjectStr = textProject?.text
                var spannableProjectString = SpannableString(textProjectStr)
                val ambProject = ForegroundColorSpan(Color.BLACK)
                // Marks the label as required: its first 4 characters stay black and the rest
                // turns red. The label text must be at least 4 characters long for these offsets.
                spannableProjectString.setSpan(ambProject, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textProjectStr != null) {
                    spannableProjectString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        4,
                        textProjectStr.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                textProject?.text = spannableProjectString

                var textInvoice = view?.findViewById<TextView>(R.id.invoiceMoney)?.text
                var spannableInvoiceString = SpannableString(textInvoice)
                val ambInvoiceString = ForegroundColorSpan(Color.BLACK)
                // Same coloring for the amount label, with its first 7 characters kept black, so
                // that label must be at least 7 characters long.
                spannableInvoiceString.setSpan(ambInvoiceString, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textInvoice != null) {
                    spannableInvoiceString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        7,
                        textInvoice.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                view?.findViewById<TextView>(R.id.invoiceMoney)?.text = spannableInvoiceString

                var textProjectStrRate = view?.findViewById<TextView>(R.id.rate)?.text
                var spannableProjectStringRate = SpannableString(textProjectStrRate)
                val ambProjectRate = ForegroundColorSpan(Color.BLACK)
                // Same coloring for the rate label, with its first 2 characters kept black.
                spannableProjectStringRate.setSpan(ambProjectRate, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textProjectStrRate != null) {
                    spannableProjectStringRate.setSpan(
                        ForegroundColorSpan(Color.RED),
                        2,
                        textProjectStrRate.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                view?.findViewById<TextView>(R.id.rate)?.text = spannableProjectStringRate

                sendBackButton?.text = "确定"
                // The dialog cannot be cancelled by touching outside it; it closes only through
                // dismissDialog or a confirm that passes every check.
                val dialog = MaterialDialog.Builder(this@EditeCreatClientInvoiceActivity)
                    .customView(view!!, false)
                    .cancelable(false)
                    .show()
                dismissDialog?.setOnClickListener {
                    dialog .dismiss()
                }
                sendBackButton?.setOnClickListener{
                    // Checks run in this order: item name, amount, amount not "0", amount a number,
                    // then rate. The first failure shows a message and keeps the dialog open.
                    if (inputProject?.text?.isEmpty() == true) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票项目不能为空！")
                        return@setOnClickListener
                    }
                    if (inputInvoiceMoney?.text?.isEmpty() == true) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票金额不能为空！")
                        return@setOnClickListener
                    }
                    // The empty case has already returned above, so the field holds text here.
                    // Only the exact text "0" is rejected: "0.0" or "00" pass this check and the
                    // numeric check below.
                    var moneyText = inputInvoiceMoney?.text.toString()
                    if (moneyText.isEmpty()) {
                        moneyText = "0"
                    }
                    if (moneyText.length > 0 && moneyText == "0") {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票金额不能为0！")
                        return@setOnClickListener
                    }
                    if (moneyText.toDoubleOrNull() == null) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票金额格式不正确！")
                        return@setOnClickListener
                    }
                    if (inputRate?.text?.isEmpty() == true) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "税率不能为空！")
                        return@setOnClickListener
                    }
                    var addInvoiceProductModel = AddInvoiceProductModel()
                    addInvoiceProductModel.name = inputProject?.text.toString()
                    addInvoiceProductModel.guige = inputGuide?.text.toString()
                    addInvoiceProductModel.unit = inputUnit?.text.toString()
                    addInvoiceProductModel.num = inputNum?.text.toString()
                    addInvoiceProductModel.price = inputPrice?.text.toString()
                    addInvoiceProductModel.amount = inputInvoiceMoney?.text.toString()
                    addInvoiceProductModel.rate = inputRate?.text.toString()

                    // The new row is appended after the existing ones, and the total is recomputed
                    // over every non-header row. Example: existing 100 plus new 50 gives
                    // "150.000000".
                    addInvoiceProductList.add(addInvoiceProductModel)
                    creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                    var money = 0.00
                    for (item in addInvoiceProductList){
                        //排除
                        if (item.isProductHeader == false){
                            money += item.amount.toString().toDouble()
                        }
                    }
                    var moneyStr = String.format("%.6f", money)
                    creatMakeInvoiceProductAdapter.moreMoney = moneyStr
                    dialog .dismiss()
                }
            }

            override fun clickDelegateButton(index: Int, item: AddInvoiceProductModel) {
                // index is the adapter position, which equals the list index because the header
                // sits at index 0 in both. After removal, the rows after it shift down by one.
                this@EditeCreatClientInvoiceActivity.addInvoiceProductList.removeAt(index)
                creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)

                //计算金额总额
                var money = 0.00
                for (item in addInvoiceProductList){
                    //排除
                    if (item.isProductHeader == false){
                        money += item.amount.toString().toDouble()
                    }
                }
                // Recomputed total after the removal; deleting the only item leaves just the
                // header and "0.000000".
                var moneyStr = String.format("%.6f", money)
                creatMakeInvoiceProductAdapter.moreMoney = moneyStr
            }

            override fun clickEditeButton(index: Int, item: AddInvoiceProductModel) {
                // Edits an existing row with the same dialog, prefilled from item. The checks run
                // before any field is written, so a failed check leaves item unchanged.
                val view: View? = LayoutInflater.from(this@EditeCreatClientInvoiceActivity)
                    .inflate(R.layout.ch_add_invoice_project_view, null)
                val dismissDialog: TextView? = view?.findViewById(R.id.dismissDialog)
                val sendBackButton: TextView? = view?.findViewById(R.id.sendBackButton)
                val inputProject: TextView? = view?.findViewById(R.id.inputProject)
                inputProject?.text = item.name
                val inputGuide: TextView? = view?.findViewById(R.id.inputGuide)
                inputGuide?.text = item.guige
                val inputUnit: TextView? = view?.findViewById(R.id.inputUnit)
                inputUnit?.text = item.unit
                val inputNum: TextView? = view?.findViewById(R.id.inputNum)
                inputNum?.text = item.num
                val inputPrice: TextView? = view?.findViewById(R.id.inputPrice)
                inputPrice?.text = item.price
                val inputInvoiceMoney: TextView? = view?.findViewById(R.id.inputInvoiceMoney)
                inputInvoiceMoney?.text = item.amount
                val inputRate: TextView? = view?.findViewById(R.id.inputRate)
                inputRate?.text = item.rate

                //设置必填
                val textProject = view?.findViewById<TextView>(R.id.inputProjectTextView)
                var textProjectStr = textProject?.text
                var spannableProjectString = SpannableString(textProjectStr)
                val ambProject = ForegroundColorSpan(Color.BLACK)
                spannableProjectString.setSpan(ambProject, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textProjectStr != null) {
                    spannableProjectString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        4,
                        textProjectStr.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                textProject?.text = spannableProjectString

                var textInvoice = view?.findViewById<TextView>(R.id.invoiceMoney)?.text
                var spannableInvoiceString = SpannableString(textInvoice)
                val ambInvoiceString = ForegroundColorSpan(Color.BLACK)
                spannableInvoiceString.setSpan(ambInvoiceString, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textInvoice != null) {
                    spannableInvoiceString.setSpan(
                        ForegroundColorSpan(Color.RED),
                        7,
                        textInvoice.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                view?.findViewById<TextView>(R.id.invoiceMoney)?.text = spannableInvoiceString

                var textProjectStrRate = view?.findViewById<TextView>(R.id.rate)?.text
                var spannableProjectStringRate = SpannableString(textProjectStrRate)
                val ambProjectRate = ForegroundColorSpan(Color.BLACK)
                spannableProjectStringRate.setSpan(ambProjectRate, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textProjectStrRate != null) {
                    spannableProjectStringRate.setSpan(
                        ForegroundColorSpan(Color.RED),
                        2,
                        textProjectStrRate.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                view?.findViewById<TextView>(R.id.rate)?.text = spannableProjectStringRate

                sendBackButton?.text = "确定"
                val dialog = MaterialDialog.Builder(this@EditeCreatClientInvoiceActivity)
                    .customView(view!!, false)
                    .cancelable(false)
                    .show()
                dismissDialog?.setOnClickListener {
                    dialog .dismiss()
                }
                sendBackButton?.setOnClickListener{
                    if (inputProject?.text?.isEmpty() == true) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票项目不能为空！")
                        return@setOnClickListener
                    }
                    if (inputInvoiceMoney?.text?.isEmpty() == true) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票金额不能为空！")
                        return@setOnClickListener
                    }
                    var moneyText = inputInvoiceMoney?.text.toString()
                    if (moneyText.isEmpty()) {
                        moneyText = "0"
                    }
                    if (moneyText.length > 0 && moneyText == "0") {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票金额不能为0！")
                        return@setOnClickListener
                    }
                    if (moneyText.toDoubleOrNull() == null) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "开票金额格式不正确！")
                        return@setOnClickListener
                    }
                    if (inputRate?.text?.isEmpty() == true) {
                        AppManager.showCommDialogMessage(this@EditeCreatClientInvoiceActivity, "税率不能为空！")
                        return@setOnClickListener
                    }
                    // The new values are written into the same object that the list already holds.
                    item.name = inputProject?.text.toString()
                    item.guige = inputGuide?.text.toString()
                    item.unit = inputUnit?.text.toString()
                    item.num = inputNum?.text.toString()
                    item.price = inputPrice?.text.toString()
                    item.amount = inputInvoiceMoney?.text.toString()
                    item.rate = inputRate?.text.toString()

                    // Removing the item and reinserting that same object at the same index keeps
                    // its position; the list ends up with the same rows in the same order.
                    this@EditeCreatClientInvoiceActivity.addInvoiceProductList.removeAt(index)
                    addInvoiceProductList.add(index,item)

                    var money = 0.00
                    for (itemInside in addInvoiceProductList){
                        //排除
                        if (itemInside.isProductHeader == false){
                            money += itemInside.amount.toString().toDouble()
                        }
                    }
                    var moneyStr = String.format("%.6f", money)
                    creatMakeInvoiceProductAdapter.moreMoney = moneyStr
                    // Unlike the add path, the total is set here before the list is passed to the
                    // adapter again.
                    creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                    dialog .dismiss()
                }


            }


        })

        // Information list: only the header row reacts to taps.
        informationManager= LinearLayoutManager(this)
        informationManager?.orientation= LinearLayoutManager.VERTICAL
        invoiceListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        invoiceListView.layoutManager=informationManager
        invoiceListView.adapter=creatInvoiceInformationAdapter
        creatInvoiceInformationAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val item = creatInvoiceInformationAdapter.dataList?.get(position)
                if (item != null && item.isInformationHeader) {
                    // isAddInformation is set only when the loaded list was empty; it opens the
                    // add screen with the client and the current type.
                    if (item.isAddInformation){

                        val bundle = bundleOf(
                            Constants.CLIENT_ID to clientid.toString(), Constants.CLIENT_NAME to detailBodyView.getValue(
                                "clientname"
                            )
                                .toString(), Constants.INVOICE_TYPE to invoicedataMap["types"].toString()
                        )
                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceAddInformationListActivity::class.java,
                            0,
                            0
                        )
                    }else{
                        // Otherwise the full informationList is passed to the selection screen,
                        // together with the client id, type and client name.
                        val bundle = bundleOf(
                            Constants.INFORMATION_LIST_KEY to informationList,
                            Constants.CLIENT_ID to clientid.toString(), Constants.INVOICE_TYPE to invoicedataMap["types"].toString(), Constants.CLIENT_NAME to detailBodyView.getValue("clientname").toString()
                        )
                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceInformationListActivity::class.java,
                            0,
                            0
                        )
                    }
                }
            }
        })

        // Address list: only the header row reacts to taps.
        sendManager= LinearLayoutManager(this)
        sendManager?.orientation= LinearLayoutManager.VERTICAL
        sendListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        sendListView.layoutManager=sendManager
        sendListView.adapter=creatInvoiceSendAdapter
        creatInvoiceSendAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val item = creatInvoiceSendAdapter.dataList?.get(position)
                if (item != null && item.isSendHeader) {
                    if (item.isAddSend){
                        val bundle = bundleOf(Constants.CLIENT_ID to clientid.toString(), Constants.CLIENT_NAME to detailBodyView.getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle, InvoiceAddAddressActivity::class.java, 0, 0)
                    }else{
                        // The selection screen also gets IS_EDITE_INVOICE "yes" and this invoice's
                        // ID, along with the full sendList.
                        val bundle = bundleOf(Constants.CLIENT_ID to clientid.toString(), Constants.CLIENT_NAME to detailBodyView.getValue("clientname").toString()
                            ,Constants.ADDRESS_LIST_KEY to sendList, Constants.IS_EDITE_INVOICE to "yes", Constants.INVOICE_ID to invoiceID)
                        ActivityUtils.startActivity(bundle, InvoiceAddressListActivity::class.java, 0, 0)
                    }
                }
            }
        })

        getData()
        startLoad()
    }

    /**
     * 保存
     * 提交
     */

    fun addInvoiceDataWithType(rightType: String) {
        //校验
        val mustFill = detailBodyView.checkMustFill()
        // Checks run in this order: required form fields, then a chosen address unless types is
        // "2" or "4", then a chosen information entry. Each failure shows a message and returns
        // without sending. An adapter size of 1 means it holds only its header row.
        if (!TextUtils.isEmpty(mustFill)) {
            AppManager.showCommDialogMessage(this, mustFill)
            return
        }
		if (invoicedataMap["types"] != "2" && invoicedataMap["types"] != "4")  {
			if (creatInvoiceSendAdapter.dataList?.size == 1) {
				AppManager.showCommDialogMessage(this,"请选择寄送信息！")
				return
			}
		}
        if (creatInvoiceInformationAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this,"请选择发票信息！")
            return
        }

        //通过计算页面金额
        var money: Double? = 0.00
        // Recomputes the total from the current rows, formatted with Locale.US so the decimal
        // separator is a dot. Example: 100 and 23.5 give "123.500000". Each amount must parse as a
        // number.
        var size = addInvoiceProductList.size
        if (size > 0) {
            for (i in 0 until size) {
                val addModel = addInvoiceProductList[i]
                if (addModel.isProductHeader == false) {
                    money = addModel.amount?.toDouble()?.plus(money!!)
                }
            }
        }
        invoicedataMap["iamount"] = String.format(Locale.US, "%.6f", money)

        getSaveData()
        invoicedataMap["contractnum"] = ""
        // Department and remark are read directly from the form at save time, so edits made after
        // loading are included.
        invoicedataMap["idepartment"] = detailBodyView.getData()["idepartment"].toString()
        invoicedataMap["iremark"] = detailBodyView.getData()["iremark"].toString()
        // Row 1 is the information entry shown after the header, either loaded or chosen later.
        invoicedataMap["invoicemsgid"] = creatInvoiceInformationAdapter.dataList?.get(1)?.id.toString()
        invoicedataMap["invoiceid"] = invoiceID.toString()
        invoicedataMap["proid"] = ""
        invoicedataMap["invoice_type"] = "4"
        // When the full address list has any entry, the id of adapter row 1 is sent; otherwise
        // addrid is "0".
        if (sendList.size >= 1) {
            invoicedataMap["addrid"] = creatInvoiceSendAdapter.dataList?.get(1)?.id.toString()
        } else {
            invoicedataMap["addrid"] = "0"
        }
        // Any rightType other than "save" is sent as a submit, with isapprove "1".
        if (rightType == "save") {
            invoicedataMap["isapprove"] = "0"
        } else {
            invoicedataMap["isapprove"] = "1"
        }



        invoicedataList.add(invoicedataMap)

        // The contract list is sent empty.
        var contractList = ArrayList<HashMap<String ,Any>>()
        var fp_item = ArrayList<HashMap<String ,Any>>()
        // Each non-header row becomes a map of seven fields, with null fields replaced by "".
        var fp_item_size = addInvoiceProductList.size
        if (fp_item_size > 0) {
            for (i in 0 until fp_item_size) {
                var addModel = addInvoiceProductList.get(i)
                if (addModel.isProductHeader == false) {
                    var itemMap = HashMap<String ,Any>()
                    itemMap["name"] = addModel.name ?: ""
                    itemMap["guige"] = addModel.guige ?: ""
                    itemMap["num"] = addModel.num ?: ""
                    itemMap["price"] = addModel.price ?: ""
                    itemMap["amount"] = addModel.amount ?: ""
                    itemMap["rate"] = addModel.rate ?: ""
                    itemMap["unit"] = addModel.unit ?: ""
                    fp_item.add(itemMap)
                }

            }
        }
        var project = ArrayList<HashMap<String ,Any>>()
        project.add(invoicedataMap)
        // Sends a one-element list holding the header map, the empty contract list, and the item
        // maps.
        creatInvoiceViewModel.updateInvoiceData(project,contractList,fp_item)
    }

    /****
     * 获取传参信息
     */
    private fun getData(){
        // If the extra is missing, toString on the null result gives the text "null", which is
        // then used as the invoice ID.
        invoiceID=intent.extras?.getString(Constants.INVOICE_ID).toString()
    }

    /***
     * 获取保存的数据
     */
    fun getSaveData(): HashMap<String, Any> {
        // Returns the current form values keyed by field name.
        return detailBodyView.getData()
    }

    override fun startLoad() {
        // Requests the invoice types and the detail for invoiceID; their results arrive in
        // loadComplete and in refreshComplete(EditeInvoiceNewDetailEntity).
        creatInvoiceViewModel.getInvoiceType()
        creatInvoiceViewModel.getContractAndProjectInvoiceEditeData(invoiceID)
    }

    override fun getLayoutId(): Int = R.layout.ch_activity_creat_client_invoice_add

    /****
     * 监听选择的客户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientItem(event: Event.OnClientItem) {
        //获取客户的id
        detailBodyView.setValue("clientname", event.item?.name)
        // Picking a client replaces clientid and reloads that client's addresses. It also resets
        // the product rows to a new list holding only a header, with the total text "0", so any
        // items entered for the previous client are dropped.
        invoicedataMap["clientid"] = event.item?.id.toString()
        clientid = event.item?.id.toString()
        invoicedataMap["invoice_type"] = "4"
        detailBodyView.setValue("clientname", event.item?.name, event.item?.id.toString())
        creatInvoiceViewModel.getInfomationAddressData(event.item?.id.toString())
        addInvoiceProductList = ArrayList()
        val addIncoiceProductModel = AddInvoiceProductModel()
        addIncoiceProductModel.isProductHeader = true
        addInvoiceProductList.add(addIncoiceProductModel)
        creatMakeInvoiceProductAdapter.moreMoney = "0"
        creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
    }

    /**
     * 监听返回的发票信息数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem) {
        // The cast throws if the event carries another type. The adapter gets the header plus the
        // chosen entry, which becomes row 1, the row save reads; informationList itself is left
        // unchanged.
        val selectItem = event.item as InvoiceSelectInformationModel
        val selectList = ArrayList<InvoiceSelectInformationModel>()
        val selectInformationModel = InvoiceSelectInformationModel()
        selectInformationModel.isInformationHeader = true
        selectList.add(selectInformationModel)
        selectList.add(selectItem)
        creatInvoiceInformationAdapter.setDataList(selectList)
    }

    /**
     * 监听返回的寄送信息数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem) {
        // Same for addresses: the chosen address becomes adapter row 1, which save sends as addrid
        // when sendList is not empty.
        val selectItem = event.item as InvoiceSelectSendModel
        val selectList = ArrayList<InvoiceSelectSendModel>()
        val selectSendModel = InvoiceSelectSendModel()
        selectSendModel.isSendHeader = true
        selectList.add(selectSendModel)
        selectList.add(selectItem)
        creatInvoiceSendAdapter.setDataList(selectList)
    }

    /****
     * 刷新发票信息列表监听Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData) {
        // Reloads the information list for the current client and the type currently stored in the
        // header map.
        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(), invoicedataMap["types"].toString())
    }

    /***
     * 刷新寄送信息列表监听Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData) {
        // Reloads the address list for the current client; the result shows only its first address
        // after the header.
        creatInvoiceViewModel.getInfomationAddressData(clientid.toString())
    }
}
