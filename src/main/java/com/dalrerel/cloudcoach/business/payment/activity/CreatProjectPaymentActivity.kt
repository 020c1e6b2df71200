/*
 * Creates a payment record for a project, with header fields held in detailBodyView and the
 * project's products listed in productListView above a trailing footer row that shows the total.
 * startLoad asks PaymentListViewModel for payment modes and a payment number; refreshComplete and
 * loadComplete collect the modes, and onDelSuccess decides how the payment number row appears. An
 * EventBus event carrying the chosen project writes its ids into receivabledataMap and requests
 * that project's products, which loadComplete turns into adapter rows. Toggling a row runs
 * setTotalMoney, which rebuilds selectProductList and the total. Save or submit then checks the
 * form and sends receivabledataMap with one map per selected product.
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
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectProjectListActivity
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableTypeEntity
import com.dalrerel.cloudcoach.business.payment.adapter.CreatPaymentNewProductAdapter
import com.dalrerel.cloudcoach.business.payment.model.InvoiceCollectionProductModel
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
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
import java.util.Date
import kotlinx.android.synthetic.main.ch_activity_creat_contract_payment_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreatProjectPaymentActivity : BaseActivity(), DelView,
    RefreshItemView<ReceivableTypeEntity>, LoadItemView<ReceivableTypeEntity>,
    LoadListView<InvoiceCollectionProductModel>, AddView {
    var productManager: LinearLayoutManager? = null
    /**
     * Index of the last chosen payment mode, passed back to the dialog so the previous choice is
     * preselected when it reopens.
     */
    var receivableTypePosition = 0
    /**
     * selectIndex and selectItem are set by the adapter callback just before setTotalMoney, which
     * writes selectItem back into productList at selectIndex.
     */
    var selectIndex = 0
    var selectItem: InvoiceCollectionProductModel? = null
    private val creatPaymentProductAdapter by lazy {
        CreatPaymentNewProductAdapter(this)
    }
    private val viewModel by lazy {
        PaymentListViewModel(this)
    }
    /**
     * Request fields built up across interactions: the project event adds proid, clientid and
     * payment_type, the mode dialog adds payment_mode, and addInvoiceDataWithType adds the rest.
     */
    var receivabledataMap = HashMap<String, Any>()
    /**
     * Gains the same map again on each save or submit attempt; the request itself is sent from a
     * fresh one-element list.
     */
    var receivabledataList = ArrayList<HashMap<String, Any>>()
    private val receivableTypeList = ArrayList<ReceivableTypeEntity.ListEntity>()
    /**
     * After a non-empty product load this also holds the footer as its last entry, so its indices
     * match the adapter rows.
     */
    var productList = ArrayList<InvoiceCollectionProductModel>()


    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_payment_add
    }

    override fun onDelSuccess(t: Any?) {
        // A null t becomes the text "null" here, which is not empty and so takes the OBJECT
        // branch.
        isReceivableCode = t.toString()
        // With no code, an editable TEXT row is inserted at position 2 for the user to type one;
        // otherwise an OBJECT row at the same position is filled with the code.
        if (isReceivableCode == "") {
            detailBodyView.instertItem(
                "payment_num",
                "回款编号",
                "回款编号",
                true,
                DetailBodyEditView.Type.TEXT,
                2
            )
        } else {
            detailBodyView.instertItem(
                "payment_num",
                "回款编号",
                "回款编号",
                true,
                DetailBodyEditView.Type.OBJECT,
                2
            )
            detailBodyView.setValue("payment_num", isReceivableCode.toString())
        }
    }

    override fun onDelFail(t: String?) {

    }

    override fun refreshComplete(t: ReceivableTypeEntity?) {
        // Appends without clearing, so each delivery adds its entries after any already in
        // receivableTypeList.
        t?.let {
            it.data?.let { listEntity ->
                listEntity.forEach { item ->
                    receivableTypeList.add(item)

                }
            }
        }
    }

    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshPaymentList())
        finish()
    }

    override fun refreshFail(t: String?) {

    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t.toString())
    }

    override fun loadComplete(list: List<InvoiceCollectionProductModel>?) {
        // Resets the previous project's selection and shown total before the new rows arrive, so a
        // project switch never keeps old amounts.
        productList.clear()
        selectProductList.clear()
        detailBodyView.setValue(
            "paymentmoney",
            ""
        )
        creatPaymentProductAdapter.moreMoney = "0"
        list.let {
            it?.forEach { item ->
                productList.add(item)

            }
        }
        //特意添加一个尾条
        val items = ArrayList<InvoiceCollectionProductModel>()
        // Each row starts with input_money set to its unpayment_money, so a newly checked row
        // counts its full unpaid amount.
        for (i in 0 until (list?.size ?: 0)) {
            val item = list?.get(i)
            item?.input_money = item?.unpayment_money
            items.add(item!!)

        }
        // For a null list the test is null != 0, which is true, so only a footer row is shown; an
        // empty list gets no footer.
        if (list?.size != 0) {
            val item = InvoiceCollectionProductModel()
            item.isProductFooter = true
            items.add(item)
            // productList is replaced by items, so the footer becomes its last entry, which
            // setTotalMoney relies on when it refreshes the footer.
            productList = items
            creatPaymentProductAdapter.setDataList(items)
        } else {
            creatPaymentProductAdapter.setDataList(items)
        }
    }

    /**
     * Same handling as refreshComplete: payment modes are appended to receivableTypeList for the
     * mode dialog.
     */
    override fun loadComplete(t: ReceivableTypeEntity?) {
        t?.let {
            it.data?.let { listEntity ->
                listEntity.forEach { item ->
                    receivableTypeList.add(item)

                }
            }
        }
    }

    override fun loadFail(t: String?) {
        TODO("Not yet implemented")
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "创建回款"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE
        // Both buttons share one path and differ only in the type string, which later sets
        // isapprove to 0 for save and 1 for submit.
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType(
                "save"
            )

        }
        rightButton.setOnClickListener {
            addInvoiceDataWithType(
                "submit"
            )

        }
        backButton.setOnClickListener { finish() }

        detailBodyView.addItem(
            "proname", "项目名称", "请选择项目", false, DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "clientname", "客户", "请选择项目", true, DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "paymentmoney", "本次回款金额(万元)", "请选择合同", true, DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "payment_mode", "回款方式", "请选择回款方式", true, DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "payment_date", "回款日期", "请选择回款日期", true, DetailBodyEditView.Type.OBJECT
        )
        detailBodyView.addItem(
            "payment_note", "备注", "备注", false, DetailBodyEditView.Type.TEXT
        )
        // paymentmoney is filled only by setTotalMoney from the checked products, so its
        // right-hand text is hidden.
        detailBodyView.getRightTextView("paymentmoney")?.visibility = View.GONE
        detailBodyView.getRightView("clientname")?.visibility = View.GONE
        detailBodyView.getRightView("unpaymentallmoney")?.visibility = View.GONE
        detailBodyView.hideMoreButton()
        detailBodyView.setOnClickListener { v ->
            when ((v.tag as FieldDescEntity).filedName) {
                "payment_mode" -> {
                    // list0 and list1 are parallel by index, so the chosen position which picks
                    // the pay_id of the same entry; the name is shown and the id is stored in
                    // receivabledataMap.
                    var list0 = receivableTypeList?.map { it.pay_name }
                    var list1 = receivableTypeList?.map { it.pay_id }
                    MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择回款方式")
                        .items(
                            list0
                        )
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(receivableTypePosition) { dialog, itemView, which, text ->
                            receivableTypePosition = which
                            var payId = "${list1?.get(which)}"
                            receivabledataMap["payment_mode"] = payId
                            detailBodyView.setValue(
                                "payment_mode",
                                text.toString()
                            )
                            false
                        }.build().show()
                }
                "payment_date" -> {
                    selectTimeDialog()
                }
                "proname" -> {
                    // The project list is opened with a flag under IS_CREAT_PROJECT_PAYMENT;
                    // project data is applied in OnCreatContractSelectItem when its event arrives.
                    var bundle = Bundle()
                    bundle.putString(
                        Constants.IS_CREAT_PROJECT_PAYMENT,
                        "yes"
                    )
                    ActivityUtils.startActivity(
                        bundle,
                        ContractSelectProjectListActivity::class.java,
                        0,
                        0
                    );
                }
            }
        }
        //创建一个线性布局管理器
        productManager = LinearLayoutManager(this)
        //设置布局管理器的展示方向
        productManager?.orientation = LinearLayoutManager.VERTICAL
        //添加分割线
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        productListView.addItemDecoration(itemDecoration)
        //设置布局管理器
        productListView.layoutManager = productManager
        //设置适配器
        productListView.adapter = creatPaymentProductAdapter
        // The adapter reports a toggled row with its index and item; the total is recomputed on
        // every toggle.
        creatPaymentProductAdapter.setCallBack(object :
            CreatPaymentNewProductAdapter.CallBack {
            override fun praise(
                index: Int,
                isSelect: Boolean,
                item: InvoiceCollectionProductModel
            ) {
                selectItem = item
                selectIndex = index
                setTotalMoney()
            }

        })
        startLoad()

    }

    var selectProductList = ArrayList<InvoiceCollectionProductModel>()
    private fun setTotalMoney() {
        // Stores the toggled item back before the scan, so the sum includes its new checked state
        // and amount.
        productList[selectIndex] = selectItem!!
        var selectProductList0 = ArrayList<InvoiceCollectionProductModel>()
        var allMoney = 0.0
        // Checked rows are copied field by field, so selectProductList holds separate objects with
        // only the fields the request needs.
        productList.forEach {
            if (it.isChecked) {
                val item0 = InvoiceCollectionProductModel()
                item0.id = it.id
                item0.type = it.type
                item0.name = it.name
                item0.type_name = it.type_name
                item0.payment_money = it.payment_money
                item0.unpayment_money = it.unpayment_money
                item0.input_money = it.input_money
                selectProductList0.add(item0)
            }
        }
        selectProductList = selectProductList0
        selectProductList0.forEach {
            // input_money is parsed through its string form; for rows of 1.5 and 2.25 the sum 3.75
            // is formatted as "3.750000", while no checked rows give "0".
            allMoney += "${it.input_money}".toDouble()
        }
        var formatAllMoney = String.format("%.6f", allMoney)
        if (selectProductList0.size == 0) {
            formatAllMoney = "0"
        }
        detailBodyView.setValue(
            "paymentmoney",
            formatAllMoney
        )
        // The footer reads moreMoney to show the same total as the paymentmoney field.
        creatPaymentProductAdapter.moreMoney = formatAllMoney
        // The footer is the last entry of productList. Its refresh is posted so that it also runs
        // safely when the change comes from a row being bound.
        if (productList.isNotEmpty()) {
            val footerIndex = productList.size - 1
            productListView.post {
                creatPaymentProductAdapter.notifyItemChanged(footerIndex)
            }
        }
    }

    var isReceivableCode: String? = ""
    fun addInvoiceDataWithType(type: String) {
        //如果有必填的话 返回需提示的toast消息
        var mustfillcontent = detailBodyView.checkMustFill()
        // checkMustFill returns a message when a required field is empty; an empty result means
        // the form may proceed.
        if (!TextUtils.isEmpty(mustfillcontent)) {
            AppManager.showCommDialogMessage(this, mustfillcontent)
            return
        }
        // One row means only the footer is present, so no product is available to pay against.
        if (creatPaymentProductAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }
        getSaveData()
        // Values are read as strings through templates, so a missing key is sent as the text
        // "null".
        receivabledataMap["payment_num"] = "${detailBodyView.getData()["payment_num"]}"
        receivabledataMap["payment_note"] = "${detailBodyView.getData()["payment_note"]}"
        receivabledataMap["paymentmoney"] = "${detailBodyView.getData()["paymentmoney"]}"
        // The picked day is sent as a timestamp string built by getStringToDate.
        receivabledataMap["payment_date"] = getStringToDate("${detailBodyView.getData()["payment_date"]}")
        if (type == "save") {
            receivabledataMap["isapprove"] = "0"
        } else {
            receivabledataMap["isapprove"] = "1"
        }
        receivabledataList.add(receivabledataMap)
        val items = ArrayList<HashMap<String, Any>>()
        for (i in selectProductList.indices) {
            val item = selectProductList[i]
            val childMap = HashMap<String, Any>()
            childMap["type_id"] = "${item.id}"
            childMap["type_name"] = "${item.type_name}"
            childMap["this_payment_money"] = "${item.input_money}"
            childMap["noreturned_money"] = "${item.unpayment_money}"
            childMap["product_name"] = "${item.name}"
            // The string checks match zeros written with up to six decimals, the precision
            // setTotalMoney formats with; any zero row stops the whole request before it is sent.
            if (item.input_money.toString() == "0" || item.input_money.toString() == "0.0"
                || item.input_money.toString() == "0.00" || item.input_money.toString() == "0.000"
                || item.input_money.toString() == "0.0000"
                || item.input_money.toString() == "0.00000"
                || item.input_money.toString() == "0.000000"
            ) {
                AppManager.showCommDialogMessage(this, "本次回款金额不能为0！")
                return
            }

            items.add(childMap)
        }

        // A fresh one-element list is sent, so the entries accumulated in receivabledataList are
        // not part of the request.
        val receivabledataList1 = ArrayList<HashMap<String, Any>>()
        receivabledataList1.add(receivabledataMap)
        viewModel.addReceivableData(receivabledataList1, items)
    }

    private fun selectTimeDialog() {
        // The picker shows only year, month and day, per the first three true flags of setType,
        // and the chosen date is written to payment_date as text from DateUtils.dataConverTime.
        val timePickerView = TimePickerBuilder(this) { date, v ->
            val time = DateUtils.dataConverTime(date)
            detailBodyView.setValue(
                "payment_date", time
            )

        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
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
        timePickerView.show()
    }

    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }

    /**
     * Both requests start together, and neither depends on the result of the other.
     */
    override fun startLoad() {
        viewModel.getReceivableWaysType()
        viewModel.getPaymentNumber()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatContractSelectItem(event: Event.OnCreatContractSelectItem) {
        // Missing project or client ids are stored as empty strings so the map never holds null
        // values.
        receivabledataMap["proid"] = event.item.proid ?: ""
        receivabledataMap["clientid"] = event.item.client_id ?: ""
        receivabledataMap["payment_type"] = "3"
        detailBodyView.setValue(
            "proname", event.item.name
        )
        detailBodyView.setValue(
            "clientname", event.item.client_name
        )
        // Asks for the chosen project's products; the view model is given the id as text and the
        // kind "project".
        viewModel.getPaymentProductData(
            event.item.proid.toString(),"project"
        )
    }

    /**
     * Parses the text as yyyy-MM-dd; on a parse failure date stays the current time, so a
     * timestamp is returned either way.
     */
    protected fun getStringToDate(time: String?): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A millisecond value longer than ten digits is divided by 1000 into seconds, dropping its
        // last three digits; shorter values are returned unchanged.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }
    }
}
