/*
 * Hosts a ClueListFragment and wires the title bar around it: back, an add button that opens
 * ClueAddTemplateActivity, and a filter button that opens ClueFilterActivity with the fragment's
 * current filter list. In initView, clue ids are read from the launching intent and handed to the
 * fragment before it is attached. Tapping a row opens that clue's detail through AppManager.
 * EventBus events trigger a reload of the list or switch the filter icon.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.fragment.ClueListFragment
import com.dalrerel.cloudcoach.clue.model.MyClueGroupEntity
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClueListActivity : BaseListActivity()  ,BaseAdapter.OnItemClick  {
    /**
     * Lazy, so initView, startLoad, the event handlers and onPause all work on one fragment
     * instance.
     */
    protected val clueListFragment: ClueListFragment by lazy {
        ClueListFragment()
    }
    var currentIndex: Int? = 0
    var groupList = ArrayList<MyClueGroupEntity.GroupEntity>()
    var searchList = HashMap<String, HashMap<String, CommSelectMultistage>>()
    /**
     * Filled from the intent extras in getData; an empty string means no id restriction is passed
     * to the fragment.
     */
    private var clueIds: String? = ""
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "线索列表"
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener(View.OnClickListener {
            finish()
        })
        clueListFragment.init(this);
        // The safe call skips the listener if the fragment has no adapter after init.
        clueListFragment.adapter?.setOnItemClick(this)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            ActivityUtils.startActivity(ClueAddTemplateActivity::class.java)
        }
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val result = Bundle()
            // The cast throws ClassCastException if the fragment's filter list is not
            // Serializable.
            result.putSerializable(Constants.SELECT_DATA_KEY, clueListFragment.getFilterList() as Serializable)
            ActivityUtils.startActivity(
                result,
                ClueFilterActivity::class.java, 0, 0
            )
        }
        // getData must run first, or the fragment receives the empty default instead of the
        // intent's ids.
        getData()
        clueListFragment.clue_ids = clueIds ?: ""
        replaceFragment(R.id.fragmentLayout, clueListFragment)
    }

    override fun getLayoutId():Int {
        return R.layout.ch_clue_activity_new_list
    }

    private fun getData() {
        // A missing extras bundle or a missing key both fall back to "".
        clueIds = intent.extras?.getString(Constants.CLUE_IDS) ?: ""
    }

    public open fun getFragment(): ClueListFragment {
        return clueListFragment;
    }

    override fun startLoad() {
        clueListFragment.startLoad();
    }


    override fun onItemClick(view: View, position: Int) {
        // position indexes the adapter's current data list. If the adapter or its list is null,
        // gotoClueDetail is called with null.
        val item = clueListFragment.adapter?.dataList?.get(position)
        AppManager.gotoClueDetail(item?.id)
    }

    /**
     * Runs on the main thread, so the fragment can reload and update its views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClueListRefresh(event: Event.OnClueListRefresh) {
        clueListFragment.startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        // A non-empty filter list switches to the highlighted icon, and an empty one restores the
        // plain icon.
        if (event.list.isNotEmpty()) {
            findViewById<ClickImageView>(R.id.filterImageView).setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        } else {
            findViewById<ClickImageView>(R.id.filterImageView).setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
    override fun onPause() {
        super.onPause()
        // Tells the fragment it is hidden whenever the activity pauses.
        clueListFragment.onHiddenChanged(true)
    }

    companion object {
        const val REQUEST_FILTER = 1
    }
}
