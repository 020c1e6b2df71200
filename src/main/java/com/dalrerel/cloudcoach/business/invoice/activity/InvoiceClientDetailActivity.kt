/*
 * Shows one invoice in detail: header fields, three tabs (base info, audit log, log) and a bottom
 * sheet of extra actions whose entries come from the loaded data. initView wires the title bar,
 * the edit menu, the tabs and the fragments, then calls getData to read the invoice id from the
 * intent and hand it to the fragments, and then startLoad passes that id to the view model and
 * asks it to refresh. The view model answers through the load and refresh callbacks, and bindData
 * stores the result in currData. currData then decides where the edit menu leads, which actions
 * the sheet offers and which controls are visible. Actions picked in the sheet go through clickKey
 * to view-model calls, and a success, or a refresh event on the event bus, loads the invoice
 * again.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.fragment.InvoiceAuditLogFragment
import com.dalrerel.cloudcoach.business.invoice.fragment.InvoiceBaseFragment
import com.dalrerel.cloudcoach.business.invoice.fragment.InvoiceLogFragment
import com.dalrerel.cloudcoach.business.invoice.fragment.InvoiceOtherFragment
import com.dalrerel.cloudcoach.business.invoice.fragment.InvoicePaymentFragment
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDetailDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import kotlinx.android.synthetic.main.ch_invoice_detail_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for InvoiceDetailViewModel through both callback interfaces, so load and
 * refresh results come back to the overrides below.
 */
class InvoiceClientDetailActivity : BaseActivity(), RefreshItemView<InvoiceDetailDataEntity>, LoadItemView<InvoiceDetailDataEntity>{

    /**
     * The activity passes itself as the BaseView, which is how the view model reaches the refresh
     * and load callbacks here.
     */
    private val viewModel by lazy { InvoiceDetailViewModel(this as BaseView) }
    private val baseInfoFragment by lazy { InvoiceBaseFragment() }
    private val logFragment by lazy { InvoiceLogFragment() }
    private val paymentFragment by lazy { InvoicePaymentFragment() }
    private val otherFragment by lazy { InvoiceOtherFragment() }
    private val auditLogFragment by lazy { InvoiceAuditLogFragment() }
    /**
     * Stays empty until getData runs; startLoad copies it into the view model on every load.
     */
    private var id = ""
    /**
     * Null until the first bindData, so an edit or sheet click before that sees no type, no id and
     * no buttons.
     */
    private var currData:InvoiceDetailDataEntity?=null

    /**
     * One sheet is reused: each click clears it and fills it again from the current data.
     */
    private val bottomDialog by lazy { CommBottomDialog(this) }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "发票详情"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { this.finish() }
        menu?.setImageResource(R.mipmap.ch_client_detail_edit)
        menu.setOnClickListener {
            // Only invoice_type "4" opens the client-invoice editor; any other value, including
            // null before loading, opens the project-invoice editor. Both receive invoiceid under
            // INVOICE_ID.
            if(currData?.invoicedata?.invoice_type == "4"){
                val data = Bundle()
                data.putSerializable(Constants.INVOICE_ID, currData?.invoicedata?.invoiceid)
                ActivityUtils.startActivity(data, EditeCreatClientInvoiceActivity::class.java, 0, 0)
            }else {
                val data = Bundle()
                data.putSerializable(Constants.INVOICE_ID, currData?.invoicedata?.invoiceid)
                ActivityUtils.startActivity(data, EditeCreatProjectInvoiceActivity::class.java, 0, 0)
            }
        }

        // Adds one tab per entry in the string array, but showClientInvoiceIndex maps only
        // positions 0 to 2.
        val titles = resources.getStringArray(R.array.client_invoice_detail_tab)

        for(i in 0 until titles.size) {
            tabGuideView.addTab(tabGuideView.newTab().setText(titles[i]))
        }

