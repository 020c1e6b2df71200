/*
 * Renders one follow-up record as a vertical block: the author, time, note, classify tags, images,
 * attached files, location, the people who praised it and a list of replies. `init` inflates the
 * layout once and wires every click handler. Those handlers read the `data` field only when
 * clicked, so each one acts on whatever record `bindData` stored last. `bindData` sets text and
 * visibility, and `recordType` decides which client and project links show and which
 * `otherType…View` hook runs. Delete, praise and reply deletion go through `viewModel`, so
 * `bindViewModel` must be called first or those calls do nothing.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lujun.androidtagview.TagContainerLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.activity.MapViewActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpEditActivity
import com.dalrerel.cloudcoach.project.activity.SendRecordCommentActivity
import com.dalrerel.cloudcoach.project.adapter.FollowFileAdapter
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.model.FollowFileEntity
import com.dalrerel.cloudcoach.project.model.FollowImageEntity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.project.widget.expandlayout.ExpandLayout
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DrawableUtils
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.SmallTextView
import io.github.rockerhieu.emojicon.EmojiconTextView

/**
 * Because `init` runs inside every constructor, a subclass override of `getLayoutId` or `init`
 * runs before the subclass's own properties are initialized, so it must not read them.
 */
open class RecordView: LinearLayout {
    companion object {
        /**
         * The values stored in `recordType`; they pick the visibility branch in `bindData` and are
         * passed to the edit screen as the follow-up type.
         */
        const val TYPE_PROJECT = 1
        const val TYPE_CLIENT = 2
        const val TYPE_CONTACT = 3
        const val TYPE_CLUE = 4
        const val TYPE_ALL = 9
    }

    private var headImage: ImageView? = null
    private var addressView: View? = null
    private var likePeopleName: TextView? = null
    private var textName: TextView? = null
    private var textTime: TextView? = null
    private var popZan: TextView? = null
    private var textContactName: TextView? = null
    private var locationTextView: TextView? = null
    private var travelExpensesTextView: TextView? = null
    private var followName: TextView? = null
    private var editButton: TextView? = null
    private var delButton: TextView? = null
    private var moreButton: ImageView? = null
    private var textClientName: TextView? = null
    private var textProjectName: TextView? = null
    /**
     * Internal so code outside this class in the module can reach the expandable note view.
     */
    internal var expandView: ExpandLayout? = null
    private var messageLayout: View? = null
    private var contentView: LinearLayout? = null
    private var replyListView: RecyclerView? = null
    private var flieListView: RecyclerView? = null
    /**
     * Both adapters are created on first use, which happens in `init` when they are attached to
     * their RecyclerViews.
     */
    private val adapter : ReplyAdapter by lazy { ReplyAdapter(context) }
    private val fileAdapter : FollowFileAdapter by lazy { FollowFileAdapter(context) }
    /**
     * The record bound last; protected so subclasses and `CopyMenuCommand` can read it. It stays
     * null until the first `bindData`, and the click handlers then pass null ids.
     */
    protected var data: FollowDataEntity.ItemData? = null
    private var fromSourceView: TextView? = null
    private var fromObjectView: TextView? = null
    private var fromView: View? = null
    private var followNineImageLayout: FollowNineGridLayout? = null

    /**
     * Internal so `ReplyDelMenuCommand` can reach it. Every use is a safe call, so an unbound view
     * model silently drops delete and praise actions.
     */
    internal var viewModel: FollowViewModel? = null
    private var classifyTagView: TagContainerLayout? = null

