/*
 * Shows the report filter fields for one module, lets the user set each one through a multi-choice
 * list, a single-choice list or a date picker, and returns the choices to the calling screen.
 * initView first calls getData to restore the previous filterMap and module from the intent, then
 * calls startLoad to ask the view model for the field definitions. loadComplete copies each saved
 * "value" back onto its field before the list reaches the adapter. Each dialog stores one map
 * under the field's key with the entries filter_value, value, filter_type and filter_key; the
 * reset button clears those maps and the OK button returns them.
 */
package com.dalrerel.cloudcoach.report.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.report.adapter.FilterAdapter
import com.dalrerel.cloudcoach.report.model.FilterItemModel
import com.dalrerel.cloudcoach.report.model.ReportFilterModel
import com.dalrerel.cloudcoach.report.viewModel.ReportViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_reprot_filter_activity.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * 筛选界面
 */
class ReportFilterActivity : BaseActivity(), LoadListView<ReportFilterModel> {

    /**
     * The view model is built lazily with this activity, which also implements LoadListView and so
     * provides loadComplete and loadFail.
     */
    private val viewModel: ReportViewModel by lazy { ReportViewModel(this) }
    private val filterAdapter: FilterAdapter by lazy { FilterAdapter(this) }
    /**
     * Set from the intent in getData. It is sent as module.toString(), so a null module is sent as
     * the text "null".
     */
    private var module: String? = ""
    /**
     * Maps a field key to that field's four-entry result map. getData replaces it with the map
     * from the intent, and the OK button returns it.
     */
    private var filterMap: HashMap<String, Any> = HashMap()//选中结果集合

    /**
     * 读取成功后的回调
     */
    override fun loadComplete(list: MutableList<ReportFilterModel>?) {
        // Restores earlier picks by matching each model's key against the filterMap keys. For
        // example, an entry "status" whose "value" is "Open" sets content to "Open" on the model
        // keyed "status". Only content is restored here, not tagStr.
        val listSize = list?.size ?: 0
        val keys = filterMap.keys
        if (listSize > 0) {
            for (index in 0 until listSize) {
                val model = list?.get(index)
                for (key in keys) {
                    if (model?.key == key) {
                        // Every filterMap value must be a HashMap. Any other type makes this cast
                        // throw ClassCastException.
                        val hashMap = filterMap[key] as HashMap<String, Any>
                        model.content = hashMap["value"].toString()
                    }
                }
            }
        }
        // The adapter gets the list even when it is null or empty.
        filterAdapter.dataList=list
    }

    /**
     * 读取失败
     */
    override fun loadFail(t: String?) {
        // Shows the failure text in the app's shared message dialog.
        AppManager.showCommDialogMessage(this,t)
    }

    /**
     * 记录单选的索引
     */
    private var positionIndex = 0

    /**
     * Gives other classes access to positionIndex. Inside this activity, the single-choice dialog
     * reads and writes the field directly.
     */
    fun getPositionIndex():Int{
        return positionIndex
    }

