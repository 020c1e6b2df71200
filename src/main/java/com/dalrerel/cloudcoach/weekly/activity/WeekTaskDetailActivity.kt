/*
 * Shows one weekly task loaded by `taskId` and lets the user edit it or convert it into a schedule
 * or a visit. `initView` reads the id from the intent, wires the buttons and starts loading.
 * `WeekDetailViewModel` reports back through the load, update and delete callbacks. `loadComplete`
 * keeps the `TaskDetail`, which the conversion builders later read, and shows or hides the edit
 * menu and the conversion button from the task's flags. For a visit, the `related*` fields must be
 * filled, directly or through the project chooser dialog, before `toVisitDetail` copies them into
 * the shared entity.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import com.dalrerel.cloudcoach.weekly.entity.TaskDetail
import com.dalrerel.cloudcoach.weekly.fragment.WeekTaskDetailFragment
import com.dalrerel.cloudcoach.weekly.viewmodel.WeekDetailViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the three view callbacks so the view model can report load, update and delete results
 * to this screen.
 */
class WeekTaskDetailActivity : BaseActivity(), LoadItemView<TaskDetail>, DelView, UpdateView {
    override fun onUpdateSuccess(msg: Any?) {
        // A successful update reloads the task so the screen shows the changed data.
        startLoad()
    }

    override fun onUpdateFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onDelSuccess(msg: Any?) {
        // After a delete the task no longer exists, so the screen closes.
        this.finish()
    }

    override fun onDelFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * The same fragment instance is placed into the layout in `initView` and later receives data
     * in `loadComplete`.
     */
    private val weekTaskDetailFragment by lazy {
        WeekTaskDetailFragment()
    }

    private val viewModel: WeekDetailViewModel by lazy {
        WeekDetailViewModel(this)
    }

    private val bottomDialog: CommBottomDialog by lazy {
        CommBottomDialog(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_week_task_detail_activity
    }

    /**
     * Stays null when the intent has no extras, and `loadData` then receives null.
     */
    private var taskId: String? = null

    /**
     * Both flags are compared with the string "1". A null task hides the edit menu and the
     * conversion button and passes null to the fragment.
     */
    override fun loadComplete(t: TaskDetail?) {
        taskDetail = t
        this.getDetailFragment().setDetail(t)
        if (t?.save_task == "1") {
            findViewById<ClickImageView>(R.id.menu)?.visibility = View.VISIBLE
        } else {
            findViewById<ClickImageView>(R.id.menu)?.visibility = View.GONE
        }
        if (t?.transform_task == "1") {
            findViewById<NormalTextView>(R.id.agreeButton)?.visibility = View.VISIBLE
        } else {
            findViewById<NormalTextView>(R.id.agreeButton)?.visibility = View.GONE
        }
        // The status view is switched to success only after the buttons have their visibility.
        findViewById<StatusView>(R.id.statusView)?.onSuccess()
    }

    override fun loadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
        AppManager.showCommDialogMessage(this,msg)
    }

