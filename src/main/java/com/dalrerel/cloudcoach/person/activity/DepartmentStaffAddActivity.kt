/*
 * Runs a form for creating a department: a name, a short name, an optional parent read from the
 * launching intent, and a province, city and district chosen in cascading list dialogs. A tap on a
 * location field asks the view model for that level's options, and the view model calls back into
 * onSelect*List, which opens a MaterialDialog. Picking a higher level clears the lower levels.
 * Save checks the name, builds a parameter map and hands it to addDep; onComplete closes the
 * screen and onLoadFail shows the error text.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.SnackbarUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.ProvinceItem
import com.dalrerel.cloudcoach.person.model.AreaItem
import com.dalrerel.cloudcoach.person.model.CityItem
import com.dalrerel.cloudcoach.person.view.DepartmentStaffAddView
import com.dalrerel.cloudcoach.person.viewmodel.DepartmentStaffAddViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_activity_department_staff_add.*

open class DepartmentStaffAddActivity : BaseActivity(), DepartmentStaffAddView {

    // Filled from the intent extras and sent as "parent_id" only when it is non-null.
    private var parent_id: String? =null
    // Protected so the edit subclass can prefill these ids; null, "" and "0" all count as not
    // chosen in the click guards below.
    protected var province_id: String? =null
    protected var city_id: String? =null
    protected var area_id: String? =null
    private var dep_parent_name: String? =null

    // Created lazily on the first click, so it is not built until a field is tapped or save runs.
    private val departmentStaffViewModel: DepartmentStaffAddViewModel by lazy {
        DepartmentStaffAddViewModel(this@DepartmentStaffAddActivity)
    }

    /**
     *  获取视图ID
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_department_staff_add
    }

    /**
     *  初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility=View.VISIBLE
        titleBar.text="新增部门"
        backButton.setOnClickListener {
            finish()
        }

        cancelButton.setOnClickListener {
            finish()
        }

        saveButton.setOnClickListener {
            saveData()
        }

        //选择省
        editProvinceName.setOnClickListener {
            this.departmentStaffViewModel?.provinceInfo();
        }

        //选择市
        editCityName.setOnClickListener {
            // Cities can only be listed for a chosen province, so an empty or "0" id stops the
            // request and shows a toast instead.
            if(province_id.isNullOrEmpty() || province_id == "0"){
                ToastUtil.showShortToast("请先选择省");
            } else {
                this.departmentStaffViewModel?.cityInfo(province_id,"");
            }
        }

        //选择区/县
        editAreaName.setOnClickListener {
            if(province_id.isNullOrEmpty() || province_id == "0"){
                ToastUtil.showShortToast("请先选择省");
            } else if (city_id.isNullOrEmpty() || city_id == "0"){
                ToastUtil.showShortToast("请先选择市");
            } else {
                this.departmentStaffViewModel?.areaInfo(city_id,"");
            }
        }

        // getDate is open, so a subclass override runs here before the parent name is shown.
        getDate()
        editDepParentName.setText(dep_parent_name)

    }

    protected open fun saveData(){
        checkNameIsEmpty()
        // checkNameIsEmpty only shows the toast, so this second test is what stops the request.
        if (editDepName.text.toString().isEmpty()) return


        val params = HashMap<String,Any>()
        // Only non-null ids are added. An id reset to "" by a dialog is still sent, for example
        // cityid = "".
        parent_id?.let { params?.put("parent_id", it) }
        params?.put("name",editDepName.text.toString())
        params?.put("short_name",editDepShortName.text.toString())
        province_id?.let { params?.put("provinceid", it) }
        city_id?.let { params?.put("cityid", it) }
        area_id?.let { params?.put("areaid", it) }
        this.departmentStaffViewModel?.addDep(params);

    }

    override fun onLoadFail(t: String?) {
        ToastUtil.showShortToast(t)
    }

    override fun onComplete(item: String?) {
        this.finish()
    }

    /**
     *  获取intent传过来的参数
     */

    protected open fun getDate(){
        // getString falls back to "", so whenever extras exist both fields become non-null even if
        // a key is absent.
        val bundle = this.intent.extras
        if (bundle != null) {
            parent_id = bundle.getString(Constants.DEP_PARENT_ID, "")
            dep_parent_name = bundle.getString(Constants.DEP_PARENT_NAME, "");
        }
    }

    // The view model calls these three methods with the fetched lists, and each one opens the
    // matching picker.
    override fun onSelectProvinceList(list: List<ProvinceItem>?) {
        selectProvince(list)
    }

    override fun onSelecCityList(list: List<CityItem>?) {
        selectCity(list)
    }

    override fun onSelectAreaList(list: List<AreaItem>?) {
        selectArea(list)
    }

    //选择省list
    protected fun selectProvince(list: List<ProvinceItem>?) {
        // Labels are added in list order, so the dialog position indexes the source list directly;
        // a null name shows as a blank row.
        val selectlist = mutableListOf<String>()
        list?.forEach {
            selectlist.add(it?.province ?: "")
        }
        MaterialDialog.Builder(this)
            .title("请选省")
            .items(selectlist)
            .itemsCallback { _, _, position, _ ->
                val itemdata = list?.get(position)
                this?.province_id = itemdata?.provinceid//单选只能获取到点击的position位置
                editProvinceName.text = itemdata?.province
                //必须先把编辑区内的市和区的内容去掉
                editCityName.text = ""
                editAreaName.text = ""
                // Reset to "" rather than null, which keeps the map keys present on save and fails
                // the city and district guards until a new pick is made.
                this?.city_id=""
                this?.area_id=""
            }
            .negativeText("取消")
            .build()
            .show()
        // Hides any snackbar still showing while the dialog is up.
        SnackbarUtils.dismiss()
    }

    //选择市list
    protected fun selectCity(list: List<CityItem>?) {
        val selectlist = mutableListOf<String>()
        list?.forEach {
            selectlist.add(it?.city ?: "")
        }
        MaterialDialog.Builder(this)
            .title("请选择市")
            .items(selectlist)
            .itemsCallback { _, _, position, _ ->
                val itemdata = list?.get(position)
                this?.city_id = itemdata?.cityid //单选只能获取到点击的position位置
                editCityName.text = itemdata?.city
                //必须先把编辑区内的区的内容去掉
                editAreaName.text = ""
                // A new city invalidates the chosen district, so its id is cleared together with
                // its label.
                this?.area_id=""
            }
            .negativeText("取消")
            .build()
            .show()
        SnackbarUtils.dismiss()
    }


    //选择区/县list
    protected fun selectArea(list: List<AreaItem>?) {
        val selectlist = mutableListOf<String>()
        list?.forEach {
            selectlist.add(it?.area ?: "")
        }
        MaterialDialog.Builder(this)
            .title("请选择区/县")
            .items(selectlist)
            .itemsCallback { _, _, position, _ ->
                val itemdata = list?.get(position)
                this?.area_id = itemdata?.areaid //单选只能获取到点击的position位置
                editAreaName.text = itemdata?.area
            }
            .negativeText("取消")
            .build()
            .show()
        SnackbarUtils.dismiss()
    }

    //名称不能为空
    protected fun checkNameIsEmpty(){
        // Only warns; the caller decides whether to stop.
        if (editDepName.text.toString().isEmpty()){
            ToastUtil.showShortToast("部门名称不能为空")
        }
    }

}
