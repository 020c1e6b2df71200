/*
 * Shows one follow-up record as a vertical card: author avatar and name, time, classify tags,
 * text, image grid, attached files, likes and comments, plus edit, delete and a like-or-comment
 * popup. Each constructor calls init(), which inflates the layout and wires every listener once.
 * bindData() then fills the same views for each record and may run many times on one instance. It
 * stores the record in data, so listeners set earlier read whatever record is current when tapped.
 * Actions go to the FollowViewModel passed to bindViewModel(), to AppManager navigation, to
 * activities via Bundles, or to EventBus, while recordType decides which client and project lines
 * appear.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lujun.androidtagview.TagContainerLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.im.widget.MenuCommand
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
import com.dalrerel.cloudcoach.widget.SmallTextView

import io.github.rockerhieu.emojicon.EmojiconTextView

import org.greenrobot.eventbus.EventBus

/**
 * Open so subclasses can override init(), bindData(), getLayoutId(), recordType and the otherType
 * hooks; all three constructors end in init(), so the view is ready to bind once built.
 */
open class BusinessClientRecordView : LinearLayout {

    /**
     * Record currently bound; null until the first bindData(), so a listener tapped before then
     * passes null ids to the view model and AppManager.
     */
    protected var data: FollowDataEntity.ItemData? = null

    private var followName: TextView? = null

    private var textName: TextView? = null

    private var textTime: TextView? = null

    private var textClientName: TextView? = null

    private var textProjectName: TextView? = null

    private var textContactName: TextView? = null


    /**
     * Opens the like/comment popup that init() builds on each tap.
     */
    private var moreButton: ImageView? = null

    /**
     * Shown only when the record's followup_del is "1"; otherwise INVISIBLE, so the row keeps its
     * spacing.
     */
    private var delButton: TextView? = null

    /**
     * Shown only when followup_save is "1"; otherwise INVISIBLE, like the delete button.
     */
    private var editButton: TextView? = null

    private var headImage: ImageView? = null

    /**
     * Comment list, given a LinearLayoutManager with vertical scrolling turned off and the lazy
     * ReplyAdapter.
     */
    private var replyListView: RecyclerView? = null

    /**
     * Likes line, shown when supportName is non-empty; its text comes from supportContent with
     * clickable links.
     */
    private var likePeopleName: TextView? = null

    /**
     * Container for likes and comments, hidden when the record has neither.
     */
    private var messageLayout: View? = null

    private var contentView: LinearLayout? = null

    private var classifyTagView: TagContainerLayout? = null

    /**
     * Image grid fed small preview URLs and full URLs taken from the record's files JSON.
     */
    private var followNineImageLayout: FollowNineGridLayout? = null

    /**
     * Attached-file list filled from the record's document JSON.
     */
    private var flieListView: RecyclerView? = null

    /**
     * Created on first use in init(); as an inner class it reaches this view's viewModel for
     * comment deletion.
     */
    private val adapter: ReplyAdapter by lazy {
        ReplyAdapter(context)
    }

    private val fileAdapter: FollowFileAdapter by lazy {
        FollowFileAdapter(context)
    }

    /**
     * Caption view of the latest popup; its text reflects hasPrise at the moment that popup was
     * opened.
     */
    private var popZan: TextView? = null

    /**
     * Compared with the companion TYPE_ constants in bindData() and the edit button, and sent to
     * the editor as FOLLOW_UP_TYPE; the default 1 equals TYPE_PROJECT.
     */
    open var recordType = 1

    /**
     * Public so callers can reach the expandable text; a long press on it offers to copy the
     * record content.
     */
    var expandView: ExpandLayout? = null

    /**
     * Target of delete, praise and comment-delete calls; each is made through ?., so while this is
     * null those actions do nothing.
     */
    private var viewModel: FollowViewModel? = null

