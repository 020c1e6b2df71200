/*
 * Lists the plan types loaded for a project and a set of members, and returns the tapped one to
 * the calling screen as an activity result. initView reads the launch extras first, then wires the
 * status view, the list and the click handler, and only then calls startLoad, so the view model
 * request carries the project id and the member list. The view model reports back through
 * refreshComplete or refreshFail, which switch the status view and fill the adapter.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.cb.ratingbar.CBRatingBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPlanTypeViewModel
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_select_plan_type_activity.*

class ProjectSelectPlanTypeActivity : BaseActivity(), Loading, RefreshListView<ProjectPlanTypeBean> {

    // Stays null when the launch intent has no DATA_KEY extra, and is then passed to the view
    // model as null.
    private var peopleList: ArrayList<Member>? = null

    private var projectId: String? = null
    // Created on first use in startLoad, with the activity itself as the callback target through
    // the Loading and RefreshListView interfaces.
    private val viewModel: ProjectPlanTypeViewModel by lazy {
        ProjectPlanTypeViewModel(this)
    }
    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    override fun refreshComplete(list: MutableList<ProjectPlanTypeBean>?) {
        onLoadDataSuccess(list)
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
    }

    // An empty list shows the empty state and leaves the adapter untouched. A null list is not
    // treated as empty: t?.isEmpty() yields null, which is not true, so the success state is shown
    // and the adapter receives null.
    private fun onLoadDataSuccess(t: MutableList<ProjectPlanTypeBean>?) {
        if (t?.isEmpty() == true) {
            statusView.onEmpty()
            return
        }
        statusView.onSuccess()
        adapter.setDataList(t)
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData(
            projectId = this.projectId,
            peopleList = peopleList
        )
    }

    // getData must run first so that startLoad, called at the end of this method, sees projectId
    // and peopleList.
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        statusView.bindView(this)
        listView.adapter = adapter
        val manager = LinearLayoutManager(this)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "选择行动类型"
        // Clears every compound drawable on the right title button, so it shows no icon on this
        // screen.
        rightButton.setCompoundDrawables(null, null, null, null);
        listView.layoutManager = manager
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val bean = adapter.getDataList()?.get(position)
                val intent = Intent()
                val bundle = Bundle()
                // The chosen bean travels as a Serializable extra with RESULT_OK, so the caller
                // reads it back under the same key.
                bundle.putSerializable(Constants.SELECT_DATA_KEY, bean)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()

            }

        })
        startLoad()
    }

    private fun getData() {
        // Both extras are optional, and a missing one leaves its field null.
        projectId = intent.extras?.getString(Constants.PROJECT_ID)
        val data = intent.extras?.getSerializable(Constants.DATA_KEY)
        if (data != null) {
            // The cast only checks that the extra is an ArrayList; the element type is not checked
            // at runtime.
            peopleList = data as ArrayList<Member>
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_plan_type_activity
    }


    class Adapter(context: Context) : BaseAdapter<ProjectPlanTypeBean>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_project_plan_type_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val bean = dataList?.get(position)
            val viewHolder = holder as ViewHolder
            viewHolder.textName?.text = bean?.getName()
            // The star rating falls back to 0 when the row has no bean.
            viewHolder.startProces?.setStarProgress(bean?.getStar() ?: 0f)
            // Icon by plan type id; unknown ids fall back to the regular chat icon
            when (bean?.getId()) {
                "238" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_regular_chat)
                "239" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_solutions_present)
                "240" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_product_demonstration)
                "241" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_commercial_activity)
                "242" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_requirement_investigation)
                "243" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_boilerplate_visit)
                "244" -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_skills_exchange)
                else -> viewHolder.planTypeIcon?.setImageResource(R.mipmap.ch_project_action_regular_chat)
            }
        }

    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var planTypeIcon: ImageView? = null
        var textName: TextView? = null
        var startProces: CBRatingBar? = null

        /**
         * Views are looked up once when the holder is created, so binding only sets values; a
         * missing id leaves its field null, and the safe calls in onBindViewHolder then skip it.
         */
        init {
            planTypeIcon = itemView.findViewById(R.id.planTypeIcon)
            textName = itemView.findViewById(R.id.textName)
            startProces = itemView.findViewById(R.id.startProces)
        }

    }
}
