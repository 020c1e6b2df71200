/*
 * Lets the user pick people from an organization tree, keeping a horizontal strip of chosen
 * members in step with the tree's check marks. A SelectOrgMemberAdapter reports each check and
 * uncheck; the fragment mirrors it into SelectedAdapter and posts an EventBus event. The host
 * seeds checkedList and filterData through setCheckedData and setFilterData. They reach the member
 * adapter only when a root-level load arrives, and the strip is then rebuilt from checkedList.
 * Tapping a chip, unchecking a row or selectAll removes members from both adapters, and
 * getSelected returns the strip's contents.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.PartSelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgMemberAdapter
import com.dalrerel.cloudcoach.comm.adapter.SelectOrgMemberAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.callkit.R.id as TID

import org.greenrobot.eventbus.EventBus

open class SelectDepOrgMemberFragment : OrgStructDepFragment() {
    /**
     * Pre-selected members, written by setCheckedData and selectAll and trimmed by removeUser. A
     * root-level load copies them into the adapter's checkData and the strip, so they must be set
     * before that load.
     */
    protected val checkedList: ArrayList<CommMember> = ArrayList()

    /**
     * Lazy because requireActivity needs an attached fragment.
     */
    protected val selectedAdapter: SelectedAdapter by lazy {
        SelectedAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_dep_org_struct_fragment
    }

    override fun getMemberAdapter(): OrgMemberAdapter? {
        // Returns null before creation, so callers must handle null. Afterwards the same adapter
        // is built once and reused.
        if (!isCreated()) {
            return null
        }
        if (contactAdapter == null) {
            contactAdapter = SelectOrgMemberAdapter(requireActivity())
            (contactAdapter as SelectOrgMemberAdapter).addSelectedChanged(object : SelectOrgMemberAdapter.SelectedChanged {
                override fun onAdd(member: CommMember?) {
                    // The member is asserted non-null here and in the posted event.
                    selectedAdapter.dataList?.add(member!!)
                    selectedAdapter.notifyDataSetChanged()
                    EventBus.getDefault().post(Event.OnAddSelectMember(member!!))
                }

                // Drops the member from the strip through removeUser and posts the event.
                override fun onRemove(member: CommMember?) {
                    removeUser(member)
                    EventBus.getDefault().post(Event.OnDeleteSelectMember(member!!))
                }
            })
        }
        return contactAdapter as SelectOrgMemberAdapter
    }

    /**
     * Swaps in a new list that drops every entry sharing the member's commId, so duplicates with
     * that id go too. checkedList drops them as well, so the next root load does not restore them.
     */
    protected fun removeUser(member: CommMember?) {
        // If handleObservable yields null the chain is skipped. Otherwise the filter runs on the
        // strip's list as it stands when the value arrives.
        RxHelper.handleObservable(Observable.just(member), this)?.flatMap(Function<CommMember?, ObservableSource<List<CommMember>?>> { userDto: CommMember? ->
            val commId = userDto?.commId
            Observable.just(selectedAdapter.dataList?.filter { user: CommMember -> !user.commId.equals(commId) })
        })?.subscribe(object : RxSubscriber<List<CommMember>?>() {
            override fun _onNext(t: List<CommMember>?) {
                selectedAdapter.dataList = t
                checkedList.removeAll { it.commId == member?.commId }
            }

            override fun _onError(msg: String) {
            }
        })
    }


    /**
     * Ids the member adapter should filter. setFilterData always includes the signed-in user.
     */
    private val filterData: HashMap<String, String> = HashMap()

    /**
     * Replaces rather than merges; a null list leaves checkedList empty.
     */
    fun setCheckedData(t: List<CommMember>?) {
        checkedList.clear()
        if (t != null) {
            checkedList.addAll(t)
        }
    }

    /**
     * 重写该方法
     */
    override fun onLoadSuccess(entity: OrgEntity?) {
        // Only root-level loads reapply checked and filtered state. Deeper levels go straight to
        // loadSuccess, leaving the strip as the user edited it.
        if (viewModel.isRootLevel() == true) {
            // Assumes getMemberAdapter has already built the adapter; the cast fails otherwise.
            val adapter = contactAdapter as SelectOrgMemberAdapter
            Observable.just(entity)
                .map(Function<OrgEntity?, OrgEntity?> { type: OrgEntity? ->

                    checkedList.forEach {
                        adapter.checkData[it.commId ?: ""] = it
                    }

                    filterData.forEach {
                        adapter.filterData[it.key] = it.value
                    }
                    return@Function entity
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : RxSubscriber<OrgEntity?>() {
                    override fun _onNext(t: OrgEntity?) {
                        // The strip is replaced by checkedList, so after each root load it matches
                        // the last saved selection.
                        selectedAdapter.dataList?.clear()
                        selectedAdapter.dataList?.addAll(checkedList)
                        loadSuccess(t)
                    }

                    override fun _onError(msg: String) {
                    }
                })
        }else{
            loadSuccess(entity)
        }
    }


    private fun loadSuccess(entity: OrgEntity?) {
        // The superclass updates the tree first, then the strip redraws.
        super.onLoadSuccess(entity)
        selectedAdapter.notifyDataSetChanged()
    }

    fun setFilterData(t: HashMap<String, String>?) {
        filterData.clear()
        // The signed-in user is filtered whatever t holds; an entry in t with the same key
        // overwrites its value.
        val userId = Preference.getInstance(CloudApplication.getInstance()).userId
        filterData[userId] = userId
        if (t != null) {
            filterData.putAll(t)
        }
    }


    /**
     * Toggles the current level. Example: rows A and B, with only A checked, means isCheckedAll is
     * false, so only B is wrapped in a Member and appended. Pressing again with both checked
     * removes A and B from checkData and the strip.
     */
    open fun selectAll() {
        val adapter = contactAdapter as SelectOrgMemberAdapter
        if (isCheckedAll()) {
            // Rows are matched by userid against the strip's commId, with a null userid treated as
            // "".
            val removeIds = HashSet<String>()
            adapter.dataList?.forEach {
                removeIds.add(it.userid ?: "")
                adapter.checkData.remove(it.userid ?: "")
            }
            val newList = selectedAdapter.dataList?.filter { !removeIds.contains(it.commId) }
            selectedAdapter.dataList = newList
            // Keeps checkedList equal to the strip so the next root load restores this state.
            setCheckedData(newList)
        } else {
            adapter.dataList?.forEach {
                // A Member is built for every row, but is only stored when its userid is not yet
                // in checkData.
                val member = Member()
                member.id = it?.userid
                member.name = it?.realname
                member.head = it?.head
                member.departmentid = it?.departmentid
                member.deptName = it?.deptName
                if (!adapter.checkData.containsKey(it.userid)) {
                    adapter.checkData[member.id ?: ""] = member
                    selectedAdapter.dataList?.add(member)
                }
            }
            setCheckedData(selectedAdapter.dataList)
        }
        adapter.notifyDataSetChanged()
        selectedAdapter.notifyDataSetChanged()
    }

    private fun isCheckedAll(): Boolean {
        val adapter = contactAdapter as SelectOrgMemberAdapter
        // find yields null when no row other than the signed-in user is unchecked, so an empty
        // list also counts as all checked.
        return adapter.dataList?.find {
            it.userid != Preference.getInstance(context).userId && !adapter.checkData.containsKey(
                it.userid
            )
        } == null
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Lays the selected strip out horizontally.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollHorizontally(): Boolean {
                return true
            }

            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (getView()?.findViewById<View>(R.id.selectedView) as RecyclerView).layoutManager = layoutManager
        (getView()?.findViewById<View>(R.id.selectedView) as RecyclerView).adapter = selectedAdapter

        (getView()?.findViewById<View>(R.id.okButton) as Button).setOnClickListener {
            // Only a PartSelectMemberActivity host commits; other hosts ignore the tap.
            if (activity is PartSelectMemberActivity) {
                (activity as PartSelectMemberActivity).commitData()
            }
        }


    }

    /**
     * A new list, so the caller's changes do not alter the strip's list; the members themselves
     * are shared.
     */
    open fun getSelected(): ArrayList<CommMember> {
        val selectedList = ArrayList<CommMember>()
        selectedAdapter.dataList?.let { selectedList.addAll(it) }
        return selectedList
    }

    /**
     * Holds the avatar image and the text drawn over it.
     */
    inner class SelectedViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var defaultHead: ImageView? = null
        var name: TextView? = null

        init {
            defaultHead = itemView.findViewById(R.id.defaultHead)
            name = itemView.findViewById(TID.name)
        }
    }

    inner class SelectedAdapter(context: Context) : BaseAdapter<CommMember>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_org_member_selected_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return SelectedViewHolder(itemView)
        }

        override fun onBindViewHolder(holder1: BaseViewHolder, position: Int) {
            val holder = holder1 as SelectedViewHolder
            val member = dataList?.get(position)

            // With no head image, a green placeholder shows the first character of commName. An
            // empty or null name is set as it is.
            if (member?.commHead.isNullOrEmpty()) {
                holder.defaultHead?.setImageResource(R.mipmap.ch_round_green_head)
                if (!member?.commName.isNullOrEmpty()) {
                    holder.name?.text = member?.commName?.substring(0, 1)
                } else {
                    holder.name?.text = member?.commName
                }
            } else {
                // The text is cleared because recycled holders may still carry an initial.
                PhotoManager.setUserHead(
                    requireActivity(),
                    holder.defaultHead,
                    HeadUtils.getHeadUrl(member?.commHead)
                )
                holder.name?.text = ""
            }
            // Tapping a chip unchecks the member in the tree and drops it from the strip; unlike
            // onRemove, no event is posted.
            holder.itemView?.setOnClickListener(View.OnClickListener { v ->
                val adapter = contactAdapter as SelectOrgMemberAdapter
                adapter.checkData.remove(member?.commId)
                adapter.notifyDataSetChanged()
                removeUser(member)
            })
        }
    }

    /**
     * Needs the view to exist, since the cast result is used directly.
     */
    fun hideOkButton() {
        (getView()?.findViewById<View>(R.id.okButton) as Button).visibility = View.GONE
    }
}
