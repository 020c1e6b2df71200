/*
 * Hosts the payment list fragment and drives its reloads from three sources: the filter screen's
 * result, a search keyword event and a plain refresh event. The filter icon opens the filter
 * screen with the current filter map. A returned map is stored and turned into a JSON filter
 * string on the fragment's list tool, and then the fragment reloads. The event handlers change
 * only the keyword or reload with the current settings.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaymentListActivity : BaseActivity() {

    companion object {
        /**
         * Request code for the filter screen; onActivityResult acts only on results carrying it.
         */
        const val PAYMENT_FILTER = 1
    }

    /**
     * One lazily built fragment instance, shared by initView and every reload path.
     */
    private val paymentListFragment by lazy {
        PaymentListFragment()
    }

    /**
     * Last filter map returned by the filter screen; it is passed back in each time the filter
     * screen opens.
     */
    private var searchList: HashMap<String, Any> = hashMapOf()

    override fun getLayoutId(): Int = R.layout.ch_payment_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "回款列表"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle()
            // The cast holds because HashMap implements Serializable.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList as Serializable)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, PaymentCommFilterActivity::class.java)
            this.startActivityForResult(intent, PAYMENT_FILTER)
        }
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            ActivityUtils.startActivity(CreatProjectPaymentActivity::class.java, 0, 0)
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // The fragment is added to the container and shown at once.
        addFragment(R.id.container, paymentListFragment, "paymentListFragment")
        showFragment(paymentListFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen leaves the previous filter and the list untouched.
        if (Activity.RESULT_OK != resultCode) return
        if (requestCode == PAYMENT_FILTER) {
            val filterData = data?.extras?.get(Constants.FILTER_DATA_KEY)
            // Without the filter extra, neither the stored map nor the list changes.
            if (filterData != null) {
                searchList = filterData as HashMap<String, Any>
                // An empty map clears the filter to an empty string instead of sending the JSON of
                // an empty map.
                if(searchList.size!=0){
                    paymentListFragment.getListTool().filter = JSONExtension.toJSONString(searchList)
                }else{
                    paymentListFragment.getListTool().filter = ""
                }
                // The reload picks up the new filter together with any keyword already set.
                paymentListFragment.downLoad()
            }
        }

    }

    /**
     * Delivered on the main thread because the handler changes the fragment and starts a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshPaymentSearch(event: Event.OnBackRefreshPaymentSearch) {
        // A null search string clears the keyword; the current filter stays in place.
        paymentListFragment.getListTool().keyword = event.searchStr ?: ""
        paymentListFragment.downLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshPaymentList(event: Event.OnBackRefreshPaymentList) {
        // Reloads using whatever filter and keyword are already set on the list tool.
        paymentListFragment.downLoad()
    }
}
