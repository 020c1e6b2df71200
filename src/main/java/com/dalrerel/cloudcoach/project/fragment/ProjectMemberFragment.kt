/*
 * Shows a project's participants, observers and contacts as grids inside an expandable section,
 * and saves edits through ProjectDetailViewModel. onViewCreated inflates the member layout and
 * sets up three non-scrolling grids. It then wires a listener to each adapter and calls
 * notifyDataSetChanged, which copies detailData's lists and edit rights into the adapters. Add and
 * delete actions open picker activities with the current selection. onActivityResult passes the
 * list each picker returns to the matching save call, and the view model reports back through
 * onLoadDetailSuccess or onLoadDetailFail. Adding to participants or observers while the other
 * list has unsaved deletions first asks to save that other list.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectDeleteContactActivity
import com.dalrerel.cloudcoach.project.activity.ProjectSelectContactActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedContactAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectDetailView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the ProjectDetailView for its own view model, so load results come back to this
 * fragment.
 */
open class ProjectMemberFragment : ProjectExpandViewFragment(), ProjectDetailView {
    /**
     * Built on first use with this fragment as its view; every save call below goes through this
     * one instance.
     */
    private val projectDetailViewModel: ProjectDetailViewModel by lazy {
        (ProjectDetailViewModel(this))
    }
    /**
     * These views and adapters stay null until onViewCreated, so every use of them goes through a
     * safe call.
     */
    private var joinedUserListView: RecyclerView? = null
    private var observedUserListView: RecyclerView? = null
    private var contactListView: RecyclerView? = null
    private var joinedAdapter: ProjectSelectedMemberAdapter? = null
    private var observerAdapter: ProjectSelectedMemberAdapter? = null
    /**
     * Holds a ProjectSelectedContactAdapter, assigned in onViewCreated, through the member adapter
     * type so it can share the same ItemListener and canEdit handling.
     */
    private var contactAdapter: ProjectSelectedMemberAdapter? = null

    /**
     * Request codes tell picker results apart in onActivityResult; add-contact and delete-contact
     * results are handled the same way.
     */
    companion object {
        const val REQUEST_JOINED_CODE: Int = 0x01 //点击添加参与人
        const val REQUEST_OBSERVER_CODE: Int = 0x02 //点击添加观察员
        const val REQUEST_CONTACT_CODE: Int = 0x03 //点击添加联系人
        const val REQUEST_DELETE_CONTACT_CODE: Int = 0x04 //点击删除联系人
    }


    /**
     * The failure text goes straight to the shared dialog helper.
     */
    override fun onLoadDetailFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Hands the loaded detail to bindData.
     */
    override fun onLoadDetailSuccess(t: ProjectDetailBean?) {
        bindData(t)
    }

