/*
 * Loads an existing receivable invoice by the id from the launching intent and shows it in a form
 * and three short lists: products, invoice information and mailing address. The user changes them
 * through child screens, and the edited invoice is sent back through the view model. initView
 * builds the form and lists, getData reads the invoice id, and then startLoad requests the invoice
 * types and the invoice detail; results arrive through the overridden view callbacks, and items
 * picked on child screens come back as EventBus events. Every list this class hands to an adapter
 * begins with a header row, so a size of 1 means nothing is chosen and index 1 is the chosen
 * entry. invoicedataMap collects header fields from the detail callback, the type dialog and the
 * submit step, and addInvoiceDataWithType turns it and the product rows into the update request.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceInformationAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceSendAdapter
import com.dalrerel.cloudcoach.business.invoice.model.EditeInvoiceDetailEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import kotlinx.android.synthetic.main.ch_activity_creat_contract_invoice_add.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view model reports results through these interfaces; the two loadComplete and two
 * refreshComplete overloads are told apart only by their parameter types, so each must keep its
 * exact signature.
 */
class EditeCreatReceivableInvoiceActivity : BaseActivity(), RefreshItemView<EditeInvoiceDetailEntity>, LoadItemView<InvoiceTypeEntity>, LoadListView<Any?>, RefreshListView<Any?>, RefreshItemListView<Any?>, AddView{
    /**
     * Created on first access, which happens in initView; each adapter receives this activity.
     */
    private val creatInvoiceProductAdapter by lazy { CreatInvoiceProductAdapter(this) }
    private val creatInvoiceInformationAdapter by lazy { CreatInvoiceInformationAdapter(this) }
    private val creatInvoiceSendAdapter by lazy { CreatInvoiceSendAdapter(this) }
    /**
     * Receives this activity, which implements the callback interfaces this class declares.
     */
    private val creatInvoiceViewModel by lazy { CreatInvoiceViewModel(this) }
    var productManager: LinearLayoutManager? = null
    var informationManager: LinearLayoutManager? = null
    var sendManager: LinearLayoutManager? = null
    /**
     * Request map for invoice header fields. "clientid" and "types" are set when the detail loads,
     * and "types" is set again when the user picks a type; the remaining keys are written in
     * addInvoiceDataWithType just before the update is sent.
     */
    var invoicedataMap = HashMap<String, Any>()
    var invoicedataList = java.util.ArrayList<HashMap<String, Any>>()
    /**
     * Filled by loadComplete(InvoiceTypeEntity); the type dialog maps names and ids from this same
     * list, so a dialog index picks matching entries in both.
     */
    private var invoiceTypeList = ArrayList<InvoiceTypeEntity.ListEntity>()
    /**
     * Index preselected in the type dialog; it starts at 0, so the first type is marked before any
     * pick, and each pick stores the chosen index here.
     */
    var invoiceTypePosition = 0
    var isCode: String? = "0"
    /**
     * Full product list as last loaded from the detail or the product list callback; it is passed
     * to the product screens as the total set, while the adapter shows the header plus the current
     * rows.
     */
    var productList = ArrayList<InvoiceSelectProductModel>()
    /**
     * Full invoice-information list as last loaded; the adapter shows only its first entry, and
     * the information list screen receives this whole list.
     */
    var informationList = ArrayList<InvoiceSelectInformationModel>()
    /**
     * Full address list as last loaded; it feeds the address list screen, and its size decides at
     * submit whether an address id is read from the adapter.
     */
    var sendList = ArrayList<InvoiceSelectSendModel>()
    /**
     * Assigned with toString() of a nullable value in refreshComplete, so a missing client id
     * becomes the text "null", not Kotlin null.
     */
    var clientid: String? = ""
    var projectid: String? = ""
    var invoicemsg: String? = ""
    /**
     * Read from the intent in getData before startLoad uses it, and sent back as "invoiceid" at
     * submit.
     */
    var invoiceID: String? = ""
    var types: String? = ""
    var paymentID: String? = ""