        // All three fragments go into the same container up front, and tab selection only calls
        // showFragment on one of them.
        addFragment(R.id.container, baseInfoFragment, "baseInfoFragment")
        addFragment(R.id.container, logFragment, "logFragment")
        addFragment(R.id.container, auditLogFragment, "auditLogFragment")
        tabGuideView?.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                showClientInvoiceIndex(p0?.position)
            }
        }
        )
        // The first tab added is selected before the listener is attached, so no selection
        // callback fires for it and position 0 has to be shown here.
        showClientInvoiceIndex(0)

        txtButton.setOnClickListener {
            bottomDialog.setTitle("更多操作")
            bottomDialog.setCancelText("取消")
            bottomDialog.clear()
            // A null morebutton list leaves the sheet with only its title and cancel text; a null
            // name shows as an empty label, and a null key becomes "", which matches no branch in
            // clickKey.
            currData?.morebutton?.forEach { button ->
                bottomDialog.addItem(button.name ?: ""){
                    clickKey(button.key ?: "")
                }
            }
            bottomDialog.show()
        }
        // getData must run before startLoad so the view model gets the id, and bindView must run
        // before startLoad calls onLoad on the status view.
        getData()
        statusView.bindView(this)
        startLoad()
    }

    /**
     * Dismisses the sheet, then runs the action for the server-given key. Simple actions ask for
     * confirmation first; "confirm" and "rejected" ask for text before calling the view model. An
     * unknown key only closes the sheet.
     */
    internal fun clickKey(key:String){
        bottomDialog.dismiss()
        when(key){
            "changeprincipal" -> {
                val dataIntent= Intent()
                dataIntent.setClass(this@InvoiceClientDetailActivity,SingleSelectMemberActivity::class.java)
                // Request code 1 is the one that onActivityResult checks before it reads the
                // chosen member.
                startActivityForResult(dataIntent, 1)
                overridePendingTransition(0,0)
            }
            "unlock" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要解锁吗？").positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel.unlock()
                }.build().show()
            }
            "lock" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要锁定吗？").positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel.lock()
                }.build().show()
            }
            "submitinvoice" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要提交吗？").positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel.apply()
                }.build().show()
            }
            "backout" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要撤回吗？").positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel.recall()
                }.build().show()
            }
            "pass" -> {
                // Uses the same view-model call as "confirm" but sends an empty string instead of
                // an invoice number.
                MaterialDialog.Builder(this).title("提示信息").content("确定要通过吗？").positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel.pass("")
                }.build().show()
            }
            "confirm" -> {
                // Reuses the send-back layout: the title is changed, gonghaiLayout is hidden and
                // the button is relabelled, so only the text field and the two buttons are left.
                val dViewWindow = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null);
                val txtTitle = dViewWindow?.findViewById<TextView>(R.id.msgTitle)
                val editText = dViewWindow?.findViewById<EditText>(R.id.returnReason)
                val gonghaiLayout = dViewWindow?.findViewById<LinearLayout>(R.id.gonghaiLayout)
                val dismissBtn = dViewWindow?.findViewById<TextView>(R.id.dismissDialog)
                val sendBack = dViewWindow?.findViewById<TextView>(R.id.sendBackButton)
                txtTitle?.text = "请输入发票号"
                gonghaiLayout?.visibility = View.GONE
                sendBack?.text = "确定"

                // cancelable(false) means only the dismiss button or a valid submit closes this
                // dialog.
                val dialog_ = MaterialDialog.Builder(this).customView(dViewWindow, false).cancelable(false).show()
                dismissBtn?.setOnClickListener { dialog_.dismiss() }

                sendBack?.setOnClickListener {
                    val text = editText?.text.toString()
                    // Only an empty field is refused; text such as "  " passes the check and goes
                    // to pass.
                    if(text.isEmpty()){
                        ToastUtils.alert(this, "发票号不能为空")
                        return@setOnClickListener
                    }
                    viewModel.pass(editText?.text.toString())
                    dialog_.dismiss()
                }
            }
            "rejected" -> {
                val dViewWindow = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null);
                val txtTitle = dViewWindow?.findViewById<TextView>(R.id.msgTitle)
                val editText = dViewWindow?.findViewById<EditText>(R.id.returnReason)
                val gonghaiLayout = dViewWindow?.findViewById<LinearLayout>(R.id.gonghaiLayout)
                val dismissBtn = dViewWindow?.findViewById<TextView>(R.id.dismissDialog)
                val sendBack = dViewWindow?.findViewById<TextView>(R.id.sendBackButton)
                txtTitle?.text = "请填写驳回理由"
                gonghaiLayout?.visibility = View.GONE
                sendBack?.text = "确定"

                val dialog = MaterialDialog.Builder(this).customView(dViewWindow, false).cancelable(false).show()
                dismissBtn?.setOnClickListener { dialog.dismiss() }

                sendBack?.setOnClickListener {
                    // Same rule as the invoice-number dialog: only an empty reason is blocked
                    // before refuse is called.
                    if (editText?.text.toString().isEmpty()) {
                        ToastUtils.alert(this, "驳回理由不能为空")
                        return@setOnClickListener
                    }
                    viewModel.refuse(editText?.text.toString())
                    dialog.dismiss()
                }
            }
            "invalid" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要作废吗？").positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel.invalid()
                }.build().show()
            }
        }
    }

    // Result of the member picker opened for "changeprincipal"
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if( resultCode != Activity.RESULT_OK) return
        if (requestCode != 1 ) return
        // The picker's result is read as a list of Member, and only its first entry is used, for
        // both the prompt and the new owner id.
        val selectVisiterId = data?.extras?.get(Constants.SELECT_DATA_KEY)  as ArrayList<Member>
        if (selectVisiterId.isEmpty()){
            return
        }
        MaterialDialog.Builder(this).title("提示").content("确定将发票转移给${selectVisiterId[0].name}?").positiveText("确定").negativeText("取消").onPositive { _, _ ->
            viewModel.changeOwner(selectVisiterId[0].id ?: "")
        }.build().show()
    }

    private fun showIndex(index: Int?){
        when(index){

            0 -> { showFragment(baseInfoFragment) }
            1 -> {
                showFragment(otherFragment)
                otherFragment.invoiceType =  currData?.invoicedata?.invoice_type
            }
            2 -> { showFragment(paymentFragment) }
            3 -> { showFragment(auditLogFragment) }
            4 -> {showFragment(logFragment)}

        }
    }

    /**
     * Maps tab positions 0, 1 and 2 to the base, audit-log and log fragments; null or any other
     * position leaves the current fragment showing.
     */
    private fun showClientInvoiceIndex(index: Int?){
        when(index){
            0 -> { showFragment(baseInfoFragment) }
            1 -> { showFragment(auditLogFragment) }
            2 -> { showFragment(logFragment) }
        }
    }

    private fun getData() {
        val data = intent.extras
        // Calling toString on a missing extra gives the text "null", not an empty string, and that
        // text then goes to every fragment and to the view model.
        id = data?.getString(Constants.ID).toString()
        logFragment.id = id
        otherFragment.id = id
        paymentFragment.invoiceid = id

        auditLogFragment.id = id
    }

    /**
     * Shows the loading state, then refreshes with the id read by getData.
     */
    override fun startLoad(){
        statusView?.onLoad()
        viewModel.id = id
        viewModel.refresh()
    }

    /**
     * Runs after a successful action: it shows the success toast, starts a new load and binds the
     * data it was given at once.
     */
    override fun refreshComplete(t: InvoiceDetailDataEntity?) {
        ToastUtils.alert(this, "操作成功")
        startLoad()
        bindData(t)
    }

    /**
     * Fills the header from invoicedata, except the amount, which comes from paymentdata, and
     * stores the whole entity for the menu and the sheet.
     */
    private fun bindData(t:InvoiceDetailDataEntity?){
        statusView.onSuccess()
        val data = t?.invoicedata
        currData = t
        txtCode.text = data?.contractnum
        txtDep.text = data?.idepartment
        txtMoney.text = t?.paymentdata?.iamount
        txtOwner.text = data?.principalname
        txtStatus.text = data?.kpstatus
        txtLock.text = data?.status_name
        baseInfoFragment.setData(t)
        // Hidden only when the button list exists and is empty; a null entity or a null list keeps
        // the bar visible. For example, morebutton = [] hides it, while a missing morebutton shows
        // the More button with an empty sheet.
        val hidden = currData != null && currData?.morebutton != null && currData?.morebutton?.isEmpty() ?: false
        if (hidden){
            bottomView.visibility = View.GONE
            txtButton.visibility = View.GONE
        }else{
            bottomView.visibility = View.VISIBLE
            txtButton.visibility = View.VISIBLE
        }
        // The edit menu is shown only when canedit is exactly 0; null or any other value makes it
        // INVISIBLE, so it still takes its space in the title bar.
        if(currData?.canedit != null && currData?.canedit == 0){
            menu.visibility = View.VISIBLE
        }else{
            menu.visibility = View.INVISIBLE
        }
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun loadComplete(t: InvoiceDetailDataEntity?) {
        bindData(t)
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
        // Only load failures switch the status view to its fail state; refreshFail above just
        // shows the message.
        statusView.onFail()
    }

    override fun getLayoutId() = R.layout.ch_invoice_detail_activity

    /**
     * Runs on the main thread when this event is posted and reloads the whole detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshInvoiceList(event: Event.OnBackRefreshInvoiceList){
        startLoad()
    }

}
