/*
 * Shows one client's contacts as a searchable list grouped by letter, lets the user tick contacts,
 * and returns the ticked ones to the caller as the activity result. initView wires the views and
 * then calls getData, which reads the launch extras (client id, name, single flag, preselected
 * members, filter map), and then loadData, which shows the loading state and asks the view model
 * to refresh. refreshComplete feeds the adapter and the sticky-title decoration and then reapplies
 * the search keyword. loadComplete only replaces the list. The selection lives in the adapter's
 * checkData map keyed by commId, and both the count label and confirmSaveButton read it.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectClientContactViewModel
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class SelectClientContactActivity : BaseActivity(), LoadListView<ContactItemBean>,
  RefreshListView<ContactItemBean> {

  protected var peopleAddId: String? = null
  protected var peopleId: String? = null
  protected var projectId: String? = null
  /**
   * getViewModel creates this as a SelectClientContactViewModel on first use and casts it back to
   * that type on every call, so assigning any other SelectContactListViewModel here makes that
   * cast throw.
   */
  protected var contactListViewModel: SelectContactListViewModel? = null
  /**
   * getCurrAdapter creates this on first use, but getPositionForSection and the side bar read the
   * field directly, so they see null until getCurrAdapter has run.
   */
  protected var adapter: SelectContactAdapter? = null
  /**
   * Gets the same list as the adapter in setDataList, so the sticky group titles line up with the
   * rows.
   */
  protected var groupDecoration: SuspensionDecoration? = null

  /**
   * Read from the extras in getData, defaulting to "" when the key is missing. It is pushed into
   * the view model on every getViewModel call, returned in the result, and forwarded to the
   * add-contact screen.
   */
  internal var clientId: String? = null
  internal var clientName: String? = null
  /**
   * When true, confirmSaveButton accepts exactly one contact. It stays null if no extras were
   * given, and null is treated like false.
   */
  var single: Boolean? = null


  override fun getLayoutId(): Int {
    return R.layout.ch_activity_select_client_contact
  }

  /**
   * Goes to the filter handler, which, unlike onLoadListEnd, does not reapply the keyword.
   */
  override fun loadComplete(list: List<ContactItemBean>?) {
    this.onLoadFilterListEnd(list)
  }

  override fun loadFail(t: String?) {
    this.onLoadListFail(t)
  }

  override fun refreshComplete(list: List<ContactItemBean>?) {
    this.onLoadListEnd(list)
  }

  override fun refreshFail(t: String?) {
    this.onLoadListFail(t)
  }

  override fun startLoad() {
    loadData()
  }

  private fun onLoadListFail(t: String?) {
    val statusView = findViewById(R.id.statusView) as StatusView
    statusView.onFail()
  }

  /**
   * A null list keeps the success state, and only a non-null empty list switches to the empty
   * view. Reapplying the keyword afterwards keeps any search text typed before the refresh in
   * effect.
   */
  open fun onLoadListEnd(list: List<ContactItemBean>?) {
    val statusView = findViewById(R.id.statusView) as StatusView
    statusView.onSuccess()
    this.setDataList(list)
    if (list!=null && list.isEmpty()) {
      val statusView = findViewById(R.id.statusView) as StatusView
      statusView.onEmpty()
    }

    this.setFilterKeyword()
  }

  open fun onLoadFilterListEnd(list: List<ContactItemBean>?) {
    val statusView = findViewById(R.id.statusView) as StatusView
    statusView.onSuccess()
    this.setDataList(list)
    if (list!=null && list.isEmpty()) {
      val statusView = findViewById(R.id.statusView) as StatusView
      statusView.onEmpty()
    }
  }

  /**
   * Null until the first text change. After the field is cleared it becomes "", which still
   * reaches filter, because only null skips it.
   */
  protected var filterKeyword: String? = null


  open fun setDataList(list: List<ContactItemBean>?) {
    this.groupDecoration?.setmDatas(list)
    getCurrAdapter().setDataList(list)
  }


  override fun initView(savedInstanceState: Bundle?) {
    val statusView = findViewById<View>(R.id.statusView) as StatusView
    statusView.bindView(this)
    // Starts with an empty list, and the real rows arrive through setDataList.
    groupDecoration =
            SuspensionDecoration(this, ArrayList<ContactItemBean>())
    val manager = LinearLayoutManager(this)

     // The title height is 35dp and the font is 14sp, both converted to pixels. For example, at
     // density 3.0 (and scaled density 3.0) they become 105 px and 42 px.
     findViewById<RecyclerView>(R.id.listView)?.let {
       it.addItemDecoration(
              groupDecoration!!.setmTitleHeight(
                      TypedValue.applyDimension(
                              TypedValue.COMPLEX_UNIT_DIP, 35f,
                              resources.displayMetrics
                      )
                              .toInt()
              )
                      .setColorTitleBg(resources.getColor(R.color.main_back_color))
                      .setTitleFontSize(
                              TypedValue.applyDimension(
                                      TypedValue.COMPLEX_UNIT_SP, 14f,
                                      resources.displayMetrics
                              )
                                      .toInt()
                      )
                      .setColorTitleFont(resources.getColor(R.color.first_title_color))
      )}
    findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
      DividerItemDecoration(
        this,
        DividerItemDecoration.VERTICAL
      )
    )
    (findViewById(R.id.listView) as RecyclerView).setLayoutManager(manager)
    (findViewById(R.id.listView) as RecyclerView).adapter =
      getCurrAdapter()
    (findViewById(R.id.backButton) as ClickImageView).visibility = View.VISIBLE
    (findViewById(R.id.backButton) as ClickImageView).setOnClickListener({ finish() })
    (findViewById(R.id.titleBar) as NormalTextView).text=
      "选择联系人"

    (findViewById(R.id.menu) as ClickImageView).visibility = View.GONE

    (findViewById(R.id.rightButton) as NormalTextView).visibility = View.VISIBLE
    (findViewById(R.id.rightButton) as NormalTextView).setOnClickListener({
      // Opens the add-contact screen for this client. A reload follows only if an
      // OnContactDetailRefresh event is delivered.
      val bundle = Bundle()
      bundle.putString(Constants.CLIENT_ID, clientId)
      bundle.putString(Constants.CLIENT_NAME, clientName)
      ActivityUtils.startActivity(
              bundle,
              ContactAddFromClientDetailActivity::class.java,
              0,
              0
      )
    })


    findViewById<TextView>(R.id.okButton).setOnClickListener{
      confirmSaveButton()
    }

    // Item clicks do nothing here, and selection changes arrive through addSelectedChanged
    // instead.
    getCurrAdapter().setOnItemClick(object : BaseAdapter.OnItemClick {
      override fun onItemClick(view: View, position: Int) {

      }
    })

    // Both add and remove recount from checkData, so the label always matches the map and not the
    // number of events.
    getCurrAdapter().addSelectedChanged(object: SelectContactAdapter.SelectedChanged{
      override fun onAdd(member: CommMember?) {
        refreshSelect()
      }

      override fun onRemove(member: CommMember?) {
        refreshSelect()
      }
    })

    findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        this@SelectClientContactActivity.filterKeyword = s.toString()
        this@SelectClientContactActivity.setFilterKeyword()

      }

      override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
      ) {

      }

      override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
      ) {

      }
    })



  // Clearing the text fires afterTextChanged with "", which hides this button and filters with an
  // empty keyword.
  findViewById<ImageView>(R.id.deleteButton).setOnClickListener{ _ ->
    val editText = findViewById<EditText>(R.id.editSearch)
    editText.text.clear()
  }

    var slideBar =
      findViewById<WaveSideBarView>(R.id.slideBar)

    slideBar?.setOnTouchLetterChangeListener(object :
            WaveSideBarView.OnTouchLetterChangeListener {
      // The letter is uppercased, and the match is case-insensitive anyway. A result of -1 means
      // no row starts that section, so nothing scrolls. When the list has a single item, it always
      // scrolls to the top.
      override fun onLetterChange(letter: String) {
        val position = getPositionForSection(letter.uppercase(Locale.getDefault()))
        if (position != -1) {
          if (adapter != null && adapter!!.itemCount == 1) {
            manager.scrollToPositionWithOffset(0, 0)
          } else {
            manager.scrollToPositionWithOffset(position, 0)
          }
        }
      }
    })

    // getData must run first, so that clientId and the filter map are in the view model before
    // refresh.
    getData()
    loadData()

  }

  /**
   * Rejects an empty selection, and, when single is true, rejects more than one contact. For
   * example, with single true and 2 ticked, it shows a toast and the screen stays open. Otherwise
   * it returns the selected contacts and clientId with RESULT_OK and closes.
   */
  open fun confirmSaveButton(){
    val selected = getCurrAdapter().getSelected()
    if(selected.isEmpty()){
      ToastUtils.alert(this, "请选择联系人")
      return
    }else if(single == true){
      if(selected.size>1){
        ToastUtils.alert(this, "只能选择一个联系人")
        return
      }
    }

    var intent = Intent()
    var bundle = Bundle()
    bundle.putSerializable(Constants.SELECT_DATA_KEY, selected)
    bundle.putString(Constants.CLIENT_ID, clientId)
    intent.putExtras(bundle)

    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  /**
   * Creates the adapter once and then returns the same instance, so every listener registered in
   * initView attaches to the adapter set on the RecyclerView.
   */
  open fun getCurrAdapter(): SelectContactAdapter {
    if (adapter == null) {
      adapter = SelectContactAdapter(this)
    }
    return if (adapter != null) adapter!! else SelectContactAdapter(
      this
    )
  }

  /**
   * Sets clientId on every call, so the view model always sees the value getData read.
   */
  open fun getViewModel(): SelectContactListViewModel {
    if (contactListViewModel == null) {
      contactListViewModel =
              SelectClientContactViewModel(this@SelectClientContactActivity)
    }
    (contactListViewModel as SelectClientContactViewModel).setClientId(clientId)
    return if (contactListViewModel != null) contactListViewModel!! else SelectClientContactViewModel(
            this@SelectClientContactActivity)
  }

  /**
   * Without extras nothing is set, and single stays null. Preselected members go into checkData
   * keyed by commId, so a later member with the same commId replaces an earlier one. The label is
   * then refreshed.
   */
  open fun getData() {
    this.intent.extras?.let { bundle->
      val selectData = bundle.getSerializable(Constants.SELECT_DATA_KEY)
      val filterData = bundle.getSerializable(Constants.FILTER_DATA_KEY)
      clientId = bundle.getString(Constants.CLIENT_ID,"")
      clientName = bundle.getString(Constants.CLIENT_NAME,"")
      single = bundle.getBoolean("single",false)

      selectData?.let {
        val selectData = selectData as List<CommMember>
        for( member in selectData){
          val commId = member.commId
          getCurrAdapter().checkData.put(commId,member)
        }
        refreshSelect()
      }

      filterData?.let {
        val filterData = it as HashMap<String, String>
        // Handed to the view model before loadData triggers the first refresh.
        getViewModel().setFilterData(filterData)
      }
    }
  }

  private fun refreshSelect() {
    val selectMembers = getCurrAdapter().checkData.values
    val count = selectMembers.size

    findViewById<NormalTextView>(R.id.selectedView).text = "已选择：${count}人"
  }

  open fun loadData() {
    val statusView = findViewById(R.id.statusView) as StatusView
    statusView.onLoad()
    getViewModel().refresh()
  }

  /**
   * Scans rows from index 0 and returns the first whose commPinyin equals the letter, ignoring
   * case. For example, with rows "A", "A", "B", the letter "B" gives 2. A null commPinyin never
   * matches, and -1 means no match or no adapter.
   */
  private fun getPositionForSection(letter: String): Int {
    val count = if (adapter == null) {
      0
    } else {
      adapter!!.itemCount
    }
    if (count > 0) {
      var i: Int = 0
      while (true) {
        var comment = adapter?.dataList?.get(i)?.commPinyin
        if (comment.equals(letter,true)) {
          return i
        }
        if (++i >= count) break
      }
    }
    return -1
  }


  /**
   * Only a null keyword skips filtering. The delete button shows only for non-empty text.
   */
  fun setFilterKeyword() {
    val item = this.filterKeyword

    item?.run {
      getViewModel().filter(item)
    }

    if(!TextUtils.isEmpty(this.filterKeyword)){
      findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
    }else{
      findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
    }
  }




  /**
   * Reloads on the main thread whenever this event is delivered.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun OnContactDetailRefresh(event: Event.OnContactDetailRefresh){
    loadData()
  }
}
