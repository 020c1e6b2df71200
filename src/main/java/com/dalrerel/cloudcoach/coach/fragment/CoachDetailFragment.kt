/*
 * Shows the detail screen for one coaching session. CoachDetailViewModel calls back into the view
 * methods here with a loaded CoachDetail or an error message, and bindData copies the detail into
 * the views and chooses which buttons are visible. Cancelling takes two steps: the cancel button
 * asks the view model for the cancel status, and onQuerySuccess then shows a dialog whose confirm
 * calls cancel. Times arrive in seconds and are kept in milliseconds; serverTime starts at the
 * server's nowtime, and per-second timers advance it by the elapsed device time to redraw either
 * the countdown to the booked start or the running session's elapsed time.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
import com.blankj.utilcode.util.ActivityUtils
import com.cb.ratingbar.CBRatingBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.activity.TeacherDetailActivity
import com.dalrerel.cloudcoach.coach.model.CoachDetail
import com.dalrerel.cloudcoach.coach.view.CoachDetailView
import com.dalrerel.cloudcoach.coach.view.QueryCoachCanCancelView
import com.dalrerel.cloudcoach.coach.viewmodel.CoachDetailViewModel
import com.dalrerel.cloudcoach.comm.adapter.SelectedAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.BadgeView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import io.reactivex.rxjava3.core.Observable
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class CoachDetailFragment : BaseFragment(),  CoachDetailView,QueryCoachCanCancelView {

    /**
     * Container shown only when the current user's id equals the detail's create_sso_id.
     */
    private var isCreatLayout: ViewGroup? = null
    /**
     * Latest detail, null until a load or query succeeds, so every click handler reads it with
     * safe calls and passes nulls on.
     */
    private var coachDetail: CoachDetail?=null
    private val viewModel by lazy { CoachDetailViewModel(this)}
    private var modifyButton:Button?=null
    private var cancelButton:Button?=null
    private var enterButton:Button?=null
    private var callButton:View?=null
    private var headImageView:ImageView?=null
    private var sendMessageButton:View?=null
    private var consultStartedView:View?=null
    private var selectedUserListView:RecyclerView?=null
    private var textBeginTime:TextView?=null
    private var textTimeDuration:TextView?=null
    private var consultTimeDistance:TextView?=null
    private var timeDistanceView:View?=null
    private var unreadView: BadgeView?=null
    private var textName:TextView?=null
    private var textPosition:TextView?=null
    private var textTimeDistance:TextView?=null
    private var textContent:TextView?=null
    private var textStatus:TextView?=null
    /**
     * consult_status_desc from the previous bind; it is empty before the first bind, so no
     * status-change dialog appears on the first load.
     */
    private var upConsultDesc = ""
    private var adapter: SelectedAdapter? = null
    private var startsProcess: CBRatingBar ?=null
    /**
     * Device time in ms at the last timer tick, used to measure how long passed between ticks.
     */
    private var localTime = 0L
    /**
     * Server clock estimate in ms, reset from nowtime on each bind and advanced by the timers, so
     * the countdowns follow the server rather than the device clock.
     */
    private var serverTime = 0L
    /**
     * Booked start in ms (begintime seconds × 1000, or 0 when begintime is null); the countdown
     * counts down to this.
     */
    private var reserveBeginTime = 0L
    /**
     * Actual start in ms; a running session's elapsed time is measured from here.
     */
    private var realBeginTime = 0L

    override fun onLoadDetailFail(t: String?) {
        ToastUtils.alert(activity,t)
    }


    override fun onLoadDetailSuccess(t: CoachDetail?) {
        bindData(t)
    }

    /**
     * Stores the detail before the private bindData renders it; the load callback also comes
     * through here.
     */
    fun bindData(t: CoachDetail?) {
        coachDetail = t
        bindData()
    }

    /**
     * Confirming the success dialog finishes the host activity, so the screen closes after a
     * cancel.
     */
    override fun onCancelSuccess() {
        MaterialDialog.Builder(requireActivity())
                .title("提示")
                .content("取消成功")
                .positiveText("我知道了")
                .onPositive(SingleButtonCallback { dialog, which ->
                    requireActivity().finish()
                })
                .build()
                .show()
    }

    override fun onQueryFail(t: String?) {
        ToastUtils.alert(activity,t)
    }


    /**
     * The cancel went in for approval instead of finishing; confirming reloads the detail with the
     * given value so the status and buttons refresh.
     */
    override fun onStatusChange(t: String?) {
        MaterialDialog.Builder(requireActivity())
                .title("提示")
                .content("您的取消已经提交，请等待导师审核")
                .positiveText("我知道了")
                .onPositive(SingleButtonCallback { dialog, which ->
                   viewModel.loadDetail(t)
                })
                .build()
                .show()
    }


    override fun onQuerySuccess(t: CoachDetail?) {
        t?.let { coachDetail = it }
        // ms until the booked start, by the server clock: begintime − nowtime = 1800 s gives
        // 1,800,000 ms.
        val showTime = this.coachDetail?.begintime.toString().toLong() * 1000L - (this.coachDetail?.nowtime
                ?: 0L) * 1000L

        if (coachDetail?.canCancel == true) {
            var tip = "确定要取消吗？"
            // Both ends are inclusive, so 0 to 3,600,000 ms before the start gets the fee warning;
            // 1,800,000 ms does, 4,000,000 ms gets the plain prompt.
            if (showTime in 0..millisPerHour) {
                tip = "距离辅导开始已不足1小时，" +
                        "若取消辅导将扣除您半小时的费用给导师，" +
                        "是否确认取消？"
            }
            MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .cancelable(false)
                    .content(tip)
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(SingleButtonCallback { dialog, which ->
                        viewModel.cancel(coachDetail?.id,"")
                    })
                    .build()
                    .show()
        } else {
            MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .cancelable(false)
                    .content("您不能取消此辅导")
                    .positiveText("我知道了")
                    .build()
                    .show()
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering here is what lets onNenMessage receive new-message events.
        EventBus.getDefault().register(this)
        modifyButton = view?.findViewById(R.id.modifyButton)
        selectedUserListView = view?.findViewById(R.id.selectedUserListView)
        textName = view?.findViewById(R.id.textName)
        textPosition = view?.findViewById(R.id.textPosition)
        textBeginTime = view?.findViewById(R.id.textBeginTime)
        textTimeDuration = view?.findViewById(R.id.textTimeDuration)
        textContent = view?.findViewById(R.id.textContent)
        startsProcess = view?.findViewById(R.id.startsProcess)
        textTimeDistance = view?.findViewById(R.id.textTimeDistance)
        cancelButton = view?.findViewById(R.id.cancelButton)
        enterButton = view?.findViewById(R.id.enterButton)
        headImageView = view?.findViewById(R.id.headImageView)
        textStatus = view?.findViewById(R.id.textStatus)
        timeDistanceView = view?.findViewById(R.id.timeDistanceView)
        sendMessageButton = view?.findViewById(R.id.sendMessageButton)
        callButton = view?.findViewById(R.id.callButton)
        isCreatLayout = view?.findViewById(R.id.isCreatLayout)
        consultStartedView = view?.findViewById(R.id.consultStartedView)
        consultTimeDistance = view?.findViewById(R.id.consultTimeDistance)
        // The unread badge is attached to the send-message button.
        unreadView = BadgeView(activity)
        unreadView?.setTargetView(sendMessageButton)
        initBadgeView(unreadView)
        // The rating bar only displays the teacher's score and ignores touches.
        startsProcess?.setCanTouch(false)
        headImageView?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, coachDetail?.teacher_sso_id)
            ActivityUtils.startActivity(
                    bundle,
                    TeacherDetailActivity::class.java,
                    0,
                    0)
        }
        modifyButton?.setOnClickListener {
            AppManager.gotoModifyCoach(coachDetail?.project_id, coachDetail?.project_name,
                    coachDetail?.id, coachDetail?.consult_status)
        }
        cancelButton?.setOnClickListener {
            viewModel.queryCancelStatus(coachDetail?.id)
        }
        enterButton?.setOnClickListener {
            // The sub-group takes precedence: its groupid is used when sub_group_info is present,
            // otherwise group_info's; an empty string is passed when neither has one.
            val groupId = if (coachDetail?.sub_group_info==null){
                coachDetail?.group_info?.groupid?: ""
            }else{
                coachDetail?.sub_group_info?.groupid?: ""
            }
            Im.getInstance().gotoConversation(requireActivity(),
                    groupId)
        }
        // Five columns with vertical scrolling turned off, so the member grid lays out inside the
        // page rather than scrolling on its own.
        val  layManager = object : GridLayoutManager(activity,5) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        sendMessageButton?.setOnClickListener {
            val id = coachDetail?.teacher_im_userid ?:""
            val name = coachDetail?.teacher_realname ?:""
            Im.getInstance().openPrivateConversation(requireActivity(),id, name)
        }
        callButton?.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + coachDetail?.teacher_phone))
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        adapter = SelectedAdapter(requireActivity())
        selectedUserListView?.layoutManager = layManager
        selectedUserListView?.adapter = adapter
    }
    /**
     * The badge starts at zero, centred vertically on the right of its target, with white 8-size
     * text.
     */
    private fun initBadgeView(badgeView: BadgeView?) {
        badgeView?.setBadgeCount(0)
        badgeView?.setBadgeGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
        badgeView?.setTextColor(Color.WHITE)
        badgeView?.setTextSize(8f)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_coach_detail_fragment
    }

    /**
     * Steps run in a set order because later steps override earlier ones: canCancel/canEdit set
     * the first visibility, the countdown may then change it, and isFinish and the sub-group check
     * override last.
     */
    private fun bindData() {
        refreshNewMessage()
        coachDetail?.let { detail ->
            if (detail.create_sso_id.equals(Preference.getInstance(activity).userId)) {
                isCreatLayout?.setVisibility(View.VISIBLE)
            } else {
                isCreatLayout?.setVisibility(View.GONE)
            }
            textName?.setText(detail.teacher_realname)
            textPosition?.setText(detail.teacher_position)
            this.reserveBeginTime = (detail.begintime?:0L)* 1000L
            this.realBeginTime = detail.real_begintime.toString().toLong()  * 1000L
            this.serverTime = (detail.nowtime?:0L) * 1000L
            textBeginTime?.setText("时间:" + DateUtils.formatTime(this.reserveBeginTime))
            textTimeDuration?.setText("时长:" + detail.consult_time_text)
            textContent?.setText("辅导内容:" + detail.project_name)
            val teacherFen = detail.teacher_fen?:0f
            startsProcess?.setStarProgress(teacherFen)
            textStatus?.setText(detail.consult_status_desc)
            PhotoManager.setUserHead(requireActivity(), headImageView!!,
                    HeadUtils.getHeadUrl(detail.teacher_heads))
            // Turns user_lists into Member objects for the grid adapter; a null list gives an
            // empty grid.
            val userList: MutableList<Member> = mutableListOf()
            detail.user_lists?.forEach {
                Member().apply {
                    id = it.sso_id
                    name = it.sso_realname
                    head = it.heads
                }.let {
                    userList.add(it)
                }
            }

            if (detail.canCancel == true) {
                cancelButton?.setVisibility(View.VISIBLE)
            } else {
                cancelButton?.setVisibility(View.GONE)
            }

            if (detail.canEdit == true) {
                modifyButton?.setVisibility(View.VISIBLE)
            } else {
                modifyButton?.setVisibility(View.GONE)
            }

            // The countdown only runs when the session is ready and has no sub-group.
            if (detail.isReady == true && hasSubGroupInfo()==false) {
                timeDistanceView?.setVisibility(View.VISIBLE)
                calcRemindTime()
                startRemindTimer()

            } else {
                timeDistanceView?.setVisibility(View.GONE)
            }

            // Elapsed time is shown only while consult_status matches CONSULT_DOING, ignoring
            // case.
            if (detail.consult_status.equals(CoachDetailViewModel.CONSULT_DOING, ignoreCase = true)) {
                calcConsultTime()
                consultStartedView?.setVisibility(View.VISIBLE)
                startConsultTimer()
            } else {
                consultStartedView?.setVisibility(View.GONE)
            }
            // A finished session always shows the enter button and hides cancel and modify,
            // whatever the earlier steps set.
            if (detail.isFinish == true) {
                enterButton?.setVisibility(View.VISIBLE)
                cancelButton?.setVisibility(View.GONE)
                modifyButton?.setVisibility(View.GONE)
            }
            if (hasSubGroupInfo()){
                enterButton?.setVisibility(View.VISIBLE)
            }
            adapter?.setDataList(userList)
            val ssoId = Preference.getInstance(requireActivity()).userId
            // Tell non-creators when the consult status changed since the last load
            if (!TextUtils.isEmpty(upConsultDesc)) {
                if (!upConsultDesc.equals(detail.consult_status_desc, ignoreCase = true)) {
                    // A change to status "6" raises no dialog.
                    if (!detail.consult_status.equals("6", ignoreCase = true)) {
                        if (!detail.create_sso_id.equals(ssoId, ignoreCase = true)) {
                            MaterialDialog.Builder(requireActivity())
                                    .title("提示")
                                    .cancelable(false)
                                    .content(detail.consult_status_desc.toString())
                                    .positiveText("我知道了")
                                    .build()
                                    .show()
                        }
                    }
                }
            }
            // Kept for the next bind to compare against; a null description is stored as empty,
            // which turns the next comparison off.
            upConsultDesc = detail.consult_status_desc?:""
        }
    }

    private fun hasSubGroupInfo(): Boolean {
        // Parses sub_groupid as a number; only a positive value counts as having a sub-group.
        return ConvertUtils.getLongFromString(coachDetail?.sub_groupid)>0
    }

    private fun startRemindTimer() {
        // Resetting localTime makes the first tick measure from the moment the timer starts.
        localTime = System.currentTimeMillis()
        // Advance the server clock by the local time elapsed each second
        RxHelper.handleObservable(Observable.interval(1, TimeUnit.SECONDS), this)?.subscribe(object : RxSubscriber<Long?>() {
            override fun _onNext(t: Long?) {
                // A tick that arrives 1003 ms after the last one adds 1003 ms to serverTime, so
                // delayed ticks don't make the clock fall behind.
                val diffTime = System.currentTimeMillis() - localTime
                localTime = System.currentTimeMillis()
                serverTime += diffTime
                calcRemindTime()
            }

            override fun _onError(msg: String?) {
                ToastUtils.alert(activity,msg)
            }
        })
    }

    /**
     * Works like startRemindTimer but redraws the elapsed consult time; both timers update the
     * same localTime and serverTime fields.
     */
    private fun startConsultTimer() {
        localTime = System.currentTimeMillis()
        RxHelper.handleObservable(Observable.interval(1, TimeUnit.SECONDS), this)?.subscribe(object : RxSubscriber<Long?>() {
            override fun _onNext(t: Long?) {
                val diffTime = System.currentTimeMillis() - localTime
                localTime = System.currentTimeMillis()
                serverTime += diffTime
                calcConsultTime()
            }

            override fun _onError(msg: String?) {
                ToastUtils.alert(activity,msg)
            }
        })
    }

    private fun calcRemindTime() {
        // Positive means before the booked start, negative means after it.
        val diffTime = reserveBeginTime - serverTime
        if (diffTime > 0L) {
            requireView().findViewById<View>(R.id.textCanCancel).visibility = View.GONE
            // Within 5 × 60,000 = 300,000 ms of the start, the enter button appears and modify and
            // cancel are hidden.
            if (diffTime <= 5 * millisPerMinute) {
                enterButton?.setVisibility(View.VISIBLE)
                modifyButton?.setVisibility(View.GONE)
                cancelButton?.setVisibility(View.GONE)
            } else {
                enterButton?.setVisibility(View.GONE)
            }
            val distance = dateDiff(diffTime)
            textTimeDistance?.setText(distance)
        } else if (diffTime < 0L) {
            requireView().findViewById<View>(R.id.textCanCancel).visibility = View.VISIBLE
            timeDistanceView?.setVisibility(View.GONE)
            enterButton?.setVisibility(View.VISIBLE)
            modifyButton?.setVisibility(View.GONE)
            val userId = Preference.getInstance(requireActivity()).userId
            // The creator loses the cancel button for the first 10 minutes (600,000 ms) after the
            // booked start; anyone else, or the creator later, sees it.
            if (Math.abs(diffTime) < 10 * millisPerMinute && coachDetail?.create_sso_id.equals(userId, ignoreCase = true)) {
                cancelButton?.setVisibility(View.GONE)
            } else {
                cancelButton?.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun calcConsultTime() {
        // Before realBeginTime this is negative, and dateDiff then returns an empty string.
        val diffTime = serverTime - realBeginTime
        val distance = dateDiff(diffTime)
        consultTimeDistance?.setText(distance)
    }

    /**
     * Int constants: 86,400,000, 3,600,000, 60,000 and 1000 ms.
     */
    private val millisPerDay = 24 * 60 * 60 * 1000
    private val millisPerHour = 60 * 60 * 1000
    private val millisPerMinute = 60 * 1000
    private val millisPerSecond = 1000
    /**
     * Splits ms into padded parts: 90,061,000 gives 1 day, 1 hour, 1 minute and 1 second,
     * "01天01小时01分01秒"; 65,000 gives "01分05秒"; zero or a negative value gives "".
     */
    private fun dateDiff(leftTime: Long): String {
        val days = leftTime / millisPerDay
        val hours = leftTime % millisPerDay / millisPerHour
        val minutes = leftTime % millisPerDay % millisPerHour / millisPerMinute
        val seconds =
            leftTime % millisPerDay % millisPerHour % millisPerMinute / millisPerSecond
        val sb = StringBuilder()
        if (days > 0) {
            sb.append(getTimeDest(days, "天"))
        }
        // After a larger unit is non-zero, every smaller unit is printed even when zero, so
        // exactly one hour gives "01小时00分00秒".
        if (days + hours > 0) {
            sb.append(getTimeDest(hours, "小时"))
        }
        if (days + hours + minutes > 0) {
            sb.append(getTimeDest(minutes, "分"))
        }
        if (days + hours + minutes + seconds > 0) {
            sb.append(getTimeDest(seconds, "秒"))
        }
        return sb.toString()
    }

    /**
     * Pads single digits with a leading zero: 5 with "分" gives "05分", and 12 gives "12分".
     */
    private  fun getTimeDest(value: Long, desc: String): String {
        return if (value < 10) {
            "0" + value + desc
        } else value.toString() + desc
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread, so the badge can be updated directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNenMessage(event: Event.OnNewMessage) {
        refreshNewMessage()
    }

    private fun refreshNewMessage() {
        // Counts unread private messages in the conversation keyed by the teacher's
        // teacher_im_userid.
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, coachDetail?.teacher_im_userid, object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(count: Int?) {
                // Only a positive count is applied, so a count of zero leaves the badge showing
                // its previous value.
                if (count?:0 > 0) {
                    unreadView?.setBadgeCount(count?:0)
                }
            }

            // Errors are ignored and the badge keeps its current count.
            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
        })
    }
}
