/*
 * Shows a checkable list of CommMember entries and mirrors the checked ones in a horizontal strip
 * of head images above the list. Loading is handed to the hosting activity, which reports back
 * through loadComplete or loadFail. Results drop every commId found in filterData, are kept in
 * allList and are pushed through RxHelper into the shared adapter. Search text and side-bar
 * letters then work on that stored list. setFilterData and setCheckedData need to run before
 * results arrive, because onLoadSuccess reads filterData and notifyChanged reads checkedList.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SelectMemberAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.widget.HorizontalList
import com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectContactsActivity
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.util.Locale

/**
 * Open so subclasses can replace currAdapter and getSelected; as a LoadListView it lets a loader
 * deliver results or failures to this screen.
 */
open class SelectMemberFragment: BaseFragment(), LoadListView<CommMember>{

    /**
     * Every loaded member left after exclusion; search filtering always starts again from this
     * list, not from what the adapter shows.
     */
    protected val allList = ArrayList<CommMember>()
    /**
     * Preselected members, copied into the adapter's checkData and into the strip each time
     * notifyChanged runs.
     */
    protected val checkedList = ArrayList<CommMember>()
    /**
     * Only the keys are read, as commIds to hide from the list.
     */
    protected val filterData = HashMap<String, String>()
    /**
     * Set in initView to three fifths of the display width, e.g. 1080 px gives 648.
     */
    private var maxWidth = 0

    override fun loadComplete(list: List<CommMember>?) {
        onLoadSuccess(list)
    }

