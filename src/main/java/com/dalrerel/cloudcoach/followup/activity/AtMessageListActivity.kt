/*
 * Shows a paged list of messages that mention the user and opens the record each one points to.
 * ShareMessageViewModel loads pages and reports back through the PageView callbacks, which fill
 * the adapter and set the status view. Tapping a row stores it in selectItem before calling
 * editeMessage. When loadSucessComplete then fires, the stored row is marked read on the spot and
 * a screen is chosen from its rel_id2 and type. selectItem is the only state shared between the
 * row click and that callback.
 */
package com.dalrerel.cloudcoach.followup.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity
import com.dalrerel.cloudcoach.clue.activity.ClueDetailActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.activity.ContactFollowupRecordActivity
import com.dalrerel.cloudcoach.followup.viewmodel.ShareMessageViewModel
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectMessageEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_schedule_message_list_activity.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements PageView and LoadSucessView so the view model can report list pages and message edits
 * back to this screen.
 */
class AtMessageListActivity : BaseActivity(),PageView<ProjectMessageEntity.ListEntity>,LoadSucessView{     //客户跟进_At我的
    /**
     * Last tapped row; null until the first tap, and overwritten by each later tap.
     */
    private var selectItem: ProjectMessageEntity.ListEntity? = null
    private val viewModel: ShareMessageViewModel by lazy {
        // The view model is handed this activity, so its results come back through the overridden
        // callbacks below.
        ShareMessageViewModel(this)
    }
    private val adapter by lazy {
        Adapter(this)
    }

    override fun loadSucessComplete(message: String?) {
        //修改本地数据
        var tmpEntity=selectItem
        tmpEntity?.status="2"
        tmpEntity?.status_text="已读"
        adapter.notifyDataSetChanged()

        // When rel_id2 is "0", the target screen is picked from type; any other value opens a
        // follow detail by rel_id2. A type outside the four below opens nothing, and only the
        // local read mark is applied.
        if(tmpEntity?.rel_id2=="0") {
            //跳转联系人跟进列表
            if(tmpEntity?.type=="followup_contact_send_message"){
                val bundle = Bundle().apply {
                    putString(Constants.CONTACT_ID, tmpEntity?.rel_id)
                    putString(Constants.CONTACT_NAME, tmpEntity?.contact_name)
                    putString(Constants.CLIENT_ID, tmpEntity?.client_id)
                }
                // The contact screen gets the contact id, name and client id, and opens with no
                // transition animation.
                ActivityUtils.startActivity(bundle, ContactFollowupRecordActivity::class.java, 0, 0)
            }
            else if(tmpEntity?.type=="followup_clue_send_message"){
                val bundle = Bundle().apply {
                    // rel_id goes in as a Serializable under ID, and the detail screen is asked to
                    // show its follow-up section.
                    putSerializable(Constants.ID, tmpEntity?.rel_id)
                    putBoolean(Constants.SHOW_CLIENT_FOLLOWUP, true)
                }
                ActivityUtils.startActivity(
                    bundle,
                    ClueDetailActivity::class.java,
                    R.anim.in_from_right,
                    R.anim.out_to_left)

            }
            else if(tmpEntity?.type=="followup_client_send_message"){
                val bundle = Bundle().apply {
                    putSerializable(Constants.ID, tmpEntity?.rel_id)
                    putBoolean(Constants.SHOW_CLIENT_FOLLOWUP, true)
                }
                ActivityUtils.startActivity(
                    bundle,
                    ClientDetailActivity::class.java,
                    0, 0)
            }
            //项目详情联系人跟进记录
            else if(tmpEntity?.type=="followup_project_send_message") {
                AppManager.gotoProjectDetailShowFollow(
                    this, tmpEntity?.rel_id
                )
            }
        }
        else
        {
            // If the row or its rel_id2 is null, an empty string is passed.
            IntentUtils.startViewFollowDetail(this, tmpEntity?.rel_id2?:"")
        }
    }

    override fun loadFail(message: String?) {
        AppManager.showCommDialogMessage(this,message)
    }

