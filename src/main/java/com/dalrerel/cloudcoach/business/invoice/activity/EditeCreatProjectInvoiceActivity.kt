/*
 * Edits an existing project invoice. It reads the invoice id from the launching intent, asks
 * CreatInvoiceViewModel for the invoice types and the saved invoice detail, then fills a form and
 * four lists: selected products, invoice line items, invoicing information and mailing address.
 * The view-model reports back through the view interfaces this class implements, and EventBus
 * subscriber methods receive items picked on the information and address screens it opens. Every
 * adapter list carries one marker row: a header first for line items, information and address, and
 * a footer last for products. So a list size of 1 means the list holds no real entries. Saving or
 * submitting checks the form and requires the line-item total to equal the selected-product total,
 * then builds request maps and calls updateInvoiceData.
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
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceInformationAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceNewProductAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatInvoiceSendAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.CreatMakeInvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.model.EditeInvoiceNewDetailEntity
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
import java.math.BigDecimal
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements five view callbacks. refreshComplete(t) receives the invoice detail, loadComplete the
 * invoice types, refreshListComplete an information list, refreshComplete(list) an address list,
 * and onAddSuccess/onAddFail the result of the save request.
 */
class EditeCreatProjectInvoiceActivity:BaseActivity(),
    RefreshItemView<EditeInvoiceNewDetailEntity>,
    LoadItemView<InvoiceTypeEntity>,
    RefreshListView<Any?>,
    RefreshItemListView<Any?>, AddView{

    var productManager:LinearLayoutManager?=null
    var invoiceProductManager:LinearLayoutManager?=null
    var sendManager: LinearLayoutManager?=null
    var informationManager:LinearLayoutManager?=null
    /**
     * Preselected row of the invoice-type dialog. It starts at 0 and changes only when a type is
     * picked in that dialog.
     */
    var invoiceTypePosition=0
    private val creatInvoiceNewProductAdapter: CreatInvoiceNewProductAdapter by lazy {
        CreatInvoiceNewProductAdapter(
            this
        )
    }
    private val creatMakeInvoiceProductAdapter: CreatMakeInvoiceProductAdapter by lazy {
        CreatMakeInvoiceProductAdapter(
            this
        )
    }
    private val creatInvoiceInformationAdapter: CreatInvoiceInformationAdapter by lazy {
        CreatInvoiceInformationAdapter(
            this
        )
    }
    private val creatInvoiceSendAdapter: CreatInvoiceSendAdapter by lazy { CreatInvoiceSendAdapter(
        this
    ) }
    /**
     * Created with this activity as its view, so its results come back through the callback
     * methods below.
     */
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy{CreatInvoiceViewModel(this)}
    /**
     * Request fields for the invoice. Its "types" key holds the invoice type id as a string. That
     * key is set from the loaded detail or from the type dialog, and is read when the information
     * list is reloaded and when the information screens are opened.
     */
    var invoicedataMap=HashMap<String,Any>()
    var invoicedataList=ArrayList<HashMap<String, Any>>()

    /**
     * Invoice types in the order loadComplete received them. The type dialog shows their names in
     * this order and uses the same positions to look up the ids.
     */
    private var invoiceTypeList=ArrayList<InvoiceTypeEntity.ListEntity>()

    /**
     * Checked products sent as itemList on save. refreshComplete seeds it with the loaded
     * products. setTotalMoney later replaces it with copies of the checked entries.
     */
    var selectProductList=ArrayList<InvoiceSelectNewProductModel>()


    var isCode:String?="0"
    /**
     * Products loaded from the detail, without the footer row. setTotalMoney writes the edited
     * product back into it by adapter position, so its indexes must match the product adapter's
     * rows.
     */
    var productList=ArrayList<InvoiceSelectNewProductModel>()

    /**
     * Line items, with a header marker at index 0 added by refreshComplete. Adapter callbacks pass
     * positions that index this list directly, so the header must stay first.
     */
    var addInvoiceProductList=ArrayList<AddInvoiceProductModel>()

    /**
     * Full information list from the server. The adapter gets a separate list holding only the
     * header and at most one entry.
     */
    var informationList=ArrayList<InvoiceSelectInformationModel>()
    /**
     * Full address list from the server. As with informationList, the adapter shows only the
     * header plus at most one address.
     */
    var sendList= ArrayList<InvoiceSelectSendModel>()
    //发票ID，编辑时使用
    var invoiceID:String?=""

    //客户ID
    var clientid:String?=""

    //项目ID
    var projectid:String?=""

    //开票信息ID
    var invoicemsg:String?=""
    //开票类型
    var types:String?=""

    /**
     * The order matters: form fields and lists are built first, then getData reads the invoice id,
     * and only then does startLoad request the detail for that id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility= View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text="编辑发票"
        findViewById<ClickImageView>(R.id.filterImageView).visibility=View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility=View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text="提交"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.onlySaveButton).text="保存"
        findViewById<NormalTextView>(R.id.onlySaveButton).visibility=View.VISIBLE
        findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener{
            // Save and submit run the same checks and request; they differ only in the isapprove
            // value set later.
            addInvoiceDataWithType("save")
        }
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener{
            addInvoiceDataWithType("submit")
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener{
            finish()
        }
        // These field keys are the names that setValue, getValue and getData use later in this
        // class, so renaming one here means changing every use.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("peojectname","项目名称","请选择项目",true,
            DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("clientname","客户","请选择项目",true,
            DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("iamount","开票金额(万元)","请选择项目",false,
            DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("invoicetype","开票类型","请选择开票类型",true,
            DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("idepartment","部门","部门",true,
            DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("iremark","备注","备注",false,
            DetailBodyEditView.Type.TEXT)
        // The department is prefilled from preferences. refreshComplete later overwrites it with
        // the department stored on the invoice.
        var departmentName=Preference.getInstance(this).departmentName
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("idepartment", departmentName)

        // The client, amount and department rows hide their right-hand view. The amount is filled
        // by setTotalMoney and refreshComplete, not typed in.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("clientname")?.visibility=View.GONE


        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("iamount")?.visibility=View.GONE

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("idepartment")?.visibility=View.GONE

        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()

        //单选
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener{
            // Each clicked item must carry a FieldDescEntity as its tag, or this cast throws
            // ClassCastException.
            var fieldDescEntity=it.tag as FieldDescEntity
            // Only the invoice-type row opens a dialog; clicks on the other rows do nothing here.
            if(fieldDescEntity.filedName=="invoicetype"){
                // Names and ids are mapped from the same list in the same order, so the dialog
                // position picks the matching id.
                var dataList=invoiceTypeList.map{
                    it.name
                }
                var dataMapList=invoiceTypeList.map{
                    it.id
                }
                MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择开票类型")
                    .items(dataList)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(invoiceTypePosition){dialog,itemView,position,text->
                        invoiceTypePosition=position
                        // Stores the new type id, reloads the information list for this client and
                        // type, and shows the type name. The reloaded list later replaces the
                        // information rows, so a previously chosen information entry is dropped.
                        invoicedataMap["types"]=dataMapList[position].toString()
                        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(),invoicedataMap["types"].toString())
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype", text.toString())

                        false
                    }
                    .build()
                    .show()
            }
        }

        productManager= LinearLayoutManager(this)
        productManager?.orientation=RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.productListView).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.productListView).layoutManager=productManager
        findViewById<RecyclerView>(R.id.productListView).adapter=creatInvoiceNewProductAdapter
        // The product adapter reports an edited or toggled product here. The item and its position
        // are stored for setTotalMoney, which recomputes both totals.
        creatInvoiceNewProductAdapter.setCallBack(object :CreatInvoiceNewProductAdapter.CallBack{
            override fun praise(
                index: Int,
                isSelect: Boolean,
                item: InvoiceSelectNewProductModel
            ) {
                selectItem=item
                selectIndex=index
                setTotalMoney()
            }
        })

        invoiceProductManager= LinearLayoutManager(this)
        invoiceProductManager?.orientation=RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.invoiceProjectListView).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.invoiceProjectListView).layoutManager=invoiceProductManager
        findViewById<RecyclerView>(R.id.invoiceProjectListView).adapter=creatMakeInvoiceProductAdapter
        creatMakeInvoiceProductAdapter.setCallBack(object :
            CreatMakeInvoiceProductAdapter.CallBack {
            override fun clickAddButton() {
                // Line items can be added only after at least one product is checked.
                if(selectProductList.size==0){
                    AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"请先选择开票项目！")
                    return
                }

                // Inflates the same dialog layout as clickEditeButton, but with empty fields.
                var contentView= LayoutInflater.from(this@EditeCreatProjectInvoiceActivity).inflate(R.layout.ch_add_invoice_project_view,null)
                var dismissDialog=contentView?.findViewById<TextView>(R.id.dismissDialog)
                var sendBackButton=contentView?.findViewById<TextView>(R.id.sendBackButton)
                var inputProject=contentView?.findViewById<TextView>(R.id.inputProject)
                var inputGuide=contentView?.findViewById<TextView>(R.id.inputGuide)
                var inputUnit=contentView?.findViewById<TextView>(R.id.inputUnit)
                var inputNum=contentView?.findViewById<TextView>(R.id.inputNum)
                var inputPrice=contentView?.findViewById<TextView>(R.id.inputPrice)
                var inputInvoiceMoney=contentView?.findViewById<TextView>(R.id.inputInvoiceMoney)
                var inputRate=contentView?.findViewById<TextView>(R.id.inputRate)

                //标题前段黑色，其余部分红色
                var projectLabel=contentView?.findViewById<TextView>(2131298259)
                // Label colouring: characters 0 to 3 are black and the rest red. The label text
                // must be at least 4 characters long, or setSpan throws IndexOutOfBoundsException.
                var inputProjectString=SpannableString(projectLabel?.text)
                inputProjectString.setSpan(ForegroundColorSpan(Color.BLACK),0,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                inputProjectString.setSpan(ForegroundColorSpan(Color.RED),4,inputProjectString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                projectLabel?.text=inputProjectString

                var invoiceMoneyLabel=contentView?.findViewById<TextView>(R.id.invoiceMoney)
                var inputInvoiceMoneyString=SpannableString(invoiceMoneyLabel?.text)
                // Same colouring split after 7 characters, so this label needs at least 7.
                inputInvoiceMoneyString.setSpan(ForegroundColorSpan(Color.BLACK),0,7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                inputInvoiceMoneyString.setSpan(ForegroundColorSpan(Color.RED),7,inputInvoiceMoneyString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                invoiceMoneyLabel?.text=inputInvoiceMoneyString

                var rateLabel=contentView?.findViewById<TextView>(R.id.rate)
                var inputRateString=SpannableString(rateLabel?.text)
                // Split after 2 characters for the rate label.
                inputRateString.setSpan(ForegroundColorSpan(Color.BLACK),0,2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                inputRateString.setSpan(ForegroundColorSpan(Color.RED),2,inputRateString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                rateLabel?.text=inputRateString
                sendBackButton?.text="确定"



                // Not cancelable, so the dialog closes only through the dismiss button or a
                // confirm that passes validation.
                var dialog=MaterialDialog.Builder(this@EditeCreatProjectInvoiceActivity)
                    .customView(contentView,false)
                    .cancelable(false)
                    .show()
                dismissDialog?.setOnClickListener{
                    dialog.dismiss()
                }
                sendBackButton?.setOnClickListener{
                    // Checks run in order: name, amount present, amount not "0", amount numeric,
                    // rate present. The first failure shows a message and keeps the dialog open.
                    // Only the exact text "0" is caught by the zero check. The parse check rejects
                    // non-numbers such as "1,5".
                    if(inputProject?.text?.length==0){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票项目不能为空！")
                        return@setOnClickListener
                    }
                    if(inputInvoiceMoney?.text?.length==0){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票金额不能为空！")
                        return@setOnClickListener
                    }
                    var money=inputInvoiceMoney?.text.toString()
                    if(money.isEmpty()||money=="0"){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票金额不能为0！")
                        return@setOnClickListener
                    }
                    if(money.toDoubleOrNull()==null){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票金额格式不正确！")
                        return@setOnClickListener
                    }
                    if(inputRate?.text?.length==0){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"税率不能为空！")
                        return@setOnClickListener
                    }
                    var addInvoiceProductModel=AddInvoiceProductModel()
                    addInvoiceProductModel.name=inputProject?.text.toString()
                    addInvoiceProductModel.guige=inputGuide?.text.toString()
                    addInvoiceProductModel.unit=inputUnit?.text.toString()
                    addInvoiceProductModel.num=inputNum?.text.toString()
                    addInvoiceProductModel.price=inputPrice?.text.toString()
                    addInvoiceProductModel.amount=inputInvoiceMoney?.text.toString()
                    addInvoiceProductModel.rate=inputRate?.text.toString()
                    // The new item goes after the header and all existing items. The adapter is
                    // given the same list object.
                    addInvoiceProductList.add(addInvoiceProductModel)
                    creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)

                    // Recomputes the line-item total from every non-header row. For example,
                    // amounts "1" and "0.5" give 1.5, formatted as "1.500000". This format call
                    // uses the default locale, while setTotalMoney passes Locale.US.
                    var total=0.0
                    addInvoiceProductList.forEach {
                        if(it.isProductHeader==false){
                            total+=it.amount.toString().toDouble()
                        }
                    }
                    var moneyWanStr=String.format("%.6f", total)
                    creatMakeInvoiceProductAdapter.moreMoney = moneyWanStr
                    dialog.dismiss()
                }
            }

            override fun clickDelegateButton(index: Int, item: AddInvoiceProductModel) {
                // The index is the position in addInvoiceProductList, counting the header at 0, so
                // removing it drops exactly the tapped row. The total is then recomputed the same
                // way as when adding.
                addInvoiceProductList.removeAt(index)
                creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                var total=0.0
                addInvoiceProductList.forEach {
                    if(it.isProductHeader==false){
                        total+=it.amount.toString().toDouble()
                    }
                }
                var moneyWanStr=String.format("%.6f", total)
                creatMakeInvoiceProductAdapter.moreMoney = moneyWanStr
            }

            // Opens the line-item dialog prefilled with the tapped item's values. Validation is
            // the same as for adding.
            override fun clickEditeButton(index: Int, item: AddInvoiceProductModel) {
                var contentView= LayoutInflater.from(this@EditeCreatProjectInvoiceActivity).inflate(R.layout.ch_add_invoice_project_view,null)
                var dismissDialog=contentView?.findViewById<TextView>(R.id.dismissDialog)
                var sendBackButton=contentView?.findViewById<TextView>(R.id.sendBackButton)
                var inputProject=contentView?.findViewById<TextView>(R.id.inputProject)
                inputProject?.text=item.name
                var inputGuide=contentView?.findViewById<TextView>(R.id.inputGuide)
                inputGuide?.text=item.guige
                var inputUnit=contentView?.findViewById<TextView>(R.id.inputUnit)
                inputUnit?.text=item.unit
                var inputNum=contentView?.findViewById<TextView>(R.id.inputNum)
                inputNum?.text=item.num
                var inputPrice=contentView?.findViewById<TextView>(R.id.inputPrice)
                inputPrice?.text=item.price
                var inputInvoiceMoney=contentView?.findViewById<TextView>(R.id.inputInvoiceMoney)
                inputInvoiceMoney?.text=item.amount
                var inputRate=contentView?.findViewById<TextView>(R.id.inputRate)
                inputRate?.text=item.rate

                //标题前段黑色，其余部分红色
                var projectLabel=contentView?.findViewById<TextView>(2131298259)
                var inputProjectString=SpannableString(projectLabel?.text)
                inputProjectString.setSpan(ForegroundColorSpan(Color.BLACK),0,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                inputProjectString.setSpan(ForegroundColorSpan(Color.RED),4,inputProjectString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                projectLabel?.text=inputProjectString

                var invoiceMoneyLabel=contentView?.findViewById<TextView>(R.id.invoiceMoney)
                var inputInvoiceMoneyString=SpannableString(invoiceMoneyLabel?.text)
                inputInvoiceMoneyString.setSpan(ForegroundColorSpan(Color.BLACK),0,7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                inputInvoiceMoneyString.setSpan(ForegroundColorSpan(Color.RED),7,inputInvoiceMoneyString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                invoiceMoneyLabel?.text=inputInvoiceMoneyString

                var rateLabel=contentView?.findViewById<TextView>(R.id.rate)
                var inputRateString=SpannableString(rateLabel?.text)
                inputRateString.setSpan(ForegroundColorSpan(Color.BLACK),0,2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                inputRateString.setSpan(ForegroundColorSpan(Color.RED),2,inputRateString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                rateLabel?.text=inputRateString
                sendBackButton?.text="确定"

                var dialog=MaterialDialog.Builder(this@EditeCreatProjectInvoiceActivity)
                    .customView(contentView,false)
                    .cancelable(false)
                    .show()
                dismissDialog?.setOnClickListener{
                    dialog.dismiss()
                }
                sendBackButton?.setOnClickListener{
                    if(inputProject?.text?.length==0){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票项目不能为空！")
                        return@setOnClickListener
                    }
                    if(inputInvoiceMoney?.text?.length==0){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票金额不能为空！")
                        return@setOnClickListener
                    }
                    var money=inputInvoiceMoney?.text.toString()
                    if(money.isEmpty()||money=="0"){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票金额不能为0！")
                        return@setOnClickListener
                    }
                    if(money.toDoubleOrNull()==null){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"开票金额格式不正确！")
                        return@setOnClickListener
                    }
                    if(inputRate?.text?.length==0){
                        AppManager.showCommDialogMessage(this@EditeCreatProjectInvoiceActivity,"税率不能为空！")
                        return@setOnClickListener
                    }
                    // The existing item is changed in place. Removing and re-adding it at the same
                    // index keeps the row order unchanged before the total is recomputed and the
                    // adapter refreshed.
                    item.name=inputProject?.text.toString()
                    item.guige=inputGuide?.text.toString()
                    item.unit=inputUnit?.text.toString()
                    item.num=inputNum?.text.toString()
                    item.price=inputPrice?.text.toString()
                    item.amount=inputInvoiceMoney?.text.toString()
                    item.rate=inputRate?.text.toString()
                    addInvoiceProductList.removeAt(index)
                    addInvoiceProductList.add(index,item)
                    var total=0.0
                    addInvoiceProductList.forEach {
                        if(it.isProductHeader==false){
                            total+=it.amount.toString().toDouble()
                        }
                    }
                    var moneyWanStr=String.format("%.6f", total)
                    creatMakeInvoiceProductAdapter.moreMoney = moneyWanStr
                    creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
                    dialog.dismiss()
                }
            }
        })

        informationManager= LinearLayoutManager(this)
        informationManager?.orientation=RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.invoiceListView).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.invoiceListView).layoutManager=informationManager
        findViewById<RecyclerView>(R.id.invoiceListView).adapter=creatInvoiceInformationAdapter

        // Only the header row reacts to taps. A header flagged isAddInformation opens the screen
        // for adding information. Otherwise the screen for choosing from the full list opens, with
        // the client and the current type. The result returns through OnBackInformationSelectItem
        // or refreshInformationListData.
        creatInvoiceInformationAdapter.setOnItemClick(object:BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                var item=creatInvoiceInformationAdapter.dataList?.get(position)
                if(item?.isInformationHeader==true){
                    if(item?.isAddInformation==true){
                        var extras=Bundle()
                        extras.putString(Constants.CLIENT_ID,clientid.toString())
                        extras.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        extras.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        ActivityUtils.startActivity(extras,InvoiceAddInformationListActivity::class.java,0,0)
                    }else{
                        var bundle=Bundle()
                        bundle.putSerializable(Constants.INFORMATION_LIST_KEY,informationList as Serializable)
                        bundle.putString(Constants.CLIENT_ID,clientid.toString())
                        bundle.putString(Constants.INVOICE_TYPE,invoicedataMap["types"].toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle,InvoiceInformationListActivity::class.java,0,0)
                    }
                }
            }

        })


        sendManager= LinearLayoutManager(this)
        sendManager?.orientation=RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.sendListView).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.sendListView).layoutManager=sendManager
        findViewById<RecyclerView>(R.id.sendListView).adapter=creatInvoiceSendAdapter
        // Handles the address header the same way. The list screen additionally gets
        // IS_EDITE_INVOICE "yes" and this invoice's id. Picks return through
        // OnBackAddressSelectItem or refreshAddressListData.
        creatInvoiceSendAdapter.setOnItemClick(object:BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                var item=creatInvoiceSendAdapter.dataList?.get(position)
                if(item?.isSendHeader==true){
                    if(item.isAddSend){
                        var bundle=Bundle()
                        bundle.putString(Constants.CLIENT_ID,clientid.toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        ActivityUtils.startActivity(bundle,InvoiceAddAddressActivity::class.java,0,0)
                    }else{
                        var bundle=Bundle()
                        bundle.putString(Constants.CLIENT_ID,clientid.toString())
                        bundle.putString(Constants.CLIENT_NAME,findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("clientname").toString())
                        bundle.putSerializable(Constants.ADDRESS_LIST_KEY,sendList as Serializable)
                        bundle.putString(Constants.IS_EDITE_INVOICE,"yes")
                        bundle.putString(Constants.INVOICE_ID,invoiceID)
                        ActivityUtils.startActivity(bundle,InvoiceAddressListActivity::class.java,0,0)
                    }
                }
            }
        })
        getData()
        startLoad()

    }



    /**
     * If the extra is missing, String?.toString() yields the text "null", and that text is what
     * the detail request receives.
     */
    private fun getData(){
        var extras=intent.extras
        invoiceID=extras?.getString(Constants.INVOICE_ID).toString()
    }


    /**
     * Runs the checks in a fixed order. Each failure shows a message and returns before any
     * request is sent. When all checks pass, it builds three payloads: the invoice map, one map
     * per selected product, and one map per line item.
     */
    fun addInvoiceDataWithType(rightType:String){
        var status=findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
        if(!TextUtils.isEmpty(status)){
            AppManager.showCommDialogMessage(this,status)
            return
        }

        // Address is required unless the type id is "2" or "4". A size of 1 means the adapter
        // holds only its header row.
        if(invoicedataMap["types"] != "2" && invoicedataMap["types"] != "4"){
            if(creatInvoiceSendAdapter.dataList?.size==1){
                AppManager.showCommDialogMessage(this,"请选择寄送信息！")
                return
            }
        }


        // A size of 1 here means only the footer row is present. A null dataList fails the
        // comparison, so this check passes in that case.
        if(creatInvoiceNewProductAdapter.dataList?.size==1){
            AppManager.showCommDialogMessage(this,"请选择产品！")
            return
        }
        if(creatInvoiceInformationAdapter.dataList?.size==1){
            AppManager.showCommDialogMessage(this,"请选择发票信息！")
            return
        }

        // Adds up the amounts of every non-header line item as BigDecimal. A null amount makes the
        // running total null, which never equals the product total below.
        var total:BigDecimal?=BigDecimal.ZERO
        var count=addInvoiceProductList.size
        if(count>0){
            for (index in 0 until count){
                var data=addInvoiceProductList[index]
                if(data.isProductHeader==false){
                    total=data.amount?.toDouble()?.toBigDecimal()?.add(total!!)
                }
            }
        }
        // The line items must add up exactly to the total of the selected products. Both sides are
        // parsed as BigDecimal and compared by value, so for example "1.500000" and "1.5" match.
        var moreTotal=creatInvoiceNewProductAdapter.moreMoney?.toBigDecimal()
        // moreTotal is null when no product total was ever set, for example when the loaded
        // invoice had no products; the message is then shown.
        if(total==null||moreTotal==null||total.compareTo(moreTotal)!=0){
            AppManager.showCommDialogMessage(this,"添加开票项目的开票金额必须等于所选项目的开票金额！")
            return
        }

        getSaveData()
        invoicedataMap["contractnum"]=""
        // Amount, department and remark are read from the form at the moment of saving. The amount
        // is the value last written by setTotalMoney or refreshComplete.
        invoicedataMap["iamount"]=findViewById<DetailBodyEditView>(R.id.detailBodyView).getData().get("iamount").toString()
        invoicedataMap["idepartment"]=findViewById<DetailBodyEditView>(R.id.detailBodyView).getData().get("idepartment").toString()
        invoicedataMap["iremark"]=findViewById<DetailBodyEditView>(R.id.detailBodyView).getData().get("iremark").toString()
        // Index 1 is the one entry after the header. The information adapter never holds more than
        // that entry.
        invoicedataMap["invoicemsgid"]=creatInvoiceInformationAdapter.dataList?.get(1)?.id.toString()
        invoicedataMap["invoiceid"]=invoiceID.toString()

        invoicedataMap["proid"]=projectid.toString()

        // Whether an address id is sent depends on the full address list. Index 1 of the adapter
        // is the single address row shown after the header. "0" is sent when the client has no
        // address.
        if(sendList.size>=1){
            invoicedataMap["addrid"]=creatInvoiceSendAdapter.dataList?.get(1)?.id.toString()
        }else{
            invoicedataMap["addrid"]="0"
        }

        // "save" sends isapprove "0"; any other value, as used by the submit button, sends "1".
        if(rightType=="save"){
            invoicedataMap["isapprove"]="0"
        }else{
            invoicedataMap["isapprove"]="1"
        }

        invoicedataList.add(invoicedataMap)
        var itemList=ArrayList<HashMap<String, Any>>()
        // Builds one map per selected product. this_invoice_money is taken from input_money, the
        // amount entered or loaded for this invoice.
        var selectCount=selectProductList.size

        if(selectCount>0){
            for (index in 0 until selectCount){
                var product=selectProductList[index]
                var productMap=HashMap<String, Any>()
                productMap["type_id"]=product.id.toString()
                productMap["type"]=product.type.toString()
                productMap["name"]=product.name.toString()
                productMap["invoice_money"]=product.invoice_money.toString()
                productMap["noinvoice_money"]=product.noinvoice_money.toString()
                productMap["this_invoice_money"]=product.input_money.toString()

                var thisInvoiceMoney=product.input_money.toString()
                // Stops the whole save when a product's amount is the text "0" or "0." followed by
                // one to six zeros. Earlier products were already checked, but nothing has been
                // sent.
                if(thisInvoiceMoney=="0"
                    || thisInvoiceMoney=="0.0"
                    || thisInvoiceMoney=="0.00"
                    || thisInvoiceMoney=="0.000"
                    || thisInvoiceMoney=="0.0000"
                    || thisInvoiceMoney=="0.00000"
                    || thisInvoiceMoney=="0.000000"
                ){
                    AppManager.showCommDialogMessage(this,"本次开票金额不能为0！")
                    return
                }
                itemList.add(productMap)
            }
        }

        //invoice_item show list  name guige  unit num price amount  rate
        var invoice_item=ArrayList<HashMap<String, Any>>()
        // Only non-header line items are sent. Null fields become empty strings.
        if(count>0){
            for (index in 0 until count){
                var data=addInvoiceProductList[index]
                if(data.isProductHeader==false){
                    var dataMap=HashMap<String, Any>()
                    dataMap["name"]=data.name?:""
                    dataMap["guige"]=data.guige?:""
                    dataMap["num"]=data.num?:""
                    dataMap["price"]=data.price?:""
                    dataMap["amount"]=data.amount?:""
                    dataMap["rate"]=data.rate?:""
                    dataMap["unit"]=data.unit?:""
                    invoice_item.add(dataMap)
                }
            }
        }
        // The request wraps the current invoicedataMap alone in a new list, together with the
        // product and line-item lists.
        var invoiceList=ArrayList<HashMap<String, Any>>()
        invoiceList.add(invoicedataMap)
        creatInvoiceViewModel.updateInvoiceData(invoiceList,itemList,invoice_item)
    }
    fun getSaveData():HashMap<String, Any>{
       return findViewById<DetailBodyEditView>(R.id.detailBodyView).getData()
    }

    /**
     * Set by the product adapter callback just before setTotalMoney, which requires it to be
     * non-null.
     */
    var selectItem:InvoiceSelectNewProductModel?=null
    var selectIndex=0


    /**
     * Requests the type list and the invoice detail. Their answers arrive separately, in
     * loadComplete and refreshComplete(t).
     */
    override fun startLoad() {
        creatInvoiceViewModel.getInvoiceType()
        creatInvoiceViewModel.getContractAndProjectInvoiceEditeData(invoiceID)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_creat_contract_invoice_add
    }

    private fun setTotalMoney(){
        // tempList is the same list object as productList, so the assignment below changes
        // productList itself.
        var tempList=productList
        // selectIndex must be below productList.size; the footer position productList.size would
        // throw IndexOutOfBoundsException.
        tempList[selectIndex]=selectItem!!
        var selectTempList=ArrayList<InvoiceSelectNewProductModel>()
        tempList.forEach {
            if(it.isChecked){
                // Checked products are copied into new models, so later edits to productList
                // entries do not change selectProductList.
                var temp=InvoiceSelectNewProductModel()
                temp.id=it.id
                temp.type=it.type
                temp.name=it.name
                temp.invoice_money=it.invoice_money
                temp.noinvoice_money=it.noinvoice_money
                temp.input_money=it.input_money
                selectTempList.add(temp)
            }
        }
        // If no product is checked, selectProductList becomes empty and both totals become "0".
        selectProductList=selectTempList
        var total=0.0
        selectTempList.forEach {
            total+=it.input_money.toString().toDouble()
        }
        var moneyWanStr=String.format(Locale.US, "%.6f", total)
        if(selectTempList.size==0){
            moneyWanStr= "0"
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyWanStr)

        creatInvoiceNewProductAdapter.moreMoney = moneyWanStr

        var count=productList.size
        // The product adapter list has a footer row appended after the products, so position
        // productList.size is the footer that shows the total. It is only refreshed when that
        // position has a bound view holder.
        var itemView=findViewById<RecyclerView>(R.id.productListView).findViewHolderForAdapterPosition(count)
        if(itemView!=null){
            creatInvoiceNewProductAdapter.notifyItemChanged(count)
        }
    }


    /**
     * Fills the whole screen from the saved invoice. Null ids become the text "null" through
     * toString.
     */
    override fun refreshComplete(t: EditeInvoiceNewDetailEntity?) {
        clientid=t?.invoicedata?.clientid.toString()
        projectid=t?.invoicedata?.pro_id.toString()
        invoicemsg=t?.invoicedata?.invoicemsg.toString()
        // Round-trips invoicedata through JSON into a map, so fields such as project_name and
        // fptype can be read by key.
        var peoject=JSONExtension.parseMap(JSONExtension.toJSONString(t?.invoicedata))

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("peojectname",peoject.get("project_name").toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname",peoject.get("client_name").toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",peoject.get("iamount").toString())
        // The type id is kept both in types and in invoicedataMap["types"], which the save checks
        // and the information reloads read.
        types=peoject.get("types").toString()
        invoicedataMap["types"]=types.toString()

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("invoicetype",peoject.get("fptype").toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("idepartment",peoject.get("idepartment").toString())
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iremark",peoject.get("iremark").toString())

        productList.clear()
        var invoiceProduct=t?.invoice_productdata
        var selectProduct=ArrayList<InvoiceSelectNewProductModel>()
        // Each loaded product is added as the same instance to both productList and selectProduct.
        invoiceProduct?.forEach {
            var project=InvoiceSelectNewProductModel()
            project.id=it?.id
            project.name=it?.name
            project.invoice_money=it?.invoice_money
            project.input_money=it?.invoice_money
            project.this_invoice_money=it?.this_invoice_money
            project.noinvoice_money=it?.noinvoice_money
            project.type=it?.type
            project.type_name=it?.type_name
            project.num=it?.num
            project.amount=it?.amount
            productList.add(project)
            selectProduct.add(project)
        }

        var invoiceProductList=t?.invoicedata_item

        // The header marker is added before the loaded line items so that it sits at index 0.
        var pItem=AddInvoiceProductModel()
        pItem.isProductHeader=true
        addInvoiceProductList.add(pItem)
        invoiceProductList?.forEach {
            var item=AddInvoiceProductModel()
            item.name=it?.name
            item.guige=it?.guige
            item.rate=it?.rate
            item.amount=it?.amount
            item.num=it?.num
            item.unit=it?.unit
            item.price=it?.price

            addInvoiceProductList.add(item)
        }
        var selectCount=selectProduct.size
        // The product and line-item adapters are filled only when the invoice has products;
        // otherwise both keep their earlier data.
        if(selectCount!=0){
            var temp=ArrayList<InvoiceSelectNewProductModel>()
            for (index in 0 until selectCount){
                var item=selectProduct[index]
                // Each loaded product starts checked, with the amount of this invoice
                // (this_invoice_money) as its editable input_money.
                item.input_money=item.this_invoice_money
                item.isChecked=true
                temp.add(item)
                selectProductList.add(item)
            }
            // The footer goes last, so its adapter position equals productList.size, the position
            // setTotalMoney refreshes.
            var item=InvoiceSelectNewProductModel()
            item.isProductFooter=true
            temp.add(item)
            // Sums the loaded amounts. For example, 2.5 and 0.5 give "3.000000". Both adapters
            // receive the same string, so an unedited invoice passes the total check on save.
            var total=0.0
            temp.forEach {
                if(!it.isProductFooter){
                    total+=it.input_money.toString().toDouble()
                }
            }
            var moneyWanStr=String.format(Locale.US, "%.6f", total)
            if(temp.size == 0){
                moneyWanStr= "0"
            }
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("iamount",moneyWanStr)

            creatInvoiceNewProductAdapter.moreMoney = moneyWanStr


            creatInvoiceNewProductAdapter.isEdite = true
            creatInvoiceNewProductAdapter.setDataList(temp)

            creatMakeInvoiceProductAdapter.moreMoney = moneyWanStr
            creatMakeInvoiceProductAdapter.setDataList(addInvoiceProductList)
        }


        var invoiceInformationList=t?.invoicedata_msgshot


        informationList.clear()
        // invoicedata_msgshot must be a non-null ArrayList, or this cast throws. The field then
        // refers to the server's list itself.
        informationList=invoiceInformationList as ArrayList<InvoiceSelectInformationModel>
        // This local list shadows the field for the rest of the method. Only the header and the
        // entry whose id equals invoicemsg reach the adapter. For example, three entries where
        // invoicemsg is "12" show the header and entry "12". If nothing matches, only the header
        // shows, with isAddInformation false.
        var informationList=ArrayList<InvoiceSelectInformationModel>()
        var header=InvoiceSelectInformationModel()
        header.isInformationHeader=true

        var count=invoiceInformationList?.size ?:0

        if(invoiceInformationList?.size==0){
            header.isAddInformation=true
        }else{
            header.isAddInformation=false
        }
        informationList.add(header)

        if(invoiceInformationList?.size==0){
            creatInvoiceInformationAdapter.setDataList(informationList)
        }else{
            if(count>0){
                for (index in 0 until count){
                    var data=invoiceInformationList?.get(index)
                    if(data!!.id==this.invoicemsg){
                        informationList.add(data!!)
                    }
                }
            }
            creatInvoiceInformationAdapter.setDataList(informationList)
        }

        var invoiceSendList=t?.invoicedata_addrshot

        sendList.clear()
        // Same cast rule as for information. The local sendList below shadows the field.
        sendList=invoiceSendList as ArrayList<InvoiceSelectSendModel>
        var sendList=ArrayList<InvoiceSelectSendModel>()
        var webHeader=InvoiceSelectSendModel()
        webHeader.isSendHeader=true

        var sendCount=invoiceSendList?.size ?:0

        if(invoiceSendList?.size==0){
            webHeader.isAddSend=true
        }else{
            webHeader.isAddSend=false
        }
        sendList.add(webHeader)

        if(invoiceSendList?.size==0){
            creatInvoiceSendAdapter.setDataList(sendList)
        }else{
            if(sendCount>0){
                for (index in 0 until sendCount){
                    var data=invoiceSendList?.get(index)
                    // Only the first address is shown after the header, whatever its id.
                    if(index==0){
                        sendList.add(data!!)
                    }
                }
            }
            creatInvoiceSendAdapter.setDataList(sendList)
        }
    }

    /**
     * A failed detail load leaves the form as initView built it.
     */
    override fun refreshFail(t: String?) {
    }

    /**
     * Posts OnBackRefreshInvoiceList so that a subscribed invoice list can reload, then closes
     * this screen.
     */
    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this,"添加成功")
        EventBus.getDefault().post(Event.OnBackRefreshInvoiceList())
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    /**
     * Receives an information list, such as the one requested after a type change. The field keeps
     * every entry, while the adapter gets the header and only the first entry. An empty list flags
     * the header isAddInformation. Each element must be an InvoiceSelectInformationModel, or the
     * cast throws.
     */
    override fun refreshListComplete(list: List<Any?>?) {
        informationList.clear()
        list?.forEach {
            informationList.add(it as InvoiceSelectInformationModel)
        }

        var informationList=ArrayList<InvoiceSelectInformationModel>()
        var header=InvoiceSelectInformationModel()
        header.isInformationHeader=true

        var count=list?.size ?:0

        if(list?.size==0){
            header.isAddInformation=true
        }else{
            header.isAddInformation=false
        }
        informationList.add(header)


        if(list?.size==0){
            creatInvoiceInformationAdapter.setDataList(informationList)
        }else{
            if(count>0){
                for (index in 0 until count){
                    if(index==0){
                        informationList!!.add(list?.get(index) as InvoiceSelectInformationModel)
                    }
                }
            }
            creatInvoiceInformationAdapter.setDataList(informationList)
        }
    }

    /**
     * Address counterpart of refreshListComplete. The field keeps all addresses, while the adapter
     * shows the header and the first address. An empty list flags the header isAddSend.
     */
    override fun refreshComplete(list: List<Any?>?) {
        sendList.clear()
        list?.forEach {
            sendList.add(it as InvoiceSelectSendModel)
        }

        var sendList=ArrayList<InvoiceSelectSendModel>()
        var webHeader=InvoiceSelectSendModel()
        webHeader.isSendHeader=true

        var count=list?.size ?:0

        if(list?.size==0){
            webHeader.isAddSend=true
        }else{
            webHeader.isAddSend=false
        }
        sendList.add(webHeader)

        if(list?.size==0){
            creatInvoiceSendAdapter.setDataList(sendList)
        }else{
            if(count>0){
                for (index in 0 until count){
                    if(index==0){
                        sendList!!.add(list?.get(index) as InvoiceSelectSendModel)
                    }
                }
            }

            creatInvoiceSendAdapter.setDataList(sendList)
        }
    }

    /**
     * Types are appended in the order received; the type dialog relies on this order for both
     * names and ids.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        t?.data?.forEach {
            invoiceTypeList.add(it)
        }
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Replaces the information rows with a new header and the picked item. event.item must be
     * non-null. The full informationList field is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackInformationSelectItem(event: Event.OnBackInformationSelectItem){

        var informationList=ArrayList<InvoiceSelectInformationModel>()
        var header=InvoiceSelectInformationModel()
        header.isInformationHeader=true
        informationList.add(header)

        informationList!!.add(event?.item!!)
        creatInvoiceInformationAdapter.setDataList(informationList)
    }
    /**
     * Replaces the address rows with a new header and the picked address. event.item must be
     * non-null, and the sendList field is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackAddressSelectItem(event: Event.OnBackAddressSelectItem){
        var sendList=ArrayList<InvoiceSelectSendModel>()
        var webHeader=InvoiceSelectSendModel()
        webHeader.isSendHeader=true
        sendList.add(webHeader)

        sendList!!.add(event?.item!!)
        creatInvoiceSendAdapter.setDataList(sendList)
    }


    /**
     * Reloads information for the current client and type; the answer replaces the information
     * rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event: Event.refreshInformationListData){
        creatInvoiceViewModel.getInvoiceMsgData(clientid.toString(),invoicedataMap["types"].toString())
    }

    /**
     * Reloads addresses for the current client; the answer replaces the address rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData){
        creatInvoiceViewModel.getInfomationAddressData(clientid.toString())
    }

    companion object{
        private const val PRODUCT_SELECT=1
    }
}
