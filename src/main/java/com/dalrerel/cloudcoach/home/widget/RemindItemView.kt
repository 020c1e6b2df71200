/*
 * Shows a vertical block of reminder entries. The view inflates a layout holding a RecyclerView,
 * and bindData hands the bean's list to an inner adapter that fills one row per entry. Each row's
 * text, and the click action on its textWatch label, depend on the entry's type string. That type
 * routes to task, visit, schedule, project, analysis history or recommendation screens. Subclasses
 * can swap the layout through getLayoutId or the setup through init.
 */
package com.dalrerel.cloudcoach.home.widget

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.model.HomerRmindBean
import com.dalrerel.cloudcoach.home.model.HomerRmindItemBean
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisHistoryDetailActivity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants

import java.util.Objects

open class RemindItemView : LinearLayout {

    /**
     * Holds the last bound bean for subclasses to read, and may be null.
     */
    protected var data: HomerRmindBean? = null

    /**
     * Created on first access, which happens in init during construction.
     */
    private val adapter: ChildItemAdapter by lazy{
        ChildItemAdapter(context)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Runs from every constructor inside the superclass constructor, so an override of this or of
     * getLayoutId runs before the subclass's own properties are initialised. removeAllViews clears
     * any children before the layout is inflated into this view.
     */
    protected open fun init() {
        removeAllViews()
        orientation = VERTICAL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusable(NOT_FOCUSABLE)
        }
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        // The list sits inside the parent's scroll, so it must not scroll itself
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // If the inflated layout has no remindContentList, the safe calls skip the list setup and
        // bound entries are never shown.
        findViewById<RecyclerView>(R.id.remindContentList)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.remindContentList)?.adapter = adapter
    }


    open fun bindData(data: HomerRmindBean?) {
        this.data = data
        // A null bean or a null list is passed straight to the adapter.
        adapter.setDataList(data?.list)
    }


    open fun getLayoutId(): Int {
        return R.layout.ch_home_remind_item_view
    }


    inner class ChildItemAdapter(context: Context) : BaseAdapter<HomerRmindItemBean>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            // Throws NullPointerException if the adapter's list, or the item at this position, is
            // null.
            val bean = Objects.requireNonNull(dataList?.get(position)) as HomerRmindItemBean
            if (bean.type == "recommend") {
                viewHolder.title?.text = bean.title
                viewHolder.content?.text = bean.content
            } else {
                viewHolder.title?.text = bean.title
                // Other types show the due text and the target joined by two spaces, so A and B
                // give "A  B".
                viewHolder.content?.text = "${bean.overtime_date}  ${bean.action_target}"
            }

            // Set visible on every bind because holders are recycled, and a previous recommend row
            // may have hidden the label.
            viewHolder.textWatch?.visibility = View.VISIBLE
            // Each branch replaces the listener left by an earlier binding of this holder. Unknown
            // types get a no-op listener for the same reason.
            when (bean.type) {
                "task" -> viewHolder.textWatch?.setOnClickListener {
                    AppManager.gotoTaskDetail(bean.task_id)
                }
                "source_events" -> viewHolder.textWatch?.setOnClickListener {
                    AppManager.gotoVisitDetail(bean.visit_id)
                }
                "schedule" -> viewHolder.textWatch?.setOnClickListener {
                    AppManager.gotoScheduleDetail(bean.schedule_id)
                }
                "project" -> viewHolder.textWatch?.setOnClickListener {
                    AppManager.gotoProjectDetail(bean.project_id)
                }
                "project_analyse" -> viewHolder.textWatch?.setOnClickListener {
                    // Builds a ProjectDetailBean from the project id, name and logic id, and
                    // passes it in the extras under Constants.DATA_KEY.
                    val bundle = Bundle()
                    val projectDetailBean = ProjectDetailBean()
                    projectDetailBean.id = bean.project_id
                    projectDetailBean.name = bean.pro_name
                    projectDetailBean.pro_anaylse_logic_id = bean.logic_id
                    bundle.putSerializable(Constants.DATA_KEY, projectDetailBean)
                    ActivityUtils.startActivity(bundle, ProjectAnalysisHistoryDetailActivity::class.java, 0, 0)
                }
                "recommend" -> {
                    // Recommend rows hide the label, so their listener cannot be reached by a tap
                    // until the holder is rebound.
                    viewHolder.textWatch?.visibility = View.GONE
                    viewHolder.textWatch?.setOnClickListener {
                        AppManager.gotoRecommendList()
                    }
                }
                else -> viewHolder.textWatch?.setOnClickListener { }
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_home_remind_chlid_item
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The title id comes from the com.necer R class, so the row layout must use that id or
         * title stays null.
         */
        internal var title: TextView? = itemView.findViewById(com.necer.R.id.title)
        internal var content: TextView? = itemView.findViewById(R.id.content)
        internal var textWatch: TextView? = itemView.findViewById(R.id.textWatch)
    }
}
