/*
 * Loads a report through ReportViewModel and shows it in a SmartTable as a tree whose rows can be
 * expanded and collapsed. refreshReportComplete flattens the column header into fieldArray, builds
 * two header rows and one row map per data row in mapList, and keeps leftArray in step so that
 * mapList[i + 2] belongs to leftArray[i]. A click in the first column either asks the view model
 * for child rows, inserts loaded children (openExcel) or removes them (lockExcel). Each of these
 * builds a new MapTableData and hands it to setData, which attaches the click listener again.
 * refreshNextReportComplete merges fetched children into the tree and then expands the clicked
 * row, using clickIndex and click_current_item stored at click time.
 */
package com.dalrerel.cloudcoach.report.fragment

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.table.MapTableData
import com.bin.david.form.data.table.TableData
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.ReportListView
import com.dalrerel.cloudcoach.comm.view.ReportNextListView
import com.dalrerel.cloudcoach.report.model.ReportModel
import com.dalrerel.cloudcoach.report.viewModel.ReportViewModel

/**
 * Implements both report callbacks; subclasses can override module, isLd, filter_module and
 * getListViewModel to change which report is requested and how rows are flagged.
 */
open class ReportDetailFragment: BaseFragment(),ReportNextListView, ReportListView {
    protected var viewModel: ReportViewModel? = null
    open var filter_module=""
    /**
     * Index 0 holds group titles, index 1 holds captions, and every later index is one visible
     * data row in the same order as leftArray.
     */
    var mapList:ArrayList<Any> = ArrayList<Any>()//用来保存table展示集合
    /**
     * Every row map is filled in this order, so it fixes the column order of each MapTableData.
     */
    var fieldArray:ArrayList<String> = ArrayList<String>()//字段列表 用来对应竖列的值
    /**
     * Source maps of the visible rows; the flags is_parent, is_open, isClick, child and top_id are
     * read and changed in place on these maps.
     */
    var leftArray=ArrayList<HashMap<String, Any?>>()
    var click_current_item:HashMap<String, Any?> = HashMap<String, Any?>()
    open var module:String=""
    /**
     * Table row index including the two header rows, so leftArray[clickIndex - 2] is the clicked
     * row.
     */
    var clickIndex:Int = 0
    /**
     * When it equals "yes", no is_parent or isClick flags are derived and no row gets the
     * expandable highlight.
     */
    open var isLd:String=""
    var list:ArrayList<ReportModel.DataDTO> = ArrayList<ReportModel.DataDTO>()
    var isClick:Boolean? = false
    override fun getLayoutId(): Int {
        return R.layout.ch_report_detail
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        loadData()
    }

    /**
     * module must be set before the request; the answer arrives in refreshReportComplete or
     * refreshFail.
     */
    private fun loadData() {
        getListViewModel()?.module = module
        getListViewModel()?.getReportDataList()
    }

    /**
     * Created lazily with this fragment as its view, so callbacks come back here; the same
     * instance is reused afterwards.
     */
    open fun getListViewModel(): ReportViewModel? {
        if (viewModel == null) {
            viewModel = ReportViewModel(this as BaseView)
        }
        return viewModel
    }

