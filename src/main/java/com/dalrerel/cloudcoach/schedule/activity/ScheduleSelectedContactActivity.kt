/*
 * Contact picker that loads contacts through SelectContactListViewModel, shows them with letter
 * group headers, lets the user mark one contact, and returns the marked contacts as the activity
 * result. initView wires the views, reads contacts passed in by the caller through getData, and
 * then starts a load. The view model reports back through the LoadListView and RefreshListView
 * callbacks, which all end in setDataList. checkedList and isSetHavedData hold the incoming
 * selection until data arrives, and getSelected reads the adapter items' selected flags. Search
 * text goes to the view model's filter, and the side letter bar scrolls through
 * getPositionForSection.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.widget.HorizontalList
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleSelectedContactAdapter
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_schedule_selected_contact_activity.*
import java.util.Locale

class ScheduleSelectedContactActivity : BaseActivity(), LoadListView<ContactItemBean>,
    RefreshListView<ContactItemBean> {
    /**
     * Created on first use by currAdapter, but also read directly here, which is why those reads
     * keep null checks.
     */
    protected var adapter: ScheduleSelectedContactAdapter? = null
    protected var contactListViewModel: SelectContactListViewModel? = null
    protected var groupDecoration: SuspensionDecoration? = null
    /**
     * Contacts handed in by the launching intent; filled only by setCheckedData and read when
     * setDataList restores the selection.
     */
    protected val checkedList = ArrayList<ContactItemBean>()
    /**
     * Three fifths of the display width, set in initView; for example, a 1080 px wide display
     * gives 648.
     */
    private var maxWidth = 0

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_contact_activity
    }

    override fun loadComplete(t: List<ContactItemBean>?) {
        onLoadListEnd(t)
    }

    override fun loadFail(t: String?) {
        onLoadListFail(t)
    }

    override fun refreshComplete(t: List<ContactItemBean>?) {
        onLoadListEnd(t)
    }

    override fun refreshFail(t: String?) {
        onLoadListFail(t)
    }

    override fun startLoad() {
        loadData()
    }

    /**
     * The failure message is ignored; only the status view switches to its failed state.
     */
    private fun onLoadListFail(t: String?) {
        statusView.onFail()
    }

    /**
     * Load success and refresh success both end here, so both paths restore the selection in the
     * same way.
     */
    private fun onLoadListEnd(t: List<ContactItemBean>?) {
        statusView.onSuccess()
        setDataList(t)
    }

    /**
     * Set by setCheckedData; while it is true, setDataList copies the caller's selection onto each
     * newly loaded list.
     */
    var isSetHavedData = false

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        groupDecoration = SuspensionDecoration(
            this, ArrayList<ContactItemBean>()
        )
        val manager = LinearLayoutManager(this)

        // Header height 35dp and font size 14sp are converted to pixels for the current density;
        // for example, 35dp at density 3.0 becomes 105 px.
        listView?.addItemDecoration(groupDecoration!!.setmTitleHeight(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35f, resources.displayMetrics
            ).toInt()
        ).setColorTitleBg(resources.getColor(R.color.main_back_color))
            .setTitleFontSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics
                ).toInt()
            ).setColorTitleFont(resources.getColor(R.color.first_title_color))
        )

        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        listView.setLayoutManager(manager)
        // Reading currAdapter creates the adapter, so adapter is non-null from this point on.
        listView.adapter = currAdapter
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "选择联系人"
        // Hidden here; confirmation goes through okButton instead.
        rightButton.visibility = View.GONE
        rightButton.text = "确定"
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
        }
        okButton.setOnClickListener {
            confirmSaveButton()
        }
        val wm = windowManager
        val width = wm.defaultDisplay.width
        maxWidth = width * 3 / 5
        selectedView?.setColWidth(Utils.dp2Px(this, 35))
        selectedView?.setOnGetView(object : HorizontalList.OnGetView {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                var bn = convertView
                if (bn == null) {
                    bn = LayoutInflater.from(this@ScheduleSelectedContactActivity)
                        .inflate(
                            R.layout.ch_contact_selected_item,
                            null
                        )
                }
                // Rows come from HorizontalList's own list and are cast to ContactItemBean, so
                // that list must hold only ContactItemBean items.
                val c = selectedView!!.getList()[position] as ContactItemBean
                val headView = bn?.findViewById<ImageView>(R.id.defaultHead)
                val nameView = bn?.findViewById<TextView>(io.rong.callkit.R.id.name)
                if (!TextUtils.isEmpty(c.name) && nameView != null) {
                    // The avatar text is only the first character of the name; an empty or null
                    // name leaves the recycled view's text unchanged.
                    nameView.text = c.name?.substring(0, 1)
                }
                headView?.setImageResource(R.mipmap.ch_round_green_head)
                return bn
            }
        })

        // Single choice: tapping a selected row clears it and empties contactName, while tapping
        // any other row first clears every flag and then marks that row, so at most one item is
        // selected.
        currAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val selected = currAdapter.dataList?.get(position)?.selected ?: false
                if (selected) {
                    currAdapter.dataList?.get(position)?.selected = false
                    contactName.text = ""
                } else {
                    val dataList = currAdapter.dataList
                    dataList?.let {
                        for (b in it) {
                            b.selected = false
                        }
                    }
                    currAdapter.dataList?.get(position)?.selected = true
                    contactName.text = adapter?.dataList?.get(position)?.name
                }
                adapter?.notifyDataSetChanged()
            }
        })
        val editSearch = findViewById<EditText>(R.id.editSearch)
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Every change, clearing included, is passed to the view model's filter; the
                // delete button shows only while the text is non-empty.
                viewModel.filter(text)
                if (!TextUtils.isEmpty(text)) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }

        })
        deleteButton.setOnClickListener {
            val editText = findViewById<EditText>(R.id.editSearch)
            editText.text.clear()
        }
        slideBar?.setOnTouchLetterChangeListener(object : WaveSideBarView.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                // -1 means no item has this letter as its key, so nothing scrolls.
                val position = getPositionForSection(letter.uppercase(Locale.getDefault()))
                if (position != -1) {
                    // With a single item, the list always scrolls to the top.
                    if (adapter != null&&adapter!!.itemCount==1) {
                        manager.scrollToPositionWithOffset(0, 0)
                    } else {
                        manager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        })
        // getData runs before loadData so that checkedList and isSetHavedData are set before any
        // result reaches setDataList.
        getData()
        loadData()
    }

    /**
     * Returns the selected items under Constants.SELECT_DATA_KEY with RESULT_OK; the list is empty
     * when nothing is marked.
     */
    fun confirmSaveButton() {
        val selected = getSelected()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY, selected
        )
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Collects the marked items in list order from the adapter's data; returns an empty list when
     * the adapter or its data is null.
     */
    fun getSelected(): ArrayList<ContactItemBean> {
        val selectedList = ArrayList<ContactItemBean>()
        val dataList = adapter?.dataList
        dataList?.let {
            for (b in it) {
                if (b.selected) {
                    selectedList.add(b)
                }
            }
        }
        return selectedList
    }

    /**
     * Creates the adapter on first access and stores it in adapter, so later calls return the same
     * instance.
     */
    val currAdapter: ScheduleSelectedContactAdapter
        get() {
            if (adapter == null) adapter = ScheduleSelectedContactAdapter(this)
            return adapter ?: ScheduleSelectedContactAdapter(this)
        }
    /**
     * Same pattern as currAdapter; the view model gets this activity, which receives its load and
     * refresh callbacks.
     */
    val viewModel: SelectContactListViewModel
        get() {
            if (contactListViewModel == null) {
                contactListViewModel = SelectContactListViewModel(this)
            }
            return contactListViewModel ?: SelectContactListViewModel(this)
        }

    fun getData() {
        val bundle = intent.extras
        bundle?.let {
            val t = it.getSerializable(
                com.dalrerel.cloudcoach.utils.Constants.SELECT_DATA_KEY
            ) as List<ContactItemBean>
            // An empty list leaves isSetHavedData false, so no restoration is attempted.
            if (t.isNotEmpty()) {
                setCheckedData(t)
            }
        }
    }

    /**
     * Replaces any earlier selection; a null list clears checkedList but still sets the flag.
     */
    fun setCheckedData(t: List<ContactItemBean>?) {
        checkedList.clear()
        t?.let {
            checkedList.addAll(t)
        }
        isSetHavedData = true
    }

    /**
     * Shows the loading state and then asks the view model to refresh the list.
     */
    fun loadData() {
        statusView.onLoad()
        viewModel.refresh()
    }

    fun setDataList(t: List<ContactItemBean>?) {
        // Restore the previously checked contact in the freshly loaded list
        if (isSetHavedData && t != null) {
            // Position of the current item, so the list can scroll to a matching contact.
            var index = 0
            for (item in t) {
                for (bean in checkedList) {
                    // With one checked contact, the item whose id matches takes that contact's
                    // flag, shows its name in contactName and is scrolled to; every other item is
                    // cleared.
                    if (bean.id.equals(item.id)) {
                        item.selected = bean.selected
                        contactName.text = item.name
                        listView?.scrollToPosition(index)
                    } else {
                        item.selected = false
                    }
                }
                index++
            }
        }
        // The decoration and the adapter get the same list so that headers line up with rows.
        groupDecoration?.setmDatas(t)
        currAdapter.setDataList(t)
    }

    /**
     * Linear scan that returns the first index whose key equals s, ignoring case; returns -1 when
     * nothing matches or the adapter is empty or null.
     */
    private fun getPositionForSection(s: String): Int {
        var length = 0
        if (adapter?.itemCount ?: 0 > 0) {
            length = adapter?.itemCount ?: 0
        }
        for (i in 0 until length) {
            val sortStr =
                adapter?.dataList?.get(i)?.key
            if (sortStr.equals(s, true)) {
                return i
            }
        }
        return -1
    }
}
