/*
 * Shows one stored invoice-information record, passed in through the intent extras, as an editable
 * form, and lets the user save changes to it or delete it. initView first reads the extras through
 * getData. It then builds the form in DetailBodyEditView through addPersonView or addCompanyView,
 * depending on the record's type. Choosing a different header type in the dialog rebuilds the form
 * the same way. Save and delete copy values into CreatInvoiceViewModel and call its update or
 * delete method. The activity passes itself to that view model and implements AddView, whose
 * callbacks either refresh the list and close the screen or show an error dialog.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import org.greenrobot.eventbus.EventBus

class InvoiceEditeInformationDetailActivity : BaseActivity(), AddView {

    /**
     * Record being edited, set from the extras in getData. Its id and clientid go to the view
     * model, and its fields, turned into a map, prefill the form.
     */
    var itemModel: InvoiceSelectInformationModel? = null
    var clientID = ""
    var clientName = ""
    /**
     * Invoice type read from the extras. Nullable because Bundle.getString can return null.
     * addCompanyView uses it to pick the email and bank fields, and save sends it as types. If it
     * is null, no bank branch matches and toString yields "null".
     */
    var invoiceType: String? = ""
    /**
     * Index of the last choice in the header type dialog, preselected when the dialog opens again.
     * It starts at 0 whatever the record's own type is.
     */
    var invoiceTypeWhich = 0


    /**
     * Created on first use with this activity, so the delete and save handlers share one instance
     * and the fields set on it.
     */
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    /**
     * Posts a refresh event before closing so that the list screen can reload without this
     * record's old values.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.refreshInformationListData())
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }


    /**
     * Order matters: getData must run before the form is built, because addCompanyView reads
     * invoiceType and both builders prefill from itemModel.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "添加发票信息"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "删除"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // With a null itemModel, Kotlin's toString on null sends the literal string "null" as
            // id and clientid.
            creatInvoiceViewModel.id = itemModel?.id.toString()
            creatInvoiceViewModel.clientid = itemModel?.clientid.toString()
            creatInvoiceViewModel.deleteInvoiceMsg()
        }

        // The click listener sits on the whole form view, and the clicked field is read from the
        // tag. The cast fails if the tag is not a FieldDescEntity. Only the "type" field reacts.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener { v ->
            val model = v.tag as FieldDescEntity
            when (model.filedName) {
                "type" -> {
                    val list: MutableList<CharSequence?> = ArrayList()
                    val ladder = resources.getStringArray(R.array.invoice_type)
                    for (str in ladder) {
                        list.add(str)
                    }
                    MaterialDialog.Builder(this).cancelable(false).run {
                        title("请选择开票类型")
                        items(list)
                        negativeText("取消")
                        // Example: picking "个人" sets type "0" and rebuilds the personal form,
                        // while any other item text sets "1" and rebuilds the company form. Either
                        // rebuild clears the fields and re-applies the saved record values, so
                        // anything typed since then is replaced.
                        itemsCallbackSingleChoice(invoiceTypeWhich) { dialog, itemView, which, text ->
                            invoiceTypeWhich = which
                            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("type", text.toString())
                            if (text.toString() == "个人") {
                                creatInvoiceViewModel.type = "0"
                                addPersonView(text.toString())
                            } else {
                                creatInvoiceViewModel.type = "1"
                                addCompanyView(text.toString())
                            }
                            false

                        }

                        build().show()
                    }
                }

            }
        }

        getData()

        // Type "1" gives the company form. Any other value, including a null record or type, falls
        // to the personal form.
        if (itemModel?.type == "1") {
            addCompanyView("公司")
        } else {
            addPersonView("个人")
        }
        // When the record or its type is null, the view model receives the string "null", not a
        // null value.
        creatInvoiceViewModel.type = itemModel?.type ?: null.toString()
        findViewById<Button>(R.id.saveButton).setOnClickListener {
            // checkMustFill returns a message when a required field is empty, and saving goes
            // ahead only when that message is empty.
            val check = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
            if (!TextUtils.isEmpty(check)) {
                AppManager.showCommDialogMessage(this, check)
            } else {
                creatInvoiceViewModel.clientid = itemModel?.clientid.toString()
                // Every key is read whatever the current layout is, so keys the form lacks are
                // also read: the bank keys in the personal form, or email for company types other
                // than "2" and "4". Whatever getValue returns for them goes through toString.
                creatInvoiceViewModel.title = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("title").toString()
                creatInvoiceViewModel.taxpayernum = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taxpayernum").toString()
                creatInvoiceViewModel.bank = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("bank").toString()
                creatInvoiceViewModel.banknum = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("banknum").toString()
                creatInvoiceViewModel.bankaddr = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("bankaddr").toString()
                creatInvoiceViewModel.tal = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("tal").toString()
                creatInvoiceViewModel.msgremark = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("msgremark").toString()
                creatInvoiceViewModel.email = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("email").toString()
                // Sends the type taken from the extras, not the header type chosen in the dialog,
                // which goes to type instead.
                creatInvoiceViewModel.types = invoiceType.toString()
                creatInvoiceViewModel.id = itemModel?.id.toString()

                creatInvoiceViewModel.updateInvoiceMsg()

            }
        }
    }

    /**
     * Builds the personal form: client name, header type, title, required email and optional
     * remark. It then overlays the record's values by key.
     */
    private fun addPersonView(type: String) {

        findViewById<DetailBodyEditView>(R.id.detailBodyView).clear()
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("clientname", "客户名称", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname", clientName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("type", "抬头类型", "请选择", true, DetailBodyEditView.Type.OBJECT)
        if (type != "") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("type", type)
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("title", "开票抬头", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("email", "电子邮箱", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("msgremark", "备注", "请输入", false, DetailBodyEditView.Type.TEXT)




        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()

        // Serialising the record to JSON and parsing it back gives a key-to-value map, whose keys
        // match the field names passed to addItem.
        val dataDic = JSONExtension.parseMap(JSONExtension.toJSONString(itemModel))

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(dataDic)
        // Re-applies the label after the map, because the record's own type value, for example
        // "1", may share the "type" key and replace the label.
        if (type != "") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("type", type)
        }

    }

    /**
     * Builds the company form, with fields that depend on invoiceType. Example: "2" or "4" adds a
     * required email and optional bank fields, "3" adds optional bank fields without email, and
     * "1" makes the four bank fields required.
     */
    private fun addCompanyView(type: String) {

        findViewById<DetailBodyEditView>(R.id.detailBodyView).clear()
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("clientname", "客户名称", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname", clientName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("type", "抬头类型", "请选择", true, DetailBodyEditView.Type.OBJECT)
        if (type != "") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("type", type)
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("title", "开票抬头", "请输入", true, DetailBodyEditView.Type.TEXT)

        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("taxpayernum", "纳税识别号", "请输入", true, DetailBodyEditView.Type.TEXT)

        // Types "2" and "4" are the only company types that get an email field.
        if (invoiceType == "2" || invoiceType == "4") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("email", "电子邮箱", "请输入", true, DetailBodyEditView.Type.TEXT)
        }


        // bank fields are mandatory only for invoice type "1"
        if (invoiceType == "1") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("bank", "开户银行", "请输入", true, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("banknum", "开户账户", "请输入", true, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("bankaddr", "开票地址", "请输入", true, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("tal", "电话", "请输入", true, DetailBodyEditView.Type.TEXT)
        } else if (invoiceType == "3") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("bank", "开户银行", "请输入", false, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("banknum", "开户账户", "请输入", false, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("bankaddr", "开票地址", "请输入", false, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("tal", "电话", "请输入", false, DetailBodyEditView.Type.TEXT)
        } else if (invoiceType == "4" || invoiceType == "2") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("bank", "开户银行", "请输入", false, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("banknum", "开户账户", "请输入", false, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("bankaddr", "开票地址", "请输入", false, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("tal", "电话", "请输入", false, DetailBodyEditView.Type.TEXT)
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("msgremark", "备注", "请输入", false, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()

        // Prefills after all fields exist, so that every key has a field to land in.
        val dataDic = JSONExtension.parseMap(JSONExtension.toJSONString(itemModel))

        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(dataDic)
        // Sets the label again after the map for the same reason as in addPersonView.
        if (type != "") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("type", type)
        }
    }

    /**
     * Without extras nothing is set, itemModel stays null and the later toString calls send
     * "null".
     */
    private fun getData() {
        val bundle = intent.extras
        bundle?.let {

            val model = it.getSerializable(Constants.INFORMATION_LIST_KEY)

            // Casting to the non-null type throws if the extra is missing or of another class.
            itemModel = model as InvoiceSelectInformationModel

            invoiceType = it.getString(Constants.INVOICE_TYPE)

            val dataDic = JSONExtension.parseMap(JSONExtension.toJSONString(itemModel))

            // Fills whatever fields the layout holds at this point. The form built right after
            // clears them and applies the same map again.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(dataDic)


        }

    }

    /**
     * Layout for this screen. It must contain every id looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_detail_information_activity
    }
}
