/*
 * Opens one visit-preparation edit screen: the MODEL_TYPE extra picks which VisitModelEditFragment
 * subclass to show and its title, and VISIT_ID selects the record loaded through
 * VisitReadyViewModel. The activity passes itself to the view model and implements
 * RefreshItemView, whose refreshComplete stores the loaded VisitReadyEntity on the fragment and
 * refreshes it, while refreshFail shows the message in a dialog. Saving shows a loading dialog and
 * calls the fragment's nextPage; the completion listener then closes the activity.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitActionEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitAdvantageEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitBaseEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitExpectEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitModelEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitReasonEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitUnknownEditFragment
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.Mode
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitReadyViewModel
import kotlinx.android.synthetic.main.comm_edit_model_activity.*

class CommEditModelActivity: BaseActivity(), RefreshItemView<VisitReadyEntity>{
    // Stays null when MODEL_TYPE matches no case; every later fragment?. call then does nothing,
    // though loading still runs.
    private var fragment: VisitModelEditFragment? = null
    private var modelType: String? = null
    private var visitId: String = ""
    private val visitReadyViewModel by lazy {
        VisitReadyViewModel(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Order matters: statusView is bound before startLoad calls onLoad on it, and extras are
        // read before initView switches on modelType, so the fragment exists before loading
        // starts.
        statusView.bindView(this)
        getData()
        initView()
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.comm_edit_model_activity
    }

    private fun getData() {
        intent.extras?.let {
            modelType = it.getString(Constants.MODEL_TYPE)
            visitId = it.getString(Constants.VISIT_ID, "")
        }
    }

    private fun initView() {
        backButton.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            onBackPressed()
        }
        // Matching is exact and case-sensitive; an unknown type leaves both the title text and the
        // fragment unset.
        when(modelType){
            "base"->{
                fragment = VisitBaseEditFragment()
                // Only the base case gets arguments here: the visit id under Constants.ID and a
                // marker key whose value repeats its own name.
                var bundle = Bundle()
                bundle.putString(Constants.ID, visitId)
                bundle.putString("visitDetailModification", "visitDetailModification")
                fragment?.arguments = bundle
                titleBar.text = "修改基本信息"
                setFragment(fragment!!)
            }
            "expect"->{
                fragment = VisitExpectEditFragment()
                titleBar?.text = "修改认知期望"
                setFragment(fragment!!)
            }
            "visitreason"->{
                fragment = VisitReasonEditFragment()
                titleBar?.text = "修改约见理由"
                setFragment(fragment!!)
            }
            "unknownlist"->{
                // INVISIBLE hides rightView but keeps its space in the bar.
                rightView?.visibility = View.INVISIBLE
                fragment = VisitUnknownEditFragment()
                titleBar?.text = "修改未知清单"
                setFragment(fragment!!)
            }
            "specialadvantage"->{
                rightView?.visibility = View.INVISIBLE
                fragment = VisitAdvantageEditFragment()
                titleBar?.text = "修改优势清单"
                setFragment(fragment!!)
            }
            "actionpromise"->{
                fragment = VisitActionEditFragment()
                titleBar.text = "修改行动承诺"
                setFragment(fragment!!)
            }
        }
        // Applies to whichever fragment was chosen; the listener ignores the id it receives and
        // finishes this activity.
        fragment?.editMode = Mode.EDIT
        fragment?.setCompleteListener(object : VisitCompleteListener{
            override fun onComplete(id: String?) {
                this@CommEditModelActivity.finish()
            }
        })
        saveButton?.setOnClickListener {
            LoadingDialog.getInstance(this).show()
            fragment?.nextPage()
        }
    }
    private fun refresh() {
        fragment?.editMode = Mode.EDIT
        fragment?.refresh()
    }

    private fun setFragment(fragment: Fragment){
        val fragmentManager = supportFragmentManager
        val transation = fragmentManager.beginTransaction()
        // commit only schedules the transaction, so the fragment's view may not exist yet when
        // initView goes on to set the fragment's fields.
        transation.replace(R.id.fragmentFrame, fragment)
        transation.commit()
    }

    override fun refreshComplete(t: VisitReadyEntity?) {
        statusView.onSuccess()
        // A null entity is passed through unchanged before refresh redraws the fragment.
        fragment?.visitReadyEntity = t
        fragment?.refresh()
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun startLoad() {
        statusView.onLoad()
        visitReadyViewModel.loadData(visitId)
    }
}
