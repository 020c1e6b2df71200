/*
 * Edits the free-text unknown list of a visit being prepared. initView installs a
 * VisitUnknownEditViewModel, hooks a change flag onto the content field and fills the field
 * through refresh. nextPage and savePage both reject empty text with an alert, then save through
 * the view model only when the flag is set. The dataChange flag is shared by the text watcher,
 * refresh and resetDataChanged, which decide whether a save happens.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.visit.viewmodel.VisitUnknownEditViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitUnknownEditFragment : VisitModelEditFragment()  {
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Replaces the view model held by the base class; nextPage and savePage later cast it back
        // to VisitUnknownEditViewModel to call saveData.
        visitEditModelViewModel = VisitUnknownEditViewModel(this)
        // Any text change, typed or set in code, marks the page as changed. The listener is added
        // before refresh() fills the field, so refresh() clears the flag again.
        requireView().findViewById<NormalEditText>(R.id.editContent).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                dataChange=true;
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
        refresh()
    }

    override fun refresh() {
        // Leaves the views untouched until isCreated is set, so an early call does nothing and
        // does not clear the flag.
        if(!isCreated)return
        view?.findViewById<NormalTextView>(R.id.visitObjects)?.text=visitReadyEntity?.visit_contacts
        view?.findViewById<NormalEditText>(R.id.editContent)?.setText(visitReadyEntity?.unknownlist?.content)
        dataChange=false
    }

    override fun upPage() {

    }

    override fun nextPage() {
        val content=requireView().findViewById<NormalEditText>(R.id.editContent).text.toString()
        // Only empty text is rejected; text made only of spaces passes TextUtils.isEmpty and is
        // saved.
        if(TextUtils.isEmpty(content)){
            ToastUtils.alert(this.activity,"请填写未知清单")
            return
        }
        // A changed page is saved and onComplete is not called here; an unchanged page skips the
        // save and reports completion with the current id at once.
        if(isDataChange()){
            (visitEditModelViewModel as VisitUnknownEditViewModel).saveData(visitReadyEntity?.id,content)
        }else{
            listener?.onComplete(visitReadyEntity?.id)
        }

    }

    override fun savePage() {
        val content=requireView().findViewById<NormalEditText>(R.id.editContent).text.toString()
        if(TextUtils.isEmpty(content)){
            ToastUtils.alert(this.activity,"请填写未知清单")
            return
        }
        // Unlike nextPage, an unchanged page does nothing here and no listener is called.
        if(isDataChange()){
            (visitEditModelViewModel as VisitUnknownEditViewModel?)?.saveData(visitReadyEntity?.id,content)
        }
    }

    override fun isDataChange(): Boolean {
       return dataChange
    }

    override fun resetDataChanged() {
        dataChange=false
    }

    override fun getLayoutId(): Int {
       return R.layout.visit_unknown_edit_new_layout
    }
}
