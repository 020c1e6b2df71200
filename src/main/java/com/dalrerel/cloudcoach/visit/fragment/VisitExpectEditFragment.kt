/*
 * Edits the expectation content of a visit and saves it through VisitExpectEditViewModel only when
 * the text was edited. initView creates the view model, attaches a watcher that sets the inherited
 * dataChange flag, then calls refresh. refresh fills the contacts label and the editor from
 * visitReadyEntity. savePage and nextPage both refuse blank trimmed text with an alert. When
 * nothing was edited, nextPage reports completion to the listener itself instead of saving.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.visit.viewmodel.VisitExpectEditViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitExpectEditFragment : VisitModelEditFragment() {

    override fun getLayoutId(): Int {
        return R.layout.visit_expect_edit_new_layout
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Created here rather than in the base class; the casts in savePage and nextPage rely on
        // it being this exact type.
        visitEditModelViewModel = VisitExpectEditViewModel(this)
        // The watcher is attached before refresh below runs; refresh clears dataChange again after
        // its setText.
        this.view?.findViewById<NormalEditText>(R.id.editContent)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit counts as a change, even one that restores the old text. Only
                // refresh and resetDataChanged clear it.
                dataChange = true
            }
        })
        refresh()

    }

    override fun refresh() {
        // Before the fragment is created this does nothing, so the views and dataChange keep their
        // state.
        if (!isCreated) return
        view?.findViewById<NormalTextView>(R.id.visitObjects)?.text =
            visitReadyEntity?.visit_contacts
        view?.findViewById<NormalEditText>(R.id.editContent)
            ?.setText(visitReadyEntity?.expect?.content)
        dataChange = false

    }

    override fun savePage() {
        var content =
            view?.findViewById<NormalEditText>(R.id.editContent)?.text.toString().trim()
        // Whitespace-only input such as "   " trims to an empty string and is refused here, with
        // dataChange left as it was.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.alert(activity, "请填写认知期望")
            return
        }
        // An unedited page sends nothing, and unlike nextPage it gives no completion callback
        // either.
        if (isDataChange()) {
            (visitEditModelViewModel as VisitExpectEditViewModel).saveData(
                visitReadyEntity?.id,
                view?.findViewById<NormalEditText>(R.id.editContent)?.text.toString()
                    .trim()
            )
        }
    }

    override fun nextPage() {
        var content =
            view?.findViewById<NormalEditText>(R.id.editContent)?.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.alert(activity, "请填写认知期望")
            return
        }
        // The trimmed text is read again for the save, so leading and trailing spaces are never
        // stored.
        if (isDataChange()) {
            (visitEditModelViewModel as VisitExpectEditViewModel).saveData(
                visitReadyEntity?.id,
                view?.findViewById<NormalEditText>(R.id.editContent)?.text.toString()
                    .trim()
            )
        } else {
            // With nothing to save there is no result to wait for, so the listener hears at once.
            // The saving branch above makes no such call itself.
            listener?.onComplete(visitReadyEntity?.id)
        }
    }

    override fun upPage() {
    }


    override fun isDataChange(): Boolean {
        return dataChange
    }

    override fun resetDataChanged() {
        dataChange = false
    }
}
