/*
 * Builds a filter screen whose result is a map with a "department" entry and an "industry" entry,
 * each an inner map keyed by stageId, returned to the caller as a Serializable extra when OK is
 * pressed. initView wires the buttons, lets the subclass set checkProjectListViewModel through
 * getViewModel, asks it to load departments, then getData restores any earlier filter passed in
 * the launching intent. Departments reach dataList through loadDepartSuccess and are chosen in a
 * single-choice dialog opened from topTextView. Industries are chosen on SelectIndustryActivity,
 * and onActivityResult replaces both selectList and the "industry" entry of checkedData.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.project.adapter.ProductAuditAdapter
import com.dalrerel.cloudcoach.project.model.AuditDepartEntity
import com.dalrerel.cloudcoach.project.viewmodel.CheckProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_audit_filter_activity.*

abstract class AuditCommFilterActivity:BaseActivity(),PageView<Any> {

    // Index preselected in the department dialog; set from the restored department's id or from
    // the last choice.
    var position = 0
    var checkProjectListViewModel: CheckProjectListViewModel?= null

    // Department options filled only by loadDepartSuccess; the dialog indexes straight into it.
    private var dataList : ArrayList<AuditDepartEntity> = arrayListOf()
    // Industries currently shown in the grid and sent to the picker, kept in step with the
    // "industry" entry of checkedData.
    private var selectList: ArrayList<IndustryItem> = arrayListOf()
    private val itemAdapter:ProductAuditAdapter by lazy {
        ProductAuditAdapter(this)
    }
    // Outer key is "department" or "industry"; inner key is each item's stageId, so items sharing
    // a stageId collapse to one entry.
    private val checkedData: HashMap<String, HashMap<String, CommSelectMultistage>> = HashMap()
    // Department restored from the intent, used only to find its index in dataList when the dialog
    // opens.
    private val newDepartEntity = AuditDepartEntity()

    override fun getLayoutId(): Int {
        return R.layout.ch_audit_filter_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        val activity = this
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"

        backButton.setOnClickListener {
            activity.finish()
        }

        // Reset drops every selection and shows one placeholder tile, but position keeps its old
        // value, so the dialog still preselects the earlier row.
        resetButton.setOnClickListener {
            activity.checkedData.clear()
            activity.selectList.clear()
            val item = IndustryItem().apply {
                name = "请选择"
            }
            activity.itemAdapter.setDataList(mutableListOf(item))
            activity.itemAdapter.notifyDataSetChanged()
            activity.topTextView.text = "请选择"
        }

        // checkedData is sent as it stands, so an untouched section is simply absent from the
        // result.
        okButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, activity.checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        // getViewModel must set checkProjectListViewModel first; if it stays null, no departments
        // load and the dialog list is empty.
        getViewModel()

        checkProjectListViewModel?.loadDepartList()
        getData()

        //一级下拉菜单
        topTextView.setOnClickListener {
            Log.d("toptextview",topTextView.text.toString())
            // If no entry matches the restored id, position keeps its previous value; with
            // duplicates, the last match wins.
            if (dataList.size > 0) {
                var index = 0
                dataList.forEach {
                    if (it.id == newDepartEntity.id) {
                        position = index
                    }
                    index++
                }
            }
            val list = dataList.map {
                it.name
            }
            MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("请选择部门")
                .items(list)
                .itemsCallbackSingleChoice(position) { dialog, view, which, text ->
                    val tmp = AuditDepartEntity()
                    // A fresh entity is built from the chosen row, and the department map is
                    // cleared and refilled, so at most one department is kept.
                    tmp.name = dataList[which].name
                    tmp.id = dataList[which].id

                    val checkList = mutableListOf(tmp)
                    val checkDepartMap = checkedData["department"] ?: HashMap()
                    checkDepartMap.clear()
                    checkList.forEach {
                        checkDepartMap[it.stageId] = it
                    }
                    checkedData["department"] = checkDepartMap
                    
                    topTextView.text = text
                    position = which
                    false
                }.build().show()
        }


        // Three columns, no scrolling of its own and auto-measure, so the grid sizes itself to
        // show every row.
        val joinedManager = object: GridLayoutManager(activity, 3){
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }

        itemListView.adapter = itemAdapter
        itemListView.layoutManager = joinedManager

        itemAdapter.setOnItemClick(object: BaseAdapter.OnItemClick{
            // Any tile, placeholder included, opens the industry picker with the whole current
            // selection; the tapped position is not used.
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putSerializable(Constants.DATA_KEY, selectList)
                val intent = Intent()
                intent.putExtras(bundle)
                intent.setClass(this@AuditCommFilterActivity, SelectIndustryActivity::class.java)
                startActivityForResult(intent, REQUEST_SELECT)
                overridePendingTransition(0,0)
            }
        })
    }

    fun bindData(list: MutableList<IndustryItem>) {
        itemAdapter.setDataList(list)
    }

    override fun onFirstPageSuccess(t: MutableList<Any>?) {

    }

    override fun onNextPageSuccess(t: MutableList<Any>?) {

    }

    //获取部门数据
    override fun loadDepartSuccess(t: MutableList<Any>?) {
        // The list is cast without checks, so every element must be an AuditDepartEntity.
        dataList.clear()
        if (t != null) {
            dataList.addAll(t as Collection<AuditDepartEntity>)
        }

        // The placeholder is shown only when no industry is selected, so a restored selection is
        // not overwritten.
        if (selectList.size == 0) {
            val tmp = IndustryItem().apply {
                name = "请选择"
            }
            bindData(mutableListOf(tmp))
        }
    }

    override fun onUpPageSuccess(t: MutableList<Any>?) {

    }

    override fun onLoadFail(t: String?) {

    }

    override fun onFail(t: String?) {
        statusView.onFail()
    }

    // Open so subclasses can read the launching intent differently; called once from initView
    // after the load is requested.
    open fun getData() {
        val bundle = intent.extras
        bundle?.let {
            val data = it.getSerializable(Constants.FILTER_DATA_KEY)
            data?.let { dat ->
                val dataMap = dat as HashMap<String, HashMap<String, CommSelectMultistage>>
                checkedData.putAll(dataMap)

                val checkIndustryMap = dataMap["industry"]
                val checkDepartMap = dataMap["department"]

                //设置部门
                checkDepartMap?.forEach{
                    val en = it.value
                    topTextView.text = en.stageName
                    newDepartEntity.name = en.stageName
                    newDepartEntity.id = en.stageId
                    val checkIndustryList = mutableListOf(newDepartEntity)
                    val checkedDepartMap = checkedData["department"] ?: HashMap()
                    checkedDepartMap.clear()
                    checkIndustryList.forEach {
                        checkedDepartMap[it.stageId] = it
                    }
                    checkedData["department"] = checkedDepartMap
                }

                //设置行业
                selectList.clear()
                // Restored industry values must be IndustryItem instances, or the cast throws.
                checkIndustryMap?.forEach {
                    selectList.add(it.value as IndustryItem)
                }
                itemAdapter.setDataList(selectList)
                itemAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_SELECT) {
            val result = data?.extras?.get(Constants.DATA_KEY)
            result?.let {
                // The returned list replaces everything. Example: picking items with stageIds A
                // and B after A and C leaves the map with exactly A and B.
                val reList = result as MutableList<IndustryItem>
                //选择项
                val checkIndustryMap = checkedData["industry"] ?: HashMap()
                checkIndustryMap.clear()
                reList.forEach {
                    checkIndustryMap[it.stageId] = it
                }
                checkedData["industry"] = checkIndustryMap
                selectList.clear()
                selectList.addAll(reList)
                itemAdapter.setDataList(reList)
                itemAdapter.notifyDataSetChanged()
            }
        }
    }

    abstract fun getViewModel()

    companion object {
        // Request code matched in onActivityResult to tell the industry picker's result apart.
        private const val REQUEST_SELECT = 1
    }

}