    /**
     * Rebuilds all table state from a report map holding cols and data, then configures the table
     * and displays it.
     */
    override fun refreshReportComplete(item: Map<String, Any?>?) {
        filter_module= item?.get("filter_module").toString()
        mapList.clear()
        fieldArray.clear()
        leftArray.clear()
        val list = ArrayList<HashMap<String, Any?>>()//用来保存列头
        // A column with an empty child list becomes one leaf field; a group contributes only its
        // children. Example: a leaf a captioned A plus group G with children b and c gives
        // fieldArray [a, b, c], hbTitle [A, G, G] and captions [A, b's caption, c's caption].
        val arrayList = item?.get("cols") as java.util.ArrayList<java.util.HashMap<String, Any?>>
        for (j in arrayList.indices) {
            val field = arrayList[j]["field"].toString()
            val array = arrayList[j]["child"] as java.util.ArrayList<java.util.HashMap<String, Any?>>
            if (array.size == 0) {
                fieldArray.add(field)
                arrayList[j]["hbTitle"] = arrayList[j]["caption"].toString()
                list.add(arrayList[j])
            } else {
                for (k in array.indices) {
                    val field1 = array[k]["field"].toString()
                    fieldArray.add(field1)
                    array[k]["hbTitle"] = arrayList[j]["caption"].toString()
                    list.add(array[k])
                }
            }
        }
        val rows = item?.get("data") as java.util.ArrayList<java.util.HashMap<String, Any?>>
        //定义tableData 需要的参数
        for (x in rows.indices) {
            val `map` = rows[x]//取出左侧map
            if (isLd == "yes") {
                leftArray.add(`map`)
            } else {
                // A row whose is_open is "1" starts as an unexpanded parent.
                map["is_parent"] = map["is_open"].toString()
                leftArray.add(`map`)
            }
        }
        val size1 = fieldArray.size
        for (iSize in leftArray.indices) {
            val `map` = leftArray[iSize]//取出左侧map
            val secondList = LinkedHashMap<String, Any?>()
            val secondTitle = LinkedHashMap<String, Any?>()
            val secondData = LinkedHashMap<String, Any?>()
            // The header rows are built once, before the first data row, so they sit at indices 0
            // and 1.
            if (iSize == 0) {
                for (j in 0 until size1) {
                    val mMap = list[j]
                    val get = fieldArray[j]//取出字段
                    // The string "null" counts as empty because toString on a null value yields
                    // "null".
                    if (mMap["hbTitle"] != null && mMap["hbTitle"] != "" && mMap["hbTitle"] != "null") {
                        secondList.put(get, mMap["hbTitle"].toString())
                    } else {
                        secondList.put(get, "")
                    }
                }
                mapList.add(secondList)
                for (j in 0 until size1) {
                    val mMap = list[j]
                    val get = fieldArray[j]//取出字段
                    if (mMap["caption"] != null && mMap["caption"] != "" && mMap["caption"] != "null") {
                        secondTitle.put(get, mMap["caption"].toString())
                    } else {
                        secondTitle.put(get, "")
                    }
                }
                mapList.add(secondTitle)
            }
            for (j in 0 until size1) {
                val get = fieldArray[j]//取出字段
                val data = `map`[get]
                if (data != null && data != "" && data != "null") {
                    secondData.put(get, data.toString())
                } else {
                    secondData.put(get, "")
                }
            }
            mapList.add(secondData)
        }
        // isClick mirrors is_open: "0" stays "0", any other value gives "1".
        if (isLd != "yes") {
            for (p in leftArray.indices) {
                val `map` = leftArray[p]
                if (map["is_open"].toString() == "0") {
                    map["isClick"] = "0"
                } else {
                    map["isClick"] = "1"
                }
            }
        }
        // Columns come from the keys of the row maps; with no columns there is nothing to draw.
        val mapData = MapTableData.create("", mapList)
        if (mapData.columns.size == 0) {
            return
        }

        // The header rows are ordinary data rows, so the table's own column title row is hidden.
        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setShowColumnTitle(false) // 是否显示列标题

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setFixedYSequence(true) // 是否固定第一列

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setFixedXSequence(true) // 是否固定第一行

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setShowYSequence(false) // 是否显示XY轴序列
        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setShowXSequence(false) // 是否显示XY轴序列
        if (mapList.size != 0) {
            // Only the first column merges equal adjacent cells, for example rows 0 and 1 of a
            // leaf column, which hold the same caption.
            mapData.getColumns().get(0).setFixed(true)
            mapData.getColumns().get(0).setAutoMerge(true)
        }
        // Falls back to 0 when no context is attached.
        val color = context?.resources?.getColor(R.color.first_title_color) ?: 0

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setTableTitleStyle(FontStyle(80,  color))

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setShowTableTitle(false) // 是否显示标题

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setColumnTitleStyle(FontStyle(50, color)) // 列标题样式

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setContentStyle(FontStyle(50, color)) // 内容样式

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).getConfig().setContentCellBackgroundFormat(object :
            BaseCellBackgroundFormat<CellInfo<*>>() {
            // Rows 0 and 1 are tinted as headers; data row r reads leftArray[r - 2] and is
            // highlighted when its is_open is "1". For example row 5 checks leftArray[3]. Any
            // other row returns 0.
            override fun getBackGroundColor(cellInfo: CellInfo<*>): Int {
                return if (cellInfo.row == 0 || cellInfo.row == 1) {
                  ContextCompat.getColor(context!!, R.color.aliceblue)
                } else {
                    if (isLd != "yes") {
                        val size = leftArray.size
                        if (cellInfo.row != 0 && cellInfo.row != 1) {
                            if (size > cellInfo.row - 2) {
                                val get = leftArray[cellInfo.row - 2]//取出左侧row
                                if (get["is_open"].toString() == "1") {
                                    return ContextCompat.getColor(context!!, R.color.add_background_color)
                                }
                            }
                        }
                    }
                    0
                }
            }
        })
        setData(mapData)
    }

    /**
     * A new MapTableData has no listener, so this runs after every rebuild.
     */
    private fun setData(mapData: MapTableData) {
        if (mapList.size != 0) {
            ((mapData as TableData<*>).getColumns().get(0) as Column<Any?>)
                .setOnColumnItemClickListener { column, value, data, index ->
                    if (index < 2) return@setOnColumnItemClickListener
                    // Kept for refreshNextReportComplete, which expands this row once children
                    // arrive.
                    clickIndex = index  //记录点击
                    val get1 = leftArray[index - 2]//取出左侧row
                    click_current_item=get1
                    val isParent = get1["is_parent"].toString()
                    val isOpen = get1["is_open"].toString()
                    // A parent with is_open "1" fetches children from the server; any other parent
                    // expands from its stored child list; a non-parent whose is_open is not "0"
                    // collapses.
                    if (isParent == "1") {
                        if (isOpen == "1") {
                            getListViewModel()?.getNextReportList(get1)
                        } else {
                            openExcel(index)
                        }
                    } else {
                        if (isOpen != "0") {
                            lockExcel(index)
                        }
                    }
                }
        }

        requireView().findViewById<SmartTable<Any>>(R.id.smartTable).setTableData(mapData)
    }

    /**
     * indexA is the table index and index is the leftArray index. The row is marked is_parent "0"
     * so the next click collapses it. With no children it returns without redrawing.
     */
    private fun openExcel(indexA: Int) {
        val index = indexA - 2
        val get = leftArray[index]//取出左侧row
        val size1 = fieldArray.size
        get["is_parent"]="0"
        val arrayX = get["child"] as ArrayList<HashMap<String, Any?>>
        if(arrayX.size==0){
            return
        }
        val size = arrayX.size
        for (i in 0 until size) {
            val `map` = arrayX[i]
            // A child whose is_open is "1" becomes an expandable parent itself.
            if (`map`["is_open"].toString() == "1") {
                `map`["is_parent"] = "1"
                `map`["isClick"] = "1"
            } else {
                `map`["is_parent"] = "0"
                `map`["isClick"] = "0"
            }
            // Children go right after the parent in both lists, keeping the offset of two.
            // Example: a click on row 4 puts two children at leftArray[3] and [4] and at
            // mapList[5] and [6].
            leftArray.add(index + i + 1, `map`)
            val secondData = LinkedHashMap<String, Any?>()
            for (j in 0 until size1) {
                val get = fieldArray[j]//取出字段
                val data = `map`[get]
                if (data != null && data != "" && data != "null") {
                    secondData.put(get, data.toString())
                } else {
                    secondData.put(get, "")
                }
            }
            mapList.add(indexA + i + 1, secondData)
        }
        // A copy is handed to the table; mapList itself keeps the inserted rows.
        val list = ArrayList<Any>()
        for (i in mapList.indices) {
            val `map` = mapList[i]
            list.add(`map`)
        }
        val mapData = MapTableData.create("", list)
        (mapData.getColumns().get(0) as Column<Any?>).setFixed(true)
        (mapData.getColumns().get(0) as Column<Any?>).setAutoMerge(true)
        Thread.sleep(1000)
        setData(mapData)
    }

    /**
     * Removes the clicked row's direct children from leftArray, sets the row back to is_parent "1"
     * so a later click expands it again, and rebuilds mapList from the rows that remain.
     */
    private fun lockExcel(indexA: Int) {
        val leftArrayMapIndex = leftArray[indexA - 2]//取出左侧row
        val get1 = leftArrayMapIndex
        val d_id = get1["d_id"].toString()
        val arrayX = get1["child"] as ArrayList<HashMap<String, Any?>>
        val jsonArray = ArrayList<Any>()
        val size = arrayX.size
        for (i in 0 until size) {
            jsonArray.add(arrayX.get(i))
        }
        if (jsonArray.size == 0) {
            return
        }
        var get: HashMap<String, Any?>
        get1["is_parent"] = "1"
        for (i in 0 until size) {
            get = arrayX.get(i)
            if (get["is_open"].toString() == "1") {
                get["is_parent"] = "0"
            }
            leftArray.remove(get)
            // The stored child list keeps only children whose parentid equals this row's d_id.
            if (get["parentid"].toString() != d_id) {
                jsonArray.remove(get)
            }
            get1["child"] = jsonArray
        }
        val mapListArray = ArrayList<Any>()
        val size2 = mapList.size
        mapListArray.add(mapList[0])
        mapListArray.add(mapList[1])
        // Rows are matched by d_name; after the two header rows, each leftArray row adds every
        // mapList data row with an equal d_name, in leftArray order.
        for (i in leftArray.indices) {
            val d_name = leftArray[i]["d_name"].toString()
            for (i1 in 0 until size2) {
                if (i1 == 0 || i1 == 1) {
                    //跳过与添加表头头数据
                } else {
                    val `map` = mapList[i1] as HashMap<String,Any>
                    if (d_name == `map`["d_name"]) {
                        mapListArray.add(`map`)
                    }
                }
            }
        }
        // Replaced so later indices line up with the shortened leftArray.
        mapList = mapListArray
        val mapData = MapTableData.create("", mapListArray)
        (mapData.getColumns().get(0) as Column<Any?>).setFixed(true)
        (mapData.getColumns().get(0) as Column<Any?>).setAutoMerge(true)
        Thread.sleep(500)
        setData(mapData)
    }

    /**
     * Finds rows whose top_id, or d_id when top_id is unset, equals the clicked row's parentid.
     * For each one it appends the fetched rows to child and sets top_id to the parentid of the
     * last fetched row with is_open "1", or "" if there is none. Example: a clicked parentid of
     * "7" matches a row with d_id "7" and no top_id.
     */
    override fun refreshNextReportComplete(list: ArrayList<Any?>?) {
        val leftSize = leftArray.size
        val top_id = click_current_item["parentid"].toString()
        if (leftSize > 0) {
            for (k in 0 until leftSize) {
                val `map` = leftArray[k]
                val get = `map`["d_id"].toString()
                val mapTopId = `map`["top_id"].toString()
                var idT = get
                if (mapTopId != "" && mapTopId != "null") {
                    idT = mapTopId
                }
                if (idT == top_id) {
                    val arrayM = `map`["child"] as ArrayList<Any?>
                    var newTopID: String = ""
                    if (list != null) {
                        for (arrayL in list.indices) {
                            val ml = list[arrayL] as HashMap<String, Any?>
                            if (ml.get("is_open").toString() == "1") {
                                newTopID = ml["parentid"].toString()
                            }
                            arrayM.add(ml)
                        }
                    }
                    `map`["top_id"] = newTopID
                    `map`["child"] = arrayM
                }
            }
        }
        val list1 = ArrayList<Any>()
        if (list != null) {
            for (L in list.indices) {
                val mL = list[L] as HashMap<String, Any?>
                list1.add(mL)
            }
        }
        // openExcel reads child from the clicked row, so its children become exactly the fetched
        // rows.
        click_current_item["child"] = list1
       openExcel(clickIndex)
    }

    /**
     * A failed request leaves the table and all lists unchanged.
     */
    override fun refreshFail(t: String?) {

    }

}
