/*
 * Shows a form for an invoice-linked payment record, fills it from the payment named by the
 * PAYMENT_ID extra, and sends the edited record back through updateReceivableData. Setup reads the
 * payment id before startLoad fires three view-model requests: payment modes, the payment-number
 * setting and the payment detail. Their completion callbacks write into detailBodyView and into
 * receivabledataMap, which is the request body, so each callback works whichever order the answers
 * arrive in. The product rows live in creatPaymentProductAdapter as a header row at index 0
 * followed by products. The EventBus subscribers replace those rows and the totals after an
 * invoice or product choice. Saving checks the form, merges the field values into
 * receivabledataMap, turns each product row into a string map and sends both lists.
 */
package com.dalrerel.cloudcoach.business.payment.activity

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

/**
 * Implements several loader and callback interfaces; each completion handler writes what it
 * receives into the form, the adapter or receivabledataMap, and the fail handlers are empty apart
 * from onAddFail.
 */
class EditeCreatInvoicePaymentActivity : BaseActivity(), LoadDetailItemView<PaymentEditeEntity>, DelView,
    RefreshItemView<ReceivableTypeEntity>, LoadItemView<ReceivableTypeEntity>, LoadListView<Any?>,AddView {
    /**
     * Vertical layout manager for productListView, created in initView.
     */
    var productManager: LinearLayoutManager? = null
    /**
     * Index of the last payment mode picked in the dialog, so the dialog opens with that entry
     * preselected; it starts at 0.
     */
    var receivableTypePosition: Int = 0
    private val creatPaymentProductAdapter: CreatPaymentProductAdapter by lazy {
        CreatPaymentProductAdapter(this)
    }
    private val viewModel: PaymentListViewModel by lazy { PaymentListViewModel(this) }
    /**
     * Payment header fields sent on save, keyed by server field name; the detail load, the invoice
     * event, the product callbacks and the save step all write into this one map.
     */
    var receivabledataMap: HashMap<String, Any> = HashMap()
    /**
     * Gets receivabledataMap appended on every save or submit press, so repeated presses add the
     * same map again.
     */
    var receivabledataList: ArrayList<HashMap<String, Any>> = ArrayList()
    /**
     * Payment modes (pay_id and pay_name) appended by both type callbacks; the mode dialog and
     * showPaymentModeLabel read it.
     */
    private var receivableTypeList: ArrayList<ReceivableTypeEntity.ListEntity> = ArrayList()
    /**
     * Full product set for the chosen invoice or payment, handed to the add and select product
     * screens so they can show every product, not only the rows kept in the adapter.
     */
    var productList: ArrayList<InvoiceSelectProductModel> = ArrayList()
    var isReceivableCode: String = ""

    /**
     * Stays the text "null" when the PAYMENT_ID extra is missing, because getData calls toString
     * on a null result.
     */
    var paymentID: String = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_payment_add
    }
    /**
     * Stores the string form of t and adds the payment_num row with a flag that is true only when
     * that string is "0"; a null t becomes "null" and takes the false branch.
     */
    override fun onDelSuccess(t: Any?) {
        isReceivableCode = t.toString()
        if (isReceivableCode == "0") {
            detailBodyView.instertItem("payment_num", "回款编号", "回款编号", true, DetailBodyEditView.Type.TEXT, 2)
        } else {
            detailBodyView.instertItem("payment_num", "回款编号", "回款编号", false, DetailBodyEditView.Type.TEXT, 2)
        }
    }
    override fun onDelFail(t: String?) {
    }
    /**
     * Appends the received modes rather than replacing the list, then retries the mode label in
     * case the payment detail arrived first.
     */
    override fun refreshComplete(t: ReceivableTypeEntity?) {
        t?.let {
            it.data?.forEach {
                receivableTypeList.add(it)
            }
        }
        showPaymentModeLabel()
    }
    /**
     * Shows the name of the mode whose pay_id matches the stored payment_mode; when payment_mode
     * is absent the key lookup gives null, no pay_id string equals it, and the row keeps its hint.
     */
    private fun showPaymentModeLabel() {
        val payment_mode = receivabledataMap["payment_mode"]?.toString()
        for (type in receivableTypeList) {
            if (type.pay_id.toString() == payment_mode) {
                detailBodyView.setValue("payment_mode", type.pay_name.toString())
            }
        }
    }
    override fun refreshFail(t: String?) {
    }
    /**
     * The refresh event is posted before finish so a payment list listening on the bus can reload
     * after this screen closes.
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
     * Rebuilds the product rows from a fresh product list and recomputes both totals for the form,
     * the request map and the adapter.
     */
    override fun loadComplete(list: List<Any?>?) {
        productList.clear()
        // Every element must be an InvoiceSelectProductModel; the cast throws ClassCastException
        // otherwise.
        list?.forEach { productList.add(it as InvoiceSelectProductModel) }
        var list_pro: ArrayList<InvoiceSelectProductModel> = ArrayList()
        //产品头部
        val headItem = InvoiceSelectProductModel()
        headItem.isProductHeader = true
        // Shows the add-product header only for an empty list; a null list gives size null, so the
        // flag stays false.
        headItem.isAddProduct = list?.size == 0
        var sum_total: Float? = 0f
        var sum_noinvoice: Float? = 0f
        list_pro.add(headItem)
        if (list.isNullOrEmpty() || !list.isNullOrEmpty()) {
            // Example: rows (returned "0", noreturned "3") and (returned "2", noreturned "5")
            // become returned "3" and "2"; the unreturned sum is 3+5=8 and the paid sum 3+2=5,
            // shown as "5.0" and "8.0".
            list?.forEachIndexed { index, value ->
                val item = value as InvoiceSelectProductModel
                // A "0" returned amount means no partial choice was made, so the row defaults to
                // its whole unreturned amount.
                if (item.returned_money == "0") {
                    item.returned_money = item.noreturned_money //全选
;
                }
                item.input_money = item.noinvoice_money//录入金额置成本次最大可开金额
                // When noreturned_money is null, the safe call makes the running sum null, and a
                // text that is not a number makes toFloat throw NumberFormatException.
                sum_noinvoice = item.noreturned_money?.toFloat()?.plus(sum_noinvoice!!)
                // After the replacement above, returned_money is "0" here only when
                // noreturned_money itself was "0".
                sum_total = if (item.returned_money ==  "0") { //未选时按未回款金额计入
                    item.noreturned_money?.toFloat()?.plus(sum_total!!)//回款
                } else {
                    item.returned_money?.toFloat()?.plus(sum_total!!)       //回款
                }
                list_pro.add(item)
            }
            detailBodyView.setValue("paymentmoney", sum_total.toString())//回款金额
            detailBodyView.setValue("unpaymentallmoney", sum_noinvoice.toString())//未回款金额
            receivabledataMap["paymentmoney"] = sum_total.toString()//回款金额
            receivabledataMap["unpaymentallmoney"] = sum_noinvoice.toString()//未回款金额
            // The adapter gets the paid total as moreMoney along with the rows, so both are set
            // from the same loop.
            creatPaymentProductAdapter.moreMoney = sum_total
            creatPaymentProductAdapter
                .setDataList(list_pro)
        } else {
            list?.forEachIndexed { index, value ->
                val item = value as InvoiceSelectProductModel
                if (item.returned_money == "0") {
                    item.returned_money = item.noreturned_money//全选
;
                }
                item.input_money = item.noinvoice_money//录入金额置成本次最大可开金额
                sum_noinvoice = if (item.noreturned_money == null) {
                    null
                } else {
                    sum_noinvoice!! + item.noreturned_money!!.toFloat()
                }
                sum_total = if (item.returned_money == "0") { //未选时按未回款金额计入
                    item.noreturned_money?.toFloat()?.plus(sum_total!!)//回款
                } else {
                    item.returned_money?.toFloat()?.plus(sum_total!!)//回款
                }
                list_pro.add(item)
            }
            detailBodyView.setValue("paymentmoney", sum_noinvoice.toString())//回款金额
            detailBodyView.setValue("unpaymentallmoney", sum_total.toString())//未回款金额
            receivabledataMap["paymentmoney"] = sum_noinvoice.toString()//回款金额
            receivabledataMap["unpaymentallmoney"] = sum_total.toString()//未回款金额
            creatPaymentProductAdapter.moreMoney = sum_total
            creatPaymentProductAdapter
                .setDataList(list_pro)
        }
    }
    /**
     * Same handling as refreshComplete: modes are appended and the label is retried for a payment
     * detail that may already be loaded.
     */
    override fun loadComplete(t: ReceivableTypeEntity?) {
        t?.let {
            it.data?.forEach { value ->
                receivableTypeList.add(value)
            }
        }
        showPaymentModeLabel()
    }
    override fun loadFail(t: String?) {
    }
    /**
     * Builds the title bar and form rows, wires the field and product clicks, then reads the
     * payment id and starts loading, in that order.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.setVisibility(View.VISIBLE)
        titleBar.setText("创建发票回款")
        filterImageView.setVisibility(View.GONE)
        rightButton.setVisibility(View.VISIBLE)
        rightButton.setText("提交")
        rightButton.setCompoundDrawables(null, null, null, null)
        onlySaveButton.setText("保存")
        onlySaveButton.setVisibility(View.VISIBLE)
        // Save and submit share one path and differ only in the isapprove value written to the
        // request.
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }
        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        backButton.setOnClickListener { finish() }
        // The unpaid and paid money rows carry the "请选择发票" hint because their values come from the
        // invoice's products, not from typing.
        detailBodyView.addItem("kpnum", "发票号", "请选择发票", false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("clientname", "客户", "请选择发票", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("unpaymentallmoney", "未回款金额(万元)", "请选择发票", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("paymentmoney", "本次回款金额(万元)", "请选择发票", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_mode", "回款方式", "请选择回款方式", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_date", "回款日期", "请选择回款日期", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_note", "备注", "备注", false, DetailBodyEditView.Type.TEXT)
        // Hides the right-hand arrows of rows the user fills only through an invoice choice.
        detailBodyView.getRightTextView("paymentmoney")?.setVisibility(View.GONE)
        detailBodyView.getRightView("clientname")?.setVisibility(View.GONE)
        detailBodyView.getRightView("unpaymentallmoney")?.setVisibility(View.GONE)
        detailBodyView.hideMoreButton()
        // Each row carries a FieldDescEntity tag, and its field name selects the picker to open;
        // rows without a case here do nothing on click.
        detailBodyView.setOnClickListener {
            when ((it.tag as FieldDescEntity).filedName) {
                "payment_mode" -> {
                    // The names and ids are parallel lists built from receivableTypeList in the
                    // same order, so the chosen index picks the id that matches the shown name.
                    val list = receivableTypeList.map { entity -> entity.pay_name }
                    val list_id = receivableTypeList.map { entity -> entity.pay_id }
                    var dig = MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择回款方式")
                        .items(list)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(receivableTypePosition) { dialog, view, which, text ->
                            receivableTypePosition = which
                            receivabledataMap["payment_mode"] = list_id.get(which).toString()
                            detailBodyView.setValue("payment_mode", text.toString())
                            false
                        }.build()
                    dig.show()
                }
                "payment_date" -> {
                    selectTimeDialog()
                }
                "kpnum" -> {
                    // No result is read here; this screen takes an invoice choice only through the
                    // OnCreatPaymentSelectInvoiceItem subscriber.
                    ActivityUtils.startActivity(PaymentSelectContractInvoiceListActivity::class.java, 0, 0)
                }
            }
        }
        productManager = LinearLayoutManager(this)
        productManager!!.orientation = RecyclerView.VERTICAL
        productListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        productListView.layoutManager = productManager
        productListView.adapter = creatPaymentProductAdapter
        // Only the header row reacts; clicking a product row does nothing.
        creatPaymentProductAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                var item = creatPaymentProductAdapter.dataList?.get(position)
                if (item != null && item.isProductHeader) {
                    // With no product rows yet, the add screen receives the full product set and
                    // nothing else.
                    if (item.isAddProduct) {
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productList)
                        com.blankj.utilcode.util.ActivityUtils.startActivity(
                            bundle,
                            PaymentAddProductListActivity::class.java,
                            0,
                            0
                        )
                        return
                    }
                    val bundle = Bundle()
                    // Works on a copy so that dropping the header row does not remove it from the
                    // adapter's own list.
                    val dataList = creatPaymentProductAdapter.dataList?.let { java.util.ArrayList(it) }
                    dataList?.removeFirst()
                    bundle.putSerializable(
                        Constants.PRODUCT_LIST_KEY,
                        dataList as java.util.ArrayList<InvoiceSelectProductModel>
                    )
                    // The select screen gets both the rows currently chosen and the full product
                    // set, plus a flag marking an edit of an invoice payment.
                    bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY, productList)
                    bundle.putString(Constants.IS_EDITE_INVOICE_PAYMENT,"yes")
                    com.blankj.utilcode.util.ActivityUtils.startActivity(
                        bundle,
                        PaymentSelectProductListActivity::class.java,
                        0,
                        0
                    )
                }
            }
        })
        // getData must run first because startLoad passes paymentID to getPaymentEditeData.
        getData()
        startLoad()
    }
    private fun getData() {
        val bundle = this.intent.extras
        paymentID = bundle?.getString(Constants.PAYMENT_ID).toString()
    }
    /**
     * Stops with a message when checkMustFill names a field or when the adapter holds only the
     * header row; otherwise builds the header map and product maps and sends them.
     */
    fun addInvoiceDataWithType(type: String) {
        val fullFieldName = detailBodyView.checkMustFill()
        if (!TextUtils.isEmpty(fullFieldName)) {
            AppManager.showCommDialogMessage(
                this@EditeCreatInvoicePaymentActivity,
                fullFieldName
            )
            return
        }
        // A size of 1 means the header row alone, so no product is chosen; a null data list skips
        // this check.
        if (creatPaymentProductAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }
        getSaveData()
        //获取输出框数据
        receivabledataMap["payment_num"] = detailBodyView.getData()["payment_num"].toString()
        receivabledataMap["payment_note"] = detailBodyView.getData()["payment_note"].toString()
        // The picked date text is parsed as yyyy-MM-dd and stored as epoch seconds; see
        // getStringToDate.
        receivabledataMap["payment_date"] =
            getStringToDate(detailBodyView.getData()["payment_date"].toString())
        receivabledataMap["unpaymentallmoney"] =
            detailBodyView.getData()["unpaymentallmoney"].toString()
        if (type == "save") {
            // isapprove is "0" for save and "1" for submit, with no other values used.
            receivabledataMap["isapprove"] = "0"
        } else {
            receivabledataMap["isapprove"] = "1"
        }
        receivabledataList.add(receivabledataMap)

        val contractProductList = creatPaymentProductAdapter.dataList
        var productList = ArrayList<Map<String, String>>()
        // 第 0 项是产品头部，跳过
        for (index in 0 until (contractProductList?.size ?: 0)) {
            if (index > 0) {
                val item = contractProductList!![index]
                var product = HashMap<String, String>()
                product["productid"] = item.productid.toString()
                product["product_name"] = item.product_name.toString()
                product["noreturned_money"] = item.noreturned_money.toString()
                product["total_price"] = item.total_price.toString()
                //是否全选，没有，直接默认全选
                if (item.returned_money == "0") {
                    product["returned_money"] = item.noreturned_money.toString()
                } else {
                    product["returned_money"] = item.returned_money.toString()
                }
                // Both a null and a "0" invoice amount are sent as "0", so the server never
                // receives the text "null" for this field.
                if (item.invoice_money == "0" || item.invoice_money == null) {
                    product["invoice_money"] = "0"
                } else {
                    product["invoice_money"] = item.invoice_money.toString()
                }
                productList.add(product)
            }
        }
        // The request takes a list, but it always holds the single receivabledataMap.
        var addReceivableDataList = ArrayList<HashMap<String, Any>>()
        addReceivableDataList.add(receivabledataMap)

        viewModel.updateReceivableData(
            addReceivableDataList,
            productList as ArrayList<HashMap<String, Any>>
        )
    }
    /**
     * Date-only picker: the type array turns on year, month and day, so the hour, minute and
     * second labels are never shown.
     */
    private fun selectTimeDialog() {
        val pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            val timePickString = DateUtils.dataConverTime(date)
            // The chosen date is shown using DateUtils.dataConverTime; the save step later parses
            // this text as yyyy-MM-dd.
            detailBodyView.setValue("payment_date", timePickString)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("请选择日期")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(getResources().getColor(R.color.first_title_color))
            .setSubmitColor(getResources().getColor(R.color.first_title_color))
            .setCancelColor(getResources().getColor(R.color.first_title_color))
            .setTitleBgColor(getResources().getColor(R.color.main_back_color))
            .setBgColor(getResources().getColor(R.color.main_back_color))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTime.show()
    }

    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    /**
     * Fills the form from the loaded payment, locks the invoice-derived rows, seeds
     * receivabledataMap with the ids and fixed values for an update, then rebuilds the product
     * rows and totals.
     */
    override fun loadDetailComplete(showModel: PaymentEditeEntity?) {
        // Null fields print as the text "null" because toString is called on the nullable results.
        detailBodyView.setValue("kpnum", showModel?.paymentdata?.kpnum.toString())
        detailBodyView.setValue("clientname", showModel?.paymentdata?.client_name.toString())
        detailBodyView.setValue("payment_num", showModel?.paymentdata?.payment_num.toString())
        detailBodyView.setValue("noreturned_money", showModel?.paymentdata?.noreturned_money.toString())
        detailBodyView.setValue("paymentmoney", showModel?.paymentdata?.paymentmoney.toString())
        detailBodyView.setValue(
            "payment_date",
            showModel?.paymentdata?.payment_date.toString()
        )
        detailBodyView.setValue("payment_note", showModel?.paymentdata?.payment_note.toString())
        detailBodyView.getEditText("kpnum")?.isEnabled = false
        detailBodyView.getEditText("clientname")?.isEnabled = false
        detailBodyView.getEditText("noreturned_money")?.isEnabled = false
        detailBodyView.getEditText("paymentmoney")?.isEnabled = false

        receivabledataMap["invoice_id"] = showModel?.paymentdata?.invoice_id.toString()
        receivabledataMap["clientid"] = showModel?.paymentdata?.clientid.toString()
        receivabledataMap["kpnum"] = showModel?.paymentdata?.kpnum.toString()
        // The payment type is fixed at "2" both here and when an invoice is chosen.
        receivabledataMap["payment_type"] = "2"
        // paymentid identifies the record being updated and comes from the launch extra, not from
        // the loaded data.
        receivabledataMap["paymentid"] = paymentID
        receivabledataMap["payment_num"] = showModel?.paymentdata?.payment_num.toString()
        receivabledataMap["unpaymentallmoney"] = showModel?.paymentdata?.noreturned_money.toString()
        receivabledataMap["paymentmoney"] = showModel?.paymentdata?.paymentmoney.toString()
        receivabledataMap["payment_mode"] = showModel?.paymentdata?.payment_mode.toString()
        // The mode name is filled in here if receivableTypeList already holds a matching pay_id;
        // if the types arrive later, their callback fills it in.
        showPaymentModeLabel()
        // Stored as epoch seconds now, and replaced again from the form's date text on save.
        receivabledataMap["payment_date"] = getStringToDate( showModel?.paymentdata?.payment_date.toString())

        // Requires a non-null detail with non-null payment_productdata, because the !! operator
        // throws otherwise.
        productList = showModel?.payment_productdata!!
        var list_pro: ArrayList<InvoiceSelectProductModel> = ArrayList()
        //产品头部
        val headItem = InvoiceSelectProductModel()
        headItem.isProductHeader = true
        // The add-product header shows only when the loaded payment has no products.
        headItem.isAddProduct = productList.isNullOrEmpty()
        var sum_total: Float? = 0f
        var sum_noinvoice: Float? = 0f
        list_pro.add(headItem)
        if (productList.isNullOrEmpty() || !productList.isNullOrEmpty()) {
            productList.forEachIndexed { index, item ->
                if (item.returned_money == "0") {
                    item.returned_money = item.noreturned_money //全选
                }
                item.input_money = item.noinvoice_money//录入金额置成本次最大可开金额
                // Sums unreturned amounts and returned amounts as in loadComplete; for example
                // noreturned 6 and returned "0" on one row gives 6 for both totals.
                sum_noinvoice = item.noreturned_money?.toFloat()?.plus(sum_noinvoice!!)
                sum_total = if (item.returned_money == "0") { //未选时按未回款金额计入
                    item.noreturned_money?.toFloat()?.plus(sum_total!!)//回款
                } else {
                    item.returned_money?.toFloat()?.plus(sum_total!!)//回款
                }
                list_pro.add(item)
            }
            // Only the view gets these totals; receivabledataMap keeps the paymentmoney copied
            // from the detail until a product callback or the save step writes it.
            detailBodyView.setValue("unpaymentallmoney", sum_noinvoice.toString())//未回款金额
            detailBodyView.setValue("paymentmoney", sum_total.toString())//回款金额
            creatPaymentProductAdapter.moreMoney = sum_total
            creatPaymentProductAdapter
                .setDataList(list_pro)
        } else {
            productList.forEachIndexed { index, item ->
                if (item.returned_money == "0") {
                    item.returned_money = item.noreturned_money//全选
                    ;
                }
                item.input_money = item.noinvoice_money//录入金额置成本次最大可开金额
                sum_noinvoice = item.noreturned_money?.toFloat()?.plus(sum_noinvoice!!)
                sum_total = if (item.returned_money == "0") { //未选时按未回款金额计入
                    item.noreturned_money?.toFloat()?.plus(sum_total!!)//回款
                } else {
                    item.returned_money?.toFloat()?.plus(sum_total!!)//回款
                }
                list_pro.add(item)
            }
            detailBodyView.setValue("unpaymentallmoney", sum_noinvoice.toString())//未回款金额
            detailBodyView.setValue("paymentmoney", sum_total.toString())//回款金额
            creatPaymentProductAdapter.moreMoney = sum_total
            creatPaymentProductAdapter
                .setDataList(list_pro)
        }
    }


    /**
     * Fires all three requests at once; their callbacks may complete in any order.
     */
    override fun startLoad() {
        viewModel.getReceivableWaysType()
        viewModel.getPaymentNumber()
        viewModel.getPaymentEditeData(paymentID)
    }
    //选择发票回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatPaymentSelectInvoiceItem(events: Event.OnCreatPaymentSelectInvoiceItem) {
        // A null invoice id or client id is stored as an empty string so the request always
        // carries the key.
        receivabledataMap["invoice_id"] = events.item.id ?: ""
        receivabledataMap["clientid"] = events.item.clientid ?: ""
        receivabledataMap["payment_type"] = "2"
        receivabledataMap["kpnum"] = events.item.kpnum.toString()
        detailBodyView.setValue("kpnum", events.item.kpnum)
        detailBodyView.setValue("clientname", events.item.clientname)
        // Asks for the products of the chosen invoice, so the product rows are rebuilt only after
        // that answer arrives.
        viewModel.getproductData(events.item.id.toString(), "invoice")
    }
    //本地选择产品后返回数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(events: Event.InvoiceAddOnBackProductSelectItem) {
        // Unlike the other product handlers, this one leaves returned_money as it is and updates
        // only the paid total, not the unpaid total.
        var list_pro: ArrayList<InvoiceSelectProductModel>? = events.list
        var list_pro1: ArrayList<InvoiceSelectProductModel> = ArrayList()
        val headItem = InvoiceSelectProductModel()
        headItem.isProductHeader = true
        headItem.isAddProduct = list_pro?.size == 0
        var sum_total: Float? = 0f
        list_pro1.add(headItem)
        // Rows keep an input_money that is already set, and only empty ones take noinvoice_money.
        // The sum adds the returned amounts (noreturned_money where returned_money is "0").
        if (list_pro.isNullOrEmpty() || !list_pro.isNullOrEmpty()) {
            list_pro?.forEachIndexed { index, item ->
                if (item.input_money != null) {
                    item.input_money = item.input_money //如果录入金额不空的话，用录入金额

                } else {
                    item.input_money = item.noinvoice_money//录入金额置成本次最大可开金额
                }
                // Example: rows (returned "0", noreturned "4") and (returned "1.5") give 4 + 1.5 =
                // 5.5, shown as "5.5".
                sum_total = (if (item.returned_money == "0") item.noreturned_money else item.returned_money)?.toFloat()?.plus(sum_total!!) //本次回款金额
                list_pro1.add(item)
            }
            detailBodyView.setValue("paymentmoney", sum_total.toString())
            receivabledataMap["paymentmoney"] = sum_total.toString()
            creatPaymentProductAdapter.moreMoney = sum_total
            creatPaymentProductAdapter
                .setDataList(list_pro1)
        } else {
            list_pro?.forEachIndexed { index, item ->
                sum_total = (if (item.returned_money == "0") item.noreturned_money else item.returned_money)?.toFloat()?.plus(sum_total!!) //本次回款金额
            }
            detailBodyView.setValue("paymentmoney", sum_total.toString())
            receivabledataMap["paymentmoney"] = sum_total.toString()
            creatPaymentProductAdapter.moreMoney = sum_total
            creatPaymentProductAdapter
                .setDataList(list_pro1)
        }
    }
    //选择产品后返回数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(events: Event.InvoiceOnBackProductSelectItem) {
        // Rebuilds the rows after the product-select screen returns; here sum_total holds the
        // unreturned sum and sum_noinvoice the paid sum.
        var list_pro: ArrayList<InvoiceSelectProductModel>? = events.list
        var list_pro1: ArrayList<InvoiceSelectProductModel> = ArrayList()
        val headItem = InvoiceSelectProductModel()
        headItem.isProductHeader = true
        headItem.isAddProduct = list_pro?.size == 0
        var sum_total: Float? = 0f
        var sum_noinvoice: Float? = 0f
        list_pro1.add(headItem)
        if (list_pro.isNullOrEmpty() || !list_pro.isNullOrEmpty()) {
            list_pro?.forEachIndexed { index, item ->
                if (item.returned_money == "0" && item != null) {
                    item.returned_money = item.noreturned_money //全选
; }
                if (item != null) { item.input_money = item.noinvoice_money }//录入金额置成本次最大可开金额
                // Example: noreturned "3" and "5" with returned "0" and "2" give sum_total 8
                // (unpaid) and sum_noinvoice 3+2=5 (paid).
                sum_total = item.noreturned_money?.toFloat()?.plus(sum_total!!)
                sum_noinvoice = if (item.returned_money ==  "0") { //未选时按未回款金额计入
                item.noreturned_money?.toFloat()?.plus(sum_noinvoice!!)
                } else {
                    item.returned_money?.toFloat()?.plus(sum_noinvoice!!)
                }
                list_pro1.add(item)
            }
            detailBodyView.setValue("paymentmoney", sum_noinvoice.toString())//回款金额
            detailBodyView.setValue("unpaymentallmoney", sum_total.toString())//未回款金额
            receivabledataMap["paymentmoney"] = sum_noinvoice.toString()//回款金额
            receivabledataMap["unpaymentallmoney"] = sum_total.toString()//未回款金额
            // moreMoney here takes the paid sum held in sum_noinvoice, matching the value written
            // to paymentmoney.
            creatPaymentProductAdapter.moreMoney = sum_noinvoice
            creatPaymentProductAdapter
                .setDataList(list_pro1)
        } else {

            list_pro?.forEachIndexed { index, item ->
                if (item.returned_money == "0") {
                    item.returned_money = item.noreturned_money//全选
;
                }
                item.input_money = item.noinvoice_money//录入金额置成本次最大可开金额
                sum_total = if (item.noreturned_money == null) {
                    null
                } else {
                    sum_total!! + item.noreturned_money!!.toFloat()
                }
                sum_noinvoice = if (item.returned_money != "0") {
                    item.noreturned_money?.toFloat()?.plus(sum_noinvoice!!)//回款
                } else {
                    item.returned_money?.toFloat()?.plus(sum_noinvoice!!)//回款
                }
                list_pro1.add(item)
            }
            detailBodyView.setValue("paymentmoney", sum_noinvoice.toString())//回款金额
            receivabledataMap["paymentmoney"] = sum_noinvoice.toString()//回款金额
            creatPaymentProductAdapter.moreMoney = sum_noinvoice
            creatPaymentProductAdapter
                .setDataList(list_pro1)
        }
    }

    /**
     * Turns yyyy-MM-dd text into epoch seconds as a string, parsed in the device's default time
     * zone; text that fails to parse leaves date at the current time.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Millisecond values longer than 10 digits are cut to seconds; for example 1700000000000
        // becomes 1700000000, while shorter values are returned unchanged.
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        } else {
            return date.time.toString()

        }
    }
}
