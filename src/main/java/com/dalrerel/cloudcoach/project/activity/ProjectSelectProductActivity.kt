/*
 * Runs a two-pane picker: the left list shows product categories flattened out of a tree, and the
 * right list shows the leaf products of the tapped category, with a running total of the checked
 * prices. Products chosen earlier arrive in the intent extras as ProductBean objects and are read
 * before the amount unit is requested. Once the unit and the product tree have loaded, those
 * products are copied onto the matching tree nodes and into the item adapter's chooseMap. Check
 * changes come back through the item adapter's callback, which replaces selectMap, updates the
 * category's flags and recomputes the total. The confirm button turns the checked entries back
 * into ProductBean objects and rejects a zero count or price. It then either saves them through
 * the view model when editing a contract or closing a project, or posts them with the unit type on
 * EventBus and closes.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedProductAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedProductGroupAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedProductItemAdapter
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProductUnitBean
import com.dalrerel.cloudcoach.project.view.ProjectProductSelectView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectProductSelectViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus

/**
 * The three interfaces supply its callbacks: a product tree through onLoadProductDetail, a
 * ProductUnitBean through loadComplete and a string result through loadAuditComplete.
 */
class ProjectSelectProductActivity : BaseActivity(), ProjectProductSelectView,
    LoadAuditView,
    LoadItemView<ProductUnitBean> {
    /**
     * Receives the amount unit: unit_type "2" labels the total in 万元, and any other value,
     * including a null bean, labels it in 元.
     */
    override fun loadComplete(t: ProductUnitBean?) {
        if (t?.unit_type == "2") {
            (findViewById<View>(R.id.totalMoney) as TextView).text = "合计(万元):"
        } else {
            (findViewById<View>(R.id.totalMoney) as TextView).text = "合计(元):"
        }
        // The product detail is requested only here, so the tree is asked for after the unit has
        // arrived.
        projectProductSelectViewModel?.loadDetail()
        // A null bean or unit_type becomes the text "null" here, which setTotalMoney treats like
        // any unit other than "2"; the item adapter gets the same value.
        unitType = t?.unit_type.toString()
        productItemAdapter.unit_type = unitType
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * Posts an empty product list with the current unit type and closes; unlike the plain confirm
     * path, no products travel in this event.
     */
    override fun loadAuditComplete(t: String?) {
        val list: ArrayList<ProductBean> = ArrayList<ProductBean>()
        EventBus.getDefault().post(Event.OnProductServiceItemBean(list, unitType))
        finish()
    }

    override fun loadAuditshFail(t: String?) {

    }

    private var groupAdapter: ProjectSelectedProductAdapter? = null
    /**
     * Created in initView; every use goes through ?., so a call made before that does nothing.
     */
    private var projectProductSelectViewModel: ProjectProductSelectViewModel? = null
    /**
     * Top level of the product tree as last delivered to onLoadProductDetail.
     */
    var list = ArrayList<ProductList>()
    /**
     * Categories flattened depth-first from list; positions in this list are the positions used by
     * the group click and by the item check callback.
     */
    var allItemList = ArrayList<ProductList>()
    /**
     * Products chosen before this screen opened, replaced by getData from the extras; setData
     * copies them onto the tree and into the item adapter's chooseMap.
     */
    var productBeanList = ArrayList<ProductBean>()
    /**
     * Checked products keyed by id; it stays empty until the first check callback, so until then
     * setTotalMoney and the confirm button fall back to the item adapter's chooseMap.
     */
    var selectMap = HashMap<String, ProductList>()
    /**
     * Set to "yes" through the extras to send the confirmed products to the view model instead of
     * posting them; isCloseProject works the same way.
     */
    var isEditeContractProduct: String? = null
    var isCloseProject: String? = null
    var projectID: String? = null
    /**
     * Sum of the checked prices as last computed by setTotalMoney; the confirm button sends this
     * stored value as the total instead of recomputing it.
     */
    var morePrice = 0.0

    override fun getLayoutId(): Int {
        return R.layout.ch_project_select_product_layout
    }

    /**
     * Built lazily, because the adapters take this activity as their argument; the group adapter
     * shows allItemList and the item adapter shows the leaf products of the selected group.
     */
    private val productGroupAdapter: ProjectSelectedProductGroupAdapter by lazy {
        ProjectSelectedProductGroupAdapter(this)
    }
    private val productItemAdapter: ProjectSelectedProductItemAdapter by lazy {
        ProjectSelectedProductItemAdapter(this)
    }


    override fun onLoadProductDetailFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * Takes the delivered list as an ArrayList and rebuilds allItemList from it. It then fills the
     * right pane with the first category's content before applying the preselection.
     */
    override fun onLoadProductDetail(t: List<ProductList>?) {
        list = t as ArrayList<ProductList>
        // getAllItemList appends, so the list is cleared first to keep a reload from duplicating
        // categories.
        allItemList.clear()
        getAllItemList(list)
        productGroupAdapter?.setDataList(allItemList)
        // With no categories the right pane is left as it was and setData is not run, so the
        // preselection and total are not applied.
        if (allItemList.size != 0) {
            val children = allItemList[0].child
            if (children != null && children.size != 0) {
                // Keeps only children that have no child list of their own; unlike the click
                // handler, this first fill does not check is_cate.
                val itemChildren = ArrayList<ProductList>()
                for (item in children) {
                    if ((item.child == null)) {
                        itemChildren.add(item)
                    }
                }
                productItemAdapter.setDataList(itemChildren)
            } else {
                // A first category without children is shown on the right as its own single item.
                val itemChildren: ArrayList<ProductList> = ArrayList<ProductList>()
                itemChildren.add(allItemList[0])
                productItemAdapter.setDataList(itemChildren)
                // The first preselected product whose parentid equals the category's id becomes a
                // synthetic checked child, and the category is marked checked; later matches find
                // child already set and add nothing.
                for (item in productBeanList) {
                    if (allItemList[0].id == item.parentid) {
                        allItemList[0].isChecked = true
                        val item1 = allItemList[0].child
                        var itemChildren1 = ArrayList<ProductList>()
                        if (item1 == null) {
                            val item2 = ProductList()
                            item2.parentid = item.parentid
                            item2.id = item.id
                            item2.name = item.products
                            item2.count = item.count
                            item2.discount = item.discount
                            item2.price = item.price?.toDouble()
                            item2.unit_price_new = item.unit_price_new?.toDouble()
                            item2.unit_price = item.unit_price?.toDouble()
                            item2.isChecked = true
                            itemChildren1.add(item2)
                            allItemList[0].child = itemChildren1
                            productItemAdapter.setDataList(allItemList[0].child)
                        }
                    }

                }
            }
            // Runs for every non-empty tree, so the earlier selection is marked and totalled.
            setData()
        }
    }

    //获取所有item
    fun getAllItemList(list: List<ProductList>) {
        // Depth-first walk: a node whose is_cate parses to 1 is appended and its children are
        // visited, while any other node and its subtree are skipped. For A(cate) -> [B(cate) ->
        // [C], D] the result is [A, B].
        for (it in list) {
            if (it.is_cate?.toInt() == 1) {
                allItemList.add(it)
                if (it.child != null) {
                    getAllItemList(it.child!!)
                }
            } else {
                it.level?.toInt()
            }

        }
    }

    /**
     * 将已经选中的产品同步到list中
     */
    private fun syncSelectedProduct(
        allItemList: ArrayList<ProductList>
    ) {
        if (productBeanList.isEmpty()) {
            return
        }
        for (productList in allItemList) {
            for (productBean in productBeanList) {
                if (productList.id != null && productList.id == productBean.id && productList.child == null) {
                    productList.parentid = productBean.products
                    productList.price = productBean.price?.toDouble()
                    productList.unit_price_new = productBean.unit_price_new?.toDouble()
                    productList.unit_price = productBean.unit_price?.toDouble()
                    productList.count = productBean.count
                    productList.discount = productBean.discount
                    productList.isChecked = true
                }
            }
        }


    }

    /**
     * 展示默认选中数据
     */
    private fun setData() {
        // Matches each category against each preselected product by parentid. A matching category
        // with no child list gets a synthetic child built from that product, and any child with
        // the product's id takes over its price, count, discount and unit prices and is checked.
        for (i in allItemList.indices) {
            for (j in productBeanList.indices) {
                if (allItemList[i].id == productBeanList[j].parentid) {
                    allItemList[i].isChecked = true
                    var item1 = allItemList[i].child
                    var itemChildren1 = ArrayList<ProductList>()
                    if (item1 == null) {
                        val item2 = ProductList()
                        item2.parentid = productBeanList[j].parentid
                        item2.id = productBeanList[j].id
                        item2.name = productBeanList[j].products
                        item2.count = productBeanList[j].count
                        item2.discount = productBeanList[j].discount
                        item2.price = productBeanList[j].price?.toDouble()
                        item2.unit_price_new = productBeanList[j].unit_price_new?.toDouble()
                        item2.unit_price = productBeanList[j].unit_price?.toDouble()
                        item2.isChecked = true
                        itemChildren1.add(item2)
                        allItemList[i].child = itemChildren1
                        item1 = allItemList[i].child
                    }
                    if (0 < (item1?.size ?: 0)) {
                        for (list in item1!!) {
                            if (productBeanList[j].id == list.id) {
                                list.isChecked = true
                                list.parentid = productBeanList[j].parentid
                                list.price = productBeanList[j].price?.toDouble()
                                list.unit_price =
                                    if (productBeanList[j].unit_price == "") 0.0 else productBeanList[j].unit_price?.toDouble()
                                list.unit_price_new = productBeanList[j].unit_price_new?.toDouble()
                                list.count = productBeanList[j].count
                                list.discount = productBeanList[j].discount
                                allItemList[i] = allItemList[i]
                            }
                        }
                    }
                }
            }
        }
        productGroupAdapter.notifyDataSetChanged()
        // With no preselection the adapter's chooseMap is left untouched and no total is computed,
        // so the label keeps the text set in loadComplete.
        if (productBeanList.size != 0) {
            val map = HashMap<String, ProductList>()
            if (0 < productBeanList?.size ?: 0) {
                for (item in productBeanList) {
                    val list = ProductList()
                    list.parentid = item.parentid
                    list.id = item.id
                    list.name = item.products
                    list.count = item.count
                    list.discount = item.discount
                    list.price = item.price?.toDouble()
                    list.unit_price_new = item.unit_price_new?.toDouble()
                    list.unit_price =
                        if (item.unit_price == "") 0.0 else item.unit_price?.toDouble()
                    list.isChecked = true
                    // Keyed by the id's text, so a later product with the same id replaces an
                    // earlier one, and a null id becomes the key "null".
                    map.put(item.id.toString(), list)
                }
            }
            // Giving the map to the item adapter makes it the source that selectMap falls back to
            // until a check callback arrives.
            productItemAdapter.chooseMap = map
            setTotalMoney()
        }

    }

    /**
     * 根据选中产品计算金额
     */
    private fun setTotalMoney() {
        morePrice = 0.0
        // Falls back to the adapter's map only while selectMap is empty; after a check callback,
        // the callback's map is used.
        if (selectMap.size == 0) {
            selectMap = productItemAdapter.chooseMap
        }
        val productList = ArrayList<ProductList>()
        with(selectMap.entries.iterator()) {
            while (hasNext()) {
                val next = next()
                productList.add(next.value)
            }
        }
        val productBeanList = ArrayList<ProductBean>()
        for (item in productList) {
            // Unchecked entries stay in the map but are left out of the total.
            if (item.isChecked) {
                val bean = ProductBean()
                bean.id = item.id
                bean.parentid = item.parentid
                bean.products = item.name
                bean.count = item.count
                bean.unit_price = item.unit_price.toString()
                bean.unit_price_new = item.unit_price_new.toString()
                // Each price is rounded to cents before summing, e.g. 12.345 -> Math.round(1234.5)
                // = 1235 -> 12.35; a checked entry must carry a price, because !! throws on null.
                bean.price = (Math.round(item.price!! * 100) / 100.0).toString()
                productBeanList.add(bean)
            }
        }
        // The rounded prices are parsed back from their strings and added, e.g. 12.35 + 7.5 =
        // 19.85.
        for (item in productBeanList) {
            val d = item.price.toString().toDouble()
            morePrice += d
        }
        var df = DecimalFormat("########0.00")///保留两位小数点
        // The sum is rounded to cents again to drop floating-point residue, and the format always
        // shows two decimals, so 19.8 shows as 19.80 and 0 shows as 0.00.
        val finalMoney = Math.round(morePrice * 100) / 100.0
        // unit_type "2" uses the 万元 label; every other value, including the initial empty string,
        // uses 元.
        if (unitType == "2") {
            (findViewById<View>(R.id.totalMoney) as TextView).text = "合计(万元):" + df.format(finalMoney)
        } else {
            (findViewById<View>(R.id.totalMoney) as TextView).text = "合计(元):" + df.format(finalMoney)
        }

    }

    /**
     * Must run before a product tree arrives, because setData and onLoadProductDetail read
     * productBeanList; initView calls it just before requesting the unit.
     */
    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            // The extra is cast straight to ArrayList<ProductBean> and replaces the empty default
            // list.
            val serializable = extras.getSerializable(Constants.PRODUCT_LIST) as ArrayList<ProductBean>
            productBeanList = serializable
            isEditeContractProduct = extras.getString(Constants.CONTRACT_PRODUCT_EDITE)
            isCloseProject = extras.getString(Constants.CLOSE_PROJECT)
            projectID = extras.getString(Constants.PROJECT_ID)
        }

    }

    /**
     * Empty until loadComplete sets it; the same value goes out with the posted product list.
     */
    var unitType: String = ""
    /**
     * Sets up the title bar, the confirm button, both lists and their callbacks, then reads the
     * extras and starts the chain that loads the unit and then the tree.
     */
    override fun initView(savedInstanceState: Bundle?) {
        (findViewById<View>(R.id.backButton) as ClickImageView).visibility = View.VISIBLE
        (findViewById<View>(R.id.titleBar) as NormalTextView).text = "选择产品"
        (findViewById<View>(R.id.backButton) as ClickImageView).setOnClickListener {
            finish()
        }
        (findViewById<View>(R.id.rightButton) as NormalTextView).setCompoundDrawables(null, null, null, null)
        (findViewById<View>(R.id.rightButton) as NormalTextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.rightButton) as NormalTextView).text = "确定"
        (findViewById<View>(R.id.rightButton) as NormalTextView).setOnClickListener {
            // Uses the same selection source as setTotalMoney: the adapter's chooseMap until a
            // check callback has replaced selectMap.
            if (selectMap.size == 0) {
                selectMap = productItemAdapter.chooseMap
            }
            val productList = ArrayList<ProductList>()
            with(selectMap.entries.iterator()) {
                while (hasNext()) {
                    val next = next()
                    productList.add(next.value)
                }
            }
            val productBeanList = ArrayList<ProductBean>()
            for (item in productList) {
                if (item.isChecked) {
                    val bean = ProductBean()
                    bean.id = item.id
                    // A product whose parentid is "0" is sent with its own id as parentid, so id
                    // "15" with parentid "0" goes out with parentid "15".
                    if (item.parentid=="0"){
                        bean.parentid =item.id
                    }else{
                        bean.parentid = item.parentid
                    }
                    bean.products = item.name
                    bean.count = item.count
                    bean.discount = item.discount
                    bean.unit_price = item.unit_price.toString()
                    bean.unit_price_new = item.unit_price_new.toString()
                    bean.price = (Math.round(item.price!! * 100) / 100.0).toString()
                    productBeanList.add(bean)
                }
            }
            // Validation stops at the first bad product and shows one toast; in that case nothing
            // is sent or posted.
            for (item in productBeanList) {
                // A count of exactly 0.0 is rejected.
                if (item.count == 0.0) {
                    ToastUtils.alert(this, "请输入产品数量")
                    return@setOnClickListener
                }
                // Prices were built with Double.toString after rounding, so a zero price reads
                // "0.0"; both "0" and "0.0" are rejected, which also refuses a price of 0.004
                // because it rounds to 0.0.
                if (item.price.toString() != "0" && item.price.toString() != "0.0") {
                } else {
                    ToastUtils.alert(this, "请输入产品总价")
                    return@setOnClickListener
                }

            }
            // Editing a contract builds a JSON list of id, name, discount, price, count and
            // unit_price strings, without parentid or unit_price_new, and calls editeProductData;
            // this branch does not close the screen itself.
            if (isEditeContractProduct == "yes") {
                var productinfoList: ArrayList<Map<String, String>> = arrayListOf()
                var productinfoitem: java.util.HashMap<String, String>?
                for (item in productBeanList) {
                    productinfoitem = java.util.HashMap<String, String>()
                    productinfoitem.put("id", item.id.toString())
                    productinfoitem.put("name", item.products.toString())
                    productinfoitem.put("discount", item.discount.toString())
                    productinfoitem.put("price", item.price.toString())
                    productinfoitem.put("count", item.count.toString())
                    productinfoitem.put("unit_price", item.unit_price.toString())
                    productinfoList.add(productinfoitem)
                }
                projectProductSelectViewModel?.project_id = projectID
                // The total is morePrice from the last setTotalMoney run, rounded to cents and
                // written by Double.toString, e.g. 19.85 -> "19.85" and 20 -> "20.0".
                projectProductSelectViewModel?.total = java.lang.Double.toString(Math.round(morePrice * 100) / 100.0)
                projectProductSelectViewModel?.setProductinfo(
                    JSONExtension.toJSONString(
                        productinfoList
                    )
                )
                projectProductSelectViewModel?.editeProductData()
            } else if (isCloseProject == "yes") {
                // Same payload and call as the contract-edit branch; only the extra that selects
                // it differs.
                var productinfoList: ArrayList<Map<String, String>> = arrayListOf()
                var productinfoitem: java.util.HashMap<String, String>?
                for (item in productBeanList) {
                    productinfoitem = java.util.HashMap<String, String>()
                    productinfoitem.put("id", item.id.toString())
                    productinfoitem.put("name", item.products.toString())
                    productinfoitem.put("discount", item.discount.toString())
                    productinfoitem.put("price", item.price.toString())
                    productinfoitem.put("count", item.count.toString())
                    productinfoitem.put("unit_price", item.unit_price.toString())
                    productinfoList.add(productinfoitem)
                }

                projectProductSelectViewModel?.project_id = projectID
                projectProductSelectViewModel?.total = java.lang.Double.toString(Math.round(morePrice * 100) / 100.0)
                projectProductSelectViewModel?.setProductinfo(
                    JSONExtension.toJSONString(
                        productinfoList
                    )
                )
                projectProductSelectViewModel?.editeProductData()

            } else {
                // Without either flag, the checked products and the unit type go back over
                // EventBus and the screen closes at once.
                EventBus.getDefault().post(Event.OnProductServiceItemBean(productBeanList, unitType))
                finish()
            }
        }
        // Created before getData and before the loadAmountUnit call at the end, so that call has a
        // view model to go through.
        projectProductSelectViewModel = ProjectProductSelectViewModel(this)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.groupList)?.setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.groupList).setAdapter(productGroupAdapter)
        findViewById<RecyclerView>(R.id.groupList)?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.groupList).setSelected(true)
        findViewById<RecyclerView>(R.id.groupList).setFocusable(true)

        val linearLayoutManager2 = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.itemList)?.setLayoutManager(linearLayoutManager2)
        findViewById<RecyclerView>(R.id.itemList).setAdapter(productItemAdapter)
        findViewById<RecyclerView>(R.id.itemList)?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.itemList).setSelected(true)
        findViewById<RecyclerView>(R.id.itemList).setFocusable(true)

        // Called by the item adapter when an item's check state changes; the index addresses
        // allItemList, so it has to be a group position, like the one the group click stores in
        // itemSelectIndex.
        productItemAdapter.setCallBack(object : ProjectSelectedProductItemAdapter.CallBack {
            override fun praise(
                index: Int,
                isSelect: Boolean,
                chooseMap: HashMap<String, ProductList>
            ) {
                Log.d("******", allItemList.toString())
                // The callback's map becomes the selection used by later totals and by the confirm
                // button.
                selectMap = chooseMap
                val productList = allItemList[index]
                // isChecked and selectChecked are always set to opposite values for the group.
                if (isSelect) {
                    productList.isChecked = true
                    productList.selectChecked = false
                    allItemList[index] = productList
                } else {
                    productList.isChecked = false
                    productList.selectChecked = true
                    allItemList[index] = productList
                }
                // Rebinding the group list shows the new check state, then the total is recomputed
                // from selectMap.
                productGroupAdapter?.setDataList(allItemList)
                setTotalMoney()
            }
        })

        // Tapping a category fills the right pane with its direct children that have no children
        // and whose is_cate parses to 0. A category with an empty or null child list shows itself
        // only if its own is_cate parses to 0; otherwise the pane is emptied.
        productGroupAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val mutableList = allItemList[position].child
                if (mutableList != null && mutableList.size != 0) {
                    val itemChildren = ArrayList<ProductList>()
                    if (0 < (mutableList?.size ?: 0)) {
                        for (item in mutableList) {
                            if (item.child == null) {
                                if (item.is_cate?.toInt() == 0) {
                                    itemChildren.add(item)
                                }
                            }

                        }
                    }
                    productItemAdapter.setDataList(itemChildren)
                } else {
                    var itemChildren: ArrayList<ProductList> = ArrayList<ProductList>()
                    if (allItemList[position].is_cate?.toInt() == 0) {
                        itemChildren.add(allItemList[position])
                    }
                    productItemAdapter.setDataList(itemChildren)
                }
                // Both adapters get the tapped position, so the item adapter's later check
                // callback points back to this group.
                productGroupAdapter.selectIndex = position
                productItemAdapter.itemSelectIndex = position
                productGroupAdapter.notifyDataSetChanged()
            }
        })
        // Reads the preselected products and flags before the unit request starts the load chain.
        getData()
        projectProductSelectViewModel?.loadAmountUnit()
    }

}
