/*
 * Shows one project's people as a table of feedback, result, support and win labels, using the
 * project and people ids read from the launching intent. initView reads those ids first and sets
 * up the back button, title and RecyclerView. It then calls startLoad, which shows the loading
 * state and asks the view model for rows. The rows come back through refreshComplete, which
 * switches the StatusView and gives the list to the adapter. The adapter puts a synthetic header
 * entry first, so position 0 draws the fixed header layout, and each later row shows one person
 * and opens the edit screen when tapped.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailRoleActionTableEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailRoleActionTableViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectDetailRoleActionTableActivity:BaseActivity(),RefreshListView<ProjectDetailRoleActionTableEntity.ListEntity> {

    private val viewModel : ProjectDetailRoleActionTableViewModel by lazy {
        ProjectDetailRoleActionTableViewModel(this)
    }

    /**
     * Filled only by getData from the intent extras and passed unchanged to every load; stays null
     * when the extras or key are missing.
     */
    private var projectId:String?=null
    private var peopleId:String?=null
    private val tableAdapter:IndexTableAdapter by lazy {
        IndexTableAdapter(this)
    }

    // people_id marker of the fixed table header row
    private val TABLE_ID = "0x00001"

    override fun getLayoutId(): Int {
        return R.layout.ch_project_detail_role_action_table_activity
    }

    /**
     * A null or empty result shows the empty state and leaves the adapter as it was, so any rows
     * from an earlier load are still there.
     */
    override fun refreshComplete(list: List<ProjectDetailRoleActionTableEntity.ListEntity>?) {
        if (list != null && list.isNotEmpty()){
            findViewById<StatusView>(R.id.statusView).onSuccess()
            tableAdapter.setDataList(list)
        }else{
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun refreshFail(t:String) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before startLoad below, because the load reads projectId and peopleId.
        getData()
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "查看信息"
        // The anonymous LinearLayoutManager always reports that it can scroll vertically.
        findViewById<RecyclerView>(R.id.tableView).layoutManager = object : LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        findViewById<RecyclerView>(R.id.tableView)?.adapter = tableAdapter
        findViewById<RecyclerView>(R.id.tableView)?.addItemDecoration(RecycleViewDivider(this,LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(this, R.color.first_title_color)))
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadData(projectId, peopleId)
    }

    private fun getData() {
        val bundle = intent.extras
        projectId = bundle?.getString(Constants.PROJECT_ID)
        peopleId = bundle?.getString(Constants.PEOPLE_ID)
    }

    /**
     * Reloads on the main thread with the same ids, so the table picks up edits made to a person
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPeopleUupdate(event: Event.OnUpdatePeopleSuccess){
        startLoad()
    }

    inner class IndexTableAdapter(context:Context):BaseAdapter<ProjectDetailRoleActionTableEntity.ListEntity>(context){

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_detail_role_action_table_item_layout
        }

        /**
         * Type 1 is the header row, whose fixed layout needs no data, so nothing is bound; every
         * other type gets person fields.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when(getItemViewType(position)){
                1->{
                }
                2->{
                    bindNormalData(holder2 = holder,position)
                }
                else ->{
                    bindNormalData(holder2 = holder,position)
                }
            }
        }

        private fun bindNormalData(holder2: BaseViewHolder, position: Int) {
            // The position indexes the list that already has the header first, so position 1 maps
            // to the first real entry.
            val unitData = getDataList()?.get(position)
            val holder = holder2 as ViewHolder
            holder.textName?.text = unitData?.name ?: ""
            holder.textFadeBack?.text = unitData?.feedback_name
            holder.textResult?.text = unitData?.orgresult_name
            holder.textSupport?.text = unitData?.support_name
            holder.textWin?.text = unitData?.personalwin_name
            // The listener is set again on every bind, so a recycled view always opens the edit
            // screen for the person it shows now, with the activity's projectId.
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(Constants.PROJECT_ID, projectId)
                bundle.putString(Constants.PEOPLE_ID, unitData?.people_id)
                ActivityUtils.startActivity(bundle, ProjectDetailRoleActionEditActivity::class.java, 0, 0)
            }
        }

        /**
         * Builds a new list each time with the header marker entry first. Example: 3 entries in
         * gives 4 stored, with positions 1–3 as people; a null list gives only the header.
         */
        override fun setDataList(list: List<ProjectDetailRoleActionTableEntity.ListEntity>?) {
            val listData = ArrayList<ProjectDetailRoleActionTableEntity.ListEntity>()
            val tableHead = ProjectDetailRoleActionTableEntity.ListEntity()
            tableHead.people_id = TABLE_ID
            listData.add(tableHead)
            if (list != null){
                listData.addAll(list)
            }
            super.setDataList(listData)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when(viewType){
                1->{
                    getViewHolder(inflater.inflate(getTableLayoutId(), parent, false))
                }
                2->{
                    getViewHolder(inflater.inflate(this.getLayoutId(), parent, false))
                }
                else->{
                    getViewHolder(inflater.inflate(this.getLayoutId(), parent, false))
                }
            }
        }

        private fun getTableLayoutId() : Int{
            return R.layout.ch_project_detail_role_action_table_fiexed_layout
        }

        /**
         * The type depends only on whether people_id equals TABLE_ID. Any real entry with that
         * same id would also draw as a header and would not be bound.
         */
        override fun getItemViewType(position: Int): Int {
            val unitData = getDataList()?.get(position)
            return if (unitData?.people_id == TABLE_ID ) 1 else 2
        }

        /**
         * Each lookup is nullable, so a layout without one of these ids just skips that field when
         * binding.
         */
        inner class ViewHolder(itemView: View?):BaseViewHolder(itemView){
            var textName = itemView?.findViewById<TextView>(R.id.textName)
            var textFadeBack = itemView?.findViewById<TextView>(R.id.textFadeBack)
            var textSupport = itemView?.findViewById<TextView>(R.id.textSupport)
            var textResult = itemView?.findViewById<TextView>(R.id.textResult)
            var textWin = itemView?.findViewById<TextView>(R.id.textWin)

        }
    }
}
