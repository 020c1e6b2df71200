/*
 * A full-screen dialog that shows a grid of "add" shortcuts filtered by the current user's
 * permissions, where each tile dismisses the dialog and opens a creation screen. On show(),
 * permissions are fetched on a background thread and copied into authData. The matching action
 * keys are then built on the main thread and handed to the grid adapter, whose bind step maps each
 * key to an icon, a caption and a target activity. The CoachView callbacks drive a separate
 * project-picking flow: after a passed time check the view model loads projects, and choosing one
 * from a picker opens CreateCoachActivity.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity
import com.dalrerel.cloudcoach.coach.activity.CreateCoachActivity
import com.dalrerel.cloudcoach.coach.view.CoachView
import com.dalrerel.cloudcoach.coach.viewmodel.CoachListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.ProjectItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.contact.activity.ContactAddActivity
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.project.activity.ProjectAddActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.umeng.analytics.MobclickAgent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class MainAddDialog : Dialog, CoachView {

    /**
     * Action keys stored in the adapter's list; bind and click handling both switch on these same
     * strings, so a key without a branch would show an empty tile that does nothing.
     */
    companion object {
        const val ADD_VISIIT = "addVisit"
        const val ADD_SCHEDULE = "addSchedule"
        const val ADD_FOLLOWUP = "addFollowup"
        const val ADD_CONTACT = "addContact"
        const val ADD_CUSTOMER = "addCustomer"
        const val ADD_PROJECT = "addProject"
        const val ADD_COACH = "addCoach"
    }

    /**
     * Context received by the constructors through init; used for inflating the layout and as the
     * target of analytics events.
     */
    private var contexts: Context? = null

    /**
     * Assigned in onCreate, so it is null until the dialog has been created.
     */
    private var holder: ViewHolder? = null

    private var listViewModel: CoachListViewModel? = null

    /**
     * Permission keys from the last show(); only key presence is checked, never the values.
     */
    private var authData: HashMap<String, String> = HashMap()

    /**
     * A null message is shown as an empty body rather than failing.
     */
    override fun onProjectListFail(msg: String?) {
        MaterialDialog.Builder(context).title("提示信息").content(msg ?: "").positiveText("我知道了").build()
                .show()
    }

    /**
     * The project list is loaded only after the time check passes.
     */
    override fun onCheckTimePass() {
        listViewModel?.loadProject()
    }

    override fun onCheckTimeFail(msg: String?) {
        MaterialDialog.Builder(context).title("提示信息").content(msg ?: "").positiveText("我知道了").build()
                .show()
    }

    override fun onProjectListSuccess(list: MutableList<ProjectItem>?) {
        // Names are added in list order, so a picker position indexes the same entry in list; a
        // null item or name becomes an empty row.
        val items = ArrayList<String>()
        list?.forEach {
            items.add(it?.pro_name ?: "")
        }
        MaterialDialog.Builder(context).title("请选择项目").items(items)
                .itemsCallback { dialog, itemView, position, text ->
                    val item = list?.get(position)
                    val bundle = Bundle()
                    bundle.putString(Constants.PROJECT_ID, item?.project_id)
                    bundle.putString(Constants.COACH_ID, "0")
                    bundle.putString(Constants.COACH_STATUS, "0")
                    bundle.putString(Constants.PROJECT_NAME, item?.pro_name)
                    ActivityUtils.startActivity(bundle, CreateCoachActivity::class.java, 0, 0)
                }
                .negativeText("取消")
                .positiveText("确定")
                .build().show()
        // This dialog is dismissed right after the picker is shown, so the picker outlives it; its
        // callback only needs list and a new Bundle.
        dismiss()
    }

    /**
     * Every constructor routes through init so that contexts is always set.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init(context)
    }

    protected constructor(
            context: Context,
            cancelable: Boolean,
            cancelListener: DialogInterface.OnCancelListener
    ) :
            super(context, cancelable, cancelListener) {
        init(context)
    }

    private fun init(context: Context) {
        contexts = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is inflated without a parent and only later installed with setContentView,
        // after its listeners, adapter and animation are wired.
        val rootView = LayoutInflater.from(contexts).inflate(R.layout.main_add_dialog, null)
        holder = ViewHolder(rootView)
        // The view model receives this dialog as its CoachView.
        listViewModel = CoachListViewModel(this)
        holder?.closeButton?.setOnClickListener {
            dismiss()
        }
        // Three columns: for example, five permitted actions lay out as a row of three and a row
        // of two.
        val layoutManager = GridLayoutManager(context, 3)
        holder?.listView?.layoutManager = layoutManager
        holder?.listView?.adapter = adapter
        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.ch_main_dialog_layout_anim)
        holder?.listView?.layoutAnimation = controller
        setContentView(rootView)
        StatusBarUtil.immersive(window)
        // Runs after setContentView because findViewById on a dialog only finds views once content
        // has been set.
        StatusBarUtil.setPaddingSmart(context, findViewById<RelativeLayout>(R.id.rootView))
    }

    /**
     * Created lazily on first access in onCreate, so the dialog's context is ready by then.
     */
    private val adapter: Adapter by lazy {
        Adapter(context)
    }

    override fun show() {
        // Dialog.show creates the dialog first if needed, so holder and adapter exist before the
        // permission result arrives.
        super.show()
        // just(1) only triggers the chain: subscribeOn moves the query in map onto a new thread
        // and observeOn brings the result back to the main thread. A null query result would end
        // the stream with an error, since RxJava forbids null items.
        Observable.just(1)
                .map {
                    val result = AuthManager.getInstance().queryAllAddAuth()
                    // Cleared before refilling so that permissions revoked since the last show do
                    // not linger.
                    authData.clear()
                    if (result != null) {
                        authData.putAll(result)
                    }
                    result
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : RxSubscriber<Map<String, String>>() {
                    override fun _onNext(t: Map<String, String>) {
                        // The order of the checks sets the grid order: follow-up, project,
                        // customer, contact, visit, schedule.
                        val list = ArrayList<String>()
                        // Follow-up permission is asked of AuthManager directly, while every other
                        // action relies only on its key being present in authData.
                        if (AuthManager.getInstance().hasAuth("jurisdiction_follow_add")) {
                            list.add(ADD_FOLLOWUP)
                        }
                        if (authData.containsKey("jurisdiction_project_add")) {
                            list.add(ADD_PROJECT)
                        }
                        if (authData.containsKey("jurisdiction_client_add")) {
                            list.add(ADD_CUSTOMER)
                        }
                        if (authData.containsKey("jurisdiction_contact_add")) {
                            list.add(ADD_CONTACT)
                        }
                        if (authData.containsKey("jurisdiction_visit_add")) {
                            list.add(ADD_VISIIT)
                        }
                        if (authData.containsKey("jurisdiction_schedule_add")) {
                            list.add(ADD_SCHEDULE)
                        }
                        // If no action is permitted, the status view switches to its empty state
                        // instead of showing the grid.
                        if (list.isEmpty()) {
                            holder?.statusView?.onEmpty()
                        } else {
                            adapter.dataList = list
                            holder?.statusView?.onSuccess()
                            // Replays the layout animation so the tiles animate in each time the
                            // list is shown.
                            holder?.listView?.scheduleLayoutAnimation()
                        }
                    }

                    // Query failures are reported in the app's shared message dialog.
                    override fun _onError(msg: String?) {
                        AppManager.showCommDialogMessage(context, msg)
                    }
                })
    }

    /**
     * Holds the dialog's top-level views, looked up once from the inflated layout.
     */
    class ViewHolder(view: View) {
        var closeButton: View? = view.findViewById(R.id.closeButton)
        var listView: RecyclerView? = view.findViewById(R.id.listView)
        var statusView: StatusView? = view.findViewById(R.id.statusView)
    }

    /**
     * An inner class so that its click handlers can dismiss the dialog and use contexts for
     * analytics.
     */
    inner class Adapter(context: Context) : BaseAdapter<String>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ItemHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val item = dataList?.get(position)
            // getViewHolder creates only ItemHolder instances, which is what this cast expects.
            val itemHolder = holder as ItemHolder
            when(item) {
                ADD_PROJECT -> {
                    itemHolder.icoView?.setImageResource(R.mipmap.ch_add_project_ico)
                    itemHolder.captionView?.text = "项目"
                }
                ADD_CUSTOMER -> {
                    itemHolder.icoView?.setImageResource(R.mipmap.ch_add_customer_ico)
                    itemHolder.captionView?.text = "客户"
                }
                ADD_FOLLOWUP -> {
                    itemHolder.icoView?.setImageResource(R.mipmap.ch_add_coach_ico)
                    itemHolder.captionView?.text = "跟进"
                }
                ADD_VISIIT -> {
                    itemHolder.icoView?.setImageResource(R.mipmap.ch_add_visit_ico)
                    itemHolder.captionView?.text = "拜访"
                }
                ADD_CONTACT -> {
                    itemHolder.icoView?.setImageResource(R.mipmap.ch_add_contact_ico)
                    itemHolder.captionView?.text = "联系人"
                }
                ADD_SCHEDULE -> {
                    itemHolder.icoView?.setImageResource(R.mipmap.ch_add_schedule_ico)
                    itemHolder.captionView?.text = "日程"
                }
            }
            // The listener is set again on each bind so that a recycled tile always acts on its
            // current item.
            itemHolder.itemView?.setOnClickListener {
                when(item) {
                    ADD_PROJECT -> {
                        // The dialog is dismissed before the activity starts so that it does not
                        // remain on screen after the user returns.
                        dismiss()
                        ActivityUtils.startActivity(ProjectAddActivity::class.java, 0, 0)
                        MobclickAgent.onEvent(contexts, "projectAdd")
                    }
                    ADD_CUSTOMER -> {
                        dismiss()
                        ActivityUtils.startActivity(ClientAddActivity::class.java, 0, 0)
                        MobclickAgent.onEvent(contexts, "clientAdd")
                    }
                    ADD_FOLLOWUP -> {
                        dismiss()
                        ActivityUtils.startActivity(CommAddFollowupActivity::class.java, 0, 0)
                    }
                    ADD_VISIIT -> {
                        dismiss()
                        ActivityUtils.startActivity(VisitAddActivity::class.java, 0, 0)
                    }
                    ADD_CONTACT -> {
                        dismiss()
                        ActivityUtils.startActivity(ContactAddActivity::class.java, 0, 0)
                        MobclickAgent.onEvent(contexts, "contactAdd")
                    }
                    ADD_SCHEDULE -> {
                        dismiss()
                        // Only the schedule screen is started with an extra Bundle, which is empty
                        // here.
                        ActivityUtils.startActivity(Bundle(), ScheduleAddActivity::class.java, 0, 0)
                    }
                }
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_main_add_dialog_item_layout
        }
    }

    /**
     * Holds one tile's icon and caption views; both are null when itemView is null.
     */
    inner class ItemHolder(itemView: View?) : BaseViewHolder(itemView) {
        var icoView: ImageView? = itemView?.findViewById(R.id.icoView)
        var captionView: TextView? = itemView?.findViewById(R.id.captionView)
    }
}
