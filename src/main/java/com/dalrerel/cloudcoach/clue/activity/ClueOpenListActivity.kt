/*
 * Hosts a ClueOpenListFragment under a title bar with back, filter and add controls. The add
 * button appears only when AuthManager grants "jurisdiction_clue_add", and it opens
 * ClueAddTemplateActivity. The filter icon opens ClueOpenFilterActivity, passing along the
 * fragment's current filter list. OnFilter events switch the icon between its active and plain
 * images, so it shows whether any filter is in force.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.fragment.ClueOpenListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_clue_open_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClueOpenListActivity : BaseActivity() {
    /**
     * A single lazy instance is both placed in the container and queried for filters.
     */
    private val fragment by lazy { ClueOpenListFragment() }
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "线索公海";
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        rightView.visibility = View.VISIBLE
        // The button is hidden by default and revealed only with the add permission.
        rightButton.visibility = View.GONE
        if (AuthManager.getInstance().hasAuth("jurisdiction_clue_add")) {
            rightButton.visibility = View.VISIBLE
        }
        filterImageView.visibility = View.VISIBLE
        filterImageView.setOnClickListener {
            val bundle = Bundle()
            // The explicit cast throws ClassCastException if getFilterList returns a list type
            // that is not Serializable.
            bundle.putSerializable(Constants.SELECT_DATA_KEY, fragment.getFilterList() as Serializable);
            ActivityUtils.startActivity(bundle, ClueOpenFilterActivity::class.java, 0, 0);
        }
        rightButton.setOnClickListener {
            ActivityUtils.startActivity(ClueAddTemplateActivity::class.java, 0, 0)

        }

        menu.visibility = View.GONE


        replaceFragment(R.id.container, fragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_open_list
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        // A non-empty list selects the state icon, and an empty one restores the plain icon.
        if (!event.list.isEmpty()) {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        } else {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        }
    }
}