    override fun loadPushComplete(message: String?) {

    }

    override fun loadDepartSuccess(list: List<ProjectMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    /**
     * Reloads the first page when the activity is brought back with a new intent. Unlike
     * startLoad, it does not show the loading state first.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        refresh()
    }

    override fun onNextPageSuccess(list: List<ProjectMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore(true)
        // New rows are appended to the existing list; a null page adds nothing but still redraws.
        list?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onUpPageSuccess(list: List<ProjectMessageEntity.ListEntity>?) {
    }

    override fun onFirstPageSuccess(list: List<ProjectMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        // The first page replaces the whole list, and the status view switches to empty when it
        // has no rows.
        adapter.dataList = list
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun onFail(message: String?) {
        // Both the refresh and the load-more indicators are closed as failed, because the failure
        // could come from either request.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, message)
    }

    private fun refresh() {
        viewModel.firstPage()
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_message_list_activity
    }

    override fun onLoadFail(message: String?) {
        TODO("Not yet implemented")
    }

    override fun initView(savedInstanceState: Bundle?) {
        //返回
        backButton.visibility=View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        // Pull-to-refresh reloads page one, and loading more asks the view model for the next
        // page.
        titleBar.text = "@我的"
        refreshLayout.setOnRefreshListener { refresh() }
        refreshLayout.setOnLoadMoreListener { viewModel.nextPage() }
        // Adds a divider of thickness 2 in the line color between rows.
        listView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                2,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        listView?.layoutManager = layoutManager


        listView.adapter = adapter
        startLoad()
    }


    override fun startLoad() {
        // Shows the loading state before the first page is requested; the page callbacks replace
        // it.
        statusView.onLoad()
        viewModel.firstPage()
    }

    /**
     * Looks up the content, date and status views once per holder.
     */
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = null
        var textDate: TextView?=null
        var textStatus: TextView?=null
        init {
            textContent = itemView.findViewById(R.id.textContent)
            textDate = itemView.findViewById(R.id.textDate)
            textStatus = itemView.findViewById(R.id.textStatus)
        }
    }

    inner class Adapter(context: Context) : com.dalrerel.cloudcoach.comm.adapter.BaseAdapter<ProjectMessageEntity.ListEntity>(
        context
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return getNormalViewHolder(parent)
        }

        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            val view: View = inflater.inflate(R.layout.ch_res_message_item_layout, parent, false)

            return getViewHolder(view)
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_res_message_item_layout
        }

        /**
         * Fills a row with the text, formatted time and status, colors the status red for unread
         * ("1") and green otherwise, and sets up the tap that starts the read-and-open flow.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val entity = dataList?.get(position)
            (holder as CommViewHolder).textContent?.text=entity?.text
            // inputtime is a numeric string read as a Long.
            var tmpTimeStamp=(entity?.inputtime?.toLong())
            //日期格式化
            holder.textDate?.text=getTimeDate(tmpTimeStamp!!)
            holder.textStatus?.text=entity?.status_text
            if(entity?.status=="1")
                holder.textStatus?.setTextColor(Color.parseColor("#ff0000"))
            else
                holder.textStatus?.setTextColor(Color.parseColor("#43be5f"))



            holder.itemView.setOnClickListener {
                   // The item is saved before the request because loadSucessComplete later
                   // updates selectItem, and the callback does not say which row it was.
                   selectItem=entity
                   viewModel.editeMessage(entity)
            }
        }
        /**
         * Accepts seconds or milliseconds. A 10-digit value such as 1700000000 is taken as seconds
         * and becomes 1700000000000 ms; a 13-digit value is used as it is. The result is formatted
         * in the device's default time zone.
         */
        private fun getTimeDate(value:Long):String{
           var tmpValue=value
            if(tmpValue.toString().length==10)//秒时间戳
                tmpValue = tmpValue.times(1000);
            var date= Date(tmpValue)
            var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(date)
        }

        /**
         * Adds nothing to CommViewHolder; getViewHolder creates it for every row.
         */
        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)
    }
}