    /**
     * Defaults to 1, which is `TYPE_PROJECT`. It must be set before `bindData`, because the
     * visibility switch reads it there, and the edit handler also reads it when clicked.
     */
    open var recordType = 1
        get() {
            return field
        }
        set(value) {
            field = value
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun bindViewModel(viewModel: FollowViewModel?) {
        this.viewModel = viewModel
    }

    /**
     * `removeAllViews` clears earlier children, so calling this again leaves exactly one inflated
     * layout. Every view reference below is looked up once here and kept in a field.
     */
    protected  open fun init() {
        removeAllViews()
        orientation = VERTICAL
        // `focusable` with an int constant only exists from API 26, so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusable = View.NOT_FOCUSABLE
        }
        // With a non-null root, `inflate` attaches the layout to this view and returns the root,
        // so `container` is this view itself.
        val container = LayoutInflater.from(context).inflate(getLayoutId(), this)
        fromView = container.findViewById<View>(R.id.fromView)
        fromSourceView = container.findViewById<TextView>(R.id.fromSourceView)
        fromObjectView = container.findViewById<TextView>(R.id.fromObjectView)
        headImage = container.findViewById<ImageView>(R.id.headImage)
        textName = container.findViewById<TextView>(R.id.textName)
        textTime = container.findViewById<TextView>(R.id.textTime)
        textContactName = container.findViewById<TextView>(R.id.textContactName)
        followName = container.findViewById<TextView>(R.id.followName)
        editButton = container.findViewById<TextView>(R.id.editButton)
        delButton = container.findViewById<TextView>(R.id.delButton)
        moreButton = container.findViewById<ImageView>(R.id.moreButton)
        likePeopleName = container.findViewById<TextView>(R.id.likePeopleName)
        replyListView = container.findViewById<RecyclerView>(R.id.replyListView)
        // This is a hard cast, unlike the other lookups: any layout returned by `getLayoutId` must
        // contain a TagContainerLayout with this id, or construction throws.
        classifyTagView = container.findViewById<View>(R.id.classifyTagView) as TagContainerLayout
        messageLayout = container.findViewById<View>(R.id.messageLayout)
        expandView = container.findViewById<ExpandLayout>(R.id.expand_layout)
        contentView = container.findViewById<LinearLayout>(R.id.contentView)
        textClientName = container.findViewById<TextView>(R.id.textClientName)
        textProjectName = container.findViewById<TextView>(R.id.textProjectName)
        followNineImageLayout = container.findViewById<FollowNineGridLayout>(R.id.followNineImageLayout)
        followNineImageLayout?.setIsShowAll(true)
        locationTextView = container.findViewById<TextView>(R.id.textAddress)
        addressView = container.findViewById<View>(R.id.addressView)
        travelExpensesTextView = container.findViewById<TextView>(R.id.travelExpensesTextView)
        flieListView = container.findViewById<RecyclerView>(R.id.flieListView)
        val fileLayoutManager = LinearLayoutManager(context)
        flieListView?.layoutManager = fileLayoutManager
        flieListView?.adapter = fileAdapter

        // The client, project and avatar links read ids from `data` at click time, so a recycled
        // view opens the record that is currently bound.
        textClientName?.setOnClickListener {
            AppManager.gotoClientDetail(data?.client_id)
        }

        textProjectName?.setOnClickListener {
            AppManager.gotoProjectDetail(data?.pro_id)
        }

        val layoutManager = ReplyLayoutManager(context)
        headImage?.setOnClickListener {
            AppManager.gotoMemberDetail(data?.createuserid)
        }

        // The dialog cannot be dismissed by tapping outside it. Only the positive button asks the
        // view model to delete the record by its id.
        delButton?.setOnClickListener {
            MaterialDialog.Builder(context!!)
                    .title("提示")
                    .cancelable(false)
                    .content("确定要删除吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        viewModel?.delFollow(data?.id)
                    }
                    .build()
                    .show()
        }

        locationTextView?.setOnClickListener{
            val b = Bundle()
            var latitude = data?.latitude
            var longitude = data?.longitude
            if(latitude != null && longitude != null && latitude != "" && longitude != "")
            {
                val ll_point = LatLonPoint(latitude.toDouble() , longitude.toDouble())
                val tip = Tip()
                tip.address = locationTextView?.text.toString()
                tip.setPostion(ll_point)
                b.putParcelable("tip", tip)
                IntentUtils.startActivity(context, b, MapViewActivity::class.java)
            }
        }
        editButton?.setOnClickListener {
            // In the contact view, a `contactids` value with a comma, such as "12,34", means the
            // record covers several contacts. The handler shows a message and returns without
            // opening the editor.
            if(recordType == TYPE_CONTACT && data?.contactids?.contains(",") == true)
            {
                AppManager.showCommDialogMessage(context, "该跟进记录涉及多个联系人，请到相应的客户跟进记录或项目跟进记录下做修改")
                return@setOnClickListener
            }
            // The edit screen receives all ids of the record; contact id and name are added only
            // for `TYPE_CONTACT`. The selected classify ids and the raw `document` JSON are passed
            // as they are, so the editor can prefill them.
            val b = Bundle()
            b.putString(Constants.PROJECT_ID, data?.pro_id)
            b.putString(Constants.CLIENT_ID, data?.client_id)
            b.putString(Constants.FOLLOW_UP_ID, data?.id)
            b.putString(Constants.CLUE_ID, data?.clue_id)
            b.putString(Constants.PROJECT_NAME, data?.pro_name)
            if(recordType == TYPE_CONTACT)
            {
                b.putString(Constants.CONTACT_ID, data?.contactids)
                b.putString(Constants.CONTACT_NAME, data?.contactnames)
            }
            b.putInt(Constants.FOLLOW_UP_TYPE, recordType)
            b.putStringArrayList(Constants.FOLLOW_UP_CLASSIFY, getSelectedClassifyIds())
            b.putString(Constants.FOLLOW_UP_FILE, data?.document)
            ActivityUtils.startActivity(b, ProjectFollowUpEditActivity::class.java, 0, 0)
        }

        moreButton?.setOnClickListener {

            // `mPop` is declared before the click handlers that dismiss it. Those lambdas read it
            // only when tapped, after the assignment below has run.
            var mPop: PopupWindow? = null
            val contentView: View = LayoutInflater.from(context).inflate(R.layout.ch_project_record_zan_layout, null)
            // Measuring with UNSPECIFIED gives the popup its natural size, which is used both for
            // the window and for the offset.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val width = contentView.measuredWidth
            val height = contentView.measuredHeight
            popZan = contentView.findViewById<View>(R.id.recordZanButton) as TextView
            val recordButton = contentView.findViewById<View>(R.id.recordCommentButton) as TextView

            // The first button's label follows `hasPrise`: a record that is already praised offers
            // the cancel text, any other record offers the praise text. Either way the tap calls
            // `praise` with the record id.
            if (data?.hasPrise == true) {
                popZan?.text = "取消"
            } else {
                popZan?.text = "赞"
            }

            popZan?.setOnClickListener {
                mPop?.dismiss()
                viewModel?.praise(data?.id)
            }
            recordButton.setOnClickListener {
                mPop?.dismiss()
                val bundle = Bundle()
                bundle.putString(Constants.ID, data?.id)
                ActivityUtils.startActivity(bundle, SendRecordCommentActivity::class.java, 0, 0)
            }
            if (mPop == null) {
                mPop = PopupWindow(contentView, width, height, true)
                mPop?.setBackgroundDrawable(ColorDrawable())
            }
            // The negative x offset places the popup to the left of the anchor and the negative y
            // offset lifts it up. With a 300×100 content view, the offsets are x = -310 and y =
            // -70.
            mPop?.showAsDropDown(moreButton, -width - 10, -height / 2 - 20)
        }

        replyListView?.layoutManager = layoutManager
        replyListView?.adapter = adapter

        // A long press on the note shows a one-entry menu. Its command reads `data` when tapped,
        // not when the menu is built.
        expandView?.setOnLongClickListener {
            val popupMenu = CenterMenuDialog(context!!)
            popupMenu.addMenu(Menu.Builder().setCaption("复制").setMenuCommand(CopyMenuCommand(this)).build())
            popupMenu.show()
            true
        }
        fromObjectView?.setOnClickListener {
            // Routes by `a_from` to the detail screen for `a_id`. An unrecognized value does
            // nothing, and for contacts a null id is replaced by an empty string.
            when(data?.a_from) {
                "client" -> {
                    AppManager.gotoClientDetail(data?.a_id)
                }
                "project" -> {
                    AppManager.gotoProjectDetail(data?.a_id)
                }
                "clue" -> {
                    AppManager.gotoClueDetail(data?.a_id)
                }
                "contact" -> {
                    AppManager.gotoContactDetail(data?.a_id ?: "")
                }
            }
        }
    }

