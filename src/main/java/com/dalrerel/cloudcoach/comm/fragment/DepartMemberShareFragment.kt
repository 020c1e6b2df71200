/*
 * Fragment that lists departments and members for sharing, lets the user tick items, open a
 * department's sub-level, search members by name and hand the ticked items back to the host
 * activity. MemberShareViewModel does the loading, checking and collecting, and reports back
 * through the Loading, ShareMemberView and ShareMemberResultView callbacks below. The fragment
 * keeps the last loaded level in allList and shows it through two instances of the inner Adapter:
 * one for the main list and one for member search matches. Both adapters read canSelectDept, which
 * is fixed from the arguments before the first load.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.ShareDepartmentModel
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.view.ShareMemberResultView
import com.dalrerel.cloudcoach.comm.view.ShareMemberView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.MemberShareViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class DepartMemberShareFragment : BaseFragment(), Loading, ShareMemberView, ShareMemberResultView {
    /**
     * Set to true while the search text is non-empty and back to false when it is cleared.
     */
    private var isSearchPeople = false
    /**
     * Rebuilt from allList on every searchText call, so it holds the same item objects the main
     * list shows.
     */
    protected var selectMemberList = ArrayList<ShareMemberModel>()
    protected var selectDepartmentList = ArrayList<ShareDepartmentModel>()
    /**
     * Snapshot of the level most recently delivered to onLoadSuccess; searchText restores the main
     * list from it when the query is cleared.
     */
    protected var allList = ArrayList<CommShareModel>()
    /**
     * Created with this fragment as its view, so every result of a view model call comes back
     * through the callbacks below.
     */
    internal val viewModel by lazy {
        MemberShareViewModel(this)
    }
    private val adapter by lazy {
        Adapter(requireActivity())
    }
    /**
     * Second instance of the same adapter class, bound to searchListView; it only ever receives
     * member items.
     */
    private val searchAdapter by lazy {
        Adapter(requireActivity())
    }
    /**
     * Items already chosen before this screen opened, read from the arguments and passed to the
     * view model on load.
     */
    private var selectedData = ArrayList<CommShareModel>()

    override fun getLayoutId(): Int {
        return R.layout.ch_part_client_share_activity
    }

    /**
     * Stores the list as a Serializable extra under SELECT_DATA_KEY and sets RESULT_OK on the host
     * activity without finishing it. The same list is also posted on EventBus as
     * OnBackSelectDepArray.
     */
    override fun onSelectSuccess(t: ArrayList<CommShareModel>?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, t)
        intent.putExtras(bundle)
        activity?.apply {
            setResult(Activity.RESULT_OK,intent)
        }

        EventBus.getDefault().post(Event.OnBackSelectDepArray(t!!))
    }

    override fun onSelectFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
    }

    /**
     * Check state lives on the model objects, and search rows share those objects with the main
     * list, so both adapters are redrawn.
     */
    override fun onCheckChange() {
        searchAdapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the main list and the allList snapshot in one step. For example, a null t leaves
     * allList empty, and the status view still shows success, because null?.isEmpty() == true is
     * false.
     */
    override fun onLoadSuccess(t: List<CommShareModel>?) {
        LoadingDialog.getInstance().dismiss()
        adapter.dataList = t
        allList.clear()
        t?.also {
            allList.addAll(it)
        }
        if (t?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        }
    }

    override fun onLoadFail(t: String?) {
        LoadingDialog.getInstance().dismiss()
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * getData must run before loadData, because loadData picks its view model call from
     * canSelectDept, which getData sets.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter

        val searchLayoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.searchListView).layoutManager =
            searchLayoutManager
        requireView().findViewById<RecyclerView>(R.id.searchListView).adapter = searchAdapter

        // The search header and its divider lines stay hidden until searchText receives non-empty
        // text.
        requireView().findViewById<NormalTextView>(R.id.searchTitleText).visibility = View.GONE
        requireView().findViewById<View>(R.id.topLine).visibility = View.GONE
        requireView().findViewById<View>(R.id.lowLine).visibility = View.GONE

        // Asks the view model to gather the ticked items; the answer arrives in onSelectSuccess or
        // onSelectFail.
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            viewModel.getSelectData()
        }
        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            activity?.finish()
        }
        getData(arguments)
        loadData()
    }

    fun selectDepData() {
        viewModel.getSelectData()
    }

    /**
     * Returns false when the view model can move back up to a parent level; in that case the
     * loading dialog stays up until onLoadSuccess or onLoadFail dismisses it. A true result tells
     * the caller that nothing is left to go back to.
     */
    fun canGoBack(): Boolean {
        if (viewModel.canBack()) {
            LoadingDialog.getInstance(requireActivity()).show()
            viewModel.goBack()
            return false
        }
        return true
    }

    fun selectPartData() {
    }


    /**
     * Case-sensitive substring match on realname over selectMemberList, so searchText must have
     * rebuilt that list first. For example, keyword "ab" matches "xaby" but not "xAby". An empty
     * keyword returns every member.
     */
    fun filter(keyword: String) {
        // The value emitted by the source Observable is ignored; the flatMap uses the captured
        // keyword instead.
        RxHelper.handleObservable(Observable.just(keyword), this)?.flatMap { _ ->
            if (!TextUtils.isEmpty(keyword)) {
                val result = ArrayList<ShareMemberModel>()
                for (peopleModel in selectMemberList) {
                    val realname = peopleModel.realname!!
                    if (realname.contains(keyword)) {
                        result.add(peopleModel)
                    }
                }
                return@flatMap Observable.just(result)
            } else {
                return@flatMap Observable.just(selectMemberList)
            }
        }?.subscribe(object : RxSubscriber<List<ShareMemberModel>>() {

            override fun _onNext(t: List<ShareMemberModel>?) {
                bindSearchAdapter(t)
            }

            override fun _onError(msg: String?) {
            }

        })

    }

    /**
     * Splits allList into members and departments on each call. For example, with allList [D1, M1,
     * M2] and text "x", the main list shows [D1] and the search list shows those of M1 and M2
     * whose realname contains "x". Empty text empties the search list and restores allList.
     */
    fun searchText(text: String) {
        val total = allList.size
        selectMemberList.clear()
        selectDepartmentList.clear()
        // Split all loaded items into members and departments
        if (total > 0) {

            var count = 0
            while (count < total) {
                // The counter is incremented before indexing, so the read index runs from 0 to
                // total - 1.
                count++
                val tempItemValue = allList[count - 1]
                if (tempItemValue is ShareMemberModel) {
                    selectMemberList.add(tempItemValue)
                }
                if (tempItemValue is ShareDepartmentModel) {
                    selectDepartmentList.add(tempItemValue)
                }
            }

        }
        if (TextUtils.isEmpty(text)) {
            val temp = ArrayList<ShareMemberModel>()
            searchAdapter.dataList = temp as List<CommShareModel>
        } else {
            filter(text)
        }

        if (!TextUtils.isEmpty(text)) {
            isSearchPeople = true
            requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
            requireView().findViewById<NormalTextView>(R.id.searchTitleText).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.topLine).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.lowLine).visibility = View.VISIBLE
            // While a query is active, the main list keeps only departments, because members are
            // shown in the search list instead.
            adapter.dataList = selectDepartmentList as List<CommShareModel>
        } else {
            requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
            requireView().findViewById<NormalTextView>(R.id.searchTitleText).visibility = View.GONE
            requireView().findViewById<View>(R.id.topLine).visibility = View.GONE
            requireView().findViewById<View>(R.id.lowLine).visibility = View.GONE
            isSearchPeople = false
            adapter.dataList = allList
        }
    }

    fun bindSearchAdapter(list: List<ShareMemberModel>?) {
        searchAdapter.dataList = list
    }

    /**
     * Defaults to true, but any non-null arguments Bundle that lacks CAN_SELECT_DEPART turns it
     * into false.
     */
    private var canSelectDept = true
    private fun getData(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        canSelectDept = bundle.getBoolean(Constants.CAN_SELECT_DEPART, false)
        // When no previous selection was passed, selectedData stays empty.
        val list = bundle.getSerializable(Constants.SELECT_DATA_KEY)
            ?: return
        selectedData.apply {
            clear()
            addAll(list as ArrayList<CommShareModel>)
        }
    }

    /**
     * The dialog shown here is dismissed by onLoadSuccess or onLoadFail when the view model
     * answers.
     */
    private fun loadSub(parentId: String) {
        LoadingDialog.getInstance(requireActivity()).show()
        viewModel.loadSub(parentId)
    }

    /**
     * Puts the status view into its loading state, then calls loadData or loadNewData depending on
     * canSelectDept, passing the earlier selection either way.
     */
    fun loadData() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        if (canSelectDept) {
            viewModel.loadData(selectedData)
        } else {
            viewModel.loadNewData(selectedData)
        }
    }

    private var creat_select_people = ""


    /**
     * Chooses a row type from the item's class: department rows carry a drill-in arrow and a check
     * icon, and member rows carry an avatar and a checkbox.
     */
    inner class Adapter(context: Context) : BaseAdapter<CommShareModel>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_select_department_item
        }

        open fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        open fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when(getItemViewType(position)){
                DEPARTMENT_TYPE -> bindDepartmentData(holder, position)
                MEMBER_TYPE -> bindMemberData(holder, position)
                else -> bindDepartmentData(holder, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when(viewType){
                DEPARTMENT_TYPE -> {
                    val holder = getViewHolder(inflater.inflate(getLayoutId(),parent, false))
                    holder
                }
                MEMBER_TYPE -> {
                    getMemberViewHolder(inflater.inflate(getMemberLayoutId(),parent, false))
                }
                else -> {
                    getViewHolder(inflater.inflate(getLayoutId(), parent, false))
                }
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return DepartmentViewHolder(itemView)
        }

        private fun getMemberViewHolder(itemView: View) : BaseViewHolder{
            return MemberViewHolder(itemView)
        }
        /**
         * Any item that is not a ShareDepartmentModel, including a missing list, maps to
         * MEMBER_TYPE.
         */
        override fun getItemViewType(position: Int): Int {
            return when(dataList?.get(position)){
                is ShareDepartmentModel -> DEPARTMENT_TYPE
                else -> MEMBER_TYPE
            }
        }

        private fun bindDepartmentData(viewHolder: BaseViewHolder, position: Int) {
            val holder = viewHolder as DepartmentViewHolder
            val item = dataList?.get(position) as ShareDepartmentModel
            holder.departmentName?.setText(item.name)
            // The arrow is shown only when whether_del is 0; tapping it loads that department's
            // children through loadSub.
            if (item.whether_del == 0){
                holder.imageRightView?.visibility = View.VISIBLE
            }else{
                holder.imageRightView?.visibility = View.GONE
            }
            holder.imageRightView?.setOnClickListener {
                loadSub(item.id)
            }
            holder.itemView.setOnClickListener {
                onItemCheckedClick(item)
            }
            // When departments are selectable, the check icon is shown whatever the value of top.
            // Otherwise its visibility is left as the layout or a recycled row set it.
            if (canSelectDept) {
                if (item.top == 1) {
                    holder.imgCheck?.visibility = View.VISIBLE
                } else {
                    holder.imgCheck?.visibility = View.VISIBLE
                }
            }
            // isCheck is toggled by the view model through checkClick, and onCheckChange then
            // redraws this icon.
            if (item.isCheck) {
                holder.imgCheck?.setImageResource(getCheckResId())
            } else {
                holder.imgCheck?.setImageResource(getUnCheckResId())
            }
        }

        private fun onItemCheckedClick(item: CommShareModel) {
            viewModel.checkClick(item)
        }

        /**
         * The phone text is filled in but hidden. The avatar URL comes from HeadUtils.getHeadUrl
         * applied to item.head.
         */
        private fun bindMemberData(viewHolder: BaseViewHolder, position: Int) {
            val holder = viewHolder as MemberViewHolder
            val item = dataList?.get(position) as ShareMemberModel
            holder.contactName?.setText(item.realname)
            holder.contactPosition?.setText(item.dep_name)
            holder.contactPhone?.setText(item.phone)
            holder.contactPhone?.visibility = View.GONE
            PhotoManager.setUserHead(context as Context,holder.protraitImage,
                HeadUtils.getHeadUrl(item.head))
            holder.itemView.setOnClickListener {
                onItemCheckedClick(item)
            }
            // When selection is off, only the checkbox is hidden; tapping the row still calls
            // checkClick.
            if (!canSelectDept) {
                holder.checkbox?.visibility = View.GONE
            } else if (item.isCheck) {
                holder.checkbox?.setImageResource(getCheckResId())
            } else {
                holder.checkbox?.setImageResource(getUnCheckResId())
            }
        }

        private fun getMemberLayoutId(): Int{
            return R.layout.ch_select_department_member_item
        }

    }

    /**
     * Looks up the member row's views once per inflated row so that rebinding reuses them.
     */
    inner class MemberViewHolder(itemView: View): BaseViewHolder(itemView) {
        var checkbox = itemView.findViewById<ImageView>(R.id.checkbox)
        var protraitImage = itemView.findViewById<ImageView>(R.id.protraitImage)
        var contactName = itemView.findViewById<TextView>(R.id.contactName)
        var contactPosition = itemView.findViewById<TextView>(R.id.contactPosition)
        var contactPhone = itemView.findViewById<TextView>(R.id.contactPhone)
    }

    inner class DepartmentViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var departmentName = itemView.findViewById<TextView>(R.id.departmentName)
        var imgCheck = itemView.findViewById<ImageView>(R.id.imgCheck)
        var imageRightView = itemView.findViewById<ImageView>(R.id.imageRightView)
    }

    /**
     * These view type values are returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val DEPARTMENT_TYPE = 1

        const val MEMBER_TYPE = 2
    }

}
