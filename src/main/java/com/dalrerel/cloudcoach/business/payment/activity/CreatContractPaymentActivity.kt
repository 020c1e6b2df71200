/*
 * Builds the screen for recording a payment received against a contract, then sends it to the view
 * model to be saved or submitted. initView lays out the form fields and the product list, then
 * startLoad asks the view model for the payment-mode options and a payment number. The view model
 * is built with this activity, and its results arrive through the callback interfaces the class
 * implements. Picking a contract and coming back from the product screens arrive as main-thread
 * EventBus events; each rebuilds the adapter rows behind a header row and recomputes the amount
 * fields. receivabledataMap is shared state: handlers write contract ids, the payment mode and the
 * totals into it as they change, and addInvoiceDataWithType adds the remaining form values just
 * before sending it.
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
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceSelectContractListActivity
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
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.ch_activity_creat_contract_payment_add.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each interface method below is a result callback. onDelFail and refreshFail have empty bodies,
 * so their errors are not shown to the user.
 */
class CreatContractPaymentActivity : BaseActivity(),
    DelView,
    RefreshItemView<ReceivableTypeEntity>,
    LoadItemView<ReceivableTypeEntity>, LoadListView<Any?>, AddView {

    var productManager: LinearLayoutManager? = null
    /**
     * Index of the payment mode last chosen in the dialog. It preselects that entry when the
     * dialog reopens, and it indexes receivableTypeList through the dialog's `which`.
     */
    var receivableTypePosition = 0


    /**
     * Its dataList is set only with a header row (isProductHeader) first and product rows after
     * it. That is why a size of 1 means no products, and why the submit loop skips index 0.
     */
    private val creatPaymentProductAdapter: CreatPaymentProductAdapter by lazy {
        CreatPaymentProductAdapter(this)
    }

    /**
     * Built with this activity as its argument and first used in startLoad.
     */
    private val viewModel: PaymentListViewModel by lazy {
        PaymentListViewModel(this)
    }


    /**
     * Request body filled step by step. The contract event, the payment-mode dialog and every
     * total recalculation write into it, and addInvoiceDataWithType completes it right before
     * sending.
     */
    var receivabledataMap: HashMap<String, Any> = HashMap()
    var receivabledataList: ArrayList<HashMap<String, Any>> = ArrayList()
    /**
     * Payment-mode options. pay_name is shown in the dialog and pay_id is what gets stored.
     */
    private var receivableTypeList: ArrayList<ReceivableTypeEntity.ListEntity> = ArrayList()
    /**
     * Products from the latest contract load. They are the same instances as the adapter rows, so
     * the in-place edits in loadComplete show up here too. It is handed on as the full list when a
     * product screen opens.
     */
    var productList = ArrayList<InvoiceSelectProductModel>()

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_payment_add
    }

    /**
     * Adds the payment_num field at index 2 of the form. A result of "0" makes it a TEXT field
     * with the flag true; any other value makes it an OBJECT field with the flag false.
     */
    override fun onDelSuccess(result: Any?) {
        isReceivableCode = result.toString()
        if (isReceivableCode == "0") {
            detailBodyView.instertItem(
                "payment_num", "回款编号", "回款编号", true,
                DetailBodyEditView.Type.TEXT, 2
            )
        } else {
            detailBodyView.instertItem(
                "payment_num", "回款编号", "回款编号", false,
                DetailBodyEditView.Type.OBJECT, 2
            )
        }
    }

    var isReceivableCode: String? = ""


    override fun onDelFail(error: String?) {
    }

    /**
     * Appends and never clears, so every call adds its entries after those already in the list.
     */
    override fun refreshComplete(`object`: ReceivableTypeEntity?) {
        if (`object` != null) {
            if (`object`.data != null) {
                for (e in `object`.data!!) {
                    receivableTypeList.add(e)
                }
            }
        }

    }

    override fun refreshFail(error: String?) {
    }

    /**
     * Posts OnBackRefreshPaymentList to any subscriber before closing.
     */
    override fun onAddSuccess(result: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshPaymentList())
        finish()
    }

    override fun onAddFail(error: String?) {
        AppManager.showCommDialogMessage(this, error.toString())
    }

    /**
     * Every element is cast to InvoiceSelectProductModel, so any other element type throws here.
     */
    override fun loadComplete(`object`: List<Any?>?) {
        productList.clear()
        if (`object` != null) {
            for (m in `object`) {
                productList.add(m as InvoiceSelectProductModel)
            }
        }

        // Rebuilt from scratch, with the header as row 0, then handed to the adapter whole.
        val list: ArrayList<InvoiceSelectProductModel> = ArrayList<InvoiceSelectProductModel>()
        val header: InvoiceSelectProductModel = InvoiceSelectProductModel()
        header.isProductHeader = true
        var totalAllPrice: Float? = 0f
        var noReturnAllPrice: Float? = 0f

        list.add(header)

        // Inside the loops, the local named `size` is the product model and shadows this count.
        val size = `object`?.size ?: 0
        // Null or non-empty input takes the first branch. Only a non-null empty list reaches the
        // else.
        if (`object` == null || `object`.size != 0) {
            for (i in 0 until size) {
                val size = `object`!!.get(i) as InvoiceSelectProductModel
                // Rewrites the product in place. A returned_money of "0" takes the full
                // noreturned_money, and input_money is reset to noinvoice_money. Every amount must
                // parse as a Float.
                if (size.returned_money == "0") {
                    size.returned_money = size.noreturned_money
                }
                size.input_money= size.noinvoice_money

                // Example: A has noreturned "10" and returned "0", which becomes "10"; B has
                // noreturned "5" and returned "3". totalAllPrice is 15.0 and noReturnAllPrice is
                // 10 + 3 = 13.0.
                totalAllPrice = size.noreturned_money?.toFloat()?.plus(totalAllPrice!!)
                if (size.returned_money == "0") {
                    noReturnAllPrice = size.noreturned_money?.toFloat()?.plus(noReturnAllPrice!!)
                } else {
                    noReturnAllPrice = size.returned_money?.toFloat()?.plus(noReturnAllPrice!!)
                }
                list.add(size)
            }
            // The noreturned_money total goes to "unpaymentallmoney" and the returned_money total
            // goes to "paymentmoney". The same pair is mirrored into receivabledataMap for
            // submission.
            detailBodyView.setValue("unpaymentallmoney", totalAllPrice.toString())
            detailBodyView.setValue("paymentmoney", noReturnAllPrice.toString())
            receivabledataMap.put("unpaymentallmoney", totalAllPrice.toString())
            receivabledataMap.put("paymentmoney", noReturnAllPrice.toString())
            // The adapter gets the returned total, 13.0 in the example above.
            creatPaymentProductAdapter.moreMoney = noReturnAllPrice
            creatPaymentProductAdapter.dataList = list

        } else {
            // Reached only for an empty list. The loop runs zero times and both fields become
            // "0.0", so the swapped keys give the same result.
            for (i in 0 until size) {
                val size = `object`.get(i) as InvoiceSelectProductModel
                if (size.returned_money == "0") {
                    size.returned_money = size.noreturned_money
                }
                size.input_money= size.noinvoice_money
                totalAllPrice = size.noreturned_money?.toFloat()?.plus(totalAllPrice!!)

                if (size.returned_money == "0") {
                    noReturnAllPrice = size.noreturned_money?.toFloat()?.plus(noReturnAllPrice!!)
                } else {
                    noReturnAllPrice = size.returned_money?.toFloat()?.plus(noReturnAllPrice!!)
                }
                list.add(size)
            }
            detailBodyView.setValue("paymentmoney", totalAllPrice.toString())
            detailBodyView.setValue("unpaymentallmoney", noReturnAllPrice.toString())
            receivabledataMap.put("paymentmoney", totalAllPrice.toString())
            receivabledataMap.put("unpaymentallmoney", noReturnAllPrice.toString())
            creatPaymentProductAdapter.moreMoney = noReturnAllPrice
            creatPaymentProductAdapter.dataList = list
        }
    }



    /**
     * Same append-only handling as refreshComplete, feeding the same list.
     */
    override fun loadComplete(`object`: ReceivableTypeEntity?) {
        if (`object` != null) {
            if (`object`.data != null) {
                for (e in `object`.data!!) {
                    receivableTypeList.add(e)
                }
            }
        }
    }

    override fun loadFail(error: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Sets up the title bar, the form fields and the product list, and ends by starting the loads.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "创建合同回款"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE

        //保存按钮
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }

        //提交
        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }

        backButton.setOnClickListener {
            finish()
        }

        // Seven fields are added in this order. payment_num is inserted at index 2 later by
        // onDelSuccess.
        detailBodyView.addItem(
            "contractnum",
            "合同编号",
            "请选择合同",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "clientname",
            "客户",
            "请选择合同",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "unpaymentallmoney",
            "未回款金额(万元)",
            "请选择合同",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "paymentmoney",
            "本次回款金额(万元)",
            "请选择合同",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "payment_mode",
            "回款方式",
            "请选择回款方式",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "payment_date",
            "回款日期",
            "请选择回款日期",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem("payment_note", "备注", "备注", false, DetailBodyEditView.Type.TEXT)

        // These fields are filled by code, so their right-hand controls are hidden.
        detailBodyView.getRightTextView("paymentmoney")?.visibility = View.GONE
        detailBodyView.getRightView("clientname")?.visibility = View.GONE
        detailBodyView.getRightView("unpaymentallmoney")?.visibility = View.GONE
        detailBodyView.hideMoreButton()

        // Each form row's tag carries its FieldDescEntity, and the field name picks the action.
        detailBodyView.setOnClickListener { v ->
            when ((v.tag as FieldDescEntity).filedName) {
                "contractnum" -> {
                    // The chosen contract comes back as an OnCreatInvoiceSelectContractItem event.
                    ActivityUtils.startActivity(InvoiceSelectContractListActivity::class.java, 0, 0)
                }


                "payment_mode" -> {
                    // Built in the same order as the names, so `which` points at the matching id.
                    val itemIds = receivableTypeList.map { it.pay_id }
                    MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择回款方式")
                        .items(receivableTypeList.map { it.pay_name })
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(
                            receivableTypePosition
                        ) { dialog, view, which, text ->
                            receivableTypePosition = which
                            // The map stores the pay_id, while the form shows the pay_name.
                            receivabledataMap.put("payment_mode", itemIds[which].toString())
                            detailBodyView.setValue("payment_mode",text.toString())
                            false
                        }
                        .show()

                }

                "payment_date" -> {
                    selectTimeDialog()
                }

            }
        }

        // Vertical list with a divider between rows.
        productManager = LinearLayoutManager(this)
        productManager?.orientation = RecyclerView.VERTICAL
        productListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        productListView.layoutManager = productManager


        productListView.adapter = creatPaymentProductAdapter
        // Only the header row reacts to a tap. Taps on product rows do nothing.
        creatPaymentProductAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val product = creatPaymentProductAdapter.dataList?.get(position)
                if (product != null && product.isProductHeader) {
                    // A header marked isAddProduct opens the add screen with the full product
                    // list. Otherwise the select screen opens with the current selection.
                    if (product != null && product.isAddProduct) {
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.PRODUCT_LIST_KEY, productList)
                        ActivityUtils.startActivity(
                            bundle,
                            PaymentAddProductListActivity::class.java,
                            0,
                            0
                        )
                    } else {
                        val bundle = Bundle()
                        // the list handed on leaves out the header item
                        val dataList = creatPaymentProductAdapter.dataList?.let { ArrayList(it) }
                        dataList?.removeFirst()
                        bundle.putSerializable(
                            Constants.PRODUCT_LIST_KEY,
                            dataList as ArrayList<InvoiceSelectProductModel>
                        )
                        // Sends the full contract product list alongside the current selection.
                        bundle.putSerializable(Constants.TOTAL_PRODUCT_LIST_KEY, productList)
                        ActivityUtils.startActivity(
                            bundle,
                            PaymentSelectProductListActivity::class.java,
                            0,
                            0
                        )
                    }
                }
            }
        })
        // Runs after the views exist, because the callbacks write into detailBodyView.
        startLoad()
    }

    /**
     * Validates the form, completes receivabledataMap and sends it with one map per product row.
     * The result comes back through onAddSuccess or onAddFail.
     */
    fun addInvoiceDataWithType(type: String?) {

        // A non-empty string names the missing field and stops the send.
        val mustFill = detailBodyView.checkMustFill()
        if (!TextUtils.isEmpty(mustFill)) {
            AppManager.showCommDialogMessage(this, mustFill)
            return
        }


        // Only the header is present, so no product has been chosen.
        if (creatPaymentProductAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }
        getSaveData()


        // These values are read from the form at send time. paymentmoney is not re-read here; it
        // keeps whatever the last total recalculation wrote.
        receivabledataMap.put(
            "payment_num",
            detailBodyView.getData().get("payment_num").toString()
        )
        receivabledataMap.put(
            "payment_note",
            detailBodyView.getData().get("payment_note").toString()
        )
        // The date string from the picker is sent as a timestamp string.
        receivabledataMap.put(
            "payment_date",
            getStringToDate(detailBodyView.getData().get("payment_date").toString())
        )
        // The form value replaces the total that the last recalculation stored.
        receivabledataMap.put(
            "unpaymentallmoney",
            detailBodyView.getData().get("unpaymentallmoney").toString()
        )

        // Any type other than "save" is sent as "1".
        if (type == "save") {
            receivabledataMap.put("isapprove", "0")
        } else {
            receivabledataMap.put("isapprove", "1")
        }

        receivabledataList.add(receivabledataMap)



        val productlist = creatPaymentProductAdapter.dataList
        val newproductlist: ArrayList<HashMap<String, Any>> = ArrayList()


        // Index 0 is the header row, so products start at 1. Each nullable value is sent as its
        // toString.
        for (i in 0 until (productlist?.size ?: 0)) {
            if (i > 0) {
                val product = productlist?.get(i)
                val product_item: HashMap<String, Any> = HashMap()
                product_item.put("productid", product?.product_id.toString())
                product_item.put("product_name", product?.product_name.toString())
                product_item.put("noreturned_money", product?.noreturned_money.toString())
                product_item.put("total_price", product?.total_price.toString())
                // Sends the same returned amount that the totals used, with a "0" replaced by
                // noreturned_money.
                if(product?.returned_money == "0"){
                    product_item.put("returned_money", product?.noreturned_money.toString())
                }else{
                    product_item.put("returned_money", product?.returned_money.toString())
                }

                newproductlist.add(product_item)
            }
        }

        // The view model takes a list, so the single request map is wrapped in one.
        val list = java.util.ArrayList<HashMap<String, Any>>()
        list.add(receivabledataMap)

        viewModel.addReceivableData(list,newproductlist)
    }


    /**
     * A picker with year, month and day columns only. On confirm it writes the formatted date into
     * payment_date.
     */
    private fun selectTimeDialog() {
        val pvTime = TimePickerBuilder(
            this
        ) { date, v ->
            val time = DateUtils.dataConverTime(date)
            detailBodyView.setValue("payment_date", time)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18).setTitleText("请选择日期")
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

    // 将字符串转为时间戳
    protected fun getStringToDate(time: String?): String {
        // Parses "yyyy-MM-dd" in the default time zone, so the result is local midnight of that
        // day.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            // If the text does not parse, date keeps its initial value, the current time.
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A 13-digit millisecond value such as 1600000000000 becomes the seconds value
        // "1600000000". Values of 10 digits or fewer are returned unchanged.
        if (date.getTime().toString().length > 10) {
            return (date.getTime() / 1000).toString()
        } else {
            return date.getTime().toString()
        }
    }

    /**
     * Returns the form's current field map.
     */
    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    /**
     * Requests the payment-mode options and the payment number.
     */
    override fun startLoad() {
        viewModel.getReceivableWaysType()
        viewModel.getPaymentNumber()
    }

    /**
     * Delivered on the main thread, so the form and the map can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatInvoiceSelectContractItem(event: Event.OnCreatInvoiceSelectContractItem) {
        // A missing id is stored as an empty string. payment_type is always "1" on this screen.
        receivabledataMap.put("contractid",event.item.id?:"")
        receivabledataMap.put("clientid",event.item.clientid?:"")
        receivabledataMap.put("payment_type","1")
        detailBodyView.setValue("contractname", event.item.contracttitle)
        detailBodyView.setValue("clientname", event.item.clientname)
        detailBodyView.setValue("contractnum", event.item.contractnum)
        // Requests the products of the chosen contract.
        viewModel.getproductData(event.item.id.toString(), "contract")
    }

    /**
     * Handles a list coming back from the add screen. It updates only paymentmoney; the unpaid
     * total is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem) {


        val list = event.list
        //修改金额，选中的产品
        var fpMoney: Float? = 0f
        val productModelsList = list
        val newProductlist: ArrayList<InvoiceSelectProductModel> = ArrayList<InvoiceSelectProductModel>()
        val productHeader: InvoiceSelectProductModel = InvoiceSelectProductModel()
        productHeader.isProductHeader = true
        // The header switches to add mode only for a non-null empty list, so the next header tap
        // opens the add screen again.
        if (productModelsList == null || productModelsList.size != 0) {
            productHeader.isAddProduct = false
        } else {
            productHeader.isAddProduct = true
        }

        val size = list?.size ?: 0
        newProductlist.add(productHeader)
        // For a null or empty list the loop runs zero times, so "paymentmoney" is "0.0" and the
        // adapter gets only the header row. Otherwise it sums each product's returned amount
        // (noreturned_money where returned_money is "0").
        if (list == null || list.size == 0) {
            for (i in 0 until size) {
                val productSelectModel: InvoiceSelectProductModel = list?.get(i)!!
                fpMoney = (if (productSelectModel.returned_money == "0") productSelectModel.noreturned_money else productSelectModel.returned_money)?.toFloat()?.plus(fpMoney!!)
            }
            detailBodyView.setValue("paymentmoney", fpMoney.toString())
            receivabledataMap.put("paymentmoney",fpMoney.toString())
            creatPaymentProductAdapter.moreMoney = fpMoney
            creatPaymentProductAdapter.setDataList(newProductlist)
        } else {
            // Unlike the other handlers, this path keeps each product's returned_money as it is
            // and counts noreturned_money only where returned_money is "0".
            for (i in 0 until size) {
            val productSelectModel: InvoiceSelectProductModel = list?.get(i)!!

                // An input_money already set on the product is kept. Only a missing one falls back
                // to noinvoice_money.
                if(productSelectModel?.input_money != null){
                    productSelectModel?.input_money = productSelectModel?.input_money
                }else{
                    productSelectModel?.input_money = productSelectModel?.noinvoice_money
                }
            fpMoney = (if (productSelectModel.returned_money == "0") productSelectModel.noreturned_money else productSelectModel.returned_money)?.toFloat()?.plus(fpMoney!!)


            newProductlist.add(productSelectModel)
        }

        detailBodyView.setValue("paymentmoney", fpMoney.toString())
        receivabledataMap.put("paymentmoney",fpMoney.toString())
        creatPaymentProductAdapter.moreMoney = fpMoney
        creatPaymentProductAdapter.setDataList(newProductlist)
    }
    }

    /**
     * Handles a list coming back from the select screen and recomputes both totals, as
     * loadComplete does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {


        val list = event.list
        //修改金额，选中的产品
        var retuenfpMoney: Float? = 0f
        var noReturnfpMoney: Float? = 0f
        val productModelsList = list
        val newProductlist: ArrayList<InvoiceSelectProductModel> = ArrayList<InvoiceSelectProductModel>()
        val productHeader: InvoiceSelectProductModel = InvoiceSelectProductModel()
        productHeader.isProductHeader = true
        // As in the add handler, only a non-null empty list puts the header into add mode.
        if (productModelsList == null || productModelsList.size != 0) {
            productHeader.isAddProduct = false
        } else {
            productHeader.isAddProduct = true
        }

        val size = list?.size ?: 0
        newProductlist.add(productHeader)
        // Both branches update "paymentmoney" and "unpaymentallmoney". An empty list takes the
        // else branch, where the loop runs zero times and both fields become "0.0".
        if (list == null || list.size != 0) {
            for (i in 0 until size) {
                val productSelectModel: InvoiceSelectProductModel = list?.get(i)!!

                // Rewrites the product in place, so returned_money stops being "0".
                if(productSelectModel?.returned_money == "0"){
                    productSelectModel?.returned_money = productSelectModel?.noreturned_money
                }
                // input_money is reset to noinvoice_money even if the product already had a value.
                productSelectModel?.input_money= productSelectModel?.noinvoice_money
                // Example: products with noreturned 10 / returned "0" and noreturned 5 / returned
                // 3 give 15.0 unpaid and 13.0 returned.
                noReturnfpMoney = productSelectModel.noreturned_money?.toFloat()?.plus(noReturnfpMoney!!)
                if(productSelectModel?.returned_money != "0"){
                    retuenfpMoney = productSelectModel?.returned_money?.toFloat()?.plus(retuenfpMoney!!)
                }else{
                    retuenfpMoney = productSelectModel?.noreturned_money?.toFloat()?.plus(retuenfpMoney!!)
                }

                newProductlist.add(productSelectModel)
            }


            detailBodyView.setValue("paymentmoney", retuenfpMoney.toString())
            detailBodyView.setValue("unpaymentallmoney", noReturnfpMoney.toString())
            receivabledataMap.put("paymentmoney",retuenfpMoney.toString())
            receivabledataMap.put("unpaymentallmoney",noReturnfpMoney.toString())
            creatPaymentProductAdapter.moreMoney = retuenfpMoney
            creatPaymentProductAdapter.setDataList(newProductlist)
        } else {
            for (i in 0 until size) {
                val productSelectModel: InvoiceSelectProductModel = list?.get(i)!!

                if(productSelectModel?.returned_money == "0"){
                    productSelectModel?.returned_money = productSelectModel?.noreturned_money
                }
                productSelectModel?.input_money= productSelectModel?.noinvoice_money
                noReturnfpMoney = productSelectModel.noreturned_money?.toFloat()?.plus(noReturnfpMoney!!)
                if(productSelectModel?.returned_money != "0"){
                    retuenfpMoney = productSelectModel?.returned_money?.toFloat()?.plus(retuenfpMoney!!)
                }else{
                    retuenfpMoney = productSelectModel?.noreturned_money?.toFloat()?.plus(retuenfpMoney!!)
                }

                newProductlist.add(productSelectModel)
            }

            detailBodyView.setValue("paymentmoney", noReturnfpMoney.toString())
            detailBodyView.setValue("unpaymentallmoney", retuenfpMoney.toString())
            receivabledataMap.put("paymentmoney",noReturnfpMoney.toString())
            receivabledataMap.put("unpaymentallmoney",retuenfpMoney.toString())
            creatPaymentProductAdapter.moreMoney = retuenfpMoney
            creatPaymentProductAdapter.setDataList(newProductlist)
        }

    }
}
