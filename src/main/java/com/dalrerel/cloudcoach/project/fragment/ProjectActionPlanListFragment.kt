/*
 * Shows a project's action plans in a pull-to-refresh list and routes the user to add a plan or
 * open one. The list loads through ProjectActionPlanListViewModel, which uses the funnel variant
 * when is_projectStage is "1", and reports back through loadComplete or loadFail. The add button
 * reloads project detail through ProjectDetailViewModel, and onLoadDetailSuccess then opens the
 * add screen directly or first offers to rerun the analysis report, whose success opens it. Every
 * activity result and each OnProjectPlanRefreshHome event reload the list. projectId and
 * is_projectStage are read in initView and on every request, so they need setting before the view
 * is created.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectPlanAddActivity
import com.dalrerel.cloudcoach.project.activity.ProjectPlanDetailActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectActionPlanListAdapter
import com.dalrerel.cloudcoach.project.model.ProjectActionPlanItemBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectDetailView
import com.dalrerel.cloudcoach.project.view.ProjectReportView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectActionPlanListViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectActionPlanListFragment : BaseFragment(), LoadListView<Any?>, ProjectDetailView,
    ProjectReportView {
    /**
     * Holds the project detail from the most recent onLoadDetailSuccess.
     */
    private var detailData: ProjectDetailBean? = null
    /**
     * Built lazily with this fragment as its callback view, which receives loadComplete and
     * loadFail.
     */
    private val viewModel: ProjectActionPlanListViewModel by lazy {
        ProjectActionPlanListViewModel(this)
    }

    private val detailViewModel: ProjectDetailViewModel by lazy {
        ProjectDetailViewModel(this)
    }
    var projectId: String? = null;
    protected var adapter: ProjectActionPlanListAdapter? = null
    /**
     * The value "1" switches the list to the funnel request, hides the add button and passes the
     * stage flag to the detail screen.
     */
    var is_projectStage: String? = ""

    /*************************** 运行分析 */
    override fun onReportFail(t: String?) {
        // Shows the message, then dismisses the loading dialog that onReportStart opened.
        AppManager.showCommDialogMessage(requireActivity(), t)
        LoadingDialog.getInstance(requireActivity()).dismiss()
    }

    override fun onReportStart() {
        LoadingDialog.getInstance(requireActivity()).show()
    }

    /**
     * Reached only after the user chose to update the report in onLoadDetailSuccess; it then opens
     * the add screen with the same request code as the direct path, so onActivityResult reloads
     * the list.
     */
    override fun onReportSuccess(data: ProjectDetailBean?, t: ProjectAnalysisDetailBean?) {
        LoadingDialog.getInstance().dismiss()

        val data = Bundle()
        val intent = Intent()
        data.putString(Constants.PROJECT_ID, projectId)
        intent.putExtras(data)
        intent.setClass(requireActivity(), ProjectPlanAddActivity::class.java)
        startActivityForResult(intent, ACTION_PLAN_LIST_CODE)
    }

    /*************************** 页面跳转 */
    override fun onLoadDetailSuccess(t: ProjectDetailBean?) {
        detailData = t
        // Codes 2 and 3 ask whether to rerun the analysis report first; any other code, or a null
        // t (the comparison is then false), goes straight to the add screen.
        if (t?.analysisCode == 2 || t?.analysisCode == 3){
            // Cancel only closes the dialog, so no add screen opens in that case.
            MaterialDialog.Builder(requireActivity())
                .title("提示")
                .content(t?.analysisMsg + "，是否更新分析报告？")
                .positiveText("更新报告")
                .negativeText("取消")
                .onNegative { dialog, which ->

                }
                .onPositive { dialog, which ->
                    detailViewModel.doRunReport(t?.id)
                }
                .build()
                .show()
        }else{
            val data = Bundle()
            val intent = Intent()
            data.putString(Constants.PROJECT_ID, projectId)
            intent.putExtras(data)
            intent.setClass(requireActivity(), ProjectPlanAddActivity::class.java)
            startActivityForResult(intent, ACTION_PLAN_LIST_CODE)
        }
    }

    override fun onLoadDetailFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    companion object {
        /**
         * Both request codes are 5, and onActivityResult does not check the code, so results from
         * either screen reload the list.
         */
        const val ACTION_PLAN_LIST_CODE = 5
        const val ACTION_PLAN_TYPE_CODE = 5
    }

    /*************************** 初始化界面 */

    override fun loadComplete(list: MutableList<Any?>?) {
        // Both refresh and load-more are finished so the indicator stops whichever gesture started
        // the request; the !! calls require the view to exist.
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        //控制emptyView
        if (list?.size == 0) {
            // Only a list of size 0 shows the empty view; a null list gives a null size, takes the
            // else branch and hides it.
            getView()?.findViewById<RelativeLayout>(R.id.emptyView)!!.visibility = View.VISIBLE
            // Unchecked cast: the view model is expected to deliver ProjectActionPlanItemBean
            // items.
            adapter?.dataList = list as MutableList<ProjectActionPlanItemBean?>?
        } else {
            getView()?.findViewById<RelativeLayout>(R.id.emptyView)!!.visibility = View.GONE
            adapter?.dataList = list as MutableList<ProjectActionPlanItemBean?>?
        }
    }

    /**
     * A failure finishes both indicators with false, puts the status view into its failure state
     * and shows the message.
     */
    override fun loadFail(t: String?) {
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(false)
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        //初始化异常页面
        getView()?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)
        //导航
        val backButton = getView()?.findViewById<ClickImageView>(R.id.backButton)
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener(View.OnClickListener {
            activity?.finish()
        })
        //标题
        getView()?.findViewById<NormalTextView>(R.id.titleBar)!!.text = "项目详情"
        //添加
        var rightButton = getView()?.findViewById<NormalTextView>(R.id.rightButton)
        // Made visible here, then hidden again below in stage mode.
        rightButton!!.visibility = View.VISIBLE
        val drawable = resources.getDrawable(R.mipmap.ch_client_add)
        //必须设置图片大小，否则不显示
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rightButton.setCompoundDrawables(drawable, null, null, null)
        if(is_projectStage == "1"){
            rightButton.visibility = View.GONE
        }
        rightButton.setOnClickListener{
            // Does not open the add screen itself; it reloads project detail so
            // onLoadDetailSuccess can check the analysis state first.
            detailViewModel.refresh(projectId)
        }


        //列表
        adapter = ProjectActionPlanListAdapter(requireActivity())
        val layoutManager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager =
            layoutManager
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.adapter = adapter
        //分割线
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        adapter?.setOnItemClick(
            object : BaseAdapter.OnItemClick {
                override fun onItemClick(view: View, i: Int) {
                    // Takes the item at the clicked position from the adapter's current list.
                    val item = adapter?.dataList?.get(i)
                    val data = Bundle()
                    val intent = Intent()
                    data.putString(Constants.PLAN_ID, item?.id)
                    data.putString(Constants.PROJECT_ID, item?.projectid)
                    // In stage mode the fragment's projectId replaces the item's projectid under
                    // the same key, and the stage flag is added.
                    if ( is_projectStage=="1" ){
                        data.putString(Constants.IS_PROJECT_STAGE,is_projectStage)
                        data.putString(Constants.PROJECT_ID,projectId)
                    }
                    intent.putExtras(data)
                    intent.setClass(requireActivity(), ProjectPlanDetailActivity::class.java)
                    startActivityForResult(intent, ACTION_PLAN_TYPE_CODE)
                }
            })
        //刷新
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            // Pull-to-refresh calls requestList directly, skipping the status view's loading state
            // that loadData sets.
            requestList()
        }
        loadData()
    }

    /**
     * Reloads on every result, whatever the request or result code, so returning from the add or
     * detail screen always refreshes the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadData()
    }

    /**
     * Puts the status view into its loading state before requesting, used for the first load and
     * after activity results.
     */
    fun loadData(){
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        requestList()
    }

    private fun requestList(){
        // Copied before each request so a changed projectId is used by the next load.
        viewModel.projectId = projectId
        // Stage "1" loads funnel action plans; any other value, including the default empty
        // string, loads ordinary action plans.
        if(is_projectStage =="1"){
            viewModel.loadFunnelActionPlanList()
        }else{
            viewModel.loadActionPlanList()
        }
    }
    /**
     * EventBus handler delivered on the main thread; it reloads the list without showing the
     * loading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectPlanRefreshHome(event: Event.OnProjectPlanRefreshHome) {
        //刷新
        requestList()
    }
    /*************************** 其他 */
    override fun getLayoutId(): Int {
        // Supplies the layout that holds the refresh layout, status view, empty view and list used
        // above.
        return R.layout.ch_project_action_plan_list_fragement
    }
}
