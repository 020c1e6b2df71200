/*
 * Shows one contact's detail page: a template-driven field body, a custom-field list, shortcut
 * buttons to related projects, follow-ups and visits, and a bottom sheet of extra actions. Data is
 * pushed in from outside. bindViewModel supplies the ContactDetailViewModel, and setDetailData
 * supplies the value map and field template. refreshData writes all of them into the views once
 * the view exists, and again whenever the fragment is unhidden. Dialing from the phone field sets
 * a flag that onResume turns into a prompt to create a follow-up. The permission dialog keeps the
 * chosen auth type and member ids in fields, updates them from option taps and the member picker
 * result, and sends them through the view model.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ProjectCustomClientAdapter
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.contact.activity.ContactFollowupRecordActivity
import com.dalrerel.cloudcoach.contact.activity.ContactProjectActivity
import com.dalrerel.cloudcoach.contact.adapter.ContactDetailSetMemberAdapter
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.viewmodel.ContactDetailViewModel
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.widget.BadgeView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.ContactVisitListActivity
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

class ContactDetailFragment : BaseFragment() {
    /**
     * Used as the id when deleting the contact and when saving permissions; those calls read this
     * field, not contactDetail's id.
     */
    var contactID: String? = null
    /**
     * Set only when the detail body's tel field starts a call, and cleared by either button of the
     * follow-up prompt; while it stays true, every onResume shows that prompt again.
     */
    private var isCallPhone = false

    /**
     * Current contact, replaced by setDetail and refreshCustomData; buttons and dialogs read it at
     * tap time, so it may still be null and every access is null-safe.
     */
    private var contactDetail: ContactDetail? = null
    /**
     * Field values and field template given by setDetailData; refreshData combines them with the
     * template's normal fields first, then its more fields.
     */
    private var mapData: Map<String, Any>? = null
    private var editData: EditTemplateDescEntity? = null
    private var gestureDetector: GestureDetectorCompat? = null
    private var viewProjectButton: TextView? = null
    private var viewFollowButton: TextView? = null
    private var viewVisitButton: TextView? = null
    private var viewMoreButton: TextView? = null
    private val list = ArrayList<ProjectCustomBean>()
    /**
     * Lazy, so the activity is only needed once onViewCreated attaches the badge to recordView.
     */
    private val messageCountView: BadgeView by lazy {
        BadgeView(requireActivity())
    }
    var gkImageView: ImageView? = null
    var zgImageView: ImageView? = null
    var myImageView: ImageView? = null
    var otherImageView: ImageView? = null
    /**
     * One adapter shared by every permission dialog opened here, so its members and selection
     * carry over between dialogs and are what gotoAddJoined hands to the picker.
     */
    private val memberItemAdapter: ContactDetailSetMemberAdapter by lazy {
        ContactDetailSetMemberAdapter(requireActivity())
    }

    /**
     * Permission choice built up by the permission dialog and the picker result: "0", "1", "2" or
     * "3", with member ids filled only for "2".
     */
    var selectAuthType: String? = ""
    var selectAuthIdArray = ArrayList<String>()

    private var projectCustomClientAdapter: ProjectCustomClientAdapter? = null
    private var contactDetailViewModel: ContactDetailViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_detail_fragment
    }

    /**
     * Only replaces contactDetail with the view model's current contact; the views show it the
     * next time refreshData or setDetail runs.
     */
    fun refreshCustomData(customList: List<ProjectCustomBean>?) {
        contactDetail = contactDetailViewModel?.contactDetail;
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
    }

    /**
     * Call before data arrives, since refreshData, delete and permission saving all go through
     * this view model and do nothing while it is null.
     */
    fun bindViewModel(contactDetailViewModel: ContactDetailViewModel?) {
        this.contactDetailViewModel = contactDetailViewModel;
    }

    /**
     * Sets isCreated first, so later setDetailData calls refresh at once; data stored before this
     * point is drawn by the refreshData call at the end.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCreated = true
        // The custom-field list never scrolls vertically by itself.
        val manager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        projectCustomClientAdapter = ProjectCustomClientAdapter(requireActivity())
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = projectCustomClientAdapter
        getView()?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = manager

        val divider =
            ContextCompat.getColor(requireActivity(), R.color.line_color)
        getView()?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, 1, divider
            )
        )

        // Taps in the detail body carry the tapped field's FieldDescEntity as the view tag; only
        // client_name and tel react, and other fields are ignored.
        requireView().findViewById<DetailBodyView>(R.id.detailBodyView)
            .setOnClickListener { v ->
                val fieldDesc: FieldDescEntity = v.tag as FieldDescEntity
                if (fieldDesc.filedName == "client_name") {
                    AppManager.gotoClientDetail(contactDetail?.client_id)
                } else if (fieldDesc.filedName == "tel") {
                    // A null or empty tel shows a toast and starts no call.
                    if (contactDetail?.tel.isNullOrEmpty()) {
                        ToastUtils.alert(context, "没有手机号，无法拨号")
                    } else {
                        // Set before dialing, so that returning to this screen triggers the
                        // follow-up prompt in onResume.
                        isCallPhone = true
                        CallMobilePhoneUtils.callMobile(context, contactDetail?.tel.toString())
                    }
                }
            }
        viewProjectButton = view.findViewById(R.id.viewProjectButton)
        viewFollowButton = view.findViewById(R.id.viewFollowButton)
        viewVisitButton = view.findViewById(R.id.viewVisitButton)
        viewMoreButton = view.findViewById(R.id.viewMoreButton)
        // Each button builds its extras from contactDetail at tap time, so a tap before data
        // arrives passes null values.
        viewProjectButton?.setOnClickListener {
            val bundle = Bundle().apply {
                putString(Constants.CLIENT_ID, contactDetail?.client_id)
                putString(Constants.CONTACT_ID, contactDetail?.id)
                putString(Constants.IS_SHARE_USER, contactDetail?.is_share_user)
                putString(Constants.PROJECT_IS_ADD, contactDetail?.project_is_add)
            }
            ActivityUtils.startActivity(bundle, ContactProjectActivity::class.java, 0, 0)
        }
        viewFollowButton?.setOnClickListener {
            val bundle = Bundle().apply {
                putString(Constants.CONTACT_ID, contactDetail?.id)
                putString(Constants.CONTACT_NAME, contactDetail?.name)
                putString(Constants.CLIENT_ID, contactDetail?.client_id)
                // The follow-up record screen also receives the whole contact as a serializable
                // extra.
                putSerializable(Constants.DATA_KEY, contactDetail)
            }
            ActivityUtils.startActivity(bundle, ContactFollowupRecordActivity::class.java, 0, 0)
        }
        viewVisitButton?.setOnClickListener {
            val bundle = Bundle().apply {
                putSerializable(Constants.DATA_KEY, contactDetail)
            }
            ActivityUtils.startActivity(bundle, ContactVisitListActivity::class.java, 0, 0)
        }
        viewMoreButton?.setOnClickListener {
            showOtherMoreDialog()
        }
        // The badge is attached to recordView and starts at zero; setDetail separately hides
        // unreadView.
        messageCountView.setTargetView(getView()?.findViewById(R.id.recordView))
        initBadgeView(messageCountView)

        refreshData()
    }

    override fun onResume() {
        super.onResume()
        // Runs after the dialer returns, and on any other resume while the flag is still set.
        if (isCallPhone) {
            MaterialDialog.Builder(requireActivity())
                .title("提示")
                .content("确定要创建跟进吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog, which ->
                    isCallPhone = false
                    // The new-follow-up screen gets the contact id, name and client id, but not
                    // the serialized contact.
                    val bundle = Bundle().apply {
                        putString(Constants.CONTACT_ID, contactDetail?.id)
                        putString(Constants.CONTACT_NAME, contactDetail?.name)
                        putString(Constants.CLIENT_ID, contactDetail?.client_id)
                    }
                    ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
                }
                .onNegative { dialog, which ->
                    isCallPhone = false
                }
                .build().show()
        }
    }

    /**
     * Merges the template's normal and more fields, marks tel fields, then sets fields, values and
     * the contact flag on the detail body. It then reloads the custom list and buttons from the
     * view model. Example: normal [name, tel] and more [email] give three fields, with tel's type
     * changed to object.
     */
    private fun refreshData() {
        val list: MutableList<FieldDescEntity> = mutableListOf()
        editData?.normal?.let { list.addAll(it) }
        editData?.more?.let { list.addAll(it) }

        val count = list.size
        if (count > 0) {
            for (i in 0 until count) {
                val bean = list[i]
                // The type is changed on the same FieldDescEntity object that editData holds, so
                // the change also stays in the template.
                if (bean.filedName == "tel") {
                    bean.filedType = "object"
                    list.set(i, bean)
                }
            }
        }
        // Fields are set before values; the value map is still null if setDetailData has not run.
        requireView().findViewById<DetailBodyView>(R.id.detailBodyView).setFieldList(list)
        //获取数据详情中的更多信息的字段名
        val keyList: MutableList<String> = mutableListOf()
        editData?.more?.forEach {
            keyList.add(it.filedName ?: "")
        }

        requireView().findViewById<DetailBodyView>(R.id.detailBodyView).setValue(
            mapData
        )
        requireView().findViewById<DetailBodyView>(R.id.detailBodyView).isContact = true
        projectCustomClientAdapter?.dataList = contactDetailViewModel?.customDataList;
        // Uses the view model's contact, overwriting any contact that setDetail was given
        // directly.
        setDetail(contactDetailViewModel?.contactDetail);
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Redraws each time the fragment becomes visible, picking up data that changed while it
        // was hidden.
        if (!hidden) {
            refreshData()
        }
    }

    /**
     * Always stores the data; drawing waits for onViewCreated if the view does not exist yet.
     */
    fun setDetailData(t: Map<String, Any>?, data: EditTemplateDescEntity?) {
        mapData = t;
        editData = data;
        if (isCreated) {
            refreshData();
        }
    }


    /**
     * Needs the view to exist, because requireView throws otherwise. Shared contacts
     * (is_share_user "1") hide the visit and more buttons; any other value, null included, shows
     * them.
     */
    fun setDetail(contactDetail: ContactDetail?) {
        this.contactDetail = contactDetail
        requireView().findViewById<NormalTextView>(R.id.unreadView).visibility = View.INVISIBLE
        if (contactDetail?.is_share_user == "1") {
            viewVisitButton?.visibility = View.GONE
            viewMoreButton?.visibility = View.GONE
        } else {
            viewVisitButton?.visibility = View.VISIBLE
            viewMoreButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Configures a zero count at the right, vertically centred, with white size-8 text on red; 10
     * dp is converted to pixels for setBackground, and padding comes from the x5 and x2
     * dimensions.
     */
    private fun initBadgeView(badgeView: BadgeView) {
        // 设置显示数量
        badgeView.setBadgeCount(0)
        // 设置显示位置
        badgeView.setBadgeGravity(Gravity.RIGHT or Gravity.CENTER_VERTICAL)
        // 设置文字内容颜色
        badgeView.setTextColor(Color.WHITE)
        // 设置文字大小
        badgeView.setTextSize(8f)
        // 设置文字背景颜色
        badgeView.setBackground(
            Utils.dip2px(
                requireActivity(),
                10f
            ), Color.RED
        )
        val dp50: Float = requireActivity().getResources().getDimension(R.dimen.x50)
        badgeView.setBadgeMargin(0, 0, 0, 0)
        val padding: Int =
            requireActivity().getResources().getDimension(R.dimen.x5).toInt()
        val paddingTop: Int =
            requireActivity().getResources().getDimension(R.dimen.x2).toInt()
        badgeView.setPadding(padding, paddingTop, padding, paddingTop)
    }

    /**
     * Bottom action sheet; each action dismisses the sheet before it runs.
     */
    private fun showOtherMoreDialog() {
        val dialog =
            Dialog(requireActivity(), R.style.ActionSheetDialogStyle)
        val inflate = LayoutInflater.from(activity)
        val view = inflate.inflate(R.layout.ch_contact_detail_more_dialog_layout, null)
        val callPhone: TextView = view.findViewById(R.id.btnCallPhone)
        val saveToPhone: TextView = view.findViewById(R.id.btnSaveToPhone)
        val btnDelete: TextView = view.findViewById(R.id.btnDelete)
        val cancel: TextView = view.findViewById(R.id.btnCancel)
        val persmissionBtn: TextView = view.findViewById(R.id.persmissionBtn)
        callPhone.setOnClickListener {
            dialog.dismiss()
            onCallPhone()
        }
        //判断是否有权限设置
        if (contactDetail?.del_auth == "1") {
            // Delete shows only when both del_auth and can_del are "1"; any other combination, or
            // a null contact, hides it.
            if (contactDetail?.can_del == "1") {
                btnDelete.visibility = View.VISIBLE
            } else {
                btnDelete.visibility = View.GONE
            }
        } else {
            btnDelete.visibility = View.GONE
        }
        // The permission entry shows only when set_auth is "1".
        if (contactDetail?.set_auth == "1") {
            persmissionBtn.visibility = View.VISIBLE
        } else {
            persmissionBtn.visibility = View.GONE
        }
        persmissionBtn.setOnClickListener {
            dialog.dismiss()
            setPermissionsData()
        }
        btnDelete.setOnClickListener {
            dialog.dismiss()
            // Deletes by contactID; any follow-up to the result is handled by the view model.
            contactDetailViewModel?.delClientContact(contactID)
        }
        saveToPhone.setOnClickListener {
            dialog.dismiss()
            toContacts()
        }
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        // If the dialog has no window, the sheet is never shown.
        val window = dialog.window ?: return
        // 设置弹出位置
        window.setGravity(Gravity.BOTTOM)
        // 让对话框横向铺满
        val wlp = window.attributes
        // Width MATCH_PARENT stretches the sheet across the screen; the attributes are assigned
        // back so the window applies them.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        dialog.show()
    }

    //设置权限
    fun setPermissionsData() {
        // Builds the permission dialog, preselects the option matching contactDetail.auth_type and
        // fills the member grid from auth_member. Taps change selectAuthType and
        // selectAuthIdArray, and only the send button passes them to the view model.
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.ch_contact_detail_set_permissions_view, null)
        val gkImageView = view?.findViewById<ImageView>(R.id.gkImgOption)
        val zgImageView = view?.findViewById<ImageView>(R.id.zgImgOption)
        val otherImageView = view?.findViewById<ImageView>(R.id.otherImgOption)
        val otherPeopleList = view?.findViewById<RecyclerView>(R.id.otherPeopleList)
        val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
        val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
        // Kept in fields so onActivityResult can move the checkmarks after the member picker
        // returns.
        this.gkImageView = gkImageView
        this.zgImageView = zgImageView
        this.otherImageView = otherImageView
        //加入权限的成员
        val joinedManager = object : GridLayoutManager(requireActivity(), 3) {
            override fun canScrollVertically(): Boolean {
                return true
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        otherPeopleList?.adapter = memberItemAdapter
        otherPeopleList?.layoutManager = joinedManager
        var commMemberList = ArrayList<CommMember>()
        // A null auth_member also passes this check and produces an empty list. Example: two
        // members produce a two-item list holding their names and ids.
        if (contactDetail?.auth_member?.size != 0) {
            for (i in 0 until (contactDetail?.auth_member?.size ?: 0)) {
                val commMember = Member()
                commMember.name = contactDetail?.auth_member?.get(i)?.name
                commMember.id = contactDetail?.auth_member?.get(i)?.id
                commMemberList.add(commMember)
            }
            memberItemAdapter.setDataList(commMemberList)
        }
        // The first two options empty the shown members and the ids; gk sets type "1" and zg sets
        // type "0".
        gkImageView?.setOnClickListener {
            gkImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            zgImageView?.setImageResource(R.mipmap.ch_white_option_normal)
            otherImageView?.setImageResource(R.mipmap.ch_white_option_normal)
            commMemberList.clear()
            memberItemAdapter.setDataList(commMemberList)
            selectAuthIdArray.clear()
            selectAuthType = "1"
        }
        zgImageView?.setOnClickListener {
            gkImageView?.setImageResource(R.mipmap.ch_white_option_normal)
            zgImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            otherImageView?.setImageResource(R.mipmap.ch_white_option_normal)
            commMemberList.clear()
            memberItemAdapter.setDataList(commMemberList)
            selectAuthIdArray.clear()
            selectAuthType = "0"
        }
        // Opens the picker and sets type "2" at once; the ids stay as they were until a picker
        // result replaces them.
        otherImageView?.setOnClickListener {
            gkImageView?.setImageResource(R.mipmap.ch_white_option_normal)
            zgImageView?.setImageResource(R.mipmap.ch_white_option_normal)
            otherImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            gotoAddJoined()
            selectAuthType = "2"
        }
        // Preselection from the stored type: "0" checks zg, "1" checks gk, "2" checks other and
        // copies ids from auth_member, "3" checks nothing, and any other value falls back to zg
        // with "0". Example: auth_type "2" with two members gives two ids.
        if (contactDetail?.auth_type == "0") {
            zgImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthIdArray.clear()
            selectAuthType = "0"
        } else if (contactDetail?.auth_type == "1") {
            gkImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthIdArray.clear()
            selectAuthType = "1"
        } else if (contactDetail?.auth_type == "2") {
            otherImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthType = "2"
            selectAuthIdArray.clear()
            contactDetail?.auth_member?.forEach {
                selectAuthIdArray.add(it.id.toString())
            }
        } else if (contactDetail?.auth_type == "3") {
            selectAuthIdArray.clear()
            selectAuthType = "3"
        } else {
            zgImageView?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthType = "0"
            selectAuthIdArray.clear()
        }
        // Tapping any member reopens the picker with the current selection.
        memberItemAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                gotoAddJoined()
            }
        })
        // Not cancelable, so only the dismiss or send button closes it.
        val dialog = MaterialDialog.Builder(requireActivity())
            .customView(view, false)
            .cancelable(false)
            .show()
        dismissDialog?.setOnClickListener {
            dialog.dismiss()
        }
        // Sends id, auth_type and the id list in one map; the dialog closes before the request
        // goes out.
        sendBackButton?.setOnClickListener {
            dialog.dismiss()
            val map = HashMap<String, Any>()
            map.put("id", contactID.toString())
            map.put("auth_type", selectAuthType.toString())
            map.put("auth_ids", selectAuthIdArray)
            contactDetailViewModel?.setPermissionsData(map);
        }
    }

    /**
     * Passes the adapter's current selection to SelectMemberActivity; the chosen members come back
     * in onActivityResult under REQUEST_JOINED_CODE.
     */
    private fun gotoAddJoined() {
        val intent = Intent()
        intent.putExtras(Bundle().apply {
            putSerializable(
                Constants.SELECT_DATA_KEY,
                memberItemAdapter.selected as Serializable?
            )
        })
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, REQUEST_JOINED_CODE)
    }

    /**
     * 打电话
     */
    fun onCallPhone() {
        // With several numbers, a single-choice list opens with the first preselected and dials as
        // soon as an item is chosen. One number dials directly, and none shows a toast. This path
        // leaves isCallPhone unset, so no follow-up prompt follows.
        val itemPhone: MutableList<String> = ArrayList()
        val phs = contactDetail?.phone_arr
        if (phs != null && phs.isNotEmpty()) {
            if (phs.size > 1) {
                for (o in phs) {
                    // Null entries appear as empty strings in the choice list.
                    itemPhone.add(o ?: "")
                }
                MaterialDialog.Builder(
                    (context)!!
                )
                    .cancelable(false)
                    .title("选择要拨打的手机号")
                    .items(itemPhone)
                    .negativeText("取消")
                    .positiveText("确定")
                    .itemsCallbackSingleChoice(
                        0
                    ) { dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence? ->
                        CallMobilePhoneUtils.callMobile((context), itemPhone[which])
                        false
                    }
                    .build().show()
            } else {
                CallMobilePhoneUtils.callMobile((context), phs[0])
            }
        } else {
            ToastUtils.alert(context, "没有手机号，无法拨号")
        }
    }

    /**
     * Opens the system insert-contact screen prefilled with the contact's name, position, client
     * name, email and notes.
     */
    private fun toContacts() {
        val intent = Intent(
            Intent.ACTION_INSERT,
            Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts"
            )
        )
        intent.setType("vnd.android.cursor.dir/person")
        intent.putExtra("name", contactDetail?.name)
        intent.putExtra("job_title", contactDetail?.position_name)
        intent.putExtra("company", contactDetail?.client_name)
        intent.putExtra("email", contactDetail?.email)
        intent.putExtra("notes", contactDetail?.more)

        val phs = contactDetail?.phone_arr
        if (phs != null && phs.isNotEmpty()) {
            // The first three numbers fill phone, secondary_phone and tertiary_phone in order. None
            // puts "0" in phone and passes no real number.
            when (phs.size) {

                1 -> {
                    intent.putExtra("phone", phs[0])
                }

                2 -> {
                    intent.putExtra("phone", phs[0])
                    intent.putExtra("secondary_phone", phs[1])
                }

                3 -> {
                    intent.putExtra("phone", phs[0])
                    intent.putExtra("secondary_phone", phs[1])
                    intent.putExtra("tertiary_phone", phs[2])
                }

                else -> {
                    intent.putExtra("phone", phs[0])
                    intent.putExtra("secondary_phone", phs[1])
                    intent.putExtra("tertiary_phone", phs[2])
                }
            }
        } else {
            intent.putExtra("phone", "0")
        }
        startActivity(intent)
    }

    /**
     * Only OK results are handled; a cancelled picker leaves the type and ids unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_JOINED_CODE -> {
                val selectedArray = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                selectAuthIdArray.clear()
                // An empty pick falls back to type "0" with the zg option checked; otherwise the
                // type becomes "2" with each member's commId. Example: picking two members stores
                // their two commIds.
                if (selectedArray.size == 0) {
                    selectAuthType = "0"
                    gkImageView?.setImageResource(R.mipmap.ch_white_option_normal)
                    zgImageView?.setImageResource(R.mipmap.ch_white_option_checked)
                    myImageView?.setImageResource(R.mipmap.ch_white_option_normal)
                    otherImageView?.setImageResource(R.mipmap.ch_white_option_normal)
                } else {
                    selectAuthType = "2"
                    //保存成员的ID
                    selectedArray.forEach {
                        selectAuthIdArray.add(it.commId)
                    }
                }
                // The picked list becomes the grid's data, so the next gotoAddJoined starts from
                // it.
                memberItemAdapter.setDataList(selectedArray)
            }
        }
    }

    companion object {
        /**
         * Request code that links the member picker launch to its result.
         */
        const val REQUEST_JOINED_CODE = 1
    }
}