    fun setPositionIndex(index:Int){
        positionIndex=index
    }
    //初始化界面
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text="筛选"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        //初始化列表
        filterListView.layoutManager = LinearLayoutManager(this)
        filterListView.adapter = filterAdapter
        // The checks run in this order: type "multi_drop", then key "createtime", then every other
        // field. A multi_drop field keyed createtime therefore still opens the multi-choice list.
        filterAdapter.setOnItemClick(object:BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val model=filterAdapter.dataList?.get(position)
                when{
                    model?.type=="multi_drop" ->{//多选下拉选项框
                        val arrayOpt = ArrayList<String>()
                        // The captions are added in the order of the parsed list, so a dialog
                        // index is also an index into list.
                        val list = JSONExtension.parseArray(model.data, FilterItemModel::class.java)
                        for (item in list){
                            arrayOpt.add(item.caption.toString())
                        }
                        MaterialDialog.Builder(this@ReportFilterActivity)
                            .title(model.hint.toString())
                            .titleColor(resources.getColor(R.color.normal_green_color))
                            .items(arrayOpt)
                            .positiveText("确定")
                            .negativeText("取消")
                            .itemsCallbackMultiChoice(
                                getSelectRole(
                                    model
                                )
                            ) { _, which, _ ->
                                val tagKey=StringBuilder()//选项的key
                                val tagOpt=StringBuilder()//选项的内容
                                if (which != null) {
                                    val selRole = which
                                    for (index in selRole){
                                        // Indices that fall outside the parsed list are skipped.
                                        if (index>=0 && index<=(list?.size?:0)-1){//判断索引下标是否存在在集合中
                                            // Keys and captions are joined with commas. Picking
                                            // indices 0 and 2 from items (a,"A"), (b,"B"), (c,"C")
                                            // gives tagStr "a,c" and content "A,C". getSelectRole
                                            // later splits tagStr to reselect those items.
                                            if (tagKey.isNotEmpty()){
                                                tagKey.append(",")
                                                tagOpt.append(",")
                                            }
                                            val item=list?.get(index) as FilterItemModel
                                            tagKey.append(item.key)
                                            tagOpt.append(item.caption)
                                        }
                                    }
                                }
                                model.content=tagOpt.toString()
                                model.tagStr=tagKey.toString()
                                val hashMap = HashMap<String, Any>()
                                hashMap["filter_value"]=model.tagStr.toString()
                                hashMap["value"]=model.content.toString()
                                // For multi-choice fields, filter_type is copied from the model's
                                // own type.
                                hashMap["filter_type"]=model.type.toString()
                                hashMap["filter_key"]=model.key.toString()
                                // This throws if the model has no key.
                                filterMap[model.key!!]=hashMap
                                filterAdapter.notifyDataSetChanged()
                                false
                            }
                            .build()
                            .show()
                    }
                    model?.key=="createtime" -> {//时间选择
                        // The date picker writes its own result map when the user confirms a date.
                        selectTimeDialog(model)
                    }
                    else ->{//单选下拉框
                        val arrayOpt = ArrayList<String>()
                        val list = JSONExtension.parseArray(model?.data, FilterItemModel::class.java)
                        for (item in list){
                            arrayOpt.add(item.caption.toString())
                        }
                        MaterialDialog.Builder(this@ReportFilterActivity)
                            .cancelable(false)
                            .title("请选择关联项")
                            .items(arrayOpt)
                            .negativeText("取消")
                            .itemsCallbackSingleChoice(positionIndex
                            ) { _, _, which, _ ->
                                model?.let {
                                    // which indexes the caption list, which was built in the same
                                    // order as list.
                                    val item=list?.get(which)
                                    model.content=item?.caption.toString()
                                }
                                positionIndex = which
                                filterAdapter.notifyDataSetChanged()
                                //记录选择结果||
                                val hashMap = HashMap<String, Any>()
                                // filter_value holds the picked item's key and value holds its
                                // caption. filter_type is always "single_date" here, whatever the
                                // field's type.
                                hashMap["filter_value"]=list?.get(which)?.key.toString()//取对应的key值
                                hashMap["value"]=model?.content.toString()
                                hashMap["filter_type"]="single_date"
                                hashMap["filter_key"]=model?.key.toString()
                                // This throws if model or its key is null.
                                filterMap[model?.key!!]=hashMap
                                false
                            }
                            .build()
                            .show()
                    }
                }
            }
        })
        //重置按钮
        resetButton.setOnClickListener {
            // Clears every stored result and every field's content and tagStr. positionIndex is
            // left as it is.
            filterMap.clear()
            val dataList = filterAdapter.dataList
            val count = dataList?.size ?: 0
            if (count > 0) {
                for (index in 0 until count) {
                    dataList?.get(index)?.content=""
                    dataList?.get(index)?.tagStr=""//重置选择记录
                }
            }
            filterAdapter.notifyDataSetChanged()
        }
        //确定按钮
        okButton.setOnClickListener {
            val bundle = Bundle()
            // HashMap is Serializable, so the whole result map travels as one extra under
            // FILTER_DATA_KEY together with RESULT_OK.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, filterMap)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        //显示筛选的数据结果，需要把上次选中的数据显示到列表上来。
        getData()
        startLoad()
    }

    override fun startLoad() {
        viewModel.getSelectFilterData(module.toString())
    }

    /**
     * 获取选择角色选项得索引
     */
    private fun getSelectRole(filterItem:ReportFilterModel): Array<Int> {
        // Turns the comma-separated keys in tagStr back into positions in the parsed data list, so
        // the multi-choice dialog opens with them checked. For example, with data keys [a, b, c],
        // a tagStr of "a,c" gives [0, 2]. A null or empty tagStr gives an empty array, so nothing
        // is checked.
        val list =
            JSONExtension.parseArray(filterItem.data, FilterItemModel::class.java)
        val tagStr = filterItem.tagStr
        if (tagStr == null) {
            return arrayOf()
        }
        if (tagStr.toString().isEmpty()) {
            return arrayOf()
        }
        val selList=tagStr.toString().split(",")//这里，保存的时候用逗号分割的每一个角色
        val count1 = selList?.size?:0
        // The array has one slot per stored key. A slot stays 0 if its key is not found, which
        // leaves the first item checked instead.
        val roleArray = Array(count1) { 0 }
        for (index in 0 until count1) {
            roleArray[index] = 0
        }
        //从索引中找出，已选中的角色下标
        var selIndex: Int
        val selCount = selList?.size ?: 0
        if (selCount > 0) {
            for (index in 0 until selCount) {
                val capId = selList?.get(index)
                val count = list?.size ?: 0
                if (count > 0) {
                    // If several items share a key, the last match wins.
                    for (role in 0 until count) {
                        val cap = list?.get(role)
                        if (capId == cap?.key) {
                            selIndex = role
                            //取到选择数组得索引
                            roleArray[index] = selIndex
                        }
                    }
                }
            }
        }
        return roleArray
    }

    /**
     * 选择日期
     */
    private fun selectTimeDialog(item: ReportFilterModel) {
        //时间选择器
        val pvBirth = TimePickerBuilder(this) { date, v ->
            val time = DateUtils.dataConverTime(date)
            // The formatted date is shown on the field and stored as "value".
            item.content = time
            filterAdapter.notifyDataSetChanged()
            //记录选择结果||
            val hashMap = HashMap<String, Any>()
            // filter_value holds the chosen day as a seconds timestamp from getStringToDate.
            hashMap["filter_value"]=getStringToDate(time).toString()
            hashMap["value"]=time.toString()
            hashMap["filter_type"]="single_date"
            hashMap["filter_key"]=item.key.toString()
            filterMap[item.key!!]=hashMap
        }
            //年月日时分秒 的显示与否，不设置则默认全部显示
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("请选择日期")
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color))//标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color))//滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
        pvBirth.show()
    }
    //转换时间戳
    protected fun getStringToDate(time: String): String {
        // Parses a "yyyy-MM-dd" string using the device's default time zone, so the result is the
        // start of that day in local time.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            // If parsing fails, date keeps its initial value, the current moment, and that becomes
            // the timestamp.
            date = dateFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        //毫秒级时间戳转为秒
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        }
        return date.time.toString()
    }

    //读取传入的筛选条件和模块
    private fun getData() {
        // Without extras, filterMap stays empty and module stays "". When extras are present,
        // FILTER_DATA_KEY must be among them, because casting a missing (null) value to HashMap
        // throws.
        intent.extras?.let {
            filterMap = it.getSerializable(
                Constants.FILTER_DATA_KEY
            ) as HashMap<String, Any>
            // module is null if FILTER_MODULE is absent.
            module=it.getString(Constants.FILTER_MODULE)
        }
    }

    override fun getLayoutId(): Int {
        // Layout whose views (titleBar, filterListView, resetButton, okButton) are accessed
        // through the synthetic import.
        return R.layout.ch_reprot_filter_activity
    }
}
