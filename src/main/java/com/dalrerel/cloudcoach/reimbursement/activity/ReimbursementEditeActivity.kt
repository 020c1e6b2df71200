/*
 * Edits an existing reimbursement form. On start it reads the form key, title and record id from
 * the intent and asks ReimbursementViewModel for the editable detail. It flattens the returned
 * fields into a list of header rows and field rows for ProjectAddCustomAdapter, and shows the
 * attached files in ProjectFollowUpImageAddFragment. Saving runs in two steps, in this order:
 * saveData checks required fields, builds addCustomList and asks the image fragment for its list.
 * Only when an Event.OnLoadImageListDataSuccess arrives on the main thread does the payload of
 * data, id and files go out through addUpdata.
 */
package com.dalrerel.cloudcoach.reimbursement.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectAddCustomAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.reimbursement.model.ReimbursementDetailEntity
import com.dalrerel.cloudcoach.reimbursement.viewmodel.ReimbursementViewModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.ch_reimbursement_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Description: 报销单编辑页
 */
class ReimbursementEditeActivity: BaseActivity(),LoadItemView<ReimbursementDetailEntity?>,AddView {
    /**
     * form_key：报销单表单key
     */
    private var form_key:String = ""

    /**
     * title_name：页面标题
     */
    private var title_name:String = ""
    /**
     * customList：自定义属性数据
     */
    private var customList :ArrayList<ProjectCustomBean> = ArrayList()

    /**
     * projectAddCustomAdapter：自定义属性数据适配器
     */
    private val projectAddCustomAdapter by lazy {
        // Created on first use in initView. customData reads this same instance back when saving.
        ProjectAddCustomAdapter(this)
    }

    /**
     * addCustomList：保存自定义字段接口字段属性
     */
    private var addCustomList :ArrayList<HashMap<String, Any>> = ArrayList()

    /**
     * detailId:详情ID
     */
    private var detailId:String? = null


    /**
     * imageFragment：图片模块
     */
    protected val imageFragment: ProjectFollowUpImageAddFragment by lazy {
        ProjectFollowUpImageAddFragment()
    }

    private var needCommit:Int = 0

