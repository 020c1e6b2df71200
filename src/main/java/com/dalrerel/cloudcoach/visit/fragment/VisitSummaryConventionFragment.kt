/*
 * Shows and edits five free-text parts of a visit summary, plus a read-only contacts label, and
 * posts the edited text through VisitSummaryEditViewModel. Data enters through bindData, which
 * stores the VisitCompleteEntity and calls refresh. refresh fills the views through onSuccess only
 * once the view exists and an entity is bound, and initView calls refresh again so that data bound
 * early still appears. saveData reads the fields back into a map. The view model then answers
 * through the UpdateView callbacks: success forwards the entity id to the listener, and failure
 * shows a dialog.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitCompleteEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitSummaryEditViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

open class VisitSummaryConventionFragment : BaseFragment(), UpdateView {
    /**
     * Protected so that subclasses can read the bound values, for example to spot empty fields in
     * onSuccess.
     */
    protected var visitCompleteEntity: VisitCompleteEntity? = null
    private var visitCompleteListener: VisitCompleteListener? = null

    /**
     * Built lazily with this fragment as its UpdateView, so save results arrive in onUpdateSuccess
     * and onUpdateFail.
     */
    private val visitSummaryEditViewModel by lazy {
        VisitSummaryEditViewModel(this)
    }

    override fun onUpdateSuccess(t: Any?) {
        // Passes the bound entity's id and ignores t; nothing is sent when no listener is set.
        visitCompleteListener?.onComplete(visitCompleteEntity?.id)
    }

    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(getActivity(), t)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_visit_summary_convention
    }

    fun bindData(value: VisitCompleteEntity?) {
        this.visitCompleteEntity = value
        refresh()
    }

    protected fun refresh() {
        // These guards stop onSuccess from touching views that do not exist yet, and from
        // overwriting fields when nothing is bound.
        if (!isCreated()) return
        if (visitCompleteEntity == null) return
        onSuccess()
    }

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener?) {
        this.visitCompleteListener = visitCompleteListener
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        //设置最小高度
        this.view?.findViewById<NormalEditText>(R.id.editUnknownContent)?.minHeight = 100
        // The five editors set up here use the same IDs that onSuccess fills and saveData reads.
        this.view?.findViewById<NormalEditText>(R.id.editAgreementContent)?.minHeight = 100
        this.view?.findViewById<NormalEditText>(R.id.editWorryContent)?.minHeight = 100
        this.view?.findViewById<NormalEditText>(R.id.editPromiseContent)?.minHeight = 100
        this.view?.findViewById<NormalEditText>(R.id.editNextPlan)?.minHeight = 100

        //设置多行
        this.view?.findViewById<NormalEditText>(R.id.editUnknownContent)?.isSingleLine = false
        this.view?.findViewById<NormalEditText>(R.id.editAgreementContent)?.isSingleLine = false
        this.view?.findViewById<NormalEditText>(R.id.editWorryContent)?.isSingleLine = false
        this.view?.findViewById<NormalEditText>(R.id.editPromiseContent)?.isSingleLine = false
        this.view?.findViewById<NormalEditText>(R.id.editNextPlan)?.isSingleLine = false
        // Shows data bound before the view existed, since the refresh from that earlier bindData
        // returned early.
        refresh()
    }


    /**
     * Open so that a subclass can run this and then overwrite fields; null entity values are
     * passed straight to setText.
     */
    open fun onSuccess() {
        view?.findViewById<NormalEditText>(R.id.editUnknownContent)
            ?.setText(visitCompleteEntity?.unknownlist)

        view?.findViewById<NormalEditText>(R.id.editAgreementContent)
            ?.setText(visitCompleteEntity?.agreement)

        view?.findViewById<NormalEditText>(R.id.editWorryContent)
            ?.setText(visitCompleteEntity?.visitworry)

        view?.findViewById<NormalEditText>(R.id.editPromiseContent)
            ?.setText(visitCompleteEntity?.obtainpromise)

        view?.findViewById<NormalEditText>(R.id.editNextPlan)
            ?.setText(visitCompleteEntity?.nextplan)

        view?.findViewById<NormalTextView>(R.id.visitObjects)
            ?.text = visitCompleteEntity?.visit_contacts
    }


    fun saveData() {
        // Each editor's text is turned into a string, and the map keys below reuse the entity
        // property names that onSuccess reads for the same editors.
        val unknowlist = view?.findViewById<NormalEditText>(R.id.editUnknownContent)?.text.toString()
        val agreementnext =
            view?.findViewById<NormalEditText>(R.id.editAgreementContent)?.text.toString()
        val visitworry = view?.findViewById<NormalEditText>(R.id.editWorryContent)?.text.toString()
        val obtainpromise =
            view?.findViewById<NormalEditText>(R.id.editPromiseContent)?.text.toString()
        val nextplan = view?.findViewById<NormalEditText>(R.id.editNextPlan)?.text.toString()
        val paramsHashMap: MutableMap<String, String?> =
            HashMap()
        paramsHashMap["agreement"] = agreementnext
        paramsHashMap["visitworry"] = visitworry
        paramsHashMap["unknownlist"] = unknowlist
        paramsHashMap["obtainpromise"] = obtainpromise
        paramsHashMap["nextplan"] = nextplan
        // Sends the edits under the bound entity's id; the outcome comes back through
        // onUpdateSuccess or onUpdateFail, not from this call.
        visitSummaryEditViewModel.saveData(visitCompleteEntity?.id, paramsHashMap)
    }
}
