/*
 * Shows a business home screen: a header of overall totals, a list of summary rows, and shortcuts
 * to the contract, invoice, receivable and payment lists. initView wires the clicks and starts the
 * first load through the view model, and loadComplete rebuilds the rows and the header from the
 * returned model. A main-thread event swaps the view model id and the period label, then reloads,
 * so the same rendering path runs again. The row list and the RecyclerView are reused across
 * loads, so the list is cleared first and the divider is added only while none exists.
 */
package com.dalrerel.cloudcoach.business.home.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.activity.ContractListActivity
import com.dalrerel.cloudcoach.business.home.adapter.HomeBusinessAdapter
import com.dalrerel.cloudcoach.business.home.model.HomeBusinessModel
import com.dalrerel.cloudcoach.business.home.viewmodel.HomeBusinessViewModel
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceListActivity
import com.dalrerel.cloudcoach.business.payment.activity.PaymentListActivity
import com.dalrerel.cloudcoach.business.receivable.activity.ReceivableListActivity
import com.dalrerel.cloudcoach.business.writeoff.activity.WriteOffListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeBusinessActivity : BaseActivity(), LoadItemView<HomeBusinessModel> {


    override fun getLayoutId(): Int {
        return R.layout.ch_businesshome_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {

            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "商流"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView)
            .setImageResource(R.mipmap.ch_project_search_icon)

        // The first load uses id "1"; later loads take their id from the refresh event.
        viewModel.id = "1"
        viewModel.refresh()

        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            ActivityUtils.startActivity(HomeBusinessSearchActivity::class.java, 0, 0)
        }
        findViewById<LinearLayout>(R.id.contactView).setOnClickListener {
            ActivityUtils.startActivity(ContractListActivity::class.java, 0, 0)
        }
        findViewById<ImageView>(R.id.invoiceView).setOnClickListener {
            // The bundle is built but not handed to the started activity
            Bundle().putSerializable(Constants.CONTRACT_DETAIL, "1")
            ActivityUtils.startActivity(InvoiceListActivity::class.java, 0, 0)
        }
        findViewById<LinearLayout>(R.id.receivableView).setOnClickListener {
            ActivityUtils.startActivity(ReceivableListActivity::class.java, 0, 0)
        }
        findViewById<LinearLayout>(R.id.returnmoneyView).setOnClickListener {
            ActivityUtils.startActivity(PaymentListActivity::class.java, 0, 0)
        }
        // The row's key, set in loadComplete, picks the target screen; a row with any other key
        // does nothing when clicked.
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                var item = adapter?.dataList?.get(position)
                if(item?.key=="paymentcount"){
                    ActivityUtils.startActivity(PaymentListActivity::class.java, 0, 0)
                }else if(item?.key=="cancellist"){
                    ActivityUtils.startActivity(WriteOffListActivity::class.java, 0, 0)
                }
            }
        })
    }
    private var searchList: List<HomeBusinessModel.SearchlistDTO>? = null
    /**
     * Built on first access, so the refresh call in initView is what creates it.
     */
    private val viewModel: HomeBusinessViewModel by lazy {
        HomeBusinessViewModel(this)
    }
    private val adapter: HomeBusinessAdapter by lazy {
        HomeBusinessAdapter(this)
    }

    var manager: LinearLayoutManager? = null
    /**
     * One list instance is handed to the adapter on every load and refilled in place, so the
     * adapter always sees the latest rows.
     */
    private var homeList: ArrayList<HomeBusinessModel.PaymentcountDTO> = ArrayList<HomeBusinessModel.PaymentcountDTO>()

    /**
     * Starts empty so that the first render shows the default period label. The refresh event
     * overwrites it before reloading.
     */
    var timeStr:String? = ""
    /**
     * Rows are rebuilt from scratch in a fixed order, payment first and then cancellation. With
     * both parts present the adapter gets [paymentcount, cancellist]; with only cancellist it gets
     * a single row; with a null model the list stays empty and the header texts are set to null.
     */
    override fun loadComplete(t: HomeBusinessModel?) {
        homeList.clear()
        if(t?.paymentcount!=null){
            var payment = HomeBusinessModel.PaymentcountDTO()
            payment.key = "paymentcount"
            payment.count = t?.paymentcount!!.count
            payment.total = t?.paymentcount!!.total
            payment.paymentmoney = t?.paymentcount!!.paymentmoney
            payment.unpaymentmoney = t?.paymentcount!!.unpaymentmoney
            homeList.add(payment)
        }
        if(t?.cancellist!=null){
            // The figures are taken from cancellist's own fields when it carries them as an object
            var own = t?.cancellist as? Map<*, *>
            // If cancellist is not a Map, own is null and all four figures on this row become
            // null, but the row is still added.
            var cancel = HomeBusinessModel.PaymentcountDTO()
            cancel.key = "cancellist"
            cancel.count = own?.get("count")?.toString()
            cancel.total = own?.get("total")?.toString()
            cancel.paymentmoney = own?.get("paymentmoney")?.toString()
            cancel.unpaymentmoney = own?.get("unpaymentmoney")?.toString()
            homeList.add(cancel)
        }
        // A fresh layout manager is created and attached on every load.
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL

        // loadComplete runs on every refresh, so without the count check each reload would stack
        // another divider on the same RecyclerView.
        findViewById<RecyclerView>(R.id.dataListView)?.takeIf { it.itemDecorationCount == 0 }?.addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, 20, ContextCompat.getColor(
                    this, R.color.backgroud_color
                )
            )
        )
        findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        adapter.dataList = homeList
        // An empty timeStr means no period has been chosen yet, so the adapter gets the fixed
        // default label; any other value is shown as given.
        if(timeStr.equals("")){
            adapter.timeString = "本月"
        }else{
            adapter.timeString = timeStr.toString()
        }

        findViewById<NormalTextView>(R.id.htTitle).text = t?.allstatistical?.contract
        findViewById<NormalTextView>(R.id.hkTitle).text = t?.allstatistical?.payment
        findViewById<NormalTextView>(R.id.ydTitle).text = t?.allstatistical?.project
        findViewById<NormalTextView>(R.id.fpTitle).text = t?.allstatistical?.invoice
        // The options are kept on the activity and a mutable copy is handed to the adapter.
        searchList = t?.searchlist
        adapter.timeSearchList = searchList?.toMutableList()

    }

    /**
     * Failures are ignored: the rows and header from the previous successful load stay on screen.
     */
    override fun loadFail(t: String?) {
    }
    /**
     * timeStr is set before refresh so that the next loadComplete labels the rows with the new
     * period.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshBusinessData(event: Event.RefreshBusinessData) {
        var id = event.id
        timeStr = event.time
        viewModel.id = id
        viewModel.refresh()
    }

}
