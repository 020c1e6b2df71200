/*
 * Shows the detail page for one activity, whose id comes from the launching intent's extras.
 * initView reads that id, wires the buttons and two non-scrolling lists, then calls startLoad. The
 * view model reports back through loadComplete or loadFail, and after a delete through
 * onDelSuccess or onDelFail. loadComplete fills the field rows, the participant grid and the link
 * list, and shows the edit, delete and add-link buttons only when the matching server flag equals
 * "1". Two EventBus handlers reload the page by calling startLoad again.
 */
package com.dalrerel.cloudcoach.act.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.model.ActDetailEntity
import com.dalrerel.cloudcoach.act.model.ActLinkDataEntity
import com.dalrerel.cloudcoach.act.viewmodel.ActDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.LargeTextView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import kotlinx.android.synthetic.main.ch_act_detail_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements LoadItemView and DelView so the view model can report load and delete results to this
 * screen.
 */
class ActDetailActivity : BaseActivity(), LoadItemView<ActDetailEntity>, DelView {
    /**
     * Stays null when the launching intent has no Constants.ID extra; it is still passed unchanged
     * to loadDetail and deleteAct.
     */
    private var actId: String? = null
    /**
     * Created on first use, which is normally the startLoad call at the end of initView.
     */
    private val actDetailViewModel by lazy { ActDetailViewModel(this) }
    private val joinedAdapter by lazy { ProjectSelectedMemberAdapter(this) }  //  已参与的列表
    override fun getLayoutId(): Int = R.layout.ch_act_detail_activity
    /**
     * Closes the screen once the delete succeeds, since the activity it showed no longer exists.
     */
    override fun onDelSuccess(t: Any?) {
        finish()
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this@ActDetailActivity, t)
    }

    /**
     * Clears detailBodyView before adding rows, so a reload after a refresh event does not stack a
     * second copy of the fields. When t is null, both lists get null data and none of the
     * permission flags match, so all three buttons are hidden.
     */
    override fun loadComplete(t: ActDetailEntity?) {
        statusView.onSuccess()
        val nameView = findViewById<NormalTextView>(R.id.textNameView)
        nameView.text = t?.activityname  //  设置标题名称
        detailBodyView.clear()


        t?.field?.forEach {
            val entity = FieldDescEntity()
            // The caption ends with a full-width colon, so a field named "Budget" shows as
            // "Budget：", and every row is added as plain text.
            entity.filedCaption = "${it.name}："
            entity.ext.showValue = it.value
            entity.filedName = it.type
            entity.filedType = "text"
            detailBodyView.addItem(entity)
        }      //  下面详细信息
        joinedAdapter.setDataList(t?.memberList)    //  已参与的列表
        adapter.setDataList(t?.linkData?.list)           //  获客链接
        // Each flag must be exactly the string "1". Any other value, including null, sets the
        // button to GONE, which also frees its space.
        if (t?.save_auth == "1") {
            editButton.visibility = View.VISIBLE
        } else {
            editButton.visibility = View.GONE
        }
        if (t?.del_auth == "1") {
            rightButton.visibility = View.VISIBLE
        } else {
            rightButton.visibility = View.GONE
        }
        if (t?.add_link == "1") {
            addGetClientLink.visibility = View.VISIBLE
        } else {
            addGetClientLink.visibility = View.GONE
        }
    }

    /**
     * Marks the status view as failed and shows the server's message in a dialog.
     */
    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this@ActDetailActivity, t)
    }

    //  获客链接 适配器
    private val adapter by lazy { Adapter(this) }

    /**
     * getData must run before startLoad because loadDetail reads actId.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        titleBar.text = "活动详情"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        // The delete and edit buttons start INVISIBLE and only become visible once loadComplete
        // has checked the permission flags.
        rightButton.visibility = View.INVISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "删除"
        // The activity is deleted only after the user confirms, and the result comes back through
        // onDelSuccess or onDelFail.
        rightButton.setOnClickListener { v ->
            MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("删除后该活动及相关的获客链接和内容将全部丢失，确定要删除当前获客链接吗？")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        actDetailViewModel.deleteAct(actId)
                    }
                    .negativeText("取消")
                    .show()
        }
        editButton.visibility = View.INVISIBLE
        // Opens the editor with the activity id under Constants.ID. This page reloads only if an
        // OnActDetailRefresh event arrives later.
        editButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, actId)
            ActivityUtils.startActivity(bundle, EditActActivity::class.java, 0, 0)
        }       //  编辑按钮, 点击了的

        addGetClientLink.setOnClickListener {  //  添加获客链接
            val bundle = Bundle()
            // The new-link screen receives the id under Constants.ACT_ID, not Constants.ID.
            bundle.putString(Constants.ACT_ID, actId)
            ActivityUtils.startActivity(bundle, GetClientLinkAddActivity::class.java, 0, 0)
        }

        // A five-column grid with vertical scrolling disabled and auto-measure enabled, so it lays
        // out every participant at full height instead of scrolling on its own.
        val joinedManager = object : GridLayoutManager(this@ActDetailActivity, 5) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }   //  已参与的布局管理器

        //  获客链接 布局管理器
        val linkManager = object : LinearLayoutManager(this@ActDetailActivity) {
            // The link list uses the same non-scrolling, auto-measured setup as the participant
            // grid.
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        joinedUserListView?.layoutManager=joinedManager
        linkListView.layoutManager = linkManager
        joinedUserListView.adapter = joinedAdapter          //  已参与的适配器
        linkListView.adapter = adapter
        // The participant grid is read-only, and its item listener deliberately ignores add,
        // delete and avatar clicks.
        joinedAdapter.canEdit = false
        joinedAdapter.canDel = false
        joinedAdapter?.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onAddClick() {
            }

            override fun onDelComplete() {
            }

            override fun onHeadClick(id: String) {
            }
        })
        linkListView?.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(this, R.color.line_color)))
        // Starts the grid with an empty list, so nothing shows until loadComplete supplies
        // members.
        joinedAdapter.setDataList(arrayListOf<Member>())
        startLoad()
    }

    /**
     * Puts the status view into its loading state before each request. It runs from initView and
     * from both refresh events.
     */
    override fun startLoad() {
        statusView.onLoad()
        actDetailViewModel.loadDetail(actId)
    }

    private fun getData() {
        actId = intent.extras?.getString(Constants.ID)
    }

    /**
     * Both handlers run on the main thread, because startLoad changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnGetClientLinkDetailRefresh(event: Event.OnGetClientLinkDetailRefresh) {
        startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnActDetailRefresh(event: Event.OnActDetailRefresh) {
        startLoad()
    }

    /**
     * An inner class, so item clicks can read the enclosing actId.
     */
    inner class Adapter(context: Context) : BaseAdapter<ActLinkDataEntity.ListEntity>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder = ViewHolder(itemView)

        override fun onBindViewHolder(holder1: BaseViewHolder, position: Int) {
            val holder = holder1 as ViewHolder
            val item = dataList?.get(position)
            holder.nameView?.text = item?.name
            // A null or empty channel becomes "", so the label then shows only "投放渠道：".
            var putchannel = if (TextUtils.isEmpty(item?.putchannel)) "" else item?.putchannel
            val realname = item?.realname
            val creadate = item?.creadate

            holder.channelView?.text = "投放渠道：" + putchannel
            holder.createTimeView?.text = "创建时间：" + creadate
            holder.createNameView?.text = "创建人：" + realname

            // Opens the link detail with the link's id under Constants.ID and the parent activity
            // id under Constants.ACT_ID.
            holder.itemViewLayout?.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(Constants.ID, item?.id)
                bundle.putString(Constants.ACT_ID, actId)
                ActivityUtils.startActivity(bundle, GetClientLinkDetailActivity::class.java, 0, 0)
            }       //  获客链接的 item 被点击
        }

        override fun getLayoutId(): Int = R.layout.ch_act_link_item_layout
    }

    /**
     * Every view lookup is nullable, so a view missing from the item layout just leaves that field
     * unset.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var nameView: TextView? = itemView.findViewById(R.id.index_name)
        var channelView: TextView? = itemView.findViewById(R.id.channelView)
        var createTimeView: TextView? = itemView.findViewById(R.id.createTimeView)
        var createNameView: TextView? = itemView.findViewById(R.id.createNameView)
        var itemViewLayout: RelativeLayout? = itemView.findViewById(R.id.itemViewLayout)
    }

}
