/*
 * Edits an existing contract payment: it loads the payment, its products and the payment-mode
 * choices, lets the user change the contract, mode, date, note and products, and sends the result
 * to be saved or submitted. initView builds the form rows and the product list, reads paymentID
 * from the intent, and then startLoad starts three view-model requests whose results come back
 * through the detail, item, refresh and DelView callbacks. Products change through the payment
 * load, through the LoadListView callback, or through EventBus events from the product pickers.
 * Each of these paths rebuilds the adapter rows with a header row at index 0 and recomputes the
 * totals. receivabledataMap is the shared state that all of these paths fill in, and
 * addInvoiceDataWithType sends it along with one detail map per product row.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceSelectContractListActivity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableTypeEntity
import com.dalrerel.cloudcoach.business.payment.adapter.CreatPaymentProductAdapter
import com.dalrerel.cloudcoach.business.payment.model.PaymentEditeEntity
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.ch_activity_creat_contract_payment_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditeCreatContractPaymentActivity : BaseActivity(), LoadDetailItemView<PaymentEditeEntity>, DelView, RefreshItemView<ReceivableTypeEntity>, LoadItemView<ReceivableTypeEntity>, LoadListView<Any?>, AddView {

    /**
     * Created lazily on first use. initView attaches it to productListView, and every product path
     * replaces its rows through setDataList, with the header model always first.
     */
    private val creatPaymentProductAdapter: CreatPaymentProductAdapter by lazy { CreatPaymentProductAdapter(this)}
    private val viewModel: PaymentListViewModel by lazy { PaymentListViewModel(this) }

    /**
     * Body of the update request. loadDetailComplete seeds it, the contract event, the
     * payment-mode dialog and the product handlers overwrite single keys, and
     * addInvoiceDataWithType adds the form values and isapprove just before sending.
     */
    var receivabledataMap: HashMap<String, Any> = HashMap()
    var receivabledataList = arrayListOf<HashMap<String, Any>>()

    /**
     * Index into receivableTypeList that the payment-mode dialog preselects. It is updated to the
     * last chosen item, so reopening the dialog shows that item checked.
     */
    var receivableTypePosition = 0
    /**
     * Payment-mode choices in arrival order. Both type callbacks append to this list instead of
     * replacing it, so each delivery adds its entries again.
     */
    private var receivableTypeList = arrayListOf<ReceivableTypeEntity.ListEntity>()
    /**
     * Full product list handed to the product pickers. loadComplete(list) replaces its contents,
     * and loadDetailComplete points it at the loaded payment's product list.
     */
    var productList = arrayListOf<InvoiceSelectProductModel>()

    /**
     * Holds the text of the value onDelSuccess received; only "0" is treated differently.
     */
    var isReceivableCode: String? = ""
    /**
     * Set by getData. A missing extra becomes the text "null", because toString on a null String?
     * gives that text.
     */
    var paymentID: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_payment_add
    }

    var productManager: LinearLayoutManager? = null

    /**
     * Fills the form from the loaded payment and seeds receivabledataMap with the ids and values
     * the update needs. Nullable fields pass through toString, so a missing value is shown and
     * stored as the text "null".
     */
    override fun loadDetailComplete(t: PaymentEditeEntity?) {
        detailBodyView.setValue("contractnum", t?.paymentdata?.contractnum.toString())
        detailBodyView.setValue("clientname", t?.paymentdata?.client_name.toString())
        detailBodyView.setValue("payment_num", t?.paymentdata?.payment_num.toString())
        detailBodyView.setValue("noreturned_money", t?.paymentdata?.noreturned_money.toString())
        detailBodyView.setValue("paymentmoney", t?.paymentdata?.paymentmoney.toString())
        detailBodyView.setValue("payment_date", t?.paymentdata?.payment_date.toString())
        detailBodyView.setValue("payment_note", t?.paymentdata?.payment_note.toString())

        // Typing is disabled on these four rows. After this point their values change only through
        // the contract event and the product handlers, which call setValue.
        detailBodyView.getEditText("contractnum")?.isEnabled = false
        detailBodyView.getEditText("clientname")?.isEnabled = false
        detailBodyView.getEditText("noreturned_money")?.isEnabled = false
        detailBodyView.getEditText("paymentmoney")?.isEnabled = false

        // payment_type is "1" here, as in the contract event, and kpnum is sent empty. paymentid
        // is taken from the intent, not from the loaded entity.
        receivabledataMap["contractid"] = t?.paymentdata?.contractid.toString()
        receivabledataMap["clientid"] = t?.paymentdata?.clientid.toString()
        receivabledataMap["kpnum"] = ""
        receivabledataMap["payment_type"] = "1"
        receivabledataMap["paymentid"] = paymentID.toString()

        receivabledataMap["payment_num"] = t?.paymentdata?.payment_num.toString()
        receivabledataMap["unpaymentallmoney"] = t?.paymentdata?.noreturned_money.toString()
        receivabledataMap["paymentmoney"] = t?.paymentdata?.paymentmoney.toString()
        receivabledataMap["payment_mode"] = t?.paymentdata?.payment_mode.toString()
        // The mode label is set here if receivableTypeList already holds an entry whose pay_id
        // matches; if the types arrive later, their callback sets it.
        showPaymentModeLabel()
        // Stored as seconds text. A missing date becomes the text "null", which fails to parse, so
        // the current time is stored instead.
        receivabledataMap["payment_date"] = getStringToDate(t?.paymentdata?.payment_date.toString())

        // The !! throws if payment_productdata is absent. The rows built below hold the same model
        // objects as productList, so the in-place edits to those models also show through
        // productList.
        productList = t?.payment_productdata!!

        var productModelList = arrayListOf<InvoiceSelectProductModel>()
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        // The header row offers adding products only when the loaded list is non-null and empty.
        // Otherwise, a click on the header opens the selection screen with the current rows.
        if (t?.payment_productdata!==null && t?.payment_productdata!!.size==0){
            headerModel.isAddProduct = true
        }else{
            headerModel.isAddProduct = false
        }
        var iamount: Float? = 0.00f
        var paymentmoney: Float? = 0.00f
        productModelList.add(headerModel)
        // With an empty list the loop is skipped. Both totals are then written to the form as 0.0,
        // and the rows hold only the header.
        if ((t?.payment_productdata!== null) && t?.payment_productdata!!.size==0){
            if(t?.payment_productdata!!.size>0)
                for (i: Int in (0 until t?.payment_productdata!!.size)){
                    val model: InvoiceSelectProductModel? = t?.payment_productdata!![i]
                    if (model?.returned_money=="0"){
                        model?.returned_money = model?.noreturned_money
                    }
                    if (model != null) {
                        model.input_money = model.noinvoice_money
                    }
                    iamount = model?.noreturned_money?.toFloat()?.plus(iamount!!)
                    if (model?.returned_money=="0"){
                        paymentmoney = model?.noreturned_money?.toFloat()?.plus(paymentmoney!!)
                    }else{
                        paymentmoney = model?.returned_money?.toFloat()?.plus(paymentmoney!!)
                    }

                    productModelList.add(model!!)
                }
                detailBodyView.setValue("unpaymentallmoney",iamount.toString())
                detailBodyView.setValue("paymentmoney",paymentmoney.toString())
                creatPaymentProductAdapter.moreMoney = paymentmoney
                creatPaymentProductAdapter.setDataList(productModelList)
        }else{
            // Each product adds noreturned_money to iamount and its returned amount to
            // paymentmoney, after a returned_money of "0" has been replaced by noreturned_money.
            // For example, products (noreturned 3, returned "0") and (noreturned 5, returned 2)
            // give iamount 8.0 and paymentmoney 5.0. Every amount must parse with toFloat, which
            // throws NumberFormatException otherwise.
            if(t?.payment_productdata!!.size>0)
                for (i: Int in (0 until t?.payment_productdata!!.size)){
                    val model: InvoiceSelectProductModel? = t?.payment_productdata!![i]
                    if (model?.returned_money=="0"){
                        model?.returned_money = model?.noreturned_money
                    }
                    if (model != null) {
                        // input_money is reset to noinvoice_money on each loaded row, whatever
                        // value it held before.
                        model.input_money = model.noinvoice_money
                    }
                    iamount = model?.noreturned_money?.toFloat()?.plus(iamount!!)
                    if (model?.returned_money=="0"){
                        paymentmoney = model?.noreturned_money?.toFloat()?.plus(paymentmoney!!)
                    }else{
                        paymentmoney = model?.returned_money?.toFloat()?.plus(paymentmoney!!)
                    }

                    productModelList.add(model!!)
                }
            // These totals go only to the form and the adapter. receivabledataMap keeps the
            // entity's values set above until a product handler overwrites them, and at submit
            // only unpaymentallmoney is re-read from the form.
            detailBodyView.setValue("unpaymentallmoney",iamount.toString())
            detailBodyView.setValue("paymentmoney",paymentmoney.toString())
            creatPaymentProductAdapter.moreMoney = paymentmoney
            creatPaymentProductAdapter.setDataList(productModelList)
        }
    }

    /**
     * Inserts the payment_num row, which initView does not add. The two calls differ only in the
     * boolean flag, which is true when the received value's text is "0".
     */
    override fun onDelSuccess(t: Any?) {
        isReceivableCode = t.toString()
        if (isReceivableCode=="0"){
            detailBodyView.instertItem("payment_num", "回款编号", "回款编号", true, DetailBodyEditView.Type.TEXT, 2)
        }else{
            detailBodyView.instertItem("payment_num", "回款编号", "回款编号", false, DetailBodyEditView.Type.TEXT, 2)
        }
    }

    /**
     * Appends every delivered type to receivableTypeList. A null entity or null data adds nothing,
     * and the label lookup runs either way.
     */
    override fun refreshComplete(t: ReceivableTypeEntity?) {
        if (t != null) {
            if (t.data != null) {
                for (t in t.data!!) {
                    receivableTypeList.add(t)
                }
            }
        }
        showPaymentModeLabel()
    }

    /**
     * Shows the success message, posts OnBackRefreshPaymentList on the default EventBus so that
     * subscribers can reload, and then closes this screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshPaymentList())
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t.toString())
    }

    /**
     * Replaces productList and the adapter rows with the delivered products, then recomputes both
     * totals into the form, the request map and the adapter. The list is cast unchecked to
     * InvoiceSelectProductModel, so any other element type fails when it is read.
     */
    override fun loadComplete(list: MutableList<Any?>?) {
        productList.clear()
        if (list != null) {
            for (product in list as MutableList<InvoiceSelectProductModel>) {
                productList.add(product)
            }
        }
        var productModelList = arrayListOf<InvoiceSelectProductModel>()
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        if (list!==null && list.size == 0) {
            headerModel.isAddProduct = true
        } else {
            headerModel.isAddProduct = false
        }
        var iamount: Float? = 0.00f
        var paymentmoney: Float? = 0.00f
        productModelList.add(headerModel)
        // For an empty list both totals are 0.0, so the two fields written here get the same value
        // whichever total each one receives.
        if ((list!== null) && list.size==0){
            if(list.size>0)
                for (i: Int in (0 until list!!.size)){
                    val model: InvoiceSelectProductModel? = list?.get(i) as InvoiceSelectProductModel?
                    if (model?.returned_money=="0"){
                        model?.returned_money = model?.noreturned_money
                    }
                    if (model != null) {
                        model.input_money = model.noinvoice_money
                    }
                    iamount = model?.noreturned_money?.toFloat()?.plus(iamount!!)
                    if (model?.returned_money=="0"){
                        paymentmoney = model?.noreturned_money?.toFloat()?.plus(paymentmoney!!)
                    }else{
                        paymentmoney = model?.returned_money?.toFloat()?.plus(paymentmoney!!)
                    }

                    productModelList.add(model!!)
                }
            detailBodyView.setValue("paymentmoney",iamount.toString())
            detailBodyView.setValue("unpaymentallmoney",paymentmoney.toString())
            creatPaymentProductAdapter.moreMoney = paymentmoney
        }else{
            // A null list also arrives here and skips the loop, which leaves both totals at 0.0.
            // Otherwise the sums follow the same rule as in loadDetailComplete.
            if((list?.size ?: 0)>0)
                for (i: Int in (0 until list!!.size)){
                    val model: InvoiceSelectProductModel? = list?.get(i) as InvoiceSelectProductModel?
                    if (model?.returned_money=="0"){
                        model?.returned_money = model?.noreturned_money
                    }
                    if (model != null) {
                        model.input_money = model.noinvoice_money
                    }
                    iamount = model?.noreturned_money?.toFloat()?.plus(iamount!!)
                    if (model?.returned_money=="0"){
                        paymentmoney = model?.noreturned_money?.toFloat()?.plus(paymentmoney!!)
                    }else{
                        paymentmoney = model?.returned_money?.toFloat()?.plus(paymentmoney!!)
                    }

                    productModelList.add(model!!)
                }
            detailBodyView.setValue("unpaymentallmoney",iamount.toString())
            detailBodyView.setValue("paymentmoney",paymentmoney.toString())
            creatPaymentProductAdapter.moreMoney = paymentmoney
        }
        // Unlike loadDetailComplete, this path also stores the totals in the request map, so a
        // later submit sends them.
        receivabledataMap["unpaymentallmoney"] = iamount.toString()
        receivabledataMap["paymentmoney"] = paymentmoney.toString()
        creatPaymentProductAdapter.setDataList(productModelList)
    }

    override fun loadComplete(t: ReceivableTypeEntity?) {
        if (t != null) {
            if (t.data != null) {
                for (t in t.data!!) {
                    receivableTypeList.add(t)
                }
            }
        }
        showPaymentModeLabel()
    }

    /**
     * Looks up the stored payment_mode id among the loaded types by comparing text forms, and
     * shows the matching pay_name. If there is no match, or no types have loaded yet, the form is
     * left unchanged. If several types share the id, the last one wins.
     */
    private fun showPaymentModeLabel() {
        val payment_mode = receivabledataMap["payment_mode"]?.toString()
        for (type in receivableTypeList) {
            if (type.pay_id.toString() == payment_mode) {
                detailBodyView.setValue("payment_mode", type.pay_name.toString())
            }
        }
    }

    override fun loadFail(t: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Builds the title bar, the form rows and the product list, then reads paymentID and starts
     * loading. getData must run before startLoad, because the edit-data request is sent with
     * paymentID.
     */
    override fun initView(savedInstanceState: Bundle?) {
        filterImageView.visibility = View.GONE
        titleBar.text = "编辑合同回款"
        backButton.visibility = View.VISIBLE

        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null,null,null,null)

        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE
        // Save and submit share one path and differ only in the isapprove value they produce.
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }

        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }

        backButton.setOnClickListener {
            finish()
        }


        // Row keys are the names used by setValue, getData and the click listener below.
        // payment_num is not added here; it comes from onDelSuccess.
        detailBodyView.addItem("contractnum", "合同编号", "请选择合同", false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("clientname", "客户", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("unpaymentallmoney", "未回款金额(万元)", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("paymentmoney", "本次回款金额(万元)", "请选择合同", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_mode", "回款方式", "请选择回款方式", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_date", "回款日期", "请选择回款日期", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_note", "备注", "备注", false, DetailBodyEditView.Type.TEXT)

        detailBodyView.getRightTextView("paymentmoney")?.visibility = View.GONE
        detailBodyView.getRightView("clientname")?.visibility = View.GONE
        detailBodyView.getRightView("unpaymentallmoney")?.visibility = View.GONE

        detailBodyView.hideMoreButton()


        // The clicked row is identified through the view tag, which must be a FieldDescEntity or
        // the cast throws.
        detailBodyView.setOnClickListener {
            val entity = it.tag as FieldDescEntity
            when (entity.filedName) {
                "contractnum" -> {
                        // Opens the contract list. In this class the contract changes only in
                        // OnCreatInvoiceSelectContractItem.
                        ActivityUtils.startActivity(InvoiceSelectContractListActivity::class.java, 0, 0)
                }
                "payment_mode" -> {
                    // Titles and ids are mapped from the same list, so the dialog index which
                    // selects the matching id. With no types loaded, the dialog has no items.
                    val titleList = receivableTypeList.map { invoiceEntity -> invoiceEntity.pay_name }
                    val ids = receivableTypeList.map { invoiceEntity -> invoiceEntity.pay_id }

                    MaterialDialog.Builder(this).cancelable(false)
                        .title("请选择回款方式")
                        .items(titleList)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(receivableTypePosition,MaterialDialog.ListCallbackSingleChoice { dialog: MaterialDialog?, view: View?, which: Int, text: CharSequence? ->
                            receivableTypePosition = which
                            var payID = ids[which]
                            // The id is stored as text, which is the form showPaymentModeLabel
                            // compares against.
                            receivabledataMap["payment_mode"] = payID.toString()
                            detailBodyView.setValue("payment_mode",text.toString())

                            return@ListCallbackSingleChoice false
                        })
                        .build().show()
                }
                "payment_date" -> {
                    selectTimeDialog()
                }
            }
        }

        productManager = LinearLayoutManager(this)
        productManager!!.orientation = LinearLayoutManager.VERTICAL
        productListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        productListView.layoutManager = productManager
        productListView.adapter = creatPaymentProductAdapter

        // Only a click on the header row does anything; clicks on product rows are ignored here.
        // position indexes dataList directly, with the header counted.
        creatPaymentProductAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(v: View, position: Int) {
                var m: InvoiceSelectProductModel? = null
                if (creatPaymentProductAdapter.dataList != null) {
                    m = creatPaymentProductAdapter.dataList!![position]
                }
                if (m != null) {
                    if (m.isProductHeader) {
                        // With no products, the add screen receives productList. Otherwise the
                        // selection screen receives the current rows without the header, the full
                        // productList and the edit flag.
                        if (m.isAddProduct) {
                            val bundle = Bundle()
                            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productList)
                            ActivityUtils.startActivity(bundle, PaymentAddProductListActivity::class.java, 0, 0)
                        } else {
                            val bundle = Bundle()
                            // A copy is made so that removing the header does not change the
                            // adapter's own list.
                            val list: ArrayList<InvoiceSelectProductModel>? = creatPaymentProductAdapter.dataList?.let { ArrayList(it) }
                            if (list != null) {
                                list.removeFirst()
                            }
                            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, list!!)
                            bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY, productList)
                            bundle.putString(Constants.IS_EDITE_INVOICE_PAYMENT, "yes")
                            ActivityUtils.startActivity(bundle, PaymentSelectProductListActivity::class.java, 0, 0)
                        }
                    }
                }
            }
        })

        getData()
        startLoad()
    }
    private fun getData() {
        val bundle = intent.extras
        paymentID = bundle?.getString(Constants.PAYMENT_ID).toString()
    }
    /**
     * Validates the form, completes receivabledataMap from it, and sends the update together with
     * one detail map per product row. It stops with a message when checkMustFill reports text or
     * when the rows hold only the header, meaning no product is chosen.
     */
    fun addInvoiceDataWithType(type: String?){
        val str = detailBodyView.checkMustFill()
        if (!TextUtils.isEmpty(str)) {
            AppManager.showCommDialogMessage(this, str)
            return
        }
        if (creatPaymentProductAdapter.dataList != null && creatPaymentProductAdapter.dataList!!.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }
        getSaveData()
        // Only these four values are re-read from the form. paymentmoney, payment_mode and the ids
        // are sent as earlier callbacks left them in the map.
        receivabledataMap["payment_num"] = detailBodyView.getData().get("payment_num").toString()
        receivabledataMap["payment_note"] = detailBodyView.getData().get("payment_note").toString()
        // The date text must be yyyy-MM-dd to parse; anything else is sent as the current time in
        // seconds.
        receivabledataMap["payment_date"] = getStringToDate(detailBodyView.getData().get("payment_date").toString())
        receivabledataMap["unpaymentallmoney"] = detailBodyView.getData().get("unpaymentallmoney").toString()
        // Any type other than "save" counts as submit.
        if (type=="save"){
            receivabledataMap["isapprove"] = "0"
        }else{
            receivabledataMap["isapprove"] = "1"
        }
        receivabledataList.add(receivabledataMap)

        var objs = creatPaymentProductAdapter.dataList
        var details: ArrayList<HashMap<String, Any>> = ArrayList()
        var detail: HashMap<String, Any>

        // Index 0 is the header row and is skipped, so a header plus two products gives two detail
        // maps.
        var objsLength = if (objs != null) objs.size else 0
        var i: Int = 0
        while (i < objsLength) {
            if (i > 0) {
                val obj: InvoiceSelectProductModel? = objs?.get(i)
                detail = HashMap()
                detail["productid"] = obj?.productid.toString()
                detail["product_name"] = obj?.product_name.toString()
                detail["noreturned_money"] = obj?.noreturned_money.toString()
                detail["total_price"] = obj?.total_price.toString()
                // A returned_money of "0" sends noreturned_money instead, the same substitution
                // the totals use.
                if (obj?.returned_money=="0"){
                    detail["returned_money"] = obj?.noreturned_money.toString()
                }else{
                    detail["returned_money"] = obj?.returned_money.toString()
                }
                // A null invoice_money is sent as "0" rather than as the text "null".
                if (obj?.invoice_money=="0" || obj?.invoice_money==null){
                    detail["invoice_money"] = "0"
                }else{
                    detail["invoice_money"] = obj?.invoice_money.toString()
                }
                details.add(detail)
            }
            i++
        }
        // The request carries a new one-element list that holds the map.
        var receivabledataListNew = arrayListOf<HashMap<String, Any>>()
        receivabledataListNew.add(receivabledataMap)
        viewModel.updateReceivableData(receivabledataListNew, details)
    }

    /**
     * Shows a year-month-day picker, set by the three true flags. Confirming writes the DateUtils
     * text into the payment_date row; the map picks the date up only at submit.
     */
    private fun selectTimeDialog(){
        val pvTime = TimePickerBuilder(this) { date: Date?, v: View? ->
                val str: String = DateUtils.dataConverTime(date!!)
                detailBodyView.setValue("payment_date",str)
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
        pvTime.show()
    }

    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    override fun onDelFail(t: String?) {
    }

    override fun refreshFail(t: String?) {
    }

    override fun startLoad() {
        viewModel.getReceivableWaysType()
        viewModel.getPaymentNumber()
        viewModel.getPaymentEditeData(paymentID.toString())
    }

    /**
     * Switches the payment to the chosen contract. It stores the contract's ids, shows its number
     * and client, and requests that contract's products with the "contract" source. Missing ids
     * are stored as empty strings, but the product request receives the text "null".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatInvoiceSelectContractItem(event: Event.OnCreatInvoiceSelectContractItem) {
        receivabledataMap["contractid"] = event?.item?.id ?: ""
        receivabledataMap["clientid"] = event?.item?.clientid ?: ""
        receivabledataMap["payment_type"] = "1"
        detailBodyView.setValue("contractname", event?.item?.contracttitle)
        detailBodyView.setValue("clientname", event?.item?.clientname)
        detailBodyView.setValue("contractnum", event?.item?.contractnum)
        viewModel.getproductData(event?.item?.id.toString(),"contract")
    }

    /** 新增发票选择产品返回**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem) {
        // iamount sums each product's returned amount (noreturned_money where returned_money is
        // "0") into the payment amount. Returned amounts of 1.5 and 2 give 3.5.
        val list = event.list
        var productModelList = arrayListOf<InvoiceSelectProductModel>()
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        // A non-null empty list makes the header offer adding products; a null list does not.
        if (list!==null && list.size == 0) {
            headerModel.isAddProduct = true
        } else {
            headerModel.isAddProduct = false
        }
        var iamount: Float? = 0.00f
        productModelList.add(headerModel)
        // A null list also enters this branch and skips the loop, which gives 0.0.
        if(list=== null || list.size != 0){
            if((list?.size ?: 0)>0)
                for (i: Int in (0 until list!!.size)){
                    val model: InvoiceSelectProductModel? = list.get(i)
                    // An input_money already set by the picker is kept; only a null one falls back
                    // to noinvoice_money. Unlike the other handlers, this one does not rewrite
                    // returned_money, so a "0" stays in the model until addInvoiceDataWithType
                    // substitutes it.
                    if (model?.input_money!==null){
                        model?.input_money = model?.input_money
                    }else{
                        model?.input_money = model?.noinvoice_money
                    }
                    iamount = (if (model?.returned_money == "0") model?.noreturned_money else model?.returned_money)?.toFloat()?.plus(iamount!!)
                    productModelList.add(model!!)
                }
            // Only the payment amount is updated; unpaymentallmoney keeps its previous form and
            // map values.
            detailBodyView.setValue("paymentmoney",iamount.toString())
            receivabledataMap["paymentmoney"] = iamount.toString()
            creatPaymentProductAdapter.moreMoney = iamount
        }else{
            // The list is empty here, so paymentmoney is set to 0.0 and only the header row
            // remains.
            if(list.size>0)
                for (i: Int in (0 until list.size)){
                    val model: InvoiceSelectProductModel? = list[i]
                    iamount = (if (model?.returned_money == "0") model?.noreturned_money else model?.returned_money)?.toFloat()?.plus(iamount!!)
                }
            detailBodyView.setValue("paymentmoney",iamount.toString())
            receivabledataMap["paymentmoney"] = iamount.toString()
            creatPaymentProductAdapter.moreMoney = iamount
        }
        creatPaymentProductAdapter.setDataList(productModelList)
    }
    /** 点击发票选择产品返回**/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {
        // paymentmoney is computed from returned_money, with "0" replaced by noreturned_money, and
        // unpaymentallmoney from noreturned_money. Both go to the form and the map.
        val list = event.list
        var productModelList = arrayListOf<InvoiceSelectProductModel>()
        val headerModel = InvoiceSelectProductModel()
        headerModel.isProductHeader = true
        if (list!==null && list.size == 0) {
            headerModel.isAddProduct = true
        } else {
            headerModel.isAddProduct = false
        }
        var iamount: Float? = 0.00f
        var paymentmoney: Float? = 0.00f
        productModelList.add(headerModel)
        // A null list enters this branch too, skips the loop, and writes 0.0 for both totals.
        if ((list=== null) || list.size != 0){
            if((list?.size ?: 0)>0)
                for (i: Int in (0 until list!!.size)){
                    val model: InvoiceSelectProductModel? = list?.get(i)
                    if (model?.returned_money=="0"){
                        model?.returned_money = model?.noreturned_money
                    }
                    if (model != null) {
                        model.input_money = model.noinvoice_money
                    }
                    iamount = model?.noreturned_money?.toFloat()?.plus(iamount!!)
                    if (model?.returned_money=="0"){
                        paymentmoney = model?.noreturned_money?.toFloat()?.plus(paymentmoney!!)
                    }else{
                        paymentmoney = model?.returned_money?.toFloat()?.plus(paymentmoney!!)
                    }

                    productModelList.add(model!!)
                }
            detailBodyView.setValue("paymentmoney",paymentmoney.toString())
            detailBodyView.setValue("unpaymentallmoney",iamount.toString())
            receivabledataMap["paymentmoney"] = paymentmoney.toString()
            receivabledataMap["unpaymentallmoney"] = iamount.toString()
            creatPaymentProductAdapter.moreMoney = paymentmoney
        }else{
            // The list is empty here. The loop is skipped, paymentmoney becomes 0.0, and
            // unpaymentallmoney keeps its previous value in the form and the map.
            if(list.size>0)
                for (i: Int in (0 until list!!.size)){
                    val model: InvoiceSelectProductModel? = list[i]
                    if (model?.returned_money=="0"){
                        model?.returned_money = model?.noreturned_money
                    }
                    if (model != null) {
                        model.input_money = model.noinvoice_money
                    }
                    iamount = model?.noreturned_money?.toFloat()?.plus(iamount!!)
                    if (model?.returned_money!="0"){
                        paymentmoney = model?.noreturned_money?.toFloat()?.plus(paymentmoney!!)
                    }else{
                        paymentmoney = model?.returned_money?.toFloat()?.plus(paymentmoney!!)
                    }

                    productModelList.add(model!!)
                }
            detailBodyView.setValue("paymentmoney",paymentmoney.toString())
            receivabledataMap["paymentmoney"] = paymentmoney.toString()
            creatPaymentProductAdapter.moreMoney = paymentmoney
        }
        creatPaymentProductAdapter.setDataList(productModelList)
    }

    //把 yyyy-MM-dd 日期转为秒级时间戳
    protected fun getStringToDate(time: String?): String {
        // Parses with the default locale and time zone. An unparsable text, including "null",
        // leaves date at the current time instead of failing.
        val format = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Millisecond values have more than 10 digits and are divided by 1000; for example,
        // 1600000000000 ms gives 1600000000. Values of 10 digits or fewer are returned unchanged.
        return if (date.time.toString().length > 10) (date.time / 1000).toString() else date.time.toString()
    }

}