    companion object {
        private const val PRODUCT_SELECT = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_invoice_add
    }

    /**
     * Both top buttons run addInvoiceDataWithType and differ only in the type string, which
     * becomes isapprove "0" for "save" and "1" otherwise.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "编辑回款发票"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }
        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        backButton.setOnClickListener {
            finish()
        }
        // These keys are the same keys later used with setValue, getValue and getData, for example
        // "iamount" and "taxrate" in refreshComplete and addInvoiceDataWithType, so renaming one
        // means renaming it everywhere.
        detailBodyView.addItem("project_name", "项目名称", "请选择项目", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("client_name", "客户", "请选择项目", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("receivable", "选择回款", "请选择回款", false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("iamount", "开票金额(万元)", "请选择项目", false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("invoicetype", "开票类型", "请选择开票类型", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("taxrate", "税率", "请输入数字", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("idepartment", "部门", "部门", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("iremark", "备注", "备注", false, DetailBodyEditView.Type.TEXT)
        // Preset from the stored preference; refreshComplete later overwrites it with the
        // department from the loaded invoice.
        detailBodyView.setValue("idepartment", Preference.getInstance(this).departmentName)
        detailBodyView.getRightView("client_name")?.visibility = View.GONE
        detailBodyView.getRightView("iamount")?.visibility = View.GONE
        detailBodyView.getRightView("idepartment")?.visibility = View.GONE
        detailBodyView.hideMoreButton()
        // One listener serves the whole form. The clicked view's tag is cast to FieldDescEntity,
        // so a tag of any other type throws ClassCastException, and only the "invoicetype" row
        // reacts.
        detailBodyView.setOnClickListener {
            val fieldDescEntity = it.tag as FieldDescEntity
            if(fieldDescEntity.filedName == "invoicetype"){
                // Names and ids come from the same list in the same order; if the types have not
                // loaded yet, both are empty and the dialog shows no items.
                var invoicetypelist = invoiceTypeList.map { it -> it.name }
                var invoicetypelistid = invoiceTypeList.map { it -> it.id }
                MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择开票类型")
                    .items(invoicetypelist)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(invoiceTypePosition) { _, _, which, text ->
                        invoiceTypePosition = which
                        // which indexes the id list. For example, picking the second name stores
                        // the second type's id as text in invoicedataMap["types"] and reloads
                        // invoice information for that client and type.
                        var invoicetypeshot = invoicetypelistid[which]
                        invoicedataMap["types"] = invoicetypeshot.toString()
                        creatInvoiceViewModel.getInvoiceMsgData(clientid, invoicetypeshot.toString())
                        detailBodyView.setValue("invoicetype", text.toString())
                        false
                    }
                    .build()
                    .show()
            }
        }
        // Each list gets its own manager because a RecyclerView LayoutManager can be attached to
        // only one RecyclerView at a time.
        var manager = LinearLayoutManager(this)
        productManager = manager
        (productManager as LinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
        productListView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        productListView.layoutManager = productManager
        productListView.adapter = creatInvoiceProductAdapter
        // Only the header row reacts to clicks. With isAddProduct set it opens the add screen with
        // the full productList; otherwise it opens the select screen with the shown rows, the full
        // list and an edit flag.
        creatInvoiceProductAdapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                var data = creatInvoiceProductAdapter.dataList?.get(position)
                if(data != null && data.isProductHeader) {
                    if(data.isAddProduct) {
                        var bundle = Bundle()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY,productList)
                        ActivityUtils.startActivity(bundle,InvoiceAddProductListActivity::class.java, 0, 0)
                    } else {
                        var bundle = Bundle()
                        // A shallow copy, so dropping the header below does not remove it from the
                        // adapter's own list.
                        var selectProductList = creatInvoiceProductAdapter.dataList?.let { ArrayList(it) }
                        // 去掉表头，只传产品项
                        selectProductList?.removeFirst()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY,selectProductList as ArrayList<InvoiceSelectProductModel>)
                        bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY,productList)
                        bundle.putString(Constants.IS_EDITE_INVOICE,"yes")
                        ActivityUtils.startActivity(bundle,InvoiceSelectProductListActivity::class.java, 0, 0)
                    }
                }
            }
        })
        manager = LinearLayoutManager(this)
        informationManager = manager
        (informationManager as LinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
        invoiceListView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        invoiceListView.layoutManager = informationManager
        invoiceListView.adapter = creatInvoiceInformationAdapter
        // A header click opens the add-information screen when isAddInformation is set, and
        // otherwise the information list with the full informationList; both screens get the
        // client id, the client name and the current type.
        creatInvoiceInformationAdapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                var data = creatInvoiceInformationAdapter.dataList?.get(position)
                if(data != null && data.isInformationHeader) {
                    if(data.isAddInformation) {
                        var bundle = Bundle()
                        // Read from the map; before the detail loads, a missing key gives null,
                        // which toString() turns into the text "null".
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,detailBodyView.getValue("client_name").toString())
                        // Uses the map's "types", which follows the latest type picked in the
                        // dialog.
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddInformationListActivity::class.java, 0, 0)
                    } else {
                        var bundle = Bundle()
                        bundle.putSerializable(Constants.INFORMATION_LIST_KEY,informationList)
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        bundle.putString(Constants.CLIENT_NAME,detailBodyView.getValue("client_name").toString())
                        ActivityUtils.startActivity(bundle,InvoiceInformationListActivity::class.java, 0, 0)
                    }
                }
            }
        })
        manager = LinearLayoutManager(this)
        sendManager = manager
        (sendManager as LinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
        sendListView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        sendListView.layoutManager = sendManager
        sendListView.adapter = creatInvoiceSendAdapter
        // Same header-only pattern as the other lists; the address list screen gets the full
        // sendList and the edit flag, while the add screen gets only the client.
        creatInvoiceSendAdapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                var data = creatInvoiceSendAdapter.dataList?.get(position)
                if(data != null && data.isSendHeader) {
                    if(data.isAddSend) {
                        var bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,detailBodyView.getValue("client_name").toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddAddressActivity::class.java, 0, 0)
                    } else {
                        var bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,detailBodyView.getValue("client_name").toString())
                        bundle.putSerializable(Constants.ADDRESS_LIST_KEY,sendList)
                        bundle.putString(Constants.IS_EDITE_INVOICE,"yes")
                        ActivityUtils.startActivity(bundle,InvoiceAddressListActivity::class.java, 0, 0)
                    }
                }
            }
        })
        // getData must run first, because startLoad sends the invoiceID that getData reads from
        // the intent.
        getData()
        startLoad()
    }

    /**
     * Maps the loaded invoice into the form and rebuilds all three lists. It also sets clientid
     * and the invoicedataMap entries that later clicks, reloads and the submit step read.
     */
    @SuppressLint("NewApi")
    override fun refreshComplete(t: EditeInvoiceDetailEntity?) {
        var data: EditeInvoiceDetailEntity.InvoicedataDTO? = t?.invoicedata
        // toString() on a null client id yields the text "null", and later requests then send that
        // text.
        this@EditeCreatReceivableInvoiceActivity.clientid = data?.clientid.toString()
        invoicedataMap["clientid"] = clientid.toString()
        this@EditeCreatReceivableInvoiceActivity.projectid = data?.pro_id.toString()
        this@EditeCreatReceivableInvoiceActivity.invoicemsg = data?.invoicemsg.toString()
        // Round-trips the DTO through JSON into a map so fields can be read by key; a missing key
        // gives null, which toString() shows as "null" in the form.
        var infomap = JSONExtension.parseMap(JSONExtension.toJSONString(data))
        //项目名称
        detailBodyView.setValue("project_name",infomap["project_name"].toString())
        //客户名称
        detailBodyView.setValue("client_name",infomap["client_name"].toString())
        //回款
        detailBodyView.setValue("receivable",infomap["payment_num"].toString())
        //开票类型
        this.types = infomap["types"].toString()
        invoicedataMap["types"] = types.toString()
        // Only codes "1", "2" and "3" get a label. Any other code leaves the type field as it was,
        // though the code is still kept in the map.
        if(types == "1") {
            detailBodyView.setValue("invoicetype", "增值税专用发票")
        } else if (types == "2") {
            detailBodyView.setValue("invoicetype", "增值税普通发票（电子）")
        } else if (types == "3") {
            detailBodyView.setValue("invoicetype", "增值税普通发票（纸介质）")
        }
        //税率
        detailBodyView.setValue("taxrate",infomap["taxrate"].toString())
        //部门
        detailBodyView.setValue("idepartment",infomap["idepartment"].toString())
        //备注
        detailBodyView.setValue("iremark",infomap["iremark"].toString())
        // Products are rebuilt only when the detail has exactly one payment entry; with none or
        // several, productList stays empty and the product list shows just the header.
        productList.clear()
        val paymentdata: MutableList<EditeInvoiceDetailEntity.PaymentdataDTO>? = t?.paymentdata as MutableList<EditeInvoiceDetailEntity.PaymentdataDTO>?
        var pruductlist = ArrayList<InvoiceSelectProductModel>()
        if (paymentdata != null) {
            if (paymentdata.size == 1) {
                // The cast accepts null, in which case size is 0 and no products are added.
                val product: MutableList<InvoiceSelectProductModel>? = paymentdata[0].product as MutableList<InvoiceSelectProductModel>?
                val size: Int = product?.size ?: 0
                for(products in 0 until size) {
                    // Each field is copied into a fresh model, and the same object goes into both
                    // productList and the local list, so later changes to it show in both.
                    var productListResult = InvoiceSelectProductModel()
                    var dataproduct = product?.get(products)
                    //合同id
                    productListResult.contractid = dataproduct?.contractid
                    //合同含税金额
                    productListResult.count_price = dataproduct?.count_price
                    //开票金额
                    productListResult.invoice_money = dataproduct?.invoice_money
                    //录入金额
                    productListResult.input_money = dataproduct?.noinvoice_money
                    //发票id
                    productListResult.invoiceid = dataproduct?.invoiceid
                    //未开票金额
                    productListResult.noinvoice_money = dataproduct?.noinvoice_money
                    //未回款金额
                    productListResult.noreturned_money = dataproduct?.noreturned_money
                    //产品id
                    productListResult.product_id = dataproduct?.product_id
                    //产品名称
                    productListResult.product_name = dataproduct?.product_name
                    //项目id
                    productListResult.proid = dataproduct?.proid
                    //已回款金额
                    productListResult.returned_money = dataproduct?.returned_money
                    //总价
                    productListResult.total_price = dataproduct?.total_price
                    productList.add(productListResult)
                    pruductlist.add(productListResult)
                }
            }
        }
        // The header goes first, followed by the products.
        var pruductlistResult = ArrayList<InvoiceSelectProductModel>()
        var productHeader = InvoiceSelectProductModel()
        productHeader.isProductHeader = true
        // Summed as Float through safe calls. For example, invoice amounts of 1.5 and 2 give 3.5,
        // written as "3.5" into the form, into the map and as the adapter's moreMoney.
        var totalMoney: Float? = 0f
        pruductlistResult.add(productHeader)
        if(pruductlist.size != 0) {
            for (i in pruductlist.indices){
                var data = pruductlist[i]
                data.input_money = data.invoice_money
                totalMoney = data.invoice_money?.toFloat()?.plus(totalMoney!!)
                pruductlistResult.add(data)
            }
            detailBodyView.setValue("iamount", totalMoney.toString())
            invoicedataMap["iamount"] = totalMoney.toString()
            creatInvoiceProductAdapter.moreMoney = totalMoney
            creatInvoiceProductAdapter.setDataList(pruductlistResult)
        } else {
            for (i in pruductlist.indices){
                var data = pruductlist[i]
                totalMoney = data.noinvoice_money?.toFloat()?.plus(totalMoney!!)
            }
            detailBodyView.setValue("iamount", totalMoney.toString())
            invoicedataMap["iamount"] = totalMoney.toString()
            creatInvoiceProductAdapter.moreMoney = totalMoney
            creatInvoiceProductAdapter.setDataList(pruductlistResult)
        }
        //发票信息
        val invoicedata_msgshot: MutableList<InvoiceSelectInformationModel>? = t?.invoicedata_msgshot as MutableList<InvoiceSelectInformationModel>?
        this.informationList.clear()
        this.informationList = invoicedata_msgshot?.let { ArrayList(it) } ?: ArrayList()
        var pruductlistResultInformation = ArrayList<InvoiceSelectInformationModel>()
        var productHeaderInformation = InvoiceSelectInformationModel()
        productHeaderInformation.isInformationHeader = true
        val sizeInformation = invoicedata_msgshot?.size ?: 0
        // isAddInformation is true only for a present but empty list. A null list leaves it false,
        // so a header click then opens the list screen rather than the add screen.
        if(invoicedata_msgshot != null && invoicedata_msgshot.size == 0){
            productHeaderInformation.isAddInformation = true
        } else {
            productHeaderInformation.isAddInformation = false
        }
        pruductlistResultInformation.add(productHeaderInformation)
        if(invoicedata_msgshot != null && invoicedata_msgshot.size != 0){
            if(sizeInformation > 0){
                var productListResult = invoicedata_msgshot[0]
                pruductlistResultInformation.add(productListResult)
            }
            creatInvoiceInformationAdapter.setDataList(pruductlistResultInformation)
        } else {
            creatInvoiceInformationAdapter.setDataList(pruductlistResultInformation)
        }
        //邮寄发票
        val invoicedata_addrshot: MutableList<InvoiceSelectSendModel>? = t?.invoicedata_addrshot as MutableList<InvoiceSelectSendModel>?
        this.sendList.clear()
        this.sendList = invoicedata_addrshot?.let { ArrayList(it) } ?: ArrayList()
        var pruductlistResultSend = ArrayList<InvoiceSelectSendModel>()
        var productHeaderSend = InvoiceSelectSendModel()
        productHeaderSend.isSendHeader = true
        val sizeSend = invoicedata_addrshot?.size ?: 0
        if(invoicedata_addrshot != null && invoicedata_addrshot.size == 0){
            productHeaderSend.isAddSend = true
        } else {
            productHeaderSend.isAddSend = false
        }
        pruductlistResultSend.add(productHeaderSend)
        if(invoicedata_addrshot != null && invoicedata_addrshot.size != 0){
            if(sizeSend > 0){
                var productListResult = invoicedata_addrshot[0]
                pruductlistResultSend.add(productListResult)
            }
            creatInvoiceSendAdapter.setDataList(pruductlistResultSend)
        } else {
            creatInvoiceSendAdapter.setDataList(pruductlistResultSend)
        }
    }