    /**
     * Subclasses may return a different layout. It must still provide the ids that `init` looks
     * up; most of them may be absent because their fields are nullable.
     */
    open fun getLayoutId(): Int = R.layout.ch_project_record_view

    /**
     * `data` is stored first because the private `bind…` helpers read the field, not the
     * parameter. Most sections set both their shown and their hidden state, so a view that is
     * bound again shows nothing from the previous record.
     */
    open fun bindData(data: FollowDataEntity.ItemData, expand: Boolean, listener:ExpandLayout.OnExpandListener) {

        this.data = data

        var remind_user_name = data.remind_user_name
        if(!remind_user_name.isNullOrEmpty())
        {
            // This view is not cached in a field and is looked up on every bind.
            findViewById<SmallTextView>(R.id.textRemindName)?.visibility = View.VISIBLE
            findViewById<SmallTextView>(R.id.textRemindName)?.text = "提到了：" + data.remind_user_name
        }
        else
        {
            findViewById<SmallTextView>(R.id.textRemindName)?.visibility = View.GONE
        }

        // The source row shows for any non-empty `a_from`, but only the four known values set the
        // label. Any other value leaves the label text from an earlier bind while `a_name` is
        // still shown.
        if(!TextUtils.isEmpty(data.a_from)) {
            fromView?.visibility = View.VISIBLE
        }
        else
            fromView?.visibility = View.GONE
        when(data.a_from) {
            "client" -> {
                fromSourceView?.text = "来自客户："
            }
            "project" -> {
                fromSourceView?.text = "来自项目："
            }
            "clue" -> {
                fromSourceView?.text = "来自线索："
            }
            "contact" -> {
                fromSourceView?.text = "来自联系人："
            }
        }
        fromObjectView?.text = data.a_name

        PhotoManager.instance.setGroupImage(context, headImage, HeadUtils.getHeadUrl(data.head))
        textName?.text = data.createname
        textContactName?.text = "客户联系人：" + isNullOrEmptyString(data.contactnames)
        // The expand flag and the listener are passed through, so the caller decides and tracks
        // whether the note starts expanded.
        expandView?.setText(isNullOrEmptyString(data.activity_note), expand, listener)

        var field = data.followup_user_field
        var value = data.followup_user_value

        // Three outcomes: both values empty gives blank text; both present gives "field：value";
        // anything else falls back with empty parts. With field "A" and value null, the text is
        // "A："; when both are null, neither of the first two tests matches and the text is "：".
        if (field?.isEmpty() == true && value?.isEmpty() == true) {
            followName?.text = ""
        } else if (!field.isNullOrEmpty() && !value.isNullOrEmpty()) {
            followName?.text = data.followup_user_field + "：" + data.followup_user_value
        } else {
            followName?.text = isNullOrEmptyString(field) + "：" + isNullOrEmptyString(value)
        }

        adapter.setDataList(data.comments)

        setClassifyTagView(data.class_list as ArrayList<FollowDataEntity.ItemData.ClassEntity>?)


        // The message area holds the praise line and the replies, so it hides only when there are
        // neither supporters nor comments.
        if (data.supportName.isNullOrEmpty() && (data.comments == null || data.comments!!.isEmpty())) {
            messageLayout?.visibility = View.GONE
        } else {
            messageLayout?.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(data.addr)) {
            addressView?.visibility = View.VISIBLE
            locationTextView?.text = data.addr
        } else
            addressView?.visibility = View.GONE

        // The travel line shows only when the preference `is_ydlp` equals "0". A null preference
        // compares unequal, so the line is hidden.
        if(Preference.getInstance(context).is_ydlp.equals("0")){
            travelExpensesTextView?.visibility = View.VISIBLE
            travelExpensesTextView?.text = "市内交通费：" + data.travel_expenses
        }else{
            travelExpensesTextView?.visibility = View.GONE
        }
        if( !data.supportName.isNullOrEmpty()){
            likePeopleName?.visibility = View.VISIBLE
        } else{
            likePeopleName?.visibility = View.GONE
        }
        // Delete and edit use INVISIBLE rather than GONE, so the row keeps its layout when the
        // server flags are not "1".
        if(data.followup_del.equals("1")){
            delButton?.visibility = View.VISIBLE
        }else{
            delButton?.visibility = View.INVISIBLE
        }
        if(data.followup_save.equals("1")){
            editButton?.visibility = View.VISIBLE
        }else{
            editButton?.visibility = View.INVISIBLE
        }
        ConvertUtils.getLongFromString(data.addtime)
        textTime?.text = data.addtime_format
        // A failure while setting the supporters text is logged and does not stop the rest of the
        // binding.
        try{
            bindSupportName()
        }catch (e: Exception){
            Log.d("*************", e.message)
        }

        if(data.activity_note.isNullOrEmpty()){
            contentView?.visibility = View.GONE
        }else{
            contentView?.visibility = View.VISIBLE
        }
        // These helpers set text only when their value is non-empty. Stale text is left in place,
        // but it never shows, because the switch below hides those views whenever the matching
        // name is empty.
        bindClientName()
        bindProjectName()
        bindFileImageOrOther()
        bindFile()

        // `TYPE_PROJECT` and `TYPE_CLUE` hide both links, and the clue view also hides the contact
        // line. `TYPE_CLIENT` shows only the project link, while `TYPE_CONTACT` and `TYPE_ALL`
        // show each link whose name is present. `TYPE_ALL` and unknown types run no hook.
        when (recordType) {
            TYPE_CLIENT -> {
                textClientName?.visibility = View.GONE
                if (!data.pro_name.isNullOrEmpty()) {
                    textProjectName?.visibility = View.VISIBLE
                } else {
                    textProjectName?.visibility = View.GONE
                }
                otherTypeClientView()
            }
            TYPE_PROJECT -> {
                textClientName?.visibility = View.GONE
                textProjectName?.visibility = View.GONE
                otherTypeProjectView()
            }
            TYPE_CONTACT -> {
                if (!data.client_name.isNullOrEmpty()) {
                    textClientName?.visibility = View.VISIBLE
                } else {
                    textClientName?.visibility = View.GONE
                }
                if (!data.pro_name.isNullOrEmpty()) {
                    textProjectName?.visibility = View.VISIBLE
                } else {
                    textProjectName?.visibility = View.GONE
                }
                otherTypeContactView()
            }
            TYPE_CLUE -> {
                textClientName?.visibility = View.GONE
                textProjectName?.visibility = View.GONE
                textContactName?.visibility = View.GONE
                otherTypeClueView()
            }
            TYPE_ALL -> {
                if (!data.pro_name.isNullOrEmpty()) {
                    textProjectName?.visibility = View.VISIBLE
                } else {

                    textProjectName?.visibility = View.GONE
                }
                if (!data.client_name.isNullOrEmpty()) {
                    textClientName?.visibility = View.VISIBLE
                } else {
                    textClientName?.visibility = View.GONE
                }
            }
            else -> {
                textClientName?.visibility = View.GONE
                textProjectName?.visibility = View.GONE
            }
        }
    }

