/*
 * Loads workbench data and lays it out as one top fragment plus one WorkControlItemFragment for
 * each body section. initView binds the StatusView, installs the top fragment and starts a load
 * keyed by the app's version code. The view model reports back through loadComplete or
 * refreshComplete, which rebuild the child fragments through bindData; failures from either path
 * show a dialog. Each time the fragment is shown again, it refreshes after 500 ms.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.home.model.WorkControlData
import com.dalrerel.cloudcoach.home.viewmodel.WorkControlViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

class WorkControlFragment : BaseFragment(), RefreshItemView<WorkControlData>, LoadItemView<WorkControlData> {

    private val workControlTopFragment : WorkControlTopFragment by lazy { WorkControlTopFragment() }
    /**
     * The view model gets this fragment as its callback target for both the load and the refresh
     * results.
     */
    private val workControlViewModel : WorkControlViewModel by lazy { WorkControlViewModel(this)  }

    override fun loadComplete(t: WorkControlData?) {
        // Results that arrive before the view is created are dropped.
        if (!isCreated) {
            return
        }
        bindData(t)
        // Only the first load marks the status view as successful; refreshComplete leaves it
        // unchanged.
        view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
    }

    override fun refreshComplete(t: WorkControlData?) {
        if (!isCreated) {
            return
        }
        bindData(t)
    }

    /**
     * Serializes concurrent bindData calls on this instance.
     */
    @Synchronized
    private fun bindData(t: WorkControlData?) {
        Log.d("***************", "bindData WorkControlData")
        workControlTopFragment.isRoot(t?.is_root)
        workControlTopFragment.bindData(t?.top)

        // First removes every existing item fragment, then adds fresh ones in body order; 3 body
        // entries give 3 fragments in bodyLayout. A null t or body clears the old items and adds
        // none.
        childFragmentManager.beginTransaction().let {
            childFragmentManager.fragments.forEach { fr ->
                if (fr is WorkControlItemFragment) {
                    it.remove(fr)
                }
            }
            // Allowing state loss lets the commit go ahead even after the state has been saved.
            it.commitAllowingStateLoss()
        }

        childFragmentManager.beginTransaction().let {
            t?.body?.forEach { data ->
                val fragment = WorkControlItemFragment()
                it.add(R.id.bodyLayout, fragment)
                // Both values are stored before the commit; the item fragment applies them later,
                // in its own initView.
                fragment.isRoot(t.is_root)
                fragment.bindData(data)
            }
            it.commitAllowingStateLoss()
        }
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)
        replaceFragment(com.dalrerel.cloudcoach.im.R.id.topView, workControlTopFragment)
        startLoad()
    }

    private var WorkControlCode = 0
    /**
     * The version code comes from PackageManager and falls back to 0 when the context or package
     * info is null.
     */
    override fun startLoad() {
        val packManager = context?.packageManager
        val packageName = context?.packageName ?: ""
        val packInfo = packManager?.getPackageInfo(packageName, 0)
        WorkControlCode = packInfo?.versionCode ?: 0
        workControlViewModel.loadData(WorkControlCode)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Handler() posts to the looper of the calling thread.
            Handler().postDelayed({
                workControlViewModel.refresh()
            }, 500)

        }
    }

    override fun getLayoutId() = R.layout.ch_work_control_fragment
}