    /**
     * A failed detail load shows nothing; the form keeps its preset values.
     */
    override fun refreshFail(t: String?) {
    }

    /**
     * Appends without clearing, in the order received; the type dialog's indexes follow this
     * order.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        t?.data?.forEach {
            invoiceTypeList.add(it)
        }
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Replaces productList and the shown rows with the given products. Unlike the detail and event
     * paths, each row's input_money and the total come from noinvoice_money, so uninvoiced amounts
     * of 2 and 3 give "5.0". Each element is cast, so a non-product element throws
     * ClassCastException.
     */
    override fun loadComplete(t: MutableList<Any?>?) {
        productList.clear()
        t?.forEach {
            productList.add(it as InvoiceSelectProductModel)
        }
        var pruductlist = ArrayList<InvoiceSelectProductModel>()
        var productHeader = InvoiceSelectProductModel()
        productHeader.isProductHeader = true
        val size = t?.size ?: 0
        var totalMoney: Float? = 0f
        pruductlist.add(productHeader)
        if(t != null && t.size != 0) {
            for (i in t.indices){
                var data = t[i] as InvoiceSelectProductModel?
                data?.input_money = data?.noinvoice_money
                totalMoney = data?.noinvoice_money?.toFloat()?.plus(totalMoney!!)
                pruductlist.add(data as InvoiceSelectProductModel)
            }
            detailBodyView.setValue("iamount", totalMoney.toString())
            invoicedataMap["iamount"] = totalMoney.toString()
            creatInvoiceProductAdapter.moreMoney = totalMoney
            creatInvoiceProductAdapter.setDataList(pruductlist)
        } else {
            // Reached only when the list is null or empty, so the loop runs zero times and the
            // total is written as "0.0".
            for (i in 0 until size){
                var data = t?.get(i) as InvoiceSelectProductModel?
                totalMoney = data?.noinvoice_money?.toFloat()?.plus(totalMoney!!)
            }
            detailBodyView.setValue("iamount", totalMoney.toString())
            invoicedataMap["iamount"] = totalMoney.toString()
            creatInvoiceProductAdapter.moreMoney = totalMoney
            creatInvoiceProductAdapter.setDataList(pruductlist)
        }
    }

