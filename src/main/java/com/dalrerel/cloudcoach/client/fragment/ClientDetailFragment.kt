/*
 * Shows one client's details: a template-driven field list, a list of custom fields, buttons that
 * open related screens, and a bottom sheet for reassigning the client's owner or returning the
 * client to a public pool. Outside callers hand in data through setDetail, setDetailData and
 * refreshCustomData, and each stores it; refresh() rebuilds the views once the fragment is
 * created, and initView calls it too so data that arrived early is shown. Reassignment stores
 * REQUEST_REPLACE_CODE in requestCode, opens a staff picker, and finishes in OnUpdateClient with
 * allotClient and "3". Returning a client starts with sendBackBefore; onDoBeforeSuccess then
 * either opens member selection, which ends in onActivityResult with allotClient and "2", or lets
 * the user pick a pool and calls sendBack.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientBusinessPlanListActivity
import com.dalrerel.cloudcoach.client.activity.ClientChartTreeActivity
import com.dalrerel.cloudcoach.client.activity.ClientConactsListActivity
import com.dalrerel.cloudcoach.client.activity.ClientDetailSendBackSelectMemberActivity
import com.dalrerel.cloudcoach.client.activity.ClientFollowUpRecordActivity
import com.dalrerel.cloudcoach.client.activity.ClientFunnelBarActivity
import com.dalrerel.cloudcoach.client.activity.ClientParticipantListActivity
import com.dalrerel.cloudcoach.client.activity.ClientProjectActivity
import com.dalrerel.cloudcoach.client.activity.SelectedCompanyOtherStaffActivity
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.model.ClientSendBackItem
import com.dalrerel.cloudcoach.client.view.ClientDetaiMorelView
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.widget.BadgeView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.ClientVisitListActivity
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 客户详情
 */

open class ClientDetailFragment: BaseFragment(), ClientDetaiMorelView {

    /**
     * Request codes for the two flows in the more sheet. REQUEST_SEND_BACK_CODE is passed to
     * startActivityForResult and checked in onActivityResult. REQUEST_REPLACE_CODE is also kept in
     * requestCode so that OnUpdateClient knows the staff picker was opened from here.
     */
    companion object{
        const val REQUEST_SEND_BACK_CODE = 1
        const val REQUEST_REPLACE_CODE = 2
    }

    /**
     * Built on first use with this fragment as its ClientDetaiMorelView. The callbacks
     * onDoSuccess, onDoFail and onDoBeforeSuccess below implement that interface. Every view-model
     * call in this fragment goes through this instance, not through clientDetailViewModel.
     */
    private val viewModel: ClientDetailViewModel by lazy { ClientDetailViewModel(this) }
    private var clientDetailViewModel: ClientDetailViewModel? = null
    protected var clientDetail: ClientDetailNew? = null
    protected var viewMoreButton: TextView? = null
    private var viewProjectButton: TextView? = null
    private var viewFollowButton: TextView? = null
    private var viewVisitButton: TextView? = null
    private var viewFunnelButton: TextView? = null
    private var viewBusinessPlanButton: TextView? = null
    private var chartButton: TextView? = null
    /**
     * Set just before dialing. onResume checks it to offer creating a follow-up when the user
     * comes back, and both dialog buttons clear it, so the offer appears once per call.
     */
    private var isCallPhone = false //判断是否是拨打电话

    /**
     * Field values keyed by field name, handed to DetailBodyView.setValue. Together with the
     * template in data and the rows in customList, these can arrive before the view exists and are
     * kept until refresh runs.
     */
    private var detailData: Map<String, Any?>? = null
    private var data: EditTemplateDescEntity? = null
    private var customList: List<ProjectCustomBean>? = null

    /**
     * A successful view-model action closes the host activity, so the detail screen is not left
     * showing stale data.
     */
    override fun onDoSuccess(message: String?) {
        activity?.finish()
    }

    override fun onDoFail(message: String?) {
        ToastUtils.alert(activity,message)
    }

    fun bindViewModel(clientDetailViewModel: ClientDetailViewModel?) {
        this.clientDetailViewModel = clientDetailViewModel
    }

    /**
     * Only stores the client; buttons, permission flags and the audit mark are updated later by
     * bindData during refresh.
     */
    open fun setDetail(detail: ClientDetailNew?) {
        this.clientDetail = detail
    }

