/*
 * Turns a ProjectIndexBean into the data model of an IndexBar and draws it. Data may arrive before
 * the view is created; it is then kept and drawn when initView runs. The conversion runs inside an
 * observable bound to this fragment's lifecycle, and the result is set on the bar when it is
 * emitted.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View

import com.example.liyan.myapplication.IndexBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.model.ProjectIndexBean
import com.trello.rxlifecycle4.LifecycleProvider

import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisIndexBarFragment : BaseFragment() {

    var detailData: ProjectIndexBean? = null

    /**
     * Before creation only the value is stored, and initView draws it later.
     */
    fun bindData(detailData: ProjectIndexBean?) {
        this.detailData = detailData
        if (!isCreated) {
            return
        }
        bindData()
    }

    /**
     * With no data it returns without touching the bar, so an earlier drawing stays.
     */
    private fun bindData() {
        if (detailData == null) {
            return
        }

        // sort_name entries become the bar's areas in order, and each indexinfo entry becomes one
        // item.
        RxHelper.handleObservable(Observable.just(detailData).flatMap {
            val value = IndexBar.BarData()
            detailData?.sort_name?.forEach { name ->
                value.areaList.add(name)
            }
            detailData?.indexinfo?.forEach {
                // With sort [10, 20, 30] and value 25, the scan tries 30, then 20, and gives 2; a
                // value of 0, or a null or empty sort, gives 0.
                val item = IndexBar.ItemData().apply {
                    title = it.name
                    // 1-based position of the highest threshold the value exceeds, 0 if none
                    this.value =
                        ((it.sort?.size ?: 0) - 1 downTo 0).firstOrNull { i -> it.value != 0 && it.value - it.sort!![i] > 0 }?.plus(1)
                            ?: 0
                }
                value.dataList.add(item)
            }

            return@flatMap Observable.just(value)
        }, this as LifecycleProvider<*>)?.subscribe(object : RxSubscriber<IndexBar.BarData>() {
            override fun _onNext(t: IndexBar.BarData?) {
                view?.findViewById<IndexBar>(R.id.indexBar)!!.setData(t)
            }

            // Errors are dropped, leaving the bar as it was.
            override fun _onError(e: String?) {
            }

        })
    }

    /**
     * Draws any data bound before the view existed.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        bindData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_index_bar_fragment
    }
}
