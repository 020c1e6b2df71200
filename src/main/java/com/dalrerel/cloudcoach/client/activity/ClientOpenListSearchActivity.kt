/*
 * Search screen scoped to one open pool, identified by gongHaiId. initView reads the pool id from
 * the launch extras, gives it to the search fragment, installs the fragment and then wires the
 * search field. A text watcher toggles the clear icon, the icon empties the field, and the
 * keyboard search action passes the pool id and a non-empty query to the fragment before hiding
 * the keyboard. getData must run before the fragment is configured, because the fragment reads the
 * pool id from the field it sets.
 */
package com.dalrerel.cloudcoach.client.activity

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
import android.widget.TextView.OnEditorActionListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientOpenListSearchFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil

class ClientOpenListSearchActivity : BaseActivity() {

    /**
     * Starts as "0" but is overwritten by getData during initView with the extra, or with "" when
     * the extra is missing.
     */
    var gongHaiId = "0"

    private val clientOpenListSearchFragment by lazy {
        ClientOpenListSearchFragment()
    }

    private fun getData(bundle: Bundle) {
        // The elvis fallback gives "" for a missing Constants.OPEN_POOL_ID key, not the "0"
        // default.
        gongHaiId = bundle.getString(Constants.OPEN_POOL_ID)?:""
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_search_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(activity, findViewById<LinearLayout>(R.id.rootView))

        val backButton = findViewById<ImageView>(R.id.backButton)
        if (backButton != null) {
            backButton.setOnClickListener {
                finish()
            }
        }

        // The !! throws when the activity is started without any extras, so callers must always
        // supply a bundle.
        getData(intent.extras!!)
        // The id is set before replaceFragment, so the fragment already has it when it is added.
        clientOpenListSearchFragment.setGongHaiId(gongHaiId)
        replaceFragment(R.id.container, clientOpenListSearchFragment)

        // 编辑框输入监听
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the text "null" here, so only a present, empty Editable
                // hides the icon.
                if (TextUtils.isEmpty(java.lang.String.valueOf(s))) {
                    findViewById<ImageView>(R.id.cleanEdit).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.cleanEdit).visibility = View.VISIBLE
                }
            }
        })
        // 清除内容
        findViewById<ImageView>(R.id.cleanEdit).setOnClickListener {
            // Emptying the text triggers afterTextChanged, which hides the clear icon.
            findViewById<EditText>(R.id.editSearch).text.clear()
        }

        // 键盘按下事件
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (findViewById<EditText>(R.id.editSearch).text.toString().isNotEmpty()) {
                        // The pool id is pushed again before every search, so each query uses the
                        // current gongHaiId.
                        clientOpenListSearchFragment.setGongHaiId(gongHaiId)
                        clientOpenListSearchFragment.loadSearch(findViewById<EditText>(R.id.editSearch).text.toString())
                    }

                    // The keyboard is hidden through the focused view's window token, and only
                    // when some view has focus.
                    if (currentFocus != null) {
                        //收起键盘
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                    // Consumes only the search action; other action ids return false for default
                    // handling.
                    return true
                }
                return false
            }
        })

    }

}
