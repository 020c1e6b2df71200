/*
 * Hosts two task lists, the user's own tasks and assigned tasks, as tab-switched fragments, with a
 * search box and a filter screen. Search text and filter choices are pushed into both fragments'
 * list view models, and each change then calls firstPage on both. The filter screen is opened for
 * a result and receives the current selection held in searchList. EventBus subscribers reload both
 * lists when a task is added, and rewrite the tab titles with counts.
 */
package com.dalrerel.cloudcoach.task.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.task.fragment.MyAssignedTaskListFragment
import com.dalrerel.cloudcoach.task.fragment.MyOwnTaskListFragment
import com.dalrerel.cloudcoach.task.viewmodel.TaskListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskListActivity : BaseActivity() {

    protected var viewModel: TaskListViewModel? = null

    private val myOwnTaskListFragment by lazy { MyOwnTaskListFragment() }
    private val myAssignedTaskListFragment by lazy { MyAssignedTaskListFragment() }

    /**
     * Last filter selection returned by TaskCommFilterActivity. It is sent back to that screen on
     * each open and replaced only by an OK result that carries a non-null map.
     */
    private var searchList: HashMap<String, Any?> =
        hashMapOf()


    companion object {
        // Request code matched in onActivityResult to recognise the filter screen's result.
        const val TASK_FILTER = 1
    }

    override fun getLayoutId(): Int = R.layout.ch_task_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        val taskReviewArr = resources.getStringArray(R.array.task_review)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }

        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE


        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            com.blankj.utilcode.util.ActivityUtils.startActivity(
                TaskCreatActivity::class.java,
                0,
                0
            )
            MobclickAgent.onEvent(this@TaskListActivity, "taskAdd")
        }

        findViewById<ClickImageView>(R.id.filterImageView)?.setOnClickListener {
            val bd = Bundle()
            bd.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bd)
            intent.setClass(this, TaskCommFilterActivity::class.java)
            this.startActivityForResult(intent, TASK_FILTER)

        }

        findViewById<NormalTextView>(R.id.titleBar).text = "任务"

        // One tab per entry of task_review, in array order. RefreshTaskTitleNum reads entries 0
        // and 1, so the array needs at least two entries.
        for (i in 0 until taskReviewArr.size) {
            findViewById<TabLayout>(R.id.tab).addTab(
                findViewById<TabLayout>(R.id.tab).newTab().setText(taskReviewArr[i])
            )
        }

        findViewById<TabLayout>(R.id.tab).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                show(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })


        // Both fragments share one container and are added up front. show then chooses which one
        // is visible.
        addFragment(R.id.fragmentContainer, myOwnTaskListFragment, "myOwnTaskListFragment")
        addFragment(
            R.id.fragmentContainer,
            myAssignedTaskListFragment,
            "myAssignedTaskListFragment"
        )

        // 默认显示第一页
        this@TaskListActivity.show(0)


        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            // Toggles the clear button by emptiness, then applies the same text to both lists, not
            // just the visible one, so both tabs stay in step with the box.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }
                //搜索
                myOwnTaskListFragment.listViewModel?.setSearchText(s.toString())
                myOwnTaskListFragment.listViewModel?.firstPage()
                myAssignedTaskListFragment.listViewModel?.setSearchText(s.toString())
                myAssignedTaskListFragment.listViewModel?.firstPage()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this button and reloads both
            // lists with empty search text.
            findViewById<EditText>(R.id.editSearch).setText("")
        }
    }

    /**
     * Creates the view model on first call and reuses it afterwards.
     */
    fun getViewModelMethod(): TaskListViewModel {
        if (null == viewModel) viewModel = TaskListViewModel(this)
        return viewModel ?: TaskListViewModel(this)

    }

    private fun show(pos: Int?) {
        // Position 1 selects the assigned list; 0, null or any other value falls back to the
        // own-task list.
        when (pos) {

            0 -> {
                showFragment(myOwnTaskListFragment)
            }
            1 -> {
                showFragment(myAssignedTaskListFragment)
            }
            else -> {
                showFragment(myOwnTaskListFragment)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun AddTaskOnRefreshList(e: Event.AddTaskOnRefreshList) {
        myOwnTaskListFragment.listViewModel?.firstPage()
        myAssignedTaskListFragment.listViewModel?.firstPage()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshTaskTitleNum(e: Event.RefreshTaskTitleNum) {
        val taskReviewArr = resources.getStringArray(R.array.task_review)
        findViewById<TabLayout>(R.id.tab).getTabAt(0)?.text =
            taskReviewArr[0] + " " + e.mycount
        findViewById<TabLayout>(R.id.tab).getTabAt(1)?.text =
            taskReviewArr[1] + " " + e.discount

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result is handled, so a cancelled filter screen leaves the current filter and
        // lists as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TASK_FILTER -> {
                    val result = data?.extras?.get(Constants.FILTER_DATA_KEY)

                    if (null != result) {
                        searchList = (result as HashMap<String, Any?>)
                        // A non-empty selection becomes a list of maps, one per entry, each with
                        // filter_key and filter_value. For example, one entry status mapped to 1
                        // yields one map with filter_key status and filter_value 1, which is
                        // serialized to a JSON string and set on both lists.
                        if (searchList.size != 0) {
                            val list: MutableList<Map<String, Any?>> = mutableListOf()
                            searchList.forEach {
                                val item: MutableMap<String, Any?> = mutableMapOf()
                                item["filter_key"] = it.key
                                item["filter_value"] = it.value
                                list.add(item)
                            }

                            val filterData = JSONExtension.toJSONString(list)
                            myOwnTaskListFragment.listViewModel?.setFilter(filterData)
                            myAssignedTaskListFragment.listViewModel?.setFilter(filterData)
                        } else {
                            // An empty selection clears the filter on both lists by setting an
                            // empty string.
                            myOwnTaskListFragment.listViewModel?.setFilter("")
                            myAssignedTaskListFragment.listViewModel?.setFilter("")
                        }
                        // Reload runs in both branches so the new or cleared filter takes effect
                        // right away.
                        myOwnTaskListFragment.listViewModel?.firstPage()
                        myAssignedTaskListFragment.listViewModel?.firstPage()
                    }
                    return
                }
            }
        }


    }

}