    /**
     * Refreshes only once the view exists; before that, the refresh at the end of initView picks
     * the list up.
     */
    fun refreshCustomData(customList: List<ProjectCustomBean>?) {
        this.customList = customList
        if (isCreated()) {
            refresh()
        }
    }

    /**
     * Does nothing until a template has been set through setDetailData, so custom rows or a client
     * set on their own do not render. After that it fills the custom adapter, applies the client
     * state through bindData, and rebuilds the body view.
     */
    private fun refresh() {
        if (data == null) {
            return
        }

        projectCustomClientAdapter.setDataList(customList)

        bindData()

        // Joins the normal fields and then the more fields, in that order, into one list for the
        // body view.
        val list = java.util.ArrayList<FieldDescEntity>()
        data?.let {

            it.normal?.let { it1 -> list.addAll(it1) }
            it.more?.let { it1 -> list.addAll(it1) }
        }

        // Marks phone, clue_name and place as type "object"; these three have tap actions in the
        // click listener set in initView. The entities are changed in place, so the template
        // objects held in data change too, and list[index] stores the same object back.
        val length = list.size
        for (index in 0 until length) {
            val entity = list[index]
            if (entity.filedName == "phone"){
                entity.filedType = "object"
                list[index] = entity
            }
            if (entity.filedName == "clue_name"){
                entity.filedType = "object"
                list[index] = entity
            }
            if (entity.filedName == "place"){
                entity.filedType = "object"
                list[index] = entity
            }
        }



        // The field list is set before the values, so setValue finds the fields it fills.
        var bodyView: DetailBodyView? = view?.findViewById(R.id.detailBodyView)
        bodyView?.setFieldList(list)

        var moreList = java.util.ArrayList<String?>()
        data?.let {
            it.more?.let {
                for (entity in it) {
                    var name = entity.filedName ?: ""
                    moreList.add(name)
                }
            }

        }

        // The cast is unchecked, so null values in detailData reach setValue unchanged.
        view?.findViewById<DetailBodyView>(R.id.detailBodyView)?.setValue(detailData as Map<String, Any>?);

    }

    /**
     * Rebuilds the views when a hidden fragment is shown again, so data that changed while it was
     * hidden appears.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

    /**
     * The values and the template are stored together because refresh needs both to draw the body
     * view.
     */
    fun setDetailData(detailData: Map<String, Any?>?, data: EditTemplateDescEntity?) {
        this.detailData=detailData
        this.data = data
        if(isCreated()){
            refresh()
        }
    }


    /**
     * Created on first use with the host activity, which must be attached at that point.
     */
    private val messageCountView: BadgeView by lazy {
        BadgeView(activity!!)
    }

    override fun getLayoutId():Int{
        return R.layout.ch_client_detail_fragment
    }

