/*
 * Drives the form that creates a receivable (payment-collection) invoice. The form is a
 * DetailBodyEditView plus three RecyclerViews: products, invoice information and delivery address.
 * Choices made on other screens come back as EventBus events, which rebuild the rows of those
 * lists and update invoicedataMap. The view model sends its results back through the
 * Load/Refresh/Add view callbacks. Each list starts with a synthetic header row, and its add flag
 * decides which screen a tap opens. A list left with only its header counts as "nothing chosen"
 * when the user saves or submits. Save and submit gather the form values, the header-free product
 * rows and the joined receivable ids into one request.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Plays five view roles at once. The view model reports product loads, information lists, address
 * lists, invoice types and the add result through these separate interface callbacks.
 */
class CreatReceivableInvoiceActivity : BaseActivity(), LoadItemView<InvoiceTypeEntity>, LoadListView<InvoiceSelectProductModel>, RefreshListView<InvoiceSelectSendModel>,RefreshItemListView<InvoiceSelectInformationModel>, AddView {
    /**
     * Kept as fields only so each RecyclerView's layout manager can be set to vertical before it
     * is attached in initView.
     */
    var productManager: LinearLayoutManager? = null
    var sendManager: LinearLayoutManager? = null
    var informationManager: LinearLayoutManager? = null
    /**
     * Every list adapter receives a new dataList whose index 0 is a header row. Index 1 onward
     * holds the real items, and save reads them from there.
     */
    private val creatInvoiceProductAdapter by lazy { CreatInvoiceProductAdapter(this) }
    private val creatInvoiceInformationAdapter by lazy { CreatInvoiceInformationAdapter(this) }
    private val creatInvoiceSendAdapter by lazy { CreatInvoiceSendAdapter(this) }
    /**
     * Lazily created, so the first use in initView or startLoad builds it with this activity as
     * every callback target.
     */
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy { CreatInvoiceViewModel(this) }
    /**
     * Index of the last picked invoice type. It preselects the radio item the next time the dialog
     * opens and indexes the same position in the id list.
     */
    var invoiceTypePosition = 0
    /**
     * Request payload built up across the session. proid, clientid and invoice_type come from
     * project selection, types from the type dialog, and iamount from every product rebuild. The
     * remaining keys are filled in only at save time.
     */
    var invoicedataMap = hashMapOf<String,Any>()
    var invoicedataList = arrayListOf<HashMap<String,Any>>()
    /**
     * Only ever appended by loadComplete(InvoiceTypeEntity) and never cleared. A second type load
     * would repeat entries, and the name and id lists built from it would grow together.
     */
    private var invoiceTypeList: ArrayList<InvoiceTypeEntity.ListEntity> = arrayListOf()
    var isCode: String? = "0"
    /**
     * Plain products with no header row. They are handed to the product screens so those screens
     * can show the full choice set.
     */
    var productList: ArrayList<InvoiceSelectProductModel> = arrayListOf()
    /**
     * Full information list from the last refresh. The adapter shows only its first entry, but the
     * list screen receives all of them.
     */
    var informationList: ArrayList<InvoiceSelectInformationModel> = arrayListOf()
    /**
     * Full address list from the last refresh. Its size also decides at save time whether addrid
     * is read from the adapter or set to "0".
     */
    var sendList: ArrayList<InvoiceSelectSendModel> = arrayListOf()
    /**
     * Comma-joined payment ids of the chosen receivables, for example "7,9" for two receivables.
     * It is sent as payment_id, so before any receivable is chosen the request carries an empty
     * string.
     */
    var paymentID: String? = ""

    companion object {
        private const val PRODUCT_SELECT = 1
    }

