/*
 * Hosts a ContractSelectedFragment for choosing an entry and gives it the client and contact ids
 * from the launching intent's extras. The screen closes when an OnClientSelectedRefresh event
 * arrives on the main thread.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ContractSelectedFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_selected_contract_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectedContractListActivity :BaseActivity(){
    override fun getLayoutId(): Int = R.layout.ch_selected_contract_list_activity
    /**
     * lazy makes every access return the one fragment instance that receives the ids and is placed
     * in the container.
     */
    private val contractSelectedFragment: ContractSelectedFragment by lazy {
        ContractSelectedFragment()
    }
    private var clientId =""
    private var contractID =""
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "选择联系人"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        rightButton.visibility = View.GONE
        // getData must run before the ids are copied into the fragment; otherwise the fragment
        // receives the initial empty strings.
        getData()
        contractSelectedFragment.clientId = clientId
        contractSelectedFragment.contract_ID = contractID
        replaceFragment(R.id.fragmentContainer,contractSelectedFragment)

    }

    private fun getData() {
        // With no extras, both ids stay as empty strings.
        intent.extras?.let {
            clientId = it.getString(Constants.CLIENT_ID).toString()
            contractID = it.getString(Constants.CONTACT_ID).toString()
        }

    }

    /**
     * Marks selectTextView as active with white text and the pressed shape, and brings it above
     * the other view. otherTextView gets the normal colour and shape.
     */
    private fun selectBotton(selectTextView: TextView, otherTextView: TextView) {
        selectTextView.bringToFront()
        selectTextView.setTextColor(resources.getColor(R.color.white))
        selectTextView.background = baseContext.resources.getDrawable(R.drawable.ch_contact_button_press_shape)
        otherTextView.setTextColor(resources.getColor(R.color.other_title_color))
        otherTextView.background = baseContext.resources.getDrawable(R.drawable.ch_contact_button_normal_shape)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientNewSuccessFinishList(event: Event.OnClientSelectedRefresh){
        finish()
    }
}
