/*
 * Turns the project follow-up record screen into a client one. After the parent's setup, it
 * changes the title, shows a back button and wires two buttons. One opens the add screen with the
 * client's id and name; the other opens the client's follow-up messages. The overridden factories
 * give the parent client-specific view model and adapter types, made on first call and kept in the
 * parent's fields.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientFollowupMessageActivity
import com.dalrerel.cloudcoach.client.adapter.ClientFollowAdapter
import com.dalrerel.cloudcoach.client.viewmodel.ClientFollowViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpRecordFragment
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ClientFollowUpRecordFragment : ProjectFollowUpRecordFragment() {

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The parent's setup runs first, and this screen's title and listeners are set after it.
        super.initView(view, savedInstanceState)
        requireView().findViewById<NormalTextView>(R.id.titleBar)?.setText("客户跟进记录")
        requireView().findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        requireView().findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle().apply {
                // id and name come from the parent class. The values go in as Serializable, so the
                // add screen must read them the same way.
                putSerializable(Constants.CLIENT_ID, id)
                putSerializable(Constants.FOLLOW_UP_TYPE, 2)
                putSerializable(Constants.CLIENT_NAME, name)
            }
            // Passing 0 for both animation arguments starts the activity with no custom enter or
            // exit animation.
            ActivityUtils.startActivity(bundle, ProjectFollowUpAddActivity::class.java, 0, 0)
        }

        requireView().findViewById<RelativeLayout>(R.id.newMessageView).setOnClickListener {
            val bundle = Bundle()
            // Here the id is stored with putString, unlike the Serializable put above.
            bundle.putString(Constants.CLIENT_ID, id)
            ActivityUtils.startActivity(bundle, ClientFollowupMessageActivity::class.java, 0, 0)
        }
    }

    override fun getViewModelMethod(): FollowViewModel {
        // Creates the client view model on first use and reuses the cached one after that.
        if (viewModel == null) {
            viewModel = ClientFollowViewModel(this)
        }
        return viewModel ?: ClientFollowViewModel(this)
    }

    override fun getAdapterMethod(): FollowAdapter {
        // Creates the client adapter on first use, so later calls return the same instance.
        if (adapter == null){
            adapter = ClientFollowAdapter(requireActivity())
        }
        return adapter?:ClientFollowAdapter(requireActivity())
    }
}