    /**
     * Empty hooks called at the end of `bindData`, after the base visibility is set, so an
     * override can change any of it for its record type.
     */
    open fun otherTypeContactView() {
    }

    open fun otherTypeProjectView() {
    }

    open fun otherTypeClientView() {
    }

    open fun otherTypeClueView() {
    }

    /**
     * A null list hides the tags. An empty list also hides them but still clears the tags. Entries
     * with a null name are skipped, so the number of tags can be smaller than the list.
     */
    private fun setClassifyTagView(classifyList: ArrayList<FollowDataEntity.ItemData.ClassEntity>?) {
        if (classifyList != null) {
            classifyTagView?.visibility = View.VISIBLE
            if (classifyList.size < 1) {
                classifyTagView?.visibility = View.GONE
            }
            val tags: ArrayList<String> = ArrayList<String>()
            for (classEntity in classifyList) {
                val tagName = classEntity.name
                if (tagName != null) {
                    tags.add(tagName)
                }
            }
            classifyTagView?.setTags(tags)
            classifyTagView?.setBackgroundColor(Color.parseColor("#FFFFFF"))
            classifyTagView?.setBorderColor(Color.parseColor("#FFFFFF"))
            // Tag views are taken by child index after `setTags`, and each one is colored by its
            // own text. The four known labels get their own color pair, and every other label gets
            // the "other" pair.
            val tagsList = (0 until classifyTagView?.childCount!!).map {
                classifyTagView?.getTagView(it)
            }
            tagsList.forEach {

                when(it?.text) {
                    "商务" -> {
                        it?.setTagBackgroundColor(getColorInt(R.color.follow_classify_business_back_color))
                        it?.setTagTextColor(getColorInt(R.color.follow_classify_business_text_color))
                    }
                    "拜访" -> {
                        it?.setTagBackgroundColor(getColorInt(R.color.follow_classify_visit_back_color))
                        it?.setTagTextColor(getColorInt(R.color.follow_classify_visit_text_color))
                    }
                    "方案" -> {
                        it?.setTagBackgroundColor(getColorInt(R.color.follow_classify_scheme_back_color))
                        it?.setTagTextColor(getColorInt(R.color.follow_classify_scheme_text_color))
                    }
                    "联系" -> {
                        it?.setTagBackgroundColor(getColorInt(R.color.follow_classify_contact_back_color))
                        it?.setTagTextColor(getColorInt(R.color.follow_classify_contact_text_color))
                    }
                    else -> {
                        it?.setTagBackgroundColor(getColorInt(R.color.follow_classify_other_back_color))
                        it?.setTagTextColor(getColorInt(R.color.follow_classify_other_text_color))
                    }

                }
            }
        }else {
            classifyTagView?.visibility = View.GONE
        }


    }