    /**
     * Delete, like and comment delete reach the view model only after this is called; passing null
     * detaches it.
     */
    fun bindViewModel(viewModel: FollowViewModel?) {
        this.viewModel = viewModel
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
     * Children are cleared first so a repeated init() does not stack a second copy of the layout;
     * inflating with this as root attaches the layout straight into this LinearLayout. Every
     * lookup below uses the ids of getLayoutId()'s layout, so a subclass layout is read with the
     * same ids.
     */
    protected open fun init() {
        removeAllViews()
        orientation = VERTICAL

        // The integer focusable setter exists only from API 26, so older devices keep their
        // default focus setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusable = View.NOT_FOCUSABLE
        }

        val view = LayoutInflater.from(context).inflate(getLayoutId(), this)
        headImage = view.findViewById(R.id.headImage)

        textName = view.findViewById<TextView>(R.id.textName)
        textTime = view.findViewById<TextView>(R.id.textTime)
        textContactName = view.findViewById<TextView>(R.id.textContactName)

        followName = view.findViewById(R.id.followName)
        editButton = view.findViewById<TextView>(R.id.editButton)
        delButton = view.findViewById<TextView>(R.id.delButton)
        moreButton = view.findViewById(R.id.moreButton)

        likePeopleName = view.findViewById<TextView>(R.id.likePeopleName)

        replyListView = view.findViewById<RecyclerView>(R.id.replyListView)

        classifyTagView = view.findViewById<View>(R.id.classifyTagView) as TagContainerLayout
        messageLayout = view.findViewById<View>(R.id.messageLayout)
        expandView = view.findViewById(R.id.expand_layout)
        contentView = view.findViewById<LinearLayout>(R.id.contentView)
        textClientName = view.findViewById<TextView>(R.id.textClientName)
        textProjectName = view.findViewById<TextView>(R.id.textProjectName)

        followNineImageLayout = view.findViewById(R.id.followNineImageLayout)
        followNineImageLayout?.setIsShowAll(true)

        flieListView = view.findViewById(R.id.flieListView)
        val fileLlm = LinearLayoutManager(context)
        flieListView?.layoutManager = fileLlm
        flieListView?.adapter = fileAdapter

        // These listeners read data at tap time, so they always act on the record bound last.
        textClientName?.setOnClickListener {
            AppManager.gotoClientDetail(data?.client_id)
        }

        textProjectName?.setOnClickListener {
            AppManager.gotoProjectDetail(data?.pro_id)
        }

        val llm = object : LinearLayoutManager(context) {
            // the replies are shown inside the record, so the list itself does not scroll
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        headImage?.setOnClickListener {
            AppManager.gotoMemberDetail(data?.createuserid)
        }

        delButton?.setOnClickListener {
            MaterialDialog.Builder(context)
                .title("提示")
                .cancelable(false)
                .content("确定要删除吗？")
                .positiveText("确定")
                .negativeText("取消").onPositive { dialog, which ->
                    viewModel?.delFollow(data?.id)
                }
                .build()
                .show()
        }

        editButton?.setOnClickListener {
            // For contact records (recordType 3), a comma in contactids means several contacts;
            // such a record is not opened for editing and a message dialog appears instead.
            // Example: "12,15" stops here, "12" goes on.
            val b_flag = recordType == 3 //如果是联系人类型的跟进记录，多联系人的不能进行修改
            if (b_flag) {
                if (data?.contactids?.contains(",") == true) {
                    AppManager.showCommDialogMessage(
                        context,
                        "该跟进记录涉及多个联系人，请到相应的客户跟进记录或项目跟进记录下做修改"
                    )
                    return@setOnClickListener
                }
            }

            // The Bundle carries the current record's ids and names, contact ids and names only
            // for contact records, classify ids from selectedClassifyIds, and the raw document
            // JSON as the file list.
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID, data?.pro_id)
            bundle.putString(Constants.CLIENT_ID, data?.client_id)
            bundle.putString(Constants.FOLLOW_UP_ID, data?.id)
            bundle.putString(Constants.CLUE_ID, data?.clue_id)
            bundle.putString(Constants.PROJECT_NAME, data?.pro_name)

            if (recordType == 3) {
                bundle.putString(Constants.CONTACT_ID, data?.contactids)
                bundle.putString(Constants.CONTACT_NAME, data?.contactnames)
            }
            bundle.putInt(Constants.FOLLOW_UP_TYPE, recordType)

            bundle.putStringArrayList(Constants.FOLLOW_UP_CLASSIFY, selectedClassifyIds)
            bundle.putString(Constants.FOLLOW_UP_FILE, data?.document)

            ActivityUtils.startActivity(bundle, ProjectFollowUpEditActivity::class.java, 0, 0)
        }

        // 新增跟进记录
        val addFollowUpButton = findViewById<TextView>(R.id.addFollowUp)
        // Only posts an event on the default EventBus; subscribers decide what to do.
        addFollowUpButton.setOnClickListener {
            EventBus.getDefault().post(Event.OnPlanAddFollowUp())
        }

        moreButton?.setOnClickListener(object : OnClickListener {

            override fun onClick(view: View) {
                // morePopup is local and starts null, so every tap inflates, measures and creates
                // a new popup; the caption listeners capture this variable and dismiss the
                // instance assigned below.
                var morePopup: PopupWindow? = null
                val layoutInflater = LayoutInflater.from(context)
                val viewPop = layoutInflater.inflate(R.layout.ch_project_record_zan_layout, null)
                // Measuring with UNSPECIFIED gives the content's natural size, used both as the
                // popup size and for its offset.
                viewPop.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val width = viewPop.measuredWidth
                val height = viewPop.measuredHeight

                popZan = viewPop.findViewById<View>(R.id.recordZanButton) as TextView
                val textCommentView = viewPop.findViewById<View>(R.id.recordCommentButton) as TextView
                // Only the caption depends on hasPrise; tapping it makes the same praise call
                // either way.
                if (data?.hasPrise == true) {
                    popZan?.setText("取消")
                } else {
                    popZan?.setText("赞")
                }

                popZan?.setOnClickListener {
                    morePopup?.dismiss()
                    viewModel?.praise(data?.id)
                }

                textCommentView.setOnClickListener {
                    morePopup?.dismiss()
                    val bundle = Bundle()
                    bundle.putString(Constants.ID, data?.id)
                    ActivityUtils.startActivity(bundle, SendRecordCommentActivity::class.java, 0, 0)
                }

                if (morePopup == null) {
                    // Passing true makes the popup focusable, so it takes focus while shown; it is
                    // sized to the measured content.
                    morePopup = PopupWindow(viewPop, width, height, true)
                    morePopup!!.setBackgroundDrawable(ColorDrawable())
                }

                // place the popup to the left of the button, roughly centred on it
                val x = -width - 10
                // showAsDropDown offsets from the anchor's bottom-left corner; for a 300x100 px
                // popup, x = -310 and y = -50 - 20 = -70, so it sits left of the button and raised
                // by 70 px.
                val y = -height / 2
                morePopup?.showAsDropDown(moreButton, x, y - 20)
            }
        })

        // Attaches the non-scrolling manager built above, so the replies grow with the card.
        replyListView?.layoutManager = llm
        replyListView?.adapter = adapter

        // Returning true consumes the long press, so no click is delivered after it.
        expandView?.setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val dialog = CenterMenuDialog(context)
                val menu = Menu.Builder().setCaption("复制")
                    .setMenuCommand(object : MenuCommand {
                        override fun onClick() {
                            ClipboardUtils.copyText(data?.content)
                        }
                    }).build()
                dialog.addMenu(menu)
                dialog.show()
                return true
            }
        })

    }

    /**
     * Each branch below sets visibility both ways, so a reused view does not keep the previous
     * record's state; expand and listener go unchanged to ExpandLayout.setText.
     */
    open fun bindData(data: FollowDataEntity.ItemData, expand: Boolean, listener: ExpandLayout.OnExpandListener) {

        this.data = data
        // A placeholder entry with isOnlyAdd shows only the add-follow-up area; header, time,
        // content, images, files, footer and divider are hidden, and the bottom padding is
        // dropped.
        if (data.isOnlyAdd == true) {
            findViewById<LinearLayout>(R.id.addFollowUpLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.headLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.timeLayout)?.visibility = View.GONE
            contentView?.visibility = View.GONE
            followNineImageLayout?.visibility = View.GONE
            flieListView?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.belowView)?.visibility = View.GONE
            findViewById<View>(R.id.horlineView)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.backViewLayout).setPadding(10, 0, 10, 0)
        } else {
            findViewById<LinearLayout>(R.id.headLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.timeLayout)?.visibility = View.VISIBLE
            contentView?.visibility = View.VISIBLE
            followNineImageLayout?.visibility = View.VISIBLE
            flieListView?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.belowView)?.visibility = View.VISIBLE
            // The first real record also shows the add-follow-up area and its divider; both
            // branches use the same padding of 10, 0, 10, 20.
            if (data.isFrist == true) {
                findViewById<LinearLayout>(R.id.addFollowUpLayout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.horlineView)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.backViewLayout).setPadding(10, 0, 10, 20)
            } else {
                findViewById<LinearLayout>(R.id.addFollowUpLayout)?.visibility = View.GONE
                findViewById<View>(R.id.horlineView)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.backViewLayout).setPadding(10, 0, 10, 20)
            }
        }

        // Mention line: a fixed label followed by remind_user_name, hidden when that is null or
        // empty.
        if (data.remind_user_name.isNullOrEmpty()) {
            findViewById<SmallTextView>(R.id.textRemindName)?.visibility = View.GONE
        } else {
            findViewById<SmallTextView>(R.id.textRemindName)?.visibility = View.VISIBLE
            findViewById<SmallTextView>(R.id.textRemindName)?.text =
                "提到了：" + data.remind_user_name
        }

        PhotoManager.getInstance().setGroupImage(context, headImage, HeadUtils.getHeadUrl(data.head))
        textName?.text = data.createname
        textContactName?.text = "客户联系人：" + isNullOrEmptyString(data.contactnames)


        // Null content becomes "" through isNullOrEmptyString before reaching the expandable text.
        expandView?.setText(isNullOrEmptyString(data.content), expand, listener)

        // In this class bindData() hides followName for every record.
        followName?.visibility = View.GONE

        adapter.setDataList(data.comments)


        // A null class_list hides the tag container; see setClassifyTagView.
        setClassifyTagView(data.class_list as ArrayList<FollowDataEntity.ItemData.ClassEntity>?)

        val comments = data.comments
        // messageLayout shows when there are likes or comments; the likes line below shows only
        // for likes.
        if (data.supportName.isNullOrEmpty() && comments.isNullOrEmpty()) {
            messageLayout?.visibility = View.GONE
        } else {
            messageLayout?.visibility = View.VISIBLE
        }

        if (data.supportName.isNullOrEmpty()) {
            likePeopleName?.visibility = View.GONE
        } else {
            likePeopleName?.visibility = View.VISIBLE
        }

        if (data.followup_del == "1") {
            delButton?.visibility = View.VISIBLE
        } else {
            delButton?.visibility = View.INVISIBLE
        }

        if (data.followup_save == "1") {
            editButton?.visibility = View.VISIBLE
        } else {
            editButton?.visibility = View.INVISIBLE
        }

        ConvertUtils.getLongFromString(data.addtime)
        textTime?.text = data.addtime_format
        // If binding the likes line throws, the exception is logged and the rest of bindData()
        // still runs.
        try {
            bindSupportName()
        } catch (e: Exception) {
            Log.d("*************", e.message)
        }

        // Hides the content area for null or empty content, overriding the VISIBLE set earlier.
        if (data.content.isNullOrEmpty()) {
            contentView?.visibility = View.GONE
        } else {
            contentView?.visibility = View.VISIBLE
        }
        // These helpers set text only for non-empty values. The recordType block below runs after
        // them, so it has the final say on whether the client and project lines show.
        bindClientName()
        bindProjectName()
        bindFileImageOrOther()
        bindFile()

        // Project hides both lines; client shows the project line when pro_name is set; contact
        // shows the client line only when client_name and pro_username are both set; clue also
        // hides the contact line; all shows each line by its own field; any other value hides
        // both. The first four branches end in their hook.
        if (recordType == TYPE_PROJECT) {
            textClientName?.visibility = View.GONE
            textProjectName?.visibility = View.GONE
            otherTypeProjectView()
        } else if (recordType == TYPE_CLIENT) {
            textClientName?.visibility = View.GONE
            if (!data.pro_name.isNullOrEmpty()) {
                textProjectName?.visibility = View.VISIBLE
            } else {
                textProjectName?.visibility = View.GONE
            }
            otherTypeClientView()
        } else if (recordType == TYPE_CONTACT) {
            if (!data.client_name.isNullOrEmpty() && !data.pro_username.isNullOrEmpty()) {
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
        } else if (recordType == TYPE_CLUE) {
            textClientName?.visibility = View.GONE
            textProjectName?.visibility = View.GONE
            textContactName?.visibility = View.GONE
            otherTypeClueView();
        } else if (recordType == TYPE_ALL) {
            if (!data.pro_name.isNullOrEmpty()) {
                textProjectName?.visibility = View.VISIBLE
            } else {
                textProjectName?.visibility = View.GONE
            }

            if (!data.pro_username.isNullOrEmpty()) {
                textClientName?.visibility = View.VISIBLE
            } else {
                textClientName?.visibility = View.GONE
            }
        } else {
            textClientName?.visibility = View.GONE
            textProjectName?.visibility = View.GONE
        }
    }

    open fun otherTypeClueView() {
    }

    /**
     * A null or empty list hides the container, and entries with a null name are skipped. Tag
     * views are then read back by index and coloured by exact caption: each of four fixed captions
     * gets its own background and text colour resource pair, and any other caption gets the
     * "other" pair. The container's own background and border are set to white.
     */
    private fun setClassifyTagView(classList: ArrayList<FollowDataEntity.ItemData.ClassEntity>?) {
        if (classList != null) {
            classifyTagView?.visibility = View.VISIBLE
            if (classList.size < 1) {
                classifyTagView?.visibility = View.GONE
            }

            val tags = ArrayList<String>()
            for (classEntity in classList) {
                val name = classEntity.name ?: continue
                tags.add(name)
            }
            classifyTagView?.setTags(tags)
            classifyTagView?.setBackgroundColor(Color.parseColor("#FFFFFF"))
            classifyTagView?.setBorderColor(Color.parseColor("#FFFFFF"))

            // The loop bound is the container's child count after setTags(), so each child is
            // fetched by its index.
            val childcount = classifyTagView!!.childCount
            var index = 0
            while (index < childcount) {
                val tagView = classifyTagView!!.getTagView(index)
                val text = tagView.text
                if (text == "商务") {
                    tagView.setTagBackgroundColor(colorInt(R.color.follow_classify_business_back_color))
                    tagView.setTagTextColor(colorInt(R.color.follow_classify_business_text_color))
                } else if (text == "拜访") {
                    tagView.setTagBackgroundColor(colorInt(R.color.follow_classify_visit_back_color))
                    tagView.setTagTextColor(colorInt(R.color.follow_classify_visit_text_color))
                } else if (text == "方案") {
                    tagView.setTagBackgroundColor(colorInt(R.color.follow_classify_scheme_back_color))
                    tagView.setTagTextColor(colorInt(R.color.follow_classify_scheme_text_color))
                } else if (text == "联系") {
                    tagView.setTagBackgroundColor(colorInt(R.color.follow_classify_contact_back_color))
                    tagView.setTagTextColor(colorInt(R.color.follow_classify_contact_text_color))
                } else {
                    tagView.setTagBackgroundColor(colorInt(R.color.follow_classify_other_back_color))
                    tagView.setTagTextColor(colorInt(R.color.follow_classify_other_text_color))
                }
                index++
            }
        } else {
            classifyTagView?.visibility = View.GONE
        }
    }

    /**
     * Text is replaced only when support is non-empty; LinkMovementMethod makes link spans in the
     * text clickable.
     */
    private fun bindSupportName() {
        if (!data?.support.isNullOrEmpty()) {
            likePeopleName?.text = data?.supportContent
            likePeopleName?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Fills textClientName with a fixed label plus pro_username, with clickable links; an empty
     * value leaves the old text in place.
     */
    private fun bindClientName() {
        if (!data?.pro_username.isNullOrEmpty()) {
            textClientName?.text = "项目负责人：" + data?.pro_username
            textClientName?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Fills textProjectName with a fixed label plus pro_name, with clickable links; an empty value
     * leaves the old text in place.
     */
    private fun bindProjectName() {
        if (!data?.pro_name.isNullOrEmpty()) {
            textProjectName?.text = "项目名称：" + data?.pro_name
            textProjectName?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Only entries whose type is "image" are used. Each adds its small preview to urlList and its
     * full preview to orgUrlList when non-null, so the lists can differ in length. Example: two
     * images, the second without preview_url, give 2 small URLs and 1 full URL, and both still
     * reach the grid. Missing files, a failed parse or no image URLs reset the grid.
     */
    private fun bindFileImageOrOther() {
        if (!data?.files.isNullOrEmpty()) {
            val urlList = ArrayList<String?>()
            val orgUrlList = ArrayList<String?>()
            val imageEntityList = JSONExtension.parseArray(data?.files, FollowImageEntity::class.java)
            if (imageEntityList != null) {
                for (entity in imageEntityList) {
                    val item = entity as FollowImageEntity
                    if (item.type == "image") {
                        if (item.preview_url_small != null) {
                            urlList.add(item.preview_url_small)
                        }

                        if (item.preview_url != null) {
                            orgUrlList.add(item.preview_url)
                        }
                    }
                }

                // The grid receives new lists when both lists have at least one URL; otherwise it
                // is cleared.
                if (!urlList.isEmpty() && !orgUrlList.isEmpty()) {
                    followNineImageLayout?.setUrlList(urlList)
                    followNineImageLayout?.setOriginalUrlList(orgUrlList)
                } else {
                    setResetAllFile()
                }
            } else {
                setResetAllFile()
            }
        } else {
            setResetAllFile()
        }
    }

    /**
     * Empty lists make a reused view drop the previous record's images.
     */
    private fun setResetAllFile() {
        followNineImageLayout?.setUrlList(ArrayList())
        followNineImageLayout?.setOriginalUrlList(ArrayList())
    }

    /**
     * The parsed file list goes to the file adapter; an empty document or a null parse result
     * clears the list instead.
     */
    private fun bindFile() {
        if (!data?.document.isNullOrEmpty()) {
            val fileList =
                JSONExtension.parseArray(data?.document, FollowFileEntity::class.java)

            if (fileList != null) {
                fileAdapter.setDataList(fileList)
            } else {
                setEmptyAllFile()
            }
        } else {
            setEmptyAllFile()
        }
    }

    /**
     * Public, so callers can also clear the file list.
     */
    fun setEmptyAllFile() {
        fileAdapter.setDataList(ArrayList())
    }

    /**
     * Resolves a colour resource through this view's context resources.
     */
    private fun colorInt(colorId: Int): Int {
        val color: Int? = if (context != null) {
            val resources = context.resources
            resources?.getColor(colorId)
        } else null
        return color!!
    }

    /**
     * Rebuilt on every read from data.class_list, turning each entity id into a string; empty when
     * no record or no class list is bound.
     */
    private val selectedClassifyIds: ArrayList<String>
        get() {
            val selectedIds = ArrayList<String>()
            val classList = data?.class_list
            if (classList != null) {
                for (classEntity in classList) {
                    selectedIds.add(classEntity.id.toString())
                }
            }
            return selectedIds
        }

    /**
     * Returns "" for null or empty input, otherwise the input unchanged.
     */
    protected fun isNullOrEmptyString(any: String?): String {
        return if (any == null || any.length == 0|| any == "") "" else any
    }

    /**
     * Like isNullOrEmptyString, but returns "0" for null or empty input.
     */
    protected fun isNullOrEmptyNumber(any: String?): String {
        return if (any == null || any.length == 0 || any == "") "0" else any
    }

    /**
     * Hooks run at the end of bindData() for the matching recordType; they are empty here.
     */
    open fun otherTypeProjectView() {}

    open fun otherTypeClientView() {}

    open fun otherTypeContactView() {}

    /**
     * Subclasses can return another layout; init() looks up its views by the same ids.
     */
    open fun getLayoutId(): Int {
        return R.layout.ch_business_client_record_view
    }

    /**
     * Tapping or long pressing a comment offers copy, and delete only when is_me
     * == 1.
     */
    inner class ReplyAdapter(context: Context) :
        BaseAdapter<FollowDataEntity.ItemData.CommentsEntity?>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        /**
         * Binds the reply text, then its font size and its tap and long-press listeners.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            // Reads the entry at position from the adapter's dataList and casts it to a non-null
            // comment.
            val item = dataList?.get(position) as FollowDataEntity.ItemData.CommentsEntity
            // If bindContent throws, the exception is logged, and the font size and listeners are
            // still set.
            try {
                bindContent(viewHolder, item)
            } catch (e: Exception) {
                Log.d("************", e.message)
            }

            // The size from DrawableUtils.getFontSize is applied in raw pixels (COMPLEX_UNIT_PX),
            // so it is not scaled again by density.
            val fontSize = DrawableUtils.getFontSize(context!!, 38, 1920).toFloat()
            viewHolder.textContext?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

            viewHolder.textContext?.setOnClickListener {
                showCommentMenu(item)
            }

            // Returning true consumes the long press, so no tap follows it.
            viewHolder.textContext?.setOnLongClickListener {
                showCommentMenu(item)
                true
            }
        }

        private fun showCommentMenu(item: FollowDataEntity.ItemData.CommentsEntity) {
            val dialog = CenterMenuDialog(context!!)
            val copyMenu = Menu.Builder().setCaption("复制")
                .setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        ClipboardUtils.copyText(item.replyContent)
                    }
                }).build()
            val delMenu = Menu.Builder().setCaption("删除")
                .setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        // Sends the comment's id and fo_id; nothing happens while viewModel is
                        // null.
                        viewModel?.delComment(item.id, item.fo_id)
                    }
                }).build()
            dialog.addMenu(copyMenu)
            if (item.is_me == 1) {
                dialog.addMenu(delMenu)
            }
            dialog.show()
        }

        private fun bindContent(
            viewHolder: ViewHolder,
            item: FollowDataEntity.ItemData.CommentsEntity
        ) {
            viewHolder.textContext?.text = item.replyContent
            viewHolder.textContext?.movementMethod = LinkMovementMethod.getInstance()
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_record_reply_item
        }
    }

    /**
     * Reply row holder; ReplyAdapter casts each holder to this type, and the text view is looked
     * up once per item view.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContext: EmojiconTextView?

        init {
            textContext = itemView.findViewById<EmojiconTextView>(R.id.textContext)
        }
    }

    /**
     * Values matched against recordType in bindData(): 9 shows records of every kind, 1 to 4 a
     * single kind, and any other value hides both the client and the project lines.
     */
    companion object {
        const val TYPE_ALL = 9
        const val TYPE_PROJECT = 1
        const val TYPE_CLIENT = 2
        const val TYPE_CONTACT = 3
        const val TYPE_CLUE = 4
    }
}
