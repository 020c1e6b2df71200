/*
 * Hosts three resource-list fragments in one container and shows one at a time, chosen from a tab
 * bar that starts on the first tab. Search text, filter results and posted refresh events are all
 * passed to each fragment's list view model, and each list is then reloaded from its first page.
 * Filter choices go out as a serializable map to ResourceCommFilterActivity and come back through
 * onActivityResult, where they become a JSON list before being handed on. Tab titles get counts
 * appended when a RefreshResourceTitleNum event arrives.
 */
package com.dalrerel.cloudcoach.res.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.fragment.HaveReviewResource
import com.dalrerel.cloudcoach.res.fragment.MyAppliedResource
import com.dalrerel.cloudcoach.res.fragment.MyReviewResource
import com.dalrerel.cloudcoach.res.viewmodel.ResourceListViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.ch_resource_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourceListActivity : BaseActivity() {

    /**
     * Stays null until getViewModelMethod is first called.
     */
    protected var viewModel: ResourceListViewModel? = null

    /**
     * Each fragment is built on first access; initView touches all three through addFragment, so
     * later handlers reach these same instances.
     */
    private val myAppliedResource by lazy { MyAppliedResource() }
    private val myReviewResource by lazy { MyReviewResource() }
    private val haveReviewResource by lazy { HaveReviewResource() }
    /**
     * Holds the last map returned by the filter screen and is sent back to that screen each time
     * it is opened, so it receives the previous choices.
     */
    private var searchList = HashMap<String, Any?>()

    companion object {
        const val RESOURCE_FILTER = 1
    }

    override fun initView(savedInstanceState: Bundle?) {
        // These labels are only initial: resourceTitleRefresh later rewrites positions 0 to 2 from
        // the resource_review array instead.
        val tabName = resources.getStringArray(com.dalrerel.cloudcoach.R.array.project_check)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        rightButton.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE
        rightButton.setOnClickListener {
            ActivityUtils.startActivity(ResourceCreatActivity::class.java, 0, 0)
            MobclickAgent.onEvent(this, "resourceAdd")
        }
        filterImageView?.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(com.dalrerel.cloudcoach.utils.Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, ResourceCommFilterActivity::class.java)
            startActivityForResult(intent, ResourceListActivity.RESOURCE_FILTER)
        }
        titleBar.text = "资源列表"

        // Adds one tab per string, while show maps only positions 0 and 1 to specific fragments
        // and sends every other position to haveReviewResource.
        for (item in IntRange(0, tabName.size - 1)) {
            tab.addTab(tab.newTab().setText(tabName[item]))
        }
        tab.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                val index = tab.position

                show(index)

            }
        })

        // All three fragments go into the same container before show(0) selects the applied list.
        addFragment(R.id.container, myAppliedResource, "myAppliedResource")
        addFragment(R.id.container, myReviewResource, "myReviewResource")
        addFragment(R.id.container, haveReviewResource, "haveReviewResource")
        show(0)

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit pushes the full text to every fragment and restarts its paging; a
                // fragment whose listViewModel is still null is skipped by the safe call.
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
                myAppliedResource.listViewModel?.searchText = s.toString()
                myAppliedResource.listViewModel?.firstPage()
                myReviewResource.listViewModel?.searchText = s.toString()
                myReviewResource.listViewModel?.firstPage()
                haveReviewResource.listViewModel?.searchText = s.toString()
                haveReviewResource.listViewModel?.firstPage()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        })
        // Clearing the text fires afterTextChanged, which hides this button and reloads all lists
        // with an empty search.
        deleteButton.setOnClickListener {
            editSearch.setText("")
        }
    }

    /**
     * Creates the view model with this activity on the first call, and later calls return that
     * same instance.
     */
    fun getViewModelMethod(): ResourceListViewModel {

        if (viewModel == null) {
            viewModel = ResourceListViewModel(this)
        }
        return viewModel ?: ResourceListViewModel(this)
    }

    /**
     * For example, index 2, or any value other than 0 and 1, including null, shows
     * haveReviewResource.
     */
    private fun show(index: Int?) {
        when (index) {
            0 -> {
                showFragment(myAppliedResource)
            }
            1 -> {
                showFragment(myReviewResource)
            }
            else -> {
                showFragment(haveReviewResource)
            }
        }
    }

    /**
     * Runs on the main thread when a resource is added and reloads all three lists from their
     * first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun AddResourceOnRefreshList(event: Event.AddResourceOnRefreshList) {
        myAppliedResource.listViewModel?.firstPage()
        myReviewResource.listViewModel?.firstPage()
        haveReviewResource.listViewModel?.firstPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun resourceTitleRefresh(event: Event.RefreshResourceTitleNum) {

        // For example, with mycreatetotal 5, tab 0 becomes the first resource_review string
        // followed by " 5". getTabAt returns null past the tab count, so missing tabs are skipped,
        // but the array must hold at least three strings.
        val tabName = resources.getStringArray(com.dalrerel.cloudcoach.R.array.resource_review)
        tab.getTabAt(0)?.text = tabName[0] + " "+event.mycreatetotal
        tab.getTabAt(1)?.text = tabName[1] + " " +event.myunchecktotal
        tab.getTabAt(2)?.text = tabName[2] + " " + event.mychecktotal
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteDetailRefresh(event: Event.OnRefrshResourceListUpdate){
        myAppliedResource.listViewModel?.firstPage()
        myReviewResource.listViewModel?.firstPage()
        haveReviewResource.listViewModel?.firstPage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results leave the stored filter and the lists unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            RESOURCE_FILTER->{
                // If the extra is missing, nothing changes and no reload happens.
                val searchListFilter = data?.extras?.get(com.dalrerel.cloudcoach.utils.Constants.FILTER_DATA_KEY)
                if(searchListFilter!=null){
                    // Stored so that the next launch of the filter screen sends these choices
                    // back.
                    searchList = searchListFilter as HashMap<String, Any?>
                    if(searchList.size!=0){
                        // For example, {status=1} becomes a one-element list holding a map with
                        // filter_key status and filter_value 1, which JSONExtension then turns
                        // into one JSON string shared by all three view models.
                        val list: ArrayList<HashMap<String, Any?>> = ArrayList()
                        for(item in searchList){
                            val map : HashMap<String, Any?> =HashMap()
                            map.put("filter_key",item.key)
                            map.put("filter_value",item.value)
                            list.add(map)
                        }
                        val json = JSONExtension.toJSONString(list)
                        myAppliedResource.listViewModel?.filter = json
                        myReviewResource.listViewModel?.filter =json
                        haveReviewResource.listViewModel?.filter = json
                    }else{
                        // An empty map clears the filter on every view model with an empty string
                        // instead of an empty JSON list.
                        myAppliedResource.listViewModel?.filter = ""
                        myReviewResource.listViewModel?.filter = ""
                        haveReviewResource.listViewModel?.filter = ""
                    }
                    //列表刷新
                    myAppliedResource.listViewModel?.firstPage()
                    // Reloading happens for both the set and the cleared case, so the lists always
                    // reflect the newly returned filter.
                    myReviewResource.listViewModel?.firstPage()
                    haveReviewResource.listViewModel?.firstPage()
                }
            }
        }
    }

    /**
     * The views used throughout initView, such as tab, editSearch, container and the title bar
     * buttons, come from this layout.
     */
    override fun getLayoutId(): Int {
        return com.dalrerel.cloudcoach.R.layout.ch_resource_list_activity
    }

}
