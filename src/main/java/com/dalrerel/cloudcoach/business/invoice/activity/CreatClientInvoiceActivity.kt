/*
 * Drives a screen for creating one client invoice: a form for client, invoice type, department and
 * remark, plus three lists for invoice items, invoice information and a delivery address.
 * CreatInvoiceViewModel loads data and reports back through the view callbacks: invoice types
 * arrive in loadComplete, addresses in refreshComplete and invoice information in
 * refreshListComplete. EventBus handlers take choices made on other screens and replace list
 * contents or reload them. All request parameters are kept in invoicedataMap, so "clientid" must
 * be set before the address and information loads, and "types" must be chosen before the
 * information list can load for that type. Save and submit both run addInvoiceDataWithType, which
 * checks the form, builds one invoice map and a list of item maps, and sends them through the view
 * model; onAddSuccess then closes the screen.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceInformationAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceSendAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatMakeInvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectNewProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_activity_creat_client_invoice_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

/**
 * Each of the three lists keeps a header row at index 0. The information and address lists hold at
 * most one chosen entry after it, at index 1, and later code relies on that layout.
 */
class CreatClientInvoiceActivity : BaseActivity(), LoadItemView<InvoiceTypeEntity>, RefreshListView<Any?>, RefreshItemListView<Any?>,
    AddView {

    var invoiceProductManager: LinearLayoutManager? = null
    var informationManager: LinearLayoutManager? = null
    var sendManager: LinearLayoutManager? = null

    /**
     * Holds the request fields for the invoice: "clientid", "invoice_type" and "proid" come from
     * the launch extras or client selection, "types" from the type dialog, and
     * addInvoiceDataWithType adds the rest just before sending.
     */
    var invoicedataMap: HashMap<String, Any> = hashMapOf()
    var invoicedataList: ArrayList<HashMap<String, Any>> = arrayListOf()
    /**
     * Filled only by loadComplete. The type dialog reads names and ids from it by the same index,
     * so the order of its entries decides which id a chosen row maps to.
     */
    private var invoiceTypeList: ArrayList<InvoiceTypeEntity.ListEntity> =  arrayListOf()

    /**
     * Index of the last type chosen in the dialog. It is passed back as the preselected row the
     * next time the dialog opens, and it starts at 0.
     */
    var invoiceTypePosition: Int = 0

    var isCode: String? = "0"

    /**
     * The full information list from the last load, passed whole to the selection screen, while
     * the adapter shows only its first entry.
     */
    var informationList: ArrayList<InvoiceSelectInformationModel> = arrayListOf()

    private val creatMakeInvoiceProductAdapter: CreatMakeInvoiceProductAdapter by lazy {
        CreatMakeInvoiceProductAdapter(this)
    }

    /**
     * Invoice items shown by the item adapter, including a header row whose isProductHeader is
     * true. Totals and the request skip every entry whose flag is not exactly false.
     */
    var addInvoiceProductList: ArrayList<AddInvoiceProductModel> = arrayListOf()

    /**
     * The full address list from the last load. Its size decides whether an "addrid" is read from
     * the adapter when saving.
     */
    var sendList: ArrayList<InvoiceSelectSendModel> = arrayListOf()

    private val creatInvoiceInformationAdapter: CreatInvoiceInformationAdapter by lazy {
        CreatInvoiceInformationAdapter(this)
    }

    private val creatInvoiceSendAdapter: CreatInvoiceSendAdapter by lazy {
        CreatInvoiceSendAdapter(this)
    }

    var selectIndex: Int = 0
    companion object {
        private val PRODUCT_SELECT = 1
    }

    var selectMap: HashMap<String, InvoiceSelectNewProductModel> = hashMapOf()
    var productList: ArrayList<InvoiceSelectNewProductModel> = arrayListOf()
    var selectItem: InvoiceSelectNewProductModel? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_client_invoice_add
    }

    /**
     * On a successful add, the dialog is shown, an event is posted so a listening invoice list can
     * reload, and the screen finishes.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        finish()
    }

    /**
     * The error text from the view model is shown as given, and the form stays open so the user
     * can correct it.
     */
    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    /**
     * Sets up the title bar, form rows, the three lists and their click handlers, then starts
     * loading the types and reads the launch extras, in that order.
     */
    override fun initView(savedInstanceState: Bundle?) {

        backButton.setVisibility(View.VISIBLE)
        titleBar.setText("创建客户发票")
        filterImageView.setVisibility(View.GONE)
        rightButton.setVisibility(View.VISIBLE)
        rightButton.setText("提交")
        rightButton.setCompoundDrawables(null, null, null, null)

        onlySaveButton.setText("保存")
        onlySaveButton.setVisibility(View.VISIBLE)
        // Save and submit share one path; only the "isapprove" flag they produce differs.
        onlySaveButton.setOnClickListener {
            addInvoiceDataWithType("save")
        }

        rightButton.setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        backButton.setOnClickListener {
            finish()
        }

        // The client and invoice type rows are required object fields chosen through the click
        // handler below rather than typed in.
        detailBodyView.addItem(
            "clientname",
            "客户",
            "请选择客户",
            true,
            DetailBodyEditView.Type.OBJECT
        )

        detailBodyView.addItem(
            "invoicetype",
            "开票类型",
            "请选择开票类型",
            true,
            DetailBodyEditView.Type.OBJECT
        )

        // Department is required and so is caught by checkMustFill, while the remark is optional.
        detailBodyView.addItem(
            "idepartment",
            "部门",
            "部门",
            true,
            DetailBodyEditView.Type.TEXT
        )

        detailBodyView.addItem(
            "iremark",
            "备注",
            "备注",
            false,
            DetailBodyEditView.Type.TEXT
        )

        // Shows the right-hand view on the client row and hides it on the department row.
        detailBodyView.getRightView("clientname")?.setVisibility(View.VISIBLE)
        detailBodyView.getRightView("idepartment")?.setVisibility(View.GONE)

        detailBodyView.hideMoreButton()

        // The tag of the clicked row holds its FieldDescEntity, and its filedName picks the
        // action. Clicks on other rows do nothing.
        detailBodyView.setOnClickListener {

            val filedName = (it.tag as FieldDescEntity).filedName
            if (filedName == "clientname") {
                val intent = Intent()
                intent.setClass(this, SelectedClientListActivity::class.java)
                startActivity(intent)
            } else if (filedName == "invoicetype") {

                // Names and ids are taken from invoiceTypeList in one pass each, so position
                // `which` in the dialog indexes both lists alike.
                val stringList: List<String> = invoiceTypeList.map { it.name }
                val idLsit = invoiceTypeList.map { it.id }

                // The dialog cannot be dismissed by tapping outside it, so the user either picks a
                // type or presses cancel.
                MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择开票类型")
                    .items(stringList)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(invoiceTypePosition) {dialog, itemView, which, text ->
                        invoiceTypePosition = which
                        // Choosing a type stores its id under "types" and reloads the invoice
                        // information for the current client and that type. For example, picking
                        // the third row stores the id of invoiceTypeList[2].
                        val type = idLsit[which]
                        invoicedataMap["types"] = type.toString()
                        // If no "clientid" is stored yet, toString on the missing value passes the
                        // text "null" as the client id.
                        creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap.get("clientid").toString(), type.toString())
                        detailBodyView.setValue("invoicetype", text.toString())
                        false
                    }
                    .build()
                    .show()
            }
        }


        //本系统项目
        invoiceProductManager = LinearLayoutManager(this)
        invoiceProductManager?.setOrientation(LinearLayoutManager.VERTICAL)
        invoiceProjectListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        invoiceProjectListView.setLayoutManager(invoiceProductManager)
        invoiceProjectListView.adapter = creatMakeInvoiceProductAdapter

        // The adapter calls back for adding, deleting and editing items. After each change the
        // list is pushed to the adapter again and its moreMoney total is recalculated.
        creatMakeInvoiceProductAdapter.setCallBack(object : CreatMakeInvoiceProductAdapter.CallBack{
            override fun clickAddButton() {
                // Each add opens a fresh copy of the item form layout, so no values carry over
                // from an earlier dialog.
                var addInvoiceView = LayoutInflater.from(this@CreatClientInvoiceActivity).inflate(R.layout.ch_add_invoice_project_view, null)

                val dismissDialogImageView = addInvoiceView?.findViewById<TextView>(R.id.dismissDialog)
                val sendBackButton = addInvoiceView?.findViewById<TextView>(R.id.sendBackButton)
                val inputProject = addInvoiceView?.findViewById<TextView>(R.id.inputProject)
                val inputGuide = addInvoiceView?.findViewById<TextView>(R.id.inputGuide)
                val inputUnit = addInvoiceView?.findViewById<TextView>(R.id.inputUnit)
                val inputNum = addInvoiceView?.findViewById<TextView>(R.id.inputNum)
                val inputPrice = addInvoiceView?.findViewById<TextView>(R.id.inputPrice)
                val inputInvoiceMoney = addInvoiceView?.findViewById<TextView>(R.id.inputInvoiceMoney)
                val inputRate = addInvoiceView?.findViewById<TextView>(R.id.inputRate)

                val inputProjectTextView = addInvoiceView?.findViewById<TextView>(R.id.inputProjectTextView)
                val spanNext = inputProjectTextView?.text
                val builderNext = SpannableString(spanNext)
                // The first four characters of this label stay black and the rest turn red. The
                // label text from the layout must be at least four characters long, or setSpan
                // throws.
                builderNext.setSpan(ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spanNext?.let { builderNext.setSpan(ForegroundColorSpan(Color.RED), 4,it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                inputProjectTextView?.setText(builderNext)

                val invoiceMoneyTextView = addInvoiceView?.findViewById<TextView>(R.id.invoiceMoney)
                val spanServiceNext = invoiceMoneyTextView?.text
                val builderServiceNext = SpannableString(spanServiceNext)
                // Same colouring as above, split after seven characters.
                builderServiceNext.setSpan(ForegroundColorSpan(Color.BLACK), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spanServiceNext?.let{ builderServiceNext.setSpan(ForegroundColorSpan(Color.RED), 7, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                invoiceMoneyTextView?.setText(builderServiceNext)

                val rateTextView = addInvoiceView?.findViewById<TextView>(R.id.rate)
                val rateServiceNext = rateTextView?.text
                val builderRateServiceNext = SpannableString(rateServiceNext)
                // Same colouring again, split after two characters.
                builderRateServiceNext.setSpan(ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                rateServiceNext?.let{ builderRateServiceNext.setSpan(ForegroundColorSpan(Color.RED), 2, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                rateTextView?.setText(builderRateServiceNext)

                sendBackButton?.setText("确定")

                // The dialog cannot be cancelled from outside; it closes only through the dismiss
                // view or a successful confirm.
                val materialDialog = MaterialDialog.Builder(this@CreatClientInvoiceActivity)
                    .customView(addInvoiceView,false)
                    .cancelable(false)
                    .show()

                dismissDialogImageView?.setOnClickListener {
                    materialDialog.dismiss()
                }

                sendBackButton?.setOnClickListener {

                    // The checks run in order and stop at the first failure, so only one
                    // message is shown.
                    if (inputProject?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票项目不能为空！")
                        return@setOnClickListener
                    }

                    if (inputInvoiceMoney?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票金额不能为空！")
                        return@setOnClickListener
                    }

                    // A non-empty amount passes only if its text is not exactly "0". This check
                    // comes before the number parse, so "0" gets its own message.
                    if (inputInvoiceMoney?.text.toString().count().compareTo(0) > 0 && inputInvoiceMoney?.text.toString() != "0") {

                    } else {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票金额不能为0！")
                        return@setOnClickListener
                    }


                    if (inputInvoiceMoney?.text.toString().toDoubleOrNull() == null) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票金额格式不正确！")
                        return@setOnClickListener
                    }

                    if (inputRate?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "税率不能为空！")
                        return@setOnClickListener
                    }

                    // Unit, spec, quantity and price are not checked and are stored as whatever
                    // text was entered, including empty text.
                    var addInvoiceProductModel = AddInvoiceProductModel()
                    addInvoiceProductModel.name = inputProject?.text.toString()
                    addInvoiceProductModel.guige = inputGuide?.text.toString()
                    addInvoiceProductModel.unit = inputUnit?.text.toString()
                    addInvoiceProductModel.num = inputNum?.text.toString()
                    addInvoiceProductModel.price = inputPrice?.text.toString()
                    addInvoiceProductModel.amount = inputInvoiceMoney?.text.toString()
                    addInvoiceProductModel.rate = inputRate?.text.toString()

                    // New items are appended after the header, so the header stays at index 0.
                    addInvoiceProductList.add(addInvoiceProductModel)
                    creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)

                    // Sums the amounts of non-header rows as Doubles. For example, amounts "100"
                    // and "20.5" give 120.5, formatted as "120.500000".
                    var priceDouble = 0.0
                    for (p in addInvoiceProductList) {
                        if (p.isProductHeader != false) { continue }
                        priceDouble += p.amount.toString().toDouble()
                    }
                    var price = String.format("%.6f", priceDouble)

                    // The list is empty only when it has no header either, for example before any
                    // client is chosen; the total then shows as "0".
                    if (addInvoiceProductList.count() == 0) {
                        price = "0"
                    }

                    // The formatted total is handed to the adapter for display; the amount
                    // actually sent is summed again when saving.
                    creatMakeInvoiceProductAdapter.moreMoney = price
                    materialDialog.dismiss()
                }

            }

            // Removes by the index the adapter reports, then recalculates the total the same way
            // as when adding.
            override fun clickDelegateButton(index: Int, item: AddInvoiceProductModel) {
                addInvoiceProductList.removeAt(index)
                creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)

                var priceDouble = 0.0
                for (p in addInvoiceProductList) {
                    if (p.isProductHeader != false) { continue }
                    priceDouble += p.amount.toString().toDouble()
                }
                var price = String.format("%.6f", priceDouble)

                if (addInvoiceProductList.count() == 0) {
                    price = "0"
                }

                creatMakeInvoiceProductAdapter.moreMoney = price
            }

            // Opens the same form as for adding, filled in with the item's current values.
            override fun clickEditeButton(index: Int, item: AddInvoiceProductModel) {

                var addInvoiceView = LayoutInflater.from(this@CreatClientInvoiceActivity).inflate(R.layout.ch_add_invoice_project_view, null)

                val dismissDialogImageView = addInvoiceView?.findViewById<TextView>(R.id.dismissDialog)
                val sendBackButton = addInvoiceView?.findViewById<TextView>(R.id.sendBackButton)
                val inputProject = addInvoiceView?.findViewById<TextView>(R.id.inputProject)
                inputProject?.setText(item.name)
                val inputGuide = addInvoiceView?.findViewById<TextView>(R.id.inputGuide)
                inputGuide?.setText(item.guige)
                val inputUnit = addInvoiceView?.findViewById<TextView>(R.id.inputUnit)
                inputUnit?.setText(item.unit)
                val inputNum = addInvoiceView?.findViewById<TextView>(R.id.inputNum)
                inputNum?.setText(item.num)
                val inputPrice = addInvoiceView?.findViewById<TextView>(R.id.inputPrice)
                inputPrice?.setText(item.price)

                val inputInvoiceMoney = addInvoiceView?.findViewById<TextView>(R.id.inputInvoiceMoney)
                inputInvoiceMoney?.setText(item.amount)
                val inputRate = addInvoiceView?.findViewById<TextView>(R.id.inputRate)
                inputRate?.setText(item.rate)



                val inputProjectTextView = addInvoiceView?.findViewById<TextView>(R.id.inputProjectTextView)
                val spanNext = inputProjectTextView?.text
                val builderNext = SpannableString(spanNext)
                builderNext.setSpan(ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spanNext?.let { builderNext.setSpan(ForegroundColorSpan(Color.RED), 4,it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                inputProjectTextView?.setText(builderNext)

                val invoiceMoneyTextView = addInvoiceView?.findViewById<TextView>(R.id.invoiceMoney)
                val spanServiceNext = invoiceMoneyTextView?.text
                val builderServiceNext = SpannableString(spanServiceNext)
                builderServiceNext.setSpan(ForegroundColorSpan(Color.BLACK), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spanServiceNext?.let{ builderServiceNext.setSpan(ForegroundColorSpan(Color.RED), 7, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                invoiceMoneyTextView?.setText(builderServiceNext)

                val rateTextView = addInvoiceView?.findViewById<TextView>(R.id.rate)
                val rateServiceNext = rateTextView?.text
                val builderRateServiceNext = SpannableString(rateServiceNext)
                builderRateServiceNext.setSpan(ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                rateServiceNext?.let{ builderRateServiceNext.setSpan(ForegroundColorSpan(Color.RED), 2, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                rateTextView?.setText(builderRateServiceNext)

                sendBackButton?.setText("确定")

                val materialDialog = MaterialDialog.Builder(this@CreatClientInvoiceActivity)
                    .customView(addInvoiceView,false)
                    .cancelable(false)
                    .show()

                dismissDialogImageView?.setOnClickListener {
                    materialDialog.dismiss()
                }

                // Runs the same checks in the same order as the add dialog, so an edited item
                // meets the same rules.
                sendBackButton?.setOnClickListener {

                    if (inputProject?.text?.count() == 0) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票项目不能为空！")
                        return@setOnClickListener
                    }

                    if (inputInvoiceMoney?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票金额不能为空！")
                        return@setOnClickListener
                    }

                    if (inputInvoiceMoney?.text.toString().count().compareTo(0) > 0 && inputInvoiceMoney?.text.toString() != "0") {

                    } else {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票金额不能为0！")
                        return@setOnClickListener
                    }

                    if (inputInvoiceMoney?.text.toString().toDoubleOrNull() == null) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "开票金额格式不正确！")
                        return@setOnClickListener
                    }

                    if (inputRate?.text?.count() == 0) {
                        AppManager.showCommDialogMessage(this@CreatClientInvoiceActivity, "税率不能为空！")
                        return@setOnClickListener
                    }

                    // The item object is changed in place, so the adapter's row and the list entry
                    // are the same instance.
                    item.name = inputProject?.text.toString()
                    item.guige = inputGuide?.text.toString()
                    item.unit = inputUnit?.text.toString()
                    item.num = inputNum?.text.toString()
                    item.price = inputPrice?.text.toString()
                    item.amount = inputInvoiceMoney?.text.toString()
                    item.rate = inputRate?.text.toString()

                    // Removing and reinserting at the same index keeps the item at its original
                    // position.
                    addInvoiceProductList.removeAt(index)
                    addInvoiceProductList.add(index,item)

                    creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)

                    // Recalculated after the edit because the amount may have changed.
                    var priceDouble = 0.0
                    for (p in addInvoiceProductList) {
                        if (p.isProductHeader != false) { continue }
                        priceDouble += p.amount.toString().toDouble()
                    }
                    var price = String.format("%.6f", priceDouble)

                    if (addInvoiceProductList.count() == 0) {
                        price = "0"
                    }

                    creatMakeInvoiceProductAdapter.moreMoney = price
                    materialDialog.dismiss()
                }
            }
        })

        //开票信息
        informationManager = LinearLayoutManager(this)
        // The information list shows a header row and at most one chosen entry.
        informationManager?.setOrientation(LinearLayoutManager.VERTICAL)
        invoiceListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        invoiceListView.setLayoutManager(informationManager)
        invoiceListView.adapter = creatInvoiceInformationAdapter

        // Only the header row reacts to taps; tapping the chosen entry does nothing.
        creatInvoiceInformationAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val invoiceListData = creatInvoiceInformationAdapter?.dataList
                invoiceListData?.get(position)?.let {
                    // The header's isAddInformation flag is true only when the last load returned
                    // an empty list. In that case the add screen opens; otherwise the selection
                    // list opens.
                    if(it.isInformationHeader) {
                        if (it.isAddInformation) {
                            val bundle = Bundle()
                            bundle.putString(Constants.CLIENT_ID, invoicedataMap.get("clientid").toString())
                            bundle.putString(Constants.CLIENT_NAME,detailBodyView.getValue("clientname").toString())
                            bundle.putString(Constants.INVOICE_TYPE,invoicedataMap.get("types").toString())
                            // The client id, client name and current "types" are passed so the add
                            // screen works for the same client and invoice type.
                            ActivityUtils.startActivity(bundle, InvoiceAddInformationListActivity::class.java, 0, 0)
                        } else {
                            val bundle = Bundle()
                            // The whole loaded list is passed so the selection screen can offer
                            // every entry, not just the one shown here.
                            bundle.putSerializable(Constants.INFORMATION_LIST_KEY, informationList)
                            bundle.putString(Constants.CLIENT_ID, invoicedataMap.get("clientid").toString())
                            bundle.putString(Constants.INVOICE_TYPE,invoicedataMap.get("types").toString())
                            bundle.putString(Constants.CLIENT_NAME,detailBodyView.getValue("clientname").toString())
                            ActivityUtils.startActivity(bundle, InvoiceInformationListActivity::class.java, 0, 0)
                        }
                    }
                }
            }

        })

        //配送信息
        sendManager = LinearLayoutManager(this)
        sendManager?.setOrientation(LinearLayoutManager.VERTICAL)
        sendListView.addItemDecoration(DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL
        ))
        sendListView.setLayoutManager(sendManager)
        sendListView.adapter = creatInvoiceSendAdapter

        // Address rows follow the same header pattern as the information list, without an invoice
        // type.
        creatInvoiceSendAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val sendListData = creatInvoiceSendAdapter?.dataList
                sendListData?.get(position)?.let {
                    // isAddSend is true only when the last address load was empty, which sends the
                    // user to add an address instead of choosing one.
                    if(it.isSendHeader){
                        if (it.isAddSend) {
                            val bundle = Bundle()
                            bundle.putString(Constants.CLIENT_ID, invoicedataMap.get("clientid").toString())
                            bundle.putString(Constants.CLIENT_NAME, detailBodyView.getValue("clientname").toString())
                            ActivityUtils.startActivity(bundle, InvoiceAddAddressActivity::class.java, 0, 0)
                        } else {
                            val bundle = Bundle()
                            bundle.putString(Constants.CLIENT_ID, invoicedataMap.get("clientid").toString())
                            bundle.putString(Constants.CLIENT_NAME, detailBodyView.getValue("clientname").toString())
                            // The full loaded address list is handed over for selection.
                            bundle.putSerializable(Constants.ADDRESS_LIST_KEY, sendList)
                            ActivityUtils.startActivity(bundle, InvoiceAddressListActivity::class.java, 0, 0)
                        }
                    }
                }
            }
        })

        // Invoice types are requested first, then the launch extras are read and the address load
        // starts for that client.
        startLoad()
        getData()
    }

    /**
     * Runs the checks in order and stops at the first failure: required form fields, then the
     * address unless the type is 2 or 4, then invoice information, then at least one item. Only
     * after all pass does it build and send the request.
     */
    fun addInvoiceDataWithType(saveType: String) {

        // A non-empty result names the first missing required field and is shown as the message.
        val checkMustFill = detailBodyView.checkMustFill()

        if (!TextUtils.isEmpty(checkMustFill)) {
            AppManager.showCommDialogMessage(this, checkMustFill)
            return
        }

        // When "types" is "2" or "4", no delivery address is needed; any other value, including no
        // type, requires one.
        if (invoicedataMap["types"] == 2.toString() || invoicedataMap["types"] == 4.toString()) {

        } else {
            // A count of 1 means only the header row is present, so no address has been chosen.
            if (creatInvoiceSendAdapter.dataList?.count() == 1) {
                AppManager.showCommDialogMessage(this, "请选择寄送信息！")
                return
            }
        }

        // Likewise, a count of 1 here means no invoice information has been chosen.
        if (creatInvoiceInformationAdapter.dataList?.count() == 1) {
            AppManager.showCommDialogMessage(this, "请选择发票信息！")
            return
        } else if (addInvoiceProductList.none { it.isProductHeader == false }) {
            AppManager.showCommDialogMessage(this, "请添加项目开票信息！")
            return
        } else {
            // The submitted total is summed as BigDecimal, separately from the Double total shown
            // in the list.
            var float: BigDecimal? = BigDecimal.ZERO
            for (item in addInvoiceProductList) {
                if (item.isProductHeader != false) { continue }
                // a missing amount makes the total null
                float = item.amount?.toDouble()?.toBigDecimal()?.add(float!!)
            }
            getSaveData()

            // The contract number is always sent as empty text from this screen.
            invoicedataMap.put("contractnum", "")
            // toPlainString gives text such as "120.5". A null total becomes "null".
            invoicedataMap.put("iamount", float?.toPlainString().toString())
            // Department and remark are read from the form data; the remark may be empty since it
            // is optional.
            invoicedataMap.put("idepartment", detailBodyView.getData().get("idepartment").toString())
            invoicedataMap.put("iremark", detailBodyView.getData().get("iremark").toString())
            // Index 1 is the chosen information entry after the header, which the earlier count
            // check requires to be present.
            invoicedataMap.put("invoicemsgid", creatInvoiceInformationAdapter?.dataList?.get(1)?.id.toString())
            // When any address was loaded, the id comes from the adapter's entry at index 1, which
            // may have been replaced by a selection event. With no loaded addresses, "0" is sent.
            if (sendList.size >= 1) {
                invoicedataMap.put("addrid", creatInvoiceSendAdapter?.dataList?.get(1)?.id.toString())
            } else {
                invoicedataMap.put("addrid", 0.toString())
            }

            // Save sends "0" and submit sends "1".
            invoicedataMap["isapprove"] = if (saveType == "save") "0" else "1"
            invoicedataList.add(invoicedataMap)

            var needAddInvoiceList: ArrayList<HashMap<String, Any>> = arrayListOf()
            var needAddInvoiceProductList: ArrayList<HashMap<String, Any?>> = arrayListOf()
            // Each non-header item becomes its own map, and any null field is sent as empty text.
            for (item in addInvoiceProductList) {
                if (item.isProductHeader != false) { continue }

                var map = hashMapOf<String, Any?>()
                map.put("name", item.name ?: "")
                map.put("guige", item.guige ?: "")
                map.put("num", item.num  ?: "")
                map.put("price", item.price  ?: "")
                map.put("amount", item.amount  ?: "")
                map.put("rate", item.rate  ?: "")
                map.put("unit", item.unit  ?: "")
                needAddInvoiceProductList.add(map)
            }
            needAddInvoiceList.add(invoicedataMap)
            // One invoice map, an empty second list and the item maps are sent. The result comes
            // back through onAddSuccess or onAddFail.
            creatInvoiceViewModel.addInvoiceData(needAddInvoiceList, arrayListOf(), needAddInvoiceProductList)
        }
    }

    fun getSaveData(): HashMap<String, Any> {
        var data = detailBodyView.getData()
        return data
    }

    /**
     * Appends the loaded types without clearing first. This is called only from startLoad, which
     * initView runs once.
     */
    override fun loadComplete(data: InvoiceTypeEntity?) {

        val typeList = data?.data
        if (typeList != null) {
            for (item in typeList) {
                invoiceTypeList.add(item)
            }
        }
    }

    override fun loadFail(error: String?) {
        AppManager.showCommDialogMessage(this, error)
    }

    /**
     * Requests the invoice types; the result arrives in loadComplete or loadFail.
     */
    override fun startLoad() {
        creatInvoiceViewModel.getInvoiceType()
    }

    /**
     * Receives the address list. sendList keeps all of it while the adapter gets only a header
     * plus the first address.
     */
    override fun refreshComplete(data: List<Any?>?) {
        sendList.clear()
        if (data != null)
        for (item in data) {
            sendList.add(item as InvoiceSelectSendModel)
        }

        val arrayList = arrayListOf<InvoiceSelectSendModel>()

        var model = InvoiceSelectSendModel()
        model.isSendHeader = true
        // A null result gives a header with isAddSend false, so tapping it opens the selection
        // screen with an empty list rather than the add screen.
        model.isAddSend = data != null && data.isEmpty()

        arrayList.add(model)
        // For example, three addresses give the adapter two rows: the header and the first
        // address.
        if (data != null && data.size > 0) {
            var item = data[0] as InvoiceSelectSendModel
            arrayList.add(item)
        }
        creatInvoiceSendAdapter.setDataList(arrayList)
    }

    override fun refreshFail(error: String?) {}

    /**
     * Receives the invoice information list and uses the same header-plus-first-entry layout as
     * refreshComplete.
     */
    override fun refreshListComplete(data: List<Any?>?) {
        informationList.clear()
        if (data != null)
        for (item in data) {
            informationList.add(item as InvoiceSelectInformationModel)
        }

        var arrayList = arrayListOf<InvoiceSelectInformationModel>()
        var model = InvoiceSelectInformationModel()
        model.isInformationHeader = true
        // A null result leaves the header in selection mode, while an empty list switches it to
        // add mode.
        model.isAddInformation = (data != null && data.isEmpty())
        arrayList.add(model)
        if (data != null && data.size > 0) {
            var item = data[0] as InvoiceSelectInformationModel
            arrayList.add(item)
        }

        creatInvoiceInformationAdapter.setDataList(arrayList)
    }

    /**
     * Runs only when the screen was opened with extras. Missing extra values are stored as the
     * text "null" because of toString.
     */
    private fun getData() {
        val bundle = intent.getExtras()
        if (bundle != null) {
            // The client id from the extras is stored before the address request below, which uses
            // the same value.
            invoicedataMap.put("clientid", bundle.getString(Constants.CLIENT_ID).toString())
            // A screen opened with extras marks "invoice_type" as "2", while choosing a client in
            // OnClientItem sets "4".
            invoicedataMap.put("invoice_type", 2.toString())
            invoicedataMap.put("proid", bundle.getString(Constants.PROJECT_ID).toString())
            detailBodyView.setValue("peojectname", bundle.getString(Constants.PROJECT_NAME).toString())
            detailBodyView.setValue("clientname", bundle.getString(Constants.CLIENT_NAME).toString())
            // Loads addresses for the client from the extras; invoice information waits until an
            // invoice type is chosen.
            creatInvoiceViewModel.getInfomationAddressData(bundle.getString(Constants.CLIENT_ID).toString())
        }
    }

    /**
     * Handles Event.OnSelectClientItem: sets the client name and id, reloads addresses for that
     * client and resets the items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientItem(event: Event.OnSelectClientItem) {
        detailBodyView.setValue("clientname", event.item?.name)
        invoicedataMap.put("clientid", event.item?.id.toString())
        invoicedataMap.put("invoice_type", 4.toString())

        detailBodyView.setValue("client_name", event.item?.name, event.item?.id.toString())

        creatInvoiceViewModel.getInfomationAddressData(event.item?.id.toString())
        // Replaces the item list with one holding only a header, which drops any items entered for
        // the previous client.
        addInvoiceProductList = arrayListOf()
        var model = AddInvoiceProductModel()
        model.isProductHeader =  true
        addInvoiceProductList.add(model)
        creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)

    }
    /**
     * Replaces the information list with a new header followed by the chosen entry, so index 1
     * holds it when saving.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem) {
        val model = event.item as InvoiceSelectInformationModel
        var array = arrayListOf<InvoiceSelectInformationModel>()
        var addModel = InvoiceSelectInformationModel()
        addModel.isInformationHeader = true
        array.add(addModel)
        array.add(model)
        creatInvoiceInformationAdapter.setDataList(array)
    }

    /**
     * Same replacement for the address list. "addrid" is read from this row at index 1 when
     * saving.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem) {
        val model = event.item as InvoiceSelectSendModel
        var array = arrayListOf<InvoiceSelectSendModel>()
        var addModel = InvoiceSelectSendModel()
        addModel.isSendHeader = true
        array.add(addModel)
        array.add(model)
        creatInvoiceSendAdapter.setDataList(array)
    }

    /**
     * Reloads invoice information using the stored client id and type, so it depends on both
     * having been set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData) {
        creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap.get("clientid").toString(), invoicedataMap.get("types").toString())
    }

    /**
     * Reloads addresses for the stored client id; the result replaces sendList and the adapter
     * rows in refreshComplete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData) {
        creatInvoiceViewModel.getInfomationAddressData(invoicedataMap.get("clientid").toString())
    }

}
