/*
 * Lets the user pick departments and members, then returns the picks to the calling screen. Launch
 * extras give a department-selection flag and any earlier picks, and startLoad hands these to
 * MemberShareViewModel. Loaded rows fill the main adapter and the allList cache. Row taps,
 * drill-down arrows and the OK button go to the view model, and the onCheckChange, onLoadSuccess
 * and onSelectSuccess/onSelectFail callbacks then redraw the lists or end the screen. A second
 * adapter shows member matches for a search keyword, built from allList, while the main list then
 * shows only departments.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.CommShareModel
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
import com.trello.rxlifecycle4.LifecycleProvider

import io.reactivex.rxjava3.core.Observable
import kotlinx.android.synthetic.main.ch_client_share_activity.*

/**
 * description：成员选择
 */
class MemberShareActivity : BaseActivity(), Loading, ShareMemberView,ShareMemberResultView {
    // Members split out of allList by searchText; filter searches only these. They are the same
    // objects held in allList, so check state is shared between both lists.
    protected var selectMemberList = ArrayList<ShareMemberModel>()
    // Departments split out of allList by searchText; these alone fill the main list while a
    // keyword is active.
    protected var selectDepartmentList = ArrayList<ShareDepartmentModel>()
    // Copy of the last loaded rows: the source searchText splits, and what the main list returns
    // to when the keyword is cleared.
    protected var allList = arrayListOf<CommShareModel>()
    private var isSearchPeople: Boolean=false
    // Built lazily with this activity as its argument.
    internal val viewModel: MemberShareViewModel by lazy {
        MemberShareViewModel(this)
    }

    // Main adapter, bound to listView.
    private val adapter: Adapter by lazy {
        Adapter(this)
    }
    // Second instance of the same adapter class for searchListView, holding only member matches.
    private val searchAdapter:Adapter by lazy {
        Adapter(this)
    }

