/*
 * Shows the detail of one invoice request as four labelled key–value panels and a product list
 * inside a fragment. initView registers row keys and labels on each DetailBodyView panel and
 * connects the product RecyclerView to its adapter. setData later turns an InvoiceDetailDataEntity
 * into string maps keyed by those same row keys, pushes them into the panels, and hands the
 * adapter a product list that starts with a header entry. Both methods find views through
 * requireView(), so setData works only after the fragment's view exists and initView has run. The
 * finance panel's rows are rebuilt on every setData call because the rows shown depend on the
 * data.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceDetailInvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDetailDataEntity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView

class InvoiceBaseFragment : BaseFragment() {

    /**
     * Public and nullable. It stays null until initView creates it, and it is the layout manager
     * the product RecyclerView uses.
     */
    var invoiceProductManager: LinearLayoutManager? = null

    /**
     * Created on first access, which happens in initView when it is set as the RecyclerView
     * adapter. requireActivity() makes that access throw if the fragment is not attached. setData
     * reuses the same instance, so the list it sets is what the RecyclerView shows.
     */
    private val creatMakeInvoiceProductAdapter: InvoiceDetailInvoiceProductAdapter by lazy {
        InvoiceDetailInvoiceProductAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        // This layout must contain every id looked up below, or findViewById returns null and the
        // typed calls on it fail.
        return R.layout.ch_invoice_base_fragment_layout
    }

    /**
     * Each addItem pairs a key with the label shown for that row. setData's maps must use the same
     * key for a value to reach that row.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("clientname", "客户名称")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("invoicenum", "开票申请编号")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("contractnum", "合同编号")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("remark", "备注")
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).addItem("addrtype", "地址类型")
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).addItem("contact", "联系人")
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).addItem("phone", "联系方式")
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).addItem("postcode", "邮政编码")
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).addItem("addr", "寄送地址")
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).addItem("remark", "备注")
        // These cwInfoView rows, including the "kpcode" key, last only until the first setData
        // call. That call clears the panel and re-adds rows that use "taxpayernum" for the tax
        // number.
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("clientname", "客户名称")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("type", "抬头类型")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpname", "开票抬头")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpcode", "纳税识别号")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankname", "开户银行")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankcode", "开户账户")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpje", "开票金额（万元)")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpsj", "开票时间")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kplx", "开票类型")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kphm", "发票号码")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdz", "开票地址")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdh", "电话")
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpbz", "备注")
        // The vertical LinearLayoutManager and the vertical DividerItemDecoration give a single
        // column of product rows with lines between them. The manager is kept in the public field.
        invoiceProductManager = LinearLayoutManager(requireActivity())
        invoiceProductManager!!.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.invoiceProjectListView).addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.invoiceProjectListView).layoutManager = invoiceProductManager
        requireView().findViewById<RecyclerView>(R.id.invoiceProjectListView).adapter = creatMakeInvoiceProductAdapter
        // Keys registered here must match the systemMap keys at the end of setData.
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("createuser", "创建人")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("splituser", "分配人")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("createtime", "创建时间")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("edittime", "修改时间")
    }

    /**
     * Every value falls back to "" through the elvis operator. A null detail or a null nested
     * block therefore still fills each row with a blank value. The panels are filled in a fixed
     * order: base, postal, finance, products, system.
     */
    fun setData(detail: InvoiceDetailDataEntity?){
        val baseMap = HashMap<String, String>()
        baseMap["clientname"] = detail?.invoicedata?.clientname ?: ""//客户名称
        baseMap["invoicenum"] = detail?.invoicedata?.invoicenum ?: ""//开票申请编号
        baseMap["contractnum"] = detail?.invoicedata?.contractnum ?: ""//合同编号
        // The base panel's "remark" reads invoicedata.iremark and the postal panel's "remark"
        // reads addrdata.addrremark. The keys belong to separate panels, so they do not collide.
        baseMap["remark"] = detail?.invoicedata?.iremark ?: ""
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).setValue(baseMap)
        val postMap = HashMap<String, String>()
        postMap["addrtype"] = detail?.addrdata?.addrtype ?: ""//地址类型
        postMap["contact"] = detail?.addrdata?.contractuser ?: ""//联系人
        postMap["phone"] = detail?.addrdata?.contractusertel ?: ""//联系方式
        postMap["postcode"] = detail?.addrdata?.postalcode ?: ""//邮编
        postMap["addr"] = detail?.addrdata?.address ?: ""//寄送地址
        postMap["remark"] = detail?.addrdata?.addrremark ?: ""//备注
        requireView().findViewById<DetailBodyView>(R.id.postInfoView).setValue(postMap)
        // clear() runs before the branches so that rows from initView or from an earlier setData
        // call are not doubled.
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).clear()
        // The two comparisons choose one of four row layouts. A type_number equal to 1 adds the
        // "taxpayernum" row, and an fptype_number equal to 2 or 4 adds the "email" row. For
        // example, type_number 1 with fptype_number 4 gives 14 rows, and type_number 0 with
        // fptype_number 3 gives 12. If paymentdata or the number is null, the comparison is false,
        // so null data ends in the last branch.
        if (detail?.paymentdata?.type_number?.toInt() == 1) {
            if (detail?.paymentdata?.fptype_number?.toInt() == 2 || detail?.paymentdata?.fptype_number?.toInt() == 4) {
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("clientname", "客户名称")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("type", "抬头类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpname", "开票抬头")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("taxpayernum", "纳税识别号")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("email", "电子邮箱")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankname", "开户银行")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankcode", "开户账户")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpje", "开票金额（万元)")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpsj", "开票时间")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kplx", "开票类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kphm", "发票号码")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdz", "开票地址")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdh", "电话")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpbz", "备注")
            } else {
                // Same as the first layout without the "email" row, which gives 13 rows.
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("clientname", "客户名称")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("type", "抬头类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpname", "开票抬头")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("taxpayernum", "纳税识别号")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankname", "开户银行")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankcode", "开户账户")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpje", "开票金额（万元)")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpsj", "开票时间")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kplx", "开票类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kphm", "发票号码")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdz", "开票地址")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdh", "电话")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpbz", "备注")
            }
        } else {
            if (detail?.paymentdata?.fptype_number?.toInt() == 2 || detail?.paymentdata?.fptype_number?.toInt() == 4) {
                // Has the "email" row but not "taxpayernum", which gives 13 rows.
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("clientname", "客户名称")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("type", "抬头类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpname", "开票抬头")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("email", "电子邮箱")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankname", "开户银行")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankcode", "开户账户")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpje", "开票金额（万元)")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpsj", "开票时间")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kplx", "开票类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kphm", "发票号码")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdz", "开票地址")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdh", "电话")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpbz", "备注")
            } else {
                // Has neither optional row, which gives 12 rows.
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("clientname", "客户名称")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("type", "抬头类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpname", "开票抬头")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankname", "开户银行")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("bankcode", "开户账户")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpje", "开票金额（万元)")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpsj", "开票时间")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kplx", "开票类型")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kphm", "发票号码")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdz", "开票地址")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpdh", "电话")
                requireView().findViewById<DetailBodyView>(R.id.cwInfoView).addItem("kpbz", "备注")
            }
        }
        // This map carries all 14 keys whichever layout was chosen, including "email" and
        // "taxpayernum" when their rows were not added above.
        val cwMap = HashMap<String, String>()
        cwMap["clientname"] = detail?.paymentdata?.clientname ?: ""//客户名称
        cwMap["type"] = detail?.paymentdata?.type ?: ""//抬头类型
        cwMap["kpname"] = detail?.paymentdata?.title ?: ""//开票抬头
        cwMap["email"] = detail?.paymentdata?.email ?: ""//电子邮箱
        cwMap["taxpayernum"] = detail?.paymentdata?.taxpayernum ?: ""//纳税识别号
        cwMap["bankname"] = detail?.paymentdata?.bank ?: ""//开户银行
        cwMap["bankcode"] = detail?.paymentdata?.banknum ?: ""//开户账户
        // iamount goes into the row whose label gives the unit as 万元. The value is passed through
        // as a string with no conversion.
        cwMap["kpje"] = detail?.paymentdata?.iamount ?: ""//开票金额
        // The invoice time row reads msgdata.createtime, the same source as the system panel's
        // creation time below.
        cwMap["kpsj"] = detail?.msgdata?.createtime ?: ""//开票时间
        cwMap["kplx"] = detail?.paymentdata?.fptype ?: ""//开票类型
        // The invoice number is the only finance value taken from invoicedata rather than
        // paymentdata.
        cwMap["kphm"] = detail?.invoicedata?.kpnum ?: ""//发票号码
        cwMap["kpdz"] = detail?.paymentdata?.bankaddr ?: ""//开票地址
        cwMap["kpdh"] = detail?.paymentdata?.tel ?: ""//电话
        cwMap["kpbz"] = detail?.paymentdata?.iremark ?: ""//备注
        requireView().findViewById<DetailBodyView>(R.id.cwInfoView).setValue(cwMap)
        //产品项目
        val list: ArrayList<AddInvoiceProductModel> = ArrayList()
        // The first element is a marker with isProductHeader set and no product fields, so the
        // adapter's list always has at least one entry. With two elements in itemData, the list
        // holds three models, header first.
        val model = AddInvoiceProductModel()
        model.isProductHeader = true
        list.add(model)
        // A null itemData adds nothing after the header. A null element still adds a model, and
        // all of its fields are null.
        detail?.itemData?.forEach {
            val model = AddInvoiceProductModel()
            model.name = it?.name
            model.guige = it?.guige
            model.rate = it?.rate
            model.amount = it?.amount
            model.num = it?.num
            model.unit = it?.unit
            model.price = it?.price
            list.add(model)
        }
        // Each call passes a freshly built list, so the previous call's products are not carried
        // over.
        creatMakeInvoiceProductAdapter.setDataList(list)
        //系统信息
        val systemMap = HashMap<String, String>()
        systemMap["createuser"] = detail?.msgdata?.createusername ?: ""//创建人
        // The "splituser" row is filled from msgdata.changeusername.
        systemMap["splituser"] =detail?.msgdata?.changeusername ?: ""//分配人
        systemMap["createtime"] = detail?.msgdata?.createtime ?: ""//创建时间
        systemMap["edittime"] =detail?.msgdata?.updatetime ?: ""//修改时间
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).setValue(systemMap)
    }
}
