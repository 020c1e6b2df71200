/*
 * Shows the products chosen for a contract and trades that list with an add screen and an edit
 * screen over the default EventBus. getData fills the adapter from the intent extras, keeps the
 * full product list in totalList, and hides both action buttons when IS_EDITE_CONTRACT is "yes".
 * The add button opens ContractProductAddActivity with the products not shown yet, and the edit
 * button opens ContractProductEditeActivity with a copy of the shown rows. Results arrive in the
 * two main-thread @Subscribe handlers, while back or an item tap posts the shown rows as
 * Event.OnProductSelectItem and closes.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProductItemAdapter
import com.dalrerel.cloudcoach.business.contract.model.DetailProjectModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import kotlinx.android.synthetic.main.ch_contract_product_list_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractProductListActivity : BaseActivity() {
    private val adapter: ContractProductItemAdapter by lazy {
        ContractProductItemAdapter(this)
    }
    var manager: LinearLayoutManager? = null
    /**
     * Set only from the extras in getData. The edit screen receives the adapter's current rows.
     */
    var cellList = ArrayList<DetailProjectModel>()
    var totalList = ArrayList<DetailProjectModel>()
    /**
     * Only the exact value "yes" hides the buttons; a missing extra leaves it null, and the
     * null-safe equals then returns false.
     */
    var isEdite: String? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_contract_product_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "产品服务"

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            var  mlist = adapter?.dataList
            EventBus.getDefault().post(Event.OnProductSelectItem(mlist as ArrayList<DetailProjectModel>))
            finish()
        }

        rightButton.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE
        filterImageView.setImageResource(R.mipmap.ch_client_add)

        rightButton.visibility = View.VISIBLE
        val drawableRight = resources.getDrawable(R.mipmap.ch_client_detail_edit)
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first or the icon would not appear.
        drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
        rightButton.setCompoundDrawables(drawableRight, null, null, null)
        rightButton.setOnClickListener {
            var bundle = Bundle()
            // Falls back to cellList when the adapter has no list, and copies the rows into a new
            // ArrayList so the bundle does not hold the adapter's list object.
            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, ArrayList<DetailProjectModel>(adapter.dataList ?: cellList))
            ActivityUtils.startActivity(
                bundle,
                ContractProductEditeActivity::class.java,
                0,
                0
            )
        }

        filterImageView.setOnClickListener {
            var  dataList = adapter.dataList
             var tatalSize = totalList.size
             var cellSize = dataList?.size
              // Every product is already in the list
              if(dataList?.size == totalList.size){
                  ToastUtils.alert(this,"没有可添加的产品！")
                  return@setOnClickListener
              }


             // Offer only the products that are not in the list yet
             var  list = ArrayList<DetailProjectModel>()
             list.clear()
             list.addAll(totalList)
             if(tatalSize>0){
                 // Keeps each full-list item whose product_id matches no shown row, e.g. full [P1,
                 // P2, P3] with P2 shown leaves [P1, P3].
                 for (i in 0 until tatalSize){
                       val orgin = totalList.get(i)
                     for (j in 0 until (cellSize ?: 0)){
                         var des = dataList?.get(j)
                         if(orgin.product_id == des?.product_id){
                             list.remove(orgin)
                         }
                     }

                 }
             }
            var bundle = Bundle()
            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, list)
            ActivityUtils.startActivity(
                bundle,
                ContractProductAddActivity::class.java,
                0,
                0
            )

        }

        this.manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        dataListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        dataListView.layoutManager = manager
        dataListView.adapter = adapter

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {

                var  mlist = adapter?.dataList
                EventBus.getDefault().post(Event.OnProductSelectItem(mlist as ArrayList<DetailProjectModel>))
                finish()

            }
        })

        getData()
    }

    private fun getData() {

        val bundle: Bundle? = intent.extras

        if (bundle != null) {

            var list = ArrayList<DetailProjectModel>()
            list = bundle!!.getSerializable(Constants.PRODUCT_LIST_KEY) as ArrayList<DetailProjectModel>
            totalList = bundle!!.getSerializable(Constants.TOTAL_PRODUCT_LIST_KEY) as ArrayList<DetailProjectModel>
                isEdite = bundle!!.getString(Constants.IS_EDITE_CONTRACT)

            cellList.clear()
            cellList = list
            // cellList and the adapter now share the one list object read from the extras.
            adapter.setDataList(list)

            if(isEdite.equals("yes")){
                rightButton.visibility = View.GONE
                filterImageView.visibility = View.GONE
            }
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProductSelectItem(event: Event.OnProductSelectItem) {
        // Append the items already shown after the newly selected ones
        var  list = event?.list
        // An event that carries the adapter's own list, as back and item tap post, would otherwise
        // be appended to itself and double every row.
        if (list === adapter.dataList) return
        var  dataList = adapter.dataList

        // The event's list is extended in place: selected [X] with shown [A, B] becomes [X, A, B].
        if(dataList!=null && dataList.size>0){
            for (index in 0 until (dataList?.size ?: 0)){
                list?.add(dataList?.get(index)!!)
            }
        }

        adapter.setDataList(list)

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProductDeleteSelectItem(event: Event.OnProductDeleteSelectItem) {
        var  list = event?.list
        // Replaces the rows with the list left on the edit screen after its deletes.
        adapter.setDataList(list)

    }



}