    /**
     * Resolves a color resource through the view's resources, without a theme.
     */
    private fun getColorInt(colorId: Int): Int {
        return context?.resources?.getColor(colorId)!!
    }

    /**
     * Returns the id of each classify entry as text, in list order. A null `data` or `class_list`
     * gives an empty list, which the edit screen receives as is.
     */
    private fun getSelectedClassifyIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        data?.class_list?.let { classList ->
            for (classEntity in classList) {
                ids.add(classEntity.id.toString())
            }
        }
        return ids
    }

    /**
     * The text comes from `supportContent`, and LinkMovementMethod makes any clickable spans in it
     * respond to taps. If `support` is empty, the earlier text is kept; whether the line shows is
     * decided in `bindData` by `supportName`.
     */
    private fun bindSupportName() {
        if (data?.support?.isNotEmpty() == true) {
            likePeopleName?.text = data?.supportContent
            likePeopleName?.setMovementMethod(LinkMovementMethod.getInstance())
        }
    }

    private fun bindClientName() {
        if(! data?.client_name.isNullOrEmpty()) {
            textClientName?.text = data?.clientContent
            textClientName?.setMovementMethod(LinkMovementMethod.getInstance())
        }
    }

    private fun bindProjectName() {
        if(! data?.pro_name.isNullOrEmpty()) {
            textProjectName?.text = data?.projectContent
            textProjectName?.setMovementMethod(LinkMovementMethod.getInstance())
        }
    }

    /**
     * Parses the `files` JSON and keeps only entries whose type is "image". Small and large URLs
     * are collected separately, so an entry missing one URL can leave the lists with different
     * lengths. For example, two images and one document give two URLs in each list.
     */
    private fun bindFileImageOrOther() {

        if(!data?.files.isNullOrEmpty())
        {
            val smallImageList: MutableList<String> = mutableListOf()
            val bigImageList: MutableList<String> = mutableListOf()
            val followImageEntityItemData: List<FollowImageEntity>? = JSONExtension.parseArray(data?.files, FollowImageEntity::class.java)
            if(followImageEntityItemData != null) {
                for(item in followImageEntityItemData) {
                    if(item.type == "image") {
                        item.preview_url_small?.let { smallImageList.add(it) }
                        item.preview_url?.let { bigImageList.add(it) }
                    }
                }
                // The grid is filled only when both lists have entries; every other path,
                // including a failed parse, clears it.
                if (smallImageList.isNotEmpty() && bigImageList.isNotEmpty()) {
                    followNineImageLayout?.setUrlList(smallImageList)
                    followNineImageLayout?.setOriginalUrlList(bigImageList)
                } else {
                    setResetAllFile()
                }
            }
            else
                setResetAllFile()
        }
        else
            setResetAllFile()

    }

    /**
     * Clears the grid with empty lists, so images from a previously bound record disappear.
     */
    private fun setResetAllFile() {
        var followNineImageLayout = followNineImageLayout
        followNineImageLayout?.setUrlList(ArrayList<String>())
        followNineImageLayout?.setOriginalUrlList(ArrayList<String>())
    }

    /**
     * Every entry of the `document` JSON goes to the file list, with no type filter. Empty text or
     * a null parse result empties the list.
     */
    private fun bindFile() {

        if(!data?.document.isNullOrEmpty())
        {
            val itemData = JSONExtension.parseArray(data?.document, FollowFileEntity::class.java)
            if(itemData != null)
                fileAdapter.setDataList(itemData)
            else
                setEmptyAllFile()
        }
        else
            setEmptyAllFile()

    }

    /**
     * Public, so code outside this view can also empty the file list.
     */
    fun setEmptyAllFile() {
        fileAdapter.setDataList(ArrayList<FollowFileEntity>())
    }


    /**
     * An inner class, so its handlers can reach the enclosing RecordView, which
     * `ReplyDelMenuCommand` needs to get `viewModel`.
     */
    inner class ReplyAdapter(context: Context) : BaseAdapter<FollowDataEntity.ItemData.CommentsEntity>(context) {
        override fun getLayoutId(): Int  = R.layout.ch_project_record_reply_item

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // The cast holds because `getViewHolder` always creates this view's own `ViewHolder`.
            holder as ViewHolder
            val commentsEntity = dataList?.get(position) as FollowDataEntity.ItemData.CommentsEntity

            // A failure while setting the reply text is logged; the size and click handlers below
            // are still set.
            try{
                bindContent(holder, commentsEntity)
            }catch (e: Exception){
                Log.d("************", e.message)

            }
            holder.textContext?.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(getContext()!!, 38, 1920).toFloat())

            // A tap on the user's own reply (`is_me` == 1) offers copy and delete. A tap on anyone
            // else's reply opens the comment screen addressed to that reply's author, with the
            // record id `fo_id` and the comment id.
            holder.textContext?.setOnClickListener {
                if (commentsEntity.is_me == 1) {
                    val popupMenu = CenterMenuDialog(context!!)
                    val copyMenu = Menu.Builder()
                            .setCaption("复制")
                            .setMenuCommand(ReplyCopyMenuCommand(this, commentsEntity))
                            .build()
                    val delMenu = Menu.Builder()
                            .setCaption("删除")
                            .setMenuCommand(ReplyDelMenuCommand(this@RecordView, commentsEntity))
                            .build()
                    popupMenu.addMenu(copyMenu)
                    popupMenu.addMenu(delMenu)
                    popupMenu.show()
                }
                else
                {
                    val b = Bundle()
                    b.putString("reply_id", commentsEntity.create_userid)
                    b.putString("reply_name", commentsEntity.create_realname)
                    b.putString(Constants.ID, commentsEntity.fo_id)
                    b.putString("comment_id", commentsEntity.id)
                    ActivityUtils.startActivity(b, SendRecordCommentActivity::class.java, 0, 0)
                }
            }
            // A long press always offers copy and adds delete only for the user's own replies.
            // Returning true consumes the event, so the tap handler does not fire as well.
            holder.textContext?.setOnLongClickListener {
                if (commentsEntity.is_me == 1) {
                    val popupMenu = CenterMenuDialog(context!!)
                    val copyMenu = Menu.Builder()
                            .setCaption("复制")
                            .setMenuCommand(ReplyCopyMenuCommand(this, commentsEntity))
                            .build()
                    val delMenu = Menu.Builder()
                            .setCaption("删除")
                            .setMenuCommand(ReplyDelMenuCommand(this@RecordView, commentsEntity))
                            .build()
                    popupMenu.addMenu(copyMenu)
                    popupMenu.addMenu(delMenu)
                    popupMenu.show()
                }
                else
                {
                    val popupMenu = CenterMenuDialog(context!!)
                    val copyMenu = Menu.Builder()
                            .setCaption("复制")
                            .setMenuCommand(ReplyCopyMenuCommand(this, commentsEntity))
                            .build()
                    popupMenu.addMenu(copyMenu)
                    popupMenu.show()
                }
                true
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }


        private fun bindContent(viewHolder: ViewHolder, item: FollowDataEntity.ItemData.CommentsEntity) {
            // LinkMovementMethod is set so clickable spans in `replyContent` respond to taps.
            viewHolder.textContext?.text = item.replyContent
            viewHolder.textContext?.movementMethod = LinkMovementMethod.getInstance()
        }
    }



    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused on every bind.
         */
        var textContext: EmojiconTextView? = null

        init {
            textContext = itemView.findViewById<EmojiconTextView>(R.id.textContext)
        }
    }

    /**
     * Turns null or empty into "", so the result can be joined to a prefix without showing "null".
     */
    protected fun isNullOrEmptyString(source: String?): String {
        return if (source.isNullOrEmpty()) {
            ""
        } else {
            source
        }
    }

    /**
     * Same as above, but an absent value becomes "0".
     */
    protected fun isNullOrEmptyNumber(source: String?): String {
        return if (source.isNullOrEmpty()) {
            "0"
        } else {
            source
        }
    }


    /** "复制" on the record: copies its content. */
    class CopyMenuCommand(private val recordView: RecordView) : com.dalrerel.cloudcoach.im.widget.MenuCommand {
        override fun onClick() {
            // Reads `data` through the view when tapped, so it copies the record that is bound at
            // that moment.
            com.blankj.utilcode.util.ClipboardUtils.copyText(recordView.data?.content)
        }
    }

    /** "复制" on a reply: copies the reply text. */
    class ReplyCopyMenuCommand(private val adapter: ReplyAdapter, private val commentsEntity: FollowDataEntity.ItemData.CommentsEntity) : com.dalrerel.cloudcoach.im.widget.MenuCommand {
        override fun onClick() {
            // Copies the reply text captured when the menu was built.
            com.blankj.utilcode.util.ClipboardUtils.copyText(commentsEntity.replyContent)
        }
    }

    /** "删除" on the user's own reply: deletes it. */
    class ReplyDelMenuCommand(private val recordView: RecordView, private val commentsEntity: FollowDataEntity.ItemData.CommentsEntity) : com.dalrerel.cloudcoach.im.widget.MenuCommand {
        override fun onClick() {
            // Sends both the comment id and its record id; nothing happens if no view model has
            // been bound.
            recordView.viewModel?.delComment(commentsEntity.id, commentsEntity.fo_id)
        }
    }

    /** The reply list scrolls with the record, never on its own. */
    class ReplyLayoutManager(context: Context?) : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean = false
    }
}
