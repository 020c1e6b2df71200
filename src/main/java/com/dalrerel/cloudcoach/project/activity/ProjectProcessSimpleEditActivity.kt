/*
 * Edit screen for a list of entries from a serialized project detail, where each entry's value is
 * picked from option groups that the view model loads. initView reads the intent and lets
 * subclasses choose the view-model method and the list source. It then fills the adapter and
 * starts loading. onLoadSuccess stores the option groups. Tapping a row uses them to build a
 * single-choice dialog that writes the pick back into that row's entity. Save hands the adapter's
 * list to editSimpleData, which reports back through onCommitSuccess or onCommitFail.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.ProjectProcessEditAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectProcessBean
import com.dalrerel.cloudcoach.project.view.ProjectProcessEditView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectProcessEditViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_project_process_simple_edit.*

open class ProjectProcessSimpleEditActivity: BaseActivity(), ProjectProcessEditView {

    // Built with this activity as its ProjectProcessEditView, so load and commit results come back
    // through the callbacks below.
    protected val projectProcessEditViewModel by lazy { ProjectProcessEditViewModel(this) }

    protected var projectProcessEditAdapter: ProjectProcessEditAdapter? = null

    protected var detailData: ProjectDetailBean? = null 

    // Null until a load succeeds; a row tapped before then opens a dialog with no items.
    protected var projectProcessBeanList: List<ProjectProcessBean>? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_process_simple_edit
    }
    
    // Hook that subclasses override; initView calls it after getData and before startLoad triggers
    // loadData.
    open fun setViewModelMethod(){
        projectProcessEditViewModel.setGetSituationDataMethod()
    }

    // Hook for the list the adapter shows; null when no detail arrived.
    open fun getViewListData(): List<ProjectDetailBean.LogicSituationEntity>?{
        return detailData?.situation_logic
    }

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        titleBar.text = "修改项目形势"
        statusView.bindView(this)
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        // Clears the drawables so the button shows only its text.
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        rightButton.setOnClickListener {
            // Sends the adapter's current entries, including any changes made in the dialogs.
            projectProcessEditViewModel.editSimpleData(projectProcessEditAdapter?.dataList)
        }

        // Must come first: getViewListData and startLoad both read detailData.
        getData()
        
        setViewModelMethod()

        val layoutManager =
            ProjectProcessSimpleEditLayoutManager(
                this
            )
        projectProcessEditAdapter = ProjectProcessEditAdapter(this)
        listView?.adapter = projectProcessEditAdapter
        listView?.layoutManager = layoutManager
        projectProcessEditAdapter?.setDataList(getViewListData())
        projectProcessEditAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                projectProcessEditAdapter?.dataList?.get(position)?.title
                projectProcessEditAdapter?.dataList?.get(position)?.name

                // Passes the row entity itself, so the dialog edits it in place.
                showSelectDialog(projectProcessEditAdapter?.dataList?.get(position),  "请选择" + projectProcessEditAdapter?.dataList?.get(position)?.title,projectProcessBeanList)
            }

        })
        startLoad()
    }

    private fun getData() {
        intent.extras?.let {
            detailData = it.getSerializable(Constants.PROJECT_PROCESS) as ProjectDetailBean?
        }
    }

    // With no detail there is no id to load, so the status view is never switched to loading.
    override fun startLoad() {
        if (detailData == null)
            return
        statusView.onLoad()
        projectProcessEditViewModel.loadData(detailData?.id)
    }

    // Only stores the options; the list itself is not redrawn.
    override fun onLoadSuccess(t: MutableList<ProjectProcessBean>?) {
        statusView.onSuccess()
        projectProcessBeanList = t
    }

    override fun onLoadFail(t: String?) {
        statusView.onFail()
    }

    override fun onCommitSuccess() {
        finish()
    }

    override fun onCommitFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    // Choosing an option copies its name, index and shortname into the entity straight away. The
    // adapter redraws only when the positive button is pressed.
    private fun showSelectDialog(selectItem: ProjectDetailBean.LogicSituationEntity?, title: String, itemList: List<ProjectProcessBean>?) {
        val list = itemListStringList(selectItem?.key, itemList)
        val selectPosition = getSelectPosition(itemList, selectItem, 0)

        MaterialDialog.Builder(this).title(title).items(list)
            .positiveText("确定").negativeText("取消")
            // 默认选中
            .itemsCallbackSingleChoice(
                selectPosition
            ) { dialog, itemView, which, text ->
                selectItem?.name = list.get(which)
                val itemBean = itemListIndex(which, selectItem?.key, itemList)
                selectItem?.index = itemBean?.index
                selectItem?.shortname = itemBean?.shortname
                false
            }
            .onPositive { dialog, which ->
                projectProcessEditAdapter?.notifyDataSetChanged()
            }
            .build().show()

    }

    // Takes the first group whose key matches and collects its item names, with a null name
    // becoming an empty string. No match, or a null list, gives an empty list.
    private fun itemListStringList(key: String?, itemList: List<ProjectProcessBean>?) : List<String>{
        val resultList: MutableList<String> = mutableListOf()
        itemList?.firstOrNull { it.key == key }?.list?.map { resultList.add(it.name?:"") }

        return resultList
    }

    // Stops at the first group whose key matches, the same group itemListStringList uses, so
    // `which` lines up with the dialog's item names. It also stores the picked item's index as
    // that group's value.
    private fun itemListIndex(which: Int, key: String?, itemList: List<ProjectProcessBean>?) : ProjectProcessBean.ItemBean?{
        itemList?.forEach {
            if(key == it.key) {
                val itemBean = it.list?.get(which)
                it.value = itemBean?.index
                return itemBean
            }
        }
        return null
    }


    // Compares the indexes as strings, so a null entry index matches a null item index. Loops
    // never break, so the last match wins. Example: items with indexes 3, 5, 7 and an entry index
    // of 5 give 1. No match returns the passed default.
    private fun getSelectPosition(itemList: List<ProjectProcessBean>?, selectItem: ProjectDetailBean.LogicSituationEntity?, selectPosition: Int): Int {
        var selectPosition1 = selectPosition
        for (i in 0 until (itemList?.size ?: 0)){
            if(itemList?.get(i)?.key == selectItem?.key){
                for (j  in 0 until (itemList?.get(i)?.list?.size ?: 0))
                    if(itemList?.get(i)?.list?.get(j)?.index.toString() == selectItem?.index.toString()){
                        selectPosition1 = j
                    }
            }
        }
        return selectPosition1
    }


}
