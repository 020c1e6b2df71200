/*
 * Edits an existing contract invoice: it reads the invoice id from the launching intent, asks
 * CreatInvoiceViewModel for the invoice types and the invoice detail, and shows them in a
 * DetailBodyEditView form plus three RecyclerViews for products, invoice information and mailing
 * address. Each of the three lists keeps a header row at index 0, and the header's flags decide
 * whether a tap opens an add screen or a selection screen. Data returns through the view callbacks
 * the view model invokes and through EventBus events handled by the @Subscribe methods, and both
 * paths rebuild the adapter lists. Save and submit check the form and the lists, then copy form
 * values and the ids of the selected rows into invoicedataMap.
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
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The untyped list callbacks are told apart only by method name: loadComplete(list) casts its rows
 * to product models, refreshListComplete to information models and refreshComplete(list) to
 * address models, so a row of another type throws ClassCastException.
 */
class EditeCreatContractInvoiceActivity : BaseActivity(),
    RefreshItemView<EditeInvoiceDetailEntity>, LoadItemView<InvoiceTypeEntity>, LoadListView<Any?>,
    RefreshListView<Any?>, RefreshItemListView<Any?>, AddView {

    companion object {

        private const val PRODUCT_SELECT = 0X001
    }

    /**
     * Created and attached in initView. They stay null until initView runs.
     */
    var productManager: LinearLayoutManager? = null
    var informationManager: LinearLayoutManager? = null
    var sendManager: LinearLayoutManager? = null

    /**
     * The lazy adapters are first touched in initView, after the activity exists, and each keeps
     * its header row at index 0.
     */
    private val creatInvoiceProductAdapter by lazy {
        CreatInvoiceProductAdapter(this)
    }
    private val creatInvoiceInformationAdapter by lazy {
        CreatInvoiceInformationAdapter(this)
    }
    private val creatInvoiceSendAdapter by lazy {
        CreatInvoiceSendAdapter(this)
    }

    /**
     * The view model gets this activity as its view, so its results come back through the callback
     * methods below.
     */
    private val creatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    /**
     * Request fields for save and submit. refreshComplete, the invoice type dialog and
     * addInvoiceDataWithType each write keys, and all keys stay in the map between calls.
     */
    var invoicedataMap = HashMap<String, Any?>()
    /**
     * Each save or submit appends invoicedataMap itself, so repeated taps add further references
     * to the same map.
     */
    var invoicedataList = arrayListOf<HashMap<String, Any?>>()
    /**
     * Filled by loadComplete(InvoiceTypeEntity), which appends without clearing. The type dialog
     * reads names and ids from it in the same order.
     */
    private var invoiceTypeList = arrayListOf<InvoiceTypeEntity.ListEntity>()
    /**
     * Index preselected in the type dialog. It starts at 0, so the first type is preselected until
     * the user picks one, whatever type the loaded invoice has.
     */
    var invoiceTypePosition = 0

    var isCode: String? = "0"

    /**
     * Full lists handed to the child screens. The adapters show only the header plus a subset, so
     * these can hold more rows than are visible.
     */
    var productList = arrayListOf<InvoiceSelectProductModel>()
    var informationList = arrayListOf<InvoiceSelectInformationModel>()
    var sendList = arrayListOf<InvoiceSelectSendModel>()
    /**
     * Set by getData. A missing extra becomes the text "null" because of toString on a null value.
     */
    var invoiceID: String? = ""
    /**
     * These ids come from the detail response through toString, so an absent field is stored as
     * the text "null", not as null.
     */
    var clientid: String? = ""
    var projectid: String? = ""
    var invoicemsg: String? = ""
    var types: String? = ""
    var contractid: String? = ""


    override fun getLayoutId() = R.layout.ch_activity_creat_contract_invoice_add

    /**
     * A failed detail load is ignored, and the form keeps what initView set.
     */
    override fun refreshFail(t: String?) {

    }

    /**
     * Fills the screen from the loaded invoice: header fields first, then the product rows and
     * their total, then the invoice information and address lists, each rebuilt with a fresh
     * header row.
     */
    override fun refreshComplete(t: EditeInvoiceDetailEntity?) {

        clientid = t?.invoicedata?.clientid.toString()
        invoicedataMap["clientid"] = clientid
        projectid = t?.invoicedata?.pro_id.toString()
        invoicemsg = t?.invoicedata?.invoicemsg.toString()
        contractid = t?.invoicedata?.contractid.toString()
        // Serialising the detail to JSON and parsing it back gives a map keyed by JSON field
        // names, so the form fields below are read by key. A missing key gives null, which
        // toString turns into the text "null".
        var searchAgentBackEntity =
            JSONExtension.parseMap(JSONExtension.toJSONString(t?.invoicedata))

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("contractname",searchAgentBackEntity["contracttitle"].toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname",searchAgentBackEntity["client_name"].toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("contractnum",searchAgentBackEntity["contractnum"].toString())
        // This iamount is replaced at the end of the product step by the summed product money.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",searchAgentBackEntity["iamount"].toString())
        types = searchAgentBackEntity["types"].toString()
        invoicedataMap["types"] = types.toString()

        // Only types "1", "2" and "3" map to a label. Any other value, such as "4", leaves the
        // invoicetype field as it was, though types still holds the value.
        if(types == "1") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype","增值税专用发票")
        } else if(types == "2") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype","增值税普通发票（电子）")
        } else if(types == "3") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype","增值税普通发票（纸介质）")
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("taxrate",searchAgentBackEntity["taxrate"].toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("idepartment",searchAgentBackEntity["idepartment"].toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iremark",searchAgentBackEntity["iremark"].toString())


        // Each response row is copied into a new model, with input_money starting out equal to
        // invoice_money. The same object goes into both productList and the local list.
        productList.clear()
        var list: MutableList<InvoiceSelectProductModel> = mutableListOf()
        var invoiceSelectProductModel: InvoiceSelectProductModel
        // The total is built with ?.plus, and a non-number money string makes toFloat throw
        // NumberFormatException.
        var moneyResult : Float?= 0f

        val productData = t?.data
        val productCount = productData?.size ?: 0
        if (productCount > 0) {
            for (i in 0 until productCount) {
                val productItem = productData?.get(i)
                invoiceSelectProductModel = InvoiceSelectProductModel()
                invoiceSelectProductModel.contractid = productItem?.contractid
                invoiceSelectProductModel.count_price = productItem?.count_price
                invoiceSelectProductModel.invoice_money = productItem?.invoice_money
                invoiceSelectProductModel.input_money = productItem?.invoice_money
                invoiceSelectProductModel.invoiceid = productItem?.invoiceid
                invoiceSelectProductModel.noinvoice_money = productItem?.noinvoice_money
                invoiceSelectProductModel.noreturned_money = productItem?.noreturned_money
                invoiceSelectProductModel.product_id = productItem?.product_id
                invoiceSelectProductModel.product_name = productItem?.product_name
                invoiceSelectProductModel.proid = productItem?.proid
                invoiceSelectProductModel.returned_money = productItem?.returned_money
                invoiceSelectProductModel.total_price = productItem?.total_price
                productList.add(invoiceSelectProductModel)
                list.add(invoiceSelectProductModel)
            }
        }

        // The header row goes first, at index 0. Validation and submission rely on that position.
        val dataList = ArrayList<InvoiceSelectProductModel>()
        val invoiceSelectProductHeaderModel = InvoiceSelectProductModel()
        invoiceSelectProductHeaderModel.isProductHeader = true
        val count = list.size
        // With no product rows count is 0, so the loop does not run and the total stays 0f. The
        // iamount field and map then hold "0.0", and the adapter shows only the header.
        if(list.size == 0) {
            dataList.add(invoiceSelectProductHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddProductInfoModel = list[i]
                    moneyResult =
                        invoiceAddProductInfoModel.noinvoice_money?.toFloat()?.plus(moneyResult!!)
                }
            }

            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyResult.toString())
            invoicedataMap["iamount"] = moneyResult.toString()
            creatInvoiceProductAdapter.moreMoney = moneyResult
            creatInvoiceProductAdapter.setDataList(dataList)
        }
        else {
            // Each row is shown after the header and added to the total by its invoice_money. For
            // example "1.5" and "2" give 3.5, written to iamount as "3.5".
            dataList.add(invoiceSelectProductHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddProductInfoModel = list[i]
                    invoiceAddProductInfoModel.input_money = invoiceAddProductInfoModel.invoice_money
                    moneyResult =
                        invoiceAddProductInfoModel.invoice_money?.toFloat()?.plus(moneyResult!!)
                    dataList.add(invoiceAddProductInfoModel)
                }
            }

            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyResult.toString())
            invoicedataMap["iamount"] = moneyResult.toString()
            // The adapter also gets the total as moreMoney, alongside the rebuilt rows.
            creatInvoiceProductAdapter.moreMoney = moneyResult
            creatInvoiceProductAdapter.setDataList(dataList)
        }

        val informationsList = t?.invoicedata_msgshot

        informationList.clear()
        // A missing invoicedata_msgshot gives an empty list. Otherwise informationList then
        // refers to the response list itself, not a copy.
        informationList = (informationsList as ArrayList<InvoiceSelectInformationModel>?) ?: arrayListOf()
        val dataL = ArrayList<InvoiceSelectInformationModel>()
        val invoiceAddHeaderModel = InvoiceSelectInformationModel()
        invoiceAddHeaderModel.isInformationHeader = true
        val countInformation = informationsList?.size ?: 0

        // The check is true only for a non-null empty list, which shows the header as an add
        // button. A null list falls into the else branch with count 0, giving a header with
        // isAddInformation false and no rows.
        if(informationsList?.isEmpty() == true) {
            invoiceAddHeaderModel.isAddInformation = true
            dataL.add(invoiceAddHeaderModel)

            creatInvoiceInformationAdapter.setDataList(dataL)
        }
        else {
            invoiceAddHeaderModel.isAddInformation = false
            dataL.add(invoiceAddHeaderModel)
            if (countInformation > 0) {
                for (i in 0 until countInformation) {
                    val invoiceAddInfoModel = informationsList?.get(i)
                    // Only the first information entry is shown under the header. Submission reads
                    // it at index 1 as the invoicemsgid.
                    if(i == 0) {
                        dataL.add(invoiceAddInfoModel!!)
                    }
                }
            }
            creatInvoiceInformationAdapter.setDataList(dataL)
        }


        val sendsList = t?.invoicedata_addrshot

        sendList.clear()
        // A missing invoicedata_addrshot gives an empty list. Only its first
        // address is shown, which is the row submission reads as the address id.
        sendList = (sendsList as ArrayList<InvoiceSelectSendModel>?) ?: arrayListOf()
        val dataS = ArrayList<InvoiceSelectSendModel>()
        val invoiceAddSendHeaderModel = InvoiceSelectSendModel()
        invoiceAddSendHeaderModel.isSendHeader = true
        val countSend = sendsList?.size ?: 0

        // As with information, a null address list reaches the else branch and shows a bare header
        // with isAddSend false.
        if(sendsList?.isEmpty() == true) {
            invoiceAddSendHeaderModel.isAddSend = true
            dataS.add(invoiceAddSendHeaderModel)
            creatInvoiceSendAdapter.setDataList(dataS)
        }
        else {
            invoiceAddSendHeaderModel.isAddSend = false
            dataS.add(invoiceAddSendHeaderModel)
            if (countSend > 0) {
                for (i in 0 until countSend) {
                    val invoiceSendModel = sendsList?.get(i)
                    if(i == 0) {
                        dataS.add(invoiceSendModel!!)
                    }
                }
            }
            creatInvoiceSendAdapter.setDataList(dataS)
        }
    }

    /**
     * Posts Event.OnBackRefreshInvoiceList for its subscribers and then closes this screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        finish()
    }

    /**
     * The failure message is shown and the screen stays open with its data intact.
     */
    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)

    }

    /**
     * Handles product rows from the view model. input_money is seeded from noinvoice_money, and
     * the total sums total_price rather than invoice_money as the detail path does.
     */
    override fun loadComplete(list: MutableList<Any?>?) {

        productList.clear()
        list?.forEach {
            productList.add(it as InvoiceSelectProductModel)
        }
        val dataList = ArrayList<InvoiceSelectProductModel>()
        val invoiceSelectProductHeaderModel = InvoiceSelectProductModel()
        invoiceSelectProductHeaderModel.isProductHeader = true
        val count = list?.size ?: 0
        var moneyResult: Float? = 0f
        // The condition holds for a non-empty list and also for null. With null, count is 0, so
        // only the header is shown and the total is "0.0". With total prices "10" and "5" the
        // amount becomes "15.0".
        if(list?.isEmpty() != true) {
            dataList.add(invoiceSelectProductHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddProductInfoModel = list?.get(i) as InvoiceSelectProductModel?
                    invoiceAddProductInfoModel?.input_money = invoiceAddProductInfoModel?.noinvoice_money
                    moneyResult = invoiceAddProductInfoModel?.total_price?.toFloat()?.plus(moneyResult!!)
                    dataList.add(invoiceAddProductInfoModel!!)
                }
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyResult.toString())
            invoicedataMap["iamount"] = moneyResult.toString()
            creatInvoiceProductAdapter.moreMoney = moneyResult
            creatInvoiceProductAdapter.setDataList(dataList)
        }
        else {
            // An empty list leaves just the header. The loop cannot run, so iamount becomes "0.0".
            dataList.add(invoiceSelectProductHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddProductInfoModel = list?.get(i) as InvoiceSelectProductModel?
                    moneyResult = invoiceAddProductInfoModel?.total_price?.toFloat()?.plus(moneyResult!!)
                }
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyResult.toString())
            invoicedataMap["iamount"] = moneyResult.toString()
            creatInvoiceProductAdapter.moreMoney = moneyResult
            creatInvoiceProductAdapter.setDataList(dataList)
        }

    }

    override fun loadFail(t: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Replaces informationList with the received rows and shows the header plus only the first of
     * them. A non-null empty list turns the header into an add button.
     */
    override fun refreshListComplete(list: MutableList<Any?>?) {
        informationList.clear()
        list?.forEach {
            informationList.add(it as InvoiceSelectInformationModel)
        }
        val dataList = ArrayList<InvoiceSelectInformationModel>()
        val invoiceAddHeaderModel = InvoiceSelectInformationModel()
        invoiceAddHeaderModel.isInformationHeader = true
        val count = list?.size ?: 0
        // A null list falls into the else branch, where count is 0, so the header shows with
        // isAddInformation false and no rows.
        if(list?.isEmpty() == true) {
            invoiceAddHeaderModel.isAddInformation = true
            dataList.add(invoiceAddHeaderModel)

            creatInvoiceInformationAdapter.setDataList(dataList)

        }
        else {
            invoiceAddHeaderModel.isAddInformation = false
            dataList.add(invoiceAddHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddInfoModel = list?.get(i) as InvoiceSelectInformationModel?
                    if(i == 0) {
                        dataList.add(invoiceAddInfoModel!!)
                    }
                }
            }
            creatInvoiceInformationAdapter.setDataList(dataList)
        }
    }

    /**
     * The address version of the same rebuild: sendList takes every row, but the adapter shows the
     * header plus only the first address.
     */
    override fun refreshComplete(list: MutableList<Any?>?) {
        sendList.clear()
        list?.forEach {
            sendList.add(it as InvoiceSelectSendModel)
        }
        val dataList = ArrayList<InvoiceSelectSendModel>()
        val invoiceAddHeaderModel = InvoiceSelectSendModel()
        invoiceAddHeaderModel.isSendHeader = true
        val count = list?.size ?: 0
        if(list?.isEmpty() == true) {
            invoiceAddHeaderModel.isAddSend = true
            dataList.add(invoiceAddHeaderModel)

            creatInvoiceSendAdapter.setDataList(dataList)
        }
        else {
            invoiceAddHeaderModel.isAddSend = false
            dataList.add(invoiceAddHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddInfoModel = list?.get(i) as InvoiceSelectSendModel?
                    if(i == 0) {
                        dataList.add(invoiceAddInfoModel!!)
                    }
                }
            }
            creatInvoiceSendAdapter.setDataList(dataList)
        }
    }


    /**
     * A null entity or null data adds nothing, which leaves the type dialog empty.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        if(t != null) {
            t.data?.forEach {
                invoiceTypeList.add(it)
            }
        }
    }

    /**
     * Sets up the title bar, the save and submit buttons, the form fields and the three lists. It
     * then reads the invoice id and starts loading, in that order, because startLoad sends
     * invoiceID.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "编辑合同发票"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "提交"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.onlySaveButton).text = "保存"
        findViewById<NormalTextView>(R.id.onlySaveButton).visibility = View.VISIBLE
        // Save and submit share one path and differ only in the isapprove value, "0" for save and
        // "1" for submit.
        findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener {
            addInvoiceDataWithType("save")
        }

        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        //基础信息配置
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("contractname", "合同名称", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        // The first argument is the key that setValue, getData, getRightView and the click handler
        // use for this field.
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("clientname", "客户", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("contractnum", "合同编号", "请选择合同", false, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("iamount", "开票金额(万元)", "请选择合同", false, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("invoicetype", "开票类型", "请选择开票类型", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("taxrate", "税率", "请输入数字", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("idepartment", "部门", "部门", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView)
            .addItem("iremark", "备注", "备注", false, DetailBodyEditView.Type.TEXT)
        // The department from Preference is shown until refreshComplete writes the invoice's own
        // idepartment over it.
        val departmentName = Preference.getInstance(this).departmentName

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("idepartment", departmentName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightTextView("contractmoney")?.visibility = View.GONE
        // Hiding the right-hand views on these fields removes their selection affordance, so only
        // the detail load or product totals set them.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("clientname")?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contractnum")?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("iamount")?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("idepartment")?.visibility = View.GONE

        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()

        // The clicked field is identified by the FieldDescEntity in the view's tag. Only
        // invoicetype reacts, and it opens a single-choice dialog over invoiceTypeList.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener {
            if ((it.tag as FieldDescEntity).filedName == "invoicetype") {
                // Names and ids are mapped from the same list in the same order, so the dialog's
                // which index picks the matching id.
                val typeNames = invoiceTypeList.map { it.name }
                val typeValues = invoiceTypeList.map { it.id }
                MaterialDialog.Builder(this).cancelable(false)
                    .title("请选择开票类型")
                    .items(typeNames)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(invoiceTypePosition) { dialog, itemView, which, text ->
                        invoiceTypePosition = which
                        // Picking a type stores its id as types, reloads the invoice information
                        // for this client and type, and shows the chosen name.
                        var selectValue = typeValues[which]
                        invoicedataMap["types"] = selectValue.toString()

                        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(), selectValue.toString())
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype", text.toString())
                        false
                    }
                    .build()
                    .show()
            }
        }

        productManager = LinearLayoutManager(this)
        productManager?.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.productListView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.productListView).layoutManager = productManager
        findViewById<RecyclerView>(R.id.productListView).adapter = creatInvoiceProductAdapter
        creatInvoiceProductAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {


                // Position 0 is the header. Taps on product rows fall through and do nothing.
                val currentData = creatInvoiceProductAdapter.dataList?.get(position)
                if (currentData?.isProductHeader == true) {
                    // An add-style header opens the product add screen with the whole productList.
                    // Otherwise the selection screen gets the currently shown rows.
                    if (currentData?.isAddProduct == true) {
                        var bundle = Bundle()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productList as Serializable)

                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceAddProductListActivity::class.java,
                            0,
                            0
                        )

                    } else {

                        var bundle = Bundle()
                        // This drops the header from a copy of the adapter's list, so the selection
                        // screen receives only product rows. TOTAL_PRODUCT_LIST_KEY carries the
                        // full productList alongside it.
                        val selectProductList = creatInvoiceProductAdapter.dataList?.let { ArrayList(it) }
                        selectProductList?.removeFirst()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY, selectProductList as ArrayList)
                        bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY, productList as Serializable)
                        // The IS_EDITE_INVOICE flag tells the selection screen it was opened from
                        // this edit screen.
                        bundle.putString(Constants.IS_EDITE_INVOICE, "yes")

                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceSelectProductListActivity::class.java,
                            0,
                            0
                        )
                    }
                }
            }
        })


        informationManager = LinearLayoutManager(this)
        informationManager?.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.invoiceListView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.invoiceListView).layoutManager = informationManager
        findViewById<RecyclerView>(R.id.invoiceListView).adapter = creatInvoiceInformationAdapter
        creatInvoiceInformationAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {


                // Only the header reacts. An add-style header opens the add screen for this client
                // and type, and otherwise the list screen receives the full informationList.
                val currentData = creatInvoiceInformationAdapter.dataList?.get(position)
                if (currentData?.isInformationHeader == true) {
                    if (currentData?.isAddInformation == true) {
                        var bundle = Bundle()
                        // The client id comes from invoicedataMap, set in refreshComplete. Before
                        // the detail arrives it reads "null".
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME, findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putString(Constants.INVOICE_TYPE, invoicedataMap["types"].toString())
                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceAddInformationListActivity::class.java,
                            0,
                            0
                        )

                    } else {
                        var bundle = Bundle()
                        bundle.putSerializable(Constants.INFORMATION_LIST_KEY, informationList as Serializable)
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.INVOICE_TYPE, invoicedataMap["types"].toString())
                        bundle.putString(Constants.CLIENT_NAME, findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())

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


        sendManager = LinearLayoutManager(this)
        sendManager?.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.sendListView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.sendListView).layoutManager = sendManager
        findViewById<RecyclerView>(R.id.sendListView).adapter = creatInvoiceSendAdapter
        creatInvoiceSendAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {


                // As with information, only the header reacts. An add-style header opens the
                // address add screen, otherwise the address list screen gets the full sendList.
                val currentData = creatInvoiceSendAdapter.dataList?.get(position)
                if (currentData?.isSendHeader == true) {
                    if (currentData?.isAddSend == true) {
                        var bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME, findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceAddAddressActivity::class.java,
                            0,
                            0
                        )

                    } else {

                        var bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID, invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME, findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putSerializable(Constants.ADDRESS_LIST_KEY, sendList as Serializable)
                        bundle.putString(Constants.IS_EDITE_INVOICE, "yes")
                        ActivityUtils.startActivity(
                            bundle,
                            InvoiceAddressListActivity::class.java,
                            0,
                            0
                        )
                    }
                }
            }
        })

        // getData must come first, since startLoad sends invoiceID.
        getData()
        startLoad()
    }

    /**
     * Checks run in order and stop at the first failure: required form fields, then the address
     * (skipped for types 2 and 4), then products, then invoice information. After that, form
     * values and selected row ids are copied into invoicedataMap.
     */
    fun addInvoiceDataWithType(type: String) {

        var checkresult = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if (!TextUtils.isEmpty(checkresult)) {
            AppManager.showCommDialogMessage(this, checkresult)
            return
        }
        // Invoice types 2 and 4 need no mailing information
        if(invoicedataMap["types"] != "2" && invoicedataMap["types"] != "4") {
            // A size of 1 means the adapter holds only its header row, so nothing is selected. A
            // null dataList passes the check.
            if (creatInvoiceSendAdapter.dataList != null && creatInvoiceSendAdapter.dataList?.size == 1) {
                AppManager.showCommDialogMessage(this, "请选择寄送信息！")
                return
            }
        }
        if (creatInvoiceProductAdapter.dataList != null && creatInvoiceProductAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }

        if (creatInvoiceInformationAdapter.dataList != null && creatInvoiceInformationAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择发票信息！")
            return
        }

        getSaveData()

        // Values are read again from the form at submit time. A key missing from getData becomes
        // the text "null".
        invoicedataMap["contractnum"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["contractnum"].toString()
        invoicedataMap["iamount"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["iamount"].toString()
        invoicedataMap["taxrate"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["taxrate"].toString()
        invoicedataMap["idepartment"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["idepartment"].toString()
        invoicedataMap["iremark"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["iremark"].toString()
        // Index 1 is the first information row after the header, and the check above ensures it
        // exists when the list is non-null. A null list gives "null".
        invoicedataMap["invoicemsgid"] = creatInvoiceInformationAdapter.dataList?.get(1)?.id.toString()
        invoicedataMap["invoiceid"] = invoiceID.toString()
        invoicedataMap["contractid"] = contractid.toString()
        // When sendList has entries, the address id is taken from adapter row 1, the first address
        // under the header. Otherwise addrid is sent as "0".
        if(sendList.size >= 1) {
            invoicedataMap["addrid"] = creatInvoiceSendAdapter.dataList?.get(1)?.id.toString()
        }
        else {
            invoicedataMap["addrid"] = "0"
        }
        if(type == "save") {
            invoicedataMap["isapprove"] = "0"
        }
        else {
            invoicedataMap["isapprove"] = "1"
        }

        invoicedataList.add(invoicedataMap)

        // Product rows are turned into request maps, skipping index 0, the header. invoice_money
        // is taken from input_money, the value that may differ from the loaded one, and a null
        // count_price becomes an empty string.
        val addData = creatInvoiceProductAdapter.dataList
        var dataList = arrayListOf<HashMap<String, Any?>>()

        val count = addData?.size ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                if (i > 0) {
                    val addItemData = addData?.get(i)

                    dataList.add(hashMapOf(
                        "productid" to addItemData?.productid.toString(),
                        "product_name" to addItemData?.product_name.toString(),
                        "invoice_money" to addItemData?.input_money.toString(),
                        "total_price" to addItemData?.total_price.toString(),
                        "count_price" to (addItemData?.count_price ?: ""),
                    ))
                }
            }
        }

        val submitList = arrayListOf<HashMap<String, Any?>>(invoicedataMap)

    }

    /**
     * Returns the form's current field map as given by DetailBodyEditView.getData.
     */
    fun getSaveData(): HashMap<String, Any> = findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()

    /**
     * Reads the invoice id extra. Without extras invoiceID becomes "null".
     */
    private fun getData() {

        val intent = intent.extras
        invoiceID = intent?.getString(Constants.INVOICE_ID).toString()
    }


    /**
     * Requests the type list and the invoice detail. Their results arrive in
     * loadComplete(InvoiceTypeEntity) and refreshComplete(EditeInvoiceDetailEntity).
     */
    override fun startLoad() {
        creatInvoiceViewModel.getInvoiceType()
        creatInvoiceViewModel.getContractAndProjectInvoiceEditeData(invoiceID)
    }

    /**
     * Rebuilds the product list from the rows chosen on the selection screen. A non-empty or null
     * list gives a header with isAddProduct false, rows seeded with input_money equal to
     * invoice_money, and a total of their invoice_money. For example "3" and "4.5" give "7.5". An
     * empty list shows an add-style header alone with "0.0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {
        val dataList = ArrayList<InvoiceSelectProductModel>()
        val invoiceSelectProductHeaderModel = InvoiceSelectProductModel()
        invoiceSelectProductHeaderModel.isProductHeader = true
        val lists = event.list
        val count = lists?.size ?: 0
        if(lists?.isEmpty() != true) {
            invoiceSelectProductHeaderModel.isAddProduct = false
            var moneyResult: Float? = 0f
            dataList.add(invoiceSelectProductHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddProductInfoModel = lists?.get(i)
                    invoiceAddProductInfoModel?.input_money = invoiceAddProductInfoModel?.invoice_money

                    moneyResult = invoiceAddProductInfoModel?.invoice_money?.toFloat()?.plus(moneyResult!!)
                    dataList.add(invoiceAddProductInfoModel!!)
                }
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyResult.toString())
            invoicedataMap["iamount"] = moneyResult.toString()
            creatInvoiceProductAdapter.moreMoney = moneyResult
            creatInvoiceProductAdapter.setDataList(dataList)
        }
        else {
            // count is 0 in this branch, so the loop does not run and the total stays 0f.
            invoiceSelectProductHeaderModel.isAddProduct = true
            var moneyResult: Float? = 0f
            dataList.add(invoiceSelectProductHeaderModel)
            if (count > 0) {
                for (i in 0 until count) {
                    val invoiceAddProductInfoModel = lists?.get(i)
                    moneyResult = invoiceAddProductInfoModel?.noinvoice_money?.toFloat()?.plus(moneyResult!!)
                }
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyResult.toString())
            invoicedataMap["iamount"] = moneyResult.toString()
            creatInvoiceProductAdapter.moreMoney = moneyResult
            creatInvoiceProductAdapter.setDataList(dataList)
        }

    }


    /**
     * Shows the header and the single chosen entry, which must be non-null or !! throws.
     * informationList itself is not changed here, so the list screen still gets the earlier full
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem) {
        val itemData = event

        val dataList = ArrayList<InvoiceSelectInformationModel>()
        val invoiceAddHeaderModel = InvoiceSelectInformationModel()
        invoiceAddHeaderModel.isInformationHeader = true

        dataList.add(invoiceAddHeaderModel)
        dataList.add(itemData.item!!)
        creatInvoiceInformationAdapter.setDataList(dataList)

    }

    /**
     * Same as the information handler: header plus the chosen address, which becomes row 1 that
     * submission reads as addrid. sendList is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem) {
        val itemData = event

        val dataList = ArrayList<InvoiceSelectSendModel>()
        val invoiceAddHeaderModel = InvoiceSelectSendModel()
        invoiceAddHeaderModel.isSendHeader = true
        dataList.add(invoiceAddHeaderModel)
        dataList.add(itemData.item!!)
        creatInvoiceSendAdapter.setDataList(dataList)
    }

    /**
     * Reloads invoice information for the current client and the type held in invoicedataMap,
     * which may be the one picked in the type dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData) {
        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(), invoicedataMap["types"].toString())

    }

    /**
     * Reloads the client's addresses. The view model's reply rebuilds the address list through its
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData) {
        creatInvoiceViewModel.getInfomationAddressData(clientid.toString())

    }
}
