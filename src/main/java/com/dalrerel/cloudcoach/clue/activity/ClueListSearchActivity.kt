/*
 * Clue search screen. Typing toggles a clear button, and the keyboard's search action on a
 * non-empty query calls startLoad and then hides the keyboard. Results come back through
 * loadComplete into the list adapter, or through loadFail as a dialog message. startLoad, as
 * written here, only switches the status view to its loading state.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueOtherAdapter
import com.dalrerel.cloudcoach.clue.model.ClueListSub
import com.dalrerel.cloudcoach.clue.view.LoadClueSearchListView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import kotlinx.android.synthetic.main.ch_clue_list_serach_activity.*

class ClueListSearchActivity: BaseActivity() , LoadClueSearchListView {

    private val viewModel : ClueListViewModel by lazy { ClueListViewModel(this) }
    private val adapter : ClueOtherAdapter by lazy { ClueOtherAdapter(this) }

    // onSuccess runs first, and a non-null empty list then replaces it with the empty state; a
    // null list is handed to the adapter.
    override fun loadComplete(list: List<ClueListSub>?) {
        statusView.onSuccess()
        if (list != null && list.isEmpty()) {
            statusView.onEmpty()
        } else {
            adapter.setDataList(list)
        }
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(getActivity(), rootView)

        backButton?.setOnClickListener {
            finish()
        }

        val layoutManager = LinearLayoutManager(this)
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter


        editSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every change, including the clear button's, so the button hides itself
            // once the field is emptied.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    cleanEdit.visibility = View.VISIBLE
                } else {
                    cleanEdit.visibility = View.GONE
                }
            }

        })

        cleanEdit.setOnClickListener {
            editSearch.text.clear()
        }

        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean{
                // Only the search action is handled here; an empty query still hides the keyboard
                // but starts no load.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (editSearch.text.toString().isNotEmpty()) {
                        startLoad()
                    }
                    //隐藏键盘
                    if (currentFocus != null) {
                        val inputMethodManager = editSearch.context
                            .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                    // Returning true consumes the search action, while any other action returns
                    // false so its default handling runs.
                    return true
                }
                return false
            }
        })

    }

    override fun startLoad() {
        statusView.onLoad()
    }

    override fun getLayoutId(): Int = R.layout.ch_clue_list_serach_activity

}
