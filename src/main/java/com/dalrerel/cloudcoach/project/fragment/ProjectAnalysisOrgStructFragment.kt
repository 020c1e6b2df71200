/*
 * Loads the analysis for the bound project and draws its people as an organisation tree, with a
 * StatusView showing loading, success or failure. Both initView and bindData call startLoad, and
 * it proceeds only once the view exists and a bean is set, so whichever comes last starts the
 * load. On success each person is turned into a StructData before the list goes to OrgStructView,
 * and tapping a node opens that person's detail.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectAnalysisStrategySuggestView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisStrategySuggestViewModel
import com.dalrerel.cloudcoach.widget.OrgStructView
import com.dalrerel.cloudcoach.widget.OrgStructView.StructData
import com.dalrerel.cloudcoach.widget.StatusView

import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisOrgStructFragment: BaseFragment(), ProjectAnalysisStrategySuggestView {

    /**
     * Created on the first load and given this fragment as its view.
     */
    private val viewModel by lazy {
        ProjectAnalysisStrategySuggestViewModel(this)
    }

    var detailData: ProjectDetailBean? = null

    override fun getLayoutId(): Int = R.layout.ch_project_analysis_orgstruct_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        getView()?.findViewById<StatusView>(R.id.statusView)?.bindView(this)
        requireView().findViewById<OrgStructView>(R.id.orgStructView).setOnItemClick(object : OrgStructView.OnItemClick {
            override fun onItemClick(data: StructData?) {
                // Passes the tapped node's id along with the bound project's id and client_id, and
                // any of these may be null.
                AppManager.gotoProjectPeopleDetailUnEidt(requireActivity(), data?.id, detailData?.id, detailData?.client_id)
            }
        })
        startLoad()
    }

    fun bindData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
        startLoad()
    }

    override fun startLoad() {
        // Both guards are needed because bindData may arrive before initView, and initView may run
        // before any bean is set.
        if (!isCreated) return
        if (detailData == null) return
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.loadData(detailData?.id, detailData?.pro_anaylse_logic_id)
    }

    override fun onLoadSuccess(t: ProjectAnalysisStrategySuggestModel?) {
        RxHelper.handleObservable<ArrayList<StructData>>(Observable.just(t).flatMap {
            val list = ArrayList<StructData>()
            it?.people?.forEach {
                val data: StructData = StructData()
                data.id = it.id
                data.name = it.name
                // A person with no parentid gets "-1" as parent id.
                data.parentId = it.parentid ?: "-1"
                data.level = it.hierarchy
                // Color.parseColor throws on a malformed circle_color. Inside flatMap this becomes
                // an Rx error rather than a crash at this line.
                data.color = Color.parseColor(it.circle_color)
                list.add(data)
            }
            Observable.just(list)
        }, this)?.subscribe(object : RxSubscriber<ArrayList<StructData>?>() {
            override fun _onNext(t: ArrayList<StructData>?) {
                view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
                requireView().findViewById<OrgStructView>(R.id.orgStructView).setData(t)
            }

            override fun _onError(t: String?) {
                onLoadFail(t)
            }

        })
    }

    override fun onLoadFail(t: String?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }
}
