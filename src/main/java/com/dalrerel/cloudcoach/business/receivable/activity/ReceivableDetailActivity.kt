/*
 * Shows the details of one receivable, loaded by its id and opened from another screen. initView
 * builds a fixed list of read-only rows, reads the id from the intent and starts a load.
 * ReceivableDetailViewModel reports back through refreshComplete or refreshFail. refreshComplete
 * fills the rows, the header texts and the payment-button visibility, and stores the fields that
 * the "回款" button sends on. A main-thread EventBus event reloads the same id.
 */
package com.dalrerel.cloudcoach.business.receivable.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.payment.activity.EditeCreatProjectPaymentActivity
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDetailEntity
import com.dalrerel.cloudcoach.business.receivable.viewmodel.ReceivableDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements RefreshItemView so the view model, which is built with this activity, can deliver the
 * loaded entity or an error message back here.
 */
class ReceivableDetailActivity: BaseActivity(), RefreshItemView<ReceivableDetailEntity> {
    /**
     * Latest entity from refreshComplete, and null until the first load succeeds; the payment
     * button sends it as is, so a tap before loading finishes sends null.
     */
    var detailModel: ReceivableDetailEntity? = null
    /**
     * Filled only by getData; startLoad copies it into the view model on every call.
     */
    var receivableID: String = ""
    /**
     * Like the next three fields, it is set from the entity at the end of each successful load; a
     * null entity field becomes the text "null" here.
     */
    var typeStr: String = ""
    var invoice_id: String = ""
    var paymentID: String = ""
    var projectID: String = ""
    /**
     * Built on first use, which is the first startLoad call at the end of initView.
     */
    private val viewModel by lazy {
        ReceivableDetailViewModel(this)
    }

    /**
     * Rows are added in a fixed order, and two background colours below rely on that order through
     * child indexes.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "应收款详情"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // Removes any drawables so that only the "回款" text shows on the right button.
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.rightButton).text = "回款"
        // The bundle is built when the button is clicked, so it carries projectID and detailModel
        // from the most recent load.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PROJECT_ID,projectID)
            bundle.putSerializable(Constants.receivableDetailEntity,detailModel)
            ActivityUtils.startActivity(bundle, EditeCreatProjectPaymentActivity::class.java, 0, 0)
        }

        // The first argument is the row key used by the later getRightView/getCaptionView lookups;
        // the second is the caption shown.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "basic",
            "基本信息",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        // Each row's right view is hidden so the rows only display values.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("basic")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getCaptionView("basic")?.paint?.typeface =
            Typeface.DEFAULT_BOLD
        // Child 0 of view 0 is the "basic" header because it was the first row added.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(0).setBackgroundColor(
            Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "clientname",
            "客户名称：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("clientname")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "proname",
            "项目名称：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("proname")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "contractnum",
            "合同编号：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contractnum")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "invoicenum",
            "发票号：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("invoicenum")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "contract_receivable",
            "合同应收金额(万元)：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_receivable")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "contract_received",
            "合同已收金额(万元)：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_received")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "contract_uncalled",
            "合同未收金额(万元)：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_uncalled")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "invoice_receivable",
            "开票应收金额(万元)：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("invoice_receivable")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "invoice_received",
            "开票已收金额(万元)：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("invoice_received")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "invoice_uncalled",
            "开票未收金额(万元)：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("invoice_uncalled")?.visibility =
            View.GONE
        // Eleven rows come before this one, which fixes the child index used to colour it below;
        // adding or removing a row above shifts that index.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "system",
            "系统信息",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getCaptionView("system")?.paint?.typeface =
            Typeface.DEFAULT_BOLD
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("system")?.visibility =
            View.GONE
        // the "system" section header is the 12th row
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(11).setBackgroundColor(
            Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "realname",
            "负责人：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("realname")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "depmame",
            "部门：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("depmame")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "contime",
            "合同日期：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contime")?.visibility =
            View.GONE
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "invoicetime",
            "开票日期：",
            "",
            false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("invoicetime")?.visibility =
            View.GONE
        // getData must run before startLoad, because startLoad passes receivableID to the view
        // model.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()
        getData()
        startLoad()
    }

    private fun getData() {
        // The string template turns missing extras or a missing key into the text "null", not an
        // empty string.
        receivableID = "${intent.extras?.getString(Constants.RECEIVABLE_ID)}"
    }

    override fun getLayoutId(): Int = R.layout.ch_receivable_detail_activity

    /**
     * Also called from the EventBus handler; each call resets the id and asks the view model for
     * fresh data.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.id = receivableID
        viewModel.refresh()
    }

    override fun refreshComplete(t: ReceivableDetailEntity?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        detailModel = t
        // Serialising the entity to JSON and parsing it back gives the detail view a map of the
        // entity's serialised fields instead of the typed object.
        val objects = JSONExtension.parseMap(JSONExtension.toJSONString(t))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(objects)
        findViewById<TextView>(R.id.titleName).text = t?.client_name ?: ""
        findViewById<TextView>(R.id.titleName).paint.typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.peopleText).text = t?.realname ?: ""
        // An empty string is shown as "0" and any other value unchanged, e.g. "12.5" shows "12.5";
        // the value is null only when t is null.
        val contractReceivable = t?.contract_receivable
        if (contractReceivable == ""){
            findViewById<TextView>(R.id.htMoney).text = "0"
        }else{
            findViewById<TextView>(R.id.htMoney).text = contractReceivable
        }
        val invoiceReceivable = t?.invoice_receivable
        // Here a null value falls through to the else branch, where the elvis operator also shows
        // "0".
        if (invoiceReceivable == ""){
            findViewById<TextView>(R.id.kpMoney).text = "0"
        }else{
            findViewById<TextView>(R.id.kpMoney).text = t?.invoice_receivable ?: "0"
        }
        findViewById<TextView>(R.id.timeText).text = t?.invoicetime ?: ""
        findViewById<TextView>(R.id.typeText).text = t?.payment_status_name ?: ""

        // Only the status "1" hides the payment button; any other value, null included, shows it
        // again, so a reload can change its visibility either way.
        if (t?.payment_status == "1"){
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        }else{
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        }
        // For example, a null type gives typeStr "null", and a null proid sends the project id
        // "null" to the payment screen.
        typeStr = "${t?.type}"
        invoice_id = "${t?.invoice_id}"
        paymentID = "${t?.payment_id}"
        projectID = "${t?.proid}"
    }

    /**
     * On failure the status view gets the same onSuccess call, and the rows, headers and stored
     * fields keep the values from the previous load.
     */
    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * Runs on the main thread, because startLoad touches views; it reloads with the same
     * receivableID.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshPaymentList(event: Event.OnBackRefreshPaymentList){
        startLoad()
    }

}
