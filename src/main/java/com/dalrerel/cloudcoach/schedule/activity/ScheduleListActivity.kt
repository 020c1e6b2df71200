/*
 * Hosts a calendar fragment and a list fragment of schedules in one container, switching between
 * them and keeping a shared filter applied to both. Tapping the menu icon asks ScheduleViewModel
 * for filter data, and the FilterView callbacks fill and show FilterDialog. Picking a parent
 * reloads the dialog's items through the FilterSubView callbacks, and "more" opens MoreDialog,
 * filled by OrgStructViewModel through the OrgView callbacks. Applying or resetting the filter
 * copies the dialog's current id, key and schedule id into both fragments, reloads them and tints
 * or clears the menu icon. EventBus events about schedule changes reload both fragments too.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.comm.viewmodel.OrgStructViewModel
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleCalendarFragment
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleListFragment
import com.dalrerel.cloudcoach.schedule.model.FilterEntity
import com.dalrerel.cloudcoach.schedule.view.FilterSubView
import com.dalrerel.cloudcoach.schedule.view.FilterView
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleViewModel
import com.dalrerel.cloudcoach.schedule.widget.FilterDialog
import com.dalrerel.cloudcoach.schedule.widget.MoreDialog
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleListActivity : BaseActivity(), FilterView, FilterSubView, OrgView {
    /**
     * Read from the intent extras in getData; the value "yes" makes the screen open on the list
     * view and is passed on to the list fragment.
     */
    private var isResource: String? = null
    // 0: calendar view shown, 1: list view shown
    private var tag = 0

    private val calendarFragment by lazy {
        ScheduleCalendarFragment()
    }

    private val listFragment by lazy {
        ScheduleListFragment()
    }

    private val filterDialog: FilterDialog by lazy {
        FilterDialog(this)
    }

    private val moreDialog: MoreDialog by lazy {
        MoreDialog(this)
    }

    /**
     * Built with this activity, which implements FilterView and FilterSubView; parentId and
     * parentType are set from filterDialog before each loadFilter.
     */
    private val viewModel by lazy {
        ScheduleViewModel(this)
    }

    private val depViewModel: OrgStructViewModel by lazy {
        OrgStructViewModel(this)
    }

    /**
     * Dismisses the loading dialog shown in showMoreDialog and anchors MoreDialog under the menu
     * icon; a null entity passes null lists to both setters.
     */
    override fun onLoadSuccess(entity: OrgEntity?) {
        LoadingDialog.getInstance().dismiss()
        moreDialog.setLevel(depViewModel.isRootLevel())
        moreDialog.setGroupList(entity?.dep_list)
        moreDialog.setItemList(entity?.member_list)
        moreDialog.show(findViewById(R.id.menu), 0, 0)
    }

    override fun onLoadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onLoadSubSuccess(t: List<FilterEntity.ListEntity>?) {
        // Clears the picked schedule before new items arrive, so a schedule chosen under the
        // previous parent is not carried into the next apply.
        filterDialog.currScheduleId = ""
        filterDialog.refresh()
        filterDialog.setItemList(t)
    }

    override fun onLoadSubFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Reached after the menu tap's loadFilter: dep_member fills the dialog's groups and list fills
     * its items.
     */
    override fun onFilterSuccess(t: FilterEntity?) {
        filterDialog.setGroupList(t?.dep_member)
        filterDialog.setItemList(t?.list)
        filterDialog.show(findViewById(R.id.menu), 0, 0)
    }

    override fun onFilterFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first so isResource is set before the view choice at the end of this method.
        getData()
        //返回按钮
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        //右边按钮
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE

        findViewById<TextView>(R.id.newButton).setOnClickListener {
            val params = Bundle()
            // Read from the calendar fragment even when the list view is showing; when it is null
            // the time key is left out of the bundle.
            val currTime = calendarFragment.currTime
            if (currTime != null) {
                params.putLong(Constants.SCHEDULE_TIME, currTime)
            }
            ActivityUtils.startActivity(params, ScheduleAddActivity::class.java, 0, 0)
        }
        val drawable: Drawable = resources.getDrawable(R.mipmap.search_ico)
        // setCompoundDrawables draws a drawable at the bounds it already has, so without these
        // bounds the search icon would have zero size.
        drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
        )
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(drawable, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            ActivityUtils.startActivity(ScheduleSearchActivity::class.java, 0, 0)
        }
        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.ch_schedule_filter_ico)
        findViewById<NormalTextView>(R.id.titleBar).text = "日程"
        findViewById<NormalTextView>(R.id.changeViewButton).setOnClickListener {
            // Example: with tag 0 the calendar is showing, so a tap shows the list, relabels the
            // button "日历" and sets tag to 1; the next tap reverses this.
            if (tag == 1) {
                showFragment(calendarFragment)
                findViewById<NormalTextView>(R.id.changeViewButton).text = "列表"
                tag = 0
            } else {
                showFragment(listFragment)
                findViewById<NormalTextView>(R.id.changeViewButton).text = "日历"
                tag = 1
            }
        }
        findViewById<TextView>(R.id.rejectedButton).setOnClickListener {
            ActivityUtils.startActivity(RejectedScheduleListActivity::class.java, 0, 0)
        }

        findViewById<ClickImageView>(R.id.menu).setOnClickListener {
            // Passes the dialog's last selection so the filter loads for that parent; the result
            // arrives in onFilterSuccess or onFilterFail.
            viewModel.parentId = filterDialog.currId
            viewModel.parentType = filterDialog.currKey
            viewModel.loadFilter()
        }

        // Matches the starting state of tag 0, with the calendar showing.
        findViewById<NormalTextView>(R.id.changeViewButton).setText("列表")

        findViewById<NormalTextView>(R.id.gotoTodayButton).setOnClickListener {
            // Both fragments move to today, so the hidden one already matches when the user
            // switches view.
            calendarFragment.gotoToday()
            listFragment.gotoToday()
        }

        filterDialog.addFilterListener(object : FilterDialog.FilterListener {
            override fun onFilter() {
                // Both fragments get the same three values; the calendar reloads with refresh and
                // the list with startLoad.
                calendarFragment.parentId = filterDialog.currId
                calendarFragment.parentType = filterDialog.currKey
                calendarFragment.scheduleId = filterDialog.currScheduleId
                calendarFragment.refresh()
                listFragment.parentId = filterDialog.currId
                listFragment.parentType = filterDialog.currKey
                listFragment.scheduleId = filterDialog.currScheduleId
                listFragment.startLoad()
                // Tints the menu icon to show a filter is active.
                setFilter()
            }

            override fun onReset() {
                // Empty strings clear all three filter values in both fragments before they
                // reload, and removeFilter drops the tint.
                calendarFragment.parentId = ""
                calendarFragment.parentType = ""
                calendarFragment.scheduleId = ""
                calendarFragment.refresh()
                listFragment.parentId = ""
                listFragment.parentType = ""
                listFragment.scheduleId = ""
                listFragment.startLoad()
                removeFilter()
            }

            override fun onParentClick(parent: FilterEntity.DepMemberEntity?) {
                // The key is compared with "dep" to tell the view model whether the parent is a
                // department; a null parent passes a null id and false.
                viewModel.loadFilterSubList(parent?.id, parent?.key == "dep")
            }

            override fun onMoreClick() {
                showMoreDialog()
            }
        })

        moreDialog.addFilterListener(object : MoreDialog.FilterListener {
            override fun onOkClick() {
                // Copies the MoreDialog choice into FilterDialog so a later apply and the next
                // menu tap use it, then loads that parent's items, which reach onLoadSubSuccess.
                filterDialog.currKey = moreDialog.currKey
                filterDialog.currId = moreDialog.currId
                filterDialog.currName = moreDialog.currName
                viewModel.loadFilterSubList(moreDialog.currId, moreDialog.currKey == "dep")
            }

            override fun onBackClick() {
                // Back and loadSub move through the org tree held by depViewModel.
                depViewModel.back()
            }

            override fun onParentClick(item: OrgEntity.DepListEntity?) {
                depViewModel.loadSub(item?.id)
            }
        })
        // Both fragments are added once under their own tags, and the calendar is shown first to
        // match tag 0.
        addFragment(R.id.rootContainer, calendarFragment, "calendarFragment")

        addFragment(R.id.rootContainer, listFragment, "listFragment")

        showFragment(calendarFragment)
        // The resource entry overrides the default: the list is shown and the label and tag are
        // set to match it.
        if(isResource=="yes"){
            showFragment(listFragment)
            findViewById<NormalTextView>(R.id.changeViewButton).setText("日历")
            tag = 1
            listFragment.isResource=isResource
        }
    }


    /**
     * Shows a loading dialog that onLoadSuccess dismisses once depViewModel.loadData has finished
     * and MoreDialog can be filled.
     */
    private fun showMoreDialog() {
        LoadingDialog.getInstance(this).show()
        val list: MutableList<OrgEntity.DepListEntity?> = mutableListOf()
        val members: MutableList<OrgEntity.MemberListEntity?> = mutableListOf()
        viewModel.filterData?.more?.dep_list?.run {
            for (item in this) {
                list.add(item)
            }
        }
        viewModel.filterData?.more?.member_list?.run {
            for (item in this) {
                members.add(item)

            }
        }
        depViewModel.loadData()


    }

    /**
     * Runs on the main thread because it reloads fragment views; all three handlers reload both
     * fragments in the same way, whichever view is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddScheduleSuccess(event: Event.onAddScheduleSuccess) {
        calendarFragment.refresh()
        listFragment.startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateScheduleListSuccess(event: Event.onUpdateScheduleListSuccess) {
        calendarFragment.refresh()
        listFragment.startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandleScheduleMessage(event: Event.OnHandleScheduleMessage) {
        calendarFragment.refresh()
        listFragment.startLoad()
    }

    private fun getData() {
        // With no extras isResource stays null and the screen opens on the calendar.
        val params = intent.extras
        if (params != null) {
            isResource = params.getString(Constants.IS_RESOURCE)
        }
    }

    private fun setFilter() {

        val drawable = findViewById<ClickImageView>(R.id.menu).drawable
        if (drawable != null) {
            // MULTIPLY with green tints the menu icon; a null drawable is skipped.
            drawable.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY)
        }
    }

    private fun removeFilter() {
        val drawable = findViewById<ClickImageView>(R.id.menu).drawable

        if (drawable != null) {
            // Removes the tint set by setFilter; a null drawable is skipped.
            drawable.clearColorFilter()
        }
    }

    override fun getLayoutId(): Int {
        // This layout must hold every view id looked up in initView, including rootContainer for
        // both fragments.
        return R.layout.ch_schedule_list_activity
    }
}