    /**
     * Registers with EventBus so OnUpdateClient receives events. Both body-view listeners read the
     * tapped field's FieldDescEntity from the view's tag.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // A long press copies the client name or place. Any other field copies empty text, and the
        // toast is still shown. A null value becomes the text "null" through toString.
        this.view?.findViewById<DetailBodyView>(R.id.detailBodyView)?.setOnLongClickListener {
            val entity = it?.tag as FieldDescEntity
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var text = ""
            when (entity.filedName) {
                "name" -> {
                    text = clientDetail?.name.toString()
                }
                "place" -> {
                    text = clientDetail?.site?.place.toString()
                }
            }
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
            ToastUtils.alert(context,"文本已复制到剪贴板")
            true
        }

        this.view?.findViewById<DetailBodyView>(R.id.detailBodyView)?.setOnClickListener {
            val entity = it?.tag as FieldDescEntity
            when (entity.filedName) {
                "clue_name" -> {
                    // Opens the clue only when the client carries a non-empty clue id.
                    val clueId = clientDetail?.system?.clue_id
                    if (clueId != null && !clueId.isNullOrEmpty()) {
                        AppManager.gotoClueDetail(clueId)
                    }
                }
                "place" -> {
                    // The map query is site.dir with hyphens removed, followed by the place,
                    // URL-encoded. For example, dir "12-34" and place "Main St" give the query
                    // text "1234Main St" before encoding.
                    val lat = clientDetail?.site?.dir?.replace("-", "") ?: ""
                    val address = clientDetail?.site?.place ?: ""
                    navigateToAddress(Uri.encode("$lat$address"))
                }
                "phone" -> {
                    //点击拨打电话
                    if (!clientDetail?.basic?.phone.isNullOrEmpty()) {
                        isCallPhone = true
                        CallMobilePhoneUtils.callMobile(context, clientDetail?.basic?.phone.toString())
                    } else {
                        ToastUtils.alert(context,"没有手机号，无法拨号")
                    }
                }
                "contact_count_str" -> {
                    // The contact list gets the client id and the share-user flag.
                    val customBundle = Bundle()
                    customBundle.putSerializable(Constants.CLIENT_ID, clientDetail?.id)
                    customBundle.putSerializable(Constants.IS_SHARE_USER, clientDetail?.is_share_user())
                    ActivityUtils.startActivity(customBundle, ClientConactsListActivity::class.java, 0, 0)
                }
                "participant_count_str" -> {
                    val customBundle = Bundle()
                    customBundle.putSerializable(Constants.CLIENT_ID, clientDetail?.id)
                    ActivityUtils.startActivity(customBundle, ClientParticipantListActivity::class.java, 0, 0)
                }
            }
        }

        viewProjectButton = view?.findViewById(R.id.viewProjectButton)
        viewFollowButton = view?.findViewById(R.id.viewFollowButton)
        viewVisitButton = view?.findViewById(R.id.viewVisitButton)
        viewMoreButton = view?.findViewById(R.id.viewMoreButton)
        viewBusinessPlanButton = view?.findViewById(R.id.viewBusinessPlanButton)
        viewFunnelButton = view?.findViewById(R.id.viewFunnelButton)
        chartButton = view?.findViewById(R.id.chartButton)

        // The layout manager reports that it cannot scroll vertically, so the custom-field list
        // does not scroll on its own.
        listView = view?.findViewById(R.id.listView)
        var layoutManger: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView?.adapter = projectCustomClientAdapter
        listView?.layoutManager = layoutManger
        // Adds a divider between rows in line_color.
        listView?.addItemDecoration(RecycleViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(requireActivity(), R.color.line_color)))

        viewBusinessPlanButton?.setOnClickListener {
            gotoBusinessPlanList()
        }
        viewProjectButton?.setOnClickListener {
            gotoClientProjectList()
        }
        viewFollowButton?.setOnClickListener {
            gotoClientFollowUpRecord()
        }
        viewVisitButton?.setOnClickListener {
            gotoClientVisit()
        }
        viewFunnelButton?.setOnClickListener {
            gotoFunnelChart()
        }
        chartButton?.setOnClickListener {
            gotoOrganizationChart();
        }

        viewMoreButton?.setOnClickListener {
            showOtherMoreDialog()
        }
        // Styles the badge, then renders any data handed in before the view was created.
        initBadgeView(messageCountView)
        refresh()
    }

    /**
     * Sends a geo: query with a 0,0 origin to any map app. The resolveActivity check shows a toast
     * instead of starting an intent that no app can handle.
     */
    private fun navigateToAddress(address: String) {
        val mapUri = Uri.parse("geo:0,0?q=$address")
        val mapIntent = Intent(Intent.ACTION_VIEW, mapUri)
        if (mapIntent.resolveActivity(activity!!.getPackageManager()) != null) {
            startActivity(mapIntent)
        } else {
            ToastUtils.alert(context,"没有找到可用的地图应用")
        }
    }

