/*
 * Shows the visit analysis for one visit. The visit id comes from the intent extras, and the view
 * model loads the data. The result comes back through loadComplete or loadFail. On success, one
 * VisitAnalysisFragment is built for each contact entry. The update button collects each
 * fragment's data map and saves it. A successful save closes the screen, and any failure shows a
 * dialog.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitAnalysisFragment
import com.dalrerel.cloudcoach.visit.model.VisitAnalysisEntity
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.visit.viewmodel.VisitAnalysisViewModel
import kotlinx.android.synthetic.main.ch_visit_analysisi_activity.*

/**
 *@desc 拜访分析
 */
class VisitAnalysisActivity : BaseActivity(), LoadItemView<VisitAnalysisEntity>, SaveView {
    // Set by getData from the extras under Constants.ID; stays null when there are no extras, and
    // that null is passed on to both loadData and saveData.
    private var visitId: String? = null
    // Created lazily on first use, which is startLoad at the end of initView, after getData has
    // set visitId.
    private val visitAnalysisViewModel by lazy {
        VisitAnalysisViewModel(this@VisitAnalysisActivity)
    }

    // Hands every fragment currently held by supportFragmentManager to removeFragment first, so a
    // reload does not add a second set on top of the old one.
    override fun loadComplete(t: VisitAnalysisEntity?) {
        val fragments = supportFragmentManager.fragments
        for (i in fragments.indices) {
            this.removeFragment(fragments[i])
        }
        val contactList = t?.contact_info
        // Example: with three contact entries, three fragments each get the same entity plus one
        // contact, added to fragmentContainerView in list order in one transaction.
        if (t != null && !contactList.isNullOrEmpty()) {
            statusView.onSuccess()
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            for (i in contactList.indices) {
                val analysisFragment = VisitAnalysisFragment()
                analysisFragment.setData(t, contactList[i])
                transaction.add(
                    R.id.fragmentContainerView,
                    analysisFragment
                ).show(analysisFragment)
            }
            // Allowing state loss lets the commit go through even if the result arrives after the
            // activity saved its state.
            transaction.commitAllowingStateLoss()
        } else {
            // A null entity or a null or empty contact list shows the empty state, and no
            // fragments remain.
            statusView.onEmpty()
        }
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onSaveSuccess(s: String?) {
        finish()
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before startLoad below so the load uses the intent's id.
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        updateButton.setOnClickListener {
            val list = ArrayList<HashMap<String, String>>()
            val fragments = supportFragmentManager.fragments
            // Only VisitAnalysisFragment instances count, and null maps are skipped, so saveData
            // may get a shorter or empty list.
            for (fragment in fragments) {
                if (fragment is VisitAnalysisFragment) {
                    val data = fragment.getData()
                    if (data != null) list.add(data)
                }
            }
            visitAnalysisViewModel.saveData(visitId, list)
        }
        noUpdateButton.setOnClickListener {
            finish()
        }

        titleBar.text = "拜访分析"
        statusView.bindView(this)
        startLoad()
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) visitId = bundle.getString(Constants.ID)
    }

    override fun startLoad() {
        statusView.onLoad()
        visitAnalysisViewModel.loadData(visitId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_analysisi_activity
    }

}
