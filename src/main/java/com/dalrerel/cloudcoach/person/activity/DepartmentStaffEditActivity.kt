/*
 * Reuses the create form to edit an existing department. It prefills the fields from a serialized
 * DepartmentItem in the intent, lets the user pick a new parent department, and sends the result
 * through editDep instead of addDep. The inherited location pickers and their cascading resets
 * work unchanged, because bindData seeds the protected province, city and district ids.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.SnackbarUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.person.view.DepartmentStaffEditView
import com.dalrerel.cloudcoach.person.viewmodel.DepartmentStaffEditViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_department_staff_edit.*

class DepartmentStaffEditActivity : DepartmentStaffAddActivity(),DepartmentStaffEditView {

    // Kept apart from the parent class's private fields of similar names; only these copies are
    // read by this class.
    private var dep_parent_id: String? =null
    private var dep_id: String? =null
    private var dep_parent_name: String? = null

    private val departmentStaffEditViewModel: DepartmentStaffEditViewModel by lazy {
        DepartmentStaffEditViewModel(this@DepartmentStaffEditActivity)
    }

    private  var departmentItem:DepartmentItem? = null



    /**
     *  获取视图ID
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_department_staff_edit
    }

    /**
     *  初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {
        // super.initView wires the shared listeners and already calls this class's getDate through
        // dynamic dispatch; the second call reads the same extras again.
        super.initView(savedInstanceState)
        getDate()
        titleBar.text="修改部门"
        // Must come after getDate, because departmentItem is only set from the extras.
        bindData(departmentItem)


        editDepParentName.setOnClickListener {
            // The candidate parents arrive asynchronously in onSelectDepParentList.
            this.departmentStaffEditViewModel.selectDepParent(dep_id)
        }

    }

    override fun onSelectDepParentList(list: List<DepartmentItem>?) {
        val selectlist = mutableListOf<String>()
        list?.forEach {
            selectlist.add(it?.name ?: "")
        }
        MaterialDialog.Builder(this)
            .title("请选择上级部门")
            .items(selectlist)
            .itemsCallback { _, _, position, _ ->
                val itemdata = list?.get(position)
                // Replaces the parent id from the intent, so saveData sends the newly chosen
                // parent.
                this?.dep_parent_id = itemdata?.id
                editDepParentName.text = itemdata?.name
            }
            .negativeText("取消")
            .build()
            .show()
        SnackbarUtils.dismiss()

    }

    override fun onComplete(item: String?) {
        this.finish()
    }


    /**
     *  获取intent传过来的参数
     */

    override fun getDate(){
        val bundle = this.intent.extras
        if (bundle != null) {
            dep_parent_id = bundle.getString(Constants.DEP_PARENT_ID, "")
            dep_id = bundle.getString(Constants.DEP_ID, "")
            dep_parent_name = bundle.getString(Constants.DEP_PARENT_NAME, "")
            // The nullable cast yields null when the key is missing, and bindData then leaves the
            // form empty.
            departmentItem = bundle.getSerializable(Constants.DEP_ITEM) as DepartmentItem?
        }
    }

    private fun bindData(departmentItem: DepartmentItem?){
        departmentItem ?: return
        editDepParentName.text = departmentItem?.dep_parent_name
        editDepName.setText(departmentItem?.name)
        editDepShortName.setText(departmentItem?.short_name)
        editProvinceName.setText(departmentItem?.province_name)
        editCityName.setText(departmentItem?.city_name)
        editAreaName.setText(departmentItem?.area_name)
        // The stored ids are copied so that an unchanged location is sent back as it was, and the
        // city and district guards pass without a new pick.
        province_id=departmentItem?.province
        city_id=departmentItem?.city
        area_id=departmentItem?.area
    }

    override fun saveData(){
        checkNameIsEmpty()
        if (editDepName.text.toString().isEmpty()) return


        val params = HashMap<String,Any>()
        // The department being edited is identified by "dep_id"; the key is omitted when there
        // were no extras.
        dep_id?.let { params?.put("dep_id", it) }
        dep_parent_id?.let { params?.put("parent_id", it) }
        params?.put("name",editDepName.text.toString())
        params?.put("short_name",editDepShortName.text.toString())
        province_id?.let { params?.put("provinceid", it) }
        city_id?.let { params?.put("cityid", it) }
        area_id?.let { params?.put("areaid", it) }
        this.departmentStaffEditViewModel?.editDep(params);
    }

}
