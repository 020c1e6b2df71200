/*
 * Runs a screen for creating an invoice against a project. The screen has a form of header fields,
 * a checkable list of the project's products with the amounts to invoice, a list of invoice line
 * items the user types in, and single-row pickers for invoice information and a mailing address.
 * The project and client come either from the launching intent extras in getData or from an
 * EventBus event sent back by the project picker. Both paths store proid and clientid in
 * invoicedataMap and then call the view-model for products and for information and address data.
 * The overridden load and refresh callbacks rebuild each adapter's rows around a header or footer
 * marker row. Save and submit both go through addInvoiceDataWithType, which validates everything,
 * requires the line-item total to equal the checked-product total, and sends three lists of maps.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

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
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectProjectListActivity
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceInformationAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceNewProductAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceSendAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatMakeInvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectNewProductModel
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
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Implements five view interfaces, so the single view-model, built with this activity as its
 * argument, can deliver invoice types, products, invoice information, addresses and the add result
 * back to the overridden callbacks in this class.
 */
class CreatProjectInvoiceActivity : BaseActivity(),
    LoadItemView<InvoiceTypeEntity>,
    LoadListView<InvoiceSelectNewProductModel>,
    RefreshListView<InvoiceSelectSendModel>,
    RefreshItemListView<InvoiceSelectInformationModel>,
    AddView{
    /**
     * There is one vertical LinearLayoutManager per RecyclerView. Each is created in initView and
     * stays null until then.
     */
    var productManager: LinearLayoutManager? = null
    var invoiceProductManager: LinearLayoutManager? = null
    var informationManager: LinearLayoutManager? = null
    var sendManager: LinearLayoutManager? = null
    /**
     * The adapters and the view-model are created on first access, which happens inside initView.
     * Each one receives the activity as its context or view.
     */
    private val creatInvoiceNewProductAdapter: CreatInvoiceNewProductAdapter by lazy { CreatInvoiceNewProductAdapter(this)  }
    private val creatMakeInvoiceProductAdapter: CreatMakeInvoiceProductAdapter by lazy { CreatMakeInvoiceProductAdapter(this)  }
    private val creatInvoiceInformationAdapter: CreatInvoiceInformationAdapter by lazy { CreatInvoiceInformationAdapter(this)  }
    private val creatInvoiceSendAdapter: CreatInvoiceSendAdapter by lazy { CreatInvoiceSendAdapter(this)  }
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy { CreatInvoiceViewModel(this) }
    /**
     * Holds the main invoice record sent by addInvoiceDataWithType: proid, clientid, invoice_type,
     * types (the chosen invoice type id as a string) and, at submit time, the form values. Other
     * methods read clientid and types back with toString, so a key that was never set reads as the
     * text "null".
     */
    var invoicedataMap = HashMap<String,Any>()
    var invoicedataList = ArrayList<HashMap<String ,Any>>()
    /**
     * Holds the invoice types from loadComplete(InvoiceTypeEntity). Their names and ids feed the
     * type dialog, and the dialog position indexes this list directly.
     */
    var invoiceTypeList = ArrayList<InvoiceTypeEntity.ListEntity>()
    /**
     * Sets the row preselected in the type dialog. It starts at 0 and afterwards holds the last
     * chosen position.
     */
    var invoiceTypePosition = 0
    var isCode: String? = "0"
    companion object {
        private const val PRODUCT_SELECT = 1
    }
    /**
     * The product adapter callback sets these two fields just before it calls setTotalMoney. That
     * method writes selectItem back into productList at selectIndex.
     */
    var selectIndex = 0
    var selectItem: InvoiceSelectNewProductModel? = null
    /**
     * Mirrors the product adapter's rows. After a non-empty load it is the same list object handed
     * to the adapter, with the footer row at the end.
     */
    var productList = ArrayList<InvoiceSelectNewProductModel>()
    /**
     * Holds fresh copies of the checked products, rebuilt on every check change. This list is what
     * gets submitted as the selected products.
     */
    var selectProductList = ArrayList<InvoiceSelectNewProductModel>()
    /**
     * Holds the invoice line items. loadComplete puts a header marker row (isProductHeader true)
     * first, and totals and submission count only rows whose isProductHeader equals false.
     */
    var addInvoiceProductList = ArrayList<AddInvoiceProductModel>()
    /**
     * Each list holds everything last fetched. The adapters show only the header plus the first
     * entry, and the full lists are passed to the chooser screens.
     */
    var informationList = ArrayList<InvoiceSelectInformationModel>()
    var sendList = ArrayList<InvoiceSelectSendModel>()
    var selectMap = HashMap<String,InvoiceSelectNewProductModel>()
    /**
     * Sets up the title bar, the form fields, the four RecyclerViews and their callbacks, then
     * loads invoice types and applies the intent extras. getData must run after the form items
     * exist, because it writes into the peojectname and clientname fields.
     */
    override fun initView(savedInstanceState: Bundle?) {
        this@CreatProjectInvoiceActivity.findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.titleBar).text = "创建发票"
        this@CreatProjectInvoiceActivity.findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.rightButton).text = "提交"
        // Clears any compound drawables, so the right button shows only its text.
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.onlySaveButton).text = "保存"
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.onlySaveButton).visibility = View.VISIBLE
        // Save and submit share one path and differ only in the isapprove flag that
        // addInvoiceDataWithType sets.
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener {
            addInvoiceDataWithType("save")
        }
        this@CreatProjectInvoiceActivity.findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            addInvoiceDataWithType("submit")
        }
        this@CreatProjectInvoiceActivity.findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            this@CreatProjectInvoiceActivity.finish()
        }
        // The keys given here are the same keys that setValue, getValue and getData use throughout
        // this class, so renaming one means changing every lookup.
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("peojectname","项目名称", "请选择项目",true, DetailBodyEditView.Type.OBJECT)
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("clientname","客户", "请选择项目",true, DetailBodyEditView.Type.OBJECT)
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("iamount","开票金额(万元)", "请选择项目",false, DetailBodyEditView.Type.OBJECT)
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("invoicetype","开票类型", "请选择开票类型",true, DetailBodyEditView.Type.OBJECT)
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("idepartment","部门", "部门",true, DetailBodyEditView.Type.TEXT)
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("iremark","备注", "备注",false, DetailBodyEditView.Type.TEXT)
        // The client and amount fields are filled by code, from the project selection and from
        // setTotalMoney, so their right-side views are hidden along with the department's.
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("clientname")?.visibility = View.GONE
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("iamount")?.visibility = View.GONE
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("idepartment")?.visibility = View.GONE
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener {
            // Dispatches on the field key stored in the clicked view's FieldDescEntity tag. Only
            // the project and invoice-type fields react; the others do nothing.
            when ((it.tag as FieldDescEntity).filedName) {
                "peojectname" -> {
                    val bundle = Bundle()
                    // Sets the flag the project list screen receives in its extras. This activity
                    // handles Event.OnCreatContractSelectItem below to take in a chosen project.
                    bundle.putString(Constants.IS_CREAT_PROJECT_INVOICE,"yes")
                    ActivityUtils.startActivity(bundle,ContractSelectProjectListActivity::class.java,0,0)
                }
                "invoicetype" -> {
                    // Names and ids are mapped from the same list, so the dialog index `which`
                    // addresses both. For example, picking the third name stores the third id into
                    // types.
                    val typeList = invoiceTypeList.map { it.name }
                    val typeCodeList = invoiceTypeList.map { it.id }
                    MaterialDialog.Builder(this).cancelable(false)
                        .title("请选择开票类型")
                        .items(typeList)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(
                            invoiceTypePosition
                        ) { _: MaterialDialog?, _: View?, which: Int, text: CharSequence? ->
                            invoiceTypePosition = which
                            // The id is stored as a string. addInvoiceDataWithType later compares
                            // types against "2" and "4" as strings.
                            val typeCode = typeCodeList[which].toString()
                            invoicedataMap["types"] = typeCode
                            // Re-queries invoice information for the current client with the new
                            // type id, because the information request takes both values.
                            creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap["clientid"].toString() ,typeCode)
                            this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype",text.toString())
                            false
                        }.build().show()
                }
                else -> {

                }
            }
        }
        // Builds the product list; its adapter reports each check change through the callback
        // below.
        productManager = LinearLayoutManager(this)
        productManager?.orientation = RecyclerView.VERTICAL
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.productListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.productListView).layoutManager = productManager
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.productListView).adapter = creatInvoiceNewProductAdapter
        creatInvoiceNewProductAdapter.setCallBack(object : CreatInvoiceNewProductAdapter.CallBack{
            // Records which row changed and the new item, then recomputes the selected total. The
            // isSelect flag is not read here; setTotalMoney relies on the item's own isChecked.
            override fun praise(index: Int,isSelect: Boolean, item: InvoiceSelectNewProductModel) {
                selectIndex = index
                selectItem = item
                setTotalMoney()
            }
        })
        invoiceProductManager = LinearLayoutManager(this)
        invoiceProductManager?.orientation = RecyclerView.VERTICAL
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.invoiceProjectListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.invoiceProjectListView).layoutManager = invoiceProductManager
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.invoiceProjectListView).adapter = creatMakeInvoiceProductAdapter
        creatMakeInvoiceProductAdapter.setCallBack(object : CreatMakeInvoiceProductAdapter.CallBack{
            // Refuses to add a line item until at least one product is checked. selectProductList
            // is only filled by setTotalMoney.
            override fun clickAddButton() {
                if (selectProductList.size == 0) {
                    AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"请先选择开票项目！")
                    return
                }
                // Inflates a fresh dialog layout on each click, so nothing typed in an earlier
                // dialog carries over.
                val dialogView = LayoutInflater.from(this@CreatProjectInvoiceActivity).inflate(R.layout.ch_add_invoice_project_view,null)
                val closeView = dialogView?.findViewById<TextView>(R.id.dismissDialog)
                val sendBackView = dialogView?.findViewById<TextView>(R.id.sendBackButton)
                val inputProject = dialogView?.findViewById<TextView>(R.id.inputProject)
                val inputGuide = dialogView?.findViewById<TextView>(R.id.inputGuide)
                val inputUnit = dialogView?.findViewById<TextView>(R.id.inputUnit)
                val inputNum = dialogView?.findViewById<TextView>(R.id.inputNum)
                val inputPrice = dialogView?.findViewById<TextView>(R.id.inputPrice)
                val inputInvoiceMoney = dialogView?.findViewById<TextView>(R.id.inputInvoiceMoney)
                val inputRate = dialogView?.findViewById<TextView>(R.id.inputRate)
                val gangs = dialogView?.findViewById<TextView>(R.id.gangs)
                // Colours a label: the first 4 characters black and the rest red. The offsets 4, 7
                // and 2 used below are character positions inside label texts defined in the
                // layout.
                val textGangs = gangs?.text
                val spannableStringGangs = SpannableString(textGangs)
                val spanGangs0 = ForegroundColorSpan(Color.BLACK)
                spannableStringGangs.setSpan(spanGangs0,0,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textGangs != null) {
                    val spanGangs1 = ForegroundColorSpan(Color.RED)
                    spannableStringGangs.setSpan(spanGangs1,4,textGangs.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                gangs?.text = spannableStringGangs
                val invoiceMoney = dialogView?.findViewById<TextView>(R.id.invoiceMoney)
                val textInvoiceMoney = invoiceMoney?.text
                val spannableStringInvoiceMoney = SpannableString(textInvoiceMoney)
                val spanInvoiceMoney0 = ForegroundColorSpan(Color.BLACK)
                spannableStringInvoiceMoney.setSpan(spanInvoiceMoney0,0,7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textInvoiceMoney != null) {
                    val spanInvoiceMoney1 = ForegroundColorSpan(Color.RED)
                    spannableStringInvoiceMoney.setSpan(spanInvoiceMoney1,7,textInvoiceMoney.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                invoiceMoney?.text = spannableStringInvoiceMoney
                val rate = dialogView?.findViewById<TextView>(R.id.rate)
                val text = rate?.text
                val spannableString = SpannableString(text)
                val span0 = ForegroundColorSpan(Color.BLACK)
                spannableString.setSpan(span0,0,2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (text != null) {
                    val span2 = ForegroundColorSpan(Color.RED)
                    spannableString.setSpan(span2,2,text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                rate?.text = spannableString
                sendBackView?.text = "确定"
                // The dialog is not cancelable, so only the close view or a valid confirm
                // dismisses it.
                val mSignDialog = MaterialDialog.Builder(this@CreatProjectInvoiceActivity).customView(dialogView, false).cancelable(false).show()
                closeView?.setOnClickListener{
                    mSignDialog.dismiss()
                }
                sendBackView?.setOnClickListener{
                    // Checks run in a fixed order: name present, amount present, amount parses as
                    // a double, amount not the literal "0", rate present. The first failure shows
                    // a message and leaves the dialog open.
                    if (inputProject?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票项目不能为空！")
                        return@setOnClickListener
                    }
                    if (inputInvoiceMoney?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票金额不能为空！")
                        return@setOnClickListener
                    }
                    val inputMoney = inputInvoiceMoney?.text.toString()
                    if (inputMoney.toDoubleOrNull() == null) {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票金额格式不正确！")
                        return@setOnClickListener
                    }
                    // Only the exact text "0" is rejected here. A value such as "0.00" parses as a
                    // double and passes this check.
                    if (inputMoney.isNotEmpty() && inputMoney != "0") {
                        if (inputRate?.text?.length == 0) {
                            AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"税率不能为空！")
                            return@setOnClickListener
                        }
                        // Guide, unit, number and price are optional and are copied as typed,
                        // possibly empty.
                        val addInvoiceProductModel = AddInvoiceProductModel()
                        addInvoiceProductModel.name = inputProject?.text.toString()
                        addInvoiceProductModel.guige = inputGuide?.text.toString()
                        addInvoiceProductModel.unit = inputUnit?.text.toString()
                        addInvoiceProductModel.num = inputNum?.text.toString()
                        addInvoiceProductModel.price = inputPrice?.text.toString()
                        addInvoiceProductModel.amount = inputInvoiceMoney?.text.toString()
                        addInvoiceProductModel.rate = inputRate?.text.toString()
                        // Appends the new item after the header row and any existing items, then
                        // hands the whole list back to the adapter.
                        addInvoiceProductList.add(addInvoiceProductModel)
                        creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                        // Recomputes the line-item total from scratch and skips the header. For
                        // example, amounts "1.5" and "2" give 3.5, formatted to six decimal
                        // places.
                        var amount = 0.0
                        for (item in addInvoiceProductList) {
                            if (item.isProductHeader == false) {
                                amount += item.amount.toString().toDouble()
                            }
                        }
                        var moreMoney = String.format("%.6f",amount)
                        if (addInvoiceProductList.size == 0) {
                            moreMoney = "0"
                        }
                        // Stores the total on the line-item adapter. The submit check sums the
                        // line items itself rather than reading this value.
                        creatMakeInvoiceProductAdapter.moreMoney = moreMoney
                        mSignDialog.dismiss()
                    } else {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票金额不能为0！")
                    }
                }
            }

            // Removes the row at the index the adapter reports, then rebuilds the list and the
            // total the same way as after an add.
            override fun clickDelegateButton(index: Int,item: AddInvoiceProductModel) {
                addInvoiceProductList.removeAt(index)
                creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                var amount = 0.0
                for (itemList in addInvoiceProductList) {
                    if (itemList.isProductHeader == false) {
                        amount += itemList.amount.toString().toDouble()
                    }
                }
                var moreMoney = String.format("%.6f",amount)
                if (addInvoiceProductList.size == 0) {
                    moreMoney = "0"
                }
                creatMakeInvoiceProductAdapter.moreMoney = moreMoney
            }

            // Uses the same dialog as adding, prefilled from the tapped item. On confirm, the same
            // item object is updated and kept at its index.
            override fun clickEditeButton(index: Int,item: AddInvoiceProductModel) {
                val dialogView = LayoutInflater.from(this@CreatProjectInvoiceActivity).inflate(R.layout.ch_add_invoice_project_view,null)
                val closeView = dialogView?.findViewById<TextView>(R.id.dismissDialog)
                val sendBackView = dialogView?.findViewById<TextView>(R.id.sendBackButton)
                val inputProject = dialogView?.findViewById<TextView>(R.id.inputProject)
                inputProject?.text = item.name
                val inputGuide = dialogView?.findViewById<TextView>(R.id.inputGuide)
                inputGuide?.text = item.guige
                val inputUnit = dialogView?.findViewById<TextView>(R.id.inputUnit)
                inputUnit?.text = item.unit
                val inputNum = dialogView?.findViewById<TextView>(R.id.inputNum)
                inputNum?.text = item.num
                val inputPrice = dialogView?.findViewById<TextView>(R.id.inputPrice)
                inputPrice?.text = item.price
                val inputInvoiceMoney = dialogView?.findViewById<TextView>(R.id.inputInvoiceMoney)
                inputInvoiceMoney?.text = item.amount
                val inputRate = dialogView?.findViewById<TextView>(R.id.inputRate)
                inputRate?.text = item.rate
                val gangs = dialogView?.findViewById<TextView>(R.id.gangs)
                val textGangs = gangs?.text
                val spannableStringGangs = SpannableString(textGangs)
                val spanGangs0 = ForegroundColorSpan(Color.BLACK)
                spannableStringGangs.setSpan(spanGangs0,0,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textGangs != null) {
                    val spanGangs1 = ForegroundColorSpan(Color.RED)
                    spannableStringGangs.setSpan(spanGangs1,4,textGangs.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                gangs?.text = spannableStringGangs
                val invoiceMoney = dialogView?.findViewById<TextView>(R.id.invoiceMoney)
                val textInvoiceMoney = invoiceMoney?.text
                val spannableStringInvoiceMoney = SpannableString(textInvoiceMoney)
                val spanInvoiceMoney0 = ForegroundColorSpan(Color.BLACK)
                spannableStringInvoiceMoney.setSpan(spanInvoiceMoney0,0,7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (textInvoiceMoney != null) {
                    val spanInvoiceMoney1 = ForegroundColorSpan(Color.RED)
                    spannableStringInvoiceMoney.setSpan(spanInvoiceMoney1,7,textInvoiceMoney.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                invoiceMoney?.text = spannableStringInvoiceMoney
                val rate = dialogView?.findViewById<TextView>(R.id.rate)
                val text = rate?.text
                val spannableString = SpannableString(text)
                val span0 = ForegroundColorSpan(Color.BLACK)
                spannableString.setSpan(span0,0,2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (text != null) {
                    val span2 = ForegroundColorSpan(Color.RED)
                    spannableString.setSpan(span2,2,text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                rate?.text = spannableString
                sendBackView?.text = "确定"
                val mSignDialog = MaterialDialog.Builder(this@CreatProjectInvoiceActivity).customView(dialogView, false).cancelable(false).show()
                closeView?.setOnClickListener{
                    mSignDialog.dismiss()
                }
                sendBackView?.setOnClickListener{
                    if (inputProject?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票项目不能为空！")
                        return@setOnClickListener
                    }
                    if (inputInvoiceMoney?.text?.length == 0) {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票金额不能为空！")
                        return@setOnClickListener
                    }
                    val inputMoney = inputInvoiceMoney?.text.toString()
                    if (inputMoney.toDoubleOrNull() == null) {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票金额格式不正确！")
                        return@setOnClickListener
                    }
                    if (inputMoney.isNotEmpty() && inputMoney != "0") {
                        if (inputRate?.text?.length == 0) {
                            AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"税率不能为空！")
                            return@setOnClickListener
                        }
                        item.name = inputProject?.text.toString()
                        item.guige = inputGuide?.text.toString()
                        item.unit = inputUnit?.text.toString()
                        item.num = inputNum?.text.toString()
                        item.price = inputPrice?.text.toString()
                        item.amount = inputInvoiceMoney?.text.toString()
                        item.rate = inputRate?.text.toString()
                        // The item was already mutated above. Removing and reinserting it at index
                        // keeps its position in the list.
                        addInvoiceProductList.removeAt(index)
                        addInvoiceProductList.add(index,item)
                        creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                        // Recomputes the total from scratch after the edit, in the same way as
                        // after an add.
                        var amount = 0.0
                        for (itemList in addInvoiceProductList) {
                            if (itemList.isProductHeader == false) {
                                amount += itemList.amount.toString().toDouble()
                            }
                        }
                        var moreMoney = String.format("%.6f",amount)
                        if (addInvoiceProductList.size == 0) {
                            moreMoney = "0"
                        }
                        creatMakeInvoiceProductAdapter.moreMoney = moreMoney
                        mSignDialog.dismiss()
                    } else {
                        AppManager.showCommDialogMessage(this@CreatProjectInvoiceActivity,"开票金额不能为0！")
                    }
                }
            }
        })
        informationManager = LinearLayoutManager(this)
        informationManager?.orientation = RecyclerView.VERTICAL
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.invoiceListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.invoiceListView).layoutManager = informationManager
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.invoiceListView).adapter = creatInvoiceInformationAdapter
        // Only the header row reacts. With no information on file (isAddInformation) it opens the
        // add screen; otherwise it opens the chooser with the full informationList. Both screens
        // receive the client id, the client name and the current type.
        creatInvoiceInformationAdapter.setOnItemClick(object: BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val item  = creatInvoiceInformationAdapter.dataList?.get(position)
                if (item!= null && item.isInformationHeader) {
                    if (item.isAddInformation) {
                        val bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddInformationListActivity::class.java,0,0)
                    } else {
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.INFORMATION_LIST_KEY,informationList)
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        bundle.putString(Constants.CLIENT_NAME,this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle,InvoiceInformationListActivity::class.java,0,0)
                    }
                }
            }
        })
        sendManager = LinearLayoutManager(this)
        sendManager?.orientation = RecyclerView.VERTICAL
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.sendListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.sendListView).layoutManager = sendManager
        this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.sendListView).adapter = creatInvoiceSendAdapter
        // Same scheme for addresses: the add screen gets the client id and name, and the chooser
        // also gets the full sendList.
        creatInvoiceSendAdapter.setOnItemClick(object: BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val item  = creatInvoiceSendAdapter.dataList?.get(position)
                if (item!=null && item.isSendHeader) {
                    if (item.isAddSend) {
                        val bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddAddressActivity::class.java,0,0)
                    } else {
                        val bundle = Bundle()
                        bundle.putString(Constants.CLIENT_ID,invoicedataMap["clientid"].toString())
                        bundle.putString(Constants.CLIENT_NAME,this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putSerializable(Constants.ADDRESS_LIST_KEY,sendList)
                        ActivityUtils.startActivity(bundle,InvoiceAddressListActivity::class.java,0,0)
                    }
                }
            }
        })
        // startLoad fetches the invoice types, then getData applies the launching extras and
        // requests the project's data.
        startLoad()
        getData()
    }

    /**
     * Writes the changed product back, copies every checked product into a new selectProductList
     * and sums their input_money. It shows that sum in the iamount field and on the product
     * adapter. For example, checked rows with input_money 2 and 0.5 give "2.500000", and with none
     * checked the value is "0".
     */
    private fun setTotalMoney(){
        // selectItem must already have been set by the product adapter callback, which is the only
        // caller.
        productList[selectIndex] = selectItem!!
        val list = ArrayList<InvoiceSelectNewProductModel>()
        for (item in productList) {
            if (item.isChecked) {
                // Builds new objects carrying only the six fields that the submit code reads, so
                // later changes to adapter rows do not reach the submitted list.
                val selectItem = InvoiceSelectNewProductModel()
                selectItem.id = item.id
                selectItem.type = item.type
                selectItem.name = item.name
                selectItem.invoice_money = item.invoice_money
                selectItem.noinvoice_money = item.noinvoice_money
                selectItem.input_money = item.input_money
                list.add(selectItem)
            }
        }
        selectProductList = list
        var money = 0.0
        for (item in selectProductList) {
            money += item.input_money.toString().toDouble()
        }
        // Locale.US forces a dot as the decimal separator, which the float parse in
        // addInvoiceDataWithType expects when it reads moreMoney.
        var moreMoney = String.format(Locale.US, "%.6f",money)
        if (selectProductList.size == 0) {
            moreMoney = "0"
        }
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moreMoney)
        creatInvoiceNewProductAdapter.moreMoney = moreMoney
        // The footer row sits at the last adapter position and is refreshed to show the new
        // total, whether or not its view is currently attached.
        val index = productList.size - 1
        // view?.also only makes the notify call depend on the RecyclerView being found.
        val view = this@CreatProjectInvoiceActivity.findViewById<RecyclerView>(R.id.productListView)
        view?.also{
            creatInvoiceNewProductAdapter.notifyItemChanged(index)
        }

    }

    /**
     * Validates in a fixed order and stops at the first failure with a message: required fields,
     * address, products, information, line items, matching totals, then no selected product with a
     * zero amount. Only then is the request sent. saveType "save" sets isapprove to "0", and any
     * other value sets "1".
     */
    fun addInvoiceDataWithType(saveType: String){
        val must = this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if (!TextUtils.isEmpty(must)) {
            AppManager.showCommDialogMessage(this,must);
            return
        }
        // For type ids "2" and "4" the address check is skipped, so such invoices can go without a
        // mailing address.
        if (invoicedataMap["types"] != "2" && invoicedataMap["types"] != "4"){
            // only the header row is present, so nothing has been selected yet
            if (creatInvoiceSendAdapter.dataList?.size == 1) {
                AppManager.showCommDialogMessage(this,"请选择寄送信息！")
                return
            }
        }
        // A size of 1 means the product adapter holds only its footer row.
        if (creatInvoiceNewProductAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this,"请选择产品！")
            return
        }
        // A size of 1 means the information adapter holds only its header row, so no information
        // entry is shown.
        if (creatInvoiceInformationAdapter.dataList?.size == 1) {
            AppManager.showCommDialogMessage(this,"请选择发票信息！")
            return
        }
        // The header row alone does not count; at least one added row is required.
        if (addInvoiceProductList.none { it.isProductHeader == false }) {
            AppManager.showCommDialogMessage(this,"请添加项目开票信息！")
            return
        }
        // Sums the line-item amounts as Float. The product total string from setTotalMoney (for
        // example "4.500000") is also parsed to Float, so the two totals must agree to Float
        // precision.
        var sumAmount : Float? = 0.00f
        if (addInvoiceProductList.size > 0) {
            for (int in addInvoiceProductList.indices) {
                val item = addInvoiceProductList[int]
                if (item.isProductHeader == false) {
                    sumAmount = item.amount?.toFloat()?.plus(sumAmount!!)
                }
            }
        }
        val sumAmountString = sumAmount?.toFloat()
        val moreMoney = creatInvoiceNewProductAdapter.moreMoney?.toFloat()
        if (sumAmountString != moreMoney) {
            AppManager.showCommDialogMessage(this,"添加开票项目的开票金额必须等于所选项目的开票金额！")
            return
        }
        getSaveData()
        // contractnum is sent as an empty string for a project invoice.
        invoicedataMap["contractnum"] = ""
        // Form values are read by field key from the detail view's data map. toString turns a
        // missing key into "null".
        invoicedataMap["iamount"] =  this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["iamount"].toString()
        invoicedataMap["idepartment"] =  this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["idepartment"].toString()
        invoicedataMap["iremark"] =  this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()["iremark"].toString()
        // Index 1 is the row after the header, that is, the information entry currently shown.
        invoicedataMap["invoicemsgid"] = creatInvoiceInformationAdapter.dataList?.get(1)?.id.toString()
        // Uses the address row shown in the adapter when at least one address was loaded, and "0"
        // otherwise. That row may have been replaced through OnBackAddressSelectItem after
        // loading.
        if (sendList.size >= 1) {
            invoicedataMap["addrid"] = creatInvoiceSendAdapter.dataList?.get(1)?.id.toString()
        } else {
            invoicedataMap["addrid"] = "0"
        }
        if (saveType == "save") {
            invoicedataMap["isapprove"] = "0"
        } else {
            invoicedataMap["isapprove"] = "1"
        }
        invoicedataList.add(invoicedataMap)
        val selectList = ArrayList<HashMap<String,Any>>()
        // Each selected product becomes one map. this_invoice_money carries input_money, and a
        // zero written as "0" or "0." followed by one to six zeros aborts the submission.
        if (selectProductList.size > 0) {
            for (index in selectProductList.indices) {
                val item = selectProductList[index]
                val selectMap = HashMap<String,Any>()
                selectMap["type_id"] = item.id.toString()
                selectMap["type"] = item.type.toString()
                selectMap["name"] = item.name.toString()
                selectMap["invoice_money"] = item.invoice_money.toString()
                selectMap["noinvoice_money"] = item.noinvoice_money.toString()
                selectMap["this_invoice_money"] = item.input_money.toString()
                val thisInvoiceMoney = item.input_money.toString()
                if (thisInvoiceMoney == "0" || thisInvoiceMoney == "0.0" || thisInvoiceMoney == "0.00" || thisInvoiceMoney == "0.000" || thisInvoiceMoney == "0.0000" || thisInvoiceMoney == "0.00000" || thisInvoiceMoney == "0.000000")  {
                    AppManager.showCommDialogMessage(this,"本次开票金额不能为0！")
                    return
                }
                selectList.add(selectMap)
                }
        }
        val invoiceDataList = ArrayList<HashMap<String,Any>>()
        // Each line item except the header becomes a map, and null fields are sent as empty
        // strings.
        if (addInvoiceProductList.size > 0) {
            for (int in addInvoiceProductList.indices) {
                val item = addInvoiceProductList[int]
                if (item.isProductHeader == false) {
                    val invoiceDataMap = HashMap<String,Any>()
                    invoiceDataMap["name"] = item.name ?:""
                    invoiceDataMap["guige"] = item.guige ?: ""
                    invoiceDataMap["num"] = item.num ?: ""
                    invoiceDataMap["price"] = item.price ?: ""
                    invoiceDataMap["amount"] = item.amount ?:""
                    invoiceDataMap["rate"] = item.rate ?: ""
                    invoiceDataMap["unit"] = item.unit ?: ""
                    invoiceDataList.add(invoiceDataMap)
                }
            }
        }
        // Wraps the main record in a one-element list and sends it with the product list and the
        // line-item list.
        val dataList = ArrayList<HashMap<String,Any>>()
        dataList.add(invoicedataMap)
        creatInvoiceViewModel.addInvoiceData(dataList,selectList,invoiceDataList)
    }

    /**
     * 获取需要被保存的数据
     */
    open fun getSaveData(): HashMap<String, Any> {
        return this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()
    }

    /**
     * Applies a project chosen in the picker. It fills the two names, stores proid and clientid,
     * fixes invoice_type at "2", and requests products and information and address data, as
     * getData does for intent extras.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatContractSelectItem(event: Event.OnCreatContractSelectItem ) {
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("peojectname",event.item.name)
        this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname",event.item.client_name)
        invoicedataMap["proid"] = event.item.proid.toString()
        invoicedataMap["clientid"] = event.item.client_id.toString()
        invoicedataMap["invoice_type"] = "2"
        creatInvoiceViewModel.getproductData(event.item.proid.toString() ,"project")
        creatInvoiceViewModel.getInfomationAddressData(event.item.client_id.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData){
        // Re-fetches information and address data for the stored client id when this event
        // arrives.
        creatInvoiceViewModel.getInfomationAddressData(invoicedataMap["clientid"].toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData){
        // Re-fetches invoice information using the stored client id and the stored type id.
        creatInvoiceViewModel.getInvoiceMsgData(invoicedataMap["clientid"].toString(),invoicedataMap["types"].toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem){
        val informationItem = event.item as InvoiceSelectInformationModel
        val list = ArrayList<InvoiceSelectInformationModel>()
        val newProduct = InvoiceSelectInformationModel()
        newProduct.isInformationHeader = true
        list.add(newProduct)
        list.add(informationItem)
        creatInvoiceInformationAdapter.setDataList(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem){
        val sendItem = event.item as InvoiceSelectSendModel
        val list = ArrayList<InvoiceSelectSendModel>()
        val newProduct = InvoiceSelectSendModel()
        newProduct.isSendHeader = true
        list.add(newProduct)
        list.add(sendItem)
        creatInvoiceSendAdapter.setDataList(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceOnBackProductSelectItem(event: Event.InvoiceOnBackProductSelectItem) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem) {

    }

    /**
     * Builds the product rows: each product's input_money defaults to its noinvoice_money, and a
     * footer row is appended. productList then becomes that same row list, so its indices match
     * adapter positions. It also resets the line items to a lone header, discarding earlier line
     * items. A null list takes the else branch and yields only the footer; an empty list yields no
     * rows at all.
     */
    override fun loadComplete(list: MutableList<InvoiceSelectNewProductModel>?) {
        productList.clear()
        list?.also {
            for (item in list) {
                productList.add(item)
            }
        }
        val dataList = ArrayList<InvoiceSelectNewProductModel>()
        if (list?.size == 0) {
            creatInvoiceNewProductAdapter.setDataList(dataList)
        } else{
            for (position in 0 until (list?.size ?: 0)) {
                val item = list?.get(position)
                item?.input_money = item?.noinvoice_money
                dataList.add(item!!)
            }
            val newProduct = InvoiceSelectNewProductModel()
            newProduct.isProductFooter = true
            dataList.add(newProduct)
            productList = dataList
            creatInvoiceNewProductAdapter.setDataList(dataList)
        }
        addInvoiceProductList = ArrayList<AddInvoiceProductModel>()
        val addNewProduct = AddInvoiceProductModel()
        addNewProduct.isProductHeader = true
        addInvoiceProductList.add(addNewProduct)
        creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
    }

    /**
     * Appends each loaded type to invoiceTypeList. The order of this list defines the positions in
     * the type dialog.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        t?.data?.also {
            for (item in it) {
                invoiceTypeList.add(item)
            }
        }
    }

    /**
     * Shows the load error text in the common message dialog.
     */
    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Only the invoice types are loaded here. Products, information and addresses wait for a
     * project from the extras or the picker.
     */
    override fun startLoad() {
        creatInvoiceViewModel.getInvoiceType()
    }

    /**
     * Keeps the full list, but the adapter receives the header plus at most the first entry. The
     * header's isAddInformation is true only for an empty list, which makes a header click open
     * the add screen. A null list gives isAddInformation false and only the header row.
     */
    override fun refreshListComplete(list: MutableList<InvoiceSelectInformationModel>?) {
        informationList.clear()
        list?.also {
            for (item in list) {
                informationList.add(item)
            }
        }
        val dataList = ArrayList<InvoiceSelectInformationModel>()
        val newProduct = InvoiceSelectInformationModel()
        newProduct.isInformationHeader = true
        if (list?.size == 0) {
            newProduct.isAddInformation = true
        } else{
            newProduct.isAddInformation = false
        }
        dataList.add(newProduct)
        if (list?.size == 0) {
            creatInvoiceInformationAdapter.setDataList(dataList)
        } else{
            // only the first entry is shown as the current selection
            for (position in 0 until (list?.size ?: 0)) {
                val item = list?.get(position)
                if (position == 0) {
                    dataList.add(item!!)
                }
            }
            creatInvoiceInformationAdapter.setDataList(dataList)
        }
    }

    override fun refreshFail(t: String?) {

    }

    /**
     * Same scheme as refreshListComplete, for addresses. An empty list sets isAddSend, so the
     * header opens the add-address screen. Otherwise the header plus the first address is shown,
     * and that address is the one submitted as addrid.
     */
    override fun refreshComplete(list: MutableList<InvoiceSelectSendModel>?) {
        sendList.clear()
        list?.also {
            for (item in list) {
                sendList.add(item)
            }
        }
        val dataList = ArrayList<InvoiceSelectSendModel>()
        val newProduct = InvoiceSelectSendModel()
        newProduct.isSendHeader = true
        if (list?.size == 0) {
            newProduct.isAddSend = true
        } else{
            newProduct.isAddSend = false
        }
        dataList.add(newProduct)
        if (list?.size == 0) {
            creatInvoiceSendAdapter.setDataList(dataList)
        } else{
            // only the first entry is shown as the current selection
            for (position in 0 until (list?.size ?: 0)) {
                val item = list?.get(position)
                if (position == 0) {
                    dataList.add(item!!)
                }
            }
            creatInvoiceSendAdapter.setDataList(dataList)
        }
    }

    /**
     * Reads the project and client from the launching extras when any extras exist.
     * Bundle.getString returns null for a missing key, and toString turns that into "null" in the
     * map and the form.
     */
    private fun getData(){
        intent.extras?.also {
            invoicedataMap["clientid"] = it.getString(Constants.CLIENT_ID).toString()
            invoicedataMap["invoice_type"] = "2"
            invoicedataMap["proid"] = it.getString(Constants.PROJECT_ID).toString()
            this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("peojectname",it.getString(Constants.PROJECT_NAME).toString())
            this@CreatProjectInvoiceActivity.findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname",it.getString(Constants.CLIENT_NAME).toString())
            creatInvoiceViewModel.getproductData(it.getString(Constants.PROJECT_ID).toString() ,"project")
            creatInvoiceViewModel.getInfomationAddressData(it.getString(Constants.CLIENT_ID).toString())
        }
    }

    /**
     * The layout must contain every view id looked up in this class, including detailBodyView and
     * the four list views.
     */
    override fun getLayoutId() = R.layout.ch_activity_creat_contract_invoice_add
    /**
     * Shows a success message, posts Event.OnBackRefreshInvoiceList and closes the screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this,"添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        finish()
    }

    /**
     * Shows the failure text and leaves the screen open, so the user can retry.
     */
    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }
}