    /**
     * Runs when the user returns, for example from the dialer. If a call was placed from this
     * screen, it asks whether to create a follow-up; confirming opens CommAddFollowupActivity with
     * the client id and name.
     */
    override fun onResume() {
        super.onResume()
        if (isCallPhone) {
        MaterialDialog.Builder(requireActivity()).title("提示")
            .content("确定要创建跟进吗？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                run {
                    isCallPhone = false
                    var bundle = Bundle()
                    bundle.putString(Constants.CLIENT_ID, clientDetail?.id)
                    bundle.putString(Constants.CLIENT_NAME, clientDetail?.basic?.client_name)
                    ActivityUtils.startActivity(
                        bundle,
                        CommAddFollowupActivity::class.java,
                        0,
                        0
                    )
                }
            })
            .onNegative(MaterialDialog.SingleButtonCallback { dialog, which -> isCallPhone = false })
            .build().show()
        }
    }

    /**
     * Records which more-sheet flow was started last. The replace button sets REQUEST_REPLACE_CODE
     * and the send-back submit sets REQUEST_SEND_BACK_CODE; OnUpdateClient reads this field.
     */
    var requestCode = 0;

    /**
     * Each goto method passes the client's identifiers, or the whole ClientDetailNew, in a Bundle
     * and starts the screen without custom animations.
     */
    fun gotoBusinessPlanList(){
        var bundle = Bundle()
        bundle.putString(Constants.CLIENT_ID, clientDetail?.id)
        ActivityUtils.startActivity(bundle, ClientBusinessPlanListActivity::class.java,0,0)
    }


    open fun gotoClientProjectList() {
        var bundle = Bundle()
        bundle.putSerializable(Constants.CLIENT, clientDetail)
        ActivityUtils.startActivity(bundle, ClientProjectActivity::class.java, 0, 0)
    }

    open fun gotoClientFollowUpRecord() {
        // Clears the follow-up badge when the user opens the follow-up record.
        messageCountView.badgeCount = 0
        var bundle = Bundle()
        bundle.putString(Constants.CLIENT_ID, clientDetail?.id)
        bundle.putString(Constants.CLIENT_NAME, clientDetail?.name)
        ActivityUtils.startActivity(bundle, ClientFollowUpRecordActivity::class.java, 0, 0)
    }

    open fun gotoClientVisit() {
        var bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY,clientDetail)
        ActivityUtils.startActivity(bundle, ClientVisitListActivity::class.java,0,0)
    }
    open fun gotoOrganizationChart(){
        var bundle = Bundle()
        bundle.putString(Constants.CLIENT_ID, clientDetail?.id)
        bundle.putString(Constants.CLIENT_NAME, clientDetail?.name)
        ActivityUtils.startActivity(bundle,ClientChartTreeActivity::class.java,0,0)
    }

    open fun gotoFunnelChart(){
        var bundle = Bundle()
        bundle.putString(Constants.CLIENT_ID, clientDetail?.id)
        bundle.putString(Constants.CLIENT_NAME, clientDetail?.name)
        ActivityUtils.startActivity(bundle,ClientFunnelBarActivity::class.java,0,0)
    }

    /**
     * 更多
     */
    open fun showOtherMoreDialog() {
        // Builds a full-width action sheet pinned to the bottom of the screen. Each action is made
        // visible only when its permission flag, set in bindData, is true.
        var dlg = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)
        var inflater = LayoutInflater.from(activity)
        var contentView: View = inflater.inflate(R.layout.ch_client_detail_more_dialog_layout, null)
        val button1 = contentView.findViewById<TextView>(R.id.btnReplacePerson)
        val button2 = contentView.findViewById<TextView>(R.id.btnReturnedOpen)
        if (canReplacePerson) {
            button1.visibility = View.VISIBLE
        }
        if (canReturnedOpen) {
            button2.visibility = View.VISIBLE
        }
        button1.setOnClickListener {
            dlg.dismiss()

            // The picker is started with an empty bundle. onActivityResult ignores this request
            // code; the chosen staff member arrives later through OnUpdateClient, which acts only
            // while requestCode holds this value.
            requestCode = REQUEST_REPLACE_CODE
            val bd = Bundle()
            val intent = Intent()
            intent.putExtras(bd)
            intent.setClass(requireActivity(), SelectedCompanyOtherStaffActivity::class.java)
            startActivityForResult(intent, REQUEST_REPLACE_CODE)
        }
        button2.setOnClickListener {
            dlg.dismiss()
            // Starts the return-to-pool flow; onDoBeforeSuccess builds the next dialog from the
            // ClientSendBackItem it receives.
            viewModel.sendBackBefore(clientDetail?.id)
        }
        contentView.findViewById<TextView>(R.id.btnCancel).setOnClickListener { dlg.dismiss() }
        dlg.setContentView(contentView)
        // Without a window the sheet is not shown at all.
        val window = dlg.window ?: return
        window?.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dlg.show()
    }

    /**
     * Handles only RESULT_OK results of the send-back member selection. The chosen member id is
     * passed to allotClient with "2"; the replace flow uses "3" in OnUpdateClient.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if(requestCode == REQUEST_SEND_BACK_CODE)
        {
            val memberId = data?.extras?.getString(Constants.MEMBER_ID)
            viewModel.allotClient(clientDetail?.id,memberId,"2")
        }
    }

    /**
     * Both flags start false and are set from the client's jurisdiction in bindData, so the sheet
     * offers no action before a client has been bound.
     */
    private var canReplacePerson = false //能否更换客户负责人
    private var canReturnedOpen = false //能否退回公海

    /**
     * Builds a dialog that cannot be dismissed from outside; only its buttons close it. If
     * item.list has entries, the reason and pool widgets are hidden and the submit button opens
     * member selection with that list. Otherwise the user picks a pool and must enter a reason.
     * item.list must be non-null, or the !! throws.
     */
    override fun onDoBeforeSuccess(item: ClientSendBackItem?) {
            if(item==null) return
            val inflater = LayoutInflater.from(activity)
            val contentView = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = contentView?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = contentView?.findViewById<EditText>(R.id.returnReason)
            val selectList = contentView?.findViewById<RecyclerView>(R.id.gonghaiList)
            val selectWidget = contentView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val btnCancel = contentView?.findViewById<TextView>(R.id.dismissDialog)
            val btnSubmit = contentView?.findViewById<TextView>(R.id.sendBackButton)
            val returnReasonWidget = contentView?.findViewById<LinearLayout>(R.id.returnReasonLinearLayout)
            // Unlike the custom-field list, the pool list is allowed to scroll.
            selectList?.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }
            selectList?.adapter=adapter
            if (item?.list!!.size > 0) {
                msgTitle?.text = item.msg
                returnReasonWidget?.visibility = View.GONE
                selectWidget?.visibility = View.GONE
                btnSubmit?.text = "更换"
                val dialog = MaterialDialog.Builder(requireActivity())
                        .customView(contentView, false)
                        .cancelable(false)
                        .show()
                btnCancel?.setOnClickListener { dialog.dismiss() }

                btnSubmit?.setOnClickListener {
                    dialog.dismiss()
                    requestCode = REQUEST_SEND_BACK_CODE
                    val bd = Bundle()
                    bd.putSerializable(Constants.SELECT_DATA_KEY, item.list)
                    val intent = Intent()
                    intent.putExtras(bd)
                    intent.setClass(requireActivity(), ClientDetailSendBackSelectMemberActivity::class.java)
                    startActivityForResult(intent, REQUEST_SEND_BACK_CODE)
                }
            } else {
                // The adapter is created once per fragment; gongHaiId is reset before the pool
                // list is shown, and a bound or clicked item sets it.
                adapter.gongHaiId = "0"
                // Fills the pool list. A row already marked on sets gongHaiId when it is bound.
                adapter.setDataList(item?.gonghai_list)
                val dialog = MaterialDialog.Builder(requireActivity())
                        .customView(contentView, false)
                        .cancelable(false)
                        .show()
                btnCancel?.setOnClickListener { dialog.dismiss() }

                // An empty reason keeps the dialog open with a toast. Otherwise sendBack gets the
                // client id, the reason and the selected pool id, where "0" means no pool was
                // chosen.
                btnSubmit?.setOnClickListener {
                    val text = returnReason?.text.toString()
                    if (text.isEmpty()) {
                        ToastUtils.alert(context,"退回理由不能为空")
                    } else {
                        viewModel.sendBack(clientDetail?.id, returnReason?.text.toString(), adapter.gongHaiId)
                        dialog.dismiss()
                    }
                }
            }
        }

    /**
     * Both adapters are created once with the activity and reused, so the pool adapter keeps its
     * rows and gongHaiId between dialogs.
     */
    private val projectCustomClientAdapter: ProjectCustomClientAdapter by lazy {
        ProjectCustomClientAdapter(requireActivity())
    }

    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    private var listView:RecyclerView? = null
    /**
     * Sets up a red rounded badge with white 8-size text, anchored right and vertically centred,
     * with padding taken from the x5 and x2 dimensions.
     */
    private fun initBadgeView(badgeView: BadgeView) {
        badgeView.badgeCount = 0
        badgeView.setBadgeGravity(Gravity.RIGHT or Gravity.CENTER_VERTICAL)
        badgeView.setTextColor(Color.WHITE)
        badgeView.setTextSize(8f)
        badgeView.setBackground(Utils.dip2px(requireActivity(), 10f), Color.RED)
        badgeView.setBadgeMargin(0, 0, 0, 0)
        val paddingWidth = requireActivity().getResources().getDimension(R.dimen.x5).toInt()
        val paddingHeight = requireActivity().getResources().getDimension(R.dimen.x2).toInt()
        badgeView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight)
    }

    /**
     * Does nothing without a client. Otherwise it sets button visibility, derives both more-sheet
     * flags from jurisdiction values equal to 1, and shows the audit mark: status 0 shows the
     * review icon, status 3 shows the rejected icon, and any other status hides it. The mark's
     * ImageView is required, or the !! throws.
     */
    open fun bindData() {
        if (clientDetail == null) {
            return
        }
        setCanMoreButton()

        canReplacePerson = clientDetail?.jurisdiction?.allot==1
        canReturnedOpen = clientDetail?.jurisdiction?.send_back==1

        when (clientDetail?.audit_status) {
            0 -> {
                view?.findViewById<ImageView>(R.id.clientStateMark)!!.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.clientStateMark)!!.setImageResource(R.mipmap.ch_project_audit_review)
            }
            3 -> {
                view?.findViewById<ImageView>(R.id.clientStateMark)!!.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.clientStateMark)!!.setImageResource(R.mipmap.ch_project_audit_berejected)

            }
            else -> {
                view?.findViewById<ImageView>(R.id.clientStateMark)!!.visibility = View.GONE
            }
        }
    }

    /**
     * The more button is visible only when canClientMoreButton() is true and is_share_user() is
     * not "1". For example, true with "1" hides it. A share user also loses the visit button.
     */
    open fun setCanMoreButton(){
        if(clientDetail?.canClientMoreButton()==true) {
            viewMoreButton?.visibility = View.VISIBLE
            if (clientDetail?.is_share_user() == "1") {
                viewMoreButton?.visibility = View.GONE
            } else {
                viewMoreButton?.visibility = View.VISIBLE
            }
        }
        else{
            viewMoreButton?.visibility = View.GONE
        }
        if(clientDetail?.is_share_user() == "1"){
            viewVisitButton?.visibility=View.GONE
        }else{
            viewVisitButton?.visibility=View.VISIBLE
        }
    }

    /**
     * Row holder for the pool list: the pool name, its check icon, and the row that takes the tap.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView? = itemView?.findViewById(R.id.text_name)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
        var itemLayout: LinearLayout? = itemView?.findViewById(R.id.itemLayout)
    }

    /**
     * Delivered on the main thread. It reassigns the client to event.id with "3", but only while
     * requestCode is REQUEST_REPLACE_CODE, so events arriving before the replace flow started are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnUpdateClient(event: Event.OnUpdateClient) {
        if(requestCode == REQUEST_REPLACE_CODE) {
            viewModel.allotClient(clientDetail?.id, event.id, "3")
        }
    }


    /**
     * Single-choice list of pools. gongHaiId holds the selected pool's id, or "0" when none is
     * selected.
     */
    class Adapter(context:Context):BaseAdapter<ClientSendBackItem.GHItem>(context){
        var gongHaiId = "0"
        override fun getLayoutId(): Int {
            return R.layout.ch_chient_detail_send_back_item
        }

        fun getCheckResId():Int{
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId():Int{
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }

        /**
         * Binding a row whose is_on() is 1 checks it and writes its id to gongHaiId, so a pool
         * that comes marked on is selected by default. A tap clears every row's flag, sets the
         * tapped row, records its id and redraws all rows. For example, with A on and B off,
         * tapping B leaves only B checked and gongHaiId equal to B's id.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val holder = holder as ViewHolder
            val data = dataList?.get(position)
            holder.textName?.text=data?.name
            if(data?.is_on() == 1){
                holder.checkbox?.setImageResource(getCheckResId())
                gongHaiId = data?.id.toString()
            }else{
                holder.checkbox?.setImageResource(getUnCheckResId())
            }

            holder.itemLayout?.setOnClickListener {
                dataList?.forEach { it.set_on(0) }
                dataList?.get(position)?.set_on(1)
                gongHaiId = data?.id.toString()
                notifyDataSetChanged()
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

    }

}
