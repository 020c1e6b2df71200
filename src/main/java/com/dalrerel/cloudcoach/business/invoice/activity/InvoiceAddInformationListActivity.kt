/*
 * Shows a form for adding invoice details for a customer and submits it through
 * CreatInvoiceViewModel. The intent supplies the customer id, customer name and invoice type, and
 * the invoice type decides which rows the form contains. Choosing a title type in a dialog clears
 * the form and rebuilds it in a personal or company layout. On confirm, required fields are
 * checked, every value is copied into the view model, and addInvoiceMsg is called; the AddView
 * callbacks then show an error or post a refresh event and close the screen.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_invoice_add_information_list_activity.*
import org.greenrobot.eventbus.EventBus

/**
 * 为客户添加发票信息
 */
class InvoiceAddInformationListActivity : BaseActivity(), AddView {

    /**
     * Index of the chosen entry in R.array.invoice_type. It preselects that entry in the dialog
     * and is sent as the type. It starts at 0, so the first entry is preselected before any
     * choice.
     */
    var invoiceTypeWhich = 0
    var clientID: String? = ""
    var clientName: String? = ""
    /**
     * Invoice type from the intent. The form builders compare it with "1" to "4" to decide which
     * email and bank rows appear and whether they are required.
     */
    var invoiceType: String? = ""
    override fun initView(savedInstanceState: Bundle?) {
        backButton.setVisibility(View.VISIBLE)
        titleBar.setText("添加发票信息")
        backButton.setOnClickListener { finish() }
        filterImageView.setVisibility(View.GONE)
        rightButton.setVisibility(View.VISIBLE)
        rightButton.text = "确定"

        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            // A non-empty message from checkMustFill blocks submission and is shown in a dialog
            // instead.
            val message = detailBodyView.checkMustFill()
            if (!TextUtils.isEmpty(message)) {
                AppManager.showCommDialogMessage(this, message)
            } else {
                creatInvoiceViewModel.clientid = clientID
                creatInvoiceViewModel.type = invoiceTypeWhich.toString()
                creatInvoiceViewModel.title = detailBodyView.getValue("title").toString()
                creatInvoiceViewModel.taxpayernum = detailBodyView.getValue("taxpayernum").toString()
                creatInvoiceViewModel.bank = detailBodyView.getValue("bank").toString()
                creatInvoiceViewModel.banknum = detailBodyView.getValue("banknum").toString()
                creatInvoiceViewModel.bankaddr = detailBodyView.getValue("bankaddr").toString()
                creatInvoiceViewModel.tal = detailBodyView.getValue("tal").toString()
                creatInvoiceViewModel.msgremark = detailBodyView.getValue("msgremark").toString()
                creatInvoiceViewModel.email = detailBodyView.getValue("email").toString()
                // invoiceType is a String?, so a missing extra is sent as the text "null" rather
                // than an empty value.
                creatInvoiceViewModel.types = invoiceType.toString()
                creatInvoiceViewModel.addInvoiceMsg()
            }
        }
        // Each row carries its FieldDescEntity as the view tag. Only the "type" row opens a
        // picker; taps on other rows do nothing here.
        detailBodyView.setOnClickListener { v ->
            val entity = v.tag as FieldDescEntity
            if (entity.filedName == "type") {
                val list = ArrayList<String>()
                val temp = resources.getStringArray(R.array.invoice_type)
                for (aTemp in temp) {
                    list.add(aTemp)
                }
                MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择开票类型")
                        .items(list)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(invoiceTypeWhich) { dialog, view, which, text ->
                            invoiceTypeWhich = which
                            // The builder called next clears the form and sets "type" again from
                            // the same text. Any values typed so far are lost, except the customer
                            // name and the type.
                            detailBodyView.setValue("type", text.toString())
                            // Only the "个人" entry gives the short personal form. Any other entry,
                            // including ones added to the array later, gives the company form.
                            if (text.toString() == "个人") {
                                addPersonView(text.toString())
                            } else {
                                addCompanyView(text.toString())
                            }
                            false
                        }
                        .build()
                        .show()
            }
        }
        // getData has to run before the first form is built, because addCompanyView reads
        // invoiceType and clientName. The first layout is the company form with no title type
        // selected.
        getData()
        addCompanyView("")
    }

    //获取上个页面带过来的参数
    private fun getData() {
        // With no extras, all three fields keep their "" defaults. The company form then shows no
        // email or bank rows.
        if (null != this.intent.extras) {
            invoiceType = this.intent.extras!!.getString(Constants.INVOICE_TYPE)
            clientName = this.intent.extras!!.getString(Constants.CLIENT_NAME)
            clientID = this.intent.extras!!.getString(Constants.CLIENT_ID)
            // This value is set before any rows exist. The form builders clear the view and set
            // the customer name again themselves.
            detailBodyView.setValue("clientname", clientName)
        }
    }

    /**
     * Builds the personal layout: customer name, title type, title, an email row that is required
     * only for invoice types "2" and "4", and an optional remark.
     */
    private fun addPersonView(type: String) {
        detailBodyView.clear()
        detailBodyView.addItem("clientname", "客户名称", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.setValue("clientname", clientName)

        detailBodyView.addItem("type", "抬头类型", "请选择", true, DetailBodyEditView.Type.OBJECT)
        // An empty string means no title type has been picked yet, so the row keeps its "请选择"
        // hint.
        if (type != "") {
            detailBodyView.setValue("type", type)
        }
        detailBodyView.addItem("title", "开票抬头", "请输入", true, DetailBodyEditView.Type.TEXT)

        if (invoiceType == "2" || invoiceType == "4") {
            detailBodyView.addItem("email", "电子邮箱", "请输入", true, DetailBodyEditView.Type.TEXT)
        }

        detailBodyView.addItem("msgremark", "备注", "请输入", false, DetailBodyEditView.Type.TEXT)
        detailBodyView.hideMoreButton()
    }

    /**
     * Builds the company layout. It adds a taxpayer number and the four bank rows. For invoice
     * type "1" the bank rows are required; for "2", "3" and "4" they are optional; for any other
     * value they are left out. For example, with "2" the form gets a required email row and four
     * optional bank rows.
     */
    private fun addCompanyView(type: String) {
        detailBodyView.clear()
        detailBodyView.addItem("clientname", "客户名称", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.setValue("clientname", clientName)

        detailBodyView.addItem("type", "抬头类型", "请选择", true, DetailBodyEditView.Type.OBJECT)
        if (type != "") {
            detailBodyView.setValue("type", type)
        }
        detailBodyView.addItem("title", "开票抬头", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("taxpayernum", "纳税识别号", "请输入", true, DetailBodyEditView.Type.TEXT)
        if (invoiceType == "2" || invoiceType == "4") {
            detailBodyView.addItem("email", "电子邮箱", "请输入", true, DetailBodyEditView.Type.TEXT)
        }
        if (invoiceType == "1") {
            detailBodyView.addItem("bank", "开户银行", "请输入", true, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("banknum", "开户账户", "请输入", true, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("bankaddr", "开票地址", "请输入", true, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("tal", "电话", "请输入", true, DetailBodyEditView.Type.TEXT)
        } else if (invoiceType == "3") {
            detailBodyView.addItem("bank", "开户银行", "请输入", false, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("banknum", "开户账户", "请输入", false, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("bankaddr", "开票地址", "请输入", false, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("tal", "电话", "请输入", false, DetailBodyEditView.Type.TEXT)
        } else if (invoiceType == "4" || invoiceType == "2") {
            detailBodyView.addItem("bank", "开户银行", "请输入", false, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("banknum", "开户账户", "请输入", false, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("bankaddr", "开票地址", "请输入", false, DetailBodyEditView.Type.TEXT)
            detailBodyView.addItem("tal", "电话", "请输入", false, DetailBodyEditView.Type.TEXT)
        }

        detailBodyView.addItem("msgremark", "备注", "请输入", false, DetailBodyEditView.Type.TEXT)
        detailBodyView.hideMoreButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_add_information_list_activity
    }

    /**
     * Shows the failure text from the view model in a common dialog. The form stays open so the
     * user can correct it.
     */
    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Posts the refresh event so screens listening for it can reload their invoice information,
     * then closes this screen.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.refreshInformationListData())
        finish()
    }

    /**
     * Created on first access, which is the first confirm tap that passes validation. This
     * activity is passed in so the view model can report back through AddView.
     */
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)

    }
}
