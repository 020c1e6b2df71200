/*
 * Shows a paged, searchable and filterable list of projects for an invoice, and hands the tapped
 * project to its subscribers over EventBus before closing. Typing in the search box, or coming
 * back from the filter screen, sets the view model's searchstr or filter field and then calls
 * firstPage. Pull-to-refresh calls firstPage and load-more calls nextPage. Results arrive through
 * the PageView callbacks, which end the refresh or load-more animation and fill the adapter.
 * searchList keeps the raw filter map so that reopening the filter screen gets the current
 * selections back.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.content.Intent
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
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectCloseStateModel
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceSelectProjectAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProjectEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceSelectProjectViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class InvoiceSelectProjectListActivity : BaseActivity(), PageView<InvoiceSelectProjectEntity.ListEntity> {

    /**
     * Built on first use with this activity passed in; its searchstr and filter fields must be set
     * before firstPage is called for them to take effect.
     */
    private val viewModel: InvoiceSelectProjectViewModel by lazy {
        InvoiceSelectProjectViewModel(this)
    }

    private val adapter: InvoiceSelectProjectAdapter by lazy { InvoiceSelectProjectAdapter(this) }

    /**
     * Raw map last returned by the filter screen, kept as is and sent back to that screen on the
     * next filter tap; it starts empty.
     */
    private var searchList: HashMap<String, Any> = HashMap()

    var manager: LinearLayoutManager? = null

    var stageModelList: ArrayList<ContractProjectCloseStateModel> = arrayListOf()

    var productBeanList: ArrayList<ProductBean> = arrayListOf()

    var projectID: String? = null

    var statusPosition: Int = 0

    companion object{
        /**
         * Request code for the filter screen; onActivityResult acts only on results carrying it.
         */
        const val CONTRACT_FILTER = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_select_project_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "项目列表"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE

        // Passes the current searchList so the filter screen can start from the selections already
        // made.
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, InvoiceSelectProjectFilterActivity::class.java)
            startActivityForResult(intent, CONTRACT_FILTER)
        }

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Every edit, including the clear done by the delete button, reloads from the first
            // page with the new text. Nothing batches keystrokes, so each typed character starts
            // its own reload.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                viewModel.searchstr = s.toString()
                viewModel.firstPage()
            }
        })

        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button and reloads with
            // an empty search string.
            findViewById<EditText>(R.id.editSearch).setText("")
        }


        manager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(
                DividerItemDecoration(
                        this, LinearLayoutManager.VERTICAL
                )
        )
        findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        findViewById<RecyclerView>(R.id.dataListView).adapter = adapter

        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            viewModel.firstPage()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            viewModel.nextPage()
        }

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The tapped entry is posted as an OnCreatReveableInvoiceSelectItem event and the
                // screen closes, so the caller gets the choice through the event bus, not through
                // an activity result.
                val item = adapter.dataList?.get(position)
                EventBus.getDefault().post(item?.let {
                    Event.OnCreatReveableInvoiceSelectItem(it)
                })
                finish()
            }
        })

        // Starts the first load: autoRefresh fires the refresh listener, which calls firstPage.
        findViewById<SmartRefreshLayout>(R.id.refreshView).autoRefresh()
    }

    override fun loadDepartSuccess(t: List<InvoiceSelectProjectEntity.ListEntity>?) {

    }

    /**
     * Appends a later page and redraws; a null list adds nothing but still ends the load-more
     * animation.
     */
    override fun onNextPageSuccess(t: List<InvoiceSelectProjectEntity.ListEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        t?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Ends both animations, because a search or filter change can call firstPage while a load-more
     * is still running.
     */
    override fun onFirstPageSuccess(t: List<InvoiceSelectProjectEntity.ListEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)

        if (t.isNullOrEmpty() || t?.size == 0) {
            // An empty result shows the empty state only when isFirst is set; otherwise the rows
            // already shown stay.
            if(viewModel != null && viewModel.isFirst) {
                findViewById<StatusView>(R.id.statusView)?.onEmpty()
            }
        } else {
            // When isFirst is set, a page of 10 entries replaces the whole list; otherwise the
            // same 10 are appended to the rows already there.
            if(viewModel != null && viewModel.isFirst){
                adapter.setDataList(t)
            } else {
                adapter.dataList?.addAll(t!!)
                adapter.notifyDataSetChanged()
            }
            findViewById<StatusView>(R.id.statusView)?.onSuccess()
        }
    }

    override fun onLoadFail(t: String?) {

    }

    override fun onUpPageSuccess(t: List<InvoiceSelectProjectEntity.ListEntity>?) {

    }

    /**
     * Ends both animations as failed, so the user can pull or load again, and shows the message.
     */
    override fun onFail(t: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        ToastUtil.showShortToast(t)
    }

    // 筛选条件处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as leaving the filter screen with back, keeps the current filter
        // and list.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == CONTRACT_FILTER) {
            val obj = data?.extras?.get(Constants.FILTER_DATA_KEY)
            obj?.let {
                // Saved unchanged for the next filter tap. Keys that are missing are sent as "",
                // so the JSON always holds all six keys.
                searchList = it as HashMap<String, Any>
                val filterData = HashMap<String, Any?>()
                filterData["clientid"] = it["clientid"] ?: ""
                filterData["stage"] = it["stage"] ?: ""
                // A missing value turns into the text "null" here, not "", so it takes the else
                // branch, where getStringToDate turns "null" back into "".
                if(it["start_time"].toString().equals("") || it["start_time"] == null) {
                    filterData["start_time"] = ""
                } else {
                    filterData["start_time"] = getStringToDate(it["start_time"].toString())
                }
                if(it["end_time"].toString().equals("") || it["end_time"] == null) {
                    filterData["end_time"] = ""
                } else {
                    filterData["end_time"] = getStringToDate(it["end_time"].toString())
                }
                filterData["createuserid"] = it["createuserid"] ?: ""
                // An empty map from the filter screen clears the filter string; any other map
                // sends the JSON built above.
                if(it.size != 0) {
                    viewModel.filter = JSONExtension.toJSONString(filterData)
                } else {
                    viewModel.filter = ""
                }
                viewModel.firstPage()
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd date in the default time zone to epoch milliseconds and returns it as a
     * string. A 13-digit millisecond value is divided by 1000 and comes back as its 10-digit value
     * in seconds.
     */
    protected fun getStringToDate(time: String?): String? {
        // This literal text comes from calling toString on a missing map value in
        // onActivityResult.
        if (time == "null") {
            return ""
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return if (date.time.toString().length > 10) (date.time / 1000).toString() else date.time.toString() + ""
    }
}
