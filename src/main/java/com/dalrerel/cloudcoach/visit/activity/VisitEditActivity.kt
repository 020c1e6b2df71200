/*
 * Turns the inherited add-visit screen into an editor for an existing visit, reusing its form
 * fragment. getData reads the visit id from the launching intent's VISIT_ID extra. startLoad shows
 * the status view's loading state and asks the detail view model for that id. The RefreshItemView
 * callbacks then either fill the fragment and mark success, or mark failure and show the message
 * in a dialog.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitDetailViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class VisitEditActivity : VisitAddActivity(), RefreshItemView<VisitEditInfoEntity> {
    private var visitId: String? = null
    private val visitDetailViewModel by lazy { VisitDetailViewModel(this) }
    override fun refreshComplete(t: VisitEditInfoEntity?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        // The fragment's visitId is set before bindEditInfo so the id is in place when the form is
        // filled; a null result leaves both the id and the data null.
        visitBaseEditFragment.visitId = t?.id
        visitBaseEditFragment.bindEditInfo(t)
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }
    
    override fun getData(){
        super.getData()
        val bundle = intent.extras
        if (bundle != null) {
            visitId = bundle.getString(Constants.VISIT_ID)
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<NormalTextView>(R.id.titleBar).text = "修改基本信息"
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        visitDetailViewModel.loadEditInfo(visitId)
    }
}
