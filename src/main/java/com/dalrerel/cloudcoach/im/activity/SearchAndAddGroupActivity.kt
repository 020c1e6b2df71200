/*
 * Lets the user search for groups to join and page through the results. The search box text is
 * trimmed and passed to a view model that owns the list adapter and drives the refresh view.
 * Pull-to-refresh is off and load-more is on: each load-more asks for the next page, and the
 * end-of-load callback turns load-more on or off depending on whether more results exist. A search
 * starts on every resume and on the keyboard's search action, both from the first page. It also
 * starts from the search button and whenever the box becomes empty, both going through loadData.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.XRefreshView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.viewmodel.SearchAndAddGroupViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

class SearchAndAddGroupActivity : BaseActivity() {

    /**
     * Created in onCreate and given the refresh view and the load-end callback before its adapter
     * is attached to the list.
     */
    private var searchAndAddGroupViewModel:SearchAndAddGroupViewModel ?= null

    /**
     * 空视图
     */
    private var emptyView: View? = null

    private var title: TextView ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_group_activity)

        setStatusBar()

        title = findViewById(R.id.title)

        // Inflated with no parent so the refresh view can host it when the result list is empty.
        emptyView = layoutInflater.inflate(R.layout.im_list_empty_layout, null)

        val emptyText = emptyView!!.findViewById<TextView>(R.id.emptyView)
        title = findViewById(R.id.title)
        emptyText.text = "搜索无结果"
        title?.text = "加入群组"

        // Single-line input with the search IME action makes the keyboard's enter key send
        // IME_ACTION_SEARCH to the editor listener set in onClick.
        findViewById<EditText>(R.id.editSearch)?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        findViewById<EditText>(R.id.editSearch)?.isSingleLine = true

        findViewById<RecyclerView>(R.id.groupList)?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.groupList)?.layoutManager = layoutManager

        findViewById<XRefreshView>(R.id.refreshView)?.setPullLoadEnable(true)
        findViewById<XRefreshView>(R.id.refreshView)?.setPullRefreshEnable(false)
        findViewById<XRefreshView>(R.id.refreshView)?.setEmptyView(emptyView)

        searchAndAddGroupViewModel = SearchAndAddGroupViewModel(this)
        searchAndAddGroupViewModel?.refreshView = findViewById(R.id.refreshView)
        // After each load the load-more animation stops, and load-more stays enabled only while
        // hasMore is true.
        searchAndAddGroupViewModel?.loadDataEndCallBack = (object :SearchAndAddGroupViewModel.LoadDataEndCallBack {
            override fun onLoadDataEnd(hasMore: Boolean) {
                findViewById<XRefreshView>(R.id.refreshView)?.stopLoadMore()
                findViewById<XRefreshView>(R.id.refreshView)?.setPullLoadEnable(hasMore)
            }
        })

        // The adapter belongs to the view model, so the view model has to exist before this
        // assignment.
        findViewById<RecyclerView>(R.id.groupList)?.adapter = searchAndAddGroupViewModel?.adapter
        // Only onLoadMore does anything, because pull-to-refresh is disabled above.
        findViewById<XRefreshView>(R.id.refreshView)?.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener{
            override fun onRefresh() {

            }

            override fun onLoadMore(isSilence: Boolean) {
                searchAndAddGroupViewModel?.nextPage()
            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }

            override fun onRefresh(isPullDown: Boolean) {

            }
        })
        findViewById<EditText>(R.id.editSearch)?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }


            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }


            override fun afterTextChanged(s: Editable) {
                // The clear button is shown only while the box holds at least one character.
                val visibility = if (s.toString().length > 0) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.deleteButton)?.visibility = visibility
                // Emptying the box, whether by typing or with the clear button, reloads with an
                // empty keyword.
                if (s.toString().length == 0) {
                    searchAndAddGroupViewModel?.loadData("")
                }
            }
        })
        // INVISIBLE hides the right-hand view but keeps its space in the layout.
        findViewById<LinearLayout>(R.id.rightView)?.visibility = View.INVISIBLE

        onClick()
    }

    override fun onResume() {
        super.onResume()
        // trim with it <= ' ' removes leading and trailing spaces and control characters, so "
        // abc\n" becomes "abc".
        val keyWord: String = findViewById<EditText>(R.id.editSearch)?.text.toString().trim { it <= ' ' }
        searchAndAddGroupViewModel?.keyWord = keyWord
        // Each return to this screen restarts paging from the first page with the box's current
        // text.
        searchAndAddGroupViewModel?.firstPage()
    }

    private fun onClick() {
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.searchButton)?.setOnClickListener {
            val keyWord: String = findViewById<EditText>(R.id.editSearch)?.text.toString().trim { it <= ' ' }
            searchAndAddGroupViewModel?.loadData(keyWord)
        }
        findViewById<EditText>(R.id.editSearch)?.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Without a focused view the action is not treated as a search and false is
                    // returned at once.
                    currentFocus?:return@setOnEditorActionListener false
                    val keyWord: String = findViewById<EditText>(R.id.editSearch)?.text.toString().trim { it <= ' ' }
                    searchAndAddGroupViewModel?.keyWord = keyWord
                    searchAndAddGroupViewModel?.firstPage()
                }
            }
            // Returning false reports the action as unhandled, so the framework can still apply
            // its default handling.
            false
        }
        findViewById<ImageView>(R.id.deleteButton)?.setOnClickListener {
            findViewById<EditText>(R.id.editSearch)?.setText("")
            // After setText("") the trimmed keyword is always empty.
            val keyWord: String = findViewById<EditText>(R.id.editSearch)?.text.toString().trim { it <= ' ' }
            searchAndAddGroupViewModel?.loadData(keyWord)
        }
    }
}
