/*
 * Shows the reminder list from a HomeData in a RecyclerView and switches a StatusView between its
 * empty, success and fail states. Data can arrive through bindData before the view exists. In that
 * case it is only kept in homeData, then applied again at the end of initView and each time the
 * fragment is shown again.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.home.adapter.HomeRemindAdapter
import com.dalrerel.cloudcoach.home.model.HomeData
import com.dalrerel.cloudcoach.widget.StatusView

class HomeRemindFragment : BaseFragment() {
    private var homeRemindAdapter: HomeRemindAdapter? = null
    private var homeData: HomeData? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_home_remind_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        requireView().findViewById<RecyclerView>(R.id.remindList)?.layoutManager = LinearLayoutManager(activity)

        homeRemindAdapter =
            HomeRemindAdapter(
                requireActivity()
            )
        requireView().findViewById<RecyclerView>(R.id.remindList)?.adapter = homeRemindAdapter
        // The empty state is the starting state. The bindData call below replaces it once data is
        // present.
        requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        // Applies any HomeData that was handed over before the view was built.
        bindData(homeData)
    }

    fun bindData(item: HomeData?) {
        homeData = item

        // When isCreated is false, bindData only stores the item, so calling it early is harmless.
        if (!isCreated) {
            return
        }
        // Only a non-null item whose remind list is empty shows the empty state. A null item or a
        // null remind list takes the else branch: the fragment shows success and passes null to
        // the adapter.
        if (item?.remind?.isEmpty() == true) requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        else {
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
            homeRemindAdapter?.setDataList(item?.remind)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Applies the stored data again when a hidden fragment becomes visible.
        if (!hidden) {
            bindData(homeData)
        }
    }

    fun onLoadFail(msg: String?) {
        // Uses the nullable view, so a failure that arrives after the view is gone does nothing.
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

}
