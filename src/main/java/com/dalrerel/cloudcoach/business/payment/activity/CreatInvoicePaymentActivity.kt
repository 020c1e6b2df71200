/*
 * Builds a screen for recording a payment received against an invoice, then sends it as a new
 * receivable record. initView lays out the form items and the product list. startLoad then asks
 * the view model for payment modes and the payment-number setting. Picking an invoice, or coming
 * back from a product screen, arrives as an EventBus event. Each such event rebuilds the product
 * rows (a header at index 0, then the products) and recomputes the money fields. Values collect in
 * receivabledataMap across these steps, and addInvoiceDataWithType adds the remaining form fields
 * before submitting the map with the product rows.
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
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the view for several callback interfaces. DelView carries the payment-number flag,
 * RefreshItemView and LoadItemView carry payment modes, LoadListView carries product lists, and
 * AddView carries the submit result.
 */
class CreatInvoicePaymentActivity : BaseActivity(), DelView, RefreshItemView<ReceivableTypeEntity>,
    LoadItemView<ReceivableTypeEntity>,
    LoadListView<InvoiceSelectProductModel>, AddView {
    /**
     * Index of the payment mode last picked in the mode dialog, used to preselect that row next
     * time. Its initial 0 marks the first mode before any choice has been made.
     */
    var receivableTypePosition = 0
    private val creatPaymentProductAdapter by lazy {
        CreatPaymentProductAdapter(this)
    }
    var productManager: LinearLayoutManager? = null

    /**
     * Built lazily from this activity, and every request on this screen goes through this one
     * instance.
     */
    private val viewModel by lazy {
        PaymentListViewModel(this)
    }

    /**
     * The single record that gets submitted. The event handlers fill invoice_id, clientid,
     * payment_type, kpnum, paymentmoney and unpaymentallmoney, and the mode dialog fills
     * payment_mode. addInvoiceDataWithType adds the rest just before sending, so the content
     * depends on the order in which the user acted.
     */
    var receivabledataMap = HashMap<String, Any>()
    /**
     * Gets receivabledataMap appended on each submit that passes validation, while the request
     * itself is built from a fresh one-element list.
     */
    var receivabledataList = ArrayList<HashMap<String, Any>>()
    /**
     * Payment modes shown in the mode dialog. Their order decides which pay_id a picked index maps
     * to.
     */
    private var receivableTypeList = ArrayList<ReceivableTypeEntity.ListEntity>()
    /**
     * Full product list from the last loadComplete(list) call, handed to both product-picker
     * screens from the header row.
     */
    var productList = ArrayList<InvoiceSelectProductModel>()


    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_payment_add
    }

    /**
     * 获取是否有编号
     */
    override fun onDelSuccess(t: Any?) {
        // Any value other than "0" takes the OBJECT branch below, including a null t, which
        // toString turns into "null".
        isReceivableCode = t.toString()
        if (isReceivableCode == "0") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView)
                .instertItem(
                    "payment_num",
                    "回款编号",
                    "回款编号",
                    true,
                    DetailBodyEditView.Type.TEXT,
                    2
                )
        } else {
            findViewById<DetailBodyEditView>(R.id.detailBodyView)
                .instertItem(
                    "payment_num",
                    "回款编号",
                    "回款编号",
                    false,
                    DetailBodyEditView.Type.OBJECT,
                    2
                )
        }
    }

    override fun onDelFail(t: String?) {

    }


    /**
     * Raw text of the last onDelSuccess value. "0" selects the TEXT variant of the payment_num
     * item.
     */
    var isReceivableCode: String? = ""

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "创建发票回款"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "提交"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.onlySaveButton).text = "保存"
        findViewById<NormalTextView>(R.id.onlySaveButton).visibility = View.VISIBLE
        // Both buttons run the same submit path, and only the isapprove flag differs: "0" for
        // save, "1" for submit.
        findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener {
            addInvoiceDataWithType("save")
        }
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // Form items are registered by key, and the same keys are read back through getData,
        // setValue and the click handler below, so renaming a key means changing every use.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "kpnum",
            "发票号",
            "请选择发票",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "clientname",
            "客户",
            "请选择发票",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "unpaymentallmoney",
            "未回款金额(万元)",
            "请选择合同",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "paymentmoney", "本次回款金额(万元)",
            "请选择合同",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "payment_mode", "回款方式",
            "请选择回款方式",
            true,
            DetailBodyEditView.Type.OBJECT
        )

        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "payment_date", "回款日期",
            "请选择回款日期",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "payment_note", "备注",
            "备注",
            false,
            DetailBodyEditView.Type.TEXT
        )
        // These three items only display values filled in from the chosen invoice or the product
        // totals, so their right-hand views are hidden.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightTextView("paymentmoney")
            ?.visibility = View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("clientname")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("unpaymentallmoney")
            ?.visibility = View.GONE

        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()
        // Each clicked item carries its FieldDescEntity as the view tag, and the cast assumes
        // every clickable view has one. Keys other than the three handled below do nothing.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener { view: View ->
            val filedName = (view.tag as FieldDescEntity).filedName
            filedName?.let {
                when (filedName) {
                    "payment_date" -> {
                        // 选择日期
                        selectTimeDialog()
                    }
                    "payment_mode" -> {
                        // 选择回款方式
                        val naomlist = receivableTypeList.map {
                            it.pay_name
                        }
                        val payIdList = receivableTypeList.map {
                            it.pay_id
                        }
                        // The dialog lists pay_name entries. On a pick it stores the pay_id at the
                        // same index in receivabledataMap, while the form shows the name.
                        MaterialDialog.Builder(this).cancelable(false)
                            .title("请选择回款方式")
                            .items(naomlist)
                            .negativeText("取消")
                            .itemsCallbackSingleChoice(receivableTypePosition) { dialog, view, which, text ->
                                receivableTypePosition = which
                                receivabledataMap["payment_mode"] = payIdList[which].toString()
                                findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(
                                    "payment_mode",
                                    text.toString()
                                )
                                false
                            }
                            .build()
                            .show()

                    }

                    "kpnum" -> {
                        // 选择发票
                        ActivityUtils.startActivity(
                            PaymentSelectContractInvoiceListActivity::class.java,
                            0,
                            0
                        )
                    }


                }

            }

        }
        // 产品列表
        productManager = LinearLayoutManager(this)
        productManager!!.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.productListView).addItemDecoration(
            DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.productListView).layoutManager = productManager
        findViewById<RecyclerView>(R.id.productListView).adapter = creatPaymentProductAdapter
        // Only the header row reacts to clicks here, and product rows are ignored.
        creatPaymentProductAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val dataModel =
                    creatPaymentProductAdapter.dataList?.get(position)
                if (dataModel != null && dataModel.isProductHeader) {
                    //header
                    if (dataModel.isAddProduct) {
                        // With no products yet, the header opens the add screen with the full
                        // productList.
                        var bundle = Bundle()
                        bundle.putSerializable(com.dalrerel.cloudcoach.utils.Constants.PRODUCT_LIST_KEY,
                            productList as Serializable)
                        ActivityUtils.startActivity(bundle,
                            PaymentAddProductListActivity::class.java,
                            0,
                            0)
                    } else {
                        var bundle = Bundle()
                        // Copies the displayed rows so that removeFirst drops the header from the
                        // copy, not from the adapter's own list. The picker then gets the shown
                        // products plus the full productList.
                        val dataList = creatPaymentProductAdapter.dataList?.let { ArrayList(it) }
                        dataList?.removeFirst()
                        bundle.putSerializable(com.dalrerel.cloudcoach.utils.Constants.PRODUCT_LIST_KEY,
                            dataList as ArrayList<InvoiceSelectProductModel>)
                        bundle.putSerializable(com.dalrerel.cloudcoach.utils.Constants.TOTAL_PRODUCT_LIST_KEY,
                            productList as Serializable)
                        ActivityUtils.startActivity(bundle,
                            PaymentSelectProductListActivity::class.java,
                            0,
                            0)
                    }
                }

            }
        })

        // Requests are sent only after the form items and the product list are set up.
        startLoad()

    }

    /**
     * Validates, then assembles and sends the record. A non-empty string from checkMustFill is
     * shown as a message and stops the submit.
     */
    fun addInvoiceDataWithType(type: String) {
        var checkString = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if (!TextUtils.isEmpty(checkString)) {
            //tip
            AppManager.showCommDialogMessage(this@CreatInvoicePaymentActivity, checkString)
        } else {
            // A list holding only the header row means no products are shown, so the submit is
            // refused. A null list skips this check and sends an empty product list.
            if (creatPaymentProductAdapter.dataList != null && creatPaymentProductAdapter.dataList?.size == 1) {
                AppManager.showCommDialogMessage(this@CreatInvoicePaymentActivity, "请选择产品！")
            } else {
                getSaveData()
                // Form values are read with toString, so a key missing from getData is stored as
                // the text "null".
                receivabledataMap["payment_num"] =
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["payment_num"].toString()
                receivabledataMap["payment_note"] =
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["payment_note"].toString()
                // getStringToDate converts payment_date to epoch seconds, and text it cannot parse
                // yields the current time.
                var time = getStringToDate(findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["payment_date"].toString())
                receivabledataMap["payment_date"] = time.toString()
                // This overwrites the unpaymentallmoney that the product handlers put in the map
                // with whatever the form item holds.
                receivabledataMap["unpaymentallmoney"] =
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["unpaymentallmoney"].toString()
                if (type == "save") {
                    receivabledataMap["isapprove"] = "0"
                } else {
                    receivabledataMap["isapprove"] = "1"
                }
                receivabledataList.add(receivabledataMap)
                val dataList = creatPaymentProductAdapter.dataList
                var productlist = ArrayList<HashMap<String, Any>>()
                if (dataList != null) {
                    // Index 0 is the header row, so only indexes 1 and up become product entries.
                    // Each product's values are sent as strings.
                    var datanum = dataList!!.size
                    for (index in 0 until datanum) {
                        // 第 0 项是表头
                        if (index > 0) {
                            var data = dataList.get(index)
                            var productItem = HashMap<String, Any>()
                            productItem["productid"] = data.productid.toString()
                            productItem["product_name"] = data.product_name.toString()
                            productItem["noreturned_money"] = data.noreturned_money.toString()
                            productItem["total_price"] = data.total_price.toString()
                            // A returned_money of "0" sends the row's noreturned_money instead;
                            // for example, noreturned "2.5" with returned "0" sends returned_money
                            // "2.5".
                            if (data.returned_money == "0") {
                                productItem["returned_money"] = data.noreturned_money.toString()
                            } else {
                                productItem["returned_money"] = data.returned_money.toString()

                            }
                            // Null and "0" both send invoice_money "0".
                            if (data?.invoice_money == "0" || data?.invoice_money == null) {
                                productItem["invoice_money"] = "0"
                            } else {
                                productItem["invoice_money"] = data.invoice_money.toString()
                            }
                            productlist.add(productItem)
                        }
                    }
                }

                // The request gets a new one-element list wrapping the same receivabledataMap
                // object.
                var dataList2 = ArrayList<HashMap<String, Any>>()
                dataList2.add(receivabledataMap)
                viewModel.addReceivableData(
                    dataList2,
                    productlist!!
                )

            }
        }

    }

    /**
     * Shows a year-month-day wheel picker, with the boolean array turning off hours, minutes and
     * seconds. A confirmed date is formatted by DateUtils.dataConverTime and written into
     * payment_date, which getStringToDate later parses.
     */
    private fun selectTimeDialog() {
        val pvTime = TimePickerBuilder(this) { date, v ->//选中事件回调
            val formattime = DateUtils.dataConverTime(date)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("payment_date",
                formattime)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setContentTextSize(18)//滚轮文字大小
            .setTitleSize(18)//标题文字大小
            .setTitleText("请选择日期")//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color))//标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color))//滚轮背景颜色
            .setLabel("年",
                "月",
                "日",
                "时",
                "分",
                "秒")//默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
        pvTime.show()

    }

    /**
     * Returns the form's current key-value map straight from DetailBodyEditView.
     */
    fun getSaveData(): HashMap<String, Any> {
        return findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()
    }

    /**
     * Sends two separate requests: one for the payment modes and one for the payment-number
     * setting.
     */
    override fun startLoad() {
        viewModel.getReceivableWaysType()
        viewModel.getPaymentNumber()
    }

    override fun loadFail(t: String?) {

    }

    /**
     * Appends the received modes without clearing receivableTypeList, so each call adds to what
     * earlier calls stored. A null entity or null data adds nothing.
     */
    override fun loadComplete(t: ReceivableTypeEntity?) {
        t?.data?.let {
            for (item in it) {
                receivableTypeList.add(item)
            }
        }

    }

    override fun refreshFail(t: String?) {

    }

    /**
     * Same append as loadComplete, so modes from a refresh are added after any already held.
     */
    override fun refreshComplete(t: ReceivableTypeEntity?) {
        t?.data?.let {
            for (item in it) {
                receivableTypeList.add(item)

            }
        }
    }

    /**
     * Shows a message, posts OnBackRefreshPaymentList on the default EventBus for any subscribed
     * list screen, then finishes.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this@CreatInvoicePaymentActivity, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshPaymentList())
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this@CreatInvoicePaymentActivity, t.toString())
    }

    /**
     * Subscribers run on the main thread (ThreadMode.MAIN), so they can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatPaymentSelectInvoiceItem(event: Event.OnCreatPaymentSelectInvoiceItem) {
        // A null id or clientid is stored as an empty string, while kpnum goes through toString
        // and would become "null". payment_type is fixed at "2" for every invoice picked here.
        receivabledataMap["invoice_id"] = event.item.id ?: ""
        receivabledataMap["clientid"] = event.item.clientid ?: ""
        receivabledataMap["payment_type"] = "2"
        receivabledataMap["kpnum"] = event.item.kpnum.toString()

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("kpnum", event.item.kpnum)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname",
            event.item.clientname)
        // The product request uses id.toString(), so a null id is sent as "null" rather than as
        // the empty string stored above.
        viewModel.getproductData(event.item.id.toString(), "invoice")
    }

    /**
     * Rebuilds the rows from a returned product list, keeping each row's input_money if it is set.
     * Only paymentmoney is filled, and unpaymentallmoney is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem) {
        val list = event.list
        var dataList = ArrayList<InvoiceSelectProductModel>()
        val headModel = InvoiceSelectProductModel()
        headModel.isProductHeader = true
        // An empty list puts the header in add mode. A null list compares unequal to 0, which
        // leaves the header in select mode with no products below it.
        if (list?.size == 0) {
            headModel.isAddProduct = true
        } else {
            headModel.isAddProduct = false
        }

        var totalPrice: Float? = 0F
        val size = list?.size ?: 0

        dataList.add(headModel)
        // A missing input_money defaults to noinvoice_money. paymentmoney is the sum of the returned
        // amounts (noreturned_money where returned_money is "0"), e.g. "1.5" and "2" give "3.5".
        if (list?.size != 0) {
            // size is 0 for a null list, so the loop is skipped and the total stays 0.0.
            for (index in 0 until size) {
                var data = list?.get(index)
                if (data != null && data?.input_money != null) {
                    data.input_money = data.input_money
                } else {
                    if (data != null) {
                        data.input_money = data.noinvoice_money
                    }
                }
                // A null returned amount turns the running sum into null.
                totalPrice = totalPrice?.let { (if (data?.returned_money == "0") data?.noreturned_money else data?.returned_money)?.toFloat()?.plus(it) }
                // Rows must not be null, because a null element throws here.
                dataList.add(data!!)
            }

            // The Float is shown through toString, so whole sums carry a fraction; for example, 3
            // becomes "3.0".
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("paymentmoney",
                totalPrice.toString())
            receivabledataMap["paymentmoney"] = totalPrice.toString()
        } else {

            // Reached only for an empty list, so the loop body does not run and paymentmoney
            // becomes "0.0".
            for (index in 0 until size) {
                var data = list?.get(index)!!
                totalPrice = (if (data.returned_money == "0") data.noreturned_money else data.returned_money)?.toFloat()?.plus(totalPrice!!)

            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("paymentmoney",
                totalPrice.toString())
            receivabledataMap["paymentmoney"] = totalPrice.toString()

        }

        // The adapter gets the same total that was written to paymentmoney.
        creatPaymentProductAdapter.moreMoney = totalPrice
        creatPaymentProductAdapter.dataList = dataList
    }

    /**
     * Handles a product list coming back from a picker. Each row's returned_money of "0" is
     * replaced by noreturned_money and input_money is reset to noinvoice_money, changing the row
     * objects from the event. Both totals are then recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {
        val list = event.list
        var dataList = ArrayList<InvoiceSelectProductModel>()
        val headModel = InvoiceSelectProductModel()
        headModel.isProductHeader = true
        if (list?.size == 0) {
            headModel.isAddProduct = true
        } else {
            headModel.isAddProduct = false
        }

        var totalPaymentPrice: Float? = 0F
        var unpayMentPrice: Float? = 0F
        val size = list?.size ?: 0

        dataList.add(headModel)
        if (list?.size != 0) {
            for (index in 0 until size) {
                var data = list?.get(index)
                if (data != null && data?.returned_money == "0") {
                    data?.returned_money = data.noreturned_money
                }
                if (data != null) {
                    data.input_money = data.noinvoice_money
                }
                // totalPaymentPrice sums noreturned_money and stays null once any row lacks it.
                totalPaymentPrice = totalPaymentPrice?.let { data?.noreturned_money?.toFloat()?.plus(it) }
                // After the replacement above, returned_money can equal "0" here only when
                // noreturned_money is "0" too, so both branches add the same amount.
                if (data?.returned_money == "0") {
                    if (data?.noreturned_money == null) {
                        unpayMentPrice = null
                    } else {
                        // This !! needs unpayMentPrice to still be non-null, so a null left by an
                        // earlier row throws here.
                        unpayMentPrice = data?.noreturned_money!!.toFloat() + unpayMentPrice!!
                    }
                } else {
                    if (data?.returned_money == null) {
                        unpayMentPrice = null

                    } else {
                        unpayMentPrice = data?.returned_money!!.toFloat() + unpayMentPrice!!

                    }
                }
                dataList.add(data!!)

            }
            // paymentmoney gets the returned_money sum and unpaymentallmoney the noreturned_money
            // sum. For example, rows (noreturned "4", returned "0") and (noreturned "6", returned
            // "2.5") show 6.5 and 10.0.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("paymentmoney",
                unpayMentPrice.toString())
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("unpaymentallmoney",
                totalPaymentPrice.toString())
            receivabledataMap["paymentmoney"] = unpayMentPrice.toString()
            receivabledataMap["unpaymentallmoney"] = totalPaymentPrice.toString()
        } else {

            // Reached only for an empty list, so nothing is added and both fields read "0.0".
            for (index in 0 until size) {
                var data = list?.get(index)!!
                if (data.returned_money == "0") {
                    data.returned_money = data.noreturned_money
                }
                data.input_money = data.noinvoice_money
                totalPaymentPrice = data.noreturned_money?.toFloat()?.plus(totalPaymentPrice!!)
                if (data.returned_money == "0") {
                    if (data.noreturned_money == null) {
                        unpayMentPrice = null

                    } else {
                        unpayMentPrice = data.noreturned_money!!.toFloat() + unpayMentPrice!!
                    }
                } else {
                    if (data.returned_money == null) {
                        unpayMentPrice = null

                    } else {
                        unpayMentPrice = data.returned_money!!.toFloat() + unpayMentPrice!!

                    }
                }
                dataList.add(data)

            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("paymentmoney",
                totalPaymentPrice.toString())
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("unpaymentallmoney",
                unpayMentPrice.toString())
            receivabledataMap["paymentmoney"] = totalPaymentPrice.toString()
            receivabledataMap["unpaymentallmoney"] = unpayMentPrice.toString()

        }

        creatPaymentProductAdapter.moreMoney = unpayMentPrice
        creatPaymentProductAdapter.dataList = dataList

    }

    /**
     * Handles the invoice's product list. productList is replaced by a copy of it, then the rows
     * and totals are built as in InvoiceOnBackProductSelectItem, except that a null sum stays null
     * through ?.plus.
     */
    override fun loadComplete(list: MutableList<InvoiceSelectProductModel>?) {
        productList.clear()
        list?.let {
            for (item in it) {
                productList.add(item)
            }
        }

        var dataList = ArrayList<InvoiceSelectProductModel>()
        val headModel = InvoiceSelectProductModel()
        headModel.isProductHeader = true
        if (list?.size == 0) {
            headModel.isAddProduct = true
        } else {
            headModel.isAddProduct = false
        }

        var totalPaymentPrice: Float? = 0F
        var unpayMentPrice: Float? = 0F
        val size = list?.size ?: 0

        dataList.add(headModel)
        if (list?.size != 0) {
            for (index in 0 until size) {
                var data = list?.get(index)
                if (data != null && data?.returned_money == "0") {
                    data?.returned_money = data.noreturned_money
                }
                if (data != null) {
                    data.input_money = data.noinvoice_money
                }
                // unpaymentallmoney is the sum of noreturned_money and paymentmoney is the sum of
                // returned_money. For example, rows (noreturned "3", returned "0") and (noreturned
                // "2", returned "1.2") give 5.0 and 4.2.
                totalPaymentPrice = totalPaymentPrice?.let { data?.noreturned_money?.toFloat()?.plus(it) }
                if (data?.returned_money == "0") {
                    if (data?.noreturned_money == null) {
                        unpayMentPrice = null
                    } else {
                        // ?.plus keeps unpayMentPrice null once an earlier row has made it null.
                        unpayMentPrice = unpayMentPrice?.plus(data?.noreturned_money!!.toFloat())
                    }
                } else {
                    if (data?.returned_money == null) {
                        unpayMentPrice = null

                    } else {
                        unpayMentPrice = unpayMentPrice?.plus(data?.returned_money!!.toFloat())

                    }
                }
                dataList.add(data!!)

            }
            // Both sums are also stored in receivabledataMap, where the submit later overwrites
            // unpaymentallmoney from the form.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("unpaymentallmoney",
                totalPaymentPrice.toString())
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("paymentmoney",
                unpayMentPrice.toString())
            receivabledataMap["unpaymentallmoney"] = totalPaymentPrice.toString()
            receivabledataMap["paymentmoney"] = unpayMentPrice.toString()
        } else {

            for (index in 0 until size) {
                var data = list?.get(index)
                if (data != null && data?.returned_money == "0") {
                    data?.returned_money = data.noreturned_money
                }
                if (data != null) {
                    data.input_money = data.noinvoice_money
                }
                totalPaymentPrice = data?.noreturned_money?.toFloat()?.plus(totalPaymentPrice!!)
                if (data?.returned_money == "0") {
                    if (data?.noreturned_money == null) {
                        unpayMentPrice = null

                    } else {
                        unpayMentPrice = data?.noreturned_money!!.toFloat() + unpayMentPrice!!
                    }
                } else {
                    if (data?.returned_money == null) {
                        unpayMentPrice = null

                    } else {
                        unpayMentPrice = data?.returned_money!!.toFloat() + unpayMentPrice!!

                    }
                }
                dataList.add(data!!)

            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("paymentmoney",
                totalPaymentPrice.toString())
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("unpaymentallmoney",
                unpayMentPrice.toString())
            receivabledataMap["paymentmoney"] = totalPaymentPrice.toString()
            receivabledataMap["unpaymentallmoney"] = unpayMentPrice.toString()

        }

        creatPaymentProductAdapter.moreMoney = unpayMentPrice
        creatPaymentProductAdapter.dataList = dataList

    }

    /**
     * 字符串时间 转成时间戳
     */
    protected fun getStringToDate(time: String): String {
        // Parses yyyy-MM-dd in the device's default time zone. On a ParseException the Date
        // created just before is kept, so the result is the current time.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A millisecond value longer than 10 digits is divided by 1000 to give seconds; for
        // example, 1234567890123 gives "1234567890". Shorter values are returned unchanged.
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        } else {
            return "${date.time}"
        }
    }

}
