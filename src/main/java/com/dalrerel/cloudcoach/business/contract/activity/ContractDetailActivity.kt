/*
 * Shows one contract's details: a header of contract fields, five tab fragments in one container,
 * and action buttons for editing, attachments and a "more operations" sheet. The contract id comes
 * from the launching intent in getData and is copied into each fragment and into the view model
 * before startLoad triggers a refresh. Results return through refreshComplete, which fills the
 * header, keeps the entity in currData and uses its flags to show or hide buttons. The
 * more-operations sheet is rebuilt from currData on every click, and clickKey turns the chosen key
 * into a confirmation dialog, a screen launch or a member picker whose result reaches
 * onActivityResult.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.fragment.ContractBaseFragment
import com.dalrerel.cloudcoach.business.contract.fragment.ContractInvoiceFragment
import com.dalrerel.cloudcoach.business.contract.fragment.ContractLogFragment
import com.dalrerel.cloudcoach.business.contract.fragment.ContractOtherFragment
import com.dalrerel.cloudcoach.business.contract.fragment.ContractPaymentFragment
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractDetailViewModel
import com.dalrerel.cloudcoach.business.invoice.activity.CreatProjectInvoiceActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractDetailActivity : BaseActivity(), RefreshItemView<ContractDetailEntity> {


    /**
     * Latest loaded entity; stays null until the first refreshComplete, so the more-operations
     * sheet shows no items before then.
     */
    private var currData: ContractDetailEntity? = null

    private val viewModel: ContractDetailViewModel by lazy {
        // The view model is given this activity, which implements
        // RefreshItemView<ContractDetailEntity>.
        ContractDetailViewModel(this)
    }

    private val baseInfoFragment: ContractBaseFragment by lazy {
        ContractBaseFragment()
    }

    private val logFragment: ContractLogFragment by lazy {
        ContractLogFragment()
    }


    private val otherFragment: ContractOtherFragment by lazy {
        ContractOtherFragment()
    }

    private val invoiceFragment: ContractInvoiceFragment by lazy {
        ContractInvoiceFragment()
    }

    private val paymentFragment: ContractPaymentFragment by lazy {
        ContractPaymentFragment()
    }

    /**
     * Set in getData; the edit, attachment and forward paths all read it when they run, not when
     * they were set up.
     */
    private var contractId = ""

    /**
     * Copy of the entity's upload flag as text, passed on to the attachment screen.
     */
    private var isUpload = ""




    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar)?.text = "合同详情"
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        findViewById<ClickImageView>(R.id.menu)?.setImageResource(R.mipmap.ch_client_detail_edit)
        findViewById<ClickImageView>(R.id.menu)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CONTRACT_ID, contractId)
            // The edit screen gets only the contract id; both animation arguments are 0.
            ActivityUtils.startActivity(bundle,EditeContractActivity::class.java,0,0)
        }

        val stringArray = resources.getStringArray(R.array.contract_detail_tab)
        stringArray.forEach { value ->
            findViewById<TabLayout>(R.id.tabGuideView)?.run {
                addTab(newTab().setText(value))

            }
        }


        // All five fragments are added to the same container up front; showIndex then picks which
        // one is shown.
        addFragment(R.id.container, baseInfoFragment, "baseInfoFragment")
        addFragment(R.id.container, invoiceFragment, "invoiceFragment")
        addFragment(R.id.container, paymentFragment, "paymentFragment")
        addFragment(R.id.container, otherFragment, "otherFragment")
        addFragment(R.id.container, logFragment, "logFragment")

        findViewById<TabLayout>(R.id.tabGuideView)?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab gives a null position, which showIndex ignores.
                showIndex(tab?.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })


        findViewById<TextView>(R.id.txtButton)?.setOnClickListener {
            bottomDialog.setTitle("更多操作")
            bottomDialog.setCancelText("取消")
            // Clearing first keeps items from an earlier opening from piling up, because the sheet
            // instance is reused.
            bottomDialog.clear()

            currData?.morebutton?.forEach { entity ->
                bottomDialog.addItem(entity.name ?: "") {
                    clickKey(entity.key ?: "")
                }
            }

            bottomDialog.show()

        }


        findViewById<TextView>(R.id.fjtButton)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CONTRACT_ID, contractId)
            bundle.putString(Constants.IS_UPLOAD, isUpload)
            ActivityUtils.startActivity(bundle,ContractDetailFjActivity::class.java,0,0)
        }


        // The first tab's fragment is shown before getData assigns the contract id to the
        // fragments.
        showIndex(0)
        // getData must run before startLoad, because startLoad copies contractId into the view
        // model.
        getData()
        startLoad()
    }

    /**
     * Dispatches a more-operations key. For example, "lock" opens a confirm dialog, and only
     * pressing its positive button closes the sheet and calls viewModel.lock(). Unknown keys do
     * nothing.
     */
    fun clickKey(key:String){
        when(key){
            "unlock" ->{
                MaterialDialog.Builder(this)
                    .title("提示信息")
                    .content("确定要解锁吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        bottomDialog.dismiss()
                        viewModel.unlock()
                    }.build().show()
            }

            "lock" ->{
                MaterialDialog.Builder(this)
                    .title("提示信息")
                    .content("确定要锁定吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        bottomDialog.dismiss()
                        viewModel.lock()
                    }.build().show()
            }

            "applyinvoice" ->{
                val bundle = Bundle()
                // Client and project fields come from the last loaded entity; before any load they
                // are null.
                bundle.putString(Constants.CLIENT_ID,currData?.data?.clientid)
                bundle.putString(Constants.PROJECT_NAME,currData?.data?.proname)
                bundle.putString(Constants.CLIENT_NAME,currData?.data?.clientname)
                bundle.putString(Constants.PROJECT_ID,currData?.data?.proid)
                ActivityUtils.startActivity(bundle, CreatProjectInvoiceActivity::class.java, 0, 0)
            }

            "changeprincipal" ->{
                // The sheet is closed before the picker opens; the chosen member comes back
                // through onActivityResult under REQUEST_MEMBER_CODE.
                bottomDialog.dismiss()
                val intent = Intent()
                intent.setClass(this,SingleSelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_MEMBER_CODE)
                overridePendingTransition(0, 0)
            }

            "invalid" ->{
                MaterialDialog.Builder(this)
                    .title("提示信息")
                    .content("确定要作废吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        bottomDialog.dismiss()
                        viewModel.invalid()
                    }.build().show()
            }
        }
    }


    /**
     * Maps a tab position to a fragment: 0 base info, 1 invoice, 2 payment, 3 other, 4 log. Null
     * or any other value changes nothing.
     */
    private fun showIndex(position: Int?) {
        when (position) {
            0 -> {
                showFragment(baseInfoFragment)
            }
            3 -> {
                showFragment(otherFragment)
            }
            1 -> {
                showFragment(invoiceFragment)
            }
            2 -> {
                showFragment(paymentFragment)
            }
            4 -> {
                showFragment(logFragment)
            }
        }

    }

    private fun getData(){
        val extras = intent.extras
        // toString on a nullable String turns a missing extra into the text "null", not an empty
        // string.
        contractId = extras?.getString(Constants.ID).toString()

        // Each fragment keeps its own copy of the id, so a later change to contractId does not
        // reach them unless getData runs again.
        baseInfoFragment.contractID = contractId
        logFragment.id = contractId
        otherFragment.id = contractId
        invoiceFragment.contractId = contractId
        paymentFragment.contractId = contractId
    }

    /**
     * Runs the base class's startLoad step, then sets the id on the view model and refreshes it.
     */
    override fun startLoad() {
        super.startLoad()
        viewModel.id = contractId
        viewModel.refresh()
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshInvoiceList(event: Event.OnBackRefreshInvoiceList) {
        // A refresh of the invoice list also reloads this contract, using the full startLoad path.
        startLoad()
    }

    override fun refreshComplete(t: ContractDetailEntity?) {
        // Header fields come from the nested data object; when t is null, every header text is set
        // to null.
        val data = t?.data
        // Empties the previous entity's button list before the reference is replaced.
        currData?.morebutton?.clear()
        currData = t
        //合同描述
        findViewById<TextView>(R.id.txtTitle)?.text = data?.contracttitle
        //所属部门
        findViewById<TextView>(R.id.txtDep)?.text = data?.department
        //合同金额
        findViewById<TextView>(R.id.txtMoney)?.text = data?.contractamount
        //负责人
        findViewById<TextView>(R.id.txtOwner)?.text = data?.principalname
        //状态
        findViewById<TextView>(R.id.txtStatus)?.text = data?.statusname
        //合同锁定状态
        findViewById<TextView>(R.id.txtLock)?.text = data?.lockname
        isUpload = t?.is_uplode.toString()
        // Only the base-info fragment receives the loaded entity here; the other fragments have
        // just the id from getData.
        baseInfoFragment.setData(t)
        //is_more 值为1时隐藏更多操作按钮，只显示附件详情按钮
        if(currData?.data?.is_more == "1"){
            findViewById<TextView>(R.id.txtButton)?.visibility = View.GONE
            findViewById<TextView>(R.id.fjtButton)?.visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.txtButton)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.fjtButton)?.visibility = View.VISIBLE
        }
        // unedit is compared as a number; any value other than 0, including a null data object,
        // hides the edit menu. INVISIBLE keeps its space in the title bar.
        if (currData?.data?.unedit == 0) {
            findViewById<ClickImageView>(R.id.menu)?.visibility = View.VISIBLE
        } else {
            findViewById<ClickImageView>(R.id.menu)?.visibility = View.INVISIBLE
        }

        // Posted after every successful refresh so other screens can update this contract's row.
        EventBus.getDefault().post(Event.OnBackRefreshContractItem())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshContractDetail(event: Event.OnBackRefreshContractDetail) {
        viewModel.id = contractId
        viewModel.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_MEMBER_CODE -> {
                val memberArr = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                // An empty selection opens no dialog. Otherwise only the first member is used, for
                // both the prompt text and the forward call.
                if (memberArr.isEmpty()) {
                    return
                }
                MaterialDialog.Builder(this)
                    .title("提示")
                    .content("确定将合同转移给${memberArr[0].name}?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        viewModel.forward(memberArr[0].id)
                    }.build().show()
            }
        }
    }


    /**
     * Created on the first access, which is the first click on the more-operations button.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(this)
    }

    companion object {
        const val REQUEST_MEMBER_CODE = 0x01
        const val REQUEST_INVOICE_TYPE = 0x02
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_detail_activity
    }

    /**
     * Left empty, so a failed refresh keeps the views and currData from the last successful load.
     */
    override fun refreshFail(t: String?) {

    }


}
