/*
 * Shows a group's QR-code card. The Conversation from the intent gives the target id passed to
 * GroupDetailViewModel.loadMaxCard. On success the view model's group is bound to the name, icon,
 * QR image and a validity line; on failure the activity closes. Three EventBus handlers on the
 * main thread repeat the load on conversation, group-info and user-info events.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.viewmodel.GroupDetailViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.model.Conversation

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MaxCardActivity :BaseActivity(){
    private var conversation:Conversation?=null
    private var groupDetailViewModel:GroupDetailViewModel?=null
    private var title:TextView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_max_card)
        setStatusBar()
        groupDetailViewModel=GroupDetailViewModel(this)
        title=findViewById(R.id.title)
        val back=findViewById<ClickImageView>(R.id.backButton)
        back.setOnClickListener { finish() }
        getData()
        val right=findViewById<LinearLayout>(R.id.rightView)
        right?.visibility=View.INVISIBLE
        title?.text="群二维码名片"

        loadData()
    }

    /**
     * With no extras at all, conversation stays null and loadData does nothing.
     */
    private fun getData(){
        val extra=intent.extras
        if (extra!=null){
            conversation=extra.get(Constants.CONVERSATION) as Conversation
        }
    }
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
     * Shared by onCreate and all three event handlers, so each event triggers a fresh request.
     */
    private fun loadData(){
        if (conversation==null){
            return
        }
        groupDetailViewModel?.loadMaxCard(conversation!!.targetId,object :CallBack<Any?>{
            override fun onSuccess(data: Any?) {
                // The result is read from the view model's group field, not from the callback
                // argument.
                bindGroup(groupDetailViewModel?.group)
            }

            override fun onFail(message: String?) {
                // A failed load closes the screen, including a reload started by an event.
                finish()
            }
        })
    }

    private fun bindGroup(group:Group?){
       val maxCardView=findViewById<LinearLayout>(R.id.max_card_view)
        // The card becomes visible even when the QR code is missing, so the failure text below can
        // be shown.
        maxCardView?.visibility=View.VISIBLE
        findViewById<TextView>(R.id.groupName)?.text= group?.group_name
        PhotoManager.setBigImg(this,findViewById<ImageView>(R.id.head),group?.icon_url)
        // isEmpty is true for a null group or null url, so that case shows the failure text and
        // leaves the QR image unset.
        if(TextUtils.isEmpty(group?.qr_url)){
            findViewById<TextView>(R.id.max_card_tv)?.text="获取二维码失败"
            return
        }
        PhotoManager.setBigImg(this,findViewById<ImageView>(R.id.max_card_img),group?.qr_url)

        // Reaching here means qr_url was non-empty, so group is non-null and the assertion holds;
        // life_day and the date computed from expire fill the validity text.
        findViewById<TextView>(R.id.max_card_tv)?.text="该二维码${group?.life_day}天内(${DateUtils.getFetureDate(group!!.expire)}前)有效，重新进入将更新"
    }





}
