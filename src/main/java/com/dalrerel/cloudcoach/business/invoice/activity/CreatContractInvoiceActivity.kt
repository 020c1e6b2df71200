/*
 * Screen for creating an invoice against a contract: it shows a form of contract, client, amount,
 * invoice type, tax rate, department and remark rows, plus three lists for products, invoice
 * details and shipping addresses. Contract and client ids arrive either from intent extras or from
 * a contract-picked event, and they start view-model loads for products, client invoice details
 * and addresses. Every adapter list built here starts with a header row followed by the shown
 * entries, while productList, informationList and sendList keep the full fetched data for the
 * selection screens. Results from those screens come back as EventBus events on the main thread
 * and replace the adapter rows. invoicedataMap is the shared request map that is filled along this
 * path and completed when Save or Submit is pressed.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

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
import com.dalrerel.cloudcoach.comm.view.RefreshListView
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
 * The list callbacks split by element type: loadComplete(list) takes products, refreshListComplete
 * takes invoice details, refreshComplete takes shipping addresses, and
 * loadComplete(InvoiceTypeEntity) takes invoice types.
 */
class CreatContractInvoiceActivity : BaseActivity(),LoadItemView<InvoiceTypeEntity>,LoadListView<Any?>,RefreshListView<Any?>,RefreshItemListView<Any?>,AddView{
    //初始化适配器
    private val creatInvoiceProductAdapter:CreatInvoiceProductAdapter by lazy {
        CreatInvoiceProductAdapter(this)
    }
    private val creatInvoiceInformationAdapter:CreatInvoiceInformationAdapter by lazy {
        CreatInvoiceInformationAdapter(this)
    }
    private val creatInvoiceSendAdapter:CreatInvoiceSendAdapter by lazy {
        CreatInvoiceSendAdapter(this)
    }

    /**
     * Layout managers for the product, invoice-detail and shipping lists, each assigned once in
     * initView.
     */
    var productManager: LinearLayoutManager? = null
    var informationManager: LinearLayoutManager? = null
    var sendManager: LinearLayoutManager? = null
    //提交的发票数据
    var invoicedataMap = HashMap<String,Any>()
    /**
     * Gets invoicedataMap appended each time Save or Submit passes validation; the same map
     * instance is added each time, not a copy.
     */
    var invoicedataList = ArrayList<HashMap<String,Any>>()
    //开票类型
    private var invoiceTypeList = ArrayList<InvoiceTypeEntity.ListEntity>()
    /**
     * Index of the last chosen invoice type. The dialog opens with it preselected, so the first
     * type shows as checked before any choice is made.
     */
    var invoiceTypePosition = 0
    var isCode: String? = "0"
    //选中的产品集合，用于再次进入时传回给界面
    var productList = ArrayList<InvoiceSelectProductModel>()
    //选择的发票信息
    var informationList = ArrayList<InvoiceSelectInformationModel>()
    //选择的寄送信息
    var sendList = ArrayList<InvoiceSelectSendModel>()

