/*
 * Keeps a horizontal strip of chosen members in step with the check state of an organisation
 * member list, on top of the org-structure fragment it extends. Callbacks from
 * SelectOrgMemberAdapter add to or remove from the strip and checkedList, and post EventBus
 * events. Tapping a strip entry unchecks it in the list. checkedList and filterData are filled
 * from outside through setCheckedData and setFilterData. They are copied into the member adapter
 * only when a root-level load succeeds. selectAll toggles between checking every listed row and
 * unchecking them all.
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
import io.reactivex.rxjava3.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

open class SelectPartOrgMemberFragment : OrgStructPartFragment() {

    /**
     * Members treated as checked across loads. Root-level loads replay them into the adapter's
     * checkData and the strip, so removals must prune it too.
     */
    protected val checkedList = ArrayList<CommMember>()
    /**
     * Lazy because requireActivity only works once the fragment is attached.
     */
    protected val selectedAdapter: SelectedAdapter by lazy { SelectedAdapter(requireActivity()) }
    /**
     * Ids copied into the adapter's filterData on root-level loads; setFilterData always puts the
     * current user's id here.
     */
    private val filterData = HashMap<String, String>()

    /**
     * Returns null until isCreated is set. Otherwise it builds the SelectOrgMemberAdapter once and
     * wires its selection callbacks into the strip and checkedList.
     */
    override fun getMemberAdapter(): OrgMemberAdapter? {
        if (!isCreated) return null
        if (contactAdapter == null) {
            contactAdapter = SelectOrgMemberAdapter(requireActivity())
            (contactAdapter as SelectOrgMemberAdapter).addSelectedChanged(object :
                SelectOrgMemberAdapter.SelectedChanged {
                override fun onAdd(member: CommMember?) {
                    // The strip takes the member unconditionally, whereas checkedList below only
                    // takes it when no entry already has the same commId; a null member throws
                    // here.
                    selectedAdapter.dataList?.add(member!!)
                    selectedAdapter.notifyDataSetChanged()
                    EventBus.getDefault().post(Event.OnAddSelectMember(member!!))
                    if (checkedList.filter { it.commId == member.commId }
                            .isEmpty()) {
                        checkedList.add(member)
                    }
                }

                // Drops the member from the selected list through removeUser and posts the event.
                override fun onRemove(member: CommMember?) {
                    removeUser(member)
                    EventBus.getDefault().post(Event.OnDeleteSelectMember(member!!))
                }

            })
        }
        return contactAdapter as SelectOrgMemberAdapter
    }

    /**
     * Replaces the selected list with a copy that drops every entry sharing the member's commId,
     * and drops them from checkedList. Errors are ignored and leave the list unchanged.
     */
    protected fun removeUser(member: CommMember?) {
        RxHelper.handleObservable(Observable.just(member), this)
            ?.flatMap {
                val commId: String? = it?.commId
                // Removes every entry with a matching commId, not just one: strip [A(1), B(2),
                // A(1)] with commId 1 becomes [B(2)].
                val ret: List<CommMember>? = selectedAdapter.dataList?.filter { c ->
                    c.commId != commId
                }
                Observable.just(ret)
            }?.subscribe(object : RxSubscriber<List<CommMember>?>() {
                override fun _onNext(t: List<CommMember>?) {
                    selectedAdapter.dataList = t
                    // Pruning by the same commId keeps a later root-level reload from putting the
                    // member back.
                    checkedList.removeAll { it.commId == member?.commId }
                }

                override fun _onError(msg: String?) {
                }
            })
    }

    /**
     * Copies the entries into the fragment's own list, so later changes to the caller's list do
     * not reach it; null just clears.
     */
    fun setCheckedData(t: List<CommMember>?) {
        checkedList.clear()
        if (t != null) checkedList.addAll(t)
    }

    /**
     * At root level the strip is rebuilt from checkedList, checkData is seeded, and filterData is
     * copied before the parent handles the entity. Both schedulers are the main thread, so the map
     * runs there too. Deeper levels skip this and keep the current state.
     */
    override fun onLoadSuccess(entity: OrgEntity?) {
        if (viewModel.isRootLevel() == true) {
            val adapter = contactAdapter as SelectOrgMemberAdapter
            selectedAdapter.dataList?.clear()
            Observable.just(entity).map {
                for (ch in checkedList) {
                    // A null commId is stored under the empty key, so several such members share
                    // one entry.
                    adapter.checkData[ch.commId ?: ""] = ch
                    selectedAdapter.dataList?.add(ch)
                }
                for (f in filterData.entries) {
                    adapter.filterData[f.key] = f.value
                }
                entity
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RxSubscriber<OrgEntity?>() {
                    override fun _onNext(t: OrgEntity?) {
                        loadSuccess(t)
                    }

                    override fun _onError(msg: String?) {
                    }
                })

        } else {
            loadSuccess(entity)
        }
    }

    /**
     * The strip is refreshed after the parent's handling because the root-level path above changes
     * its list without notifying.
     */
    private fun loadSuccess(entity: OrgEntity?) {
        super.onLoadSuccess(entity)
        selectedAdapter.notifyDataSetChanged()
    }

    inner class SelectedAdapter(context: Context) : BaseAdapter<CommMember>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return SelectedViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

            val selected = holder as SelectedViewHolder
            val member = dataList?.get(position)
            // Without a head image, the default green head shows with the first character of the
            // name on it; a null or empty name is shown as is.
            if (member?.commHead.isNullOrEmpty()) {
                //默认头像
                selected.defaultHead?.setImageResource(R.mipmap.ch_round_green_head)
                if (member?.commName?.isNotEmpty() == true) {
                    selected.name?.text = member?.commName?.substring(0, 1)
                } else {
                    selected.name?.text = member?.commName
                }

            } else {
                PhotoManager.setUserHead(
                    requireActivity(),
                    selected.defaultHead,
                    HeadUtils.getHeadUrl(member?.commHead)
                )
                selected.name?.text = ""
            }
            // Unchecks the member in the list by commId first, then removes it from the strip and
            // checkedList.
            selected.itemView.setOnClickListener {
                val adapter = contactAdapter as SelectOrgMemberAdapter
                adapter.checkData.remove(member?.commId)
                adapter.notifyDataSetChanged()
                removeUser(member)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_org_member_selected_item
        }

    }

    inner class SelectedViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var defaultHead: ImageView? = itemView.findViewById(R.id.defaultHead)
        /**
         * The name view id comes from the io.rong.callkit resource class, not the app's own R.
         */
        var name: TextView? = itemView.findViewById(io.rong.callkit.R.id.name)
    }

    /**
     * The current user's id is always added, mapped to itself. With a null map, only that entry
     * remains.
     */
    fun setFilterData(t: HashMap<String, String>?) {
        filterData.clear()
        filterData[Preference.getInstance(CloudApplication.getInstance()).userId] =
            Preference.getInstance(CloudApplication.getInstance()).userId
        if (t != null) {
            filterData.putAll(t)
        }
    }

    /**
     * If every row counts as checked, removes all listed userids from checkData, the strip and
     * checkedList. Otherwise, builds a Member for each row not yet in checkData and adds it to
     * both. checkedList is then resynced from the strip.
     */
    open fun selectAll() {
        val adapter = contactAdapter as SelectOrgMemberAdapter
        if (isCheckedAll()) {
            val hashSet = HashSet<String>()
            adapter.dataList?.forEach {
                hashSet.add(it.userid ?: "")
                adapter.checkData.remove(it.userid ?: "")
            }
            val ret = selectedAdapter.dataList?.filter {
                !hashSet.contains(it.commId)
            }
            selectedAdapter.dataList = ret
            checkedList.removeAll { hashSet.contains(it.commId) }
        } else {
            adapter.dataList?.forEach {
                // Copies the row's userid, realname, head and department fields into a new Member
                // for the strip.
                val member = Member().apply {
                    id = it.userid
                    name = it.realname
                    head = it.head
                    departmentid = it.departmentid
                    deptName = it.deptName
                }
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

    /**
     * A row passes if it is the current user or its userid is in checkData. For example, rows [me,
     * u1, u2] with checkData {u1} fail on u2, so this gives false. A null list gives true, and so
     * does an empty one.
     */
    private fun isCheckedAll(): Boolean {
        val adapter = contactAdapter as SelectOrgMemberAdapter
        var checked = true
        adapter.dataList?.forEach {
            checked =
                checked && (it.userid.equals(
                    Preference.getInstance(
                        context
                    ).userId
                ) || adapter.checkData.containsKey(
                    it.userid
                ))
        } ?: return true
        return checked
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Orientation is set to horizontal below. Both scroll checks return true, so either axis
        // reports scrollable.
        val linearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollHorizontally(): Boolean {
                return true
            }

            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL;
        this.view!!.findViewById<RecyclerView>(R.id.selectedView).layoutManager =
            linearLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.selectedView).adapter = selectedAdapter
        // The button does nothing unless the host activity is PartSelectMemberActivity.
        this.view!!.findViewById<Button>(R.id.okButton).setOnClickListener {
            if (activity is PartSelectMemberActivity) {
                (activity as PartSelectMemberActivity).commitPartData()
            }
        }
    }

    /**
     * Returns a fresh copy of the strip's list, empty when that list is null, so callers cannot
     * change the strip through it.
     */
    open fun getSelected(): ArrayList<CommMember> {
        val ret = ArrayList<CommMember>()
        selectedAdapter.dataList?.let { ret.addAll(it) }
        return ret
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_part_org_struct_fragment
    }

    /**
     * Uses view!!, so it throws if called before the view exists or after it is destroyed.
     */
    fun hideOkButton() {
        view!!.findViewById<Button>(R.id.okButton).visibility = View.GONE
    }
}
