/*
 * Lets the user pick a client as a filter and returns that choice to the screen that opened this
 * one. getData seeds checkedData from the FILTER_DATA_KEY extra and shows any stored
 * clientid_name. Tapping the client field opens ContractSelectClientListActivity, and the pick
 * comes back as an OnClientSelectItem event that fills clientid and clientid_name. The OK button
 * returns checkedData under the same key with RESULT_OK, while reset empties it.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceSelectContractFilterActivity : BaseActivity(){

    companion object {
        private final const val CREAT_CLIENT_CODE = 1
    }

        /**
         * Working copy of the filter. The keys this screen writes are clientid and clientid_name.
         */
        private val checkedData: HashMap<String, Any> = hashMapOf()

        override fun getLayoutId(): Int {
            return R.layout.ch_invoice_select_contract_filter_activity
        }

        override fun initView(savedInstanceState: Bundle?) {
            findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
            findViewById<NormalTextView>(R.id.titleBar).text = "筛选"
            findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
                finish()
            }
            // Reset clears the map and the field but does not finish the screen, so OK must still
            // be tapped to return the empty map.
            findViewById<DrawableCenterTextView>(R.id.resetButton).setOnClickListener {
                checkedData.clear()
                findViewById<TextView>(R.id.departTextView).hint = "请选择客户"
                findViewById<TextView>(R.id.departTextView).text = ""
            }
            findViewById<DrawableCenterTextView>(R.id.okButton).setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // The client list is started without a request code, so the pick reaches this screen
            // only through the OnClientSelectItem event.
            findViewById<TextView>(R.id.departTextView).setOnClickListener {
                ActivityUtils.startActivity(
                    ContractSelectClientListActivity::class.java, 0, 0)
            }

            getData()
        }

        @Suppress("UNCHECKED_CAST")
        private fun getData() {
            val bundle: Bundle? = intent.extras
            if (bundle != null) {
                var checkObj = bundle.getSerializable(Constants.FILTER_DATA_KEY)
                if (checkObj != null) {
                    checkedData.putAll(checkObj as HashMap<String, Any>)
                    // A missing or empty clientid_name leaves the field showing its hint.
                    var clientName = checkedData["clientid_name"] ?: ""
                    if (clientName != "") {
                        findViewById<TextView>(R.id.departTextView).text = clientName.toString()
                    }
                }
            }
        }
        /**
         * Stores the client id as a String and the shown trade name as clientid_name. The name
         * then travels back with the result and can be shown again by getData when it is passed
         * in.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun OnClientSelectItem(event: Event.OnClientSelectItem) {
            findViewById<TextView>(R.id.departTextView).text = event.trade_name.toString()
            checkedData["clientid"] = event.clientid.toString()
            checkedData["clientid_name"] = findViewById<TextView>(R.id.departTextView).text
        }

    }
