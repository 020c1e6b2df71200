/*
 * Lets the user pick one client contact and hands it back through EventBus. It reuses
 * SelectClientContactActivity but swaps in a single-select adapter. getData reads the client id,
 * the client name and any preselected members from the intent, and the right button opens
 * ContactSelectedAddActivity for that client. Saving posts the first selected member and closes
 * the screen, and an add-success event from the add screen also closes it.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.contact.activity.ContactSelectedAddActivity
import com.dalrerel.cloudcoach.contact.activity.SelectClientContactActivity
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.adapter.SingleSelectContactAdapter
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectSingleSelectClientContactActivity : SelectClientContactActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val activity = this
        // clientId and clientName are read when the button is clicked, so they hold whatever
        // getData stored.
        findViewById<NormalTextView>(com.dalrerel.cloudcoach.R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID, clientId)
            bundle.putString(Constants.CLIENT_NAME, clientName)
            ActivityUtils.startActivity(
                bundle,
                activity,
                ContactSelectedAddActivity::class.java,
                0,
                0
            )
        }
    }

    override fun getCurrAdapter(): SelectContactAdapter {
        if (adapter == null) {
            adapter = SingleSelectContactAdapter(this)
        }
        // The elvis fallback is there because the mutable property cannot be smart-cast; if it is
        // ever taken, the new adapter is not stored.
        return adapter ?: SingleSelectContactAdapter(this)
    }

    override fun confirmSaveButton() {
        val selected = getCurrAdapter().getSelected()
        if (selected.isEmpty()) {
            ToastUtils.alert(this, "请选择联系人")
            return
        }
        // Only selected[0] is sent, so any further entries are dropped.
        EventBus.getDefault().post(Event.OnContactSelectedSuccess(selected[0]));
        finish()
    }

    override fun getData() {
        super.getData()
        val extras: Bundle? = intent.extras
        extras?.let {
            // Missing keys become empty strings, not null.
            this.clientId = it.getString(Constants.CLIENT_ID, "")
            this.clientName = it.getString(Constants.CLIENT_NAME, "")
            val serializable = it.getSerializable(Constants.SELECT_DATA_KEY)
            serializable?.let {
                it as List<CommMember>
                it.forEach {
                    // Preselected members are keyed by commId, so a repeated commId keeps the last
                    // member.
                    getCurrAdapter().checkData.put(it.commId, it)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactSelectedAddSuccess(event: Event.OnContactSelectedAddSuccess) {
        finish()
    }
}