    companion object {
        private val PRODUCT_SELECT = 1
    }

    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_invoice_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "创建合同发票"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE
        // Save and Submit share one path; the only difference between them is the isapprove value
        // set in addInvoiceDataWithType.
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }
        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        backButton.setOnClickListener {
            finish()
        }
        // The row keys given here are the ones read back through getData, getValue and setValue.
        // Only contractname and invoicetype react to clicks below, and clientname, contractnum and
        // iamount are filled from the chosen contract and the product totals rather than typed.
        detailBodyView.addItem("contractname", "合同名称", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("clientname", "客户", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("contractnum", "合同编号", "请选择合同", false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("iamount", "开票金额(万元)", "请选择合同", false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("invoicetype", "开票类型", "请选择开票类型", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("taxrate", "税率", "请输入数字", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("idepartment", "部门", "部门", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("iremark", "备注", "备注", false, DetailBodyEditView.Type.TEXT)
        // The department defaults to the name stored in Preference, and its right-side view is
        // hidden a few lines below.
        val departmentName = Preference.getInstance(this).departmentName
        detailBodyView.setValue("idepartment", departmentName)

        detailBodyView.getRightTextView("contractmoney")?.visibility = View.GONE
        detailBodyView.getRightView("clientname")?.visibility = View.GONE
        detailBodyView.getRightView("contractnum")?.visibility = View.GONE
        detailBodyView.getRightView("iamount")?.visibility = View.GONE
        detailBodyView.getRightView("idepartment")?.visibility = View.GONE
        detailBodyView.hideMoreButton()
        detailBodyView.setOnClickListener{
            // Each row's tag carries its FieldDescEntity, so filedName matches the key that was
            // passed to addItem.
            val item = it.tag as FieldDescEntity
            val code = item.filedName
            if(code == "contractname"){
                ActivityUtils.startActivity(InvoiceSelectContractListActivity::class.java,0,0)
            }else if(code == "invoicetype"){
                //选择开票类型
                val invoiceTypeListString = invoiceTypeList.map {
                    it.name
                }
                // Names and ids are mapped from the same list in the same order, so the dialog
                // index which picks the matching id. If no types have loaded yet, the dialog lists
                // nothing.
                val invoiceTypeListId = invoiceTypeList.map {
                    it.id
                }
                MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择开票类型")
                    .items(invoiceTypeListString)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(invoiceTypePosition) { dialog, itemView, which, text ->
                        invoiceTypePosition = which
                        val type = invoiceTypeListId[which]
                        // The chosen type is kept in invoicedataMap as text because the
                        // invoice-detail screens, the shipping check on save and
                        // refreshInformationListData all read it from there.
                        invoicedataMap.put("types",type.toString())
                        // Invoice details depend on both client and type, so they are requested
                        // again for the current clientid whenever a type is picked.
                        creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap["clientid"].toString(),type.toString())
                        detailBodyView.setValue("invoicetype",text.toString())
                        false
                    }
                    .build().show()
            }
        }
        // Each of the three lists gets a vertical LinearLayoutManager, a divider and its adapter,
        // then a click handler that reacts to the header row only.
        productManager = LinearLayoutManager(this)
        productManager?.orientation = LinearLayoutManager.VERTICAL
        productListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        productListView.layoutManager = productManager
        productListView.adapter = creatInvoiceProductAdapter
        creatInvoiceProductAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Row 0 is the header built in the product handlers. The other rows are product
                // models, and this click handler ignores them.
                val result: InvoiceSelectProductModel? = creatInvoiceProductAdapter?.dataList?.get(position)
                if (result != null) {
                    if (result.isProductHeader) {
                        //是添加更多界面
                        if (result.isAddProduct) {
                            // isAddProduct is true only when the header was built for an empty
                            // product list, so this opens the add screen with the full fetched
                            // productList.
                            val bundle = Bundle()
                            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productList)
                            ActivityUtils.startActivity(
                                bundle,
                                InvoiceAddProductListActivity::class.java,
                                0,
                                0
                            )
                        } else {
                            //更多界面
                            val bundle = Bundle()
                            // Copies the shown rows and drops the header, so the select screen
                            // gets only the products currently on the invoice, while
                            // TOTAL_PRODUCT_LIST_KEY carries every fetched product. With rows
                            // [header, A, B] the screen receives [A, B].
                            val productListDataList = ArrayList(creatInvoiceProductAdapter.dataList ?: arrayListOf())
                            productListDataList?.removeFirst()
                            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productListDataList as ArrayList<InvoiceSelectProductModel>)
                            bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY, productList)
                            ActivityUtils.startActivity(
                                bundle,
                                InvoiceSelectProductListActivity::class.java,
                                0,
                                0
                            )
                        }
                    }
                }
            }
        })
        informationManager = LinearLayoutManager(this)
        informationManager?.orientation = LinearLayoutManager.VERTICAL
        invoiceListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        invoiceListView.layoutManager = informationManager
        invoiceListView.adapter = creatInvoiceInformationAdapter
        creatInvoiceInformationAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val result: InvoiceSelectInformationModel? = creatInvoiceInformationAdapter?.dataList?.get(position)
                if (result != null) {
                    if (result.isInformationHeader) {
                        if (result.isAddInformation) {
                            //添加界面
                            val bundle = Bundle()
                            // The add screen needs the clientid, the client name shown in the form
                            // and the selected types. Before a type is chosen, the type is passed
                            // as the text "null".
                            bundle.putString(
                                Constants.CLIENT_ID,
                                invoicedataMap["clientid"].toString()
                            )
                            bundle.putString(
                                Constants.CLIENT_NAME,
                                detailBodyView.getValue("clientname").toString()
                            )
                            bundle.putString(
                                Constants.INVOICE_TYPE,
                                invoicedataMap["types"].toString()
                            )
                            ActivityUtils.startActivity(
                                bundle,
                                InvoiceAddInformationListActivity::class.java,
                                0,
                                0
                            )
                        } else {
                            //更多界面
                            val bundle = Bundle()
                            // The more screen also gets informationList, which holds every detail
                            // fetched for the client, while the adapter shows only the default or
                            // picked one.
                            bundle.putSerializable(Constants.INFORMATION_LIST_KEY, informationList)
                            bundle.putString(
                                Constants.CLIENT_ID,
                                invoicedataMap["clientid"].toString()
                            )
                            bundle.putString(
                                Constants.INVOICE_TYPE,
                                invoicedataMap["types"].toString()
                            )
                            bundle.putString(
                                Constants.CLIENT_NAME,
                                detailBodyView.getValue("clientname").toString()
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
            }
        })

        sendManager = LinearLayoutManager(this)
        sendManager?.orientation = LinearLayoutManager.VERTICAL
        sendListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        sendListView.layoutManager = sendManager
        sendListView.adapter = creatInvoiceSendAdapter
        creatInvoiceSendAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val result: InvoiceSelectSendModel? = creatInvoiceSendAdapter?.dataList?.get(position)
                if (result != null) {
                    if (result.isSendHeader) {
                        if (result.isAddSend) {
                            //添加界面
                            val bundle = Bundle()
                            // Address screens are keyed by client only, unlike invoice details,
                            // which also need the type.
                            bundle.putString(
                                Constants.CLIENT_ID,
                                invoicedataMap["clientid"].toString()
                            )
                            bundle.putString(
                                Constants.CLIENT_NAME,
                                detailBodyView.getValue("clientname").toString()
                            )
                            ActivityUtils.startActivity(
                                bundle,
                                InvoiceAddAddressActivity::class.java,
                                0,
                                0
                            )
                        } else {
                            //更多界面
                            val bundle = Bundle()
                            bundle.putString(
                                Constants.CLIENT_ID,
                                invoicedataMap["clientid"].toString()
                            )
                            bundle.putString(
                                Constants.CLIENT_NAME,
                                detailBodyView.getValue("clientname").toString()
                            )
                            // sendList is the full fetched address list; the adapter shows a
                            // single address after the header.
                            bundle.putSerializable(Constants.ADDRESS_LIST_KEY, sendList)
                            ActivityUtils.startActivity(
                                bundle,
                                InvoiceAddressListActivity::class.java,
                                0,
                                0
                            )
                        }
                    }
                }
            }
        })
        // Invoice types are requested before the intent data is read. The type dialog shows
        // whatever types have arrived by the time it is opened.
        startLoad()
        getData()
    }

    /**
     * Validates in a fixed order and stops with a dialog at the first problem: required form
     * fields, then the shipping address unless types is "2" or "4", then products, then invoice
     * details. After that it copies the form values into invoicedataMap, sets invoicemsgid, addrid
     * and isapprove, appends the map to invoicedataList and builds one map per product row.
     */
    fun addInvoiceDataWithType(saveType:String){
        // checkMustFill returns a message when something required is empty. A null or empty result
        // lets the checks continue.
        var str = detailBodyView.checkMustFill()
        if (!TextUtils.isEmpty(str)){
            AppManager.showCommDialogMessage(this,str)
            return
        }

        //发票类型带有填写内容的状态值
        val typesstatus = invoicedataMap.get("types")
        // The shipping check is skipped for types "2" and "4". Any other value, including a type
        // that was never chosen, requires an address.
        if (typesstatus == "2" || typesstatus == "4"){

        }
        else{
            // 寄送信息必填
            val dataList = creatInvoiceSendAdapter.dataList
            // A size of 1 means only the header row is present, so no address has been chosen. A
            // null list passes this check.
            if (dataList!=null && dataList.size == 1){
                AppManager.showCommDialogMessage(this,"请选择寄送信息！")
                return
            }
        }
        //产品不能为空
        val addProductlist = creatInvoiceProductAdapter.dataList
        // A size of 1 means only the header row is present, so no product is on the invoice.
        if(addProductlist != null && addProductlist.size == 1){
            AppManager.showCommDialogMessage(this,"请选择产品！")
            return
        }
        //发票信息不能为空
        val addInformationlist =creatInvoiceInformationAdapter.dataList
        // A size of 1 means only the header row is present. Otherwise row 1 holds the chosen
        // detail, which is read as invoicemsgid below.
        if(addInformationlist != null && addInformationlist.size == 1){
            AppManager.showCommDialogMessage(this,"请选择发票信息！")
            return
        }
        //取到合同编号
        val rightNum = getSaveData()
        // Form values are copied as text, and a key missing from getData becomes "null". The
        // iamount written here replaces the total stored by the product handlers with whatever the
        // form row shows.
        invoicedataMap.put("contractnum",detailBodyView.getData()["contractnum"].toString())
        invoicedataMap.put("iamount",detailBodyView.getData()["iamount"].toString())
        invoicedataMap.put("taxrate",detailBodyView.getData()["taxrate"].toString())
        invoicedataMap.put("idepartment",detailBodyView.getData()["idepartment"].toString())
        invoicedataMap.put("iremark",detailBodyView.getData()["iremark"].toString())
        //取出发票id
        invoicedataMap.put("invoicemsgid",creatInvoiceInformationAdapter.dataList?.get(1)?.id.toString())
        //取出寄送信息id
        if(sendList.size>=1){
            // Row 1 is the address after the header. The guard looks at sendList, the full fetched
            // list, while the id is read from the adapter row. With no fetched addresses, addrid
            // is "0".
            invoicedataMap.put("addrid",creatInvoiceSendAdapter.dataList?.get(1)?.id.toString() ?: "0")
        }else {
            invoicedataMap.put("addrid","0")
        }
        // Save stores isapprove "0" and Submit stores "1"; any other saveType counts as Submit.
        if (saveType == "save"){
            invoicedataMap.put("isapprove","0")
        }else{
            invoicedataMap.put("isapprove","1")
        }
        invoicedataList.add(invoicedataMap)
        val addProductList = creatInvoiceProductAdapter.dataList
        val productList_ArrayList = ArrayList<HashMap<String,Any>>()
        // Index 0 is the header row and is skipped. So [header, A, B] yields two maps holding
        // productid, product_name, invoice_money (taken from input_money), total_price and
        // count_price, all as text.
        val Size = addProductList?.size ?: 0
        if(Size > 0){
            var index = 0
            while (index < Size) {
                val childModel = addProductList?.get(index)
                if (index > 0){
                    var map = HashMap<String,Any>()
                    map.put("productid",childModel?.product_id.toString())
                    map.put("product_name",childModel?.product_name.toString())
                    map.put("invoice_money",childModel?.input_money.toString())
                    map.put("total_price",childModel?.total_price.toString())
                    map.put("count_price",childModel?.count_price.toString())
                    productList_ArrayList.add(map)
                }
                ++index
            }
        }
        var updateList:ArrayList<HashMap<String,Any>> = arrayListOf()
        updateList.add(invoicedataMap)
    }

    /**
     * Returns the form's field map from detailBodyView.getData unchanged.
     */
    fun getSaveData():HashMap<String,Any>{
        var mData =  detailBodyView.getData()
       return mData
    }

    /**
     * Requests the invoice types that fill invoiceTypeList for the type dialog.
     */
    override fun startLoad() {
        creatInvoiceViewModel!!.getInvoiceType()
    }

    private fun getData() {
        // Without extras nothing is filled, and no products, details or addresses are requested
        // until a contract is chosen through the contract event.
        val bundle = intent.extras
        if (bundle != null){
            // A missing extra is stored as the text "null", because toString is called on a
            // nullable String.
            invoicedataMap.put("contractid",bundle.getString(Constants.ID).toString())
            invoicedataMap.put("clientid",bundle.getString(Constants.CLIENT_ID).toString())
            // invoice_type is fixed to "1" here and in the contract event. It is a separate key
            // from types, which the type dialog sets.
            invoicedataMap.put("invoice_type","1")
            detailBodyView.setValue("contractname",bundle.getString(Constants.CONTACT_NAME).toString())
            detailBodyView.setValue("clientname",bundle.getString(Constants.CLIENT_NAME).toString())
            detailBodyView.setValue("contractnum",bundle.getString(Constants.CONTACT_NUM).toString())
            //通过合同id 查找产品
            creatInvoiceViewModel!!.getproductData(bundle.getString(Constants.ID).toString(),"contract")
            //通过客户id 查找相关信息
            creatInvoiceViewModel!!.getInfomationAddressData(bundle.getString(Constants.CLIENT_ID).toString())
        }
    }


    /**
     * Runs on the main thread when a contract is picked. It resets the contract and client ids and
     * the form rows the same way getData does from extras, then reloads products and client
     * details. An invoice type chosen earlier stays in invoicedataMap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatInvoiceSelectContractItem(event: Event.OnCreatInvoiceSelectContractItem){
        invoicedataMap.put("contractid",event.item.id.toString())
        invoicedataMap.put("clientid",event.item.clientid.toString())
        invoicedataMap.put("invoice_type","1")
        detailBodyView.setValue("contractname",event.item.contracttitle)
        detailBodyView.setValue("clientname",event.item.clientname)
        detailBodyView.setValue("contractnum",event.item.contractnum)
        //通过合同id 查找产品
        creatInvoiceViewModel!!.getproductData(event.item.id.toString(),"contract")
        //通过客户id 查找相关信息
        creatInvoiceViewModel!!.getInfomationAddressData(event.item.clientid.toString())
    }

    /**
     * Product results: productList keeps every product for the selection screens, while the
     * adapter gets a header and then each product with input_money preset to its noinvoice_money.
     * The sum becomes iamount in the form and in invoicedataMap, and becomes the adapter's
     * moreMoney. Example: amounts "1.5" and "2" give rows [header, p1, p2] and iamount "3.5".
     */
    override fun loadComplete(list: List<Any?>?) {
        productList.clear()
        list?.forEach {
            val result = it as InvoiceSelectProductModel
            productList.add(result)
        }
        val invoiceProductList = ArrayList<InvoiceSelectProductModel>()
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        val Size = list?.size ?: 0
        // The header opens the add screen only when no products came back; otherwise it opens the
        // select screen.
        headerModel.isAddProduct = Size == 0
        var more_money: Float? = 0f
        invoiceProductList.add(headerModel)
        // A null list also takes this branch, since null is not equal to 0. It ends with only the
        // header and iamount "0.0".
        if (list?.size != 0){
            if (Size > 0){
                var index = 0
                while (index < Size){
                    val result = list?.get(index) as InvoiceSelectProductModel?
                    //初始填入金额取未开票金额
                    result?.input_money = result?.noinvoice_money
                    // A product with a null amount adds nothing to the total.
                    more_money = (more_money ?: 0f) + (result?.input_money?.toFloat() ?: 0f)
                    invoiceProductList.add(result!!)
                    ++index
                }
            }
            detailBodyView.setValue("iamount", more_money.toString())
            invoicedataMap.put("iamount", more_money.toString())
            creatInvoiceProductAdapter.moreMoney = more_money
            creatInvoiceProductAdapter.dataList = invoiceProductList
        }else{
            if (Size > 0){
                var index = 0
                while (index < Size){
                    val result = list?.get(index) as InvoiceSelectProductModel?
                    more_money = result?.noinvoice_money?.toFloat()?.plus(more_money!!)
                    ++index
                }
            }
            detailBodyView.setValue("iamount", more_money.toString())
            invoicedataMap.put("iamount", more_money.toString())
            creatInvoiceProductAdapter.moreMoney = more_money
            creatInvoiceProductAdapter.dataList = invoiceProductList
        }

    }

    /**
     * Result from the add-product screen. Like the other product handlers, this total sums
     * input_money.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem) {
        // Products returned from the add screen. Items that already carry input_money keep it and
        // the rest start at noinvoice_money, so edited amounts survive a round trip, and the rows,
        // iamount and moreMoney are rebuilt from the returned list. Example: one item with
        // input_money "2" and one with only noinvoice_money "3" give 2.0 and then 5.0.
        val list = event.list
        val invoiceProductList = ArrayList<InvoiceSelectProductModel>()
        var more_money: Float? = 0f
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        headerModel.isAddProduct = list?.size == 0
        val Size = list?.size ?: 0
        invoiceProductList.add(headerModel)
        if (list?.size != 0){
            if (Size > 0){
                var index = 0
                while (index < Size){
                    val result = list?.get(index)
                    //设置初始填入金额
                    //已有填入金额则保留，否则取未开票金额
                    if (result?.input_money != null){
                        result?.input_money = result?.input_money
                    }else{
                        result?.input_money = result?.noinvoice_money
                    }
                    more_money = result?.input_money?.toFloat()?.plus(more_money!!)
                    invoiceProductList.add(result!!)
                    ++index
                }
            }
            detailBodyView.setValue("iamount", more_money.toString())
            invoicedataMap.put("iamount", more_money.toString())
            creatInvoiceProductAdapter.moreMoney = more_money
            creatInvoiceProductAdapter.dataList = invoiceProductList
        }else{
            if (Size > 0){
                var index = 0
                while (index < Size){
                    var result = list!![index]
                    more_money = result.total_price?.toFloat()?.plus(more_money!!)
                    ++index
                }
            }
            detailBodyView.setValue("iamount", more_money.toString())
            invoicedataMap.put("iamount", more_money.toString())
            creatInvoiceProductAdapter.moreMoney = more_money
            creatInvoiceProductAdapter.dataList = invoiceProductList
        }

    }

    /**
     * Products returned from the select screen are handled the same way as those from the add
     * screen: an existing input_money is kept, otherwise noinvoice_money is used, and the header,
     * iamount and moreMoney are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {
        val list = event.list
        val invoiceProductList = ArrayList<InvoiceSelectProductModel>()
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        headerModel.isAddProduct = list?.size == 0
        val Size = list?.size ?: 0
        var more_money: Float? = 0f
        invoiceProductList.add(headerModel)
        if (list?.size != 0){
            if (Size > 0){
                var index = 0
                while (index < Size){
                    val result = list?.get(index)
                    //设置初始填入金额
                    //已有填入金额则保留，否则取未开票金额
                    if (result?.input_money != null){
                        result?.input_money = result?.input_money
                    }else{
                        result?.input_money = result?.noinvoice_money
                    }
                    more_money = result?.input_money?.toFloat()?.plus(more_money!!)
                    invoiceProductList.add(result!!)
                    ++index
                }
            }
            detailBodyView.setValue("iamount", more_money.toString())
            invoicedataMap.put("iamount", more_money.toString())
            creatInvoiceProductAdapter.moreMoney = more_money
            creatInvoiceProductAdapter.dataList = invoiceProductList
        }else{
            if (Size > 0){
                var index = 0
                while (index < Size){
                    var result = list!![index]
                    more_money = result.total_price?.toFloat()?.plus(more_money!!)
                    ++index
                }
            }
            detailBodyView.setValue("iamount", more_money.toString())
            invoicedataMap.put("iamount", more_money.toString())
            creatInvoiceProductAdapter.moreMoney = more_money
            creatInvoiceProductAdapter.dataList = invoiceProductList
        }

    }

    /**
     * Invoice-detail results: informationList keeps all of them for the more screen, but the
     * adapter shows the header and only the first entry as the default choice. Example: three
     * entries give adapter rows [header, first] and an informationList of size 3, while an empty
     * list leaves only the header, with isAddInformation true.
     */
    override fun refreshListComplete(list: List<Any?>?) {
        informationList.clear()
        list?.forEach{
            val result = it as InvoiceSelectInformationModel
            informationList.add(result)
        }
        // Declared as a read-only List, so the adds below go through a cast to ArrayList.
        val invoiceInformationList: List<InvoiceSelectInformationModel> = ArrayList<InvoiceSelectInformationModel>()
        val headerModel = InvoiceSelectInformationModel()
        headerModel.isInformationHeader = true
        val Size = list?.size ?: 0
        headerModel.isAddInformation = list?.size == 0
        if (list == null || list.size == 0){
            (invoiceInformationList as ArrayList<InvoiceSelectInformationModel>).add(headerModel)
            creatInvoiceInformationAdapter.dataList = invoiceInformationList
        }else{
            (invoiceInformationList as ArrayList<InvoiceSelectInformationModel>).add(headerModel)
            if (Size > 0) {
                var index = 0
                while (index < Size) {
                    val result = list[index] as InvoiceSelectInformationModel?
                    if (index == 0){
                        //取到默认选中的发票信息
                        invoiceInformationList.add(result!!)
                    }
                    ++index
                }
            }
            creatInvoiceInformationAdapter.dataList = invoiceInformationList
        }


    }

    /**
     * Shipping-address results follow the same pattern as invoice details: sendList keeps every
     * address, and the adapter shows the header plus the first address. That first address is the
     * one addInvoiceDataWithType reads from row 1 as addrid.
     */
    override fun refreshComplete(list: List<Any?>?) {
        sendList.clear()
        list?.forEach{
            val result = it as InvoiceSelectSendModel
            sendList.add(result)
        }
        val invoiceSendList: List<InvoiceSelectSendModel> = ArrayList<InvoiceSelectSendModel>()
        val headerModel = InvoiceSelectSendModel()
        headerModel.isSendHeader = true
        val Size = list?.size ?: 0
        headerModel.isAddSend = list?.size == 0
        if (list == null || list.size == 0){
            (invoiceSendList as ArrayList<InvoiceSelectSendModel>).add(headerModel)
            creatInvoiceSendAdapter.dataList = invoiceSendList
        }else{
            (invoiceSendList as ArrayList<InvoiceSelectSendModel>).add(headerModel)
            if (Size > 0) {
                var index = 0
                while (index < Size) {
                    val result = list[index] as InvoiceSelectSendModel?
                    if (index == 0){
                        //取到默认选中的寄送信息
                        invoiceSendList.add(result!!)
                    }
                    ++index
                }
            }
            creatInvoiceSendAdapter.dataList = invoiceSendList
        }
    }

    /**
     * 返回选中的发票信息后，刷新本地的发票信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem){
        // Replaces the adapter rows with the header and the returned detail. informationList is
        // left unchanged, and isAddInformation is not set, so the header keeps the model's default
        // for it.
        val list = event.item as InvoiceSelectInformationModel
        var invoiceInformationList: List<InvoiceSelectInformationModel> = ArrayList<InvoiceSelectInformationModel>()
        val headerModel = InvoiceSelectInformationModel()
        headerModel.isInformationHeader = true
        (invoiceInformationList as ArrayList<InvoiceSelectInformationModel>).add(headerModel)
        invoiceInformationList.add(list)
        creatInvoiceInformationAdapter.dataList = invoiceInformationList
    }


    /**
     * 返回选中的寄送信息后，刷新本地的寄送信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem){
        // Replaces the adapter rows with the header and the returned address, so the id sent as
        // addrid then comes from this address. sendList is left unchanged.
        val list = event.item as InvoiceSelectSendModel
        var invoiceSendList: List<InvoiceSelectSendModel> = ArrayList<InvoiceSelectSendModel>()
        val headerModel = InvoiceSelectSendModel()
        headerModel.isSendHeader = true
        (invoiceSendList as ArrayList<InvoiceSelectSendModel>).add(headerModel)
        invoiceSendList.add(list)
        creatInvoiceSendAdapter.dataList = invoiceSendList
    }

    /**
     * A failed list request leaves the current rows unchanged.
     */
    override fun refreshFail(message: String?) {

    }

    override fun loadFail(message: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Shows the success dialog, posts OnBackRefreshInvoiceList so an invoice list can reload, then
     * closes this screen.
     */
    override fun onAddSuccess(result: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        finish()
    }

    /**
     * The failure message is shown and the form stays open for another attempt.
     */
    override fun onAddFail(message: String?) {
        AppManager.showCommDialogMessage(this, message)
    }

    /**
     * Appends each received type to invoiceTypeList without clearing it first. A null entity or
     * null data adds nothing.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        val infos: List<InvoiceTypeEntity.ListEntity>? = t?.data
        if (infos != null){
            for (item in infos){
                invoiceTypeList.add(item)
            }

        }
    }

    /**
     * Reloads invoice details for the current client and type, both read from invoicedataMap as
     * text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData){
        creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap["clientid"].toString(),invoicedataMap["types"].toString())
    }

    /**
     * Reloads addresses for the current client only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData){
        creatInvoiceViewModel.getInfomationAddressData(invoicedataMap["clientid"].toString())
    }
}