    /**
     * reimbursementViewModel：ViewModel
     */
    private val reimbursementViewModel by lazy {
        // The activity is handed over as its BaseView. getData and startLoad both set form_key on
        // it before the detail is loaded.
        ReimbursementViewModel(this as BaseView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_reimbursement_activity
    }

    /**
     * Closes the screen, then posts two refresh events so the detail and list screens reload. The
     * posts still go out after finish(), because finish only schedules the activity's destruction.
     */
    override fun onAddSuccess(t: Any?) {
        finish()
        //更新详情
        EventBus.getDefault().post(Event.ReimbursementRefreshDetail())
        //更新列表
        EventBus.getDefault().post(Event.ReimbursementDetailRefreshList())
    }

    /**
     * The screen stays open with the entered values, so the user can correct them and save again.
     */
    override fun onAddFail(t: String?) {
        ToastUtils.alert(this, t)
    }


    /**
     * Flattens the detail into customList in server order and appends to it. Each entry gives one
     * header row, plus either the entry itself or its visible sub-fields.
     */
    override fun loadComplete(t: ReimbursementDetailEntity?) {
        statusView.onSuccess()
        // A null entity or null data gives length 0. The adapter still receives customList and
        // images are still bound.
        val length = if(t == null || t.data == null) 0 else t.data!!.size
        if (length > 0) {
            for (n in 0 until length) {
                val c = (if(t == null || t.data == null) null else t.data!![n])!!
                // Ungrouped field: a caption-only header bean comes first, then the original bean,
                // so one field becomes two rows.
                if (c.is_group == "0") {
                    val customFiledBean = ProjectCustomBean()
                    customFiledBean.field_caption = c.field_caption
                    customFiledBean.isHeaderName = true
                    customList?.add(customFiledBean)
                    customList?.add(c)
                } else {
                    //分组，先添加标题项
                    val headFiledBean = ProjectCustomBean()
                    headFiledBean.field_caption = c.field_caption
                    headFiledBean.isHeaderName = true
                    customList?.add(headFiledBean)
                    //是集合 则Field中循环一遍
                    val field: List<ProjectCustomBean.FieldsDTO>? = c.fields
                    val size = if(field == null) 0 else field.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            val f = field?.get(i)
                            // Only sub-fields with is_visible "1" become rows. Hidden ones never
                            // reach the adapter, so saveData never sends them.
                            if (f?.is_visible == "1") {
                                //直接显示
                                val customFiledBean = ProjectCustomBean()
                                customFiledBean.field_caption = f?.field_caption
                                customFiledBean.field_value = f?.field_value
                                customFiledBean.field_name = f?.field_name
                                customFiledBean.field_type = f?.field_type
                                customFiledBean.is_visible = f?.is_visible
                                customFiledBean.source_table_uuid = f?.source_table_uuid
                                customFiledBean.notice_text = f?.notice_text
                                customFiledBean.is_group = f?.is_group
                                customFiledBean.is_required = f?.is_required
                                customFiledBean.uuid = f?.uuid
                                val attrDTOS = f?.field_attr
                                val size2 = if(attrDTOS == null) 0 else attrDTOS.size
                                // A fresh list for the copy, whose entries are the same attribute
                                // objects the sub-field holds.
                                val listA: java.util.ArrayList<ProjectCustomBean.FieldAttrDTO> =
                                    java.util.ArrayList<ProjectCustomBean.FieldAttrDTO>()
                                if (size2 > 0) {
                                    for (j in 0 until size2) {
                                        var attrDTO1 = ProjectCustomBean.FieldAttrDTO()
                                        attrDTO1 = f?.field_attr!![j]
                                        listA.add(attrDTO1)
                                    }
                                }
                                customFiledBean.field_attr = listA
                                customList?.add(customFiledBean)
                            }
                        }
                    }
                }
            }
        }
        // saveData later reads this list back through customData, so the saved values come from
        // these beans.
        projectAddCustomAdapter.dataList = customList
        bindImage(t)
    }

    /**
     * Copies only the preview URLs of each file into image entries. A null entity or null files
     * still passes an empty list to setPhotoList.
     */
    private fun bindImage(t: ReimbursementDetailEntity?) {
        val imageList: ArrayList<CommImageEntity> = ArrayList()
        if (t != null) {
            if (t.files != null) {
                for(item in t.files!!){
                    val commImageEntity = CommImageEntity()
                    commImageEntity.preview_url = item?.previewUrl
                    commImageEntity.preview_url_small = item?.previewUrlSmall
                    imageList.add(commImageEntity)
                }
            }
        }
        imageFragment.setPhotoList(imageList)
    }

    /**
     * Switches the status view to its failure state and shows the message from the view model.
     */
    override fun loadFail(t: String?) {
        statusView.onFail()
        ToastUtils.alert(this, t)
    }

    /**
     * getData must run before startLoad, because startLoad sends the form_key and detailId that
     * getData reads from the intent.
     */
    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        // Puts the image picker into the imageSelect container. Its list is requested again at
        // save time.
        replaceFragment(R.id.imageSelect, imageFragment)
        saveButton.setOnClickListener{
            saveData()
        }
        // 禁止RecyclerView嵌套滚动
        listView?.adapter = projectAddCustomAdapter
        // The list reports that it cannot scroll vertically, so its rows are laid out in full
        // inside the page.
        listView?.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView?.addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(
                    this, R.color.line_color
                )
            )
        )
        getData()
        startLoad()
    }

    private fun getData() {
        // A missing extra is a null String?, and toString() turns it into the text "null".
        // detailId therefore holds "null", not null, in that case.
        form_key = intent.extras?.getString(Constants.FORM_KEY).toString()
        title_name = intent.extras?.getString(Constants.SEND_NAME).toString()
        detailId = intent.extras?.getString(Constants.ID).toString()
        titleBar.text = title_name
        reimbursementViewModel.form_key = form_key.toString()
    }

    /**
     * Shows the loading state, sets form_key again, then requests the editable detail by id. The
     * result arrives in loadComplete or loadFail.
     */
    override fun startLoad() {
        super.startLoad()
        statusView.onLoad()
        reimbursementViewModel.form_key = form_key.toString()
        reimbursementViewModel.loadDetailEdite(detailId.toString())
    }

    /**
     * 获取到图片列表后提交保存数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(loadResponse: Event.OnLoadImageListDataSuccess) {
        Log.d("**********", loadResponse.imageListData.toString())
        // The image list comes as JSON text. A null parse result is treated as zero files.
        val filesEntityList: List<ScheduleDetailFjModel.FilesEntity>? = JSONExtension.parseArray(loadResponse.imageListData, ScheduleDetailFjModel.FilesEntity::class.java)
        val files: ArrayList<HashMap<String, Any>> = ArrayList()

        val length = if(filesEntityList != null) filesEntityList.size else 0
        for (i in 0 until length) {
            val filesMap = HashMap<String, Any>()
            // Each file becomes a map of five string entries. A null property becomes the text
            // "null" through toString().
            filesMap["type"] = filesEntityList!![i].type.toString()
            filesMap["preview_url"] = filesEntityList[i].preview_url.toString()
            filesMap["preview_url_small"] = filesEntityList[i].preview_url_small.toString()
            filesMap["url"] = filesEntityList[i].url.toString()
            filesMap["url_small"] = filesEntityList[i].url_small.toString()
            files.add(filesMap)
        }

        // data is the addCustomList that saveData built just before requesting the images. Before
        // any save it is the empty list set at creation.
        val saveReimbursement = HashMap<String, Any>()
        saveReimbursement["data"] = addCustomList
        saveReimbursement["id"] = detailId.toString()
        saveReimbursement["files"] = files
        reimbursementViewModel.addUpdata(saveReimbursement)
    }

    /**
     * First half of saving. It validates, builds addCustomList from the non-header rows, then
     * requests the image list, and the send continues in OnLoadImageListDataSuccess.
     */
    fun saveData() {
        //先添加自定义属性
        val customList = customData()
        // A new list on each save, so maps from an earlier save are not sent again.
        addCustomList = java.util.ArrayList<HashMap<String, Any>>()
        val length = customList.size
        for (i in 0 until length) {
            val customFiledBean = customList[i]
            // A null field_value turns into "null" through toString(), which isEmpty accepts. The
            // following == null check is what catches it.
            if (customFiledBean.is_required == "1") {
                if (TextUtils.isEmpty(customFiledBean.field_value.toString())
                    || customFiledBean.field_value == null
                    || customFiledBean.field_value == ""
                ) {
                    AppManager.showCommDialogMessage(
                        this,
                        customFiledBean.field_caption + "\u4e0d\u80fd\u4e3a\u7a7a"
                    )
                    // Returning here stops before any map is built or images are requested, so
                    // nothing is sent.
                    return
                }
            }
        }
        for (i in 0 until length) {
            val customFiledBean = customList[i]
            val customMap1 = HashMap<String, Any>()
            // Caption-only header rows carry no value and are left out of the payload.
            if (customFiledBean.isHeaderName != true) {
                customMap1["source_table_uuid"] = customFiledBean.source_table_uuid.toString()
                customMap1["field_type"] = customFiledBean.field_type.toString()
                customMap1["uuid"] = customFiledBean.uuid.toString()
                customMap1["field_name"] = customFiledBean.field_name.toString()
                // Comma-separated choices are sent as a list: "a,b" becomes ["a", "b"]. A null
                // value leaves out the field_value key entirely.
                if (customFiledBean.field_type == "multiple") {
                    val field_value = customFiledBean.field_value
                    if (field_value != null) {
                        customMap1["field_value"] = field_value.split(",")
                    }
                } else if (customFiledBean.field_type == "dateline") {
                    // The attribute whose value is "datetime" or "date" picks the parser. If
                    // several match, the last one wins. If none match, no field_value is put.
                    val field_attr: List<ProjectCustomBean.FieldAttrDTO>? =
                        customFiledBean.field_attr
                    if (field_attr != null) {
                        for (fa in field_attr) {
                            if (customFiledBean.is_required == "1") {
                                if (fa.value == "datetime") {
                                    customMap1["field_value"] =
                                        getStringToStampWithHHmmSS(customFiledBean.field_value.toString())
                                } else if (fa.value == "date") {
                                    customMap1["field_value"] = getStringToStamp(
                                        customFiledBean.field_value.toString()
                                    )
                                }
                            } else {
                                if (fa.value == "datetime") {
                                    customMap1["field_value"] =
                                        getStringToStampWithHHmmSS(customFiledBean.field_value.toString())
                                } else if (fa.value == "date") {
                                    customMap1["field_value"] = getStringToStamp(
                                        customFiledBean.field_value.toString()
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // A null value or the literal text "null" is sent as an empty string. Every
                    // other value is sent as its toString().
                    if (customFiledBean.field_value == null || customFiledBean.field_value == "null") {
                        customMap1["field_value"] = ""
                    } else {
                        customMap1["field_value"] = customFiledBean.field_value.toString()
                    }
                }
                addCustomList.add(customMap1)
            }
        }
        // Saving goes no further here. It resumes when the image list event reaches
        // OnLoadImageListDataSuccess.
        imageFragment.getImageListData()
    }

    /**
     * Builds a new list holding the same bean objects the adapter has. A null adapter list gives
     * an empty result.
     */
    fun customData(): ArrayList<ProjectCustomBean> {
        val customList: ArrayList<ProjectCustomBean> = ArrayList()
        val dataList = projectAddCustomAdapter!!.dataList
        if(dataList != null){
            for (i in dataList) {
                customList.add(i);
            }
        }
        return customList
    }

    /*
    * 将时间转换为时间戳
    * */
    private fun getStringToStamp(s: String): String {
        // If parsing fails, including on an empty string or "null", an empty string is returned.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Parses "yyyy-MM-dd" in the device's default time zone. The date is set at midnight.
        var date = Date()
        try {
            date = sdf.parse(s)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        //1470302693397
        var time = date.time.toString()
        // Milliseconds are turned into seconds once they are longer than 10 digits. For example,
        // 1600000000000 has 13 characters, so it becomes 1600000000.
        if (time.length > 10) {
            time = (date.time / 1000).toString()
        }
        return time
    }

    /*
   * 将时间转换为时间戳
   * */
    private fun getStringToStampWithHHmmSS(s: String): String {
        // Same rule as getStringToStamp, but the pattern also expects the time. A date-only string
        // such as "2020-01-02" fails here and gives an empty string.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = Date()
        try {
            date = sdf.parse(s)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        //1470302693397
        var time = date.time.toString()
        // Same seconds conversion as getStringToStamp, applied to a value that includes hours,
        // minutes and seconds.
        if (time.length > 10) {
            time = (date.time / 1000).toString()
        }
        return time
    }
}
