/*
 * Shows a searchable list of projects, lets the user tick at most one, and returns the ticked
 * items to the calling screen as a serializable list in the result intent. initView first reads
 * the caller's extras through getData, then wires the list, search box and buttons, and calls
 * startLoad, which passes a client filter to SelectProjectViewModel and asks it to load. The
 * RefreshListView callbacks refreshComplete and refreshFail then update the status view and the
 * adapter. Any preselection stored by setCheckedData is applied to each freshly loaded list. An
 * add-project event replaces that preselection with the new project's id and reloads.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewmodel.SelectProjectViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Utils

import kotlinx.android.synthetic.main.ch_schedule_selected_project_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleSelectedProjectActivity : BaseActivity(), RefreshListView<ProjectListSub> {

    private var clientId = ""
    private var cline_name = ""
    private var trade_id = ""
    private var trade_name = ""
    /**
     * Mode flag from the caller: "3" disables the add button and loads without a client filter,
     * and "2" forwards the client and trade values to the add screen.
     */
    private var reletedStatus = ""

    private val selectProjectViewModel: SelectProjectViewModel by lazy {
        SelectProjectViewModel(this@ScheduleSelectedProjectActivity)
    }

    private val listAdapter: ListAdapter by lazy {
        ListAdapter(this@ScheduleSelectedProjectActivity)
    }

    /**
     * Items to mark as selected after the next load; refreshComplete only compares their id and
     * copies their checked flag.
     */
    protected val checkedList = ArrayList<ProjectListSub>()

    /**
     * Set to true by setCheckedData and never reset, so every later refresh, including reloads,
     * applies checkedList again.
     */
    var isSetHavedData: Boolean = false

    override fun refreshComplete(sublist: List<ProjectListSub>?) {
        // A null list is not treated as empty; it falls through to the else branch and is handed
        // to the adapter as null.
        if (sublist?.isEmpty() == true) {
            statusView.onEmpty()
        } else {
            // Restore the previously selected project and scroll to it
            if (isSetHavedData) {
                if (sublist != null) {
                    // Index of the loaded item being checked, used to scroll to a matched item.
                    var position = 0
                    sublist.forEach {
                        // Each loaded item is compared with every preselected entry. For example,
                        // with checkedList holding id 7 and loaded ids 3, 7, 9, items 3 and 9 are
                        // unchecked, item 7 takes the stored flag, and the list scrolls to
                        // position 1.
                        checkedList.forEach { iit ->
                            if (iit.id == it.id) {
                                it.checked = iit.checked
                                projectName.text = it.name
                                listView?.scrollToPosition(position)
                            } else {
                                it.checked = false
                            }
                        }
                        position++
                    }
                }
            }
            listAdapter.setDataList(sublist)
            statusView.onSuccess()
        }
    }

    override fun refreshFail(msg: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this@ScheduleSelectedProjectActivity, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "选择项目"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            this@ScheduleSelectedProjectActivity.finish()
        }

        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // icon would have zero size.
        var drawable =
            resources.getDrawable(R.mipmap.ch_client_add)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        rightButton.setCompoundDrawables(drawable, null, null, null)
        rightButton.setOnClickListener {
            // Taps are ignored in mode "3".
            if (reletedStatus == "3") {
                return@setOnClickListener
            }
            if (reletedStatus == "2") {
                var bundle = Bundle()
                bundle.putString(Constants.CLIENT_ID, clientId)
                bundle.putString(Constants.CLIENT_NAME, cline_name)
                bundle.putString(Constants.TRADE_NAME, trade_name)
                bundle.putString(Constants.TRADE_ID, trade_id)
                bundle.putString(Constants.RELATED_STATUS, reletedStatus)


                ActivityUtils.startActivity(bundle, ScheduleSelectedProjectAddActivity::class.java, 0, 0)

            } else {
                ActivityUtils.startActivity(ScheduleSelectedProjectAddActivity::class.java, 0, 0)
            }

        }
        // Must run before startLoad, because startLoad reads clientId and reletedStatus, which
        // getData fills from the extras.
        getData()
        listView.adapter = listAdapter
        listView.layoutManager = LinearLayoutManager(this@ScheduleSelectedProjectActivity)
        listView?.addItemDecoration(DividerItemDecoration(this@ScheduleSelectedProjectActivity, 1))
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The query is trimmed, so a query of only spaces filters with an empty string.
            // Emptying the field by typing leaves the delete button visible; only the delete
            // button hides it.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    deleteButton.visibility = View.VISIBLE
                }
                selectProjectViewModel.filter(editSearch.text.toString().trim())
            }
        })

        deleteButton.setOnClickListener {
            // Clearing the text also fires afterTextChanged, which re-filters with an empty query.
            editSearch.setText("")
            deleteButton.visibility = View.GONE
        }

        reloadButton.visibility = View.VISIBLE
        reloadButton.setOnClickListener {
            startLoad()
        }

        okButton.setOnClickListener {
            commitData()
        }
        startLoad()
    }

    fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            // The caller's current selection; a non-empty list becomes the preselection that
            // refreshComplete applies.
            val datas = bundle.getSerializable(Constants.SELECT_DATA_KEY) as List<ProjectListSub>
            clientId = bundle.getString(Constants.CLIENT_ID, "").toString()
            cline_name = bundle.getString(Constants.CLIENT_NAME, "").toString()
            trade_id = bundle.getString(Constants.TRADE_ID, "").toString()
            trade_name = bundle.getString(Constants.TRADE_NAME, "").toString()
            reletedStatus = bundle.getString(Constants.RELATED_STATUS, "").toString()
            if (datas.size > 0) {
                setCheckedData(datas)
            }
        }
    }

    /**
     * Returns only the rows checked in the adapter's current list. Because a row tap unchecks all
     * others, this normally holds zero or one item.
     */
    fun commitData() {
        val datas = getSelected()
        val intent = Intent()
        var bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, datas)
        intent.putExtras(bundle)
        this.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun getSelected(): ArrayList<ProjectListSub> {
        var datas = ArrayList<ProjectListSub>()
        // If the adapter has no list yet, the result is an empty list.
        listAdapter.dataList?.forEach {
            if (it.checked) {
                datas.add(it)
            }
        }
        return datas
    }

    /**
     * Replaces the stored preselection rather than adding to it; a null argument leaves it empty
     * but still marks it as set.
     */
    fun setCheckedData(t: List<ProjectListSub>?) {
        checkedList.clear()
        if (t != null) {
            checkedList.addAll(t)
        }
        isSetHavedData = true
    }

    override fun startLoad() {
        statusView.onLoad()
        // In mode "3" the view model gets an empty clientId, so the load is not limited to the
        // caller's client.
        if (reletedStatus != "3") {
            selectProjectViewModel.clientId = clientId
        } else {
            selectProjectViewModel.clientId = ""
        }

        selectProjectViewModel.loadData()
    }

    /**
     * Runs on the main thread. It builds a placeholder item carrying only the new id and checked =
     * true, so the reload in startLoad selects the new project by id in refreshComplete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun onReceiverSaveProjectSuccess(event: Event.OnAddProjectSuccess) {
        val datas = ArrayList<ProjectListSub>()
        val data = ProjectListSub()
        data.id = event.id
        data.checked = true
        datas.add(data)
        setCheckedData(datas)
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_project_activity
    }

    private inner class ListAdapter(context: Context) : BaseAdapter<ProjectListSub>(context) {

        /**
         * The amount is read as text and parsed; a null amount becomes "0", and any value at or
         * below zero hides the money label. For example, "12.5" is shown as the formatted number
         * followed by 万元.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val item: ProjectListSub? = dataList?.get(position)
            viewHolder.customerName?.text = item?.client_name
            viewHolder.name?.text = item?.name
            val projectMoney = item?.amount ?: "0"
            var projectM = projectMoney.toDouble()
            if (projectM > 0) {
                viewHolder.projectMoney?.visibility = View.VISIBLE
                viewHolder.projectMoney?.text = "${Utils.getNumKb(projectM)}万元"
            } else {
                viewHolder.projectMoney?.visibility = View.GONE
            }

            if (TextUtils.isEmpty(item?.client_name)) {
                viewHolder.customerName?.visibility = View.GONE
            } else {
                viewHolder.customerName?.visibility = View.VISIBLE
                viewHolder.customerName?.text = item?.client_name
            }

            // A tap on a checked row unchecks it and clears the header name. A tap on any other
            // row unchecks every row, checks this one, and shows its name, so at most one row is
            // checked. The position is the one captured when the row was bound.
            viewHolder.itemView.setOnClickListener {
                dataList?.let {
                    val data = it.get(position)
                    if (data.checked) {
                        data.checked = false
                        projectName.text = ""
                    } else {
                        it.forEach {
                            it.checked = false
                        }
                        dataList?.let {
                            it.get(position).checked = true
                            projectName.text = it.get(position)?.name
                        }
                    }
                    // Rebinds every row so each check icon matches the new flags.
                    notifyDataSetChanged()
                }
            }

            // The check icon is set on every bind because recycled rows keep their previous image.
            if (item?.checked == true) {
                viewHolder.choiceButton?.setImageResource(getCheckResId())
            } else {
                viewHolder.choiceButton?.setImageResource(getUnCheckResId())
            }

        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_schedule_selected_project_item
        }

        private fun getCheckResId(): Int {
            return R.mipmap.ch_choice_checked_ico
        }

        private fun getUnCheckResId(): Int {
            return R.mipmap.ch_choice_normal_ico
        }
    }

    /**
     * The view fields are nullable, so a row layout without one of these ids simply skips that
     * field's update through the safe calls in onBindViewHolder.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var name: TextView? = itemView?.findViewById(io.rong.callkit.R.id.name)
        var projectMoney: TextView? = itemView?.findViewById(R.id.projectMoney)
        var customerName: TextView? = itemView?.findViewById(R.id.customerName)
        var choiceButton: ImageView? = itemView?.findViewById(R.id.choiceButton)
    }
}
