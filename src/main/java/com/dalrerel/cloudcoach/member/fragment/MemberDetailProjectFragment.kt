/*
 * Shows a member's projects as a funnel of stages, a list of selectable stages, summary totals and
 * a list that does not scroll. bindData stores the bean and calls initData only once the view
 * exists, and initView calls initData when a bean was stored earlier. initData waits 500 ms and
 * builds the funnel and stage items on a new thread. It then sets them on the main thread and
 * calls bindProjectData. Toggling a stage adds or removes its name in checkedStageMap, calls
 * convert on the bean and redraws the totals and the list. Project names act as keys in both the
 * funnel and the stage list.
 */
package com.dalrerel.cloudcoach.member.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.member.adapter.MemberProjectAdapter
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.member.widget.FunnelView
import com.dalrerel.cloudcoach.member.widget.MemberVerticalGuideView
import com.dalrerel.cloudcoach.widget.SmallTextView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class MemberDetailProjectFragment : BaseFragment() {
    /**
     * Lazy because requireActivity needs the fragment to be attached, and the adapter is first
     * used in initView.
     */
    private val memberProjectAdapter: MemberProjectAdapter by lazy {
        MemberProjectAdapter(requireActivity())
    }

    private var detailBean: MemberDetailBean? = null

    /**
     * Before the view is created, only the bean is kept. initData then runs once the view is set
     * up.
     */
    fun bindData(detailBean: MemberDetailBean?) {
        this.detailBean = detailBean
        if (!isCreated) {
            return
        }
        initData()
    }

    override fun getLayoutId() = R.layout.ch_member_detail_project_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The list does not scroll itself and measures its full height inside the parent
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        requireView().findViewById<RecyclerView>(R.id.memberProjectListView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.memberProjectListView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.memberProjectListView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.memberProjectListView).adapter = memberProjectAdapter
        requireView().findViewById<MemberVerticalGuideView>(R.id.guideView).setOnSelectChangeListener(object : MemberVerticalGuideView.OnSelectChangeListener {
            // checkedStageMap acts as a set, with each key mapped to itself. With a null bean
            // nothing changes, but bindProjectData still runs and the templates print "null".
            override fun onChange(key: String, value: Boolean) {
                if (value) {
                    detailBean?.checkedStageMap?.put(key, key)
                } else {
                    detailBean?.checkedStageMap?.remove(key)
                }
                // convert() runs here on the main thread, and the totals and the list are redrawn
                // right after it.
                detailBean?.convert()
                bindProjectData()
            }
        })
        if (detailBean != null) {
            initData()
        }
    }

    /**
     * Each call posts its own delayed task, so several calls within 500 ms queue several rebuilds.
     * Each rebuild reads detailBean as it is when it runs.
     */
    private fun initData() {
        requireView().findViewById<FunnelView>(R.id.funnelView).postDelayed({
            val funnelList = java.util.ArrayList<FunnelView.Funnel>()
            val list = java.util.ArrayList<MemberVerticalGuideView.ItemData>()
            // The map returns an empty string only as a completion signal. Its real output is the
            // two lists, which are filled off the main thread and read only in _onNext after the
            // map has finished.
            RxHelper.handleObservable(Observable.just(detailBean), this)!!.map {
                detailBean?.pro_funnel_list?.forEach { project ->
                    val item = FunnelView.Funnel()
                    item.key = project.name
                    // For a project named "A" with amount 10, the caption reads "A 10万", and the
                    // stage is checked only if "A" is in checkedStageMap.
                    item.caption = "${project.name} ${project.amount}万"
                    funnelList.add(item)
                    val itemData = MemberVerticalGuideView.ItemData()
                    itemData.key = project.name
                    itemData.value = detailBean?.checkedStageMap?.containsKey(project.name) ?: false
                    list.add(itemData)
                }
                ""
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String?) {
                        requireView().findViewById<FunnelView>(R.id.funnelView).setData(funnelList)
                        requireView().findViewById<MemberVerticalGuideView>(R.id.guideView).setList(list)
                        bindProjectData()
                    }

                    // Errors are ignored, so the funnel and list keep their previous content.
                    override fun _onError(msg: String) {
                    }
                })
        }, 500)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    fun bindProjectData() {
        requireView().findViewById<SmallTextView>(R.id.textProjectNum).text = "项目数量：${detailBean?.allProjectCount}"
        requireView().findViewById<SmallTextView>(R.id.textProjectAmount).text = "合同额：${detailBean?.allProjectAmount}万"
        requireView().findViewById<SmallTextView>(R.id.textProjectDownpay).text = "回款额：${detailBean?.allProjectGap}万"
        requireView().findViewById<SmallTextView>(R.id.textProjectForecasts).text = "合同额：${detailBean?.amount_closerate}万"
        requireView().findViewById<SmallTextView>(R.id.textProjectReceivables).text = "回款额：${detailBean?.down_payment_closerate}万"
        requireView().findViewById<SmallTextView>(R.id.textProjectSignBill).text = "已签单：${detailBean?.winAmount}万"
        requireView().findViewById<SmallTextView>(R.id.textProjectReturnedMoney).text = "已回款：${detailBean?.winDownPayment}万"
        // The list may be null. requestLayout is needed because the list measures its full height
        // inside a parent that does not scroll it, so a new item count must trigger a new measure.
        memberProjectAdapter.setDataList(detailBean?.allProjectList)
        requireView().findViewById<RecyclerView>(R.id.memberProjectListView).requestLayout()
    }
}
