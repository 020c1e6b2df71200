/*
 * Edits a visit's action promise through two text fields, filled from the content and des of
 * visitReadyEntity, with a dataChange flag that records whether the user has edited them. initView
 * creates the view model, attaches watchers that set the flag, and then calls refresh to fill the
 * fields and clear the flag. savePage and nextPage both refuse to go on when both trimmed fields
 * are blank. Otherwise they save through the view model only when the flag is set, and nextPage
 * reports completion to the listener when nothing changed.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.visit.viewmodel.VisitActionEditViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitActionEditFragment : VisitModelEditFragment() {
    override fun refresh() {
        // Returns before any requireView call when isCreated() is false, because requireView
        // throws if the fragment has no view.
        if (!isCreated()) {
            return
        }
        val visitObjects = requireView().findViewById<NormalTextView>(R.id.visitObjects)
       // Only the visitObjects lookup is null-checked, so this refresh still works with a layout
       // that has no such view.
       if (null != visitObjects) {
           visitObjects.text = visitReadyEntity?.visit_contacts
       }

        // Watchers are already attached when initView calls refresh, so the flag these setText
        // calls set is cleared again.
        requireView().findViewById<NormalEditText>(R.id.editBestContent).setText(visitReadyEntity?.actionpromise?.content)
        requireView().findViewById<NormalEditText>(R.id.editLowestContent).setText(visitReadyEntity?.actionpromise?.des)
        dataChange = false
    }
    override fun getLayoutId(): Int {
        return R.layout.visit_action_edit_new_layout
    }

    override fun initView(view:View?, savedInstanceState: Bundle?) {
        // Created before the watchers and refresh, and later cast back to VisitActionEditViewModel
        // by savePage and nextPage.
        visitEditModelViewModel = VisitActionEditViewModel(this@VisitActionEditFragment)

        // Only onTextChanged does anything, so typing and programmatic setText both count as a
        // change.
        requireView().findViewById<NormalEditText>(R.id.editBestContent).addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // Any text change marks the page as changed; refresh clears it after its setText.
               dataChange = true
            }

        })
       requireView().findViewById<NormalEditText>(R.id.editLowestContent).addTextChangedListener(object :TextWatcher {
           override fun afterTextChanged(s: Editable?) {
           }

           override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
           }

           override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               dataChange = true
           }

       })
        // Runs last, so the watchers are already in place when the fields are filled.
        refresh()
    }

    override fun savePage() {
        // The trimmed values serve only the blank check, while the save below sends the raw text,
        // so "  a " is saved with its spaces.
        val bestContent = requireView().findViewById<NormalEditText>(R.id.editBestContent).text.toString().trim()
        val lowestContent = requireView().findViewById<NormalEditText>(R.id.editLowestContent).text.toString().trim()
        // Blocks only when both fields are blank. For example, best "x" with lowest "   " passes.
        if (TextUtils.isEmpty(bestContent) && TextUtils.isEmpty(lowestContent)) {
            ToastUtils.alert(activity, "请填写行动承诺")
            return
        }

        // When nothing was changed, savePage does nothing else: there is no save and no listener
        // call.
        if (isDataChange()) {
            (visitEditModelViewModel as VisitActionEditViewModel?)?.saveData(visitReadyEntity?.id,
                requireView().findViewById<NormalEditText>(R.id.editBestContent).text.toString(),
               requireView().findViewById<NormalEditText>(R.id.editLowestContent).text.toString())
        }
    }

    override fun nextPage() {
        val bestContent = requireView().findViewById<NormalEditText>(R.id.editBestContent).text.toString().trim()
        val lowestContent = requireView().findViewById<NormalEditText>(R.id.editLowestContent).text.toString().trim()
        if (TextUtils.isEmpty(bestContent) && TextUtils.isEmpty(lowestContent)) {
            ToastUtils.alert(activity, "请填写行动承诺")
            return
        }

        // After a save, nextPage does not call the listener itself, and onComplete is reached only
        // on the unchanged path.
        if (isDataChange()) {
            (visitEditModelViewModel as VisitActionEditViewModel?)?.saveData(visitReadyEntity?.id,
                requireView().findViewById<NormalEditText>(R.id.editBestContent).text.toString(),
                requireView().findViewById<NormalEditText>(R.id.editLowestContent).text.toString())
        }else {
            // With no listener set, an unchanged page moves nowhere.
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
