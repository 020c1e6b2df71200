/*
 * Hosts the open-pool search screen: a search box above a frame holding one search-result
 * fragment. Before the fragment is added, initView reads the pool id from the launching intent's
 * extras into gongHaiId and passes it to the fragment. When the keyboard's search action fires
 * with a non-empty query, the id is passed again and the query goes to the fragment through
 * loadSearch. A clear icon is visible only while the box has text and empties it when tapped.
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
import com.dalrerel.cloudcoach.clue.fragment.ClueOpenListSearchFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil

class ClueOpenListSearchActivity : BaseActivity() {
    private val clueOpenListSearchFragment by lazy { ClueOpenListSearchFragment() }
    /**
     * Starts as "0", but getData always overwrites it during initView; if the extra is missing,
     * the value becomes "" rather than "0".
     */
    var gongHaiId = "0"
    override fun getLayoutId(): Int = R.layout.ch_clue_open_list_search_activity


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(
            getActivity() as Context,
            findViewById<LinearLayout>(R.id.rootView)
        )
        findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        // The launching intent must carry extras, because the !! throws otherwise. This call has
        // to come before setGongHaiId so the fragment receives the id from the intent and not the
        // initial "0".
        getData(intent.extras!!)
        // The id is handed over before the fragment is added to the frame.
        clueOpenListSearchFragment.setGongHaiId(gongHaiId)
        replaceFragment(R.id.frameLayout, clueOpenListSearchFragment)
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Toggles the clear icon after every edit, including the clear triggered by the
                // icon itself, so the icon disappears once the box is empty.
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
                // Only the search action is consumed, and other actions return false for default
                // handling. An empty query sends nothing to the fragment, but the keyboard is
                // still hidden.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (findViewById<EditText>(R.id.editSearch).text.toString().isNotEmpty()) {
                        // The id is set again before every search, so each query uses the
                        // activity's current gongHaiId.
                        clueOpenListSearchFragment.setGongHaiId(gongHaiId)
                        clueOpenListSearchFragment.loadSearch(findViewById<EditText>(R.id.editSearch).text.toString())

                    }
                    val imm = findViewById<EditText>(R.id.editSearch).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                    return true
                }
                return false
            }

        })
    }

    private fun getData(bundle: Bundle) {
        // Bundle.getString with a default returns "" when the key is absent or maps to null.
        gongHaiId = bundle.getString(Constants.OPEN_POOL_ID, "")
    }
}
