/*
 * Shows the coach's paid coaching records as a grouped list, with a search bar that filters them
 * locally. initView wires the title bar, search controls, list and pull-to-refresh, then starts a
 * load through the view model. Results arrive through the refresh and load callbacks, which all
 * lead to onLoadComplete or onLoadFail. onLoadComplete keeps the full list in listAll. Searching
 * shows a filtered copy of listAll, and clearing or cancelling the search shows listAll again.
 * setEmptyTextView keeps the empty state and its message in step with whichever list is shown.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.adapter.CoachRecordAdapter
import com.dalrerel.cloudcoach.coach.model.CoachRecordItem
import com.dalrerel.cloudcoach.coach.model.CoachRecordList
import com.dalrerel.cloudcoach.coach.viewmodel.CoachRecordViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Implements TextWatcher only to toggle the clear icon, and the two item-view interfaces to
 * receive the view model's outcomes.
 */
class CoachRecordActivity: BaseActivity(), TextWatcher, RefreshItemView<CoachRecordList>, LoadItemView<CoachRecordList> {

    // MVVM
    private val coachRecordViewModel by lazy { CoachRecordViewModel(this) }

    /**
     * Assigned in initView; the ?. calls in listeners do nothing while it is still null.
     */
    private var adapter: CoachRecordAdapter? = null

    // 分组装饰
    private var groupDecoration: SuspensionDecoration? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_coach_record
    }

    override fun initView(savedInstanceState: Bundle?) {

        // 设置StatusView
        findViewById<StatusView>(R.id.statusView).bindView(this)

        // 标题与返回按钮
        findViewById<NormalTextView>(R.id.titleBar).text = "辅导付费记录"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // The menu icon and searchLayout swap visibility: tapping the icon opens search, and
        // cancel brings the icon back.
        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        // 显示搜索按钮
        findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.ch_coach_record_search_icon)
        // 展示搜索布局
        findViewById<ClickImageView>(R.id.menu).setOnClickListener {
            findViewById<ClickImageView>(R.id.menu).visibility =  View.GONE
            findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
        }

        // 清除输入框内容
        findViewById<ImageView>(R.id.cleanEdit).let {
            it.setOnClickListener {
                findViewById<EditText>(R.id.editSearch).setText("")
                // 数据源设置成原始数据
                adapter?.dataList = listAll
                setEmptyTextView(listAll, 0)
            }
        }

        // 取消按钮  跳转到普通标题
        findViewById<TextView>(R.id.cancelButton).let {
            it.setOnClickListener {
                findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
                findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE

                // 恢复原始数据
                adapter?.dataList = listAll
                setEmptyTextView(listAll, 0)
            }
        }

        // Created here, before the !! at the addItemDecoration call below, which needs it
        // non-null.
        groupDecoration = SuspensionDecoration(this, ArrayList<CoachRecordItem>())
        adapter = CoachRecordAdapter(this)
        // layout manager
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.coachRecordRecyclerView)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.coachRecordRecyclerView)?.adapter = adapter

        // 设置监听事件
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                // Position indexes the adapter's current dataList, which may be the filtered
                // search result, so the id matches the tapped row.
                val p = adapter?.dataList?.get(position)
                AppManager.gotoViewCoachDetail(p?.id)
            }
        })

        // Header height of 35dp and font of 14sp are converted to pixels; at a display density of
        // 2.0 the header is 70px tall.
        findViewById<RecyclerView>(R.id.coachRecordRecyclerView)?.addItemDecoration(groupDecoration!!.setmTitleHeight(
            TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,35f, resources.displayMetrics).toInt()).setColorTitleBg(
            // 设置分组标题背景颜色
            resources.getColor(R.color.main_back_color))
            .setTitleFontSize(
                // 设置字体大小
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,14f, resources.displayMetrics).toInt())
            .setColorTitleFont(resources.getColor(R.color.first_title_color)))

        // 分割线
        findViewById<RecyclerView>(R.id.coachRecordRecyclerView)?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(object :  TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // An empty query leaves the list as it is, but the keyboard is still hidden
                    // below.
                    if (findViewById<EditText>(R.id.editSearch).text.toString().isNotEmpty()){
                        // 对数据进行过滤
                        val list = ArrayList<CoachRecordItem>()
                        list.addAll(listAll)
                        val newList = list.filter {
                            it.show.toString().contains(findViewById<EditText>(R.id.editSearch).text.toString())
                        }.toMutableList()

                        adapter?.dataList = newList
                        setEmptyTextView(newList, 1)
                    }
                    if (this@CoachRecordActivity.currentFocus != null) {
                        (this@CoachRecordActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            this@CoachRecordActivity.currentFocus?.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    return true
                }
                return false
            }
        })

        // Each edit calls onTextChanged below, which shows the clear icon only while there is
        // text.
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(this)

        findViewById<SmartRefreshLayout>(R.id.refreshView).let {
            // Pulling down asks the view model to refresh.
            it.setOnRefreshListener {
                coachRecordViewModel.refresh()
            }
            // 自动下拉
            it.autoRefresh()
        }
        // Sets the loading status and calls loadData, in addition to the auto-refresh started
        // above.
        startLoad()
    }

    // 全部辅导数据
    var listAll: MutableList<CoachRecordItem> = ArrayList()

    /**
     * The adapter, the group decoration and listAll all receive item.list, and the empty check
     * uses type 0.
     */
    private fun onLoadComplete(item: CoachRecordList?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        listAll  = item?.list as MutableList<CoachRecordItem>
        adapter?.dataList = item.list
        groupDecoration?.setmDatas(item.list)

        // 设置时间
        findViewById<TextView>(R.id.usedTime).text = item.usedTime
        findViewById<TextView>(R.id.leftTime).text = item.leftTime

        setEmptyTextView(listAll, 0)
    }

    /**
     * The parameter shadows the field. An empty list switches StatusView to its empty state;
     * otherwise the list is shown and emptyView hidden. The message text is set in both cases:
     * type 0 gives the no-records text, any other value gives the no-search-results text.
     */
    fun setEmptyTextView(listAll: MutableList<CoachRecordItem>, type: Int){
        if (listAll.isEmpty()){
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }else{
            findViewById<RecyclerView>(R.id.coachRecordRecyclerView)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.emptyView).visibility = View.GONE
        }
        if (type == 0){
            findViewById<TextView>(R.id.emptyView).text = "无辅导记录"
        }else{
            findViewById<TextView>(R.id.emptyView).text = "搜索无记录"
        }
    }

    /**
     * Ends the refresh animation as failed and shows the fail status; msg is not read.
     */
    private fun onLoadFail(msg: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * A null or empty string hides the clear icon; any other text shows it.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.isNullOrEmpty()){
            findViewById<ImageView>(R.id.cleanEdit).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.cleanEdit).visibility = View.VISIBLE
        }
    }

    override fun refreshComplete(t: CoachRecordList?) {
        onLoadComplete(t)
    }

    override fun refreshFail(t: String?) {
        // finishRefresh(false) also runs again inside onLoadFail.
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        onLoadFail(t)
    }

    override fun loadComplete(t: CoachRecordList?) {
        onLoadComplete(t)
    }

    override fun loadFail(t: String?) {
        onLoadFail(t)
    }

    override fun startLoad() {
        // The status view shows loading until onLoadComplete or onLoadFail replaces it.
        findViewById<StatusView>(R.id.statusView).onLoad()
        coachRecordViewModel.loadData()
    }
}
