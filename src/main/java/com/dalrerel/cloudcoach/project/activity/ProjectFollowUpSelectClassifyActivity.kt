/*
 * Shows the follow-up categories for one follow-up record in a three-column grid, lets the user
 * pick categories or delete them, and returns the picked IDs and names to the caller. getData
 * reads the record ID and any preselected IDs from the intent extras, and initView creates the
 * view model and requests the list. Each list result goes to onClassifyListSuccess, which carries
 * selections over and appends an add tile. A successful delete, or an add event from EventBus,
 * reloads the list for the same followId.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.project.adapter.ProjectFollowSelectClassifyAdapter
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import com.dalrerel.cloudcoach.project.view.FollowUpSelectClassifyView
import com.dalrerel.cloudcoach.project.viewmodel.FollowClassifyViewModel
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.activity_project_follow_up_select_classify.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择跟进分类
 */
class ProjectFollowUpSelectClassifyActivity : BaseActivity(), FollowUpSelectClassifyView {
    /**
     * Created only by getFollowClassifyViewModel; until then every loadFollowClassify call made
     * through the safe call is skipped.
     */
    private var followClassifyViewModel :FollowClassifyViewModel?=null

    //跟进记录ID
    private var followId :String?=null

    //分类适配器
    private val classifyAdapter by lazy {
        ProjectFollowSelectClassifyAdapter(this)
    }

    //选中的分类
    protected var classifyIdsList: ArrayList<String> = arrayListOf<String>()

    /**
     * True while the grid is in delete mode; every toggle copies it into the adapter's
     * canEditType.
     */
    private var canEditType: Boolean = false


    override fun getLayoutId(): Int {
        return R.layout.activity_project_follow_up_select_classify
    }

    override fun onClassifySelectSuccess(list: ArrayList<FollowClassifyEntity>?) {
        onClassifyListSuccess(list)
    }

    /**
     * Reloads after a delete; onClassifyListSuccess keeps the selections of the tiles that remain.
     */
    override fun onClassifyDelSuccess(t: String?) {
        followClassifyViewModel?.loadFollowClassify(followId)
    }

    override fun onClassifySelectFail(msg: String?) {
        onFail(msg)
    }

