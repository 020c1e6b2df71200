/*
 * Edits the special-advantage text of a visit. refresh() loads the contacts label and the edit box
 * from visitReadyEntity, and a TextWatcher sets dataChange on every edit. nextPage() and
 * savePage() send the trimmed text to VisitAdvantageEditViewModel only when dataChange is set.
 * When nothing changed, nextPage() instead reports completion to the listener, cast to
 * VisitCompleteListener.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.viewmodel.VisitAdvantageEditViewModel
import kotlinx.android.synthetic.main.visit_advantage_edit_layout.*

class VisitAdvantageEditFragment : VisitModelEditFragment() {

    override fun getLayoutId(): Int {
        return R.layout.visit_advantage_edit_layout
    }

    override fun upPage() {
    }

    override fun nextPage() {
        // With no changes there is nothing to save, so the listener is told straight away. The
        // trim predicate strips leading and trailing characters up to and including space, so
        // control characters go too.
        if (isDataChange()) {
            (visitEditModelViewModel as VisitAdvantageEditViewModel).saveData(
                visitReadyEntity?.id,
                editContent?.text.toString().trim { it <= ' ' }
            )
        } else if (listener != null) {
            (listener as VisitCompleteListener).onComplete(
                visitReadyEntity?.id
            )
        }
    }

    override fun isDataChange(): Boolean {
        return dataChange
    }

    override fun savePage() {
        // Unlike nextPage(), an unchanged page does nothing here: no save and no completion
        // callback.
        if (isDataChange()) {
            (visitEditModelViewModel as VisitAdvantageEditViewModel).saveData(
                visitReadyEntity?.id,
                editContent?.text.toString().trim { it <= ' ' }
            )
        }
    }

    override fun resetDataChanged() {
        dataChange = false
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The view model is created before refresh() runs, so it is ready for any later save.
        visitEditModelViewModel = VisitAdvantageEditViewModel(this)
        // Any text change sets dataChange; refresh() clears it after its own setText, and
        // resetDataChanged() clears it.
        editContent?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                dataChange = true
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        refresh()
    }

    override fun refresh() {
        // Before creation the views are not ready, so the call is a no-op.
        if (!isCreated) return
        visitObjects?.text = visitReadyEntity?.visit_contacts
        editContent?.setText(
            visitReadyEntity?.specialadvantage?.content
        )
        // This reset must come after setText, because setText itself fires onTextChanged and would
        // otherwise mark freshly loaded data as changed.
        dataChange = false
    }
}