    /**
     * The view may already be gone when a late failure arrives, so the status view is only touched
     * while isCreated holds.
     */
    override fun loadFail(t: String?) {
        if (!isCreated){
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * A null list leaves allList empty; e.g. three members, one of whose commId is in filterData,
     * leave two. notifyChanged has its own isCreated guard, so it can run before the check below.
     */
    private fun onLoadSuccess(t: List<CommMember>?){
        allList.clear()
        var list: List<CommMember>? = null
        if(t != null){
            list = t.filter { !filterData.containsKey(it.commId) }
        }
        if (list!=null) {
            allList.addAll(list)
        }
        notifyChanged()
        if (!isCreated){
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * Unguarded requireView, so this must only be called while the fragment has a view.
     */
    fun onLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
    }

    private fun onLoadFail(t: String?){
        if (!isCreated){
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * Replaces the whole checked set; null simply clears it.
     */
    fun setCheckedData(t: List<CommMember>?){
        checkedList.clear()
        if (t != null) {
            checkedList.addAll(t)
        }
    }

    /**
     * The current user's id is always added, so the user never appears in the list, even when t is
     * null.
     */
    fun setFilterData(t: HashMap<String, String>?){
        filterData.clear()
        val userId = Preference.getInstance(CloudApplication.getInstance()).userId
        filterData[userId] = userId
        if (t != null) {
            filterData.putAll(t)
        }
    }


    /**
     * Only these two host activities can start a load; under any other host nothing is requested
     * and the status view stays as it was.
     */
    override fun startLoad(){
        val activity = activity
        if (activity is SelectMemberActivity){
            activity.startLoad()
        }
        if(activity is ProjectFollowSelectContactsActivity){
            activity.startLoad()
        }
    }

    /**
     * Rebuilds the strip from checkedList and then emits allList through RxHelper, so the list
     * binds wherever RxHelper delivers it.
     */
    private fun notifyChanged(){
        if (!isCreated){
            return
        }
        requireView().findViewById<HorizontalList>(R.id.selectedView).getList().clear()
        for (member in checkedList){
            // A null commId becomes the empty-string key, so several members without ids share one
            // checkData entry.
            val commId = member.commId ?: ""
            currAdapter.checkData.put(commId, member)
            requireView().findViewById<HorizontalList>(R.id.selectedView).add(member)
        }
        setSelectedViewVisible()
        RxHelper.handleObservable(Observable.just(allList), this)?.subscribe(object:
            RxSubscriber<List<CommMember>>() {
            override fun _onNext(t: List<CommMember>?) {
                bindAdapter(t)
            }

            override fun _onError(msg: String?) {
                onLoadFail(msg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_member_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        val windowManager = requireActivity().windowManager
        val display = windowManager.defaultDisplay
        // 1080 px wide gives 648; integer division drops any fraction.
        maxWidth = display.width * 3 / 5
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = currAdapter
        //创建默认的线性LayoutManager
        val manager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                1,
                requireActivity().resources.getColor(R.color.line_color)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = manager

        // Every edit re-runs filter, and the delete button shows only while there is text.
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : android.text.TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                filter(keyword)
                val isEmpty = TextUtils.isEmpty(keyword)
                if (!isEmpty) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which restores the
            // full list and hides the button.
            requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        }
        //已选择人员列表
        requireView().findViewById<HorizontalList>(R.id.selectedView).setColWidth(requireActivity().resources.getDimension(R.dimen.x40).toInt())
        // Strip entries are cast to Member. With no head the green placeholder shows the first
        // character of the name; with a head the image is loaded from HeadUtils' URL and the name
        // text is blanked. A tap unchecks the member through the adapter.
        requireView().findViewById<HorizontalList>(R.id.selectedView)?.setOnGetView(object : HorizontalList.OnGetView {
            override  fun getView(arg0: Int, contentView: View?, arg2: ViewGroup?): View? {
                var convertView: View? = contentView
                convertView = convertView ?: LayoutInflater.from(requireActivity()).inflate(R.layout.ch_member_selected_item, null)
                val list = requireView().findViewById<HorizontalList>(R.id.selectedView)
                val member = list.getList()[arg0] as Member
                val headIv = convertView!!.findViewById<ImageView>(R.id.defaultHead)
                val nameTv = convertView.findViewById<TextView>(io.rong.callkit.R.id.name)
                if (member.head.isNullOrEmpty()){
                    headIv?.setImageResource(R.mipmap.ch_round_green_head)
                    val name = member.name
                    if (!name.isNullOrEmpty()){
                        // For example "Alice" shows "A".
                        nameTv?.text = name.substring(0, 1)
                    }else{
                        nameTv?.text = member.name
                    }
                }else {
                    PhotoManager.setUserHead(requireActivity(), headIv, HeadUtils.getHeadUrl(member.head))
                    nameTv?.text = ""
                }
                convertView.setOnClickListener {
                    currAdapter.unCheckUser(member)
                }
                return convertView
            }
        })

        // A tap on a list row can change the selection, so the strip's visibility is rechecked.
        currAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                setSelectedViewVisible()
            }
        })
        // Keeps the strip in step with adapter checks: a new member is appended, and a removal
        // rebuilds the strip through removeUser.
        currAdapter.addSelectedChanged(object : SelectMemberAdapter.SelectedChanged {
            override fun onAdd(member: CommMember?) {
                if (member != null){
                    requireView().findViewById<HorizontalList>(R.id.selectedView).add(member)
                }
            }

            override fun onRemove(member: CommMember?) {
                removeUser(member)
            }
        })

        val slideBar = requireView().findViewById<WaveSideBarView>(R.id.slideBar)
        slideBar?.setOnTouchLetterChangeListener(object : WaveSideBarView.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                // The letter is upper-cased, but getPositionForSection compares ignoring case
                // anyway.
                val section = letter.uppercase(Locale.getDefault())
                val position: Int = getPositionForSection(section)
                if (position != -1) {
                    //只有一项时滚动到顶部
                    if (adapter?.itemCount == 1) {
                        manager.scrollToPositionWithOffset(0, 0)
                    }else {
                        manager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        })

        //请求数据
        startLoad()
    }

    /**
     * Returns the index of the first item whose commPinyin equals the letter (ignoring case). A
     * null commPinyin never matches. Returns -1 when nothing matches or there are no items.
     */
    private fun getPositionForSection(letter: String): Int {
        // Reads the adapter field, not currAdapter, so before the adapter exists this yields -1
        // without creating one.
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount > 0) {
            var position: Int = -1
            for (i in 0 until itemCount) {
                val item = adapter?.dataList?.get(i)?.commPinyin
                if (item.equals(letter, ignoreCase = true)) {
                    position = i
                    break
                }
            }
            return position
        }
        return -1
    }
    
    /**
     * Reads the selection from the adapter, not from checkedList.
     */
    open fun getSelected(): ArrayList<CommMember> {
        return currAdapter.getSelected()
    }

    /**
     * Matching is a case-sensitive substring test on commName, and null names never match; e.g.
     * "an" matches "Dan" but not "Andy". An empty keyword shows all of allList.
     */
    fun filter(keyword: String) {
        RxHelper.handleObservable(Observable.just(keyword), this)?.flatMap(object : Function<String, Observable<out List<CommMember>>> {
            @Throws(Throwable::class)
            override fun apply(s: String): Observable<out List<CommMember>> {
                // Uses the captured keyword rather than s; both carry the same value because the
                // observable just emits keyword.
                val key = keyword
                val data: Observable<out List<CommMember>>
                if (!TextUtils.isEmpty(keyword)) {
                    val collect: List<CommMember> = allList.filter {
                            it.commName?.contains(key) ?: false }
                    data = Observable.just(collect)
                }else {
                    data = Observable.just(allList)
                }
                return data
            }
        })?.subscribe(object:
            RxSubscriber<List<CommMember>>() {
            override fun _onNext(t: List<CommMember>?) {
                bindAdapter(t)
            }

            // Errors are dropped, so the list keeps its previous contents.
            override fun _onError(msg: String?) {
            }
        })
    }

    private fun bindAdapter(t: List<CommMember>?) {
        // A non-null empty result only switches to the empty state and leaves the adapter's old
        // rows in place; null is passed on to setDataList.
        if (t != null && t.isEmpty()){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        currAdapter.setDataList(t)
    }

    protected var adapter : SelectMemberAdapter? = null
    /**
     * Created lazily on first access, which needs an attached activity; every later read returns
     * the same instance.
     */
    open val currAdapter : SelectMemberAdapter
        get() {
            if (adapter == null){
                adapter = SelectMemberAdapter(requireActivity())
            }
            return adapter!!
        }

    /**
     * Visibility follows the adapter's selection, not the number of strip entries.
     */
    private fun setSelectedViewVisible(){
        requireView().findViewById<HorizontalList>(R.id.selectedView)?.visibility =
            if (currAdapter.getSelected().isEmpty()) View.GONE else View.VISIBLE
    }

    private fun removeUser(member: CommMember?){
        // member!! throws at once on null. The strip is rebuilt from a filtered copy of its own
        // entries.
        RxHelper.handleObservable(Observable.just(member!!), this)?.flatMap(object : Function<CommMember, Observable<out ArrayList<Member>>> {
            override fun apply(member: CommMember): Observable<out ArrayList<Member>> {
                val result: MutableList<Member>? = ArrayList<Member>()
                for (m in requireView().findViewById<HorizontalList>(R.id.selectedView).getList()){
                    // Exact, case-sensitive comparison of Member id with commId; every entry with
                    // that id is dropped, not just the first.
                    if (!(m as Member).id.equals(member.commId, false)){
                        result?.add(m)
                    }
                }
                val members = result as ArrayList<Member>
                return Observable.just(members)
            }
        })?.subscribe(object:
            RxSubscriber<ArrayList<Member>?>() {
            @SuppressLint("NotifyDataSetChanged")
            override fun _onNext(t: ArrayList<Member>?) {
                // The strip's list is emptied before the new list is handed to its adapter, so
                // none of the old entries are left over.
                requireView().findViewById<HorizontalList>(R.id.selectedView).getList().clear()
                val horizontalList = requireView().findViewById<HorizontalList>(R.id.selectedView)
                horizontalList?.mAdapter?.setList(t)
                // Strip visibility is refreshed from the adapter's selection once the new entries
                // are set.
                setSelectedViewVisible()
            }

            override fun _onError(msg: String?) {
            }
        })
    }
}
