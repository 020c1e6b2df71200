/*
 * Shows one payment record: a header of text fields, four tabbed fragments, and a bottom sheet of
 * actions that the record itself supplies. initView reads the id from the intent with getData
 * before startLoad, so the view model and the fragments share the same paymentId. Each result
 * arrives through refreshComplete, which stores currData, fills the header and sets the visibility
 * of the menu and bottom bar. The edit menu and the action sheet both read currData, so they only
 * have record content after a refresh has succeeded. A successful action, or an
 * OnBackRefreshPaymentList event, fetches the record again.
 */
package com.dalrerel.cloudcoach.business.payment.activity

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
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentAuditLogFragment
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentBaseFragment
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentLogFragment
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentOtherFragment
import com.dalrerel.cloudcoach.business.payment.model.PaymentDetailDataEntity
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaymentDetailActivity : BaseActivity(),
    LoadItemView<PaymentDetailDataEntity>,
    RefreshItemView<PaymentDetailDataEntity> {

    override fun getLayoutId(): Int {
        return R.layout.ch_payment_detail_activity_new
    }

    /**
     * Built with this activity, which implements both the load and the refresh callback interfaces
     * that its results are delivered through.
     */
    private val viewModel by lazy {
        PaymentDetailViewModel(this)
    }

    /**
     * Null until the first successful refresh; it is replaced on every later refresh.
     */
    private var currData : PaymentDetailDataEntity? = null

    private val baseInfoFragment by lazy { PaymentBaseFragment() }
    private val otherFragment by lazy { PaymentOtherFragment() }
    private val logFragment by lazy { PaymentLogFragment() }
    private val auditLogFragment by lazy { PaymentAuditLogFragment() }

    /**
     * Filled by getData; empty until then.
     */
    private var paymentId = ""

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "回款详情"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }

        findViewById<ClickImageView>(R.id.menu)?.setImageResource(R.mipmap.ch_client_detail_edit)
        // If no record has loaded yet, currData?.paymentid.toString() yields the text "null", and
        // that is what gets passed on.
        findViewById<ClickImageView>(R.id.menu).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PAYMENT_ID, currData?.paymentid.toString())
            ActivityUtils.startActivity(bundle, EditeCreatProjectPaymentActivity::class.java, 0, 0)
        }

        // One tab is created for each entry of the string array, in array order, so the tab
        // positions passed to showIndex follow that array.
        var tabs = resources.getStringArray(R.array.payment_detail_tab)
        for (text in tabs) {
            findViewById<TabLayout>(R.id.tabGuideView).addTab(
                findViewById<TabLayout>(R.id.tabGuideView).newTab().setText(
                    text
                )
            )
        }
        // All four fragments go into the same container, and showIndex then picks which one is
        // displayed.
        addFragment(R.id.container, baseInfoFragment, "baseInfoFragment")
        addFragment(R.id.container, otherFragment, "otherFragment")
        addFragment(R.id.container, logFragment, "logFragment")
        addFragment(R.id.container, auditLogFragment, "auditLogFragment")
        findViewById<TabLayout>(R.id.tabGuideView)?.apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    showIndex(tab?.getPosition())
                }
            })
        }
        // Selects the first fragment directly, since adding tabs does not go through the listener
        // above.
        showIndex(0)
        // Must come before startLoad, which copies paymentId into the view model.
        getData()
        findViewById<StatusView>(R.id.statusView).bindView(this)
        startLoad()

        // The sheet is cleared before it is rebuilt, so opening it again does not duplicate items;
        // with no record loaded it shows only its title and cancel text.
        findViewById<TextView>(R.id.txtButton).setOnClickListener {
            bottomDialog.setTitle("更多操作")
            bottomDialog.setCancelText("取消")
            bottomDialog.clear()
            currData?.let {
                it.more_button?.forEach { button ->
                    bottomDialog.addItem(button.name ?: "") {
                        // A null key becomes an empty string, which matches no case in clickKey,
                        // so that item does nothing.
                        clickKey(button.key ?: "")
                    }
                }
            }
            bottomDialog.show()
        }
    }

    private val bottomDialog by lazy {
        CommBottomDialog(this)
    }

    /**
     * Position 2 maps to auditLogFragment and 3 to logFragment, the reverse of the order they are
     * added in. A null or unknown position changes nothing.
     */
    private fun showIndex(position: Int?) {
        when (position) {
            0 -> {
                showFragment(baseInfoFragment)
            }
            1 -> {
                showFragment(otherFragment)
            }
            2 -> {
                showFragment(auditLogFragment)
            }
            3 -> {
                showFragment(logFragment)
            }
        }
    }

    private fun getData() {
        // If the extra is missing, the null string is turned into the text "null" by toString, so
        // paymentId is never null.
        paymentId = intent.extras?.getString(Constants.ID).toString()
        // The other, log and audit fragments receive only the id; the base fragment is given the
        // whole record later, in refreshComplete.
        otherFragment.setId(paymentId)
        logFragment.id = paymentId
        logFragment.isPayment = true
        auditLogFragment.id = paymentId
    }

    override fun startLoad() {
        // Puts the status view into its loading state before the request goes out; refreshComplete
        // or refreshFail ends that state.
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.id = paymentId
        viewModel.refresh()
    }

    /**
     * Runs after apply, accept or refuse has succeeded; it reloads the record so that the header
     * and the action list reflect the new state.
     */
    override fun loadComplete(t: PaymentDetailDataEntity?) {
        ToastUtil.showShortToast("操作成功")
        startLoad()
    }

    override fun loadFail(t: String?) {
        ToastUtil.showShortToast(t)
    }

    override fun refreshComplete(t: PaymentDetailDataEntity?) {
        currData = t
        findViewById<TextView>(R.id.txtCode).text = t?.payment_num
        findViewById<TextView>(R.id.txtDate).text = t?.payment_date
        findViewById<TextView>(R.id.txtMoney).text = t?.paymentmoney
        findViewById<TextView>(R.id.txtOwner).text = t?.iprincipal_name
        findViewById<TextView>(R.id.txtStatus).text = t?.payment_status
        findViewById<TextView>(R.id.txtHXStatus).text = t?.witeoff_status

        // A null record fails this check (null is not 0), so the bottom bar is hidden.
        if(t?.is_more == 0) {
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE
        }

        // Only the value "1" hides the edit icon; any other value, including null, leaves it
        // visible.
        if(t?.canedit == "1") {
            findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        } else {
            findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        }
        baseInfoFragment.setData(t)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        ToastUtil.showShortToast(t)
    }

    /**
     * Refreshes without calling onLoad, so the status view stays in whatever state it is already
     * in while the data reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshPaymentList(event: Event.OnBackRefreshPaymentList) {
        viewModel.id = paymentId
        viewModel.refresh()
    }

    private fun clickKey(key:String) {
        // Closes the action sheet before any confirmation dialog opens. Keys not listed below only
        // close the sheet.
        bottomDialog.dismiss()
        when(key) {
            "submitreceivable" -> {
                MaterialDialog.Builder(this).title("提示信息")
                    .content("确定要提交审核吗？")
                    .positiveText("确定").negativeText("取消").onPositive { _, _ ->
                        viewModel.apply()
                    }.build().show()
            }
            "receivable" -> {
                MaterialDialog.Builder(this).title("提示信息")
                    .content("确定要回款吗？")
                    .positiveText("确定").negativeText("取消").onPositive { _, _ ->
                        viewModel.accept()
                    }.build().show()
            }
            "unreceivable" -> {
                // Reuses a shared layout: its reason-layout section is hidden, and only its
                // message, input and two buttons are used.
                val inflater: LayoutInflater = LayoutInflater.from(this)
                var inflate: View? = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
                var msgTv: TextView? = inflate?.findViewById<TextView>(R.id.msgTitle)
                var accentInput: EditText? = inflate?.findViewById<EditText>(R.id.returnReason)
                var ghReasonLayout: LinearLayout? = inflate?.findViewById<LinearLayout>(R.id.gonghaiLayout)
                var dismissTv: TextView? = inflate?.findViewById<TextView>(R.id.dismissDialog)
                var done: TextView? = inflate?.findViewById<TextView>(R.id.sendBackButton)
                msgTv?.text = "请填写驳回理由"
                ghReasonLayout?.visibility = View.GONE
                done?.text = "确定"
                // Because the dialog cannot be cancelled, it closes only through the dismiss
                // button or after a non-empty reason has been submitted.
                var customViewDialog = MaterialDialog.Builder(this).customView(inflate!!, false).cancelable(false).show()
                dismissTv?.setOnClickListener { customViewDialog.dismiss() }
                done?.setOnClickListener {
                    // If the input view is missing, toString gives the text "null", which passes
                    // the empty check.
                    val str = accentInput?.text.toString()
                    if (str.isEmpty()) {
                        ToastUtils.alert(this, "驳回理由不能为空")
                    } else {
                        viewModel.refuse(accentInput?.text.toString())
                        customViewDialog.dismiss()
                    }
                }
            }
        }
    }



}