    override fun onClassifyDelFail(msg: String?) {
        onFail(msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before the load at the end of initView, so that followId and the preselected
        // IDs are already set.
        getData()
        //添加标题,返回
        titleBar?.text = "所属分类"
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            finish()
        }

        //初始化数据
        getFollowClassifyViewModel()
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "编辑"
        rightButton.setOnClickListener {
            // Switches between modes: edit mode shows Delete and hides Save, and leaving it does
            // the reverse and restores the "编辑" label.
            if(canEditType){
                saveButton.setVisibility(View.VISIBLE)
                delButton.setVisibility(View.GONE)
                canEditType = false
                classifyAdapter?.canEditType = canEditType
                rightButton.text = "编辑"
            }else{
                saveButton.setVisibility(View.GONE)
                delButton.setVisibility(View.VISIBLE)
                canEditType = true
                classifyAdapter?.canEditType = canEditType
                rightButton.text = "完成"
            }
            // A full refresh, so that every tile redraws for the new mode.
            classifyAdapter?.notifyDataSetChanged()
        }

        saveButton.setOnClickListener {
            //执行保存
            selectClassify()
        }
        delButton.setVisibility(View.GONE)
        // Leaves edit mode first, then deletes the tiles whose editDelType is set.
        delButton.setOnClickListener {
            saveButton.setVisibility(View.VISIBLE)
            delButton.setVisibility(View.GONE)
            canEditType = false
            classifyAdapter?.canEditType = canEditType
            rightButton.text = "编辑"
            classifyAdapter?.notifyDataSetChanged()
            //删除
            followClassifyViewModel?.delFollowClassify(getCheckClassifyAllIds())
        }

        // The grid never scrolls vertically and auto-measures, so it takes the height of all its
        // rows.
        val manager = object : GridLayoutManager(this, 3) {
            init {
                isAutoMeasureEnabled = true
            }
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        classifyListView?.layoutManager = manager
        classifyListView?.adapter = classifyAdapter
        //点击
        classifyAdapter?.setOnItemClick(object :BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
            }
        })
        //加载分类接口
        followClassifyViewModel?.loadFollowClassify(followId)
    }

    //获取选中的分类
    fun getCheckClassifyAllIds(): String{
        // Tiles with IDs 3 and 7 marked give "3,7"; a comma goes only between IDs.
        val ids = StringBuilder()
        classifyAdapter.dataList?.forEach {
            //选中的
            if (it.editDelType){
                if (ids.length>0) ids.append(",")
                ids.append(it.id)
            }
        }
        return ids.toString()
    }


    private fun onClassifyListSuccess(data: ArrayList<FollowClassifyEntity>?){
        // Current tiles without the add tile, so that a reload keeps the user's selection state.
        var listAll = classifyAdapter?.getDataList()?.filter {
            !it.addType
        }
        //选中的
        if(classifyIdsList != null && !classifyIdsList.isEmpty()){
            classifyIdsList.forEach {
                data?.forEach { item ->
                    if(item.id == it){
                        item.selectedType = true
                    }
                }
            }
            classifyIdsList.clear()
        }
        // State already on screen overrides fresh data for matching IDs; on the first load the
        // adapter has no tiles, so the intent selections stand.
        data?.forEach{ item ->
            listAll?.forEach {
                if(it.id == item.id){
                    item.selectedType = it.selectedType
                }
            }
        }

        //自定义标签按钮
        val follow = FollowClassifyEntity().apply {
            name = "+ 自定义标签"
            addType = true
        }

        // Drops any addType entries from the incoming data; null data gives an empty list holding
        // only the add tile.
        var keep = data?.filter {
            !it.addType
        } as? ArrayList ?: arrayListOf()
        keep?.add(follow)

        classifyAdapter?.setDataList(keep)
    }

    fun getFollowClassifyViewModel(){
        // Keeps a single instance across calls.
        if(followClassifyViewModel == null){
            followClassifyViewModel = FollowClassifyViewModel(this)
        }
    }

    //选中分类
    fun selectClassify(){
        // Selected names are joined with "、", so A and B give "A、B".
        val ids = arrayListOf<String>()
        val names = StringBuilder()
        classifyAdapter?.dataList?.forEach {
            if (it.selectedType){
                ids.add(it.id.toString())
                if (names.length > 0){
                    names.append("、")
                }
                names.append(it.name)
            }

        }

        //返回ID
        val intent = Intent()
        val bundle = Bundle()
        // IDs go out as a serializable ArrayList<String>, names as one string.
        bundle.putSerializable(Constants.SELECT_DATA_KEY, ids)
        bundle.putString(Constants.FOLLOW_UP_CLASSIFY_NAME,names.toString())
        intent.putExtras(bundle)
        //将intetn和返回码，设置到该活动中。
        setResult(RESULT_OK,intent)
        finish()
    }

    //接收传递的值
    fun getData(){
        intent.extras?.let {
            // followId becomes "0" when the extras lack that key.
            followId = it.getString(Constants.FOLLOW_UP_ID, "0")

            // Clearing first avoids duplicate IDs if getData runs again.
            classifyIdsList.clear()
            var data = it.getStringArrayList(Constants.FOLLOW_UP_CLASSIFY)
            if (data != null){
                classifyIdsList.addAll(data)
            }
        }
    }

    /**
     * Runs on the main thread when a new category is added and reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFollowClassifyAddSuccess(event: Event.OnFollowClassifyAddSuccess) {
        //加载分类接口
        followClassifyViewModel?.loadFollowClassify(followId)
    }

    /**
     * A null message shows as empty dialog content.
     */
    private fun onFail(msg: String?) {
        MaterialDialog.Builder(this)
                .title("提示信息")
                .content(msg ?: "")
                .positiveText("我知道了")
                .build().show()
    }

}