    /**
     * Keeps all given entries in informationList but shows only the first after the header;
     * isAddInformation is true only for a present, empty list.
     */
    override fun refreshListComplete(t: MutableList<Any?>?) {
        informationList.clear()
        t?.forEach {
            informationList.add(it as InvoiceSelectInformationModel)
        }
        var pruductlist = ArrayList<InvoiceSelectInformationModel>()
        var productHeader = InvoiceSelectInformationModel()
        productHeader.isInformationHeader = true
        val size = t?.size ?: 0
        if(t != null && t.size == 0){
            productHeader.isAddInformation = true
        } else {
            productHeader.isAddInformation = false
        }
        pruductlist.add(productHeader)
        if(t != null && t.size != 0){
            // The loop adds element 0 only, which is the same as taking t[0].
            for (i in t.indices){
                var productListResult = t[i] as InvoiceSelectInformationModel?
                if(i == 0) {
                    pruductlist.add(productListResult as InvoiceSelectInformationModel)
                }
            }
            creatInvoiceInformationAdapter.setDataList(pruductlist)
        } else {
            creatInvoiceInformationAdapter.setDataList(pruductlist)
        }
    }

    /**
     * Same as refreshListComplete but for addresses: all entries go to sendList, only the first is
     * shown, and isAddSend is true only for a present, empty list.
     */
    override fun refreshComplete(t: MutableList<Any?>?) {
        sendList.clear()
        t?.forEach {
            sendList.add(it as InvoiceSelectSendModel)
        }
        var pruductlist = ArrayList<InvoiceSelectSendModel>()
        var productHeader = InvoiceSelectSendModel()
        productHeader.isSendHeader = true
        val size = t?.size ?: 0
        if(t != null && t.size == 0){
            productHeader.isAddSend = true
        } else {
            productHeader.isAddSend = false
        }
        pruductlist.add(productHeader)
        if(t != null && t.size != 0){
            for (i in t.indices){
                var productListResult = t[i] as InvoiceSelectSendModel?
                if(i == 0) {
                    pruductlist.add(productListResult as InvoiceSelectSendModel)
                }
            }
            creatInvoiceSendAdapter.setDataList(pruductlist)
        } else {
            creatInvoiceSendAdapter.setDataList(pruductlist)
        }
    }

