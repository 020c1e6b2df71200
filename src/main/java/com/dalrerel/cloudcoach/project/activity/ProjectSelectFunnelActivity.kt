/*
 * Shows a searchable list of project funnel types, lets the user check one and sends the choice
 * back over EventBus. initView wires up the title bar, list and search box, then reads any
 * previously chosen funnel from the extras before asking the view model to load. The view model
 * reports back through refreshComplete or refreshFail, which update the StatusView and pass rows
 * to setDataList. There the earlier choice is pre-checked by id. Confirming posts the first
 * checked row and closes the screen.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectFunnelAdapter
import com.dalrerel.cloudcoach.project.model.ProjectFunnelItemBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectSelectFunnelListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import org.greenrobot.eventbus.EventBus

open class ProjectSelectFunnelActivity : BaseActivity() , RefreshListView<ProjectFunnelItemBean>{

    protected var adapter: ProjectSelectFunnelAdapter? = null

    protected var viewModel : ProjectSelectFunnelListViewModel? = null

    /**
     * This is the funnel passed in by the caller. It stays null when there are no extras or no
     * entry, and then nothing is pre-checked.
     */
    private var projectFunnelItemBean : ProjectFunnelItemBean? = null

    override fun getLayoutId(): Int = R.layout.ch_activity_select_project_funnel

    /**
     * onSuccess runs before the rows are set. Only a non-null empty list switches to the empty
     * state, while a null list leaves the success state showing.
     */
    override fun refreshComplete(t: MutableList<ProjectFunnelItemBean>?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        setDataList(t as List<ProjectFunnelItemBean>?)
        if (t != null && t.isEmpty()) {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    private fun setDataList(t: List<ProjectFunnelItemBean>?) {
        // Pre-check the funnel type passed in by the caller
        projectFunnelItemBean?.let {_Tag->
            t?.forEach {
                // Rows match on id alone, so a row whose other fields differ but whose id equals
                // that of the passed funnel still gets checked.
                if (_Tag.id == it.id) {
                    it.isChecked = true
                }
            }
        }
        adapter?.setDataList(t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<NormalTextView>(R.id.titleBar).text = "漏斗类型"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.rightButton).text = "确定"
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            saveButton()
        }
        viewModel = ProjectSelectFunnelListViewModel(this)
        adapter = ProjectSelectFunnelAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val searchWord = s.toString()
                // Filtering is handed to the view model on every change, including when the text
                // becomes empty.
                viewModel?.filter(searchWord)
                if (!TextUtils.isEmpty(searchWord)) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }
        })
        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which reruns the
            // filter and hides this button.
            findViewById<EditText>(R.id.editSearch).text.clear()
        }
        // getData must come before loadData so that projectFunnelItemBean is set before any loaded
        // rows pass through setDataList.
        getData()
        loadData()
    }

    fun getData(){
        val bundle = intent.extras
        if (bundle != null) {
            projectFunnelItemBean = bundle.getSerializable(Constants.SELECT_DATA_KEY) as ProjectFunnelItemBean?
        }
    }

    open fun loadData() {
        // Puts the status view into its loading state; refreshComplete or refreshFail later
        // replaces that state.
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel?.refresh()
    }

    private fun saveButton(){
        // This keeps only the checked rows from the adapter's current list. When several are
        // checked, only the first in list order is sent.
        val list = adapter?.getDataList()?.filter { it.isChecked }
        if (list?.isEmpty()!!) {
            ToastUtils.alert(this, "请选择漏斗类型")
        } else {
            // Subscribers to OnProductFunnelItemBean receive the chosen item, and the activity
            // finishes right after posting.
            EventBus.getDefault().post(Event.OnProductFunnelItemBean(list?.get(0)))
            finish()
        }
    }

}
