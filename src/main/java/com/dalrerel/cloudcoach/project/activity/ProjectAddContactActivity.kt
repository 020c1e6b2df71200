/*
 * Lets the user type new contacts and pick existing ones for a project, then returns the combined
 * list to the caller. The rows live in ProjectAddContactAdapter, and getData seeds them and the
 * filter map from the launching intent. The confirm button checks the rows and, when a name
 * repeats, hands the list to ProjectAddContactViewModel, which answers through onCheckSuccess or
 * onCheckFail; otherwise it returns the rows at once. The select button opens a picker with the
 * already picked rows, and onActivityResult merges the picker's result back by id.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.contact.activity.SelectClientContactActivity
import com.dalrerel.cloudcoach.contact.activity.SelectContactActivity
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.ProjectAddContactAdapter
import com.dalrerel.cloudcoach.project.view.ProjectAddContactView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAddContactViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SoftKeyInputHidWidget
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

class ProjectAddContactActivity : BaseActivity(), ProjectAddContactView {
    companion object{
        const val REQUEST_CONTACT_CODE = 1
    }
    private var projectAddContactAdapter: ProjectAddContactAdapter?= null
    /**
     * Filter map taken from the caller and passed unchanged to the picker each time it opens.
     */
    private val filterData = HashMap<String, String>()
    /**
     * Empty or "0" means no client, which sends the select button to the general picker instead of
     * the client-scoped one. It is replaced by the CLIENT_ID the picker returns.
     */
    var client_id = ""

    protected val projectAddContactViewModel: ProjectAddContactViewModel by lazy {
        ProjectAddContactViewModel(this)
    }

    override fun onCheckFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * Answer to the repeat check. A non-empty list becomes the result, while an empty one is
     * treated as a name clash and keeps the screen open. Unlike the direct confirm path, this
     * result carries no CLIENT_ID.
     */
    override fun onCheckSuccess(list: ArrayList<ContactItemBean>?) {
        if(list!!.size > 0){
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, list)
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }else{
            ToastUtils.alert(this, "新增联系人不能重名")
        }
    }

    override fun getLayoutId(): Int{
        return R.layout.activity_project_add_contact
    }
    override fun initView(savedInstanceState: Bundle?) {
        SoftKeyInputHidWidget.assistActivity(this)
        findViewById<NormalTextView>(R.id.titleBar).setText("添加/选择联系人")
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.addButton).setOnClickListener {
            projectAddContactAdapter?.addOneItem()
        }
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton)?.setText("确定")
        findViewById<NormalTextView>(R.id.rightButton)?.setOnClickListener {
            val list = ArrayList<ContactItemBean>()
            val filterList = ArrayList<ContactItemBean>()
            projectAddContactAdapter?.dataList?.let { it1 -> list.addAll(it1) }
            // Rows whose name, phone and position are all empty are skipped as blank. A row with a
            // phone or position but no name stops the whole confirm with an alert.
            list.forEach {
                if(it.name.isNullOrEmpty() && it.phone.isNullOrEmpty() && it.position_name.isNullOrEmpty()) return@forEach
                if(it.name.isNullOrEmpty()){
                    ToastUtils.alert(this@ProjectAddContactActivity, "所添加的联系人姓名不能为空")
                    return@setOnClickListener
                }
                filterList.add(it)
            }
            // Reached when every row was blank, for example the single untouched row added by
            // getData.
            if(filterList.isEmpty()){
                ToastUtils.alert(this@ProjectAddContactActivity, "没有任何联系人")
                return@setOnClickListener
            }
            // Rows are compared by identity so a row never matches itself. The first pair of
            // distinct rows with equal names sends the whole list to checkRepeat and ends the
            // click; the result then comes from onCheckSuccess or onCheckFail. Names A, B, A
            // trigger the check; A, B return at once.
            filterList.forEach {
                filterList.forEach { it1 ->
                    if(it !== it1 && it.name.equals(it1.name)){
                        projectAddContactViewModel.checkRepeat(filterList)
                        return@setOnClickListener
                    }
                }
            }


            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, filterList)
            bundle.putString(Constants.CLIENT_ID, client_id)
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }
        // Only rows with an id, that is contacts chosen in a picker earlier, are sent as the
        // current selection. Typed rows have no id and stay in the adapter.
        findViewById<Button>(R.id.selectButton).setOnClickListener {
            val list = ArrayList<ContactItemBean>()
            val filterList = ArrayList<ContactItemBean>()
            projectAddContactAdapter?.dataList?.let { it1 -> list.addAll(it1) }
            list.forEach {
                if(it.id.isNullOrEmpty()) return@forEach
                filterList.add(it)
            }

            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, filterList)
            bundle.putSerializable(Constants.FILTER_DATA_KEY, filterData)
            bundle.putString(Constants.CLIENT_ID, client_id)
            intent.putExtras(bundle)
            // For example, a client_id of "" or "0" opens SelectContactActivity, while "12" opens
            // SelectClientContactActivity.
            if(!client_id.isNullOrEmpty() && client_id != "0"){
                intent.setClass(this, SelectClientContactActivity::class.java)
            }else{
                intent.setClass(this, SelectContactActivity::class.java)
            }
            startActivityForResult(intent, REQUEST_CONTACT_CODE)
            overridePendingTransition(0, 0);
        }
        // The adapter must exist before getData runs, or the seeded rows and the blank starter row
        // would be lost through the null-safe calls.
        projectAddContactAdapter = ProjectAddContactAdapter(this)
        findViewById<RecyclerView>(R.id.listView)?.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.listView)?.adapter = projectAddContactAdapter

        this.getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CONTACT_CODE && resultCode == RESULT_OK){
            val list = ArrayList<ContactItemBean>()
            // Unchecked cast: the picker has to return an ArrayList of ContactItemBean under
            // SELECT_DATA_KEY.
            val list1 = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
            projectAddContactAdapter?.removeEmpty()
            projectAddContactAdapter?.dataList?.let {
                // A picked contact is skipped only if it has a non-empty id equal to an existing
                // row's id, so picked contacts without an id are always added. Adapter ids [1,2]
                // and picked [2,3] add only 3.
                list1.forEach {
                    var isAdd = true
                    it.let { it1 ->
                        projectAddContactAdapter?.dataList?.forEach { it2 ->
                            if(!it1.id.isNullOrEmpty() && it1.id == it2.id){
                                isAdd = false
                            }
                        }
                    }
                    if(isAdd){
                        list.add(it)
                    }
                }
            }

            // New rows are gathered first and added after the loop, so dataList is not changed
            // while it is being iterated.
            projectAddContactAdapter?.dataList?.addAll(list)
            projectAddContactAdapter?.notifyDataSetChanged()
            client_id = "${data?.extras?.getString(Constants.CLIENT_ID)}"
        }
    }

    private fun getData(){
        // With no extras at all, no row is added and the list starts empty.
        if(intent.extras != null){
            this.client_id = intent.extras!!.getString(Constants.CLIENT_ID, "")
            val list = intent.extras!!.getSerializable(Constants.SELECT_DATA_KEY)
            val filterMap = intent.extras!!.getSerializable(Constants.FILTER_DATA_KEY)
            // An absent or empty list starts the form with one input row.
            if(list != null){
                list as List<ContactItemBean>
                if(!list.isEmpty()){
                    projectAddContactAdapter?.setDataList(list)
                }else{
                    projectAddContactAdapter?.addOneItem()
                }
            }else{
                projectAddContactAdapter?.addOneItem()
            }
            if(filterMap != null){
                filterMap as HashMap<String, String>
                this.filterData.clear()
                this.filterData.putAll(filterMap)
            }
        }
    }
}
