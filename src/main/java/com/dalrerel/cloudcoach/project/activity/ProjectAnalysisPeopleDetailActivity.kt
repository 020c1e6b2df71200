/*
 * Shows a project's people as bubbles and lists the plan items of the selected person. initView
 * reads the ids from the intent, sets up the list and the bubble view, then asks the view model
 * for the strategy model by projectId and logicId. The result arrives through onLoadSuccess or
 * onLoadFail. A successful model is cached in currData, and setData rebuilds the bubble list off
 * the main thread, marking the person whose id matches roleId, before bindPeopleData fills the
 * views. Picking another bubble changes roleId and rebuilds from the cached model without a new
 * request.
 */
package com.dalrerel.cloudcoach.project.activity

import android.graphics.Color
import android.graphics.Rect
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.liyan.myapplication.RoleBubbleView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.PeopleBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel
import com.dalrerel.cloudcoach.project.view.ProjectAnalysisStrategySuggestView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisStrategySuggestViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.project_analysis_role_detail_acitivity.*

open class ProjectAnalysisPeopleDetailActivity() : BaseActivity(),
    ProjectAnalysisStrategySuggestView, Loading {
    /**
     * 项目id
     */
    protected var projectId: String? = null
    // Sent with projectId to the view model's loadData.
    protected var logicId: String? = null
    // Id of the selected person; setData compares every person id against it, and a bubble click
    // replaces it.
    protected var roleId: String? = null

    /**
     * 当前点击的人
     */
    protected var currPeople: PeopleBean? = null
    // Shown in the title bar.
    protected var projectName: String? = null
    private val viewModel: ProjectAnalysisStrategySuggestViewModel by lazy {
        ProjectAnalysisStrategySuggestViewModel(this)
    }
    private val adapter by lazy {
        Adapter(this)
    }

    // One list is reused across rebuilds: it is cleared and refilled on a background thread, then
    // read on the main thread.
    private var list: ArrayList<RoleBubbleView.ItemData> = arrayListOf()
    override fun onLoadSuccess(t: ProjectAnalysisStrategySuggestModel?) {
        currData = t
        setData(t)
    }

    // Last loaded model, reused when the selection changes so that no reload is needed.
    private var currData: ProjectAnalysisStrategySuggestModel? = null

    private fun setData(t: ProjectAnalysisStrategySuggestModel?) {
        // The bubble list is built on a new thread (subscribeOn) and the views are bound on the
        // main thread. A null model leaves the views unchanged.
        Observable.just(t ?: return).flatMap {
            list.clear()
            t?.people?.forEach { it ->
                RoleBubbleView.ItemData().apply {
                    // The range is max minus min, with a missing min counted as 0. For example,
                    // max 10 and min 2 give 8; a missing max makes areaMax null.
                    areaMax = t.parameter?.circle_color_max?.minus(t?.parameter?.circle_color_min ?: 0f)
                    areaValue = it.circle_size
                    supportMax = t?.parameter?.support_max
                    supportValue = it.circle_support
                    partakeMax = t?.parameter?.engagement_max
                    partakeValue = it.circle_engagement
                    // An exception thrown inside flatMap, such as an unparsable color string,
                    // reaches the error handler and shows the fail state.
                    color = Color.parseColor(it.circle_color)
                    id = it.id
                    // The bubble label is only the first character of the name; a null or empty
                    // name gives an empty label.
                    name = if (it.name.isNullOrEmpty()) {
                        ""
                    } else {
                        it.name?.substring(0, 1)
                    }
                    // Level -1 marks the selected person and 1 marks all others. If no id matches,
                    // currPeople keeps its previous value, because it is never reset.
                    if (it.id == roleId) {
                        currPeople = it

                        level = -1
                    } else {
                        level = 1
                    }
                }.let {
                    list.add(it)
                }

            }
            // Emits the same shared list instance that was just filled.
            Observable.just(list)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe({
                statusView.onSuccess()
                bindPeopleData(t)
            }, {
                onLoadFail(it.message)
            })
    }

    // Open so subclasses can bind differently. Reads currPeople and list as left by setData; the
    // plan list is null when no person is selected.
    protected open fun bindPeopleData(t: ProjectAnalysisStrategySuggestModel?) {

        adapter.dataList = currPeople?.plan
        roleBubbleView.setData(list)
        textName.text = currPeople?.name
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        getData()
        val backButton: ClickImageView = findViewById(R.id.backButton)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = projectName
        // Vertical scrolling is turned off for this list.
        listView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds a gap of the x10 dimension below every item.
                outRect.set(0, 0, 0, resources.getDimension(R.dimen.x10).toInt())
            }
        })
        listView.adapter = adapter
        roleBubbleView.setOnItemClick(object : RoleBubbleView.OnItemClick {
            override fun onItemClick(data: RoleBubbleView.ItemData?) {
                if (roleId == data?.id) {
                    // the selected role was clicked again: open its detail page
                    AppManager.gotoProjectPeopleDetailUnEidt(
                        this@ProjectAnalysisPeopleDetailActivity,
                        roleId,
                        projectId,
                        "0"
                    )
                    return
                }
                // Stores the new selection and rebuilds from the cached model. If nothing has
                // loaded yet, currData is null and setData returns at once.
                roleId = data?.id
                setData(currData)
            }

        })
        // Opens the detail page of the selected person, as a second click on its bubble does.
        textName.setOnClickListener {
            AppManager.gotoProjectPeopleDetailUnEidt(
                this@ProjectAnalysisPeopleDetailActivity,
                roleId,
                projectId,
                "0"
            )
        }
        // Starts the first request once the views are ready.
        loadData()
    }

    private fun loadData() {
        // Shows the loading state before the request is made.
        statusView.onLoad()
        viewModel.loadData(projectId, logicId)
    }

    // Open so subclasses can read other extras; any missing extra leaves its field null.
    open fun getData() {
        val extras = intent.extras
        projectId = extras?.getString(Constants.PROJECT_ID)
        logicId = extras?.getString(Constants.LOGIC_ID)
        roleId = extras?.getString(Constants.ROLE_ID)
        projectName = extras?.getString(Constants.PROJECT_NAME)
    }

    override fun getLayoutId(): Int {
        return R.layout.project_analysis_role_detail_acitivity
    }

    // Binds each plan entry's desc text into the item's titleTv.
    class Adapter(context: Context) : BaseAdapter<PeopleBean.PlanEntity>(context) {

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView);
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analysis_role_plan_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // The base binding runs before this item's text is set.
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val item = dataList?.get(position)
            viewHolder.contentView?.text = item?.desc
        }

        /**
         * Looks up titleTv once when the holder is created.
         */
        class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var contentView: TextView? = null

            init {
                contentView = itemView?.findViewById(R.id.titleTv)
            }
        }
    }

    // The message is not shown; only the fail state is.
    override fun onLoadFail(t: String?) {
        statusView.onFail()
    }

    // Loading callback for the status view bound in initView; it repeats the same request.
    override fun startLoad() {
        loadData()
    }
}
