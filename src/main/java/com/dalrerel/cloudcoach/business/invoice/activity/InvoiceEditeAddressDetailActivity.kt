/*
 * Edits or deletes one invoice send-to address. getData reads the selected address model, the
 * invoice id and the edit flag from the intent extras. addPersonView then builds the form rows and
 * fills them from that model. Tapping the address-type row opens a single-choice dialog. Tapping
 * the send-address row asks AddressViewModel for region data, which returns through onSuccess as a
 * three-level picker that records the province, city and area ids. Save and delete copy the
 * collected values into CreatInvoiceViewModel, and onAddSuccess, the AddView callback, posts a
 * refresh event and closes the screen.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_invoice_edite_detail_information_activity.*
import org.greenrobot.eventbus.EventBus

class InvoiceEditeAddressDetailActivity : BaseActivity(), AddView, AddressView<Any?> {

    /**
     * The address being edited, read from the extras in getData; its id and clientid are sent on
     * both save and delete.
     */
    var itemModel: InvoiceSelectSendModel? = null

    var clientID: String? = ""
    var clientName: String? = ""

    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    /**
     * Index of the chosen address type: it preselects the dialog and is sent as addrtype on save.
     * addPersonView sets it to 0 for a home address and 1 otherwise.
     */
    var invoiceTypeWhich = 0

    protected val addressViewModel: AddressViewModel by lazy {
        AddressViewModel(this)
    }

    /**
     * These three start from the model's ids in getData and are replaced whenever the region
     * picker is confirmed; save sends whatever they hold then.
     */
    var provinceid: String? = ""
    var cityid: String? = ""
    var areaid: String? = ""
    private var areaName: String? = null

    /**
     * Only the exact text "yes" routes save to editeUpdateAddressMsg together with invoiceID; any
     * other value, null included, uses updateAddressMsg.
     */
    var isEditeInvoice: String? = ""
    var invoiceID: String? = ""


    /**
     * The three lists are parallel: options2Items[i] holds the cities of province i, and
     * options3Items[i][j] holds the areas of that city. For example, selections 2, 0 and 5 read
     * options1Items[2], options2Items[2][0] and options3Items[2][0][5]. The casts expect
     * AddressBeanData and its CityBean and AreaBean types. A new picker is built and shown on each
     * call.
     */
    override fun onSuccess(
        options1Items: List<Any?>,
        options2Items: List<List<Any?>>,
        options3Items: List<List<List<Any?>>>
    ) {
        val redColor = resources.getColor(R.color.first_title_color)
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val province = options1Items[options1] as AddressBeanData
                val city = options2Items[options1][option2] as AddressBeanData.CityBean
                val area = options3Items[options1][option2][options3] as AddressBeanData.AreaBean
                // Joins the names with hyphens, for example "P-C-A", so it looks different from
                // the unseparated text that addPersonView shows at first.
                areaName =
                    province.pickerViewText.toString() + "-" +
                            city.pickerViewText.toString() + "-" +
                            area.pickerViewText.toString()
                provinceid = province.id
                cityid = city.id
                areaid = area.id

                detailBodyView.setValue(
                    "sendAddress",
                    areaName
                )
            }
        )
            .setTitleText("选择区域")
            .setDividerColor(redColor)
            .setTextColorCenter(redColor)
            .setContentTextSize(18)
            .build()

        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }

    /**
     * Posts the refresh event before finishing so that the address list reloads when this screen
     * closes.
     */
    override fun onAddSuccess(result: Any?) {
        EventBus.getDefault().post(Event.refreshAddressListData())
        finish()
    }


    override fun onAddFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_detail_information_activity
    }


    /**
     * Nothing is shown to the user for this callback.
     */
    override fun onFail(msg: String?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "编辑寄送信息"
        backButton.setOnClickListener {
            finish()
        }
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "删除"
        rightButton.setCompoundDrawables(null, null, null, null)
        // Delete asks for no confirmation and sends only the model's id and clientid.
        rightButton.setOnClickListener {
            creatInvoiceViewModel.id = itemModel?.id.toString()
            creatInvoiceViewModel.clientid = itemModel?.clientid.toString()
            creatInvoiceViewModel.deleteAddressMsg()

        }
        //点击逻辑
        detailBodyView.setOnClickListener { v: View ->
            val model: FieldDescEntity = v.tag as FieldDescEntity
            // Each row carries its FieldDescEntity as the view tag, and filedName picks the
            // action; rows with other names do nothing.
            when (model.filedName) {
                "addrtype" -> {
                    //点击地址类型，弹出列表选中
                    val items = mutableListOf<String>()
                    for (a in resources.getStringArray(R.array.address_type)) {
                        items.add(a)
                    }
                    // The dialog cannot be cancelled by tapping outside it. It preselects the
                    // current invoiceTypeWhich and stores the new index along with the shown text.
                    MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title("请选择地址类型")
                        .items(items)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(
                            invoiceTypeWhich
                        ) { materialDialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence? ->
                            invoiceTypeWhich = which
                            detailBodyView.setValue("addrtype", text.toString())
                            false
                        }
                        .build()
                        .show()
                }
                "sendAddress" -> {
                    //点击寄送地址直接弹出选择框
                    addressViewModel.loadDataNew()
                }
                else -> {

                }
            }
        }
        // getData must run first so that itemModel is set; addPersonView then clears the form and
        // fills it again from that model.
        getData()
        addPersonView()
        //保存按钮
        saveButton.setOnClickListener {
            // checkMustFill returns a non-empty message when a required row is blank, and saving
            // stops after showing it.
            val checkMustFill = detailBodyView.checkMustFill()
            if (!TextUtils.isEmpty(checkMustFill)) {
                AppManager.showCommDialogMessage(this, checkMustFill)
                return@setOnClickListener
            }

            creatInvoiceViewModel.id = itemModel?.id.toString()
            creatInvoiceViewModel.clientid = itemModel?.clientid.toString()
            // Sent as the index text, "0" or "1", which matches the "0" check in addPersonView.
            creatInvoiceViewModel.addrtype = invoiceTypeWhich.toString()
            creatInvoiceViewModel.contractuser = detailBodyView.getValue("contractuser").toString()
            creatInvoiceViewModel.contracttel = detailBodyView.getValue("contracttel").toString()
            creatInvoiceViewModel.postalcode = detailBodyView.getValue("postalcode").toString()

            // Either the model's original ids or the last picker selection.
            creatInvoiceViewModel.provinceid = provinceid.toString()
            creatInvoiceViewModel.cityid = cityid.toString()
            creatInvoiceViewModel.areaid = areaid.toString()

            creatInvoiceViewModel.addrmsg = detailBodyView.getValue("addrmsg").toString()
            creatInvoiceViewModel.addrremark = detailBodyView.getValue("addrremark").toString()

            if (isEditeInvoice == "yes") {
                creatInvoiceViewModel.invoiceid = invoiceID
                creatInvoiceViewModel.editeUpdateAddressMsg()
            }else{
                creatInvoiceViewModel.updateAddressMsg()
            }
        }
    }

    private fun getData() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            // When extras exist, this screen expects the address model under ADDRESS_LIST_KEY.
            itemModel = bundle.getSerializable(Constants.ADDRESS_LIST_KEY) as InvoiceSelectSendModel
            invoiceID = bundle.getString(Constants.INVOICE_ID)
            provinceid = itemModel?.provinceid.toString()
            cityid = itemModel?.cityid.toString()
            areaid = itemModel?.areaid.toString()
            isEditeInvoice = bundle.getString(Constants.IS_EDITE_INVOICE)

            // A JSON round trip turns the model into a key-value map so that its property names
            // can fill the rows of the same name.
            val map = JSONExtension.parseMap(JSONExtension.toJSONString(itemModel))

            //详情赋值
            detailBodyView.setValue(map)
        }
    }

    /**
     * 修改地址
     */
    private fun addPersonView() {
        // Clearing first means that building the rows again does not duplicate them.
        detailBodyView.clear()
        detailBodyView.addItem("clientname", "客户名称", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.setValue("clientname", clientName)
        detailBodyView.addItem("addrtype", "抬头类型", "请选择", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("contractuser", "联系人", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("contracttel", "联系方式", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("postalcode", "邮政编码", "请输入", false, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("sendAddress", "寄送地址", "请选择", true, DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("addrmsg", "详细地址", "请输入", true, DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("addrremark", "备注", "请输入", false, DetailBodyEditView.Type.TEXT)
        detailBodyView.hideMoreButton()
        // Fills the newly added rows from the model; getData's earlier fill happened before these
        // rows were created.
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(itemModel))

        //详情赋值
        detailBodyView.setValue(map)
        // Only "0" shows as a home address; any other value, null included, shows as an office
        // address. invoiceTypeWhich is set to match the shown type, so saving keeps it.
        if (itemModel?.addrtype == "0") {
            invoiceTypeWhich = 0
            detailBodyView.setValue("addrtype", "家庭地址")
        } else {
            invoiceTypeWhich = 1
            detailBodyView.setValue("addrtype", "办公地址")
        }
        // Joins the names with no separator, and a later pick from the picker replaces this with
        // the hyphenated form.
        detailBodyView.setValue(
            "sendAddress", itemModel?.provincename.toString() +
                    itemModel?.cityname.toString() +
                    itemModel?.areaname.toString()
        )
    }

}
