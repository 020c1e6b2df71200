/*
 * Lists every project of the client passed in the intent, using a StatusView for loading, empty,
 * failed and success states and a DetailProjectFragment for the rows. initView reads the client,
 * creates the view model and fragment through open hooks that subclasses can override, installs
 * the fragment and then calls startLoad. Loading sets the view model's clientId and calls refresh,
 * and results come back through refreshComplete and refreshFail from RefreshListView. An EventBus
 * OnClientProjectList event repeats the same reload on the main thread.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.viewmodel.ClientProjectViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.project.fragment.DetailProjectFragment
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import kotlinx.android.synthetic.main.ch_client_project_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientProjectActivity :BaseActivity(),RefreshListView<ProjectListSub> {
    private var backButton: ImageView?=null
    protected var titleBar: TextView?=null
    private var clientDetail:ClientDetailNew?=null
    private var bodyView: StatusView?=null
    protected  var viewModel: ClientProjectViewModel?=null
    protected var detailProjectFragment:DetailProjectFragment?=null

    override fun refreshComplete(t: List<ProjectListSub>?) {
        onProjectLoadEnd(t)
    }

    override fun refreshFail(t: String?) {
        bodyView?.onFail()
    }
    /**
     * Only a non-null empty list shows the empty state; a null list falls through to onSuccess and
     * passes null to the fragment. For example, size 0 calls onEmpty, while size 3 calls onSuccess
     * and hands the fragment 3 items.
     */
    private fun onProjectLoadEnd(t: List<ProjectListSub>?) {
        if (t != null) {
            if (t.size<1) {
                bodyView?.onEmpty()
                return
            }
        }
        bodyView?.onSuccess()
        detailProjectFragment?.setList(t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        bodyView?.bindView(this)
        getData()

        backButton = findViewById(R.id.backButton) as ImageView
        titleBar = findViewById(R.id.titleBar) as TextView

        backButton?.visibility = View.VISIBLE
        titleBar?.text = "客户所有项目"
        backButton?.setOnClickListener { finish()}

        bodyView = findViewById(R.id.statusView_layout) as StatusView

        // The view model and fragment must exist before replaceFragment and startLoad, which reach
        // them only through safe calls and would silently skip the refresh or the list.
        getProjectViewModel()
        getCreatedFragment()

        addClientProjectFunction()

        replaceFragment(R.id.bodyLayout, detailProjectFragment)

        startLoad()

    }


     /**
      * When is_share_user() returns "1" the add button is hidden. Any other value, including a
      * null clientDetail, shows it with an icon, and a tap opens ClientProjectAddActivity with the
      * client id under Constants.ID. It is open so subclasses can replace this behaviour.
      */
     open fun addClientProjectFunction() {
        if(clientDetail?.is_share_user()=="1"){
            rightButton.visibility = NormalTextView.GONE
        }else{
            rightButton.visibility = NormalTextView.VISIBLE
            val drawable = resources.getDrawable(R.mipmap.ch_client_add)
            // setCompoundDrawables draws nothing without explicit bounds, so the bounds are set
            // here to the drawable's minimum width and height.
            drawable?.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            rightButton.setCompoundDrawables(drawable, null, null, null)

            rightButton.setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable(Constants.ID, clientDetail?.id)
                ActivityUtils.startActivity(bundle, ClientProjectAddActivity::class.java, 0, 0)
            }
        }
    }

    open fun getData() {
        val bundle = this.intent.extras
        if (bundle != null) {
            // The nullable cast turns a missing CLIENT extra into null. That later makes clientId
            // null and leaves the add button visible.
            clientDetail = bundle.getSerializable(Constants.CLIENT) as ClientDetailNew?
        }
    }

     open fun getProjectViewModel() {
        // A view model is created only when none is assigned yet, so one set beforehand, for
        // example by a subclass, is kept.
        if (viewModel == null) {
            viewModel = ClientProjectViewModel(this)
        }
    }

    open fun getCreatedFragment() {
        if (detailProjectFragment == null) {
            detailProjectFragment = DetailProjectFragment()
        }
    }

    override fun startLoad() {
        loadData()
    }
    private fun loadData() {
        bodyView?.onLoad()
        viewModel?.clientId = clientDetail?.id
        viewModel?.refresh()
    }
    /**
     * Runs on the main thread for each posted OnClientProjectList event and repeats loadData's
     * steps: loading state, clientId, then refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientProjectList(event: Event.OnClientProjectList) {
        bodyView?.onLoad()
        viewModel?.clientId = clientDetail?.id
        viewModel?.refresh()
    }

    override fun getLayoutId(): Int = R.layout.ch_client_project_activity

}
