/*
 * Shows one payment record for write-off and lets the user write it off. initView builds the label
 * rows and reads the record ID from the launching intent, then startLoad asks the view model for
 * the record. The view model calls back into refreshComplete or refreshFail with the result. The
 * write-off button sends the same ID to the view model, which answers through onAddSuccess or
 * onAddFail. A success reloads the record and posts an event on the global bus so other screens
 * can refresh.
 */
package com.dalrerel.cloudcoach.business.writeoff.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.writeoff.model.WriteoffDetailEntity
import com.dalrerel.cloudcoach.business.writeoff.viewmodel.WriteoffDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView

import kotlinx.android.synthetic.main.ch_writeoff_detail_activity.*

import org.greenrobot.eventbus.EventBus

class WriteoffDetailActivity: BaseActivity(), RefreshItemView<WriteoffDetailEntity>, AddView {
    /**
     * Holds the record ID taken from the intent by getData, and is used both for loading and for
     * the write-off request.
     */
    var writeoffID: String =""
    var typeStr: String =""

    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this@WriteoffDetailActivity,"核销成功")
        // Reloading after a write-off sets the write-off status again and hides the button through
        // refreshComplete, so the record cannot be submitted twice from this screen.
        startLoad()
        EventBus.getDefault().post(Event.OnRefreshWriteoff())
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this@WriteoffDetailActivity,t.toString())
    }

    override fun refreshComplete(t: WriteoffDetailEntity?) {
        statusView.onSuccess()
        // Turns the entity into JSON and then into a map, so each field fills the row added under
        // the same key in initView; fields with no matching row key are presumably left out.
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(t))
        detailBodyView.setValue(map as MutableMap<String, Any>)
        // The null-safe equals is false when the entity or its payment_type is null. Codes 1, 2
        // and 3 replace the raw value with a label. Any other code keeps the raw value copied by
        // the map above.
        if(t?.payment_type.equals("1")){
            detailBodyView.setValue("payment_type","增值税专用发票")
        }else if (t?.payment_type.equals("2")){
            detailBodyView.setValue("payment_type","增值税普通发票（电子）")
        }else if (t?.payment_type.equals("3")){
            detailBodyView.setValue("payment_type","增值税普通发票（纸介质）")
        }
        // On a null entity or field, toString() shows the text "null" in these header views rather
        // than leaving them empty.
        titleName?.text = t?.payment_num.toString()
        peopleText?.text = t?.iprincipal_name.toString()
        kpMoney?.text = t?.iamount.toString()
        hkstatus?.text = t?.payment_status.toString()
        timeText?.text = t?.submittime.toString()
        typeStr =  t?.writeoff.toString()
        // Only the exact string "1" counts as written off. Null or any other value shows the
        // unwritten status and keeps the button visible.
        if (t?.writeoff == "1"){
            hxstatus?.text = "已核销"
            rightButton.visibility = View.GONE
        }else{
            hxstatus?.text = "未核销"
            rightButton.visibility = View.VISIBLE
        }
    }

    /**
     * This clears the loading state and shows the error message, and the fields keep whatever the
     * last successful load set.
     */
    override fun refreshFail(t: String?) {
        statusView.onSuccess()
        AppManager.showCommDialogMessage(this@WriteoffDetailActivity,t.toString())
    }

    override fun initView(savedInstanceState: Bundle?) {

        titleBar?.text = "回款详情"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.text = "核销"
        // The request body is a list holding one map with paymentid set to this record's ID. The
        // list is set on the view model before writeoff() is called, which presumably reads it.
        rightButton.setOnClickListener {
                var list = ArrayList<HashMap<String, String>>()
                var map = HashMap<String, String>()
                map["paymentid"] = writeoffID
                list.add(map)
                viewModel.idArray = list
                viewModel.writeoff()

        }
//通用
        detailBodyView.addItem("basic","基本信息","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("basic")?.visibility = View.GONE
        detailBodyView.getCaptionView("basic")?.paint?.typeface = Typeface.DEFAULT_BOLD

        // Child 0 is the basic header added just above, and this gives it a grey background.
        detailBodyView.getView(0)?.getChildAt(0)?.setBackgroundColor(Color.parseColor("#f2f2f2"))

        detailBodyView.addItem("clientname","客户名称：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("clientname")?.visibility = View.GONE

        detailBodyView.addItem("proname","项目名称：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("proname")?.visibility = View.GONE

        detailBodyView.addItem("contractnum","合同编号：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("contractnum")?.visibility = View.GONE

        detailBodyView.addItem("invoicenum","发票号：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("invoicenum")?.visibility = View.GONE

        detailBodyView.addItem("payment_num","回款号：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("payment_num")?.visibility = View.GONE

        detailBodyView.addItem("contract_receivable","合同应收金额(万元)：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("contract_receivable")?.visibility = View.GONE

        detailBodyView.addItem("iamount","开票金额(万元)：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("iamount")?.visibility = View.GONE

        detailBodyView.addItem("payment_type","开票类型","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("payment_type")?.visibility = View.GONE

        detailBodyView.addItem("paymentmoney","已回款金额(万元)：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("paymentmoney")?.visibility = View.GONE

        detailBodyView.addItem("unpaymentallmoney","未回款金额(万元)：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("unpaymentallmoney")?.visibility = View.GONE


        detailBodyView.addItem("payment_note","备注","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("payment_note")?.visibility = View.GONE
//系统
        detailBodyView.addItem("system","系统信息","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getCaptionView("system")?.paint?.typeface = Typeface.DEFAULT_BOLD
        detailBodyView.getRightView("system")?.visibility = View.GONE

        // Child 12 is the system header only while each addItem adds one child in order. Basic is
        // 0, and the eleven general rows from clientname to payment_note take 1 to 11. Adding or
        // removing a row above shifts this index.
        detailBodyView.getView(0)?.getChildAt(12)?.setBackgroundColor(Color.parseColor("#f2f2f2"))

        detailBodyView.addItem("iprincipal_name","负责人：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("iprincipal_name")?.visibility = View.GONE

        detailBodyView.addItem("dep_name","部门：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("dep_name")?.visibility = View.GONE

        detailBodyView.addItem("kpname","财务开票者：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("kpname")?.visibility = View.GONE


        detailBodyView.addItem("submittime","开票日期：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("submittime")?.visibility = View.GONE

        detailBodyView.addItem("writeofftime","核销日期：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("writeofftime")?.visibility = View.GONE

        detailBodyView.addItem("payment_status","回款状态：","",false,DetailBodyEditView.Type.OBJECT)
        detailBodyView.getRightView("payment_status")?.visibility = View.GONE

        detailBodyView.hideMoreButton()
        // getData must run before startLoad, or the load would send an empty ID.
        getData()
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_writeoff_detail_activity
    }

    override fun startLoad() {
        statusView?.onLoad()
        // The ID is set again on every load, so a reload after a write-off asks for the same
        // record.
        viewModel.id = writeoffID
        viewModel.refresh()
    }
    /**
     * Created on first use, the first time startLoad or the write-off button touches it. It gets
     * this activity so it can call the refresh and add callbacks above.
     */
    private val viewModel: WriteoffDetailViewModel by lazy {
        WriteoffDetailViewModel(this as BaseView)
    }
    private fun getData(){
        val bundle = intent.extras
        // If the intent has no extras or no ID, toString() on null stores the text "null" as the
        // ID.
        writeoffID = bundle?.getString(Constants.ID).toString()
    }
}