    /**
     * Pushes the current detailData into the three adapters; onViewCreated calls it once the
     * adapters exist.
     */
    override fun notifyDataSetChanged() {
        hideEditButton()

        joinedAdapter?.canEdit = detailData?.principal_auth == 1
        observerAdapter?.canEdit = detailData?.principal_auth == 1
        contactAdapter?.canEdit = detailData?.save_auth == 1

        // The lists are passed as they are, so a null detailData passes null to each adapter.
        joinedAdapter?.setDataList(detailData?.partnersList)
        observerAdapter?.setDataList(detailData?.observerList)
        contactAdapter?.setDataList(detailData?.other_contact_arr_new)
        // The contact block is hidden whenever the view exists, even though its adapter is still
        // filled above.
        view?. let {
            val projectContactView = it.findViewById<LinearLayout>(R.id.projectContactView)
            projectContactView?.visibility = View.GONE
        }
        // This check sets the final edit flag for all three adapters, overriding the auth-based
        // values set above; a null detailData makes the check false, so all three become
        // read-only.
        if (detailData?.canEdit() == true) {
            //有操作权限
            joinedAdapter?.canEdit = true
            observerAdapter?.canEdit = true
            contactAdapter?.canEdit = true
        } else {
            joinedAdapter?.canEdit = false
            observerAdapter?.canEdit = false
            contactAdapter?.canEdit = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with no parent; bindView attaches it to the expandable section.
        val includeMember: View =
            LayoutInflater.from(activity)
                .inflate(R.layout.ch_project_member_layout, null)
        joinedUserListView = includeMember?.findViewById(R.id.joinedUserListView)
        observedUserListView = includeMember?.findViewById(R.id.observedUserListView)
        contactListView = includeMember?.findViewById(R.id.contactListView)
        //列表自身不纵向滚动,高度随内容测量
        val joinManager: GridLayoutManager = object : GridLayoutManager(
            activity,
            5
        ) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        val observedManager: GridLayoutManager = object : GridLayoutManager(
            activity,
            5
        ) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        val contactManager: GridLayoutManager = object : GridLayoutManager(
            activity,
            4
        ) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        joinedAdapter = ProjectSelectedMemberAdapter(requireActivity())
        observerAdapter = ProjectSelectedMemberAdapter(requireActivity())
        contactAdapter = ProjectSelectedContactAdapter(requireActivity())
        joinedUserListView?.layoutManager = joinManager
        observedUserListView?.layoutManager = observedManager
        contactListView?.layoutManager = contactManager
        joinedUserListView?.adapter = joinedAdapter
        observedUserListView?.adapter = observerAdapter
        contactListView?.adapter = contactAdapter
        // Participant list actions: add, avatar tap, and confirming a batch of deletions.
        joinedAdapter?.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onAddClick() {
                //此时需要关联保存 观察者
                if (observerAdapter?.delState == true) {
                    MaterialDialog.Builder(requireActivity())
                        .title("【观察员】未保存")
                        .content("确定要保存吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive { dialog, action ->
                            observerAdapter?.canDel = false
                            observerAdapter?.notifyDataSetChanged()
                            observerAdapter?.isDataChange = false
                            projectDetailViewModel.saveObservers(
                                detailData?.id,
                                observerAdapter?.getSelected()
                            )
                        }
                        .build().show()
                } else {
                    gotoAddJoined()
                }
            }

            override fun onHeadClick(avatar: String) {
            }

            // Cancel posts a refresh event with the project id so the detail reloads and the local
            // deletions are dropped; confirm saves the participants still selected.
            override fun onDelComplete() {
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("确定要保存吗？")
                    .negativeText("取消")
                    .onNegative { dialog, action ->
                        EventBus.getDefault().post(Event.addPeopleProjectDetailRefresh(detailData?.id + ""))
                    }
                    .positiveText("确定")
                    .onPositive { dialog, action ->
                        projectDetailViewModel.savePartners(
                            detailData?.id,
                            joinedAdapter?.getSelected()
                        )
                    }.build().show()
            }
        })
        // Mirror of the participant listener with the roles swapped; avatar taps open the member
        // detail.
        observerAdapter?.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onAddClick() {
                //此时需要关联保存 参与人
                if (joinedAdapter?.delState == true) {
                    MaterialDialog.Builder(requireActivity())
                        .title("【参与者】未保存")
                        .content("确定要保存吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive { dialog, action ->
                            joinedAdapter?.canDel = false
                            joinedAdapter?.notifyDataSetChanged()
                            joinedAdapter?.isDataChange = false
                            projectDetailViewModel.savePartners(
                                detailData?.id,
                                joinedAdapter?.getSelected()
                            )
                        }
                        .build().show()
                } else {
                    gotoAddObservers()
                }
            }

            override fun onHeadClick(avatar: String) {
                AppManager.gotoMemberDetail(avatar)
            }

