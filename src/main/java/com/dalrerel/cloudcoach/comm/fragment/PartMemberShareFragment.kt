/*
 * Shows a selectable list of departments and members, lets the user step into sub-departments,
 * search members by name and hand back the chosen items. initView reads the arguments into
 * selectedData and canSelectDept, then loadData asks MemberPartShareViewModel for the list. The
 * fragment passes itself to that view model and implements its callbacks: onLoadSuccess and
 * onLoadFail for loading, onCheckChange for check toggles and onSelectSuccess and onSelectFail for
 * the final pick. Row taps go to viewModel.checkClick. The OK button calls getSelectData.
 * Searching works on allList: searchText splits it into member and department lists, and filter
 * fills a second adapter with the matching members.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.app.Activity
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
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.ShareDepartmentModel
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.view.ShareMemberResultView
import com.dalrerel.cloudcoach.comm.view.ShareMemberView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.MemberPartShareViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import io.reactivex.rxjava3.core.Observable
import kotlinx.android.synthetic.main.ch_part_client_share_activity.*
import org.greenrobot.eventbus.EventBus

class PartMemberShareFragment : BaseFragment(), Loading,
  ShareMemberView,
  ShareMemberResultView {

  /**
   * Members taken from allList by searchText; filter matches against these.
   */
  protected var selectMemberList = ArrayList<ShareMemberModel>()
  /**
   * Departments taken from allList by searchText; while a keyword is set, the main list shows only
   * these.
   */
  protected var selectDepartmentList = ArrayList<ShareDepartmentModel>()

  /**
   * Copy of the last loaded list. searchText reads it, and it goes back into the main adapter when
   * the keyword is cleared.
   */
  protected var allList = ArrayList<CommShareModel>()

  /**
   * True while a non-empty keyword is applied by searchText.
   */
  private var isSearchPeople: Boolean = false
  companion object {
    /**
     * View types returned by getItemViewType. Any model that is not a ShareDepartmentModel, null
     * included, gets MEMBER_TYPE.
     */
    const val DEPARTMENT_TYPE: Int = 1

    //被选中的人员库类型
    const val MEMBER_TYPE: Int = 2
  }

  /**
   * 选中数据返回
   */
  override fun onSelectSuccess(shareMemberModelList: java.util.ArrayList<CommShareModel>?) {
    // The list goes under SELECT_DATA_KEY as the RESULT_OK result. The activity is not finished
    // here, and the list must be non-null because the !! below depends on it.
    val intent = Intent()
    val bundle = Bundle()
    bundle.putSerializable(Constants.SELECT_DATA_KEY, shareMemberModelList)
    intent.putExtras(bundle)
    val activity = activity
    activity?.setResult(Activity.RESULT_OK, intent)

    EventBus.getDefault()
      .post(Event.OnBackSelectPartArray(shareMemberModelList!!))
  }

  override fun onSelectFail(msg: String?) {
    ToastUtils.alert(requireActivity(), msg)
  }

  /**
   * Both adapters redraw because the search list holds the same model objects as allList, so a
   * check toggled in one list shows in the other.
   */
  override fun onCheckChange() {
    searchAdapter.notifyDataSetChanged()
    adapter.notifyDataSetChanged()
  }

  override fun onLoadSuccess(data: List<CommShareModel>?) {
    LoadingDialog.getInstance().dismiss()
    adapter.setDataList(data)
    allList.clear()
    allList.addAll(data ?: ArrayList())
    // Only a non-null empty list counts as empty. For example, [] gives onEmpty, while null clears
    // allList and still calls onSuccess.
    var empty = false
    if (data != null) {
      if (data.isEmpty()) {
        empty = true
      }
    }
    if (empty) {
      statusView.onEmpty()
    } else {
      statusView.onSuccess()
    }
  }

  override fun onLoadFail(msg: String?) {
    LoadingDialog.getInstance().dismiss()
    statusView.onFail()
  }


  /**
   * Adapters are attached before data arrives. getData must run before loadData, since loadData
   * branches on canSelectDept.
   */
  override fun initView(view: View, savedInstanceState: Bundle?) {
    statusView.bindView(this)
    val linearLayoutManager = LinearLayoutManager(requireActivity())
    listView.layoutManager = linearLayoutManager
    listView.adapter = adapter

    val linearLayoutManager1 = LinearLayoutManager(requireActivity())
    searchListView.layoutManager = linearLayoutManager1
    searchListView.adapter = searchAdapter


    // The search header and its divider lines stay hidden until searchText gets a non-empty
    // keyword.
    searchTitleText.visibility = View.GONE
    topLine.visibility = View.GONE
    lowLine.visibility = View.GONE

    okButton.setOnClickListener {
      viewModel.getSelectData()
    }

    cancelButton.setOnClickListener { activity?.finish() }

    getData(arguments)

    loadData()
  }

  /**
   * Starts the same selection request as the OK button, for callers outside this fragment.
   */
  fun selectDepData() {
    viewModel.getSelectData()
  }

  /**
   * Returns false when the view model can step back a level: it shows the loading dialog and calls
   * goBack, so the caller should not close. Returns true when there is no level to return to.
   */
  fun canGoBack(): Boolean {
    if (viewModel.canBack()) {
      LoadingDialog.getInstance(requireActivity()).show()
      viewModel.goBack()

      return false
    }

    return true
  }

  /**
   * The keyword goes through RxHelper.handleObservable with this fragment. The match is a
   * case-sensitive substring test on realname, so "Li" matches "Li Wei" but not "li". An empty
   * keyword yields the whole member list. Every member must have a non-null realname.
   */
  fun filter(keyword: String) {
    val observable =
      RxHelper.handleObservable(
        Observable.just(keyword), this
      )
    observable?.flatMap { s: String? ->
      if (!TextUtils.isEmpty(keyword)) {
        val filterList = java.util.ArrayList<ShareMemberModel>()
        for (model: ShareMemberModel in selectMemberList) {
          if (model.realname!!.contains(keyword)) {
            filterList.add(model)
          }
        }
        Observable.just(
          filterList
        )
      } else {
        Observable.just(selectMemberList)
      }
    }?.subscribe(object : RxSubscriber<List<ShareMemberModel>?>() {

      override fun _onNext(t: List<ShareMemberModel>?) {
        bindSearchAdapter(t)
      }

      // Errors are ignored, so the search list keeps whatever it showed before.
      override fun _onError(msg: String?) {

      }

    })
  }

  /**
   * 列表展示搜索页面的结果
   */
  fun searchText(keyword: String) {
    // Both type lists are rebuilt from allList on each call, so filtering always uses the latest
    // loaded data.
    val size = allList?.size ?: 0
    selectMemberList.clear()
    selectDepartmentList.clear()
    if (size > 0) {
      for (i in 0 until size) {
        val item: CommShareModel? = allList?.get(i)
        if (item is ShareMemberModel) {
          selectMemberList.add(item)
        }

        if (item is ShareDepartmentModel) {
          selectDepartmentList.add(item)
        }
      }
    }

    // A non-empty keyword fills the search list through filter. An empty one clears the search
    // list.
    if (!TextUtils.isEmpty(keyword)) {
      filter(keyword)
    } else {
      val arrayList = ArrayList<CommShareModel>()
      searchAdapter.setDataList(arrayList)
    }

    // With keyword "A", members whose name contains "A" appear in the search list, and the main
    // list shows every department unfiltered.
    if (!TextUtils.isEmpty(keyword)) {
      isSearchPeople = true
      deleteButton.visibility = View.VISIBLE
      searchTitleText.visibility = View.VISIBLE
      topLine.visibility = View.VISIBLE
      lowLine.visibility = View.VISIBLE

      adapter.dataList = selectDepartmentList as List<CommShareModel>
    } else {
      deleteButton.visibility = View.GONE
      searchTitleText.visibility = View.GONE
      topLine.visibility = View.GONE
      lowLine.visibility = View.GONE

      isSearchPeople = false
      adapter.dataList = allList
    }
  }

  fun bindSearchAdapter(data: List<ShareMemberModel?>?) {
    searchAdapter.setDataList(data)
  }

  /**
   * Created on first use and given this fragment as its callback target.
   */
  internal val viewModel by lazy {
    MemberPartShareViewModel(
      this
    )
  }

  /**
   * Missing arguments leave canSelectDept at its field default of true. Arguments without
   * CAN_SELECT_DEPART give false.
   */
  private fun getData(extras: Bundle?) {
    if (extras == null) {
      return
    }
    canSelectDept = extras.getBoolean(Constants.CAN_SELECT_DEPART, false)
    // Previously chosen items are copied into selectedData so the view model can show them as
    // checked.
    val serializable = extras.getSerializable(Constants.SELECT_DATA_KEY) ?: return
    val arrayList = serializable as ArrayList<CommShareModel>
    selectedData.clear()
    selectedData.addAll(arrayList)
  }

  /**
   * Shows the loading dialog that onLoadSuccess or onLoadFail dismisses, then loads the children
   * of the given department id.
   */
  private fun loadSub(id: String?) {
    LoadingDialog
      .getInstance(
        requireActivity()
      ).show()
    viewModel.loadSub(id)
  }

  /**
   * canSelectDept decides between loadData and loadNewData. Both receive the preselected items.
   */
  fun loadData() {
    statusView.onLoad()
    if (canSelectDept) {
      viewModel.loadData(selectedData)
    } else {
      viewModel.loadNewData(selectedData)
    }
  }

  fun selectPartData() {}

  //用来存储已经被选中的人或者部门，用于回显
  private var selectedData = ArrayList<CommShareModel>()

  //是否允许选择部门
  private var canSelectDept = true

  /**
   * Main list adapter. searchAdapter below uses the same class but has its own data list.
   */
  private val adapter: Adapter by lazy {
    Adapter(
      requireActivity() as Context
    )
  }

  private val searchAdapter: Adapter by lazy {
    Adapter(
      requireActivity() as Context
    )
  }

  private var creat_select_people: String? = ""

  /**
   * Picks the department or member layout and binding for each row from the model's runtime type.
   */
  inner class Adapter(context: Context) : BaseAdapter<CommShareModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
      return DepartmentViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
      return R.layout.ch_select_department_item
    }

    private val memberLayoutId: Int
      get() = R.layout.ch_select_department_member_item

    fun getUnCheckResId(): Int {
      return R.mipmap.ch_clientdetail_contact_normal_ico
    }

    fun getCheckResId(): Int {
      return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    /**
     * An unknown view type falls back to the department layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
      val holder: BaseViewHolder
      when (viewType) {
        DEPARTMENT_TYPE -> {
          val view = inflater.inflate(getLayoutId(), parent, false)
          holder = getViewHolder(view)
        }

        MEMBER_TYPE -> {
          val view1 = inflater.inflate(memberLayoutId, parent, false)
          holder = getMemberViewHolder(view1)
        }

        else -> {
          val viewItem = inflater.inflate(getLayoutId(), parent, false)
          holder = getViewHolder(viewItem)
        }
      }
      return holder
    }

    override fun getItemViewType(position: Int): Int {
      val model: CommShareModel? = dataList?.get(position)
      return if (model is ShareDepartmentModel) {
        DEPARTMENT_TYPE
      } else {
        MEMBER_TYPE
      }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
      when (getItemViewType(position)) {
        DEPARTMENT_TYPE -> bindDepartmentData(holder, position)
        MEMBER_TYPE -> bindMemberData(holder, position)
        else -> bindDepartmentData(holder, position)
      }
    }

    /**
     * The arrow shows only when whether_del is 0, and tapping it loads that department's children
     * by id. Tapping the row toggles its check state through the view model.
     */
    private fun bindDepartmentData(holder: BaseViewHolder, position: Int) {
      val myHolder: DepartmentViewHolder = holder as DepartmentViewHolder
      val model: CommShareModel? = dataList?.get(position)
      val departmentModel = model as ShareDepartmentModel
      myHolder.departmentName?.text = departmentModel.name
      if (departmentModel.whether_del == 0) {
        myHolder.imageRightView?.visibility = View.VISIBLE
      } else {
        myHolder.imageRightView?.visibility = View.GONE
      }
      myHolder.imageRightView?.setOnClickListener { loadSub(departmentModel.id) }

      holder.itemView.setOnClickListener { onItemCheckedClick(departmentModel) }


      //当部门或人员只显示人员的时候不需要显示前面的选框,只有需要选择部门的时候才出现头前面的选择框
      if (canSelectDept) {
        if (departmentModel.top == 1) {
          myHolder.imgCheck?.visibility = View.VISIBLE
        } else {
          myHolder.imgCheck?.visibility = View.VISIBLE
        }
      }


      // The check icon image is updated from isCheck whatever canSelectDept is.
      if (departmentModel.isCheck) {
        myHolder.imgCheck?.setImageResource(getCheckResId())
      } else {
        myHolder.imgCheck?.setImageResource(getUnCheckResId())
      }
    }

    private fun onItemCheckedClick(checkItem: CommShareModel) {
      viewModel.checkClick(checkItem)
    }

    private fun getMemberViewHolder(itemView: View?): BaseViewHolder {
      val holder: BaseViewHolder = MemberViewHolder(itemView)
      return holder
    }

    /**
     * The phone is filled in but kept hidden. The avatar URL comes from HeadUtils.getHeadUrl on
     * the member's head value.
     */
    private fun bindMemberData(holder: BaseViewHolder, position: Int) {
      val myHolder: MemberViewHolder = holder as MemberViewHolder
      val model: CommShareModel? = dataList?.get(position)
      val memberModel = model as ShareMemberModel
      myHolder.contactName?.text = memberModel.realname
      myHolder.contactPosition?.text = memberModel.dep_name
      myHolder.contactPhone?.text = memberModel.phone
      myHolder.contactPhone?.visibility = View.GONE
      PhotoManager.setUserHead(
        context as Context, myHolder.protraitImage,
        HeadUtils.getHeadUrl(memberModel.head)
      )
      holder.itemView.setOnClickListener { onItemCheckedClick(memberModel) }

      // With department selection off, the checkbox is hidden and its icon is not updated, yet
      // tapping the row still calls checkClick.
      if (!canSelectDept) //不允许选择部门的时候不能把前面的选择框显示出来
      {
        myHolder.checkbox?.visibility = View.GONE
      } else {
        if (memberModel.isCheck) {
          myHolder.checkbox?.setImageResource(getCheckResId())
        } else {
          myHolder.checkbox?.setImageResource(getUnCheckResId())
        }
      }
    }
  }

  /**
   * Views are looked up once per holder. They are nullable because itemView may be null.
   */
  inner class DepartmentViewHolder(itemView: View?) : BaseViewHolder(
    itemView
  ) {
    var departmentName: TextView? = null
    var imgCheck: ImageView? = null
    var imageRightView: ImageView? = null


    init {
      departmentName =
        itemView?.findViewById<TextView>(R.id.departmentName)
      imgCheck =
        itemView?.findViewById<ImageView>(R.id.imgCheck)
      imageRightView =
        itemView?.findViewById<ImageView>(R.id.imageRightView)
    }
  }

  /**
   * Holds the member row views, looked up once per holder in init.
   */
  inner class MemberViewHolder(itemView: View?) : BaseViewHolder(
    itemView
  ) {
    var checkbox: ImageView? = null
    var protraitImage: ImageView? = null
    var contactName: TextView? = null
    var contactPosition: TextView? = null
    var contactPhone: TextView? = null


    init {
      checkbox = itemView?.findViewById<ImageView>(R.id.checkbox)
      protraitImage =
        itemView?.findViewById<ImageView>(R.id.protraitImage)
      contactName =
        itemView?.findViewById<TextView>(R.id.contactName)
      contactPosition =
        itemView?.findViewById<TextView>(R.id.contactPosition)
      contactPhone =
        itemView?.findViewById<TextView>(R.id.contactPhone)
    }
  }

  /**
   * Layout that holds statusView, both lists, the search header and the OK and cancel buttons used
   * above.
   */
  override fun getLayoutId(): Int {
    return R.layout.ch_part_client_share_activity
  }
}
