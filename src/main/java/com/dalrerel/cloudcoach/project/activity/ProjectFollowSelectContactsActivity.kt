/*
 * Extends the project contact picker for follow-ups. It restores members chosen earlier and reads
 * the project, client and contact ids from the intent, then copies those ids into a
 * ProjectFollowSelectContactsViewModel on each getViewModel call. Load results switch between the
 * list and an empty view, and the add-contact button is shown only when the view model's
 * hasAddContactAuth is 1. A toggle button reloads with projectId set to "0" and then puts back the
 * id cached in getData, changing its label and arrow each time.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectFollowSelectContactsViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class ProjectFollowSelectContactsActivity: ProjectSelectContactActivity() {

    /**
     * Holds the projectId read in getData so the toggle can put it back after switching to "0".
     */
    private var cacheProjectId:String? = "0"
    protected var contactId:String?=null
    protected var id:String? = null

    override fun onLoadListEnd(list: List<ContactItemBean>?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        setDataList(list)
        // Only a non-null empty list shows the empty view; a null list still shows the
        // RecyclerView.
        if (list != null && list.isEmpty()){
            findViewById<RecyclerView>(R.id.listView).visibility = View.GONE
            findViewById<NormalTextView>(R.id.emptyView).visibility = View.VISIBLE

        }else{
            findViewById<RecyclerView>(R.id.listView).visibility = View.VISIBLE
            findViewById<NormalTextView>(R.id.emptyView).visibility = View.GONE
        }
        setFilterKeyword()
        when (val model = contactListViewModel) {
            is ProjectFollowSelectContactsViewModel -> {
                if (model.hasAddContactAuth == 1){
                    findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
                }else{
                    findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
                }
            }
        }

    }

    /**
     * Creates the view model once and then copies each non-null id into it on every call. A null
     * id leaves the earlier value in place, while an empty string from getData is still copied.
     */
    override fun getViewModel(): SelectContactListViewModel {
        if (contactListViewModel == null){
            contactListViewModel = ProjectFollowSelectContactsViewModel(this)
        }
        projectId?.let {
            (contactListViewModel as ProjectFollowSelectContactsViewModel).projectId = it
        }
        clientId?.let {
            (contactListViewModel as ProjectFollowSelectContactsViewModel).clientId = it
        }
        contactId?.let {
            (contactListViewModel as ProjectFollowSelectContactsViewModel).contactId = it
        }

        return contactListViewModel?: ProjectFollowSelectContactsViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_select_client_contact_follow
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<WaveSideBarView>(R.id.slideBar).visibility = View.GONE
        // The check sees projectId as it is after super.initView; this class's getData runs only
        // below.
        if (projectId.isNullOrEmpty()){
            //没有projectId时不显示更多联系人按钮
            findViewById<TextView>(R.id.moreDataButton).visibility = View.GONE
        }else{
            //有projectId时显示更多联系人按钮
            findViewById<TextView>(R.id.moreDataButton).visibility = View.VISIBLE
        }


        getData()
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            //创建新的联系人
            val bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID,clientId)
            bundle.putString(Constants.CLIENT_NAME,clientName)
            bundle.putString(Constants.PROJECT_ID,projectId)
            ActivityUtils.startActivity(bundle,
                ContactAddFromFollowUpActivity::class.java,
                0,
                0)
        }

        findViewById<TextView>(R.id.moreDataButton).setOnClickListener {
            // true means the list was last loaded with projectId "0"; tapping reloads with the
            // cached id and resets the label.
            if (isMoreData){
                projectId = cacheProjectId
                loadData()
                isMoreData = false
                findViewById<TextView>(R.id.moreDataButton).text = "更多联系人"
                setMoreDataButtonRightDrawable(R.mipmap.ch_clue_parent_arrows)
            }else{
                projectId = "0"
                loadData()
                isMoreData = true
                findViewById<TextView>(R.id.moreDataButton).text = "收 起"
                setMoreDataButtonRightDrawable(R.mipmap.ch_project_parent_arrows)
            }
        }
    }

    private fun setMoreDataButtonRightDrawable(res: Int) {
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first; without them the arrow would not show.
        var drawable = resources.getDrawable(res)
        drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
        findViewById<TextView>(R.id.moreDataButton).setCompoundDrawables(null,null,drawable,null)
    }

    /**
     * Starts collapsed, matching the first load, which uses the intent's projectId.
     */
    private var isMoreData : Boolean = false

    override fun getData() {
        //恢复已经选择的人
        val bundle = intent.extras
        if (bundle != null){
            // Members passed in are marked as checked in the adapter by commId. They are then
            // copied into selectContactList and into the activity's own checkData, with a null
            // commId stored under "".
            val data = bundle.getSerializable(Constants.SELECT_DATA_KEY)
            if (data != null) {
                for (item in (data as List<CommMember>)) {
                    getCurrAdapter().checkData[item.commId] = item
                }
                selectContactList.addAll(getCurrAdapter().getSelected())
                selectContactList.forEach { m ->
                    checkData[m.commId ?: ""] = m
                }
            }
            // Missing keys become "" rather than null, and cacheProjectId takes that value for the
            // toggle to put back later.
            projectId =  bundle.getString(Constants.PROJECT_ID, "")
            clientId = bundle.getString(Constants.CLIENT_ID,"")
            contactId = bundle.getString(Constants.CONTACT_ID,"")
            clientName = bundle.getString(Constants.CLIENT_NAME,"")
            cacheProjectId = projectId
        }
    }
}