    /**
     * 任务详情
     */
    private var taskDetail: TaskDetail? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView)?.bindView(this)
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar)?.text = "任务信息详情"
        findViewById<ClickImageView>(R.id.menu)?.setImageResource(R.mipmap.ch_client_detail_edit)
        findViewById<ClickImageView>(R.id.menu)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.WEEK_TASK_ID, taskId)
            bundle.putSerializable(Constants.WEEK_TASK, taskDetail)
            ActivityUtils.startActivity(bundle, WeekTaskEditActivity::class.java, 0, 0)
        }

        // Each click clears the reused bottom dialog before adding items, so entries do not pile
        // up across clicks.
        findViewById<NormalTextView>(R.id.agreeButton).setOnClickListener {
            bottomDialog.setTitle("选择转换方式")
            bottomDialog.clear()
            // Converting to a schedule passes a `ScheduleDetail` built from the current task.
            bottomDialog.addItem("转换日程") {
                bottomDialog.dismiss()
                val bundle=Bundle()
                bundle.putSerializable(Constants.SCHEDULE,toScheduleDetail())
                ActivityUtils.startActivity(bundle, TaskToScheduleActivity::class.java, 0, 0)
            }
            bottomDialog.addItem("转换拜访") {
                bottomDialog.dismiss()
                // Three cases: with no projects the visit opens with whatever the `related*`
                // fields already hold (empty strings at first, or an earlier choice). With more
                // than one project a chooser opens. With exactly one, that project is used
                // directly.
                if (taskDetail?.project_list.isNullOrEmpty()) {
                    goToVisitActivity()
                } else if (taskDetail?.project_list!!.size > 1) {
                    gotoVisitDialog()
                } else {
                    val item = taskDetail?.project_list!![0]
                    relatedProName =item.project_name
                    relatedProId = item.project_id
                    relatedClientId = item.client_id
                    relatedClientName = item.client_name
                    goToVisitActivity()
                }
            }
            bottomDialog.show()
        }

        // `taskId` must be read before `startLoad`, which sends it to the view model.
        if (intent != null && intent.extras != null) {
            taskId=intent.extras!!.getString(Constants.ID)
        }
        // The fragment is placed before loading starts, so `setDetail` has a target when results
        // arrive.
        replaceFragment(R.id.fragmentLayout, this.getDetailFragment())
        startLoad()
    }

    private fun goToVisitActivity(){
        val bundle = Bundle()
        bundle.putSerializable(Constants.VISIT, toVisitDetail())
        // This uses the loaded task's own `id`, not the `taskId` from the intent.
        bundle.putSerializable(Constants.WEEK_TASK_ID, taskDetail?.id)
        ActivityUtils.startActivity(bundle, TaskToVisitActivity::class.java, 0, 0)
    }

    /**
     * Copies the task's text, client, project and contact fields. `begin_time` is the current time
     * in milliseconds as a string, while `end_time` keeps the task's end. Visibility and reminder
     * fields get fixed values.
     */
    private fun toScheduleDetail():ScheduleDetail{
        val schedule =ScheduleDetail()
        schedule.title=taskDetail?.title
        schedule.more=taskDetail?.content
        schedule.client_id=taskDetail?.client_id
        schedule.pro_id=taskDetail?.pro_id
        schedule.contact_ids=taskDetail?.contact_ids
        schedule.client_name=taskDetail?.client_name
        schedule.pro_name=taskDetail?.pro_name
        schedule.contact_name=taskDetail?.contact_name
        schedule.begin_time=System.currentTimeMillis().toString()
        schedule.end_time=taskDetail?.end_time
        schedule.priv_type= "2"
        schedule.priv_name="仅相关人员"
        schedule.ahead_time="0"
        schedule.task_id=taskId
        return schedule
    }

    /**
     * 待生成拜访信息
     */
    val visitEditInfoEntity = VisitEditInfoEntity()

    private fun toVisitDetail(): VisitEditInfoEntity {
        visitEditInfoEntity.project_id = relatedProId
        visitEditInfoEntity.project_name = relatedProName
        visitEditInfoEntity.client_id = relatedClientId
        visitEditInfoEntity.client_name = relatedClientName
        visitEditInfoEntity.contactList.clear()
        // At most one contact is added, using `contact_name` as the name and `contact_ids` as the
        // id. A null or empty name leaves the list empty.
        if (taskDetail?.contact_name?.isNotEmpty() == true) {
            val member = Member()
            member.name = taskDetail?.contact_name
            member.id = taskDetail?.contact_ids
            visitEditInfoEntity.contactList.add(member)
        }
        // The visit date is taken from the task's end time.
        visitEditInfoEntity.visit_date = taskDetail?.end_time
        return visitEditInfoEntity
    }

    fun getDetailFragment(): WeekTaskDetailFragment {
        return weekTaskDetailFragment
    }

    /**
     * Shows the loading state first. The result then arrives through `loadComplete` or `loadFail`.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.loadData(taskId)
    }

    /**
     * An external refresh event reloads the task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnTaskDetailRefresh(result: Event.OnTaksDetailRefresh) {
        startLoad()
    }

    /**
     * A finished conversion to a visit closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnTaskToVisitSuccess(result: Event.OnTaskToVisitSuccess) {
        finish()
    }

    /**
     * A finished conversion to a schedule also closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnTaskToScheduleSuccess(result: Event.OnTaskToScheduleSuccess) {
        finish()
    }

    private fun gotoVisitDialog() {
        val builder: MaterialDialog.Builder = MaterialDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.ch_task_detail_goto_visit_view, null)
        view?.findViewById<NormalTextView>(R.id.msgTitle)

        val projectListView = view?.findViewById<RecyclerView>(R.id.projectList)

        val dismissView = view?.findViewById<TextView>(R.id.dismissDialog)
        val gotoVisitView = view?.findViewById<TextView>(R.id.gotoVisitButton)

        projectListView?.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        projectListView?.adapter = adapter
        // The adapter is created once, and `selectedPosition` is only changed by an item click. A
        // choice made in an earlier opening of this dialog therefore stays selected.
        adapter.setDataList(taskDetail?.project_list)
        builder.customView(view, false)
        // The dialog is not cancelable, so only its two buttons close it.
        builder.cancelable(false)

        val dialog = builder.show()

        dismissView?.setOnClickListener {
            dialog.dismiss()
        }

        gotoVisitView?.setOnClickListener {
            if (!adapter.dataList.isNullOrEmpty()) {
                // `getOrElse` falls back to the first project when the stored position is out of
                // range. For example, a stored position of 2 with a new list of two items picks
                // item 0.
                val item = adapter.dataList!!.getOrElse(adapter.selectedPosition) { adapter.dataList!![0] }
                relatedProName = item.project_name
                relatedProId = item.project_id
                relatedClientId = item.client_id
                relatedClientName = item.client_name
            }
            // The visit opens even with an empty list, using the `related*` values already held.
            goToVisitActivity()
            dialog.dismiss()
        }
    }

    /**
     * One adapter instance serves every opening of the chooser dialog.
     */
    private val adapter by lazy {
        Adapter(this)
    }

    /**
     * 待转拜访相关
     */
    var relatedProId: String? = ""
    /**
     * These fields and `relatedProId` carry the chosen project and client into `toVisitDetail`.
     * They start as empty strings and keep the last choice until it is overwritten.
     */
    var relatedProName: String? = ""
    var relatedClientId: String? = ""
    var relatedClientName: String? = ""

    /**
     * Single-choice list of the task's projects, marking the row at `selectedPosition` with the
     * checked icon.
     */
    class Adapter(context: Context) : BaseAdapter<TaskDetail.ProjectItem>(context) {
        /**
         * Starts at 0, so the first project is preselected. The private setter leaves the item
         * click as the only code that changes it.
         */
        var selectedPosition: Int = 0
            private set

        override fun getLayoutId(): Int {
            return R.layout.ch_task_detail_contact_belong_project_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
            val viewHolder = viewHolder as ViewHolder

            val item = dataList?.get(position)
            viewHolder.textName?.text = item?.project_name
            if (selectedPosition == position) {
                viewHolder.checkbox?.setImageResource(getCheckResId())
            } else {
                viewHolder.checkbox?.setImageResource(getUnCheckResId())
            }
            viewHolder.itemLayout?.setOnClickListener {
                // After recording the click, every row is rebound, so only the newly chosen row
                // shows the checked icon.
                selectedPosition = position
                notifyDataSetChanged()
            }
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }
    }

    /**
     * Each view is looked up once per row view and may be null, which the bind code handles with
     * safe calls.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var itemLayout: LinearLayout? = itemView.findViewById(R.id.itemLayout)
        var checkbox: ImageView? = itemView.findViewById(R.id.checkbox)
        var textName: TextView? = itemView.findViewById(R.id.text_name)
    }

}
