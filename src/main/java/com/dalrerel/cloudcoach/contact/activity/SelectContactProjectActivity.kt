/*
 * Shows the projects linked to one contact and hands the tapped project back to the screen that
 * opened this one. initView reads the contact id from the intent extras and connects the
 * RecyclerView to the adapter. It then registers the row click and calls startLoad, which puts the
 * status view into its loading state and asks the view model for that contact's projects. The
 * outcome comes back through the LoadListView callbacks, loadComplete and loadFail. A tapped row
 * is returned with RESULT_OK as a Serializable extra under SELECT_DATA_KEY, and then the activity
 * finishes.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactProjectVIewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.DetailProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import java.io.Serializable

class SelectContactProjectActivity : BaseActivity(), LoadListView<ProjectListSub> {
    /**
     * This stays null when the activity starts without extras, and the null is then passed
     * straight to loadData.
     */
    private var contactId: String? = null

    /**
     * The view model is built from this activity on first use, which is the first startLoad call.
     */
    private val viewModel by lazy {
        SelectContactProjectVIewModel(this)
    }

    private val adapter by lazy {
        DetailProjectAdapter(this)
    }

    /**
     * Only a non-null empty list shows the empty state; a null list falls through to setDataList
     * and the success state.
     */
    override fun loadComplete(list: List<ProjectListSub>?) {
        if (list != null && list.isEmpty()) {
            findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        adapter.setDataList(list)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * The status view switches to failure first, then the error text t is shown in a dialog.
     */
    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<NormalTextView>(R.id.titleBar).text = "选择项目"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.contentView)?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.contentView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.contentView).adapter = adapter

        // This must run before startLoad below, so that contactId is already set when loading
        // begins.
        getData(intent.extras)

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, postion: Int) {
                // The cast below needs ProjectListSub to be Serializable; the caller reads the
                // item back from the result extras under SELECT_DATA_KEY.
                val data = adapter.dataList?.get(postion)
                val bundle = Bundle()
                bundle.putSerializable(Constants.SELECT_DATA_KEY, data as Serializable?)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadData(contactId)
    }

    private fun getData(bundle: Bundle?) {
        // Without extras, contactId keeps whatever value it already had.
        if (bundle == null) return
        contactId = bundle.getString(Constants.CONTACT_ID)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_contact_project
    }
}
