/*
 * Hosts a search screen for the recycle bin: a search box sits above a frame that holds one
 * search-result fragment. The fragment is created lazily and added to the frame in initView. After
 * that, the activity's only job is to collect the query and pass it to the fragment through
 * loadSearch when the keyboard's search action fires. A clear icon is visible only while the box
 * holds text, and tapping it empties the box.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.fragment.ClueOpenListRecycleBinSearchFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.StatusBarUtil

class ClueOpenListRecycleBinSearchActivity : BaseActivity() {
    private val clueOpenListRecycleBinSearchFragment by lazy { ClueOpenListRecycleBinSearchFragment() }
    override fun getLayoutId(): Int = R.layout.ch_clue_open_list_recycle_bin_search_activity

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(
            getActivity() as Context,
            findViewById<LinearLayout>(R.id.rootView)
        )
        findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        replaceFragment(R.id.frameLayout, clueOpenListRecycleBinSearchFragment)
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including the clear done by the icon's own click handler, so
            // the icon hides again as soon as the box becomes empty.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.cleanEdit).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.cleanEdit).visibility = View.GONE
                }
            }

        })
        findViewById<ImageView>(R.id.cleanEdit).setOnClickListener {
            findViewById<EditText>(R.id.editSearch).text.clear()
        }
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed. Returning false for every other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query starts no search, but the keyboard is still hidden below.
                    if (findViewById<EditText>(R.id.editSearch).text.toString().isNotEmpty()) {
                        clueOpenListRecycleBinSearchFragment.loadSearch(findViewById<EditText>(R.id.editSearch).text.toString())
                    }
                    val imm = findViewById<EditText>(R.id.editSearch).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                    return true
                }
                return false
            }

        })
    }
}
