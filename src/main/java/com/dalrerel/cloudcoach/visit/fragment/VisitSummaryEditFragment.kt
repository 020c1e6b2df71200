/*
 * Hosts the summary form as a child fragment and adds three actions: save, go on to sharing, and
 * start a new visit. bindData and setVisitCompleteListener must run before initView. initView
 * creates the child through addFragment and hands it the listener and the entity at that moment,
 * so later calls never reach it. Completion is reported through the listener, either when the
 * child's save succeeds or when the share screen returns a send result.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.ShareActivity
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitCompleteEntity
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel

open class VisitSummaryEditFragment : BaseFragment() {
    private var visitCompleteListener: VisitCompleteListener? = null
    private var visitCompleteEntity: VisitCompleteEntity? = null
    protected var visitSummaryConventionFragment: VisitSummaryConventionFragment? = null
    /**
     * Sent as the ID extra to both the share screen and the new-visit screen, and passed to
     * onComplete after sharing; it stays empty unless a caller sets it.
     */
    var visitId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.visit_summary_layout
    }

    fun onClick(v: View) {
    }

    fun bindData(value: VisitCompleteEntity?) {
        this.visitCompleteEntity = value
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        addFragment()
        // commitAllowingStateLoss schedules the transaction instead of running it, so the child
        // may not have a view yet; its refresh then waits for its own initView.
        visitSummaryConventionFragment?.bindData(visitCompleteEntity)
        // With !!, a layout without this button throws here; the save itself is left wholly to the
        // child.
        this.view?.findViewById<Button>(R.id.saveButton)!!.setOnClickListener {
            visitSummaryConventionFragment?.saveData()
        }
        this.view?.findViewById<Button>(R.id.nextButton)!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, visitId)
            bundle.putString("sendType", SendEmailViewModel.TYPE_SUMMARY)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(requireActivity(), ShareActivity::class.java)
            // The result is handled in onActivityResult under Constants.REQUEST_VISITCOMPLETE.
            startActivityForResult(intent, Constants.REQUEST_VISITCOMPLETE)
        }

        this.view?.findViewById<Button>(R.id.newButton)!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, visitId)
            // The extras carry only the visit id; the two zeros are the enter and exit animation
            // resources.
            ActivityUtils.startActivity(
                bundle,
                VisitAddActivity::class.java,
                0,
                0
            )
        }
    }

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener) {
        this.visitCompleteListener = visitCompleteListener
    }

    open fun addFragment() {
        visitSummaryConventionFragment = VisitSummaryConventionFragment()
        // The listener is copied now, so a listener set after this point never reaches the child.
        visitSummaryConventionFragment?.setVisitCompleteListener(visitCompleteListener)
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.container, visitSummaryConventionFragment!!)
        // This commit does not throw if the host's state has already been saved.
        transaction.commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Constants.REQUEST_VISITCOMPLETE -> {
                when (resultCode) {
                    // Both send results close the flow the same way, by notifying with visitId;
                    // RESULT_GO_BACK and any other code do nothing.
                    Constants.RESULT_SEND_EMAIL -> {
                        visitCompleteListener?.onComplete(visitId)
                    }
                    Constants.RESULT_SEND_BY_OTHERS -> {
                        visitCompleteListener?.onComplete(visitId)
                    }
                    Constants.RESULT_GO_BACK -> {

                    }
                }
            }
            else -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