            override fun onDelComplete() {
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("确定要保存吗？")
                    .negativeText("取消")
                    .onNegative { dialog, action ->
                        EventBus.getDefault().post(Event.addPeopleProjectDetailRefresh(detailData?.id + ""))
                    }
                    .positiveText("确定")
                    .onPositive { dialog, action ->
                        projectDetailViewModel.saveObservers(
                            detailData?.id,
                            observerAdapter?.getSelected()
                        )
                    }.build().show()
            }
        })
        // Contacts are not deleted in place; deleting opens a separate activity whose result is
        // saved.
        contactAdapter?.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onAddClick() {
                gotoAddContact()
            }

            override fun onDelComplete() {
                gotoDeleteContact()
            }

            override fun onHeadClick(avatar: String) {
                // The project's client_id goes with the contact key so the contact detail can be
                // found.
                AppManager.gotoContactDetail(avatar, detailData?.client_id)
            }
        })

        // The content is attached and titled first, then notifyDataSetChanged fills the adapters
        // created above; calling it before they exist would do nothing.
        bindView(includeMember)
        setTitle("参与者/观察员")
        notifyDataSetChanged()
    }

    /**
     * The picker receives the current participants as its preselection and the observers' ids
     * under FILTER_DATA_KEY.
     */
    private fun gotoAddJoined() {
        val intent = Intent()
        //筛选已经选择过的
        val bundle =
            Bundle()
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            joinedAdapter?.getSelected()
        )
        bundle.putSerializable(
            Constants.FILTER_DATA_KEY,
            memberList2IdMap(observerAdapter?.getSelected())
        )
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, REQUEST_JOINED_CODE)
    }

    /**
     * The contact picker also receives the project's client id and name next to the current
     * contacts.
     */
    private fun gotoAddContact() {
        val intent = Intent()
        val bundle =
            Bundle()
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            contactAdapter?.getSelected()
        )
        bundle.putString(
            Constants.CLIENT_ID,
            detailData?.client_id
        )
        bundle.putString(
            Constants.CLIENT_NAME,
            detailData?.client_name
        )
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), ProjectSelectContactActivity::class.java)
        startActivityForResult(intent, REQUEST_CONTACT_CODE)
    }

    /**
     * The delete screen gets the current contacts; whatever list it returns is saved as the new
     * contact list.
     */
    private fun gotoDeleteContact() {
        val intent = Intent()
        val bundle =
            Bundle()
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            contactAdapter?.getSelected()
        )
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), ProjectDeleteContactActivity::class.java)
        startActivityForResult(intent, REQUEST_DELETE_CONTACT_CODE)
    }

    /**
     * 将列表数据转换key,value格式的数据
     */
    private fun memberList2IdMap(list: ArrayList<CommMember>?): HashMap<String, String> {
        // Each commId maps to itself, so duplicates collapse and a null list gives an empty map;
        // for example, members A, B, A become {A=A, B=B}.
        val map = HashMap<String, String>()
        list?.forEach {
            map[it.commId] = it.commId
        }
        return map
    }

    /**
     * Same as gotoAddJoined with the roles swapped: the current observers are preselected and the
     * participants' ids are filtered.
     */
    private fun gotoAddObservers() {
        val intent = Intent()
        //筛选已经选择过的
        val bundle =
            Bundle()
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            observerAdapter?.getSelected()
        )
        bundle.putSerializable(
            Constants.FILTER_DATA_KEY,
            memberList2IdMap(joinedAdapter?.getSelected())
        )
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, REQUEST_OBSERVER_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker, are ignored, so nothing is
        // saved.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_JOINED_CODE -> {
                    // The returned list is the full new participant list for this project, not
                    // only the additions.
                    val memberList = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                    projectDetailViewModel.savePartners(detailData?.id, memberList)
                }
                REQUEST_OBSERVER_CODE -> {
                    val memberList = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                    projectDetailViewModel.saveObservers(detailData?.id, memberList)
                }
                // Both the add and delete screens return the whole resulting contact list, so one
                // saveContacts call handles either case.
                REQUEST_CONTACT_CODE, REQUEST_DELETE_CONTACT_CODE -> {
                    val memberList = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                    projectDetailViewModel.saveContacts(detailData?.id, memberList)
                }
            }
        }
    }
}
