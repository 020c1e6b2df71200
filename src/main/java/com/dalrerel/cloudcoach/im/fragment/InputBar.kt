/*
 * Drives the chat input bar: a text field with emoji input, voice recording, a row of extra-action
 * toolbar entries, and a bottom panel that takes the soft keyboard's place. onViewCreated builds
 * the helpers and then calls initView, which wires every listener. The host supplies the ListView
 * and the Conversation through setListView and setConversation, and most actions read that
 * conversation when they fire. Opening the emoji or more panel goes through showBottomView and
 * lockContainerHeight, while hideBottomView and cancelInput undo it. Permission, call-member and
 * mention-picker results return through onRequestPermissionsResult and onActivityResult, keyed by
 * the companion request codes.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.UserCache
import com.dalrerel.cloudcoach.im.activity.SelectGroupUserActivity
import com.dalrerel.cloudcoach.im.activity.ThemeEditActivity
import com.dalrerel.cloudcoach.im.manager.ImActivityManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.utils.AtUtil
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.SystemUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ProjectViewModel
import com.dalrerel.cloudcoach.im.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.widget.MenuCommand
import com.dalrerel.cloudcoach.im.widget.MyEmojionEditText
import com.dalrerel.cloudcoach.im.widget.MyToolBar
import com.dalrerel.cloudcoach.im.widget.RecordDialog

import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconsFragment
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.callkit.CallSelectMemberActivity
import io.rong.callkit.RongCallKit
import io.rong.calllib.RongCallCommon
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import java.util.ArrayList

/**
 * Also serves as the emoji grid's click and backspace listener, so picked emojis are written into
 * the content field.
 */
