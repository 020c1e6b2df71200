/*
 * Shows a reimbursement form whose fields come from a server-defined layout, checks required
 * fields, converts their values and submits them with attached images. startLoad asks
 * ReimbursementViewModel for the layout, and refreshComplete flattens it into header rows and
 * field rows for ProjectAddCustomAdapter. saveData validates those rows, builds addCustomList,
 * then asks the image fragment for its images. The EventBus handler OnLoadImageListDataSuccess
 * joins that list with the images and calls viewModel.add, so addCustomList must be rebuilt before
 * the image event arrives. On success the screen closes and posts a refresh event; on failure the
 * message is shown as a toast.
 */
package com.dalrerel.cloudcoach.reimbursement.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveEditEntity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectAddCustomAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.reimbursement.viewmodel.ReimbursementViewModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.ch_reimbursement_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *报销
 */
class ReimbursementActivity : BaseActivity(), RefreshListView<Any?>, AddView {

    private var id_2: String? = null
    /**
     * Closes the screen first, then still posts ReimbursementDetailRefreshList so subscribers can
     * reload their lists.
     */
    override fun onAddSuccess(t: Any?) {
        finish()
        EventBus.getDefault().post(Event.ReimbursementDetailRefreshList())
    }

    override fun onAddFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_reimbursement_activity
    }

    private var needCommit = 0
    /**
     * Read from the intent extras in getData and copied into the view model before each load.
     */
    private var form_key: String = ""
    private var title_name: String = ""
    /**
     * Flattened rows handed to the adapter; refreshComplete only appends to it and never clears
     * it.
     */
    private var customList: ArrayList<ProjectCustomBean> = arrayListOf()
    private val projectAddCustomAdapter by lazy { ProjectAddCustomAdapter(this) }
    /**
     * Submission rows built by saveData and read later by OnLoadImageListDataSuccess, which wraps
     * them under the "data" key.
     */
    private var addCustomList: ArrayList<HashMap<String, Any>> = arrayListOf()
    protected val imageFragment: ProjectFollowUpImageAddFragment by lazy { ProjectFollowUpImageAddFragment() }
    private val viewModel by lazy { ReimbursementViewModel(this) }
    /**
     * Each top-level item becomes a header row carrying its caption. When is_group is "0", the
     * item itself follows. Otherwise a copy of each visible child field follows. For example, a
     * group with three children, one of them with is_visible "0", yields a header plus two field
     * rows.
     */
    override fun refreshComplete(list: List<Any?>?) {
        statusView.onSuccess()
        var dataSize: Int = list?.size ?: 0
        if (dataSize > 0) {
            // The cast throws ClassCastException if any list item is not a ProjectCustomBean.
            for ( i in list?.indices!!) {
                var data: ProjectCustomBean = list?.get(i) as ProjectCustomBean
                if (data.is_group== "0") {
                    val headBean = ProjectCustomBean()
                    headBean.field_caption = data.field_caption
                    headBean.isHeaderName = true
                    customList?.add(headBean)
                    customList?.add(data)
                } else {
                    val headBean = ProjectCustomBean()
                    headBean.field_caption = data.field_caption
                    headBean.isHeaderName = true
                    customList?.add(headBean)

                    val  fieldList = data.fields
                    val fieldSize = fieldList?.size ?: 0
                    if (fieldSize > 0) {
                        for (i in fieldList?.indices!!) {
                            var data = fieldList.get(i)
                            // Children whose is_visible is anything but "1" are dropped and never
                            // reach the form or the submission.
                            if (data?.is_visible== "1") {
                                val fieldBean = ProjectCustomBean()
                                fieldBean.field_caption = data?.field_caption
                                fieldBean.field_value = data?.field_value
                                fieldBean.field_name = data?.field_name
                                fieldBean.field_type = data?.field_type
                                fieldBean.is_visible = data?.is_visible
                                fieldBean.source_table_uuid = data?.source_table_uuid
                                fieldBean.notice_text = data?.notice_text
                                fieldBean.is_group = data?.is_group
                                fieldBean.is_required = data?.is_required
                                fieldBean.uuid = data?.uuid
                                val attList = data?.field_attr
                                val attSize = attList?.size ?: 0
                                // The attribute list is new, but it holds the same FieldAttrDTO
                                // objects as the source field.
                                val mList: ArrayList<ProjectCustomBean.FieldAttrDTO> = arrayListOf()
                                if (attSize > 0) {
                                    for (i in 0 until attSize) {
                                        var attr: ProjectCustomBean.FieldAttrDTO? = ProjectCustomBean.FieldAttrDTO()
                                        attr = data?.field_attr!![i]
                                        mList.add(attr)
                                    }
                                }
                                fieldBean.field_attr = mList
                                customList?.add(fieldBean)
                            }
                        }
                    }
                }
            }
        }
        // The adapter gets the same list object, so the rows it edits are the rows that customData
        // later reads.
        projectAddCustomAdapter.dataList = customList
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
        ToastUtils.alert(this,t)
    }



    /**
     * getData must run before startLoad, because startLoad copies form_key into the view model.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        replaceFragment(R.id.imageSelect, imageFragment)

        saveButton.setOnClickListener {
            saveData()
        }
        // The list sits inside the page's own scrolling, so it never scrolls by itself
        val manager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView?.apply {
            adapter = projectAddCustomAdapter
            layoutManager = manager
            addItemDecoration(RecycleViewDivider(this@ReimbursementActivity, LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(this@ReimbursementActivity, R.color.line_color)))
        }
        getData()

        startLoad()
    }

    private fun getData() {
        val intent = intent.extras
        // A missing extra becomes the text "null", because Kotlin's toString on a null receiver
        // returns "null".
        form_key = intent?.getString(Constants.FORM_KEY).toString()
        title_name = intent?.getString(Constants.SEND_NAME).toString()
        titleBar.text = title_name
        viewModel. form_key = form_key
    }

    override fun startLoad() {
        super.startLoad()
        // The status view shows loading until refreshComplete or refreshFail switches it.
        statusView.onLoad()
        viewModel. form_key = form_key
        viewModel.loadCustomDetail()
    }

    /**
     * Runs on the main thread after saveData calls getImageListData. Each parsed file becomes a
     * map of five string fields, where a null field is sent as "null". The payload is {"data":
     * addCustomList, "files": fileList}; if no files parse, "files" is an empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(event: Event.OnLoadImageListDataSuccess) {
        Log.d("**********", event.imageListData.toString())
        val data = JSONExtension.parseArray(event.imageListData, ScheduleDetailFjModel.FilesEntity::class.java)
        var fileList = arrayListOf<java.util.HashMap<String, Any>>()
        val fileSize = data?.size?: 0
        if (fileSize > 0) {
            for (i in data?.indices!!) {
                val  map = java.util.HashMap<String ,Any>()
                val  fileBean = data.get(i)
                map?.put("type",fileBean.type.toString())
                map?.put("preview_url",fileBean.preview_url.toString())
                map?.put("preview_url_small",fileBean.preview_url_small.toString())
                map?.put("url",fileBean.url.toString())
                map?.put("url_small",fileBean.url_small.toString())

                fileList.add(map)
            }
        }
        val map = java.util.HashMap<String ,Any>()
        map?.put("data",addCustomList)
        map?.put("files",fileList)
        viewModel.add(map)
    }

    /**
     * Works in two passes. The first stops at the first empty required field and shows a dialog
     * naming it, so no payload is built and no images are requested. The second turns each
     * non-header row into a map.
     */
    fun saveData() {
        //写入自定义表单信息
        var selectCustomList = customData()
        addCustomList = arrayListOf<HashMap<String,Any>>()
        var customSize = selectCustomList?.size?: 0
        if(customSize > 0) {
            for (i in 0 until  customSize) {
                var customBean =  selectCustomList[i]
                // field_value.toString() on null gives "null", which TextUtils.isEmpty does not
                // treat as empty, so the explicit null check is what catches a null value.
                if (customBean.is_required == "1" && (TextUtils.isEmpty(customBean.field_value.toString())
                                || customBean.field_value == null || customBean.field_value == "")) {
                    AppManager.showCommDialogMessage(this, "${customBean.field_caption}不能为空")
                    return
                }
            }
        }
        if (customSize > 0) {
            for (i in selectCustomList?.indices!!) {
                var customBean = selectCustomList[i]
                val work = HashMap<String ,Any>()
                // Header rows exist only for display and are left out of the payload.
                if (customBean.isHeaderName != true) {
                    work.put("source_table_uuid",customBean.source_table_uuid.toString())
                    work.put("field_type",customBean.field_type.toString())
                    work.put("uuid",customBean.uuid.toString())
                    work.put("field_name",customBean.field_name.toString())
                    // Multiple-choice values are sent as a list, so "a,b" becomes ["a","b"]. A
                    // null value leaves field_value out of the row.
                    if (customBean.field_type == "multiple") {
                        val stringArray= customBean.field_value?.split(",")
                        if (stringArray != null) {
                            work.put("field_value",stringArray)

                        }
                    } else if (customBean.field_type == "dateline") {
                        // Each attribute whose value is "datetime" or "date" picks the parser, and
                        // a later match overwrites an earlier one. If no attribute matches, the
                        // row is added without a field_value key.
                        for (item in customBean.field_attr.orEmpty()) {
                            if (customBean.is_required == "1") {
                                if (item.value == "datetime") {
                                    work.put("field_value",getStringToStampWithHHmmSS(customBean.field_value.toString()))
                                } else if (item.value == "date") {
                                    work.put("field_value",getStringToStamp(customBean.field_value.toString()))

                                }
                            } else {
                                if (item.value == "datetime") {
                                    work.put("field_value",getStringToStampWithHHmmSS(customBean.field_value.toString()))
                                } else if (item.value == "date") {
                                    work.put("field_value",getStringToStamp(customBean.field_value.toString()))
                                }
                            }
                        }
                    } else {
                        // Both a null value and the literal text "null" are sent as an empty
                        // string.
                        if (customBean.field_value == null || customBean.field_value == "null") {
                            work.put("field_value","")
                        } else {
                            work.put("field_value",customBean.field_value.toString())
                        }
                    }
                    addCustomList.add(work)
                }
            }
        }
        // The image list arrives in OnLoadImageListDataSuccess, which submits the form
        imageFragment.getImageListData()
    }
    /**
     * Copies only the two preview URLs of each picture into CommImageEntity objects and hands them
     * to the image fragment for display.
     */
    private fun bindImage(data: AskOfLeaveEditEntity?) {
        val images = arrayListOf<CommImageEntity>()
        data?.pic?.iterator()?.run {
            while (hasNext()) {
                val item = next()
                images.add(CommImageEntity().also {
                    it.preview_url = item.previewUrl
                    it.preview_url_small = item.previewUrlSmall
                })
            }
        }
        imageFragment.setPhotoList(images)
    }

    //写入自定义表单信息
    fun customData(): ArrayList<ProjectCustomBean> {
        // Makes a shallow copy: the list is new, but it holds the adapter's own bean objects, so
        // it includes header rows and the values the user edited.
        val selectData: ArrayList<ProjectCustomBean> = arrayListOf()
        projectAddCustomAdapter?.dataList?.iterator()?.run {
            while (hasNext()) {
                val item = next()
                selectData.add(item)
            }
        }
        return selectData
    }

    /**
     * Parses a date-only value in the device's default time zone. If parsing fails, the stack
     * trace is printed and an empty string is returned.
     */
    private fun getStringToStamp(time: String ):String {
        // The pattern has no time part, so the result is midnight of that day in the device's
        // default time zone.
        val simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = simpleDateFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        val timeStamp = date.time
        // Converts milliseconds to seconds when the millisecond value has more than 10 digits. For
        // example, 1,700,000,000,000 ms has 13 digits and becomes "1700000000". A value of 10
        // digits or fewer is returned unchanged, as milliseconds.
        return if (timeStamp.toString().length > 10) {
            (timeStamp / 1000).toString()
        } else {
            timeStamp.toString()
        }
    }

    /**
     * Same as getStringToStamp, but the input must include hours, minutes and seconds. A date-only
     * string fails to parse and gives an empty string.
     */
    private fun getStringToStampWithHHmmSS(time: String ):String {
        // HH reads hours on a 24-hour clock, so "13:05:00" parses as early afternoon.
        val simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = Date()
        try {
            date = simpleDateFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        val timeStamp = date.time
        // Uses the same rule as getStringToStamp: more than 10 digits means milliseconds, which
        // are divided by 1000 to give seconds.
        return if (timeStamp.toString().length > 10) {
            (timeStamp / 1000).toString()
        } else {
            timeStamp.toString()
        }
    }

}
