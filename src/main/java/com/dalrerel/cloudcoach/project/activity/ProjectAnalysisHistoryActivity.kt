/*
 * Lists the saved analysis records of one project, lets the user tick two of them, requests a
 * comparison and then opens the comparison screen with the result. initView reads the project from
 * the intent extras, wires the toolbar, the bottom bar for tick mode and both lists, then calls
 * loadData. The history view model answers through loadComplete and the list refreshComplete, and
 * the compare view model answers through the entity refreshComplete. Shared state is detailData,
 * which supplies project_id for every request; checkedList, which holds the ticked record ids; and
 * comparing, which marks a compare request in flight.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseCompareEntity
import com.dalrerel.cloudcoach.project.model.ProjectAnalyzeHistoryBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalyseCompareViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisHistoryViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ProjectAnalysisHistoryActivity : BaseActivity(), RefreshListView<ProjectAnalyzeHistoryBean>, LoadListView<ProjectAnalyzeHistoryBean>,
    RefreshItemView<ProjectAnalyseCompareEntity> {

    private var detailData: ProjectDetailBean? = null
    private val selectAdapter by lazy {
        ProjectAnalyseCompareActivity.SelectAdapter(this)
    }

    /**
     * Logic ids of ticked rows in the order they were ticked; the row checkbox handler keeps at
     * most two by dropping the oldest.
     */
    private var checkedList = arrayListOf<String>()

    /**
     * True from the OK tap until the compare request answers; refreshFail uses it to tell a
     * compare failure from a list failure.
     */
    private var comparing = false

    private val projectAnalysisHistoryViewModel by lazy {
        ProjectAnalysisHistoryViewModel(this)
    }

    private val projectAnalyseCompareViewModel by lazy {
        ProjectAnalyseCompareViewModel(this)
    }

    /**
     * Compare succeeded: clears the flag, leaves tick mode and hides the bottom bar, then passes
     * the compare entity and selectAdapter.checkedData, read after the new contrast list is set,
     * to ProjectAnalyseCompareActivity.
     */
    override fun refreshComplete(t: ProjectAnalyseCompareEntity?) {
        comparing = false
        selectAdapter.setDataList(t?.contrast)
        adapter.isSelectMode = false
        adapter.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE
        val checkedData = selectAdapter.checkedData
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, t)
        bundle.putSerializable(Constants.SELECT_DATA_KEY, checkedData)
        ActivityUtils.startActivity(bundle, ProjectAnalyseCompareActivity::class.java, 0, 0)
    }

    override fun loadComplete(t: List<ProjectAnalyzeHistoryBean>?) {
        // After the first load, autoRefresh starts the pull-to-refresh, whose listener calls
        // refresh(), so the list is bound here and again in refreshComplete.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        bindData(t)
    }

    override fun refreshComplete(t: List<ProjectAnalyzeHistoryBean>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        bindData(t)
    }

    private fun bindData(data: List<ProjectAnalyzeHistoryBean>?) {
        // Only a non-null empty list shows the empty state, and it returns before the adapters are
        // touched; a null or non-empty list is bound and the selection grid is filled from the
        // view model's contrast data.
        if(data != null && data.isEmpty()){
            findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        adapter.setDataList(data)
        selectAdapter.setDataList(projectAnalysisHistoryViewModel.projectAnalyseCompareEntity?.contrast)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * One override serves both the list refresh and the compare request. A compare failure only
     * shows the message and leaves the list and its refresh state unchanged.
     */
    override fun refreshFail(t: String?) {
        if (comparing) {
            comparing = false
            AppManager.showCommDialogMessage(this, t)
            return
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData(intent.extras)
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.ch_projecr_analysis_history_tendency)
        findViewById<ClickImageView>(R.id.menu).setOnClickListener{
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, detailData)
            ActivityUtils.startActivity(bundle, ProjectAnalysisCountActivity::class.java, 0, 0)
        }
        findViewById<RecyclerView>(R.id.selectView).adapter = selectAdapter
        // Two-column grid with its vertical scrolling turned off.
        findViewById<RecyclerView>(R.id.selectView).layoutManager = object : GridLayoutManager(this, 2){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }


        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        var drawable = getResources()?.getDrawable(R.mipmap.ch_projecr_analysis_history_comparison)
        // setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
        // minimum width and height.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(drawable, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        // Enters tick mode: every row rebinds and shows its checkbox.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            adapter.isSelectMode = true
            adapter.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.okButton)?.setOnClickListener {
            // Exactly two ticked ids are needed; with fewer, the toast asks the user to pick
            // records.
            if(checkedList.size != 2){
                ToastUtils.alert(this, "请选择要对比的数据")
                return@setOnClickListener
            }

            val log_id1 = checkedList[0]
            val log_id2 = checkedList[1]
            // Set before the request so that the callbacks for this request take the compare
            // branch.
            comparing = true
            projectAnalyseCompareViewModel.compare(detailData?.id,log_id1, log_id2)
        }
        // Leaves tick mode but keeps checkedList, so reopening tick mode shows the same ticks.
        findViewById<Button>(R.id.cancelButton)?.setOnClickListener {
            adapter.isSelectMode = false
            adapter.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE
        }
        findViewById<NormalTextView>(R.id.titleBar).setText("历史记录")
        var layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        // project_id is set again before each refresh so that it matches detailData.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            projectAnalysisHistoryViewModel.project_id = detailData?.id
            projectAnalysisHistoryViewModel.refresh()
        }
        loadData()
    }

    private fun loadData() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        projectAnalysisHistoryViewModel.project_id = detailData?.id
        projectAnalysisHistoryViewModel.loadData()
    }

    /**
     * Shows the loading state and reloads through refresh() instead of loadData().
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        projectAnalysisHistoryViewModel.project_id = detailData?.id
        projectAnalysisHistoryViewModel.refresh()
    }

    /**
     * When extras exist, they must hold a ProjectDetailBean under DATA_KEY, because the non-null
     * cast throws otherwise. With no extras, detailData stays null and requests carry a null
     * project id.
     */
    private fun getData(bundle: Bundle?) {
        if (bundle != null) {
            detailData = bundle.getSerializable(Constants.DATA_KEY) as ProjectDetailBean
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_analysis_history
    }

    private val adapter by lazy {
        Adapter(this)
    }

    /**
     * Binds history records to rows. isSelectMode decides whether each row shows its checkbox, and
     * checkedList, shared with the activity, decides whether that checkbox is ticked.
     */
    inner class Adapter(context: Context) : BaseAdapter<ProjectAnalyzeHistoryBean>(context) {

        var isSelectMode = false

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analyze_history_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder as ViewHolder
            val data = dataList?.get(position)
            // Rows count down: with itemCount 5, position 0 shows 5 and position 4 shows 1.
            val number = itemCount-position
            holder.textNumber?.setText(number.toString())
            holder.textDate?.setText(data?.logic_time_str)
            holder.textScore?.setText(data?.closerate)
            val menuIco: ImageView? = holder.menuIco
            val textColor = Color.parseColor("#a3a3a3")
            // The icon gets the same grey tint on every bind.
            menuIco?.setColorFilter(textColor)

            // A record without a logic_id is keyed as an empty string, so all such rows tick and
            // untick together.
            var itemdata: String = ""

            if (data != null) {
                itemdata = data.logic_id ?: ""
            }

            // Toggles this row's id. Ticking a third row drops the oldest: with [A, B], ticking C
            // gives [A, B, C] and then [B, C]. The whole list rebinds so the dropped row loses its
            // tick too.
            holder.checkboxImage?.setOnClickListener {
                if(checkedList.contains(itemdata)){
                    checkedList.remove(itemdata)
                }else{
                    checkedList.add(itemdata)
                }
                if(checkedList.size > 2){
                    checkedList.removeAt(0)
                }
                notifyDataSetChanged()
            }

            if (checkedList.contains(itemdata)) {
                holder.checkboxImage?.setImageResource(R.mipmap.ch_white_checkbox_checked)
            } else {
                holder.checkboxImage?.setImageResource(R.mipmap.ch_white_checkbox_normal)
            }
            if(isSelectMode){
                holder.checkboxImage?.visibility = View.VISIBLE
            }else{
                holder.checkboxImage?.visibility = View.GONE
            }

            // Opens the detail screen with a new ProjectDetailBean that carries the project id and
            // name plus this record's logic_id.
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                val projectDetailBean = ProjectDetailBean()
                projectDetailBean.id = detailData?.id
                projectDetailBean.name = detailData?.name
                projectDetailBean.pro_anaylse_logic_id = data?.logic_id
                bundle.putSerializable(Constants.DATA_KEY, projectDetailBean)
                ActivityUtils.startActivity(bundle, ProjectAnalysisHistoryDetailActivity::class.java, 0, 0)
            }
        }
    }


    /**
     * Looks up the row's views once per holder; a field stays null if the item layout lacks that
     * id.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var textNumber: TextView? = null
        var textDate: TextView? = null
        var textScore: TextView? = null
        var menuIco: ImageView? = null
        var checkboxImage: ImageView? = null

        init {
            textNumber = itemView.findViewById(R.id.textNumber)
            textDate = itemView.findViewById(R.id.textDate)
            textScore = itemView.findViewById(R.id.textScore)
            menuIco = itemView.findViewById(R.id.menuIco)
            checkboxImage = itemView.findViewById(R.id.checkboxImage)
        }
    }
}
