/*
 * Collects a mailing address for a client's invoice and submits it. initView wires the title bar
 * and confirm button, reads the client from the intent via getData, then builds the form rows in
 * addPersonView. Tapping the address-type row opens a single-choice dialog that stores the chosen
 * index. Tapping the send-address row asks addressViewModel for region data, which returns through
 * onSuccess as a three-level picker that fills provinceid, cityid and areaid. Confirm checks
 * required rows, copies every value into creatInvoiceViewModel and calls addAddressMsg, whose
 * outcome arrives in onAddSuccess or onAddFail.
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
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import org.greenrobot.eventbus.EventBus

class InvoiceAddAddressActivity : BaseActivity(), AddView, AddressView<Any> {
    /**
     * Index of the chosen item in R.array.address_type; it preselects the dialog's radio item and
     * is sent as its decimal string, so the third item gives addrtype "2".
     */
    var invoiceTypeWhich: Int = 0
    var clientID: String? = ""
    var clientName: String? = ""
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy { CreatInvoiceViewModel(this) }
    protected val addressViewModel by lazy { AddressViewModel(this) }
    /**
     * Region ids filled only by the picker in onSuccess; until a region is picked they stay empty
     * strings and are sent that way.
     */
    var provinceid: String? = ""
    var cityid: String? = ""
    var areaid: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_add_information_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "添加寄送信息"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            this.finish()
        }
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "确定"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // checkMustFill returns a non-empty message when a row marked required in
            // addPersonView has no value, and submission stops there.
            val result: String = findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
            if (!TextUtils.isEmpty(result)) {
                AppManager.showCommDialogMessage(this, result)
                return@setOnClickListener
            }
            // Field keys read below must match the keys given to addItem in addPersonView, or the
            // lookups miss the row.
            creatInvoiceViewModel.clientid = clientID
            creatInvoiceViewModel.addrtype = invoiceTypeWhich.toString()
            creatInvoiceViewModel.contractuser = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("contractuser").toString()
            creatInvoiceViewModel.contracttel = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("contracttel").toString()
            creatInvoiceViewModel.postalcode = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("postalcode").toString()
            creatInvoiceViewModel.provinceid = provinceid.toString()
            creatInvoiceViewModel.cityid = cityid.toString()
            creatInvoiceViewModel.areaid = areaid.toString()
            creatInvoiceViewModel.addrmsg = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("addrmsg").toString()
            creatInvoiceViewModel.addrremark = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("addrremark").toString()
            // creatInvoiceViewModel was built with this activity, which implements AddView, so the
            // result is expected back through onAddSuccess or onAddFail.
            creatInvoiceViewModel.addAddressMsg()
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener { view: View ->
            val fieldDescEntity: FieldDescEntity = view.getTag() as FieldDescEntity
            val fieldName = fieldDescEntity.filedName
            if (fieldName == "addrtype") {
                val items = ArrayList<String>();
                val array = resources.getStringArray(R.array.address_type)
                for (str in array) {
                    items.add(str)
                }
                MaterialDialog.Builder(this).cancelable(false)
                        .title("请选择地址类型")
                        .items(items)
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(invoiceTypeWhich,
                                MaterialDialog.ListCallbackSingleChoice { dialog, itemView, which, text ->
                                    invoiceTypeWhich = which
                                    // The dialog's displayed text goes into the form row while the
                                    // numeric index is kept separately in invoiceTypeWhich for
                                    // submission.
                                    findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("addrtype", text.toString())
                                    false
                                })
                        .build().show()
            } else if (fieldName == "sendAddress") {
                // addressViewModel holds this activity as its AddressView; loaded regions arrive
                // in onSuccess, which builds and shows the picker.
                addressViewModel.loadDataNew()
            }
        }
        // getData must run before addPersonView, because addPersonView clears the form and refills
        // the clientname row from the clientName field that getData sets.
        getData()
        addPersonView()
    }

    private fun addPersonView() {
        // Clearing first means calling this again rebuilds the rows from scratch rather than
        // adding duplicates.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).clear()
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("clientname", "客户名称", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname", clientName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("addrtype", "抬头类型", "请选择", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("contractuser", "联系人", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("contracttel", "联系方式", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("postalcode", "邮政编码", "请输入", false, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("sendAddress", "寄送地址", "请选择", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("addrmsg", "详细地址", "请输入", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("addrremark", "备注", "请输入", false, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()
    }

    /**
     * The refresh event lets any subscriber reload its address list before this screen closes.
     */
    override fun onAddSuccess(result: Any?) {
        EventBus.getDefault().post(Event.refreshAddressListData())
        finish()
    }

    override fun onAddFail(errorMsg: String?) {
        AppManager.showCommDialogMessage(this, errorMsg)
    }

    /**
     * A region-loading failure is ignored here, so no picker appears and no message is shown.
     */
    override fun onFail(errorMsg: String?) {
    }

    /**
     * The three lists are parallel: options2Items[i] holds the cities of province i, and
     * options3Items[i][j] holds the areas of that city. Picking (2, 0, 3) therefore reads
     * options1Items[2], options2Items[2][0] and options3Items[2][0][3].
     */
    override fun onSuccess(options1Items: List<Any>, options2Items: List<List<Any>>, options3Items: List<List<List<Any>>>) {
        val tvOptions: Int = this.getResources().getColor(R.color.first_title_color)
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
            //返回的分别是三个级别的选中位置
            val tx1 = options1Items[options1] as AddressBeanData
            val tx2 = options2Items[options1][options2] as AddressBeanData.CityBean

            val tx3 = options3Items[options1][options2][options3] as AddressBeanData.AreaBean

            // The visible value joins the three names with hyphens, giving "province-city-area",
            // while only the ids are submitted.
            areaName = tx1.pickerViewText + "-" + tx2.pickerViewText + "-" + tx3.pickerViewText

            provinceid = tx1.id
            cityid = tx2.id
            areaid = tx3.id
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("sendAddress", areaName)
        }).setTitleText("选择区域").setDividerColor(tvOptions).setTextColorCenter(tvOptions) //设置选中项文字颜色
                .setContentTextSize(18)
                .build()
        // The same three lists given to the listener must be set on the picker, so the indices it
        // reports line up with the casts above.
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }

    /**
     * Holds the last joined region name shown in the sendAddress row.
     */
    private var areaName: String? = null

    private fun getData() {
        // With no extras, clientID and clientName keep their empty-string defaults.
        val args = intent.extras
        if (args != null) {
            clientID = args.getString(Constants.CLIENT_ID)
            clientName = args.getString(Constants.CLIENT_NAME)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("clientname", clientName)
        }
    }

}
