/*
 * Read-only view of one visit. It attaches a convention fragment to the form container, loads the
 * visit's ready data through the view model, and on success passes the result to that fragment.
 * The visit id comes from the ID extra. The status view shows loading, success or failure, and a
 * failure also puts its message in a dialog. The back button goes through onClick to
 * onBackPressed.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitConventionFragment
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitReadyViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class VisitProcessActivity : BaseActivity(), RefreshItemView<VisitReadyEntity>, View.OnClickListener {
    override fun refreshComplete(t: VisitReadyEntity?) {
        // Safe call: if there is no fragment the data is dropped, but the status still switches to
        // success.
        visitConventionFragment?.bindData(t)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    private val visitReadyViewModel by lazy { VisitReadyViewModel(this) }
    private var visitId: String? = ""
    private var visitConventionFragment: VisitConventionFragment? = null
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        // With no extras visitId becomes null, replacing the empty-string default.
        visitId = intent.extras?.getString(Constants.ID)
        findViewById<NormalTextView>(R.id.titleBar)?.text = "查看"
        findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.GONE
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        // addFragment runs before startLoad so the fragment reference is already set when
        // refreshComplete calls bindData.
        addFragment()
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        visitReadyViewModel.loadData(visitId)
    }

    private fun addFragment() {
        val manager = supportFragmentManager
        // Reuses a fragment already attached under this tag, such as one the fragment manager
        // restored, so a second copy is not added to the container.
        visitConventionFragment = manager.findFragmentByTag("visitConventionFragment") as? VisitConventionFragment
        if (visitConventionFragment != null) return
        visitConventionFragment = VisitConventionFragment()
        val tran = manager.beginTransaction()

        tran.add(R.id.fromData, visitConventionFragment!!, "visitConventionFragment")
        tran.show(visitConventionFragment!!)
        tran.commit()

    }

    override fun getLayoutId(): Int {
        return R.layout.visit_process_layout
    }

    override fun onClick(v: View) {
        when (v.id) {
            2131296586, R.id.backButton -> {
                onBackPressed()
            }
        }
    }
}
