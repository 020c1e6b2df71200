/*
 * Shows the projects linked to one contact inside a status view, while a
 * ContactDetailProjectFragment placed in listFrameLayout draws the rows. initView reads the ids
 * and the add flag from the intent, creates the view model and fragment, sets up the title bar and
 * then starts a load. Both the refresh and load callbacks copy the result into projectList and
 * hand it to the fragment. The title-bar buttons open the delete and add screens for a result, and
 * an OK result or an OnContactProjectList event starts the same reload.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.viewmodel.ContactProjectViewModel
import com.dalrerel.cloudcoach.project.fragment.ContactDetailProjectFragment
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactProjectActivity : BaseActivity(), RefreshListView<ProjectListSub>,LoadListView<ProjectListSub> {
    private var contactId //交易方id
            : String? = null
    private var clientId //客户id
            : String? = null
    protected var viewModel: ContactProjectViewModel? = null
    /**
     * Copy of the last loaded list; the whole list is passed to the delete screen so that screen
     * can offer these projects.
     */
    var projectList = ArrayList<ProjectListSub>()
    var project_is_add: String? = ""
    private var isShareUser: String? = null

    protected var detailProjectFragment: ContactDetailProjectFragment? = null

    override fun loadComplete(t: List<ProjectListSub>?) {
        onProjectLoadEnd(t)
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.bodyView)?.onFail()
    }

    override fun refreshComplete(t: List<ProjectListSub>?) {
        onProjectLoadEnd(t)
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.bodyView)?.onFail()
    }

    /**
     * A non-null list replaces projectList and null leaves the previous copy. An empty list shows
     * the empty state and returns before the fragment is updated. Any other result shows the
     * success state and is passed on to the fragment.
     */
    private fun onProjectLoadEnd(t: List<ProjectListSub>?) {
        if (t != null) {
            projectList.clear()
            projectList.addAll(t)
        }
        if (t != null && t.isEmpty()) {
            findViewById<StatusView>(R.id.bodyView)?.onEmpty()
            return
        }
        findViewById<StatusView>(R.id.bodyView)?.onSuccess()
        detailProjectFragment?.setList(t)
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_contact_project_activity
    }


    override fun initView(savedInstanceState: Bundle?) {

        findViewById<StatusView>(R.id.bodyView)?.bindView(this)
        // getData must run before addContactProjectFunction and loadData, because both read the
        // ids and the add flag that it fills.
        getData()

        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar)?.text = "相关项目"
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener(
            View.OnClickListener {
                finish()
            }
        )
        // Order matters here: the view model must exist before loadData, and the fragment must
        // exist before replaceFragment puts it into listFrameLayout.
        getProjectViewModel()
        getCreatedFragment()

        delContactProjectFunction() //删除联系人项目
        addContactProjectFunction() //添加联系人项目
        replaceFragment(R.id.listFrameLayout, detailProjectFragment)
        loadData()
    }

    private fun delContactProjectFunction() {  //删除联系人项目
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        val drawableLeft = resources.getDrawable(R.mipmap.ch_client_detail_edit)
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's own minimum size.
        drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
        findViewById<NormalTextView>(R.id.rightButton)
            .setCompoundDrawables(drawableLeft, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener(View.OnClickListener { //删除联系人项目
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID, clientId)
            bundle.putString(Constants.CONTACT_ID, contactId)
            bundle.putSerializable(Constants.PROJECT_ANALYSIS,projectList)
            intent.putExtras(bundle)
            intent.setClass(this, ContactSelectDeleteProjectActivity::class.java)
            // REQUEST_DEL_CODE lets onActivityResult tell this result apart from the add screen's
            // result.
            startActivityForResult(intent, REQUEST_DEL_CODE)
        })
    }

    private fun addContactProjectFunction() { //添加联系人项目

        // The button is hidden first, so it stays gone unless the flag is exactly "1"; null or any
        // other value keeps it hidden.
        findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        if (project_is_add == "1") {
            findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
            findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.ch_client_add)
            findViewById<ClickImageView>(R.id.menu).setOnClickListener(
                View.OnClickListener {
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString(Constants.CLIENT_ID, clientId)
                    bundle.putString(Constants.CONTACT_ID, contactId)
                    intent.putExtras(bundle)
                    intent.setClass(this, ContactSelectAddProjectActivity::class.java)
                    startActivityForResult(intent, REQUEST_ADD_CODE)
                }
            )
        }
    }

    fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            clientId = bundle.getString(Constants.CLIENT_ID)
            contactId = bundle.getString(Constants.CONTACT_ID)
            isShareUser = bundle.getString(Constants.IS_SHARE_USER)
            project_is_add = bundle.getString(Constants.PROJECT_IS_ADD)
        }
    }

    fun getProjectViewModel() {
        // The view model is created only once, and later calls keep the existing instance;
        // getCreatedFragment does the same for the fragment.
        if (viewModel == null) {
            viewModel = ContactProjectViewModel(this)
        }
    }

    fun getCreatedFragment() {
        if (detailProjectFragment == null) {
            detailProjectFragment = ContactDetailProjectFragment()
        }
    }

    override fun startLoad() {
        loadData()
    }

    /**
     * Puts the status view into its loading state, gives the view model the current contact and
     * client ids, then asks it to refresh.
     */
    private fun loadData() {
        findViewById<StatusView>(R.id.bodyView)?.onLoad()
        viewModel?.loadData(contactId, clientId)
        viewModel?.refresh()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed returns leave the list as it is, and both request codes reload in
        // the same way.
        if (resultCode!=Activity.RESULT_OK)return
        when (requestCode) {
            REQUEST_DEL_CODE -> loadData()
            REQUEST_ADD_CODE -> loadData()
            else -> {}
        }
    }

    /**
     * When the list-change event is delivered on the main thread, this repeats the same steps as
     * loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactProjectList(event: Event.OnContactProjectList) { //联系人项目列表变化时刷新
        findViewById<StatusView>(R.id.bodyView)?.onLoad()
        viewModel?.loadData(contactId, clientId)
        viewModel?.refresh()
    }

    companion object {
        /**
         * The two codes only need to differ from each other so onActivityResult can tell a delete
         * result from an add result.
         */
        const val REQUEST_DEL_CODE = 3
        const val REQUEST_ADD_CODE = 4
    }
}
