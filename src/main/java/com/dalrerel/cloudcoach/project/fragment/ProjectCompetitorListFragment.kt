/*
 * Shows one project's competitors in a list with pull-to-refresh and a status view, backed by
 * ProjectCompetitorListViewModel, which reports back through loadComplete/loadFail and
 * onDelSuccess/onDelFail. Every load or delete first copies projectId into the view model, so
 * projectId must be set before initView runs, because initView ends by loading. Adding or editing
 * opens ProjectCompetitorAddActivity with a COMPETITOR_EDITE flag of "0" or "1". Afterwards the
 * list reloads when an Event.OnProjectCompetitorRefresh arrives on the EventBus. The server's
 * is_edit_del flag decides both whether rows can be edited or deleted and whether the add button
 * shows.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectCompetitorAddActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectCompetitorListAdapter
import com.dalrerel.cloudcoach.project.model.ProjectCompetitorBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCompetitorListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.ch_project_competitor_list_fragement.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectCompetitorListFragment : BaseFragment(),
    LoadItemView<ProjectCompetitorBean>,DelView {

    /**
     * Copied into the view model before each load and delete. If it is still null, the view model
     * receives null.
     */
    var projectId: String? = null
    protected var adapter: ProjectCompetitorListAdapter? = null
    /**
     * Created on first use with this fragment as its callback target, so results come back through
     * the interface methods below.
     */
    private val viewModel: ProjectCompetitorListViewModel by lazy { ProjectCompetitorListViewModel(this) }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(activity,t)
    }

    /**
     * After a successful delete the whole list is fetched again rather than the row being removed
     * locally.
     */
    override fun onDelSuccess(t: Any?) {
        viewModel.projectId = projectId
        viewModel.loadCompetitorList()
    }


    /**
     * A list that is present and empty shows the empty state. A null bean or a null list fails the
     * `== true` test and shows success instead. For example, t = null gives onSuccess, hides the
     * add button because is_edit_del is not 1, and passes null to setDataList.
     */
    override fun loadComplete(t: ProjectCompetitorBean?) {
        refreshLayout.finishRefresh(true)
        if (t?.list?.isEmpty() == true) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
        // Only the value 1 enables editing and deleting. Any other value, including null, hides
        // the add button that initView made visible.
        if (t?.is_edit_del == 1){
            adapter?.isDeleteAndEdite = true
            rightButton.visibility = View.VISIBLE

        }else{
            adapter?.isDeleteAndEdite = false
            rightButton.visibility = View.GONE

        }
        adapter?.setDataList(t?.list)
    }

    override fun loadFail(t:String?) {
        // Passing false ends the refresh animation as failed, before the error message is shown.
        refreshLayout.finishRefresh(false)
        statusView.onFail()
        AppManager.showCommDialogMessage(activity,t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_competitor_list_fragement
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        // Registration lets OnProjectCompetitorRefresh receive events posted after the add/edit
        // screen saves.
        EventBus.getDefault().register(this)
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            activity?.finish()
        }
        titleBar.text = "项目详情"

        // Visible only until the first loadComplete, which may hide it again.
        rightButton.visibility = View.VISIBLE
        val drawable: Drawable? = resources.getDrawable(R.mipmap.ch_client_add)
        if (drawable != null) {
            // setCompoundDrawables draws using the drawable's existing bounds, so without setting
            // them here the icon would not appear.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        rightButton.setCompoundDrawables(drawable, null, null, null)
        rightButton.setOnClickListener {
                //新增竞争对手
           val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID,projectId)
            // "0" opens the add screen in create mode. The edit path below sends "1" together with
            // the item.
            bundle.putString(Constants.COMPETITOR_EDITE,"0")
            ActivityUtils.startActivity(bundle,ProjectCompetitorAddActivity::class.java,0,0)
        }

        adapter=ProjectCompetitorListAdapter(requireActivity())
        contentView?.layoutManager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        contentView?.adapter = adapter

        val dividerColor=ContextCompat.getColor(requireActivity(), R.color.default_back_color)
        // Adds a 20-unit divider between rows in the default background color.
        contentView?.addItemDecoration(RecycleViewDivider(requireActivity(),LinearLayoutManager.HORIZONTAL,20,dividerColor))

        adapter!!.setCallBack(object :ProjectCompetitorListAdapter.CompetitorCallBack{
            override fun deleteCompetitor(item: ProjectCompetitorBean.CompetitorList?) {
                //删除竞争对手
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("确定要删除吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        viewModel.projectId = projectId
                        // Kotlin's toString on a null receiver yields the text "null", so a
                        // missing item or id is sent as that string.
                        viewModel.idString = item?.id.toString()
                        viewModel.deleteCompetitor()
                    }
                    .build().show()
            }

            override fun editeCompetitor(item: ProjectCompetitorBean.CompetitorList?) {
                //编辑竞争对手
                val bundle = Bundle()
                bundle.putString(Constants.PROJECT_ID,projectId)
                bundle.putString(Constants.COMPETITOR_EDITE,"1")
                // The selected row is passed as a Serializable, along with the edit flag "1".
                bundle.putSerializable(Constants.COMPETITOR_ITEM,item)
                ActivityUtils.startActivity(bundle,ProjectCompetitorAddActivity::class.java,0,0)
            }
        })

        // Unlike loadData, a pull-to-refresh does not switch the status view to its loading state.
        refreshLayout.setOnRefreshListener {
            viewModel.projectId = projectId
            viewModel.loadCompetitorList()
        }
        loadData()
    }


     /**
      * Called once at the end of initView, after the adapter exists, because loadComplete writes
      * into the adapter.
      */
     fun loadData() {
         statusView.onLoad()
         viewModel.projectId = projectId
         viewModel.loadCompetitorList()
     }

    /**
     * Runs on the main thread, and reloads the list for the current projectId whenever a
     * competitor is added or edited elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectCompetitorRefresh(event: Event.OnProjectCompetitorRefresh) {
        viewModel.projectId = projectId
        viewModel.loadCompetitorList()
    }
}
