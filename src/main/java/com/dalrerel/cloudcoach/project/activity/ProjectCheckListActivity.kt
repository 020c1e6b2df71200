/*
 * Hosts three project-list fragments behind tabs and shows one at a time. It pushes one shared
 * search text and one filter selection into each fragment's list view model, then reloads that
 * list from its first page. initView builds the title bar, tabs and search box, adds all three
 * fragments to one container and shows the first. Filter state lives in a lazily created
 * CheckProjectListViewModel: it is handed to the filter screen and replaced with what comes back
 * in onActivityResult. EventBus handlers on the main thread rewrite the tab counts and reload all
 * three lists.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.project.fragment.MyCreateProject
import com.dalrerel.cloudcoach.project.fragment.ReviewProject
import com.dalrerel.cloudcoach.project.fragment.UnReviewProject
import com.dalrerel.cloudcoach.project.viewmodel.CheckProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.ch_project_check_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class ProjectCheckListActivity : BaseActivity() {

    /**
     * If nothing has called getViewModelMethod yet, this stays null and the filter click sends a
     * null filterData.
     */
    protected var viewModel: CheckProjectListViewModel? = null
    /**
     * Each fragment is created on first access, and the same instance is used for adding, showing
     * and refreshing, so updates reach the fragment on screen.
     */
    private val myCreateProject: MyCreateProject by lazy { MyCreateProject() }
    private val unReviewProject: UnReviewProject by lazy { UnReviewProject() }
    private val reviewProject: ReviewProject by lazy { ReviewProject() }
    private var industryID: String? = null
    private var departID: String? = null



    override fun getLayoutId(): Int {
        return R.layout.ch_project_check_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The number of tabs equals this array's length, and show maps tab positions 0 and 1 to
        // the first two fragments and every other position to the third.
        val stringArray = resources.getStringArray(R.array.project_check)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {// 关闭

            finish()
        }

        rightButton.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE





        rightButton.setOnClickListener { //添加
            val data = Bundle()
            data.putString(Constants.IS_AUDIT_ADD_PROJECT,"1")
            // The add screen gets IS_AUDIT_ADD_PROJECT set to "1"; the two zeros are the enter and
            // exit animation arguments.
            ActivityUtils.startActivity(data,
                ProjectAddActivity::class.java, 0, 0)

            MobclickAgent.onEvent(this, "projectAdd")
        }


        filterImageView?.setOnClickListener {//过滤

            val bundle = Bundle()
            // The current filter is passed along so the filter screen opens with the earlier
            // selection; the cast is needed because putSerializable takes a Serializable.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, viewModel?.filterData as Serializable?)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(
                this, ProjectAuditFilterActivity::class.java
            )
            // The chosen filter comes back through onActivityResult under the AUDIT_FILTER request
            // code.
            this.
            startActivityForResult(
              intent, AUDIT_FILTER
            )


        }


        titleBar.text = "项目审核"
        for (i in 0..stringArray.size - 1) {

            tab.addTab(tab.newTab().setText(stringArray[i]))

        }
        // Only a new selection changes the visible fragment; reselecting or leaving a tab does
        // nothing.
        tab.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                show(position)
            }


        })
        // All three fragments share the container R.id.fragment, and show(0) then displays the
        // first, matching the first tab.
        addFragment(R.id.fragment, myCreateProject, "myCreateProject")

        addFragment(R.id.fragment, unReviewProject, "unReviewProject")
        addFragment(R.id.fragment, reviewProject, "reviewProject")

        show(0)

        editSearch.addTextChangedListener(object : TextWatcher{
            // Runs after every edit, including the clear from deleteButton, so each keystroke
            // sends the new text to all three lists and restarts them at page one. A list whose
            // view model is still null is skipped by the safe calls.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())){
                    deleteButton.visibility = View.VISIBLE

                } else {
                    deleteButton.visibility = View.GONE
                }

                //刷新第一个
                myCreateProject.getListViewModel()?.searchText = s.toString()
                myCreateProject.getListViewModel()?.firstPage()
                //刷新第二个
                unReviewProject.getListViewModel()?.searchText = s.toString()
                unReviewProject.getListViewModel()?.firstPage()
                //刷新第三个
                reviewProject.getListViewModel()?.searchText = s.toString()
                reviewProject.getListViewModel()?.firstPage()


            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })
        deleteButton.setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this button and reloads the
            // lists with an empty search.
            editSearch.setText("")
        }
    }


    /**
     * Creates the view model once and caches it, so later calls share the same filter state.
     */
    fun getViewModelMethod(): CheckProjectListViewModel {
        if (viewModel == null) {

            viewModel = CheckProjectListViewModel(this)
        }
        return viewModel ?: CheckProjectListViewModel(this)
    }


    /**
     * A null position, or any position of 2 or more, selects reviewProject.
     */
    private fun show(position: Int?) {

        when (position) {
            0 -> showFragment(myCreateProject)
            1 -> showFragment(unReviewProject)
            else -> showFragment(reviewProject)
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun auditTitleRefresh(event: Event.RefreshAuditTitleNum) {
        val stringArray = resources.getStringArray(R.array.project_check)
        // The labels are rebuilt from the base array each time, so counts replace each other
        // rather than pile up. For example, a base label with myCount 5 becomes that label
        // followed by " 5".
        tab.getTabAt(0)?.text = stringArray[0] + " " + event.myCount
        tab.getTabAt(1)?.text = stringArray[1] + " " + event.myuncheckedcount
        tab.getTabAt(2)?.text = stringArray[2] + " " + event.mycheckedcount

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun audtiDetailRefresh(event: Event.ProjectDetailRefreshList) {
        // Reloads every list from its first page without changing its search or filter fields.
        myCreateProject.getListViewModel()?.firstPage()
        unReviewProject.getListViewModel()?.firstPage()
        reviewProject.getListViewModel()?.firstPage()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves the filter and the lists as they were.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            AUDIT_FILTER -> {
                val filterData = data?.extras?.get(Constants.FILTER_DATA_KEY) as HashMap<String, Any?>?
                if (filterData != null) {

                    // The whole map is stored in the activity's view model, so the next opening of
                    // the filter screen starts from this selection.
                    this?.getViewModelMethod()?.setFilterData(filterData as HashMap<String, HashMap<String, CommSelectMultistage>>)


                    // Only the keys of the industry and department maps are used, as ids. For
                    // example, department keys "3" and "7" join to "3,7", and a missing or empty
                    // map gives "".
                    val industryIdMap = filterData["industry"] as HashMap<*, *>?
                    val departIdMap = filterData["department"] as HashMap<*, *>?
                    val industryList = ArrayList<Any>()
                    val departList = ArrayList<Any>()
                    departIdMap?.forEach {
                        departList.add(it.key)
                    }
                    industryIdMap?.forEach {
                        industryList.add(it.key)
                    }
                    val departIds = TextUtils.join(",", departList)
                    val industryIds = TextUtils.join(",", industryList)

                    //过滤设置
                    //刷新第一个
                    myCreateProject.getListViewModel()?.depid = departIds
                    // Every list gets the same department and trade ids before it reloads from
                    // page one.
                    myCreateProject.getListViewModel()?.trade_id=industryIds
                    myCreateProject.getListViewModel()?.firstPage()
                    //刷新第二个
                    unReviewProject.getListViewModel()?.depid = departIds
                    unReviewProject.getListViewModel()?.trade_id=industryIds
                    unReviewProject.getListViewModel()?.firstPage()
                    //刷新第三个
                    reviewProject.getListViewModel()?.depid = departIds
                    reviewProject.getListViewModel()?.trade_id=industryIds
                    reviewProject.getListViewModel()?.firstPage()


                }
            }
        }
    }
    companion object {
        /**
         * Request code for the filter screen, matched again in onActivityResult.
         */
        const val AUDIT_FILTER = 1 //审核过滤
    }

}