    /**
     * Posts OnBackRefreshInvoiceList so subscribed screens can reload, then closes this screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        this.finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Checks run in order and stop at the first failure: required form fields, then an address,
     * then a product, then invoice information. The address check is skipped when "types" is "2"
     * or "4". A size of 1 means only the header row is present, and a null adapter list passes its
     * check.
     */
    fun addInvoiceDataWithType(type: String) {
        var checkMsg = detailBodyView.checkMustFill()
        if (!TextUtils.isEmpty(checkMsg)) {
            AppManager.showCommDialogMessage(this, checkMsg)
            return
        }
        if(this@EditeCreatReceivableInvoiceActivity.invoicedataMap["types"] == "2" || this@EditeCreatReceivableInvoiceActivity.invoicedataMap["types"] == "4" ){

        } else if(creatInvoiceSendAdapter.dataList != null  && creatInvoiceSendAdapter.dataList!!.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择寄送信息！")
            return
        }
        if(creatInvoiceProductAdapter.dataList != null  && creatInvoiceProductAdapter.dataList!!.size == 1) {
                AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }
        if(creatInvoiceInformationAdapter.dataList != null && creatInvoiceInformationAdapter.dataList!!.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择发票信息！")
            return
        }
        getSaveData()
        // From here the header map is filled from the form and the adapters; keys already in the
        // map, such as "clientid" and "types", are kept.
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["contractnum"] = ""
        // getData() is asserted non-null, so a null form map throws here. The values are the form
        // texts, so "iamount" is the total last written by one of the product paths.
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["iamount"] = detailBodyView.getData()!!["iamount"].toString()
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["taxrate"] = detailBodyView.getData()!!["taxrate"].toString()
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["idepartment"] = detailBodyView.getData()!!["idepartment"].toString()
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["iremark"] = detailBodyView.getData()!!["iremark"].toString()
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["payment_id"] = paymentID.toString()
        // Index 1 is the entry after the header, and the checks above ensure it exists whenever
        // the adapter list is non-null; a null list gives the text "null".
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["invoicemsgid"] = creatInvoiceInformationAdapter.dataList?.get(1)?.id.toString()
        this@EditeCreatReceivableInvoiceActivity.invoicedataMap["invoiceid"] = invoiceID.toString()
        // The address id is read from the adapter only when sendList, the last loaded full list,
        // has entries; otherwise "0" is sent.
        if(sendList.size >= 1){
            this@EditeCreatReceivableInvoiceActivity.invoicedataMap["addrid"] = creatInvoiceSendAdapter.dataList?.get(1)?.id.toString() ?: "0"
        } else {
            this@EditeCreatReceivableInvoiceActivity.invoicedataMap["addrid"] = "0"
        }
        // "save" stores isapprove "0"; any other type string, including "submit", stores "1".
        if(type == "save"){
            this@EditeCreatReceivableInvoiceActivity.invoicedataMap["isapprove"] = "0"
        } else {
            this@EditeCreatReceivableInvoiceActivity.invoicedataMap["isapprove"] = "1"
        }
        invoicedataList.add(this@EditeCreatReceivableInvoiceActivity.invoicedataMap)
        // Product rows start at index 1 to skip the header. Each becomes a map whose invoice_money
        // is the row's input_money, so a row with input_money 1.5 sends "1.5".
        val dataProductlist = creatInvoiceProductAdapter.dataList
        val listData = ArrayList<HashMap<String, Any>>()
        val size = dataProductlist?.size ?: 0
        for(i in 1 until size){
            var data = dataProductlist?.get(i)
            val productList = HashMap<String, Any>()
            productList["productid"] = data?.product_id.toString()
            productList["product_name"] = data?.product_name.toString()
            productList["invoice_money"] = data?.input_money.toString()
            productList["total_price"] = data?.total_price.toString()
            productList["count_price"] = data?.count_price.toString()
            productList["payment_id"] = data?.paymentid.toString()
            listData.add(productList)
        }
        // The header map goes out as a one-element list, with an empty list as the third argument.
        var invoiceList = ArrayList<HashMap<String, Any>>()
        invoiceList.add(this@EditeCreatReceivableInvoiceActivity.invoicedataMap)
        creatInvoiceViewModel.updateInvoiceData(invoiceList, listData, arrayListOf())
    }

