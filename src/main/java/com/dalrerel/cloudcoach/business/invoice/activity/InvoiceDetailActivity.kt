/*
 * Shows one invoice's details: a header of summary fields, five tabbed child screens, an edit
 * entry and a bottom sheet of extra actions. initView wires the widgets, reads the invoice id into
 * the child screens through getData, and then calls startLoad, which gives that id to the view
 * model and asks it to refresh. Data comes back through the loadComplete and refreshComplete
 * callbacks into bindData, which stores it in currData. Every later click (edit menu, tab switch,
 * more actions) reads currData, so before the first bind those handlers see null values. Each
 * confirmed action calls a view model method, and the matching callback reloads the screen.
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
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import kotlinx.android.synthetic.main.ch_invoice_detail_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceDetailActivity : BaseActivity(), RefreshItemView<InvoiceDetailDataEntity>,
    LoadItemView<InvoiceDetailDataEntity> {
    /**
     * Built on first use with this activity as its view, so its results come back through the
     * RefreshItemView and LoadItemView callbacks below.
     */
    private val viewModel by lazy {
        InvoiceDetailViewModel(this)
    }
    /**
     * Each child screen is created once and reused across tab switches; getData sets their ids
     * before the first load.
     */
    private val baseInfoFragment by lazy { InvoiceBaseFragment() }
    private val logFragment by lazy { InvoiceLogFragment() }
    private val paymentFragment by lazy { InvoicePaymentFragment() }
    private val otherFragment by lazy { InvoiceOtherFragment() }
    private val auditLogFragment by lazy { InvoiceAuditLogFragment() }
    /**
     * Invoice id read from the intent in getData; startLoad copies it into the view model, so
     * getData must run before startLoad.
     */
    private var id = ""
    private val bottomDialog by lazy { CommBottomDialog(this) }
    /**
     * Most recently bound entity. It is null until bindData runs, and the edit menu, the more
     * button and tab 1 all read from it.
     */
    private var currData: InvoiceDetailDataEntity? = null
    override fun getLayoutId(): Int = R.layout.ch_invoice_detail_activity

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "发票详情"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        menu?.setImageResource(R.mipmap.ch_client_detail_edit)
        menu.setOnClickListener {
            // Invoice type "4" opens the client invoice editor and any other value, including
            // null, opens the project invoice editor; both receive the same invoice id.
            if (currData?.invoicedata?.invoice_type == "4") {
                ActivityUtils.startActivity(
                    Bundle().also {
                        it.putSerializable(Constants.INVOICE_ID, currData?.invoicedata?.invoiceid)
                    },
                    EditeCreatClientInvoiceActivity::class.java,
                    0,
                    0
                )
            } else {
                ActivityUtils.startActivity(
                    Bundle().also {
                        it.putSerializable(Constants.INVOICE_ID, currData?.invoicedata?.invoiceid)
                    },
                    EditeCreatProjectInvoiceActivity::class.java,
                    0,
                    0
                )
            }
        }
        // Tabs are created from the string array in array order, so the array's order must match
        // the positions handled in showIndex.
        for (item in resources.getStringArray(R.array.invoice_detail_tab)) {
            tabGuideView.addTab(tabGuideView.newTab().apply {
                text = item
            })
        }
        // The order in which fragments are added differs from the tab order; the
        // position-to-fragment mapping lives only in showIndex.
        addFragment(R.id.container, baseInfoFragment, "baseInfoFragment")
        addFragment(R.id.container, logFragment, "logFragment")
        addFragment(R.id.container, otherFragment, "otherFragment")
        addFragment(R.id.container, paymentFragment, "paymentFragment")
        addFragment(R.id.container, auditLogFragment, "auditLogFragment")
        tabGuideView?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showIndex(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // Shows the base info screen at start, because the listener fires only when the selection
        // changes later.
        showIndex(0)
        txtButton.setOnClickListener {
            bottomDialog.setTitle("更多操作")
            bottomDialog.setCancelText("取消")
            // The dialog is shared across clicks, so it is cleared before rebuilding to avoid
            // piling up items. A null name shows as blank, and a null key becomes "", which
            // matches no branch in clickKey.
            bottomDialog.clear()
            currData?.morebutton?.forEach { d ->
                bottomDialog.addItem(d.name ?: "") {
                    clickKey(d.key ?: "")
                }
            }
            bottomDialog.show()
        }
        getData()
        statusView.bindView(this)
        startLoad()
    }

    /**
     * Maps a more-button key to an action. The bottom sheet is closed first in every case, so an
     * unknown key just closes it and does nothing else. Most keys ask for confirmation before
     * calling the view model.
     */
    internal fun clickKey(key: String) {
        bottomDialog.dismiss()
        when (key) {
            "confirm" -> {
                // 快速创建视图
                val view = LayoutInflater.from(this)
                    .inflate(R.layout.ch_client_detail_send_back_view, null)
                // 获取控件
                val msgTitleValue = view?.findViewById<TextView>(R.id.msgTitle)
                // The dialog cannot be cancelled, so only dismissDialog or a valid submit closes
                // it; an empty entry shows a toast and leaves it open.
                val msgcontent = view?.findViewById<EditText>(R.id.returnReason)
                val hide_view = view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
                val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
                val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
                msgTitleValue?.text = "请输入发票号"
                hide_view?.visibility = View.GONE
                sendBackButton?.text = "确定"
                // 创建构建器
                val dialog = MaterialDialog.Builder(this)
                    .customView(view, false) // 使用自定义视图
                    .cancelable(false)
                    .build()
                // 显示对话框
                dialog.show()
                dismissDialog?.setOnClickListener {
                    // 关闭对话框
                    dialog.dismiss()
                }
                sendBackButton?.setOnClickListener {
                    val returnReasonValue = msgcontent?.text.toString()
                    if (returnReasonValue.isEmpty()) {
                        ToastUtils.alert(this@InvoiceDetailActivity,"发票号不能为空")
                        return@setOnClickListener
                    }
                    // The confirm action passes the entered invoice number to pass, while the
                    // plain "pass" key below sends an empty string.
                    viewModel.pass(returnReasonValue)
                    dialog.dismiss()
                }
            }

            "invalid" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要作废吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        viewModel.invalid()
                    }.build().show()
            }

            "submitinvoice" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要提交吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        viewModel.apply()
                    }.build().show()
            }

            "unlock" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要解锁吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        viewModel.unlock()
                    }.build().show()
            }

            "lock" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要锁定吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        viewModel.lock()
                    }.build().show()
            }

            "changeprincipal" -> {
                var intent = Intent()
                intent.setClass(this, SingleSelectMemberActivity::class.java)
                // Request code 1 is what onActivityResult checks to recognise the member picker's
                // result.
                startActivityForResult(intent, 1)
                // Zero animation ids switch off the transition animation for the opened screen.
                overridePendingTransition(0, 0)
            }

            "rejected" -> {
                // 快速创建视图
                val view = LayoutInflater.from(this)
                    .inflate(R.layout.ch_client_detail_send_back_view, null)
                // 获取控件
                val msgTitleValue = view?.findViewById<TextView>(R.id.msgTitle)
                // Uses the same layout as "confirm" with a different title; the entered text goes
                // to refuse as the rejection reason.
                val msgcontent = view?.findViewById<EditText>(R.id.returnReason)
                val hide_view = view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
                val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
                val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
                msgTitleValue?.text = "请填写驳回理由"
                hide_view?.visibility = View.GONE
                sendBackButton?.text = "确定"
                // 创建构建器
                val dialog = MaterialDialog.Builder(this)
                    .customView(view, false) // 使用自定义视图
                    .cancelable(false)
                    .show()
                dismissDialog?.setOnClickListener {
                    // 关闭对话框
                    dialog.dismiss()
                }
                sendBackButton?.setOnClickListener {
                    val returnReasonValue = msgcontent?.text.toString()
                    if (returnReasonValue.isEmpty()) {
                        ToastUtils.alert(this@InvoiceDetailActivity,"驳回理由不能为空")
                        return@setOnClickListener
                    }
                    viewModel.refuse(returnReasonValue)
                    dialog.dismiss()
                }
            }

            "pass" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要通过吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        viewModel.pass("")
                    }.build().show()
            }

            "backout" -> {
                MaterialDialog.Builder(this).title("提示信息").content("确定要撤回吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        viewModel.recall()
                    }.build().show()
            }


        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1) {
            // The member picker returns its selection as a list under SELECT_DATA_KEY; only the
            // first member is used, and an empty list stops here without a dialog.
            var selectData = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
            if (selectData.isEmpty()) {
                return
            }
            MaterialDialog.Builder(this).title("提示").content("确定将发票转移给${selectData[0].name}?")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    viewModel.changeOwner(selectData[0].id ?: "")
                }.build().show()
        }

    }

    /**
     * Maps tab positions to screens: 0 base, 1 other, 2 payment, 3 audit log, 4 log. A null or
     * out-of-range position changes nothing.
     */
    private fun showIndex(position: Int?) {
        when (position) {
            0 -> showFragment(baseInfoFragment)
            1 -> {
                showFragment(otherFragment)
                // The invoice type comes from currData when the tab is chosen, so selecting it
                // before data has loaded passes null.
                otherFragment.invoiceType = currData?.invoicedata?.invoice_type
            }

            2 -> showFragment(paymentFragment)
            3 -> showFragment(auditLogFragment)
            4 -> showFragment(logFragment)
        }
    }

    /**
     * Three-tab mapping: 0 base, 1 audit log, 2 log.
     */
    private fun showClientInvoiceIndex(position: Int?) {
        when (position) {
            0 -> showFragment(baseInfoFragment)
            1 -> showFragment(auditLogFragment)
            2 -> showFragment(logFragment)
        }
    }


    private fun getData() {
        // If extras are absent or have no ID, calling toString on the null result yields the text
        // "null", and that text is passed on to every child.
        id = intent.extras?.getString(Constants.ID).toString()
        logFragment.id = id
        otherFragment.id = id
        paymentFragment.invoiceid = id
        auditLogFragment.id = id
    }

    /**
     * Shows the loading state and then asks the view model to refresh with the current id.
     */
    override fun startLoad() {
        statusView?.onLoad()
        viewModel.id = id
        viewModel.refresh()
    }

    /**
     * Runs after a successful action. It shows a success toast, starts a fresh load, and binds the
     * returned entity right away so the header updates before that load finishes.
     */
    override fun refreshComplete(t: InvoiceDetailDataEntity?) {
        ToastUtils.alert(this, "操作成功")
        startLoad()
        bindData(t)
    }

    /**
     * Fills the header from invoicedata, except the amount, which comes from paymentdata. It then
     * hands the whole entity to the base info screen and updates the visibility of the bottom bar
     * and the edit menu.
     */
    private fun bindData(t: InvoiceDetailDataEntity?) {
        statusView.onSuccess()
        var invoicedata = t?.invoicedata
        currData = t
        txtCode.text = invoicedata?.contractnum
        txtDep.text = invoicedata?.idepartment
        txtMoney.text = t?.paymentdata?.iamount
        txtOwner.text = invoicedata?.principalname
        txtStatus.text = invoicedata?.kpstatus
        txtLock.text = invoicedata?.status_name
        baseInfoFragment.setData(t)
        // The bar hides only for a non-null empty list. A null morebutton list makes the
        // comparison false, so the bar stays visible.
        if (currData?.morebutton?.isEmpty() == true) {
            bottomView.visibility = View.GONE
            txtButton.visibility = View.GONE
        } else {
            bottomView.visibility = View.VISIBLE
            txtButton.visibility = View.VISIBLE
        }
        // Only canedit 0 shows the edit menu; any other value, including null, hides it but keeps
        // its space (INVISIBLE, not GONE).
        if (currData?.canedit == 0) {
            menu.visibility = View.VISIBLE
        } else {
            menu.visibility = View.INVISIBLE
        }

    }

    /**
     * Shows only a toast and leaves the status view as it is, unlike loadFail.
     */
    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun loadComplete(t: InvoiceDetailDataEntity?) {
        bindData(t)
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
        statusView.onFail()
    }

    /**
     * EventBus delivers this event on the main thread and it triggers a full reload of the
     * invoice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnBackRefreshInvoiceList(event: Event.OnBackRefreshInvoiceList) {
        startLoad()
    }
}
