/*
 * Lets the user type a keyword, shows the place suggestions that the AMap input-tips service
 * returns for it, and hands the tapped suggestion back to the screen that opened it. Every text
 * change or submit in the SearchView goes to doSearchQuery, which starts an asynchronous Inputtips
 * request with this activity as listener. onGetInputtips then replaces the adapter's list. Tapping
 * a row puts that Tip under the "tip" extra, sets result code 101 and finishes.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.LocationSearchAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.widget.RecycleViewDivider

class LocationSearchActivity : BaseActivity(), Inputtips.InputtipsListener {

    /**
     * Result code that MapSearchActivity.onActivityResult compares against its own value of 101
     * before it reads the "tip" extra.
     */
    val RESULT_CODE_INPUTTIPS = 101

    private val adapter: LocationSearchAdapter by lazy {
        LocationSearchAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<SearchView>(R.id.keyWord).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so the SearchView runs no default submit
            // action.
            override fun onQueryTextSubmit(query: String?): Boolean {
                doSearchQuery(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A new request starts on each keystroke, so the list follows the text as it is
                // typed.
                doSearchQuery(newText)
                return false
            }
        })

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // dataList is nullable, so tip is null when no list has been set and the caller
                // then receives a null "tip" extra.
                val tip = adapter.dataList?.get(position)
                val intent = Intent()
                intent.putExtra("tip", tip)
                setResult(RESULT_CODE_INPUTTIPS, intent)
                finish()
            }
        })

        // These calls open the field already expanded, so the user can type at once, and they hide
        // the submit button because results come from text changes.
        findViewById<SearchView>(R.id.keyWord).isIconified = false
        findViewById<SearchView>(R.id.keyWord).onActionViewExpanded()
        findViewById<SearchView>(R.id.keyWord).setIconifiedByDefault(true)
        findViewById<SearchView>(R.id.keyWord).isSubmitButtonEnabled = false

        val divider = 1
        val dividerHeight = 1

        val context: Context = this
        val layoutManager = LinearLayoutManager(context)

        findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(RecycleViewDivider(context, divider, dividerHeight, ContextCompat.getColor(context, R.color.line_color)))
    }

    /**
     * Callback from the Inputtips request started in doSearchQuery. On success the list is
     * replaced with the new tips. On any other code the current list stays as it is and only the
     * code is logged.
     */
    override fun onGetInputtips(tipList: List<Tip>, rCode: Int) {
        // 1000 means the request succeeded
        if (rCode == 1000) {
            adapter.setDataList(tipList )// 更新列表
        } else {
            Log.d("******",rCode.toString())
        }
    }

    /**
     * 输入提示
     */
    protected fun doSearchQuery(keywords: String?) {
        // A null or empty query sends no request and clears the list, so deleting all the text
        // also empties the results.
        if (!keywords.isNullOrEmpty()) {

            val inputquery = InputtipsQuery(keywords, "city")
            // A new Inputtips object is built for each query, and this activity is registered as
            // its listener.
            val inputTips = Inputtips(activity, inputquery)
            inputTips.setInputtipsListener(this)
            inputTips.requestInputtipsAsyn();
        } else {
            adapter.setDataList(mutableListOf<Tip>())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_location_search
    }



}
