/*
 * Shows a project's index entries as a table. The public bindData stores the bean and, once the
 * view exists, the private bindData converts each indexinfo entry into an IndexDataBean on an Rx
 * chain and gives the list to the adapter. A call made before creation only stores the bean, and
 * initView renders it later.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.adapter.IndexTableAdapter
import com.dalrerel.cloudcoach.project.model.IndexDataBean
import com.dalrerel.cloudcoach.project.model.ProjectIndexBean

import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisIndexTableFragment: BaseFragment() {

    /**
     * Created lazily on first use, which is in initView. It needs an attached activity, because
     * requireActivity throws otherwise.
     */
    private val tableAdapter by lazy {
        IndexTableAdapter(requireActivity())
    }

    var detailData: ProjectIndexBean? = null

    fun bindData(detailData: ProjectIndexBean?) {
        this.detailData = detailData
        // Before creation no adapter is attached to the RecyclerView, so the bean is only kept
        // here.
        if (!isCreated) return
        bindData()
    }

    private fun bindData() {
        if (detailData == null) return
        // The mapping reads the detailData field, not the emitted value. A null indexinfo gives an
        // empty list, which still replaces the adapter's rows.
        RxHelper.handleObservable<ArrayList<IndexDataBean>>(Observable.just(detailData).flatMap {
            val list = ArrayList<IndexDataBean>()
            detailData?.indexinfo?.forEach {
                val data: IndexDataBean = IndexDataBean()
                data.name = it.name
                data.actualValue = it.value
                // A missing setval becomes 0, so an entry with a name and value but no setval
                // shows standard value 0.
                data.standardValue = it.setval?.toInt() ?: 0
                list.add(data)
            }
            Observable.just(list)
        }, this)
            ?.subscribe(object : RxSubscriber<ArrayList<IndexDataBean>?>() {
                override fun _onNext(t: ArrayList<IndexDataBean>?) {
                    tableAdapter.setDataList(t)
                }

                override fun _onError(t: String?) {

                }

            })
    }

    override fun getLayoutId(): Int = R.layout.ch_project_analysis_index_table_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val layoutManager = object : LinearLayoutManager(activity) {
            // Vertical scrolling is turned off for this list.
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.table).layoutManager = layoutManager
        getView()?.findViewById<RecyclerView>(R.id.table)?.adapter = tableAdapter

        // Renders any bean that bindData stored before the view existed.
        bindData()
    }
}