    /**
     * Posts the list-refresh event before finish(), so the invoice list screen reloads while this
     * screen closes.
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
     * Product list from the view model. It is copied into productList and then rebuilt with a
     * header for the adapter, and the rows' noinvoice_money is summed into the invoice amount.
     */
    override fun loadComplete(list: MutableList<InvoiceSelectProductModel>?) {
        productList.clear()
        if (list != null) {
            for (product in list) {
                productList.add(product)
            }
        }
        // Running total of the product amounts. It is written to the form's iamount field, to
        // invoicedataMap and to the adapter.
        var moreMoney: Float? = 0f
        val array: ArrayList<InvoiceSelectProductModel> = arrayListOf()
        val invoiceProduct = InvoiceSelectProductModel()
        invoiceProduct.isProductHeader = true
        // Add mode is set only for a non-null empty list. A null list gives a header in select
        // mode with no rows and a total of 0.0.
        invoiceProduct.isAddProduct = list != null && list.isEmpty()
        val count = list?.size ?:0
        array.add(invoiceProduct)
        // An empty list makes the loop run zero times, so the amount field becomes "0.0" and the
        // adapter holds only the header.
        if(list != null && list.isEmpty()){
            for(i in 0 until count){
                val invoiceSelectProductModel = list.get(i)
                moreMoney = invoiceSelectProductModel.noinvoice_money?.toFloat()?.plus(moreMoney!!)
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
        }else{
            for(i in 0 until count){
                val invoiceSelectProductModel = list?.get(i)
                invoiceSelectProductModel?.input_money = invoiceSelectProductModel?.noinvoice_money
                // Null amounts count as 0 here, so a product without noinvoice_money cannot turn
                // the total into null.
                moreMoney = (moreMoney ?: 0f) + (invoiceSelectProductModel?.noinvoice_money?.toFloat() ?: 0f)
                array.add(invoiceSelectProductModel!!)
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
        }
        // Assigned last, after the total is set on the adapter, so the adapter has the header, the
        // rows and moreMoney all in place when it receives the list.
        creatInvoiceProductAdapter.dataList = array
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Information list from the view model. The full list is kept in informationList, but the
     * adapter gets only the header and the first entry.
     */
    override fun refreshListComplete(list: MutableList<InvoiceSelectInformationModel>?) {
        informationList.clear()
        if (list != null) {
            for (information in list) {
                informationList.add(information)
            }
        }
        val array: ArrayList<InvoiceSelectInformationModel> = arrayListOf()
        val invoiceInformation = InvoiceSelectInformationModel()
        invoiceInformation.isInformationHeader = true
        // An empty list puts the header in add mode. A tap then opens the add-information screen
        // instead of the list screen.
        val count = list?.size ?:0
        if(list != null && list.isEmpty()){
            invoiceInformation.isAddInformation = true
        }else{
            invoiceInformation.isAddInformation = false
        }
        array.add(invoiceInformation)
        if(list != null && list.isEmpty()){
            creatInvoiceInformationAdapter.dataList = array
        }else{
            // Only index 0 is added, so at most one information row appears under the header no
            // matter how many come back.
            for(i in 0 until count){
                val invoiceSelectInformationModel = list?.get(i)
                if(i == 0){
                    array.add(invoiceSelectInformationModel!!)
                }
            }
            creatInvoiceInformationAdapter.dataList = array
        }
    }

    override fun refreshFail(t: String?) {

    }


    /**
     * Address list from the view model. It follows the same pattern as the information list: full
     * copy in sendList, header plus first entry in the adapter.
     */
    override fun refreshComplete(list: MutableList<InvoiceSelectSendModel>?) {
        sendList.clear()
        if (list != null) {
            for (information in list) {
                sendList.add(information)
            }
        }
        val array: ArrayList<InvoiceSelectSendModel> = arrayListOf()
        val invoiceSend = InvoiceSelectSendModel()
        invoiceSend.isSendHeader = true
        val count = list?.size ?:0
        // An empty list switches the header to add mode. A null list leaves it in select mode with
        // no rows below it.
        if(list != null && list.isEmpty()){
            invoiceSend.isAddSend = true
        }else{
            invoiceSend.isAddSend = false
        }
        array.add(invoiceSend)
        if(list != null && list.isEmpty()){
            creatInvoiceSendAdapter.dataList = array
        }else{
            // Only the first address becomes a row. Save reads the address id from adapter index
            // 1.
            for(i in 0 until count){
                val invoiceSelectSendModel = list?.get(i)
                if(i == 0){
                    array.add(invoiceSelectSendModel!!)
                }
            }
            creatInvoiceSendAdapter.dataList = array
        }
    }

    /**
     * Called once at the end of initView. It loads the invoice type names and ids that the type
     * dialog needs.
     */
    override fun startLoad() {
        creatInvoiceViewModel.getInvoiceType()
    }

    /**
     * Adds the returned invoice types to invoiceTypeList. A null entity or null data list adds
     * nothing, which leaves the type dialog with no items.
     */
    override fun loadComplete(data: InvoiceTypeEntity?) {
      data?.data?.let {
          for(list in it){
              invoiceTypeList.add(list)
          }
      }

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_invoice_add
    }

    /**
     * Builds the title bar and the form fields, wires each list's header-tap navigation, and then
     * starts the invoice type load.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "创建回款发票"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "提交"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.onlySaveButton).text = "保存"
        findViewById<NormalTextView>(R.id.onlySaveButton).visibility = View.VISIBLE

        // Save and submit share one path. The string passed here only decides isapprove, "0" for
        // save and "1" for anything else.
        findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener {
            addInvoiceDataWithType("save")
        }

        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {

            addInvoiceDataWithType("submit")

        }

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            this.finish()
        }

        // Field keys must match the keys used by setValue, getData and the click handler below.
        // "peojectname" is used as spelled in all of them.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("peojectname","项目名称","请选择项目",true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("clientname","客户","请选择项目",true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("receivable","选择回款","请选择回款",false, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("iamount","开票金额(万元)","请选择项目",false, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("invoicetype","开票类型","请选择开票类型",true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("taxrate","税率","请输入数字",true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("idepartment","部门","部门",true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("iremark","备注","备注",false, DetailBodyEditView.Type.TEXT)
        // The department is prefilled from stored preferences, and its right-hand view is hidden
        // with those of client and amount. These values are filled by the code, not picked by the
        // user.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("idepartment", Preference.getInstance(this).departmentName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("clientname")?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("iamount")?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("idepartment")?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()
        // One listener serves every form row. The row's tag is cast to FieldDescEntity and the
        // branch is chosen by its filedName.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener(View.OnClickListener { view: View ->
            when (val field = view.tag as FieldDescEntity) {
                else -> {
                    when (field.filedName) {
                        "invoicetype" -> {
                            // Names and ids are mapped from the same list in the same order, so
                            // the dialog's "which" index selects the matching id. Picking index 1
                            // stores the id at index 1 in "types".
                            val itemListNmae = invoiceTypeList.map { it.name }
                            val  itemListID = invoiceTypeList.map { it.id }
                            MaterialDialog.Builder(this).cancelable(false).title("请选择开票类型").items(itemListNmae).negativeText("取消").itemsCallbackSingleChoice(invoiceTypePosition) { dialog, itemView, which, text ->
                                invoiceTypePosition = which
                                invoicedataMap["types"] = itemListID[which].toString()
                                // Changing the type reloads invoice information for the current
                                // client. If no project was chosen, clientid is absent and the
                                // string "null" is sent.
                                creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap["clientid"].toString(),itemListID[which].toString())
                                findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype", text.toString())
                                false
                            }.build().show()
                        }
                        "peojectname" -> {
                            // The chosen project comes back through
                            // OnCreatReveableInvoiceSelectItem, not through an activity result.
                            ActivityUtils.startActivity(InvoiceSelectProjectListActivity::class.java,0,0)
                        }
                        "receivable" -> {
                            // A missing proid stringifies to "null" rather than an empty string,
                            // so both values are checked before the receivable screen opens.
                            val proId = invoicedataMap["proid"].toString()
                            if(proId == "" || proId == "null"){
                                AppManager.showCommDialogMessage(this,"请先选择项目！")
                                return@OnClickListener
                            }
                            val bundle = Bundle()
                            bundle.putSerializable(Constants.PROJECT_ID, proId)
                            // The chosen receivables come back through refreshReceivableListData.
                            ActivityUtils.startActivity(bundle,ReceivableSelectItemListActivity::class.java,0,0)
                        }
                    }
                }
            }
        })

        productManager = LinearLayoutManager(this)
        productManager?.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.productListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.productListView).layoutManager = productManager
        findViewById<RecyclerView>(R.id.productListView).adapter = creatInvoiceProductAdapter

        // Only taps on the header row navigate. Taps on product rows are ignored here.
        creatInvoiceProductAdapter.setOnItemClick(object: BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val product = creatInvoiceProductAdapter.dataList?.get(position)
                if(product?.isProductHeader == true){
                    if(product.isAddProduct == true){
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productList)
                        ActivityUtils.startActivity(bundle,InvoiceAddProductListActivity::class.java,0,0)
                    }else{
                        val bundle = Bundle()
                        // The adapter list is copied before removeFirst, so dropping the header
                        // does not remove it from the rows the adapter is showing.
                        val dataList = creatInvoiceProductAdapter.dataList?.let { ArrayList(it) }
                        dataList?.removeFirst()
                        // The selection screen gets both the current rows (without the header) and
                        // the full productList to choose from.
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY,dataList as ArrayList<InvoiceSelectProductModel>)
                        bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY,productList)
                        ActivityUtils.startActivity(bundle,InvoiceSelectProductListActivity::class.java,0,0)
                    }
                }
            }
        })

        informationManager = LinearLayoutManager(this)
        informationManager?.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.invoiceListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.invoiceListView).layoutManager = informationManager
        findViewById<RecyclerView>(R.id.invoiceListView).adapter = creatInvoiceInformationAdapter

        // The client id, client name and invoice type are passed on. The add and list screens then
        // work for the same client and type that the information rows were loaded for.
        creatInvoiceInformationAdapter.setOnItemClick(object: BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val information = creatInvoiceInformationAdapter.dataList?.get(position)
                if(information?.isInformationHeader == true){
                    if(information.isAddInformation == true){
                        val bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddInformationListActivity::class.java,0,0)
                    }else{
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.INFORMATION_LIST_KEY,informationList)
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle,InvoiceInformationListActivity::class.java,0,0)
                    }
                }
            }
        })

        sendManager = LinearLayoutManager(this)
        sendManager?.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.sendListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.sendListView).layoutManager = sendManager
        findViewById<RecyclerView>(R.id.sendListView).adapter = creatInvoiceSendAdapter

        // Same header-only navigation for addresses. The add screen gets only the client, while
        // the list screen also gets sendList.
        creatInvoiceSendAdapter.setOnItemClick(object: BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val send = creatInvoiceSendAdapter.dataList?.get(position)
                if(send?.isSendHeader == true){
                    if(send.isAddSend == true){
                        val bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddAddressActivity::class.java,0,0)
                    }else{
                        val bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putSerializable(Constants.ADDRESS_LIST_KEY,sendList)
                        ActivityUtils.startActivity(bundle,InvoiceAddressListActivity::class.java,0,0)
                    }
                }
            }
        })
        startLoad()
    }

    /**
     * Checks run in a fixed order: required form fields, then address, products and information.
     * The first failure shows a dialog and stops. A list whose adapter holds only its header
     * counts as empty.
     */
    fun addInvoiceDataWithType(saveType: String){
        val mustData = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if(!TextUtils.isEmpty(mustData)){
            AppManager.showCommDialogMessage(this,mustData)
            return
        }
        val invoiceType = invoicedataMap["types"]
        // Types "2" and "4" skip the address check. Every other type, including an unset one,
        // needs an address row.
        if(invoiceType == "2" || invoiceType == "4"){

        }else{
            if(creatInvoiceSendAdapter.dataList?.size == 1){
                AppManager.showCommDialogMessage(this,"请选择寄送信息！")
                return
            }
        }

        if(creatInvoiceProductAdapter.dataList?.size == 1){
            AppManager.showCommDialogMessage(this,"请选择产品！")
            return
        }

        if(creatInvoiceInformationAdapter.dataList?.size == 1 ){
            AppManager.showCommDialogMessage(this,"请选择发票信息！")
            return
        }

        // The returned map is not used here. The needed values are read again from getData() for
        // each key below.
        getSaveData()
        // The "receivable" field holds the comma-joined receivable numbers set by
        // refreshReceivableListData, so payment_num can list several numbers.
        invoicedataMap["payment_num"] = "${findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["receivable"]}"
        // contractnum is always sent empty from this screen.
        invoicedataMap["contractnum"] = ""
        invoicedataMap["iamount"] = "${findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["iamount"]}"
        invoicedataMap["taxrate"] = "${findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["taxrate"]}"
        invoicedataMap["idepartment"] = "${findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["idepartment"]}"
        invoicedataMap["iremark"] = "${findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["iremark"]}"
        invoicedataMap["payment_id"] = "${paymentID}"
        // Index 1 is the single information row. The earlier size check ensures there is more than
        // the header when the adapter list is non-null.
        invoicedataMap["invoicemsgid"] = "${creatInvoiceInformationAdapter.dataList?.get(1)?.id}"
        // The address id is taken from adapter index 1 only when the last address refresh returned
        // entries. Otherwise "0" is sent.
        if(sendList.size >= 1){
            invoicedataMap["addrid"] = "${creatInvoiceSendAdapter.dataList?.get(1)?.id}"
        }else{
            invoicedataMap["addrid"] = "0"
        }
        if(saveType == "save"){
            invoicedataMap["isapprove"] = "0"
        }else{
            invoicedataMap["isapprove"] = "1"
        }
        invoicedataList.add(invoicedataMap)
        val product = creatInvoiceProductAdapter.dataList
        val productArr: ArrayList<HashMap<String,Any>> = arrayListOf()

        // index 0 is the header row
        for(i in 1 until (product?.size ?: 0)){
            val productItem = product?.get(i)
            val map = HashMap<String, Any>()
            map["productid"] = "${productItem?.product_id}"
            map["product_name"] = "${productItem?.product_name}"
            // invoice_money takes input_money, the per-row amount that the rebuild paths fill from
            // noinvoice_money when it is missing.
            map["invoice_money"] = "${productItem?.input_money}"
            map["total_price"] = "${productItem?.total_price}"
            map["count_price"] = "${productItem?.count_price}"
            map["payment_id"] = "${productItem?.paymentid}"
            productArr.add(map)
        }
        val data = arrayListOf<HashMap<String, Any>>()
        data.add(invoicedataMap)
        // The invoice map goes as a one-element list, together with the product maps and an empty
        // third list. The result returns through onAddSuccess or onAddFail.
        creatInvoiceViewModel.addInvoiceData(data, productArr, arrayListOf())
    }

    fun getSaveData(): HashMap<String,Any>{
        return findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()
    }

    /**选择项目**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatReveableInvoiceSelectItem(event: Event.OnCreatReveableInvoiceSelectItem){
        // Sets both project and client from one selected item, because the client field is not
        // chosen separately.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("peojectname",event.item.proname)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname",event.item.clientname)
        invoicedataMap["proid"] = "${event.item.id}"
        // A null id or client id is stored as the string "null", which the receivable click check
        // treats as missing.
        invoicedataMap["clientid"] = "${event.item.client_id}"
        // invoice_type is fixed to "3" once a project is chosen. The user's type choice goes into
        // "types" instead.
        invoicedataMap["invoice_type"] = "3"
        // Loads this client's data keyed by client id. New rows arrive through the refresh
        // callbacks, which rebuild the information and address lists.
        creatInvoiceViewModel.getInfomationAddressData(event.item.client_id.toString())
    }

    /**AddProduct产品**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem){
        // Unlike loadComplete, this handler does not update productList, so later taps on the add
        // screen still see the earlier full list.
        val productList = event.list
        var array: ArrayList<InvoiceSelectProductModel> = arrayListOf()
        val invoiceProduct = InvoiceSelectProductModel()
        invoiceProduct.isProductHeader = true
        if(productList != null && productList.isEmpty()){
            invoiceProduct.isAddProduct = true
        }else{
            invoiceProduct.isAddProduct = false
        }
        var moreMoney: Float? = 0f
        val count = productList?.size ?:0
        array.add(invoiceProduct)
        if(productList != null && productList.isEmpty()){
            for(i in 0 until count){
                val invoiceSelectProductModel = productList.get(i)
                // This loop runs only for an empty list, so it never executes and the total stays
                // 0.0.
                moreMoney = invoiceSelectProductModel.input_money?.toFloat()?.plus(moreMoney!!)
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
            creatInvoiceProductAdapter.dataList = array
        }else{
            // input_money is kept when present and otherwise taken from noinvoice_money. The total
            // then sums input_money. For inputs "1" and "2.5", iamount becomes "3.5".
            for(i in 0 until count){
                val invoiceSelectProductModel = productList?.get(i)
                if(null != invoiceSelectProductModel){
                    if(null != invoiceSelectProductModel.input_money){
                        invoiceSelectProductModel.input_money = invoiceSelectProductModel.input_money
                    }else{
                        invoiceSelectProductModel.input_money = invoiceSelectProductModel.noinvoice_money
                    }
                }
                // The new value is added to the previous total with plus(moreMoney!!), so the
                // running sum carries through each row.
                moreMoney = invoiceSelectProductModel?.input_money?.toFloat()?.plus(moreMoney!!)
                array.add(invoiceSelectProductModel!!)
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
            creatInvoiceProductAdapter.dataList = array
        }
    }

    /**SelectProduct产品**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem){
        // Same rebuild as the add-product handler, for products coming back from the selection
        // screen. Rows and total are replaced as a whole.
        val productList = event.list
        var array: ArrayList<InvoiceSelectProductModel> = arrayListOf()
        val invoiceProduct = InvoiceSelectProductModel()
        invoiceProduct.isProductHeader = true
        if(productList != null && productList.isEmpty()){
            invoiceProduct.isAddProduct = true
        }else{
            invoiceProduct.isAddProduct = false
        }
        var moreMoney: Float? = 0f
        val count = productList?.size ?:0
        array.add(invoiceProduct)
        if(productList != null && productList.isEmpty()){
            for(i in 0 until count){
                val invoiceSelectProductModel = productList.get(i)
                moreMoney = invoiceSelectProductModel.input_money?.toFloat()?.plus(moreMoney!!)
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
            creatInvoiceProductAdapter.dataList = array
        }else{
            // Amounts the user edited on the selection screen survive because an existing
            // input_money is kept. Only missing amounts fall back to noinvoice_money.
            for(i in 0 until count){
                val invoiceSelectProductModel = productList?.get(i)
                if(null != invoiceSelectProductModel){
                    if(null != invoiceSelectProductModel.input_money){
                        invoiceSelectProductModel.input_money = invoiceSelectProductModel.input_money
                    }else{
                        invoiceSelectProductModel.input_money = invoiceSelectProductModel.noinvoice_money
                    }
                }
                moreMoney = invoiceSelectProductModel?.input_money?.toFloat()?.plus(moreMoney!!)
                array.add(invoiceSelectProductModel!!)
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
            creatInvoiceProductAdapter.dataList = array
        }
    }

    /**information**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem){
        // The chosen item replaces whatever row was shown. The header is left in select mode, so
        // the next tap opens the list screen.
        val item = event.item as InvoiceSelectInformationModel
        val array: ArrayList<InvoiceSelectInformationModel> = arrayListOf()
        val invoiceInformation = InvoiceSelectInformationModel()
        invoiceInformation.isInformationHeader = true
        array.add(invoiceInformation)
        array.add(item)
        creatInvoiceInformationAdapter.dataList = array
    }

    /**address**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem){
        // The address row is replaced the same way. sendList is not updated, so the addrid
        // decision at save still uses the last refresh's size.
        val item = event.item as InvoiceSelectSendModel
        val array: ArrayList<InvoiceSelectSendModel> = arrayListOf()
        val invoiceSend = InvoiceSelectSendModel()
        invoiceSend.isSendHeader = true
        array.add(invoiceSend)
        array.add(item)
        creatInvoiceSendAdapter.dataList = array
    }

    /**刷新创建发票信息列表**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData){
        // Re-requests information for the stored client and type. Either one may be the string
        // "null" if it was never set.
        creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap["clientid"].toString(),invoicedataMap["types"].toString())
    }

    /**刷新寄送信息列表**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData){
        creatInvoiceViewModel.getInfomationAddressData(invoicedataMap["clientid"].toString())
    }

    /**
     * Handles the receivables chosen on the receivable screen. productList is cleared in every
     * case. Products are rebuilt only when exactly one receivable arrives, and the ids and numbers
     * of all receivables are joined afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshReceivableListData(event: Event.refreshReceivableListData){
        productList.clear()
        if(event.list != null && event.list!!.size==1){
            val product = event.list!![0]
            // With a single receivable, its nested product entries are copied into new product
            // models. Missing input_money falls back to noinvoice_money.
            val listCount = product?.product?.size?:0
            if(listCount > 0){
                for(index in 0 until listCount){
                    val msg = product.product?.get(index)
                    val productListData = InvoiceSelectProductModel()
                    productListData.noinvoice_money = msg?.noinvoice_money
                    productListData.total_price = msg?.total_price
                    productListData.product_name = msg?.product_name
                    productListData.product_id = msg?.product_id
                    if(null != msg?.input_money){
                        productListData.input_money = msg?.input_money
                    }else{
                        productListData.input_money = msg?.noinvoice_money
                    }
                    productListData.productid = msg?.productid
                    productListData.paymentid = msg?.paymentid
                    productList.add(productListData)
                }
            }
            val array: ArrayList<InvoiceSelectProductModel> = arrayListOf()
            val invoiceProduct = InvoiceSelectProductModel()
            invoiceProduct.isProductHeader = true
            array.add(invoiceProduct)
            var moreMoney: Float? = 0f
            val count = productList?.size ?:0
            // Rows are rebuilt from productList, and the total sums input_money. For two products
            // with input_money "4" and "6", the amount field shows "10.0".
            if(count > 0){
                for(i in 0 until count){
                    val invoiceSelectProductModel = productList?.get(i)
                    if(null != invoiceSelectProductModel?.input_money){
                        invoiceSelectProductModel?.input_money = invoiceSelectProductModel.input_money
                    }else{
                        invoiceSelectProductModel?.input_money = invoiceSelectProductModel?.noinvoice_money
                    }
                    // On this path the total sums input_money, matching the per-row amounts.
                    moreMoney = (moreMoney ?: 0f) + (invoiceSelectProductModel?.input_money?.toFloat() ?: 0f)
                    array.add(invoiceSelectProductModel!!)
                }
            }

            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("receivable",event.list!![0].payment_num)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount","${moreMoney}")
            invoicedataMap["iamount"] = "${moreMoney}"
            creatInvoiceProductAdapter.moreMoney = moreMoney
            // Marks the product adapter as holding receivable products. The flag is set only on
            // this single-receivable path.
            creatInvoiceProductAdapter.isReceivable = true
            creatInvoiceProductAdapter.dataList = array
        }
        val moreId : ArrayList<String> = arrayListOf()
        val moreNum : ArrayList<String> = arrayListOf()
        val listCount = event.list?.size?:0
        // Runs for any number of receivables. For ids 7 and 9 with numbers A and B, the field
        // shows "A,B" and paymentID becomes "7,9".
        if(listCount>0){
            for(i in 0 until listCount){
                moreId.add("${event.list?.get(i)?.paymentid}")
                moreNum.add("${event.list?.get(i)?.payment_num}")
            }
        }
        if(moreNum.size>0){
            val payment_num = moreNum.joinToString(",")
            // This overwrites the single payment_num set above. The field ends with the joined
            // list, even when there is only one entry.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("receivable", payment_num)
        }
        if(moreId.size>0){
            paymentID = moreId.joinToString(",")
        }
    }
}