class InputBar : BaseFragment(), EmojiconGridFragment.OnEmojiconClickedListener,
    EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private var listView: ListView? = null
    private var conversation: Conversation? = null
    /**
     * Its duration is set to 200 ms or 0 ms each time showBottomView runs, depending on whether
     * the panel should animate.
     */
    private val transitioner = LayoutTransition()
    /**
     * Fallback panel height used by showBottomView when the measured keyboard height is zero or
     * negative.
     */
    private val DEFAULT_HEIGHT = 789
    /**
     * Last panel height computed by showBottomView, which also passes it to lockContainerHeight.
     */
    private var bottomHeight = 0
    /**
     * Root container whose layout params switch between a wrap-content height with a locked
     * minimum and a fixed height equal to the toolbar's.
     */
    private var toolbarRoot: ViewGroup? = null
    private val photoList = ArrayList<String>()
    /**
     * Created on first use because it needs the attached activity; only the report and voice-memo
     * toolbar entries use it.
     */
    private val projectViewModel: ProjectViewModel by lazy {
        ProjectViewModel(requireActivity())
    }


    /**
     * Order matters: atUtil and recordDialog must exist before initView, which registers the
     * record listener, so initView runs last. The !! throws if the layout has no recordBtn view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbarRoot = view.findViewById(R.id.toolbarRoot)
        atUtil = AtUtil(requireActivity())
        recordDialog = RecordDialog(requireActivity())
        recordDialog?.setParentFragment(this)
        recordDialog?.setParentView(getView()?.findViewById<View>(R.id.recordBtn)!!)
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.input_toolbar;
    }

    private var atUtil: AtUtil? = null

    /**
     * Reflects only the custom bottom panel (emoji or more view); it is false while only the soft
     * keyboard is open.
     */
    fun isShowInput(): Boolean {
        return getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility == View.VISIBLE
    }

    /**
     * Returns 0 before layout or when the view is gone, in which case lockContainerHeight uses the
     * panel height alone.
     */
    private fun getToolBarHeight(): Int {
        return getView()?.findViewById<LinearLayout>(R.id.toolbar)?.height ?: 0
    }

    /**
     * Any touch on the message list closes both the keyboard and the panel; the listener returns
     * false, so the list still receives the touch and can scroll.
     */
    fun setListView(listView: ListView?) {
        this.listView = listView
        this.listView?.setOnTouchListener { view, motionEvent ->
            cancelInput()
            false
        }
    }

    /**
     * For a ThemeConversation, the first toolbar entry is removed, which is the topic entry that
     * initView adds first. This only has an effect once the view exists; if called earlier,
     * getView() is null and nothing is removed.
     */
    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
        if (conversation is ThemeConversation) {
            getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.remove(0)
        }
    }

    /**
     * Checks read storage, write storage and camera one at a time, requests only the first missing
     * permission, and returns. All three requests share REQUEST_PHOTO_PERMISSIONS, so a grant in
     * onRequestPermissionsResult calls this method again and it moves on to the next check. The
     * gallery opens only when all three pass; below API 23 the checks are skipped.
     */
    private fun clickPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val checkAll = PermissionManager.selfPermissionGranted(
                requireActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            if (!checkAll) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PHOTO_PERMISSIONS
                )
                return
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val checkAll = PermissionManager.selfPermissionGranted(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (!checkAll) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PHOTO_PERMISSIONS
                )
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val checkAll = PermissionManager.selfPermissionGranted(
                requireActivity(),
                Manifest.permission.CAMERA
            )
            if (!checkAll) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_PHOTO_PERMISSIONS
                )
                return
            }
        }
        showSelectPhoto()
    }

    /**
     * Builds the whole bar: hosts the emoji grid in emojiconView, hides the bottom panel, adds the
     * toolbar entries, and wires the edit field, buttons, voice switch and recorder.
     */
    private fun initView() {
        childFragmentManager.beginTransaction()
            .replace(R.id.emojiconView, EmojiconsFragment.newInstance(false))
            .commit()

        // The panel starts hidden while emojiconView starts visible, so the first emoji tap only
        // has to show the panel.
        getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility = View.GONE
        getView()?.findViewById<LinearLayout>(R.id.emojiconView)?.visibility = View.VISIBLE
        // Toolbar entries are added in a fixed order; setConversation relies on the topic entry
        // sitting at index 0.
        getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.add(
            MyToolBar.ToolBarModel(
                R.mipmap.theme_ico,
                "话题"
            ) {
                run {
                    val bundle = Bundle()
                    bundle.putParcelable(Constants.CONVERSATION, conversation)
                    IntentUtils.startActivity(
                        activity,
                        bundle,
                        ThemeEditActivity::class.java
                    )
                }
            }
        )
        // The photo entry shows an explanation dialog first; only confirming it starts the
        // permission chain in clickPhoto.
        getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.add(
            MyToolBar.ToolBarModel(
                R.mipmap.send_photo_ico,
                "照片"
            ) {
                //选择图片
                MaterialDialog.Builder(requireActivity())
                    .title("选择照片权限说明")
                    .content("便于您使用该功能聊天选择照片时，请您确认授权，否则无法使用该功能")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        clickPhoto()
                    }
                    .negativeText("取消")
                    .show()
            }
        )
        // After confirmation, group conversations go through gotoSelectUser and the call member
        // picker, with the result returning under REQUEST_SELECT_USER_AUDIO. Every other type
        // starts a single audio call with the conversation's targetId.
        getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.add(
            MyToolBar.ToolBarModel(
                R.mipmap.voice_call_ico,
                "语音通话"
            ) {
                //语音通话
                MaterialDialog.Builder(requireActivity())
                    .title("选择麦克风权限说明")
                    .content("便于您使用该功能聊天选择语音通话时，请您确认授权，否则无法使用语音聊天功能")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        if (conversation?.conversationType == Conversation.ConversationType.GROUP) {
                            gotoSelectUser(REQUEST_SELECT_USER_AUDIO)
                        } else {
                            RongCallKit.startSingleCall(
                                activity,
                                conversation?.targetId,
                                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO
                            )
                        }
                    }
                    .negativeText("取消")
                    .show()
            }
        )
        getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.add(
            MyToolBar.ToolBarModel(
                R.mipmap.video_ico,
                "视频通话"
            ) {
                //视频通话
                MaterialDialog.Builder(requireActivity())
                    .title("选择麦克风、媒体、相机权限说明")
                    .content("便于您使用该功能聊天选择视频通话时，请您确认授权，否则无法使用该功能")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        if (conversation?.conversationType == Conversation.ConversationType.GROUP) {
                            // Same split as the voice entry, but REQUEST_SELECT_USER_VIDEO makes
                            // onActivityResult start a video multi-party call.
                            gotoSelectUser(REQUEST_SELECT_USER_VIDEO)
                        } else {
                            RongCallKit.startSingleCall(
                                activity,
                                conversation?.targetId,
                                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO
                            )
                        }
                    }
                    .negativeText("取消")
                    .show()
            }
        )
        // Evaluated once, when initView runs, using whatever conversation is set at that moment. A
        // null conversation counts as not SYSTEM, so both project entries are added in that case.
        if (conversation?.conversationType != Conversation.ConversationType.SYSTEM) {
            getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.add(
                MyToolBar.ToolBarModel(
                    R.mipmap.project_report_ico,
                    "分析报告"
                ) {
                    run {
                        if (conversation?.conversationType == Conversation.ConversationType.GROUP) {
                            val viewModel = ViewModel(requireActivity())
                            // The project id comes from the group record looked up by targetId; a
                            // missing group or an empty id shows a toast instead of sending.
                            val projectId = viewModel.getGroup(conversation?.targetId)?.project_id
                            if (projectId.isNullOrEmpty()) {
                                ToastUtils.alert(context, "没有相关的项目信息")
                            } else {
                                projectViewModel.sendProjectReport(conversation, projectId)
                            }
                        } else if (conversation?.conversationType == Conversation.ConversationType.PRIVATE) {
                            // Private chats skip the group lookup and let projectViewModel choose
                            // what to send; other conversation types do nothing.
                            projectViewModel.selectSendProjectReport(conversation)
                        }
                    }
                }
            )
            getView()?.findViewById<MyToolBar>(R.id.myToolBar)?.add(
                MyToolBar.ToolBarModel(
                    R.mipmap.project_vioce_ico,
                    "语音备忘"
                ) {
                    run {
                        // Same group/private split as the report entry, but a group with a project
                        // id opens the voice-memo screen instead of sending directly.
                        if (conversation?.conversationType == Conversation.ConversationType.GROUP) {
                            val viewModel = ViewModel(requireActivity())
                            val projectId = viewModel.getGroup(conversation?.targetId)?.project_id
                            if (projectId.isNullOrEmpty()) {
                                ToastUtils.alert(context, "没有相关的项目信息")
                            } else {
                                ImActivityManager.gotoSendProjectVoice(
                                    activity,
                                    conversation,
                                    projectId
                                )
                            }
                        } else if (conversation?.conversationType == Conversation.ConversationType.PRIVATE) {
                            projectViewModel.selectSendProjectVoice(conversation)
                        }
                    }
                }
            )
        }
        // Registered with the call kit so it can ask for a group's member ids; UserCache looks
        // them up by the group id passed as s.
        RongCallKit.setGroupMemberProvider { s, groupMemberProvider ->
            return@setGroupMemberProvider UserCache.getUserList(s)
        }
        getView()?.findViewById<ImageView>(R.id.emojiIco)?.setOnClickListener {
            run {
                scrollToEnd()

                // Tapping the emoji icon while the emoji panel is already open acts as a toggle
                // and closes it without bringing the keyboard back.
                if (getView()?.findViewById<LinearLayout>(R.id.emojiconView)?.visibility == View.VISIBLE &&
                    getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility == View.VISIBLE
                ) {
                    hideBottomView(false)
                    return@setOnClickListener
                }
                getView()?.findViewById<LinearLayout>(R.id.moreView)?.visibility = View.GONE
                // The more view hides at once, but the emoji grid only reappears 500 ms later,
                // after showBottomView has already sized and shown the panel.
                Handler().postDelayed({
                    getView()?.findViewById<LinearLayout>(R.id.emojiconView)?.visibility = View.VISIBLE
                }, 500)
                showBottomView(true)
            }
        }

        // The edit field's back callback routes to backClick, so back closes any open input before
        // it finishes the activity.
        getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)?.setBackListener { textView ->
            backClick()
        }
        getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Fires only when exactly one character was added and it is '@' at the insert
                    // point. For example, typing '@' at index 5 gives start 5, before 0, count 1
                    // and s[5] == '@'. Pasting longer text or deleting does not open the picker,
                    // whose result is handled under SELECT_USER in onActivityResult.
                    if (count - before == 1 &&
                        s[start + before] == '@'
                    ) {
                        val bundle = Bundle()
                        bundle.putParcelable(Constants.CONVERSATION, conversation)
                        IntentUtils.startActivityForResult(
                            this@InputBar,
                            bundle,
                            SelectGroupUserActivity::class.java,
                            SelectGroupUserActivity.SELECT_USER
                        )
                    }
                }

                override fun afterTextChanged(s: Editable) {
                    val text = s.toString()
                    // 去掉字符串首尾的空格、回车、换页和制表符
                    val len = text.length
                    var st = 0
                    var up = len - 1
                    var haveInner = false
                    // Trims every character at or below ' ' (space, tab, newline and other control
                    // characters) from both ends. st moves forward to the first visible character,
                    // then up moves backward to the last one. Example: "  hi\n" ends with st 2, up
                    // 3 and textContent "hi". An all-blank or empty string ends with st past up
                    // and gives an empty result.
                    while (st <= up) {
                        val first = if (!haveInner) st else up
                        val c = text[first] <= ' '
                        if (!haveInner) {
                            if (!c) {
                                haveInner = true
                            } else {
                                st++
                            }
                        } else {
                            if (!c) {
                                break
                            } else {
                                up--
                            }
                        }
                    }
                    val textContent = text.subSequence(st, up + 1).toString()
                    val isNull = TextUtils.isEmpty(textContent)
                    // The send button and the more icon swap places: any visible text shows send,
                    // and blank text shows the more icon.
                    if (isNull.not()) {
                        getView()?.findViewById<Button>(R.id.sendButton)?.visibility = View.VISIBLE
                        getView()?.findViewById<ImageView>(R.id.moreIco)?.visibility = View.GONE
                    } else {
                        getView()?.findViewById<Button>(R.id.sendButton)?.visibility = View.GONE
                        getView()?.findViewById<ImageView>(R.id.moreIco)?.visibility = View.VISIBLE
                    }
                }

            });
        // Tapping the field closes the panel and reopens the keyboard; hideBottomView returns
        // early if the panel is already hidden.
        getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)?.setOnClickListener {
            run {
                hideBottomView(true)
            }
        }

        // Gaining focus does the same, after first scrolling the list to its end.
        getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)?.setOnFocusChangeListener { view, b ->
            run {
                if (b) {
                    scrollToEnd()
                    hideBottomView(true)
                }
            }
        }
        getView()?.findViewById<Button>(R.id.sendButton)?.setOnClickListener {
            run {
                sendContent()
            }
        }

        // Mirrors the emoji icon: a second tap on an open more view closes it. Otherwise the emoji
        // grid hides and the more view shows at once, with no delay.
        getView()?.findViewById<ImageView>(R.id.moreIco)
            ?.setOnClickListener {
                run {
                    if (getView()?.findViewById<LinearLayout>(R.id.moreView)?.visibility == View.VISIBLE &&
                        getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility == View.VISIBLE
                    ) {
                        hideBottomView(false)
                        return@setOnClickListener
                    }
                    getView()?.findViewById<LinearLayout>(R.id.emojiconView)?.visibility = View.GONE
                    getView()?.findViewById<LinearLayout>(R.id.moreView)?.visibility = View.VISIBLE
                    showBottomView(true)
                }
            }

        // Voice mode swaps the keyboard row for the record button and closes any open input.
        // Unchecking restores the keyboard row without reopening the keyboard.
        getView()?.findViewById<CheckBox>(R.id.switchVoice)
            ?.setOnCheckedChangeListener { buttonView, isChecked ->
                scrollToEnd()
                if (isChecked) {
                    //语音输入
                    getView()?.findViewById<LinearLayout>(R.id.keyboardViews)?.visibility = View.GONE
                    getView()?.findViewById<TextView>(R.id.recordBtn)?.visibility = View.VISIBLE
                    cancelInput()
                } else {
                    getView()?.findViewById<TextView>(R.id.recordBtn)?.visibility = View.GONE
                    getView()?.findViewById<LinearLayout>(R.id.keyboardViews)?.visibility = View.VISIBLE
                }
            }
        // A finished recording is sent as a voice message to the current conversation only when a
        // duration is reported; a cancel only shows a toast.
        recordDialog?.addRecordListener(object : RecordDialog.RecordListener {
            override fun onComplete(fileName: String?, recordTime: Int?) {
                //发送录音消息
                if (recordTime != null) {
                    MessageManager.sendVoiceMessage(
                        requireActivity(),
                        conversation,
                        fileName,
                        recordTime
                    )
                }
            }

            override fun onCancel() {
                ToastUtils.alert(activity, "已经取消")
            }

        })
    }

    /**
     * Grant checks compare against 0, the value of PERMISSION_GRANTED, and look only at the first
     * entry, since each photo request here asks for a single permission.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RecordDialog.REQUEST_RECORD_AUDIO) {
            if (grantResults.size <= 0 || grantResults[0] != 0) {
                ToastUtils.alert(activity, "您没有权限操作")
            }
        } else if (requestCode == REQUEST_PHOTO_PERMISSIONS) {
            // A grant reruns clickPhoto, which checks the next permission; a denial shows a dialog
            // whose button opens a settings screen.
            if (grantResults.size > 0 && grantResults[0] == 0) {
                clickPhoto()
            } else {
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("请同意应用权限，否则无法发送图片")
                    .positiveText("去开启")
                    .onPositive { dialog, which ->
                        run {
                            dialog.dismiss()
                            openSetting(requireActivity())
                        }
                    }
                    .build()
                    .show()
            }
        }
    }

    /**
     * 打开小米应用权限编辑界面，失败时打开系统应用详情设置界面
     *
     * @param activity getActivity
     */
    fun openSetting(activity: Activity) {
        // First tries a vendor-specific permission editor addressed by action and class name. If
        // no such activity exists, startActivityForResult throws ActivityNotFoundException, and
        // the standard app-details settings screen for this package opens instead. Both paths use
        // request code 11 on the activity.
        try {
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            localIntent.putExtra("extra_pkgname", activity.getPackageName())
            activity.startActivityForResult(localIntent, 11)
            Log.e("**", "启动小米悬浮窗设置界面")
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.getPackageName(), null)
            intent.setData(uri)
            activity.startActivityForResult(intent, 11)
            Log.e("**", "启动悬浮窗界面")
        }
    }

    /**
     * Selects the position equal to the item count, one past the last index (for example 20 for
     * items 0 to 19), to move the list to its end. A missing adapter gives 0.
     */
    private fun scrollToEnd() {
        listView?.let {
            val adapter = it.adapter
            val count = if (adapter != null) adapter.count else 0
            it.setSelection(count)
        }
    }

    /**
     * Closes everything: hides the keyboard, hides the panel without reopening the keyboard, then
     * sets the root back to the toolbar's height.
     */
    private fun cancelInput() {
        val editText = getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit) ?: null
        editText?.apply { SystemUtils.hideSoftInput(requireActivity(), this) }
        hideBottomView(false)
        unlockContainerHeightDelayed()
    }

    /**
     * Runs immediately when called; callers that need a delay post it themselves, as
     * hideBottomView does.
     */
    private fun unlockContainerHeightDelayed() {
        val layParams = toolbarRoot?.layoutParams as RelativeLayout.LayoutParams?
        layParams?.let {
            it.height = getToolBarHeight()
            toolbarRoot?.layoutParams = it
        }
    }

    /**
     * Order: show the panel, measure the keyboard height (falling back to DEFAULT_HEIGHT), hide
     * the keyboard, size the panel to that height, keep the keyboard hidden through the window
     * mode, then lock the root. Example: a keyboard height of 800 and a toolbar of 120 give a
     * panel of 800 and a root minimum of 920.
     */
    private fun showBottomView(showAnimation: Boolean) {
        if (showAnimation) {
            transitioner.setDuration(200)
        } else {
            transitioner.setDuration(0)
        }
        getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility = View.VISIBLE
        bottomHeight = SystemUtils.getKeyboardHeight(requireActivity())
        if (bottomHeight <= 0) {
            bottomHeight = DEFAULT_HEIGHT
        }
        getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)
            ?.apply { SystemUtils.hideSoftInput(requireActivity(), this) }
        getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.layoutParams?.height = bottomHeight
        // Keeps the window from reopening the keyboard while the panel occupies its space;
        // hideBottomView switches back to adjust-resize.
        requireActivity().window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        SystemUtils.getAppContentHeight(requireActivity())
        lockContainerHeight(bottomHeight)
    }

    /**
     * Lets the root wrap its content but never shrink below the panel height plus the toolbar
     * height.
     */
    private fun lockContainerHeight(paramInt: Int) {
        val layoutParams = toolbarRoot?.layoutParams as RelativeLayout.LayoutParams?
        layoutParams?.let {
            it.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            toolbarRoot?.layoutParams = it
            toolbarRoot?.minimumHeight = paramInt + getToolBarHeight()
        }
    }

    /**
     * Inserts the picked emoji into the content field through the emoji library's helper.
     */
    override fun onEmojiconClicked(emojicon: Emojicon) {
        EmojiconsFragment.input(
            getView()?.findViewById<EditText>(
                R.id.contentEdit
            ), emojicon
        )
    }

    override fun onEmojiconBackspaceClicked(view: View) {
        EmojiconsFragment.backspace(getView()?.findViewById<EditText>(R.id.contentEdit))
    }

    /**
     * 返回按键响应
     */
    private fun backClick() {
        if (getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility == View.VISIBLE) {//想要关闭下面的东西
            cancelInput()
            return
        }
        if (SystemUtils.isKeyBoardShow(requireActivity())) {//键盘已经显示了
            cancelInput()
            return
        }
        // Only when neither the panel nor the keyboard is open does back finish the host activity.
        requireActivity().finish()
    }

    /**
     * Does nothing unless the panel is visible. With showKeyBoard, the window returns to
     * adjust-resize, the panel collapses to height 0 and hides, the keyboard shows, and 200 ms
     * later the root is unlocked and the list scrolled. Without it, the panel hides and the same
     * unlock and scroll run at once.
     */
    private fun hideBottomView(showKeyBoard: Boolean) {
        if (getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility != View.VISIBLE) {
            return
        }

        if (showKeyBoard) {
            requireActivity().window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            val layoutParams = getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.layoutParams
            layoutParams?.let {
                (it as RelativeLayout.LayoutParams).height = 0
            }
            getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility = View.GONE
            getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)
                ?.apply { SystemUtils.showKeyBoard(requireActivity(), this) }
            getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.postDelayed({
                unlockContainerHeightDelayed()
                scrollToEnd()
            }, 200)
        } else {
            getView()?.findViewById<RelativeLayout>(R.id.bottomView)?.visibility = View.GONE
            requireActivity().window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            unlockContainerHeightDelayed()
            scrollToEnd()
        }
    }

    /**
     * Loads the group's member ids on a new thread, then on the main thread opens the call member
     * picker. The current user is preselected as invited and all members are offered as choices.
     * The mediaType extra follows requestCode, and the same code brings the picker's result back
     * to onActivityResult.
     */
    private fun gotoSelectUser(requestCode: Int) {
        Observable.just("")
            .flatMap(Function<String, ObservableSource<List<String>>> { s ->
                return@Function Observable.just(UserCache.getUserList(conversation?.targetId))
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<List<String>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: List<String>) {
                    val intent = Intent(activity, CallSelectMemberActivity::class.java)
                    intent.putStringArrayListExtra(
                        "invitedMembers", arrayListOf<String>(
                            RongIMClient.getInstance().currentUserId
                        )
                    )
                    // The extra requires an ArrayList, so the member list is cast to one.
                    intent.putStringArrayListExtra("allMembers", t as ArrayList<String>)
                    intent.putExtra("groupId", conversation?.targetId)

                    intent.putExtra(
                        "mediaType",
                        if (requestCode == REQUEST_SELECT_USER_VIDEO) RongCallCommon.CallMediaType.VIDEO.getValue() else RongCallCommon.CallMediaType.AUDIO.getValue()
                    )
                    this@InputBar.startActivityForResult(intent, requestCode, null)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Anything but RESULT_OK is ignored, so a cancelled mention picker leaves the typed '@' in the
     * field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // The user typed '@' before the cursor; it is taken out, as setAt writes "@name " itself.
        if (requestCode == SelectGroupUserActivity.SELECT_USER) {
            if (data != null) {
                val user = data.getSerializableExtra(SelectGroupUserActivity.SELECT_USER_KEY) as User?
                if (user != null) {
                    getView()?.findViewById<EditText>(R.id.contentEdit)?.apply { text.delete(selectionStart - 1, selectionStart) }
                    atUtil?.setAt(
                        getView()?.findViewById<EditText>(R.id.contentEdit)!!,
                        user.realname ?: ""
                    )
                }
            }
        } else if (requestCode == REQUEST_SELECT_USER_VIDEO) {
            // The picker's "invited" ids become the participants of a multi-party video call in
            // the current conversation.
            val userIds = data?.getStringArrayListExtra("invited") as ArrayList<String>
            RongCallKit.startMultiCall(
                context,
                conversation?.conversationType,
                conversation?.targetId,
                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO,
                userIds
            )
        } else if (requestCode == REQUEST_SELECT_USER_AUDIO) {
            // Same as the video branch, but the call is started as audio.
            val userIds = data?.getStringArrayListExtra("invited") as ArrayList<String>
            RongCallKit.startMultiCall(
                context,
                conversation?.conversationType,
                conversation?.targetId,
                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO,
                userIds
            )
        }
    }

    /**
     * Both state hooks only delegate to the base class; no input state is saved here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * A null list is ignored, but an empty list is still passed on to MessageManager.
     */
    private fun sendPhotoList(photos: List<String>?) {
        if (photos == null) {
            return
        }
        MessageManager.sendPhotoList(requireActivity(), conversation, photos)
    }


    /**
     * Opens an image-only gallery limited to 9 picks and converts the result to real file paths.
     * Cancelling sends nothing.
     */
    private fun showSelectPhoto() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(9)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // This local list, not the field of the same name, is what gets sent; a null
                    // entry is added as an empty path.
                    val photoList = ArrayList<String>()
                    result?.let {
                        for (media in it) {
                            val realPath: String = media?.realPath ?: ""
                            photoList.add(realPath)
                        }
                    }
                    sendPhotoList(photoList)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Sends the field's text as typed, without the trimming used for the send button, then clears
     * the field. Clearing triggers the text watcher, which hides send and shows the more icon
     * again.
     */
    private fun sendContent() {
        val content = getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)?.text.toString()
        MessageManager.sendTextMessage(requireActivity(), conversation, content)
        getView()?.findViewById<MyEmojionEditText>(R.id.contentEdit)?.setText("")
    }

    /**
     * Public entry for inserting a mention from outside: it prefixes '@' itself and hands the
     * result to setAt. The !! throws if the view is not created yet.
     */
    fun addAt(name: String?) {
        atUtil?.setAt(
            getView()?.findViewById<EditText>(R.id.contentEdit)!!,
            "@${name}"
        )
    }

    /**
     * Created in onViewCreated before initView registers its listener on it.
     */
    private var recordDialog: RecordDialog? = null

    /**
     * Request codes for the photo permissions and the call member pickers;
     * REQUEST_PHOTO_PERMISSIONS is shared by all three photo permission requests.
     */
    companion object {
        private const val REQUEST_PHOTO_PERMISSIONS = 1
        private const val REQUEST_CAMERA = 2
        private const val REQUEST_SELECT_USER_AUDIO = 3
        private const val REQUEST_SELECT_USER_VIDEO = 4
    }

    /**
     * This base-class hook is left empty; setup runs through the private initView that
     * onViewCreated calls.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
    }

}
