/*
 * Edits or creates a project payment: a form of header fields plus a list of product rows, filled
 * from server answers and sent back as one add or update request. initView builds the form and the
 * list, reads the intent extras through getData and then calls startLoad, which asks the view
 * model for payment modes, a payment number and, for an existing payment, its stored data. The
 * view-interface callbacks fill the form and put request fields into receivabledataMap, and
 * OnCreatContractSelectItem applies a picked project and loads its products. Row edits go through
 * setTotalMoney, which rebuilds selectProductList and the total, and addInvoiceDataWithType checks
 * the form and sends the map and rows. The mode label and payment number are applied again by
 * whichever callback comes later.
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
import com.dalrerel.cloudcoach.business.payment.model.PaymentEditeEntity
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDetailEntity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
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

class EditeCreatProjectPaymentActivity : BaseActivity(), LoadDetailItemView<PaymentEditeEntity>,DelView,RefreshItemView<ReceivableTypeEntity>,LoadItemView<ReceivableTypeEntity>,LoadListView<Any?>,AddView{
    /**
     * Created on first use; this one instance gets every setDataList, moreMoney and isEdite update
     * in the screen.
     */
    private val creatPaymentProductAdapter: CreatPaymentNewProductAdapter by lazy {
        CreatPaymentNewProductAdapter(this)
    }
    /**
     * Project details from the intent, set only when a project id came in, and read with !! in
     * initView only under that same condition.
     */
    var detailModel: ReceivableDetailEntity? = null
    var productManager: LinearLayoutManager? = null
    /**
     * Index of the last chosen payment mode in receivableTypeList, used to preselect that entry
     * when the mode dialog opens again.
     */
    var receivableTypePosition = 0
    private val viewModel: PaymentListViewModel by lazy {
        PaymentListViewModel(this)
    }
    /**
     * Adapter position and row from the last row callback; setTotalMoney writes selectItem back
     * into productList at selectIndex, so both must be set before it runs.
     */
    var selectIndex = 0
    var selectItem: InvoiceCollectionProductModel? = null
    /**
     * Header fields of the request, filled by the detail callback, the mode dialog, the project
     * event and finally addInvoiceDataWithType; it is wrapped in a one-element list when sent.
     */
    var receivabledataMap = HashMap<String, Any>()
    var receivabledataList = ArrayList<HashMap<String, Any>>()
    /**
     * Payment modes with pay_id and pay_name; the mode dialog and showPaymentModeLabel both read
     * them here. Entries are appended and never cleared.
     */
    private var receivableTypeList = ArrayList<ReceivableTypeEntity.ListEntity>()

    /**
     * Rows that adapter positions map onto for setTotalMoney. In edit mode this is the very list
     * given to the adapter, footer included, while a project product load fills it without the
     * footer.
     */
    var productList = ArrayList<InvoiceCollectionProductModel>()

    var isReceivableCode: String? = ""

    /**
     * getData stores toString of the extra, so a missing extra becomes the text "null", which is
     * why every check also compares against "null".
     */
    var paymentID: String? = ""

    /**
     * A real project id locks the project field, loads its products at once and makes sending call
     * addReceivableData instead of updateReceivableData.
     */
    var projectID: String? = ""

    /**
     * Product rows sent by addInvoiceDataWithType: a copy of the loaded rows in edit mode, emptied
     * after a product load, and replaced by checked copies on every row callback.
     */
    var selectProductList = ArrayList<InvoiceCollectionProductModel>()

    /**
     * The stored payment is requested only when paymentID is a real id, so a new payment starts
     * with empty fields.
     */
    override fun startLoad() {
        viewModel.getReceivableWaysType()
        viewModel.getPaymentNumber()
        if (paymentID!!.isNotEmpty()&& paymentID != "null"){
            viewModel.getPaymentEditeData(paymentID.toString())
        }
    }

    /**
     * Fills the form from a stored payment. Every value passes through toString, so a missing
     * field is shown and stored as the text "null". Project, client, outstanding and amount fields
     * are locked, leaving the amount to be derived from the product rows.
     */
    override fun loadDetailComplete(t: PaymentEditeEntity?) {
        detailBodyView.setValue("proname",t?.paymentdata?.project_name.toString())
        detailBodyView.setValue("clientname",t?.paymentdata?.client_name.toString())
        detailBodyView.setValue("payment_num",t?.paymentdata?.payment_num.toString())
        detailBodyView.setValue("paymentmoney",t?.paymentdata?.paymentmoney.toString())
        detailBodyView.setValue("payment_date",t?.paymentdata?.payment_date.toString())
        detailBodyView.setValue("payment_note",t?.paymentdata?.payment_note.toString())

        detailBodyView.getEditText("proname")?.isEnabled = false
        detailBodyView.getEditText("clientname")?.isEnabled = false
        detailBodyView.getEditText("noreturned_money")?.isEnabled = false
        detailBodyView.getEditText("paymentmoney")?.isEnabled = false
        receivabledataMap["proid"] = t?.paymentdata?.proid.toString()
        receivabledataMap["clientid"] = t?.paymentdata?.clientid.toString()
        receivabledataMap["kpnum"] = ""
        // Every assignment of payment_type in this screen uses "3": here, in initView's project
        // branch and in the project event.
        receivabledataMap["payment_type"] = "3"
        receivabledataMap["paymentid"] = paymentID.toString()
        receivabledataMap["payment_num"] = t?.paymentdata?.payment_num.toString()
        receivabledataMap["paymentmoney"] = t?.paymentdata?.paymentmoney.toString()
        receivabledataMap["payment_mode"] = t?.paymentdata?.payment_mode.toString()
        // Maps the stored pay_id to its label. receivableTypeList is filled by a separate request
        // started in startLoad; if that request finishes later, its callback sets the label.
        showPaymentModeLabel()
        // Converted to seconds by getStringToDate; a missing or unparsable date yields the current
        // time instead.
        receivabledataMap["payment_date"] = getStringToDate(t?.paymentdata?.payment_date.toString())
        val list = t?.payment_productdata
        val itemCount = (list?.size ?: 0)
        val selectProductList = ArrayList<InvoiceCollectionProductModel>()

        // A null list also skips this branch: itemCount is 0, so only the footer row is shown and
        // the amount becomes "0.000000".
        if (list?.size == 0){
            creatPaymentProductAdapter.setDataList(selectProductList)
        }else {

            for (index in 0 until itemCount) {
                val item = list?.get(index)
                val model = InvoiceCollectionProductModel()
                model.id = item?.id
                model.type = item?.type
                model.name = item?.name
                model.type_name = item?.type_name
                model.payment_money = item?.payment_money
                model.unpayment_money = item?.unpayment_money
                model.input_money = item?.this_payment_money
                // The amount already recorded on this payment becomes the editable input, and rows
                // start checked so setTotalMoney counts them.
                model.amount = item?.amount
                model.num = item?.num
                model.isChecked = true

                selectProductList.add(model)
            }

            // productList and the local list are the same object here, so the footer added below
            // also lands in productList, in step with adapter positions; the field copy is taken
            // before the footer.
            productList = selectProductList
            this.selectProductList = ArrayList(selectProductList)

            val model = InvoiceCollectionProductModel()
            model.isProductFooter = true
            selectProductList.add(model)

            var moreMoney = 0.0
            for (index in selectProductList.indices) {
                val item = selectProductList[index]
                if (!item.isProductFooter) {
                    val input = item.input_money.toString().toDouble()
                    moreMoney += input
                }
            }
            // Six decimals, e.g. rows of 1.5 and 2.25 give "3.750000"; this text goes to the form,
            // the adapter footer and the map.
            var moreMoneyString = String.format("%.6f", moreMoney)
            if (selectProductList.size == 0){
                moreMoneyString = "0"
            }


            detailBodyView.setValue("paymentmoney", moreMoneyString)
            creatPaymentProductAdapter.moreMoney = moreMoneyString
            receivabledataMap["paymentmoney"] = moreMoneyString

            creatPaymentProductAdapter.isEdite = true

            creatPaymentProductAdapter.setDataList(selectProductList)
        }

    }

    override fun onDelFail(t: String?) {
    }

    /**
     * The answer is read as a payment number: the payment_num row is inserted with true as its
     * fourth argument when the answer is "0", otherwise with false, and a new payment then shows
     * the answer as its number.
     */
    override fun onDelSuccess(t: Any?) {
        isReceivableCode = t.toString()
        if (isReceivableCode == "0"){
            detailBodyView.instertItem("payment_num","回款编号","回款编号",true,DetailBodyEditView.Type.TEXT,2)
        }else{
            detailBodyView.instertItem("payment_num","回款编号","回款编号",false,DetailBodyEditView.Type.TEXT,2)
            if (paymentID.isNullOrEmpty() || paymentID == "null") {
                detailBodyView.setValue("payment_num", isReceivableCode.toString())
            }
        }
        // An edit keeps its own number when the payment's answer came before this one
        receivabledataMap["payment_num"]?.let { detailBodyView.setValue("payment_num", it.toString()) }
    }

    /**
     * Appends the modes from the answer and reapplies the mode label, since the stored payment may
     * have arrived first.
     */
    override fun refreshComplete(t: ReceivableTypeEntity?) {

        if (t != null) {
            val data = t.data
            if (data != null) {
                for (item in data) {
                    receivableTypeList.add(item)
                }
            }
        }
        showPaymentModeLabel()
    }

    private fun showPaymentModeLabel() {
        // Does nothing until a mode is stored; if several entries share the id, the name of the
        // last one stays shown.
        val paytype = receivabledataMap["payment_mode"]?.toString() ?: return
        for (item in receivableTypeList) {
            if (item.pay_id.toString() == paytype) {
                detailBodyView.setValue("payment_mode", item.pay_name.toString())
            }
        }
    }

    override fun refreshFail(t: String?) {

    }

    /**
     * Reports success, posts a refresh event for payment lists and closes the screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this@EditeCreatProjectPaymentActivity, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshPaymentList())
        finish()
    }

    /**
     * Shows the failure text as given; the screen stays open so the form can be sent again.
     */
    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this@EditeCreatProjectPaymentActivity, t.toString())
    }

    /**
     * Shows a project's products as new rows: each starts with its outstanding amount as input,
     * e.g. unpayment_money 5 gives input 5, and a footer row goes last. productList holds the same
     * objects, without the footer.
     */
    override fun loadComplete(list: MutableList<Any?>?) {
        productList.clear()
        if (list != null) {
            for (item in list as MutableList<InvoiceCollectionProductModel>) {
                productList.add(item)
            }
        }

        val selectProductList = ArrayList<InvoiceCollectionProductModel>()
        val itemCount = (list?.size ?: 0)

        // An empty list leaves the adapter without a footer row as well.
        if (list?.size == 0){
            creatPaymentProductAdapter.setDataList(selectProductList)
        }else {
            for (index in 0 until itemCount) {
                val item = list?.get(index) as InvoiceCollectionProductModel
                item.input_money = item.unpayment_money
                selectProductList.add(item)
            }

            val model = InvoiceCollectionProductModel()
            model.isProductFooter = true
            selectProductList.add(model)

            creatPaymentProductAdapter.setDataList(selectProductList)
        }
        // The rows and total of the payment loaded before are not sent with these products.
        this.selectProductList = ArrayList()
        // The amount field stays blank and the footer total at "0" until a row change calls
        // setTotalMoney.
        detailBodyView.setValue("paymentmoney", "")
        creatPaymentProductAdapter.moreMoney = "0"
    }

    override fun loadComplete(t: ReceivableTypeEntity?) {
        if (t != null) {
            val data = t.data
            if (data != null) {
                for (item in data) {
                    receivableTypeList.add(item)
                }
            }
        }
        showPaymentModeLabel()
    }

    override fun loadFail(t: String?) {
        TODO("Not yet implemented")
    }


    /**
     * getData must run before startLoad, which reads paymentID, and before the project branch at
     * the end, which reads detailModel.
     */
    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        titleBar.text = "编辑项目回款"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null,null,null,null)
        onlySaveButton.text = "保存"
        onlySaveButton.visibility = View.VISIBLE
        // Save and submit share one path and differ only in isapprove, "0" for save and "1" for
        // submit.
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }
        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        backButton.setOnClickListener {
            finish()
        }

        detailBodyView.addItem("proname", "项目名称", "请选择项目",
            false, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("clientname", "客户", "请选择项目",
            true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("paymentmoney", "本次回款金额(万元)", "请选择项目",
            true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_mode", "回款方式", "请选择回款方式",
            true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_date", "回款日期", "请选择回款日期",
            true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("payment_note", "备注", "备注",
            false, DetailBodyEditView.Type.TEXT)
        detailBodyView.getRightTextView("paymentmoney")?.visibility = View.GONE
        detailBodyView.getRightView("clientname")?.visibility = View.GONE
        detailBodyView.getRightView("unpaymentallmoney")?.visibility = View.GONE
        detailBodyView.hideMoreButton()
        // Each field view carries its FieldDescEntity as tag, and the field name picks the action.
        detailBodyView.setOnClickListener {
            val filedName = (it.tag as FieldDescEntity).filedName
            when (filedName) {
                "proname" -> {
                    // With a project from the intent the field does nothing; otherwise the project
                    // selection screen opens with IS_CREAT_PROJECT_PAYMENT set to "yes".
                    if (projectID!!.isNotEmpty() && projectID != "null") {
                    } else {
                        val map = Bundle()
                        map.putString(Constants.IS_CREAT_PROJECT_PAYMENT, "yes")
                        ActivityUtils.startActivity(
                            map,
                            ContractSelectProjectListActivity::class.java,
                            0,
                            0
                        )
                    }
                }
                "payment_mode" -> {
                    // Names and ids are mapped from receivableTypeList in the same order, so the
                    // dialog's index picks both the label shown and the id stored.
                    val itemLabels = receivableTypeList.map { it.pay_name }
                    val itemIds = receivableTypeList.map { it.pay_id }
                    MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择回款方式")
                        .items(itemLabels)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(receivableTypePosition) { dialog, itemView, which, text ->
                            receivableTypePosition = which
                            receivabledataMap["payment_mode"] = itemIds[which].toString()
                            detailBodyView.setValue("payment_mode", text.toString())
                            false
                        }
                        .build()
                        .show()
                }
                "payment_date" -> selectTimeDialog()
            }
        }

        val productLayoutManager = LinearLayoutManager(this)
        productManager = productLayoutManager
        productLayoutManager.orientation = LinearLayoutManager.VERTICAL

        productListView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        productListView.layoutManager = productLayoutManager
        productListView.adapter = creatPaymentProductAdapter

        creatPaymentProductAdapter.setCallBack(object :
            CreatPaymentNewProductAdapter.CallBack{
            // Row callback: keeps the changed row and its position, then recomputes the total,
            // which relies on both being set first.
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

        getData()
        startLoad()

        // For a given project, the header is filled from detailModel and that project's products
        // are requested.
        if (projectID!!.isNotEmpty() && projectID != "null") {
            receivabledataMap["proid"] = detailModel!!.proid.toString()
            receivabledataMap["client_id"] = detailModel!!.clientid.toString()
            receivabledataMap["payment_type"] = "3"
            detailBodyView.setValue("proname", detailModel!!.proname.toString())
            detailBodyView.setValue("clientname", detailModel!!.client_name.toString())
            viewModel.getPaymentProductData(projectID.toString(), "project")
        }

    }
    private fun getData() {
        // 获取 Intent 中的 Bundle
        val bundle = intent.extras
        // 从 Bundle 中获取数据
         paymentID = bundle?.getString(Constants.PAYMENT_ID).toString()
        projectID = bundle?.getString(Constants.PROJECT_ID).toString()
        if (projectID!!.isNotEmpty() && projectID != "null") {
            // When a project id is present the receivableDetailEntity extra must be there too,
            // since a missing one makes this non-null cast throw.
            detailModel = bundle?.getSerializable(Constants.receivableDetailEntity) as ReceivableDetailEntity
        }

    }

    /**
     * Needs selectItem set and selectIndex inside productList, or the !! or the index write
     * throws. Copies only checked, non-footer rows with the fields sent later, then sums their
     * input: checked rows of 1.2 and 0.3 give "1.500000", and no checked rows give "0".
     */
    private fun setTotalMoney() {

        productList[selectIndex] = selectItem!!
        val selectProductList = ArrayList<InvoiceCollectionProductModel>()
        val itemCount = productList.size
        if (itemCount > 0) {
            for (index in 0 until itemCount) {
                val originalItem = productList[index]
                if (!originalItem.isProductFooter && originalItem.isChecked) {
                    val item = InvoiceCollectionProductModel()
                    item.id = originalItem.id
                    item.type = originalItem.type
                    item.name = originalItem.name
                    item.type_name = originalItem.type_name
                    item.payment_money = originalItem.payment_money
                    item.unpayment_money = originalItem.unpayment_money
                    item.input_money = originalItem.input_money
                    selectProductList.add(item)
                }
            }
        }

        // The field is replaced here with copies of checked, non-footer rows (before any row
        // callback it holds the loaded rows). addInvoiceDataWithType sends these rows.
        this.selectProductList = selectProductList
        var moreMoney = 0.0
        for (index in selectProductList.indices) {
            val item = selectProductList[index]
            val input = item.input_money.toString().toDouble()

            moreMoney += input
        }

        var moreMoneyString = String.format("%.6f", moreMoney)
        if (selectProductList.size == 0){
            moreMoneyString = "0"
        }


        detailBodyView.setValue("paymentmoney", moreMoneyString)

        creatPaymentProductAdapter.moreMoney = moreMoneyString
        // The last adapter position is the footer row; it is refreshed when it is attached.
        val currentPos = creatPaymentProductAdapter.itemCount - 1
        val viewHolder = productListView.findViewHolderForAdapterPosition(currentPos)
        if (viewHolder != null) {
            creatPaymentProductAdapter.notifyItemChanged(currentPos)
        }

    }

    /**
     * Sends the form in order: required fields, at least one product row, header values read from
     * the form, then one map per selected row.
     */
    fun addInvoiceDataWithType(type: String) {
        val checkResult = detailBodyView.checkMustFill()
        if (!TextUtils.isEmpty(checkResult)) {
            AppManager.showCommDialogMessage(this, checkResult)
            return
        }

        var canContact = true

        val dataList = creatPaymentProductAdapter.dataList
        // A data list of size 1 holds only the footer row, meaning no products were loaded.
        if (dataList != null && dataList.size == 1) {
            canContact = false
        }

        if (!canContact) {
            AppManager.showCommDialogMessage(this, "请选择产品！")
            return
        }

        getSaveData()
        // Form values override what the callbacks stored, so the amount sent is the one currently
        // shown.
        receivabledataMap["paymentmoney"] = detailBodyView.getData()["paymentmoney"].toString()
        receivabledataMap["payment_num"] = detailBodyView.getData()["payment_num"].toString()
        receivabledataMap["payment_note"] = detailBodyView.getData()["payment_note"].toString()

        var date = detailBodyView.getData()["payment_date"].toString()

        // Sent as seconds since the epoch, as produced by getStringToDate.
        date = getStringToDate(date)
        receivabledataMap["payment_date"] = date

        if (type == "save") {
            receivabledataMap["isapprove"] = "0"
        } else {
            receivabledataMap["isapprove"] = "1"
        }
        receivabledataList.add(receivabledataMap)

        val receivableProductList = java.util.ArrayList<java.util.HashMap<String, Any>>()

        // Rows come from selectProductList, not from the adapter, so only rows kept there are
        // sent.
        for (index in selectProductList.indices) {
            val item = selectProductList[index]
            val receivableProductData = HashMap<String, Any>()
            receivableProductData["type_id"] = item.id.toString()
            receivableProductData["type_name"] = item.type_name.toString()
            receivableProductData["this_payment_money"] = item.input_money.toString()
            receivableProductData["noreturned_money"] = item.unpayment_money.toString()
            receivableProductData["product_name"] = item.name.toString()
            val moneyStr = item.input_money.toString()
            // The check compares text: "0" or "0." followed by one to six zeros, e.g. "0.00",
            // stops the send; the header map has already been updated when it returns.
            if (moneyStr == "0" || moneyStr == "0.0" || moneyStr == "0.00" || moneyStr == "0.000" || moneyStr == "0.0000" || moneyStr == "0.00000" || moneyStr == "0.000000") {
                AppManager.showCommDialogMessage(this, "本次回款金额不能为0！")
                return
            }
            receivableProductList.add(receivableProductData)
        }

        val addReceivableData = arrayListOf(receivabledataMap)

        // A project id from the intent sends an add; otherwise, as when editing a stored payment,
        // an update.
        if (projectID!!.isNotEmpty() && projectID != "null") {
            viewModel.addReceivableData(addReceivableData,receivableProductList)
        } else {
            viewModel.updateReceivableData(addReceivableData,receivableProductList)
        }


    }

    /**
     * Only the year, month and day columns are shown, per the first three flags; the chosen date
     * is formatted by DateUtils.dataConverTime into payment_date, which getStringToDate later
     * parses as yyyy-MM-dd.
     */
    private fun selectTimeDialog() {

        val pickerBuilder =
            TimePickerBuilder(this) { date, personPosition ->
                val time: String = DateUtils.dataConverTime(date)

                detailBodyView.setValue("payment_date",time)
            }
        pickerBuilder.setType(
            booleanArrayOf(
                true,
                true,
                true,
                false,
                false,
                false
            )
        ).setCancelText("取消")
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

        pickerBuilder.build().show()
    }
    fun getSaveData(): HashMap<String, Any> {
        return detailBodyView.getData()
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_payment_add
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatContractSelectItem(event: Event.OnCreatContractSelectItem) {
        receivabledataMap["proid"] = event.item.proid ?: ""
        receivabledataMap["client_id"] = event.item.client_id ?: ""
        receivabledataMap["payment_type"] = "3"
        detailBodyView.setValue("proname",event.item.name)
        detailBodyView.setValue("clientname",event.item.client_name)

        viewModel.getPaymentProductData(event.item.proid.toString(), "project")

    }

    /**
     * Parses yyyy-MM-dd in the default time zone, giving midnight of that day; on a ParseException
     * the current time is kept. Millisecond values longer than ten digits, e.g. 1234567890123,
     * become seconds, "1234567890"; shorter ones are returned unchanged.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        } else {
            return date.time.toString()
        }
    }
}
