/*
 * Shows a clue's detail screen as three child fragments switched by a three-tab bar, and runs the
 * actions on the clue: status change, owner change, adding to a group, converting to a client and
 * sending back. The actions go through two view models that take this fragment as their callback
 * target and report through the interface methods it implements. Sending back has two steps:
 * back() loads clue settings, then loadComplete either opens a fixed-recipient dialog or fetches
 * the GongHai type list, which loadGongHaiSuccess shows as a choice dialog. A new owner can arrive
 * as an activity result or as an EventBus event, and both paths ask for confirmation before
 * calling changeOwner.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClueTransformClientActivity
import com.dalrerel.cloudcoach.clue.activity.ClueDetailActivity
import com.dalrerel.cloudcoach.clue.activity.ClueListGroupActivity
import com.dalrerel.cloudcoach.clue.model.ClueDetailEntity
import com.dalrerel.cloudcoach.clue.model.GongHaiTypeEntity
import com.dalrerel.cloudcoach.clue.view.BackView
import com.dalrerel.cloudcoach.clue.view.GongHaiView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.clue.viewmodel.CluesAddViewModel
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements several result-callback interfaces so the view models built with `this` can report
 * back here; the class is open so it can be subclassed.
 */
open class PrivateClueDetailFragment : ClueDetailBaseFragment(),

        LoadItemView<Map<String, Any>>  ,
        ShareItemView<Map<String,Any>>,
        UpdateView,
        GongHaiView,
        BackView {

    /**
     * The three children are created lazily and attached once in initView, all to
     * R.id.clueFragmentContainer; they are then switched by show and hide rather than replaced.
     */
    private val baseDetailBaseInfoFragment by lazy {
        ClueDetailBaseInfoFragment()
    }
    private val followUpRecordFragment by lazy {
        ClueFollowupNewFragment()
    }

    private val otherInfoFragment by lazy {
        ClueDetailOtherInfoFragment()
    }
    /**
     * Built with requireActivity(), so it must only be touched while the fragment is attached; the
     * same instance is reused by every showChangeStatus call.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(requireActivity())
    }
    /**
     * clueId and showClueFollowUp are read in initView, so they must be set before the view is
     * created; clueId defaults to an empty string.
     */
    var clueId: String = ""
    var showClueFollowUp: Boolean? = false
    protected val addViewModel by lazy {CluesAddViewModel(this)}

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Serialises the returned map to JSON with Gson and passes it, with the current clue id, to
     * ClueTransformClientActivity in the Bundle; the two zeros are the enter and exit animation
     * resources.
     */
    override fun refreshShareComplete(t: Map<String, Any>?) {
        val bundle = Bundle()
        val data = Gson().toJson(t)
        bundle.putString(Constants.Companion.ID,detailData?.detail?.clue_id)
        bundle.putString(Constants.Companion.CLUE_DETAIL_MAP,data)
        ActivityUtils.startActivity(bundle, ClueTransformClientActivity::class.java, 0, 0)
    }
    /**
     * Chooses the send-back path from the loaded map. For example, status 0 with
     * basic.is_back_to_adduser 1 opens the fixed-recipient dialog naming the creator, and status 0
     * with any other flag fetches the GongHai type list. Any other status opens the dialog naming
     * member_name. Both flags are compared through toString(), so a number 0 and the text "0"
     * match alike.
     */
    override fun loadComplete(t: Map<String, Any>?) {
         var status = t?.get("send_back_status") as HashMap<*,*>
         var sendBackStatus = status?.get("status")
         var realSendBackName = status?.get("member_name")

        if(sendBackStatus.toString() == "0"){

            var isBackType = detailData?.detail?.basic?.is_back_to_adduser

            if(isBackType.toString() == "1"){
                returnBackDialog("该线索将被退回给线索创建人")
            }else{
                viewModel.loadGongHaiTypeList(detailData?.detail?.clue_id)
            }
        }else{

            returnBackDialog("该线索将被退回给${realSendBackName}")

        }
    }

    /**
     * Besides the base binding, gives the follow-up child the clue id and name, with empty strings
     * when the entity or its fields are null.
     */
    override fun bindData(detailEntity: ClueDetailEntity?) {
        super.bindData(detailEntity)
        followUpRecordFragment.clueId = detailEntity?.detail?.clue_id ?:""
        followUpRecordFragment.clueName = detailEntity?.detail?.basic?.name ?: ""
    }

    /**
     * Reloads the whole detail through the host, but only when the host is a ClueDetailActivity;
     * under any other host a successful update leaves the screen unchanged.
     */
    override fun onUpdateSuccess(t: Any?) {

        if(activity is ClueDetailActivity){
            (activity as ClueDetailActivity).refresh()
        }

    }

    override fun loadGongHaiSuccess(list: List<GongHaiTypeEntity>?) {

        shouBackDialog(list)

    }


    override fun onLoadFail(t: String?) {

        AppManager.showCommDialogMessage(activity, t)

    }

    override fun onUpdateFail(t: String?) {

        AppManager.showCommDialogMessage(activity, t)

    }

    override fun loadFail(t: String?) {


    }


    /**
     * Matched in onActivityResult to recognise the result of the member picker that changeOwner
     * starts.
     */
    companion object{
        /**
         * 选择新负责人的请求码
         */
        const val REQUEST_REPLACE_CODE = 1
    }



    /**
     * Single-choice list for the send-back dialog. gongHaiId holds the id of the row last bound
     * with is_on == 1 or last tapped, and shouBackDialog reads it when the user confirms.
     */
    class  Adapter(context: Context) : BaseAdapter<GongHaiTypeEntity>(context) {

        var gongHaiId = "0"
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_chient_detail_send_back_item
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }

        /**
         * Tapping a row clears is_on on every item, sets it on the tapped one and redraws, so at
         * most one row shows the check icon. Example: with A(is_on 1) and B(is_on 0), tapping B
         * makes A 0 and B 1, and gongHaiId becomes B's id.
         */
        override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

            val viewHolder = viewHolder as ViewHolder
            val entity = dataList?.get(position)
            viewHolder.textName?.setText( entity?.name )

            if (entity?.is_on ==1) {
                viewHolder.checkbox?.setImageResource(getCheckResId())
                // Binding also sets gongHaiId, so an item that arrives already flagged counts as
                // chosen without any tap.
                gongHaiId = entity?.id.toString()
            }else
                viewHolder.checkbox?.setImageResource(getUnCheckResId())
            viewHolder.itemLayout?.setOnClickListener {

                for( item in dataList.orEmpty()){
                    item.is_on = 0
                }
                dataList?.get(position)?.is_on = 1
                gongHaiId = entity?.id.toString()
                notifyDataSetChanged()

            }

        }
    }


    /**
     * Caches the name, check icon and clickable row of one send-back item; each is null if the
     * layout lacks that id.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var textName: TextView? = null
        var checkbox: ImageView? = null
        var itemLayout: LinearLayout? = null
        init {

            textName = itemView?.findViewById(R.id.name)
            checkbox = itemView?.findViewById(R.id.checkbox)
            itemLayout  = itemView?.findViewById(R.id.itemLayout)
        }
    }
    /**
     * Handles status, owner, client-matching, GongHai list and send-back calls, each keyed by the
     * clue id taken from detailData.
     */
    private val viewModel by lazy {
        ClueDetailViewModel(this)
    }

    private val adapter by lazy {
        Adapter(requireActivity())
    }

    /**
     * clear() runs first because the bottom sheet is a single lazy instance reused across calls.
     * Each item dismisses the sheet, then sends its own status code with the clue id to
     * changeStatus.
     */
    fun showChangeStatus(){
        bottomDialog.clear()
        bottomDialog.addItem("无效信息"){

            bottomDialog.dialog?.dismiss()
            viewModel.changeStatus(detailData?.detail?.clue_id, "3")

        }
        bottomDialog.addItem("未跟进"){

            bottomDialog.dialog?.dismiss()
            viewModel.changeStatus(detailData?.detail?.clue_id, "0")

        }

        bottomDialog.addItem("已联系"){

            bottomDialog.dialog?.dismiss()
            viewModel.changeStatus(detailData?.detail?.clue_id, "1")

        }

        bottomDialog.dialog?.show()

    }

    fun clueCorrespondingClient(){
        viewModel.clueCorrespondingClient(detailData?.detail?.clue_id)
    }

    /**
     * Opens the member picker with an empty extras bundle; the chosen member returns in
     * onActivityResult under REQUEST_REPLACE_CODE.
     */
    fun changeOwner(){

        var intent = Intent();
        var bundle = Bundle()
        intent.putExtras(bundle)

        intent.setClass(requireActivity(), SingleSelectMemberActivity::class.java);

        startActivityForResult(intent, REQUEST_REPLACE_CODE);
    }

    /**
     * Starts the send-back flow by loading clue settings through addViewModel; no dialog opens
     * here.
     */
    fun back(){
        addViewModel.loadClueSetting()
    }

    /**
     * Passes the clue id under Constants.ID to the group list screen.
     */
    fun addGroup(){

        var bundle = Bundle()
        bundle.putString(Constants.ID,detailData?.detail?.clue_id)
        ActivityUtils.startActivity(bundle, ClueListGroupActivity::class.java)

    }


    override fun getLayoutId() = R.layout.ch_private_clue_detail_fragment

    /**
     * Registers with EventBus so OnUpdateClue can receive owner-change events. All three children
     * are added before any is shown. Afterwards only the base info is visible, unless
     * showClueFollowUp is true: then the follow-up child is shown and tab 1 is selected, and that
     * tab's listener rebinds it.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        addFragment(R.id.clueFragmentContainer, baseDetailBaseInfoFragment)
        addFragment(R.id.clueFragmentContainer, followUpRecordFragment)
        addFragment(R.id.clueFragmentContainer, otherInfoFragment)
        initTabs()
        showFragment(baseDetailBaseInfoFragment)
        hideFragment(followUpRecordFragment)
        hideFragment(otherInfoFragment)

        if(showClueFollowUp == true){
            showFragment(followUpRecordFragment)
            view?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(1)?.select()

        }
        // The children receive clueId before refresh() starts loading the detail.
        followUpRecordFragment.clueId = clueId
        otherInfoFragment.setId(clueId)
        refresh()
    }

    /**
     * Builds three tabs whose custom views carry their index 0, 1 or 2 as the tag, which the
     * listener reads to pick a child. Tab 0 is tinted green by hand because the listener is
     * attached after the tabs, so no selection callback fires for the first tab.
     */
    private fun initTabs() {
        view?.findViewById<TabLayout>(R.id.tabs)?.setTabMode(TabLayout.MODE_FIXED)
        view?.findViewById<TabLayout>(R.id.tabs)?.setSelectedTabIndicatorColor(resources.getColor(R.color.white))
        val tabs = arrayOf("基本信息", "跟进记录", "操作日志")
        var index = 0
        for (i in tabs) {
            val tab = view?.findViewById<TabLayout>(R.id.tabs)?.newTab()?.setText(i)
            val view = LayoutInflater.from(activity).inflate(R.layout.ch_project_tab_item, null)
            val title = view.findViewById<TextView>(R.id.title)
            val iconView = view.findViewById<ImageView>(R.id.icon)
            view.tag = index
            when (index) {
                0 -> iconView?.setImageResource(R.mipmap.ch_base_info_ico)
                1 -> iconView?.setImageResource(R.mipmap.ch_flowup_ico)
                2 -> iconView?.setImageResource(R.mipmap.ch_option_log)
            }

            title?.text = i
            tab?.customView = view
            // The tab item view shadows the fragment's view here
            this@PrivateClueDetailFragment.view?.findViewById<TabLayout>(R.id.tabs)?.addTab(tab!!)

            if (index == 0) {
                iconView?.setColorFilter(Color.rgb(36, 182, 115), PorterDuff.Mode.SRC_IN);
                title?.setTextColor(Color.rgb(36, 182, 115))
            }
            index++
        }
        view?.findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            // Returns the deselected tab's icon and title to grey.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val title = customView?.findViewById<TextView>(R.id.title)
                val iconView = customView?.findViewById<ImageView>(R.id.icon)
                iconView?.setColorFilter(Color.parseColor("#8a8a8a"), PorterDuff.Mode.SRC_IN);
                title?.setTextColor(Color.parseColor("#8a8a8a"))
            }

            // Tints the chosen tab green and swaps the visible child. Tabs 0 and 1 rebind the
            // current detailData, and tab 2 resets the id and calls startLoad again on every
            // selection.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val title = customView?.findViewById<TextView>(R.id.title)
                val iconView = customView?.findViewById<ImageView>(R.id.icon)
                iconView?.setColorFilter(Color.rgb(36, 182, 115), PorterDuff.Mode.SRC_IN);
                title?.setTextColor(Color.rgb(36, 182, 115))
                val index = customView?.tag as Int
                Log.d("***********", index.toString() + "")
                when (index) {
                    0 -> {
                        showFragment(baseDetailBaseInfoFragment)
                        baseDetailBaseInfoFragment.bindData(detailData)
                    }
                    1 -> {
                        showFragment(followUpRecordFragment)
                        followUpRecordFragment.bindData(detailData)
                    }
                    2 -> {
                        showFragment(otherInfoFragment)
                        otherInfoFragment.setId(clueId)
                        otherInfoFragment.startLoad()
                    }
                }

            }
        })
    }



    /**
     * Inflates a dialog with a reason field and the GongHai type list; the shared adapter receives
     * the new list each time the dialog opens.
     */
    private fun shouBackDialog(list: List<GongHaiTypeEntity>?){

        val inflater = LayoutInflater.from(activity)
        val view: View? = inflater.inflate(R.layout.ch_clue_detail_send_back_view,null)
        val returnReason = view?.findViewById<EditText>(R.id.returnReason)
        val gonghaiList = view?.findViewById<RecyclerView>(R.id.gonghaiList)
        val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
        val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
        gonghaiList?.layoutManager = object : LinearLayoutManager(context){
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        gonghaiList?.adapter = adapter
        // The adapter is a single lazy instance shared by every send-back dialog. gongHaiId
        // is therefore set back to "0" here, so only a bound row or a click in this dialog sets it.
        adapter.gongHaiId = "0"
        adapter.dataList = list

        val customViewDialog =  MaterialDialog.Builder(requireActivity())
                .customView(view!!, false)
                .cancelable(true)
                .show()

        dismissDialog?.setOnClickListener {
            customViewDialog.dismiss()
        }

        // An empty reason only shows a toast and keeps the dialog open. Otherwise back() gets the
        // clue id, the reason and gongHaiId, which is still "0" if no row was flagged or tapped.
        sendBackButton?.setOnClickListener {
            if(returnReason?.text.toString().isEmpty()){
                ToastUtils.alert(context,"退回理由不能为空")
                return@setOnClickListener
            }
            viewModel.back(detailData?.detail?.clue_id, returnReason?.text.toString(),adapter.gongHaiId)
            customViewDialog.dismiss()
        }

    }


    /**
     * Has the same reason check as shouBackDialog but no list: content only names the recipient,
     * and back() is sent an empty GongHai id.
     */
    private fun returnBackDialog(content:String){


        val inflater = LayoutInflater.from(activity)
        val view: View? = inflater.inflate(R.layout.ch_clue_detail_send_people_back_view,null)
        val returnReason = view?.findViewById<EditText>(R.id.returnReason)
        val returnContent = view?.findViewById<TextView>(R.id.returnContent)
        val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
        val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
        returnContent?.text = content

        val customViewDialog =  MaterialDialog.Builder(requireActivity())
                .customView(view!!, false)
                .cancelable(true)
                .show()

        dismissDialog?.setOnClickListener {
            customViewDialog.dismiss()
        }

        sendBackButton?.setOnClickListener {
            if(returnReason?.text.toString().isEmpty()){
                ToastUtils.alert(context,"退回理由不能为空")
                return@setOnClickListener
            }
            viewModel.back(detailData?.detail?.clue_id, returnReason?.text.toString(),"")
            customViewDialog.dismiss()
        }

    }

    /**
     * After a successful send-back the hosting activity is finished.
     */
    override fun onBackSuccess() {
        requireActivity().finish()
    }
    override fun onBackFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }
    /**
     * Passes fresh detailData to the base info child after the base class has handled it; the
     * other children are rebound only when their tab is selected.
     */
    override fun setData() {
        super.setData()

        baseDetailBaseInfoFragment.bindData(detailData)

    }

    /**
     * Runs on the main thread because it builds a dialog; the owner change is sent only if the
     * user presses the positive button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateClue(event: Event.OnUpdateClueOwner) {
        val id = event.id
        MaterialDialog.Builder(requireActivity())
            .title("温馨提示")
            .content("确定要将负责人更换成"+event.name+"吗？")
            .positiveText("确定")
            .onPositive { _, _ ->
                viewModel.changeOwner(detailData?.detail?.clue_id, id)
            }
            .negativeText("取消")
            .show()
    }


    /**
     * Ignores any result other than RESULT_OK. Only the first member in the returned list is used,
     * and an empty list shows nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        when (requestCode) {
            REQUEST_REPLACE_CODE-> {
                var clients =  data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                if(clients.isEmpty())
                    return
                val client = clients[0]
                MaterialDialog.Builder(requireActivity())
                        .title("温馨提示")
                        .content("确定要将负责人更换成"+client.name+"吗？")
                        .positiveText("确定")
                        .onPositive { _, _ ->
                            viewModel.changeOwner(detailData?.detail?.clue_id, client.id)
                        }
                        .negativeText("取消")
                        .show()
            }
        }

    }


    /**
     * When the fragment becomes visible again it rebinds detailData, which also refreshes the
     * follow-up child's id and name.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            bindData(detailData)
        }
    }
}
