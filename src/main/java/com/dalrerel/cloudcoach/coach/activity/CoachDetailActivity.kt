/*
 * Shows one coaching record: it takes an id from the launching intent, hosts a
 * CoachDetailFragment, and asks CoachDetailViewModel to load details for that id. StatusView
 * switches between its loading, success and failure states. A load runs on every onResume, on
 * startLoad, on onStatusChange, and when an EventBus consult event carries the same id.
 * onNewIntent swaps in the new id so the following onResume loads it. Loaded data goes to the
 * fragment, and a successful cancel closes the screen.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.fragment.CoachDetailFragment
import com.dalrerel.cloudcoach.coach.model.CoachDetail
import com.dalrerel.cloudcoach.coach.view.CoachDetailView
import com.dalrerel.cloudcoach.coach.viewmodel.CoachDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoachDetailActivity : BaseActivity(), CoachDetailView {

    private val coachDetailFragment by lazy { CoachDetailFragment() }
    private val viewModel by lazy { CoachDetailViewModel(this) }
    private var titleBar: TextView? = null
    private var backButton: ImageView? = null
    private var bodyView: StatusView? = null
    /**
     * Stays null when the intent has no extras, and loadDetail then receives null.
     */
    private var id: String? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_coach_detail_activity
    }

    /**
     * Delivered on the main thread, so startLoad can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverConsult(event: Event.OnReceiverConsultId) {
        val id = event.id
        Log.d(
            "****************",
            "辅导状态改变了$id"
        )
        // Compared ignoring case; events for other records are ignored.
        if (id.equals(this.id, true)) {
            startLoad()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar = findViewById(R.id.titleBar)
        backButton = findViewById(R.id.backButton)
        bodyView = findViewById(R.id.bodyView)
        bodyView?.bindView(this)
        titleBar?.text = "辅导"

        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            finish()
        }
        // Without extras, the id keeps its previous value.
        if (null != intent.extras) {
            id = intent.extras?.getString(Constants.ID)
        }
        // The fragment is attached empty and receives data later in onLoadDetailSuccess.
        replaceFragment(R.id.fragment, coachDetailFragment)
        bodyView?.onLoad()

    }

    override fun onLoadDetailSuccess(coachDetail: CoachDetail?) {
        coachDetailFragment.bindData(coachDetail)
        bodyView?.onSuccess()
    }

    override fun onLoadDetailFail(t: String?) {
        bodyView?.onFail()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent?.extras) {
            id = intent.extras?.getString(Constants.ID)
        }
        replaceFragment(R.id.fragment, coachDetailFragment)
        bodyView?.onLoad()
    }

    /**
     * The first load comes from here rather than initView, and the record is reloaded each time
     * the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadDetail(id)
    }

    override fun onCancelSuccess() {
        finish()
    }

    /**
     * The passed id is ignored; the current id is reloaded.
     */
    override fun onStatusChange(id: String?) {
        startLoad()
    }

    override fun startLoad() {
        bodyView?.onLoad()
        viewModel.loadDetail(id)
    }

}