    // 获取表单当前数据
    fun getSaveData(): HashMap<String, Any>? {
        return detailBodyView.getData()
    }

    /**
     * A missing extras bundle or key gives null, and toString() turns that into the text "null",
     * which startLoad then sends.
     */
    private fun getData(){
        var bundle = this.intent.extras
        invoiceID = bundle?.getString(Constants.INVOICE_ID).toString()
    }

    /**
     * Requests the invoice types for the dialog and the invoice detail for the form and lists.
     */
    override fun startLoad() {
        creatInvoiceViewModel.getInvoiceType()
        creatInvoiceViewModel.getInvoiceEditeData(invoiceID)
    }

    /**
     * EventBus delivers on the main thread, so the adapter and form are updated directly. Rebuilds
     * the product rows from the picked list, with input_money and the total taken from
     * invoice_money; productList, the full set, is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {
        val listData = event.list
        var pruductlist = ArrayList<InvoiceSelectProductModel>()
        var productHeader = InvoiceSelectProductModel()
        productHeader.isProductHeader = true
        // isAddProduct is true only for a present, empty list; a null list leaves it false.
        if(listData != null && listData.size == 0) {
            productHeader.isAddProduct = true
        } else {
            productHeader.isAddProduct = false
        }
        val size = listData?.size ?: 0
        var totalMoney: Float? = 0f
        pruductlist.add(productHeader)
        if(listData != null && listData.size != 0) {
            for (i in 0 until size){
                var data = listData[i]
                data?.input_money = data?.invoice_money
                totalMoney = data?.invoice_money?.toFloat()?.plus(totalMoney!!)
                pruductlist.add(data)
            }
            detailBodyView.setValue("iamount", totalMoney.toString())
            invoicedataMap["iamount"] = totalMoney.toString()
            creatInvoiceProductAdapter.moreMoney = totalMoney
            creatInvoiceProductAdapter.setDataList(pruductlist)
        } else {
            // Only a null or empty list reaches here, so the total stays 0f and "0.0" is written.
            for (i in 0 until size){
                var data = listData?.get(i)
                totalMoney = data?.noinvoice_money?.toFloat()?.plus(totalMoney!!)
            }
            detailBodyView.setValue("iamount", totalMoney.toString())
            invoicedataMap["iamount"] = totalMoney.toString()
            creatInvoiceProductAdapter.moreMoney = totalMoney
            creatInvoiceProductAdapter.setDataList(pruductlist)
        }
    }

    /**
     * Replaces the shown information with the header plus the picked item. informationList is left
     * as loaded, and the header's isAddInformation keeps the model's default; an item of another
     * type throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem) {
        var pruductlist = ArrayList<InvoiceSelectInformationModel>()
        var productHeader = InvoiceSelectInformationModel()
        productHeader.isInformationHeader = true
        pruductlist.add(productHeader)
        pruductlist.add(event.item as InvoiceSelectInformationModel)
        creatInvoiceInformationAdapter.setDataList(pruductlist)
    }

    /**
     * Same as the information case, but for the picked address. sendList is not updated, so the
     * addrid rule at submit still depends on the last loaded list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem) {
        var pruductlist = ArrayList<InvoiceSelectSendModel>()
        var productHeader = InvoiceSelectSendModel()
        productHeader.isSendHeader = true
        pruductlist.add(productHeader)
        pruductlist.add(event.item as InvoiceSelectSendModel)
        creatInvoiceSendAdapter.setDataList(pruductlist)
    }

    /**
     * If the map has no "types" entry, the types field from the last detail load is used instead;
     * clientid may be the text "null" when the detail had no client id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData) {
        // This reload uses the type currently held in the request map, which follows the type
        // dialog.
        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(), (invoicedataMap["types"] ?: types).toString())
    }

    /**
     * Reloads addresses for the current client only; the invoice type plays no part here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData) {
        creatInvoiceViewModel.getInfomationAddressData(clientid.toString())
    }
}
