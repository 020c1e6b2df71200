/*
 * Shows a centred invite form pre-filled with a staff member's name and phone, and sends the
 * invitation through PhoneBookViewModel with a manager flag. The view model answers through the
 * PhoneBookView callbacks onInvitedJoinComplete and onInvitedJoinFail. The exit button, dismiss()
 * and a successful invite all run dismissAnim, whose exit animation ends by posting QUIT_MESSAGE
 * on EventBus. onEventMainThread then performs the real dismiss and, if isFinishActivity is set,
 * finishes the hosting activity.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.view.PhoneBookView
import com.dalrerel.cloudcoach.person.viewmodel.PhoneBookViewModel
import com.dalrerel.cloudcoach.utils.StatusBarUtil

import io.rong.imkit.R as RC

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteStaffDialog: Dialog, PhoneBookView {
    private var holder : ViewHolder ? = null
    private lateinit var contexts: Context
    /**
     * Holds "1" or "0" and is recomputed from the checkbox on every join tap.
     */
    private var isManager = "0"
    /**
     * Lazy, so the view model is first built, with this dialog as its PhoneBookView, on the first
     * join tap.
     */
    private val phoneBookViewModel by lazy { PhoneBookViewModel(this@InviteStaffDialog) }
    /**
     * Set only by the four-argument constructor. Otherwise it stays null, so finishing does
     * nothing and the failure alert receives null.
     */
    private  var activity: Activity? = null
    /**
     * The exit button sets this false and a successful invite sets it true, so whichever happened
     * last decides whether the activity closes.
     */
    private var  isFinishActivity = false
    /**
     * Supplies the pre-filled name and phone and the department id sent with the invite. It is
     * null unless the four-argument constructor was used.
     */
    private var staffData : ShareMemberModel? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init(context)
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context,
        cancelable,
        cancelListener
    ) {
        init(context)
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    constructor(context: Context,  themeResId:Int, data: ShareMemberModel, isfinishActivity :Boolean) : super(context, themeResId) {
        init(context)
        isFinishActivity = isfinishActivity
        staffData = data
        activity = context as Activity
    }

    companion object {
        const val QUIT_MESSAGE = "MainAddDialog.dismiss"
    }

    private fun init(context: Context) {
        contexts = context
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here so the QUIT_MESSAGE posted at the end of the exit animation reaches this
        // dialog; it is unregistered when that message arrives or the window goes away.
        EventBus.getDefault().register(this)
        val inflater = LayoutInflater.from(contexts)
        val view = inflater.inflate(R.layout.ch_invite_staff_dialog, null)
        holder = ViewHolder(view)

        // Clearing the flag means closing with the cross never finishes the activity, even when
        // the constructor passed true.
        holder?.exitButton?.setOnClickListener {
            isFinishActivity = false
            dismissAnim()
        }
        // A null or empty value leaves the field blank.
        if (staffData?.realname.isNullOrEmpty()) {
            holder?.newName?.setText("")
        } else {
            holder?.newName?.setText(staffData?.realname)
        }

        if (staffData?.phone.isNullOrEmpty()) {
            holder?.newPhone?.setText("")
        } else {
            holder?.newPhone?.setText(staffData?.phone)
        }


        holder?.joinButton?.setOnClickListener {
            // Name is checked before phone, so with both empty only the name toast appears. Only
            // zero-length text is rejected, so spaces pass.
            if (holder?.newName?.text.toString().length == 0) {
                ToastUtil.showShortToast("请输入联系人姓名")
                return@setOnClickListener
            } else if (holder?.newPhone?.text.toString().length == 0) {
                ToastUtil.showShortToast("请输入手机号")
                return@setOnClickListener
            }

            // A checked box sends "1". An unchecked or absent box sends "0".
            isManager = if (holder?.isManageOption?.isChecked == true) {
                 "1"
            } else {
                 "0"
            }
            phoneBookViewModel.invitedJoin(holder?.newName?.text.toString(),
                holder?.newPhone?.text.toString(),
                staffData?.departmentid,isManager)
        }
        setContentView(view)
        StatusBarUtil.immersive(window)
        window?.setGravity(Gravity.CENTER)
    }

    /**
     * super.show runs first so that, on the first show, onCreate has built the holder before
     * showAnim uses it.
     */
    override fun show() {
        super.show()
        showAnim()
    }

    // Closing runs the exit animation; the dialog is dismissed once QUIT_MESSAGE arrives
    override fun dismiss() {
        dismissAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: String) {
        if (message.equals(QUIT_MESSAGE,true)){
            EventBus.getDefault().unregister(this)
            // super.dismiss bypasses this class's dismiss override, which would otherwise start
            // the exit animation again instead of closing.
            super.dismiss()
            if (isFinishActivity) {
                activity?.finish()
            }
        }
    }

    /**
     * Each cast throws if its id is missing from the inflated layout or names a view of another
     * type.
     */
    class ViewHolder(view: View) {
        internal val exitButton = view.findViewById(R.id.exitButton) as ImageView
        internal val joinButton = view.findViewById(R.id.joinButton) as TextView
        internal val isManageOption = view.findViewById(R.id.isManageOption) as CheckBox
        internal val newName = view.findViewById(R.id.newName) as EditText
        internal val newPhone = view.findViewById(R.id.newPhone) as EditText
        internal val inviteStaffDialogView = view.findViewById(R.id.inviteStaffDialogView) as LinearLayout
        internal val rootView = view.findViewById(RC.id.rootView) as LinearLayout
    }

    /**
     * The panel and the exit button each get their own instance of the entrance animation, both
     * delayed by 100 ms.
     */
    private fun showAnim(){
        holder?.inviteStaffDialogView?.clearAnimation()
        val builder =
            AnimationUtils.loadAnimation(context, R.anim.invite_staff_animation)
        builder.startOffset = 100
        holder?.inviteStaffDialogView?.startAnimation(builder)

        holder?.exitButton?.clearAnimation()
        val builderExit =
            AnimationUtils.loadAnimation(context, R.anim.invite_staff_animation)
        builderExit.startOffset = 100
        holder?.exitButton?.startAnimation(builderExit)
    }

    /**
     * Both views run the same dismiss animation after a 100 ms delay. fillAfter keeps them at the
     * final frame until the dialog closes. Only the exit button's animation has the listener, so
     * its end alone triggers the close.
     */
    private fun dismissAnim(){
        holder?.inviteStaffDialogView?.clearAnimation()
        val builder =
            AnimationUtils.loadAnimation(context, R.anim.invite_staff_dismiss_animation)
        builder.startOffset = 100
        holder?.inviteStaffDialogView?.startAnimation(builder)
        builder.fillAfter = true

        holder?.exitButton?.clearAnimation()
        val builderExit =
            AnimationUtils.loadAnimation(context, R.anim.invite_staff_dismiss_animation)
        builderExit.startOffset = 100
        holder?.exitButton?.startAnimation(builderExit)
        builderExit.fillAfter = true

        builderExit.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
            override fun onAnimationEnd(animation: Animation) {
                EventBus.getDefault().post(QUIT_MESSAGE)
            }
        })
    }

    /**
     * Setting the flag before the animation makes the activity finish once the dialog has closed.
     */
    override fun onInvitedJoinComplete() {
        ToastUtil.showShortToast("邀请已发出，请等待该同事加入")
        isFinishActivity = true
        dismissAnim()
    }

    /**
     * The dialog stays open with the entered values, so the user can correct them and tap join
     * again.
     */
    override fun onInvitedJoinFail(message: String?) {
        ToastUtils.alert(activity, message)
    }
}
