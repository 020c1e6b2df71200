/*
 * Edits the free-text reason for a visit, saving it only when the text has changed. initView
 * attaches a text watcher that sets dataChange, then calls refresh to load the stored reason and
 * contacts and clear the flag. nextPage and savePage both refuse an empty reason. When the text
 * has changed, both hand it to the view model's saveData. When it has not, nextPage reports
 * completion straight to the listener with the visit id, while savePage does nothing. The
 * onSuccess and onFail callbacks write results back into the views or show the error.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.visit.model.VisitReady
import com.dalrerel.cloudcoach.visit.view.ContactView
import com.dalrerel.cloudcoach.visit.view.ModelView
import com.dalrerel.cloudcoach.visit.viewmodel.VisitReasonEditViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitReasonEditFragment: VisitModelEditFragment(), ContactView, ModelView {
    override fun refresh() {
        // Stops here while isCreated is false; past this point the !! on the edit field throws if
        // the fragment has no view.
        if (!isCreated){
            return
        }
        view?.findViewById<NormalTextView?>(R.id.visitObjects)?.text = visitReadyEntity?.visit_contacts
        view?.findViewById<NormalEditText?>(R.id.editContent)!!.setText(visitReadyEntity?.visitreason?.content)
        // setText above fires the watcher, which sets dataChange to true, so the reset has to come
        // after it or freshly loaded text would count as an edit.
        dataChange = false
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        visitEditModelViewModel = VisitReasonEditViewModel(this)
        this.view?.findViewById<NormalEditText>(R.id.editContent)!!.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit to the reason marks the page as changed. Only refresh() clears the flag,
                // after it loads the stored reason.
                dataChange = true
            }
        })
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_reason_edit_new_layout
    }

    override fun upPage() {
    }

    override fun nextPage() {
        val visitReason = view?.findViewById<NormalEditText>(R.id.editContent)!!.text.toString()
        // isEmpty only catches null or zero length, so a reason of "  " passes this check.
        if (TextUtils.isEmpty(visitReason)){
            ToastUtils.alert(activity, "请填写约见理由")
            return
        }
        // When nothing changed, no save request is made and the listener is told the page is
        // complete with the current id.
        if (isDataChange()){
            (visitEditModelViewModel as VisitReasonEditViewModel).saveData(
                    visitReadyEntity?.id, requireView().findViewById<NormalEditText>(R.id.editContent).text.toString()
            )
        }else{
            listener?.onComplete(visitReadyEntity?.id)
        }
    }

    override fun savePage() {
        // Same validation as nextPage, but an unchanged page neither saves nor notifies the
        // listener.
        val visitReason = view?.findViewById<NormalEditText>(R.id.editContent)!!.text.toString()
        if (TextUtils.isEmpty(visitReason)){
            ToastUtils.alert(activity, "请填写约见理由")
            return
        }
        if (isDataChange()){
            (visitEditModelViewModel as VisitReasonEditViewModel).saveData(
                    visitReadyEntity?.id, requireView().findViewById<NormalEditText>(R.id.editContent).text.toString()
            )
        }
    }

    override fun isDataChange(): Boolean {
        return dataChange
    }

    override fun onSuccess(visitReady: VisitReady) {
        // Setting the text here runs the watcher, so dataChange is true afterwards.
        view?.findViewById<NormalEditText>(R.id.editContent)!!.setText(visitReady.content)
    }

    /**
     * This overload is chosen by the String argument and fills the contacts line rather than the
     * reason.
     */
    override fun onSuccess(name: String) {
        view?.findViewById<NormalTextView>(R.id.visitObjects)!!.text = name
    }

    override fun onFail(msg: String) {
        AppManager.showCommDialogMessage(activity, msg)
    }
}