    // Returns the chosen rows as a Serializable extra under SELECT_DATA_KEY with RESULT_OK, then
    // closes; the caller reads them back from that key.
    override fun onSelectSuccess(t: ArrayList<CommShareModel>) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, t)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        this@MemberShareActivity.finish()
    }

    override fun onSelectFail(t: String) {
        ToastUtils.alert(this, t)
    }

    // Both adapters are redrawn because search results are the same model objects as the main
    // rows, so a check toggled in one list must show in the other.
    override fun onCheckChange() {
        searchAdapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
    }

    // Replaces both the main list and allList with the new rows. Only a non-null empty list shows
    // the empty state; null clears the rows yet still shows success.
    override fun onLoadSuccess(t: List<CommShareModel>?) {
        LoadingDialog.getInstance().dismiss()
        adapter.setDataList(t)
        allList.clear()
        if (t != null) {
            allList.addAll(t)
        }
        if (t!=null&&t.isEmpty()) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    // Dismisses the dialog that loadSub may have shown, then shows the failure state.
    override fun onLoadFail(t: String) {
        LoadingDialog.getInstance().dismiss()
        statusView.onFail()
    }

    // Earlier picks read from the launch extras and passed to the view model when loading.
    private var selectedData: ArrayList<CommShareModel> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.ch_client_share_activity
    }

    // getData must run before startLoad, because canSelectDept decides which load call is made.
    // The search header views start hidden until searchText shows them.
    override fun initView(savedInstanceState: Bundle?) {
        statusView!!.bindView(this)
        getData(intent.extras)
        titleBar.setText("选择部门")
        backButton.visibility = View.VISIBLE
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        searchListView.layoutManager = LinearLayoutManager(this)
        searchListView.adapter = searchAdapter
        searchTitleText.visibility=View.GONE
        topLine.visibility=View.GONE
        lowLine.visibility=View.GONE
        backButton.setOnClickListener {
            finish()
        }
        okButton.setOnClickListener {
            viewModel.getSelectData()
        }
        cancelButton.setOnClickListener {
            finish()
        }
        startLoad()
    }
    fun filter(keyword: String) {
        // The keyword is wrapped in an observable through RxHelper with this activity as lifecycle
        // provider, and the matches reach bindSearchAdapter.
        val flowable=RxHelper.handleObservable(Observable.just(keyword),this as LifecycleProvider<Any>)
        // Matching is a case-sensitive substring test on realname; a null realname never matches.
        // Example: keyword "Li" over "Li Ming", "Wang" and null keeps only "Li Ming". An empty
        // keyword passes every member through.
        flowable?.flatMap {
            if (!TextUtils.isEmpty(keyword)) {
                val list = ArrayList<ShareMemberModel>()
                for (client in selectMemberList) {
                    if (client.realname?.contains(keyword) == true) {
                        list.add(client)
                    }
                }
                Observable.just(list)
            } else{
                Observable.just(selectMemberList)
            }

        }?.subscribe(object: RxSubscriber<List<ShareMemberModel>>(){
            override fun _onNext(t: List<ShareMemberModel>) {
                bindSearchAdapter(t)
            }

            // Errors are dropped, leaving the search list as it was.
            override fun _onError(msg: String?) {
            }

        })
    }
    //负责数据源筛选
    fun searchText(text: String) {
        // Rebuilds the member and department splits from allList on each call, so they follow the
        // latest load.
        val count = allList.size
        selectMemberList.clear()
        selectDepartmentList.clear()
        if (count > 0) {
            for (data in allList) {
                if(data is ShareMemberModel){
                    selectMemberList.add(data)
                }
                if(data is ShareDepartmentModel){
                    selectDepartmentList.add(data)
                }
            }
        }
        //数据筛选
        if (!TextUtils.isEmpty(text)) {
            filter(text)
        }else{
            searchAdapter.setDataList(arrayListOf())
        }
        if (!TextUtils.isEmpty(text)) {
            this.isSearchPeople = true
            deleteButton.visibility = View.VISIBLE
            searchTitleText.visibility = View.VISIBLE
            topLine.visibility = View.VISIBLE
            lowLine.visibility = View.VISIBLE
            // While searching, the main list shows departments only; members appear only in the
            // search list.
            adapter.setDataList(selectDepartmentList as List<CommShareModel>)
        } else {
            deleteButton.visibility = View.GONE
            searchTitleText.visibility=View.GONE
            topLine.visibility=View.GONE
            lowLine.visibility=View.GONE
            this.isSearchPeople = false
            // Clearing the keyword restores the full loaded list.
            adapter.setDataList(allList)
        }
    }
    fun bindSearchAdapter(list:List<ShareMemberModel>){
        searchAdapter.setDataList(list)
    }
    private var canSelectDept = true
    private var creat_select_people = ""
    // A null bundle returns before the flag is read, leaving canSelectDept at its default true; a
    // bundle without the flag yields false. Picks are copied only when present under
    // SELECT_DATA_KEY.
    private fun getData(bundle: Bundle?) {
        if(bundle == null){
            return
        }
        canSelectDept = bundle.getBoolean(Constants.CAN_SELECT_DEPART, false)
        if(bundle.getSerializable(Constants.SELECT_DATA_KEY) == null){
            return
        }
        val list = bundle.getSerializable(Constants.SELECT_DATA_KEY) as ArrayList<CommShareModel>
        selectedData.clear()
        selectedData.addAll(list)
    }

    // Shows a blocking dialog that onLoadSuccess or onLoadFail dismisses.
    private fun loadSub(parentId: String) {
        LoadingDialog.getInstance(this).show()
        viewModel.loadSub(parentId)
    }

    // canSelectDept true calls loadData, false calls loadNewData; both receive the earlier picks.
    override fun startLoad() {
        statusView.onLoad()
        if (canSelectDept) {
            viewModel.loadData(selectedData)
        } else {
            viewModel.loadNewData(selectedData)
        }
    }

    // Serves both lists, choosing the row layout and binding for each item by its class.
    inner class Adapter(context: Context) : BaseAdapter<CommShareModel>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                DEPARTMENT_TYPE -> getViewHolder(inflater.inflate(getLayoutId(), parent, false))
                MEMBER_TYPE -> getMemberViewHolder(inflater.inflate(memberLayoutId, parent, false))
                else -> getViewHolder(inflater.inflate(getLayoutId(), parent, false))
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_select_department_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return DepartmentViewHolder(itemView)
        }

        private fun getMemberViewHolder(itemView: View): BaseViewHolder {
            return MemberViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (getItemViewType(position)) {
                DEPARTMENT_TYPE -> bindDepartmentData(holder, position)
                MEMBER_TYPE -> bindMemberData(holder, position)
                else -> bindDepartmentData(holder, position)
            }
        }

        /**
         * Any item that is not a ShareDepartmentModel, null included, is treated as a member, and
         * bindMemberData then casts it to ShareMemberModel.
         */
        override fun getItemViewType(position: Int): Int {
            val data = dataList?.get(position)
            return when (data) {
                is ShareDepartmentModel -> DEPARTMENT_TYPE
                else -> MEMBER_TYPE
            }
        }

        private fun bindDepartmentData(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as DepartmentViewHolder
            val data = dataList!![position] as ShareDepartmentModel
            viewHolder.departmentName?.text = data.name
            // whether_del 0 shows the drill-down arrow; any other value hides it.
            if (data.whether_del == 0) {
                viewHolder.imageRightView?.visibility=View.VISIBLE
            } else {
                viewHolder.imageRightView?.visibility=View.GONE
            }
            // Listeners are set on every bind so a recycled holder acts on the row now shown. The
            // arrow loads the department's children through loadSub, which needs a non-null id.
            viewHolder.imageRightView?.setOnClickListener {
                loadSub(data.id!!)
            }
            holder.itemView.setOnClickListener {
                onItemCheckedClick(data)
            }
            // When canSelectDept is false this block leaves imgCheck visibility as the layout or
            // an earlier bind left it.
            if (canSelectDept) {
                if(data.top==1) {
                    viewHolder.imgCheck?.visibility = View.VISIBLE
                }else{
                    viewHolder.imgCheck?.visibility = View.VISIBLE
                }
            }
            // The icon follows isCheck whatever canSelectDept is.
            if (data.isCheck) {
                viewHolder.imgCheck?.setImageResource(getCheckResId())
            } else {
                viewHolder.imgCheck?.setImageResource(getUnCheckResId())
            }
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId(): Int {
            return  R.mipmap.ch_clientdetail_contact_normal_ico
        }

        /**
         * Taps only go to the view model; the redraw waits for onCheckChange.
         */
        private fun onItemCheckedClick(item: CommShareModel) {
            viewModel.checkClick(item)
        }

        private fun bindMemberData(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as MemberViewHolder
            val data = dataList!![position] as ShareMemberModel
            viewHolder.contactName?.text = data.realname
            viewHolder.contactPosition?.text = data.dep_name
            viewHolder.contactPhone?.text = data.phone
            // The phone is filled in but always hidden.
            viewHolder.contactPhone?.visibility=View.GONE
            PhotoManager.setUserHead(context as Context, viewHolder.protraitImage, HeadUtils.getHeadUrl(data.head))
            holder.itemView.setOnClickListener {
                onItemCheckedClick(data)
            }
            // Without department selection the member check icon is hidden entirely.
            if (!canSelectDept) {
                viewHolder.checkbox?.visibility = View.GONE
            } else {
                if (data.isCheck) {
                    viewHolder.checkbox?.setImageResource(getCheckResId())
                } else {
                    viewHolder.checkbox?.setImageResource(getUnCheckResId())
                }
            }
        }

        private val memberLayoutId: Int
            get() {
                return R.layout.ch_select_department_member_item
            }
    }

    // Looks up its views once when created, so binding only sets values; each may be null if the
    // layout lacks that id, hence the safe calls at every use.
    inner class MemberViewHolder constructor(itemView: View) : BaseViewHolder(itemView){
        var checkbox: ImageView? = null
        var protraitImage: ImageView? = null
        var contactName: TextView? = null
        var contactPosition: TextView? = null
        var contactPhone: TextView? = null

        init {
            checkbox = itemView.findViewById(R.id.checkbox)
            protraitImage = itemView.findViewById(R.id.protraitImage)
            contactName = itemView.findViewById(R.id.contactName)
            contactPosition = itemView.findViewById(R.id.contactPosition)
            contactPhone = itemView.findViewById(R.id.contactPhone)
        }
    }

    // Same one-time lookup as MemberViewHolder, for department rows.
    inner class DepartmentViewHolder constructor(itemView: View) : BaseViewHolder(itemView){
        var departmentName: TextView? = null
        var imgCheck :ImageView? = null
        var imageRightView: ImageView? = null

        init {
            departmentName = itemView.findViewById(R.id.departmentName)
            imgCheck = itemView.findViewById(R.id.imgCheck)
            imageRightView = itemView.findViewById(R.id.imageRightView)
        }
    }

    // Distinct view type codes returned by getItemViewType and matched in onCreateViewHolder and
    // onBindViewHolder; any other value falls back to the department layout.
    companion object {
        const val DEPARTMENT_TYPE = 1
        const val MEMBER_TYPE = 2
    }
}
