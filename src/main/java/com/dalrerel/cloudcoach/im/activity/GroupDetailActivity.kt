/*
 * Shows the detail screen for one group conversation, which arrives as a Conversation in the
 * launching intent's extras. onCreate starts data sync, builds the view model, registers with
 * EventBus, reads the conversation, sets up the member grid and wires the click listeners.
 * onResume and three EventBus handlers call loadData, which has the view model load the group;
 * bindGroup then switches the controls between owner and member mode. bindGroup records that mode
 * in isMyGroup, which the quit dialog reads later. The group's target id is written to preferences
 * on pause, on state save and on destroy.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.provider.UserClickListener
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.viewmodel.GroupDetailViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupDetailActivity : BaseActivity() {

    /**
     * Created in onCreate with this activity and left null before that, so every use goes through
     * a safe call; it supplies the adapter and the loaded group.
     */
    private var groupDetailViewModel: GroupDetailViewModel? = null

    private var title: TextView? = null
    /**
     * The same instance is set on the RecyclerView, so setGroupHolderAuth in bindGroup acts on the
     * grid the user sees.
     */
    private var adapter: GroupDetailViewModel.Adapter? = null

    // true 可以修改 false 不可以修改
    private var isMyGroup = false

    /**
     * Stays null when the intent has no extras; later steps either return early or pass the null
     * on.
     */
    internal var conversation: Conversation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sync failures are printed and swallowed so the screen still opens.
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setContentView(R.layout.group_info_main)
        setStatusBar()
        groupDetailViewModel = GroupDetailViewModel(this)
        // Registered once here and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        getData()
        initView()
        onClick()
    }

    /**
     * When extras exist, the value under CONVERSATION must be a Conversation, because the cast is
     * to a non-null type; with no extras the method returns and conversation stays null.
     */
    private fun getData() {
        val intent = intent
        val bundle = intent.extras
        conversation = if (bundle != null) {
            bundle.get(Constants.CONVERSATION) as Conversation
        } else {
            return
        }
    }

    private fun initView() {
        title = this.findViewById(R.id.title)
        if (title != null) {
            title!!.text = "群组信息"
        }

        val rightView = this.findViewById<LinearLayout>(R.id.rightView)
        rightView?.visibility = View.INVISIBLE

        // Member grid is laid out inside the page, so it must not scroll on its own
        val manager = object : GridLayoutManager(this, 5) {

            override fun canScrollVertically(): Boolean {
                return false
            }
        }


        // Five members per row.
        this.findViewById<RecyclerView>(R.id.groupList)?.layoutManager = manager

        this.adapter = groupDetailViewModel?.adapter
        this.adapter?.setUserClickListener(object : UserClickListener {
            override fun onClick(user: User?) {
                // Taps on empty cells are ignored, and failures to open the person screen,
                // including a null activity manager, are only printed.
                if (user == null) return
                try {
                    Im.getInstance().imActivityManager!!.openPersonDetail(this@GroupDetailActivity, user.userid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Long presses do nothing here.
            override fun onLongClick(user: User?) {

            }
        })
        this.findViewById<RecyclerView>(R.id.groupList)?.adapter = this.adapter
    }

    /**
     * Without a conversation the screen is never bound. The string passed to onSuccess is ignored;
     * bindGroup reads the view model's group instead. A failed load closes the screen.
     */
    private fun loadData() {
        if (conversation == null) {
            return
        }

        groupDetailViewModel?.loadLocal(conversation!!.targetId, object : CallBack<String?> {
            override fun onSuccess(data: String?) {
                if (groupDetailViewModel?.group != null) {
                    bindGroup(groupDetailViewModel?.group!!)
                }
            }

            override fun onFail(message: String?) {
                finish()
            }

        })
    }

    /**
     * All three events trigger a full reload, delivered on the main thread so bindGroup can touch
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Event.ConversationChange) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Event.NotificationGroupInfoEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Event.NotificationUserInfoEvent) {
        loadData()
    }

    /**
     * The current user is the owner when owner_id matches the stored user id, ignoring case. The
     * owner gets an editable name, an enabled open switch and a quit button that dismisses the
     * group. The transfer row is hidden in both modes.
     */
    internal fun bindGroup(data: Group) {
        // The preference object is force-unwrapped here, so a null preference throws.
        if (data.owner_id.equals(Im.getInstance().preference!!.userId, true)) {

            this.findViewById<ImageView>(R.id.nameRightIco)?.visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.nameView)?.isEnabled = true
            this.findViewById<RelativeLayout>(R.id.groupOpenView)?.visibility = View.VISIBLE
            this.findViewById<Button>(R.id.quitButton)?.text = "解散群组"
            this.findViewById<LinearLayout>(R.id.transferView)?.visibility = View.GONE
            this.findViewById<CheckBox>(R.id.statusButton)?.isEnabled = true

            // Only the owner branch calls this; the member branch does not reset the grid's owner
            // setting.
            this.adapter?.setGroupHolderAuth(data.owner_id)

            isMyGroup = true
        } else {
            isMyGroup = false

            this.findViewById<ImageView>(R.id.nameRightIco)?.visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.nameView)?.isEnabled = false
            this.findViewById<RelativeLayout>(R.id.groupOpenView)?.visibility = View.GONE
            this.findViewById<Button>(R.id.quitButton)?.text = "删除并退出群组"
            this.findViewById<LinearLayout>(R.id.transferView)?.visibility = View.GONE
            this.findViewById<CheckBox>(R.id.statusButton)?.isEnabled = false
        }

        this.findViewById<TextView>(R.id.name)?.text = data.group_name
        this.findViewById<TextView>(R.id.code)?.text = data.auth_code

        // Only is_open == 1 shows as open; 0 or any other value leaves the box unchecked.
        this.findViewById<CheckBox>(R.id.statusButton)?.isChecked = data.is_open == 1
        // Pin state comes from the Conversation passed in the intent, which loadData does not
        // refresh.
        this.findViewById<CheckBox>(R.id.stickButton)?.isChecked = conversation != null && conversation!!.isTop

        // Project groups hide the card, open switch and code rows
        if (ConvertUtils.getLongFromString(data.project_id) in 1..Long.MAX_VALUE) {
            this.findViewById<RelativeLayout>(R.id.barView)?.visibility = View.GONE
            this.findViewById<RelativeLayout>(R.id.groupOpenView)?.visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.codeView)?.visibility = View.GONE
        } else {
            this.findViewById<RelativeLayout>(R.id.barView)?.visibility = View.VISIBLE
            this.findViewById<RelativeLayout>(R.id.groupOpenView)?.visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.codeView)?.visibility = View.VISIBLE
        }

    }

    /**
     * Must run after setContentView, since every listener is found by view id.
     */
    private fun onClick() {
        this.findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        this.findViewById<LinearLayout>(R.id.nameView)?.setOnClickListener {
                val intent = Intent(this, EditGroupNameActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constants.NAME, this.findViewById<TextView>(R.id.name)?.text.toString())
                bundle.putParcelable(Constants.CONVERSATION, conversation)
                intent.putExtras(bundle)
                startActivity(intent)
        }

        this.findViewById<RelativeLayout>(R.id.barView)?.setOnClickListener {
            val intent = Intent(this, MaxCardActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(Constants.CONVERSATION, conversation)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        this.findViewById<LinearLayout>(R.id.codeView)?.setOnClickListener {
        }

        this.findViewById<LinearLayout>(R.id.noticeView)?.setOnClickListener {
        }

        // The checkbox has already toggled when this fires. On success bindGroup redraws from the
        // returned group; on failure the toggle is undone.
        this.findViewById<CheckBox>(R.id.statusButton)?.setOnClickListener {
            groupDetailViewModel?.setGroupOpened(object : CallBack<Group?> {
                override fun onSuccess(data: Group?) {
                    if (data != null) {
                        bindGroup(data)
                    }
                }

                override fun onFail(message: String?) {
                    // The view model has already shown the failure message.
                    findViewById<CheckBox>(R.id.statusButton)?.let { it.isChecked = !it.isChecked }
                }
            })

        }

        this.findViewById<CheckBox>(R.id.stickButton)?.setOnClickListener {
            // Sends the checkbox's new state. The success event reads the checkbox again when the
            // callback runs.
            RongIMClient.getInstance().setConversationToTop(conversation?.conversationType, conversation?.targetId, findViewById<CheckBox>(R.id.stickButton)!!.isChecked, object : RongIMClient.ResultCallback<Boolean>() {
                override fun onSuccess(aBoolean: Boolean?) {
                    EventBus.getDefault().post(Event.ConversationTopEvent(conversation?.conversationType, conversation?.targetId, findViewById<CheckBox>(R.id.stickButton)!!.isChecked))
                    Toast.makeText(this@GroupDetailActivity, "操作成功", Toast.LENGTH_SHORT).show()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    Toast.makeText(this@GroupDetailActivity, "操作失败", Toast.LENGTH_SHORT).show()
                    // Revert the checkbox after the failed request
                    findViewById<CheckBox>(R.id.stickButton)?.postDelayed({
                        findViewById<CheckBox>(R.id.stickButton)!!.isChecked = !findViewById<CheckBox>(R.id.stickButton)!!.isChecked
                    }, 500)

                }
            })
        }

        this.findViewById<RelativeLayout>(R.id.fileView)?.setOnClickListener {

        }

        this.findViewById<RelativeLayout>(R.id.findView)?.setOnClickListener {
            val intent = Intent(this, ConversationMessageSearchActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(Constants.CONVERSATION, conversation)
            // The group is null if loading has not finished yet.
            bundle.putSerializable(Constants.GROUP, groupDetailViewModel?.group)
            intent.putExtras(bundle)

            startActivity(intent)
        }

        // bindGroup hides this row in both modes, so the listener only fires if the row is shown
        // elsewhere.
        this.findViewById<LinearLayout>(R.id.transferView)?.setOnClickListener {
                val bundle = Bundle()
                bundle.putParcelable(Constants.CONVERSATION, conversation)
                val intent = Intent(this, SelectGroupUserActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

        }

        // The dialog text reuses the button label. isMyGroup is read when the user confirms, so a
        // rebind in between changes whether the group is dismissed or quit.
        this.findViewById<Button>(R.id.quitButton)?.setOnClickListener {
            val btn = it as Button
            val builder = AlertDialog.Builder(this@GroupDetailActivity)
            builder.setTitle("温馨提示").setMessage("您确定" + btn.text.toString() + "吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { dialog, which ->
                        if (isMyGroup) {
                            groupDetailViewModel?.dismissGroup(conversation)
                        } else {
                            groupDetailViewModel?.quitGroup(conversation)
                        }
                    }
            builder.create().show()
        }
    }

    /**
     * Reloads every time the screen returns, for example after EditGroupNameActivity changes the
     * name.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Overwrites any earlier id stored under the same key; onSaveInstanceState and onDestroy do
     * the same write.
     */
    override fun onPause() {
        if (conversation != null) {
            val id = conversation!!.targetId
            if (id != null) {
                Im.getInstance().preference!!.put(GROUP_DETAIL_KEY, id)
            }
        }

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (conversation != null) {
            val id = conversation!!.targetId
            if (id != null) {
                Im.getInstance().preference!!.put(GROUP_DETAIL_KEY, id)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Only a RESULT_OK reply to REQUEST_SELECT_USER is handled. Entries that are not User are
     * dropped: [userA, "x", userB] invites userA and userB. A missing list still calls inviteUser
     * with an empty list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == Constants.REQUEST_SELECT_USER) {
            val bundle = data?.extras
            val userList = bundle?.getSerializable(Constants.SELECT_DATA_KEY) as? List<*>
            val userListTemp = ArrayList<User>()
            if (userList != null) {
                for (obj in userList) {
                    if (obj is User) {
                        userListTemp.add(obj)
                    }
                }
            }
            groupDetailViewModel?.inviteUser(conversation?.targetId, userListTemp)
        }
    }

    /**
     * Back finishes the activity and still passes the key to super, returning super's result.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        val cover = conversation
        if (cover != null && cover.targetId != null) {
            Im.getInstance().preference!!.put(GROUP_DETAIL_KEY, cover.targetId)
        }

        // EventBus keeps a reference to registered subscribers, so skipping this would keep the
        // finished activity reachable and still receiving events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {

        /**
         * Preference key under which the last viewed group's target id is stored.
         */
        private val GROUP_DETAIL_KEY = "group_detail_key"
    }
}
