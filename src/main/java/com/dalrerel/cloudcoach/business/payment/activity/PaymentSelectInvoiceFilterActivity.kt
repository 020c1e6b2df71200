/*
 * Lets the user pick a client as the invoice filter and returns that choice to the screen that
 * opened it. The current map arrives in the intent extras and is copied into checkedData. The
 * client picker answers with an OnClientSelectItem event that updates the same map. OK returns
 * checkedData with RESULT_OK, reset empties it, and back closes without a result.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectClientListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.widget.DrawableCenterTextView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 发票筛选界面
 */
class PaymentSelectInvoiceFilterActivity : BaseActivity() {

    /**
     * Holds clientid and clientid_name; it is the map sent back to the list screen on OK.
     */
    private val checkedData = HashMap<String, Any>()

    override fun getLayoutId(): Int {

        return R.layout.ch_invoice_select_contract_filter_activity
    }
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "筛选"

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // Reset clears the map but does not return it; pressing OK afterwards sends an empty map.
        findViewById<DrawableCenterTextView>(R.id.resetButton).setOnClickListener {
            checkedData.clear()
            findViewById<TextView>(R.id.departTextView).hint = "请选择客户"
            findViewById<TextView>(R.id.departTextView).text = ""

        }

        findViewById<DrawableCenterTextView>(R.id.okButton).setOnClickListener {
            val data = Bundle()
            data.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(data)
            this@PaymentSelectInvoiceFilterActivity.setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // The client picker is started without a request code, so its selection comes back only
        // through OnClientSelectItem.
        findViewById<TextView>(R.id.departTextView).setOnClickListener {
            ActivityUtils.startActivity(ContractSelectClientListActivity::class.java, 0, 0)
        }
        getData()

    }

    private fun getData(){

        // Prefills from the map sent by the list screen; the client name is shown only when
        // clientid_name is present and not empty, otherwise the hint stays.
        intent.extras?.let {
            val s  =  it.getSerializable(Constants.FILTER_DATA_KEY)
            if (s!=null){
                val map = s as HashMap<String, Any>
                checkedData.putAll(map)
                var clientName = map.get("clientid_name")
                if (clientName==null){
                    clientName = ""
                }
                if (clientName!=""){
                    findViewById<TextView>(R.id.departTextView).text=clientName.toString()
                }
            }
        }

    }

    /**
     * Stores the picked client id and the displayed name, so reopening this screen with the
     * returned map can show the name again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientSelectItem(event: Event.OnClientSelectItem){
        findViewById<TextView>(R.id.departTextView).text  ="${event.trade_name}"
        checkedData["clientid"] ="${event.clientid}"
        checkedData["clientid_name"] =findViewById<TextView>(R.id.departTextView).text
    }

    companion object {
        private const val CREAT_CLIENT_CODE = 1
    }

}
