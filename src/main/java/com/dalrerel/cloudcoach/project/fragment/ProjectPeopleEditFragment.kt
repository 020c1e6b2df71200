/*
 * Shows a project's people as a list, with an empty-state view, an add button, per-row delete and
 * a report trigger, all driven by a ProjectDetailBean. Data enters through bindData, either called
 * from outside or from onLoadDetailSuccess after startLoad asks the view model to refresh.
 * bindData always stores the bean but touches views only when isCreated is true, and initView
 * replays the stored bean at its end. EventBus events either reload the whole detail or remove one
 * deleted row locally.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectPeopleAdapter
import com.dalrerel.cloudcoach.project.model.PeopleBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectDetailView
import com.dalrerel.cloudcoach.project.view.ProjectReportView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.widget.AnalyzeResultDialog
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectPeopleEditFragment : BaseFragment(), ProjectDetailView, Loading, ProjectReportView,RefreshListView<Any> {
    /**
     * Last bean given to bindData; every project id and client id sent to the view model or to
     * navigation is read from here, so they are null until something is bound.
     */
    private var detailData: ProjectDetailBean? = null

    /**
     * Built on first use with this fragment as its view, so results come back through the
     * callbacks below.
     */
    private val projectDetailViewModel: ProjectDetailViewModel by lazy{
        ProjectDetailViewModel(this)
    }

    private val adapter : ProjectPeopleAdapter by lazy {
        ProjectPeopleAdapter(requireActivity())
    }

    override fun onReportStart() {
        LoadingDialog.getInstance(activity).show()
    }

    /**
     * Also dismisses the loading dialog that onReportStart may have shown.
     */
    override fun onLoadDetailFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView)?.run {
            this.onFail()
        }
        LoadingDialog.getInstance(activity).dismiss()
    }

    /**
     * The loading dialog is dismissed only when the user taps the positive button, so it stays up
     * behind this dialog; a null message is shown as the text "null".
     */
    override fun onReportFail(t: String?) {
        MaterialDialog.Builder(requireActivity())
            .title("生成失败")
            .content(t.toString())
            .positiveText("我知道了")
            .onPositive { _, _ -> LoadingDialog.getInstance(activity).dismiss() }.build()?.show()
    }

    override fun onLoadDetailSuccess(t: ProjectDetailBean?) {
        bindData(t)
        requireView().findViewById<StatusView>(R.id.statusView)?.run {
            this.onSuccess()
        }
    }

    /**
     * Passes the refreshed bean to the host only when it is a ProjectDetailActivity, posts two
     * events, and opens the full-screen result dialog only when an analysis bean came back.
     */
    override fun onReportSuccess(data: ProjectDetailBean?, projectAnalysisDetailBean: ProjectAnalysisDetailBean?) {
        (activity as? ProjectDetailActivity)?.onLoadDetailSuccess(data)
        EventBus.getDefault().post(Event.OnAnalysisCompleteData(data))
        EventBus.getDefault().post(Event.OnCompleteProcessClick())


        projectAnalysisDetailBean?.let {
            val dialog = AnalyzeResultDialog(requireActivity(), R.style.Dialog_Fullscreen, it, true)
            dialog.show()
        }
    }

    fun bindData(value: ProjectDetailBean?) {
        // A null bean is ignored and the previously stored data is kept.
        if (value == null) return

        detailData = value

        // The bean is stored before this check so that initView can bind it later.
        if (!isCreated)
            return

        // With no bean, deletion defaults to disabled.
        adapter.canDel = detailData?.canDel() ?: false

        // A null list counts as size 0, so null and empty both show the empty-state view and hide
        // the list.
        if ((detailData?.logic_people?.size ?: 0) > 0) {
            requireView().findViewById<LinearLayout>(R.id.emptyRoleView)?.run {
                this.visibility = View.GONE
            }
            requireView().findViewById<RecyclerView>(R.id.listView)?.run {
                this.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.listView)?.run {
                this.visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.emptyRoleView)?.run {
                this.visibility = View.VISIBLE
            }
        }
        // Passed regardless of size, so an empty or null list also reaches the adapter.
        adapter.setDataList(detailData?.logic_people)

        // The add button is shown only when canPeopleAdd is exactly true.
        if(detailData?.canPeopleAdd() == true) {
            requireView().findViewById<Button>(R.id.addRoleButton)?.run {
                this.visibility = View.VISIBLE
            }
        }else{
            requireView().findViewById<Button>(R.id.addRoleButton)?.run {
                this.visibility = View.GONE
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Registration lets the @Subscribe methods below receive events on the main thread.
        EventBus.getDefault().register(this)

        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        requireView().findViewById<Button>(R.id.runReportButton)?.setOnClickListener {
            // A client_id of "0" blocks report generation with a toast; otherwise the request uses
            // the stored project id.
            if(detailData?.client_id == "0"){
                ToastUtil.showShortToast("该项目没有客户，无法生成分析报告")
                return@setOnClickListener
            }
            projectDetailViewModel.doRunReport(detailData?.id)
        }
        requireView().findViewById<RecyclerView>(R.id.listView)?.run {
            this.layoutManager = layoutManager
            this.adapter = this@ProjectPeopleEditFragment.adapter
            // Sets the list from whatever bean is stored now; bindData at the end of initView sets
            // it again.
            this@ProjectPeopleEditFragment.adapter.setDataList(detailData?.logic_people)
            this.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Every row gets only a bottom gap equal to the x10 dimension, truncated to
                    // whole pixels.
                    outRect.set(
                        0,
                        0,
                        0,
                        requireActivity().resources.getDimension(R.dimen.x10).toInt()
                    )
                }
            })
        }

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val data = adapter.dataList?.get(position)
                // whether_input 0 opens the modify screen; any other value, or a missing row,
                // opens the detail screen instead.
                if(data?.whether_input == 0) {
                    AppManager.gotoModifyPeople(requireActivity(),detailData?.id,data?.id,detailData?.client_id)
                }else {
                    AppManager.gotoProjectPeopleDetail(requireActivity() , data?.id,detailData?.id,detailData?.client_id)
                }
            }
        })

        adapter.addItemListener(object :ProjectPeopleAdapter.ItemListener{
            override fun onDelClick(data: PeopleBean?) {
                // Deletion runs only after the user confirms, sending the project id and the
                // person's id.
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("确定要删除吗？")
                    .positiveText("确定")
                    .negativeText("取消").onPositive { _, _ ->
                        projectDetailViewModel.delRole(detailData?.id,data?.id)
                    }.build().show()
            }

        })

        requireView().findViewById<Button>(R.id.addRoleButton)?.setOnClickListener {
            AppManager.gotoAddPeople(requireActivity(),detailData?.id,detailData?.client_id)
        }
        // Applies any bean that was bound before the view existed.
        bindData( detailData)
    }

    /**
     * Saving or updating a person reloads the whole project detail rather than patching the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverPeopleUpdate(event: Event.OnSavePeopleSuccess) {
        startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdatePeopleSuccess) {
        startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverPeopleUpdate(event: Event.OnDelPeopleSuccess) {
        // Finds the deleted person's index by a linear scan of the adapter's rows, for example ids
        // [a, b, c] with event id b give position 1, which the subscriber then removes.
        RxHelper.handleObservable(Observable.just(event.id)
            .flatMap{
                // Position of the deleted person in the adapter, or -1 if not listed
                var position = -1
                // takeIf turns a count of 0 into null and the elvis turns it back into 0, so the
                // loop bound is simply the item count.
                adapter.itemCount.takeIf {it > 0 }.run {
                    this ?: 0
                }.also {
                    for(index in 0 until it){
                        if(adapter.dataList?.get(index)?.id == event.id){
                            position = index
                            break
                        }
                    }
                }

                Observable.just(position)
            }, this)
            ?.subscribe(object : RxSubscriber<Int>(){
                override fun _onNext(t: Int?) {
                    // -1 means the id was not listed, so nothing changes; otherwise the row is
                    // removed from the backing list before the adapter is notified.
                    if(t != -1){
                        adapter.dataList?.removeAt(t ?: 0)
                        adapter.notifyItemRemoved(t ?: 0)
                        // The full refresh after the single-item notice redraws every row.
                        adapter.notifyDataSetChanged()
                    }
                }

                // Errors from the lookup are ignored, leaving the list as it was.
                override fun _onError(e: String?) {

                }

            })
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_project_role_edit_fragment
    }

    /**
     * Puts the status view into its loading state, then refreshes using the stored project id; its
     * outcome arrives through onLoadDetailSuccess or onLoadDetailFail.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView)?.run {
            this.onLoad()
        }
        projectDetailViewModel.refresh(detailData?.id)
    }

    override fun refreshComplete(data: MutableList<Any>?) {

    }

    /**
     * Refresh failures are only shown as an alert, without changing the status view.
     */
    override fun refreshFail(t: String?) {
        ToastUtils.alert(activity,t)
    }
}
