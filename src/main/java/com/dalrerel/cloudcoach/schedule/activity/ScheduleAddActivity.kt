/*
 * Screen for creating a schedule entry. It gathers a title, content and note, a type, start and
 * end times, a reminder, one related client, project or contact, three member lists and up to nine
 * pictures, then sends them all through ScheduleAddViewModel as one parameter map. Start and end
 * times are kept as millisecond Longs in the tags of the two time views and are sent in seconds.
 * Child screens return their picks through onActivityResult, while client picks, picture deletions
 * and image-list data arrive as EventBus events. Saving with pictures takes two steps: saveData
 * starts the image work, and OnLoadImageListDataSuccess later builds the map, adds the file list
 * and sends the save. Subclasses can add keys through otherData.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.contact.activity.SelectContactActivity
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.GlideEngine
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewmodel.FileImageViewModel
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleDetailFilesAdapter
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleDetailFjAdapter
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleSelectedMemberAdapter
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleRemindItem
import com.dalrerel.cloudcoach.schedule.model.ScheduleTypeEntity
import com.dalrerel.cloudcoach.schedule.view.SaveView
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleAddViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Date

open class ScheduleAddActivity : BaseActivity(), SaveView, RefreshListView<Any> {

    /**
     * Request codes passed to startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult branch on these values.
     */
    companion object{
        const val REQUEST_REMINDER_CODE = 5
        const val REQUEST_PARTICIPANT_CODE = 33
        const val REQUEST_CAMERA_PERMISSIONS = 1
        const val REQUEST_PHOTO_PERMISSIONS = 1
        const val REQUEST_COPYTO_CODE = 34
        const val REQUEST_AUTH_CODE = 35
        const val REQUEST_CORRELATION_CLIENT_CODE = 48
        const val REQUEST_CORRELATION_PROJECT_CODE = 49
        const val REQUEST_CORRELATION_CONTACT_CODE = 50
    }

    /**
     * Last reminder the user chose. It is passed back under DATA_KEY when the reminder screen
     * opens again, and its remindTime becomes aheadTime.
     */
    var remindTimeItem:ScheduleRemindItem?=null

    /**
     * Guard that stops showDatePicker from opening a second wheel dialog while one is showing.
     * Both callbacks given to the wheel dialog clear it again.
     */
    protected var isShowDataPicker = false
    /**
     * Start time in milliseconds, handed in by the caller under SCHEDULE_TIME. A value of 0 means
     * no time was given, and initData then falls back to the current time.
     */
    var scheduleTime:Long = 0 //初始值显示
    /**
     * Picture entries shown in the grid, with the plus placeholder (locationImage = true) kept as
     * the last entry. The real pictures are therefore every entry but the last.
     */
    var imageArray = ArrayList<ScheduleDetailFjModel.FilesEntity>()//列表的图片
    /**
     * Filled by refreshComplete after loadScheduleType, and read each time the type dialog opens.
     */
    var scheduleTypeArray = ArrayList<ScheduleTypeEntity>()//日程类型
    /**
     * Scratch list shared by the three gotoAdd methods. Each call clears it and fills it with the
     * members of the other two lists before the picker opens.
     */
    val memberFilterList = arrayListOf<ScheduleDetail.Member>() //过滤器（二级过滤）
    private var schedule_Content = ""

    protected val addViewModel by lazy { ScheduleAddViewModel(this)}
    /**
     * Three separate bottom dialogs, one each for the related object, the privacy rule and the
     * schedule type. Each is cleared and refilled every time it opens.
     */
    private val bottomDialog by lazy { CommBottomDialog(this) }
    private val authDialog by lazy { CommBottomDialog(this) }
    private val scheduleDialog by lazy { CommBottomDialog(this) }
    protected val joinMemberAdapter by lazy { ScheduleSelectedMemberAdapter(this) }
    protected val copyToMemberAdapter by lazy { ScheduleSelectedMemberAdapter(this) }
    protected val auhtMemberAdapter by lazy { ScheduleSelectedMemberAdapter(this) }
    protected val fjImageAdapter by lazy { ScheduleDetailFjAdapter(this) }
    protected val filesImageAdapter by lazy { ScheduleDetailFilesAdapter(this) }

    /**
     * Used only by saveData, to start the image step when real pictures are present.
     */
    private val uploadViewModel by lazy { FileImageViewModel(this) }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_add_activity
    }

    /**
     * Id of the chosen type, stored as a string. It stays empty until an item in the type dialog
     * is tapped.
     */
    private var schedule_type_id = ""
    var aheadTime = ""//	提醒时间
    var proId = "" //	项目ID
    var clientId = ""//	客户ID
    var contactIds = ""//	联系人ID
    var participators = ""//	参与人ID
    /**
     * Sent as schedule_id. Nothing in this class writes it, so it goes out empty unless another
     * piece of code sets it.
     */
    var scheduleId = ""
    var cc_man = ""
    /**
     * Privacy code sent as priv_type: "1" public to the whole company, "2" related people only
     * (the default), "3" only the chosen viewers, "4" everyone but the chosen viewers.
     * scheduleAuthDialogMethod sets it.
     */
    var priv_type = "2"
    var priv_man = ""
    /**
     * Sent as funnel_role_id. Nothing in this class writes it.
     */
    var funnel_role_id = ""

    /**
     * Holds at most one project, because the project result clears the list before adding. It is
     * handed to the project picker as the current selection.
     */
    val projectList = arrayListOf<ProjectListSub>() //项目
    /**
     * Keeps every contact the picker returned, although only the first one sets contactIds and the
     * label.
     */
    val contactList = arrayListOf<ContactItemBean>() //联系人

    override fun refreshFail(t: String) {}

    /**
     * Replaces the whole type list. A tap on the type field before this runs opens a dialog with
     * only its title.
     */
    override fun refreshComplete(pagerList: List<Any>) {
        scheduleTypeArray=pagerList as ArrayList<ScheduleTypeEntity>
    }

    /**
     * A successful save closes the screen. A failure shows the message in the common dialog and
     * keeps the form as it is.
     */
    override fun onSaveSuccess(t: String?) {
        finish()
    }
    override fun onSaveFail(t: String?) {
        AppManager.showCommDialogMessage(this@ScheduleAddActivity, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).setText("新建日程")
        findViewById<ClickImageView>(R.id.backButton).setVisibility(View.VISIBLE)
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener{
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).setVisibility(View.VISIBLE)
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        findViewById<NormalTextView>(R.id.rightButton).setText("添加")
        // setCanSave replaces this listener at the end of initView. It installs either saveData or
        // a listener that does nothing, depending on the form.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener{
            saveData()
        }
        //创建人
        findViewById<NormalTextView>(R.id.createName).setText(Preference.getInstance(this@ScheduleAddActivity).userName)

        // Must run before setCanSave and before any time picker. Both read the Long tags that
        // initData puts on startTime and endTime, and an untagged view would make
        // toString().toLong() throw.
        initData() //初始化显示

        // Runs after initData because schedule_Content is only read from the extras there.
        findViewById<NormalEditText>(R.id.scheduleContent).setText(schedule_Content)

        //删除关联对象的值
        findViewById<ImageView>(R.id.delObjectView).setOnClickListener{
            //设置名字
            findViewById<NormalTextView>(R.id.correlation).setText("")
            //设置id
            clientId = ""
            // Clearing the related object resets all three ids. The text watcher below then hides
            // this button, since the label is now empty.
            proId = ""
            contactIds = ""
        }


        //关联对象有值时显示删除按钮
        findViewById<NormalTextView>(R.id.correlation).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Shows the delete button only while a related object name is displayed.
                findViewById<ImageView>(R.id.delObjectView)?.visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        //初始化adapter
        bindAdaterMethod()


        findViewById<NormalEditText>(R.id.scheduleTitle).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Re-checks the save button on every title edit.
                setCanSave()
            }
        })


        findViewById<NormalTextView>(R.id.scheduleType).setOnClickListener {
            scheduleTypeDialogMethod() //日程类型
        }
        findViewById<NormalTextView>(R.id.correlation).setOnClickListener {
            correlationDialogMethod() //关联业务
        }
        findViewById<NormalTextView>(R.id.scheduleAuth).setOnClickListener {
            scheduleAuthDialogMethod() //日程权限
        }
        findViewById<NormalTextView>(R.id.startTime).setOnClickListener {
            showDatePicker(findViewById<NormalTextView>(R.id.startTime))
        }
        findViewById<NormalTextView>(R.id.endTime).setOnClickListener {
            showDatePicker(findViewById<NormalTextView>(R.id.endTime))

        }
        // Opens the reminder picker with the last choice. Its answer comes back under
        // REQUEST_REMINDER_CODE.
        findViewById<NormalTextView>(R.id.remindTime).setOnClickListener {
            var intent = Intent()
            var bundle = Bundle()//创建Bundle对象
            bundle.putSerializable(Constants.DATA_KEY, remindTimeItem)
            intent.putExtras(bundle)
            intent.setClass(this@ScheduleAddActivity, ScheduleRemindTimeActivity::class.java)
            startActivityForResult(intent,REQUEST_REMINDER_CODE)//跳转
        }

        // Must follow initData so both time tags exist. With the empty starting title, the save
        // button starts out doing nothing.
        setCanSave() //检测保存按钮
        // The loaded types come back through refreshComplete, which fills scheduleTypeArray.
        loadScheduleType()//加载数据
    }
    fun loadScheduleType(){
        addViewModel.loadScheduleType()
    }

    //初始化限制的数据
    private fun initData() {
        // Both extras are optional. Without a bundle, scheduleTime stays 0 and the content stays
        // empty.
        val bundle = this@ScheduleAddActivity.intent.extras
        if (bundle != null) {
           scheduleTime = bundle.getLong(Constants.SCHEDULE_TIME,0)
            schedule_Content = bundle.getString(Constants.SCHEDULE_CONTENT, "")
        }

        // Worked example: with scheduleTime 0, the start tag is the current time and the end tag
        // is that time + 3600000, one hour later. A passed time T gives tags T and T + 3600000.
        // The text and the tag hold the same value.
        if(0L != scheduleTime){
            //防止为空cash
            findViewById<NormalTextView>(R.id.startTime)?.text =
                DateUtils.formatTimeChineseWeekTime(scheduleTime)
            findViewById<NormalTextView>(R.id.startTime)?.tag =
                scheduleTime

            findViewById<NormalTextView>(R.id.endTime)?.text =
                DateUtils.formatTimeChineseWeekTime(scheduleTime + 3600000)
            findViewById<NormalTextView>(R.id.endTime)?.tag =
                scheduleTime + 3600000
        }else{
            findViewById<NormalTextView>(R.id.startTime)?.text =
                DateUtils.formatTimeChineseWeekTime(System.currentTimeMillis())
            findViewById<NormalTextView>(R.id.startTime)?.tag =
                System.currentTimeMillis()

            findViewById<NormalTextView>(R.id.endTime)?.text =
                DateUtils.formatTimeChineseWeekTime(System.currentTimeMillis() + 3600000)
            findViewById<NormalTextView>(R.id.endTime)?.tag =
                System.currentTimeMillis() + 3600000
        }
    }
    //绑定Adater事件
    private fun bindAdaterMethod(){
        // The three member lists scroll vertically. The image grid (three columns) and the
        // document list turn off vertical scrolling.
        val joinManager = object : LinearLayoutManager(this@ScheduleAddActivity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        val copyToManager = object : LinearLayoutManager(this@ScheduleAddActivity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        val authManager = object : LinearLayoutManager(this@ScheduleAddActivity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        //创建3列
        val imageManager = object : GridLayoutManager(this@ScheduleAddActivity,3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        //创建垂直列表
        val fileManager = object : GridLayoutManager(this@ScheduleAddActivity,1) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // The divider is added only to the document list.
        findViewById<RecyclerView>(R.id.filesAddView)?.addItemDecoration(RecycleViewDivider(this@ScheduleAddActivity,0,1, ContextCompat.getColor(this@ScheduleAddActivity,R.color.line_color)))

        findViewById<RecyclerView>(R.id.joinMemberList)?.layoutManager = joinManager
        findViewById<RecyclerView>(R.id.copyToMemberList)?.layoutManager = copyToManager
        findViewById<RecyclerView>(R.id.authMemberList)?.layoutManager = authManager
        findViewById<RecyclerView>(R.id.imageListView).layoutManager = imageManager
        findViewById<RecyclerView>(R.id.filesAddView).layoutManager = fileManager
        findViewById<RecyclerView>(R.id.joinMemberList)?.adapter = joinMemberAdapter
        findViewById<RecyclerView>(R.id.copyToMemberList)?.adapter = copyToMemberAdapter
        findViewById<RecyclerView>(R.id.authMemberList)?.adapter = auhtMemberAdapter
        findViewById<RecyclerView>(R.id.imageListView).adapter = fjImageAdapter
        findViewById<RecyclerView>(R.id.filesAddView).adapter = filesImageAdapter

        // The participant and copy-to lists start editable. The viewer list starts locked to match
        // the default priv_type "2"; only the "3" and "4" privacy options unlock it.
        joinMemberAdapter?.canEdit = true
        joinMemberAdapter?.setDataList(arrayListOf())
        copyToMemberAdapter?.canEdit = true
        copyToMemberAdapter?.setDataList(arrayListOf())
        auhtMemberAdapter?.canEdit = false
        auhtMemberAdapter?.setDataList(arrayListOf())


        //初始化一张加号图片添加进去
        var plusPhoto = ScheduleDetailFjModel.FilesEntity()
        // The grid starts with only the plus placeholder. The adapter's clicikFileImage callback
        // leads to clickPhoto.
        plusPhoto.locationImage = true
        imageArray?.add(plusPhoto)
        fjImageAdapter.setDataList(imageArray)

        //初始化文档
        filesImageAdapter?.setDataList(arrayListOf())
        //添加事件监听
        fjImageAdapter?.setCallBack(object : ScheduleDetailFjAdapter.CallBack{
            override fun clicikFileImage() {
                clickPhoto()
            }

            fun removeFunc(index: Int) {
                imageArray.removeAt(index)
                fjImageAdapter.setDataList(imageArray)
                fjImageAdapter.notifyDataSetChanged()
            }


        })


        // The add entry of each member list opens the same member picker, but with a different
        // request code. Delete and head taps need no work here.
        joinMemberAdapter?.addItemListener(object : ScheduleSelectedMemberAdapter.ItemListener{
            // The adapter removes the row itself.
            override fun onDelComplete() {
            }

            override fun onHeadClick(id: String) {
            }

            override fun onAddClick() {
                gotoAddJoined()
            }
        })

        copyToMemberAdapter?.addItemListener(object : ScheduleSelectedMemberAdapter.ItemListener{
            // The adapter removes the row itself.
            override fun onDelComplete() {
            }

            override fun onHeadClick(id: String) {
            }

            override fun onAddClick() {
                gotoAddCopyTo()
            }
        })

        auhtMemberAdapter?.addItemListener(object : ScheduleSelectedMemberAdapter.ItemListener{
            // The adapter removes the row itself.
            override fun onDelComplete() {

            }

            override fun onHeadClick(id: String) {
            }

            override fun onAddClick() {
                gotoAddAuth()
            }
        })
    }

    /*跳转到添加参与人*/
    fun gotoAddJoined(){
        // The filter holds the members already in the copy-to and viewer lists. It is sent under
        // FILTER_DATA_KEY next to the participants' current selection.
        memberFilterList.clear()
        memberFilterList.addAll(copyToMemberAdapter.getSelected())
        memberFilterList.addAll(auhtMemberAdapter.getSelected())
        // subscribeOn moves the map building onto a new thread wherever it sits in the chain, and
        // observeOn brings the result back to the main thread. The intent is therefore started on
        // the main thread.
        val memberMapData = Observable.just(1).flatMap<HashMap<String, String>> {
            Observable.just(
                memberList2IdMap(
                    memberFilterList
                )
            )
        }
        memberMapData.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe{map->
                var intent = Intent()
                var bundle = Bundle()//创建Bundle对象
                bundle.putSerializable(Constants.SELECT_DATA_KEY, joinMemberAdapter.getSelected())
                bundle.putSerializable(Constants.FILTER_DATA_KEY, map)
                intent.putExtras(bundle)
                intent.setClass(this@ScheduleAddActivity, ScheduleSelectMembrtActivity::class.java)
                startActivityForResult(intent, REQUEST_PARTICIPANT_CODE)//跳转
                overridePendingTransition(0, 0)
            }

    }

    /*跳转到添加抄送人*/
    fun gotoAddCopyTo(){
        // Same flow as gotoAddJoined, but with participants and viewers as the filter, the copy-to
        // list as the selection and REQUEST_COPYTO_CODE.
        memberFilterList.clear()
        memberFilterList.addAll(joinMemberAdapter.getSelected())
        memberFilterList.addAll(auhtMemberAdapter.getSelected())

        val memberMapData = Observable.just(1).flatMap<HashMap<String, String>> {
            Observable.just(
                memberList2IdMap(
                    memberFilterList
                )
            )
        }
        memberMapData.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe{map->
                var intent = Intent()
                var bundle = Bundle()//创建Bundle对象
                bundle.putSerializable(Constants.SELECT_DATA_KEY, copyToMemberAdapter.getSelected())
                bundle.putSerializable(Constants.FILTER_DATA_KEY, map)
                intent.putExtras(bundle)
                intent.setClass(this@ScheduleAddActivity, ScheduleSelectMembrtActivity::class.java)
                startActivityForResult(intent,REQUEST_COPYTO_CODE)//跳转

            }


    }
    /*跳转到添加查看人*/
    fun gotoAddAuth(){
        // Same flow again, with participants and copy-to members as the filter, the viewer list as
        // the selection and REQUEST_AUTH_CODE.
        memberFilterList.clear()
        memberFilterList.addAll(joinMemberAdapter.getSelected())
        memberFilterList.addAll(copyToMemberAdapter.getSelected())

        val memberMapData = Observable.just(1).flatMap<HashMap<String, String>> {
            Observable.just(
                memberList2IdMap(
                    memberFilterList
                )
            )
        }
        memberMapData.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe{map->
                var intent = Intent()
                var bundle = Bundle()//创建Bundle对象
                bundle.putSerializable(Constants.SELECT_DATA_KEY, auhtMemberAdapter.getSelected())
                bundle.putSerializable(Constants.FILTER_DATA_KEY, map)
                intent.putExtras(bundle)
                intent.setClass(this@ScheduleAddActivity, ScheduleSelectMembrtActivity::class.java)
                startActivityForResult(intent,REQUEST_AUTH_CODE)//跳转

            }

    }


    //日程类型
    private fun scheduleTypeDialogMethod(){
        // Items are rebuilt on every open so the dialog follows the latest scheduleTypeArray. When
        // no types are loaded, the loop adds nothing.
        scheduleDialog.clear()
        scheduleDialog.setTitle("日程类型")
        val typeCount = scheduleTypeArray.size
        if (typeCount > 0) {
            for (i in 0 until typeCount) {
                val item = scheduleTypeArray[i]
                scheduleDialog.addItem("${item.name}") {
                    scheduleDialog.dialog?.dismiss()
                    findViewById<NormalTextView>(R.id.scheduleType).setText("${item.name}")
                    // The id is turned into a string by concatenation, so a null id becomes the
                    // text "null".
                    schedule_type_id = ""+item.id
                }
            }
        }
        scheduleDialog.dialog?.show()
    }

    //关联业务
    private fun correlationDialogMethod(){
        // "(1)" marks a category that already holds the selection. For example, clientId "12"
        // shows the suffix, while "" or "0" shows none.
        var clientStr = when{ clientId.length>0 && clientId != "0" -> "(1)" else -> "" }
        var projectStr = when{ proId.length>0 && proId != "0" ->"(1)" else -> "" }
        var contactStr = when{ contactIds.length>0 && contactIds != "0" ->"(1)" else -> "" }

        bottomDialog.clear()
        bottomDialog.setTitle("关系业务")
        bottomDialog.addItem("客户${clientStr}") {
            bottomDialog.dialog?.dismiss()

            // The client picker starts without a request code. Its choice comes back through the
            // OnSelectClient EventBus handler, not through onActivityResult.
            ActivityUtils.startActivity(SelectedClientListActivity::class.java, 0, 0)

        }
        bottomDialog.addItem("项目${projectStr}") {
            bottomDialog.dialog?.dismiss()

            var intent = Intent()
            var bundle = Bundle()//创建Bundle对象
            // The current project list is passed under SELECT_DATA_KEY as the existing selection.
            bundle.putSerializable(Constants.SELECT_DATA_KEY, projectList)
            intent.putExtras(bundle)
            intent.setClass(this@ScheduleAddActivity, SelectProjectActivity::class.java)
            startActivityForResult(intent,REQUEST_CORRELATION_PROJECT_CODE)//跳转
            overridePendingTransition(0, 0)

        }
        bottomDialog.addItem("联系人${contactStr}") {
            bottomDialog.dialog?.dismiss()

            var intent = Intent()
            var bundle = Bundle()//创建Bundle对象
            bundle.putSerializable(Constants.SELECT_DATA_KEY,contactList)
            intent.putExtras(bundle)
            intent.setClass(this@ScheduleAddActivity, SelectContactActivity::class.java)
            startActivityForResult(intent,REQUEST_CORRELATION_CONTACT_CODE)//跳转
            overridePendingTransition(0, 0)

        }
        bottomDialog.dialog?.show()
    }

    //日程权限
    private fun scheduleAuthDialogMethod(){
        authDialog.clear()
        authDialog.setTitleVisibility(false)
        // Each option sets the label and priv_type and empties the viewer list. Viewers chosen
        // under one rule therefore never carry over to another rule.
        authDialog.addItem("仅相关人员") {
            authDialog.dialog?.dismiss()
            findViewById<NormalTextView>(R.id.scheduleAuth).setText("仅相关人员")
            this.priv_type = "2"
            auhtMemberAdapter?.canEdit = false
            auhtMemberAdapter?.setDataList(arrayListOf())

        }
        authDialog.addItem("公开给全公司") {
            authDialog.dialog?.dismiss()
            findViewById<NormalTextView>(R.id.scheduleAuth).setText("公开给全公司")
            this.priv_type = "1"
            auhtMemberAdapter?.canEdit = false
            auhtMemberAdapter?.setDataList(arrayListOf())

        }
        authDialog.addItem("给谁看") {
            authDialog.dialog?.dismiss()
            findViewById<NormalTextView>(R.id.scheduleAuth).setText("给谁看")
            this.priv_type = "3"
            // Only "给谁看" and "不给谁看" let the viewer list be edited, because only those rules use
            // named viewers.
            auhtMemberAdapter?.canEdit = true
            auhtMemberAdapter?.setDataList(arrayListOf())
        }
        authDialog.addItem("不给谁看") {
            authDialog.dialog?.dismiss()
            findViewById<NormalTextView>(R.id.scheduleAuth).setText("不给谁看")
            this.priv_type = "4"
            auhtMemberAdapter?.canEdit = true
            auhtMemberAdapter?.setDataList(arrayListOf())

        }
        authDialog.dialog?.show()
    }

    //显示时间选择DATE PIKER
    private fun showDatePicker(timeView: NormalTextView?) {
        // Returning early keeps a second quick tap from stacking another dialog.
        if (isShowDataPicker) return
        isShowDataPicker = true
        // The tag is the millisecond Long set by initData or by an earlier pick. A null tag gives
        // 0, which takes the fallback branch.
        val defaultTime = timeView?.getTag()?.toString()?.toLong() ?: 0
        val date:Date

        if(defaultTime > 0){
            date = Date(defaultTime)
        }else{
            // Fallback is the next whole hour: for example, 14:37 becomes 15:00.
            date = Date()
            date.minutes = 0
            date.seconds = 0
            date.hours = date.hours +1
        }

        WheelDialog.Builder(this@ScheduleAddActivity)
            .setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, min ->
                val nowTastTime = Calendar.getInstance()
                // The callback's month is treated as one-based, since Calendar.set counts months
                // from zero. Month 3 becomes index 2.
                nowTastTime.set(year, month - 1, day,hour,min,0)
                timeView?.setText(DateUtils.formatTimeChineseWeekTime(nowTastTime.timeInMillis))
                timeView?.setTag(nowTastTime.timeInMillis)
                // Both tags are read again after the edited view was updated, so one of them is
                // the new pick.
                val startTime = "${findViewById<NormalTextView>(R.id.startTime)?.getTag()}".toLong()
                val endTime = "${findViewById<NormalTextView>(R.id.endTime)?.getTag()}".toLong()
                // Keeps the start no later than the end by moving the other time one hour away.
                // Picking start 12:00 against end 11:00 sets the end to 13:00. Picking end 09:00
                // against start 10:00 sets the start to 08:00. Equal times are left alone.
                if(startTime>endTime){
                    //开始时间比结束时间大
                    if(timeView == findViewById<NormalTextView>(R.id.startTime)){
                        findViewById<NormalTextView>(R.id.endTime)?.setText(DateUtils.formatTimeChineseWeekTime(nowTastTime.timeInMillis + 3600000))
                        findViewById<NormalTextView>(R.id.endTime)?.setTag(nowTastTime.timeInMillis + 3600000)
                    }else{
                        findViewById<NormalTextView>(R.id.startTime)?.setText(DateUtils.formatTimeChineseWeekTime(nowTastTime.timeInMillis - 3600000))
                        findViewById<NormalTextView>(R.id.startTime)?.setTag(nowTastTime.timeInMillis - 3600000)
                    }
                }
                // Reset in both callbacks so the next tap can open the picker again.
                isShowDataPicker = false
            }.create {
                isShowDataPicker = false
            }.show()

    }

    open fun saveData(){
        // checkNull shows its own toast when a check fails, and the save stops there.
        if(checkNull())return
        //需要先判断有没有图片，有图片需要先调用上传方法，现在是余留的有一个
        if(imageArray.size>1){
            val imageL = arrayListOf<String>()
            for (element in imageArray.dropLast(1)) {
                imageL.add("${element.preview_url}")
            }

            // No save is sent in this branch. The map is built and saved in
            // OnLoadImageListDataSuccess when that event arrives.
            uploadViewModel?.getCompressImageList(imageL)
        }else{
            addViewModel.save(getSaveData())
        }
    }

    /**
     * Builds the request map from view text, view tags and fields. Times go out in seconds: a tag
     * of 3600000 ms becomes 3600. Member lists are joined into id strings by getMemberIds.
     */
    protected fun getSaveData():HashMap<String,Any>{
        val dataparam = HashMap<String, Any>()
        //附件
        var list = filesImageAdapter?.dataList
        // "document" is left out only when the list is non-null and empty. A null list or a
        // non-empty one is serialised and added.
        if (!(list != null && list?.size == 0)) {
            //有文件

            val fileJson = JSONExtension.toJSONString(list)
            dataparam.put("document", fileJson)
        }
        dataparam.put("title", "${findViewById<NormalEditText>(R.id.scheduleTitle).getText()}")
        dataparam.put("more", "${findViewById<NormalEditText>(R.id.scheduleContent).getText()}")
        dataparam.put("type_id", schedule_type_id)
        dataparam.put("begin_time", findViewById<NormalTextView>(R.id.startTime).getTag().toString().toLong()/1000)
        dataparam.put("end_time", findViewById<NormalTextView>(R.id.endTime).getTag().toString().toLong()/1000)
        dataparam.put("pro_id", proId)
        dataparam.put("client_id", clientId)
        dataparam.put("contact_ids", contactIds)
        dataparam.put("participators", getMemberIds(joinMemberAdapter?.getSelected()))
        dataparam.put("ahead_time", aheadTime)
        dataparam.put("schedule_id", scheduleId)
        dataparam.put("cc_man", getMemberIds(copyToMemberAdapter?.getSelected()))
        dataparam.put("priv_type", priv_type)
        dataparam.put("priv_man", getMemberIds(auhtMemberAdapter?.getSelected()))
        dataparam.put("note", "${findViewById<NormalEditText>(R.id.scheduleNote).getText()}")

        dataparam.put("funnel_role_id", funnel_role_id)
        // otherData runs last, so an override can add keys or replace any key set above.
        otherData(dataparam)
        return dataparam
    }
    open fun otherData(dataparam: HashMap<String,Any>){
    }

    /**
     * Returns true when the form must not be saved. The checks stop at the first failure, in this
     * order: title, start, end, then order of the two times. An equal start and end passes.
     */
    private fun checkNull():Boolean{
        val beginTime = findViewById<NormalTextView>(R.id.startTime).getTag().toString().toLong()/1000
        val endTime = findViewById<NormalTextView>(R.id.endTime).getTag().toString().toLong()/1000
        if(findViewById<NormalEditText>(R.id.scheduleTitle).getText().isNullOrEmpty()){
            ToastUtil.showShortToast("标题不能为空")
            return true
        }else if(beginTime <= 0){
            ToastUtil.showShortToast("开始时间不能为空")
            return true
        }else if(endTime <= 0){
            ToastUtil.showShortToast("结束时间不能为空")
            return true
        }else if(endTime < beginTime){
            ToastUtil.showShortToast("结束时间不能小于开始时间")
            return true
        }
        return false
    }
    //检测保存按钮是否可用
    fun setCanSave(){
        // Swaps the save button's listener instead of disabling it: an incomplete form gets
        // title_color text and a listener that does nothing. Unlike checkNull, it does not compare
        // the start and end times.
        val beginTime = findViewById<NormalTextView>(R.id.startTime).getTag().toString().toLong()/1000
        val endTime = findViewById<NormalTextView>(R.id.endTime).getTag().toString().toLong()/1000
        if(findViewById<NormalEditText>(R.id.scheduleTitle).getText().isNullOrEmpty() || beginTime<=0 || endTime<=0){
            findViewById<NormalTextView>(R.id.rightButton).setTextColor(resources.getColor(R.color.title_color))
            findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {

            }
        }else{
            findViewById<NormalTextView>(R.id.rightButton).setTextColor(resources.getColor(R.color.white))
            findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
                saveData()
            }
        }
    }

    /**
     * Picking a client clears the project and contact ids, so only one related object is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectClient(event:Event.OnSelectClientItem){
        // A null item gives clientId the text "null".
        clientId = "${event.item?.id}"
        findViewById<NormalTextView>(R.id.correlation).setText(event.item?.name)
        proId = ""
        contactIds = ""

    }

    /**
     * onActivityResult 接收选择页面返回的结果
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results leave every list and id unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_PARTICIPANT_CODE -> { //参与人
                        // The member picker returns Member objects under SELECT_DATA_KEY.
                        // convertList turns them into ScheduleDetail.Member and replaces the whole
                        // list.
                        val selectMember = (data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<Member>
                        joinMemberAdapter.setDataList(convertList(selectMember))
                }
                REQUEST_COPYTO_CODE -> {//抄送人
                        val selectMember = (data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<Member>
                        copyToMemberAdapter?.setDataList(convertList(selectMember))

                }
                REQUEST_AUTH_CODE -> {//批准人
                        val selectMember = (data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<Member>
                        auhtMemberAdapter.setDataList(convertList(selectMember))

                }
                REQUEST_REMINDER_CODE -> { //提醒时间
                       // aheadTime takes the reminder's remindTime as text, and the reminder's
                       // name is shown in the view.
                       remindTimeItem = data?.extras?.get(Constants.SELECT_DATA_KEY) as ScheduleRemindItem
                        if(remindTimeItem!=null){
                            aheadTime = "${remindTimeItem?.remindTime}"
                            findViewById<NormalTextView>(R.id.remindTime).setText(remindTimeItem?.name)
                        }
                }
                REQUEST_CORRELATION_PROJECT_CODE -> {// 项目

                        // The project screen returns one ProjectListSub under DATA_KEY, not a list
                        // under SELECT_DATA_KEY.
                        val projectData=data?.extras?.get(Constants.DATA_KEY) as ProjectListSub

                        projectList?.clear()  //只能选择一个
                        projectList.add(projectData)
                        findViewById<NormalTextView>(R.id.correlation).setText(projectData.name)

                        // Choosing a project clears the client and contact ids, keeping one
                        // related object.
                        proId = "${projectData?.id}"
                        //释放变量
                        clientId = ""
                        contactIds = ""
                }
                REQUEST_CORRELATION_CONTACT_CODE -> { //联系人

                    val contactData=data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
                    contactList?.clear()  //只能选择一个
                    // Only the first contact sets the label and contactIds. An empty result clears
                    // the label and the id, and in both cases the client and project ids are
                    // cleared.
                    if(!contactData.isEmpty()&&contactData.size>0) {
                        contactList.addAll(contactData)
                        findViewById<NormalTextView>(R.id.correlation).setText(contactData[0].name)
                        contactIds = "${contactData[0].id}"
                    }else{
                        //是空的
                        findViewById<NormalTextView>(R.id.correlation).setText("")
                        contactIds = ""
                    }
                    //释放变量
                    clientId = ""
                    proId = ""

                }
            }
        }
    }

    //List类型转化（参与人,抄送谁看，批准人）
    private fun convertList(userList:ArrayList<Member>):ArrayList<ScheduleDetail.Member> {
        // Copies id, name and head from each Member. An empty input gives an empty list.
        val scheduleMemberList = arrayListOf<ScheduleDetail.Member>()
        userList.forEach{ userInfo ->
            val sendReportItem = ScheduleDetail.Member()
            sendReportItem.userid = userInfo.id
            sendReportItem.realname = userInfo.name
            sendReportItem.head = userInfo.head
            scheduleMemberList.add(sendReportItem)
        }
        return scheduleMemberList
    }

    /**
     * 成员列表转为id映射，key=id,value=id
     * @param memberList
     */
    private fun memberList2IdMap(memberList : ArrayList<ScheduleDetail.Member>?) : HashMap<String, String> {
        // Key and value are both the userid. A null userid maps to "", and repeated ids collapse
        // into one entry.
        val map = HashMap<String, String>()
        if(memberList!=null){
            for (member in memberList) {
                map.put(member?.userid ?: "", member?.userid ?: "")
            }
        }
        return map
    }

    /**
     * 获取成员的Id，逗号分隔
     * @param userList  成员
     */
     protected fun getMemberIds(userList: ArrayList<ScheduleDetail.Member>?): String {
        // Joins the ids without a leading comma: ids "7" and "9" give "7,9". A null or empty list
        // gives "". A null userid is appended as "null".
        val sb = StringBuilder()
        userList?.forEach { member ->
                if (sb.isNotEmpty()) sb.append(",")
                sb.append(member.userid)
        }
        return sb.toString()
    }

    /**
     * 成员名称，逗号分隔
     * @param userList
     */
    protected fun getMemberNames(userList: ArrayList<ScheduleDetail.Member>?): String {
        // Same joining as getMemberIds, but over realname.
        val sb = StringBuilder()
        userList?.forEach { member ->
                if (sb.isNotEmpty()) sb.append(",")
                sb.append(member.realname)
        }
        return sb.toString()
    }









    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ScheduleDetailDeleteFjImage(event: Event.ScheduleDetailDeleteFjImage){
        // Removes the index carried by the event and refreshes the grid. The index must lie inside
        // imageArray, or removeAt throws.
        imageArray.removeAt(event.index)
        fjImageAdapter.setDataList(imageArray)
        fjImageAdapter.notifyDataSetChanged()
    }


    //点击加号时候
    fun clickPhoto(){
        // Android 6 to 12L need READ_EXTERNAL_STORAGE. Android 13 and later need only
        // READ_MEDIA_IMAGES, since the gallery shows images only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
            && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        ) {
            // The answer goes to onRequestPermissionsResult, which calls clickPhoto again on
            // grant.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),REQUEST_PHOTO_PERMISSIONS)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && !PermissionManager.selfPermissionGranted(
                this,
                Manifest.permission.READ_MEDIA_IMAGES,
            )
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES),REQUEST_PHOTO_PERMISSIONS)
        } else {
            // Reached below Android 6, where no runtime request is made, or once the needed
            // permission is held.
            showSelectPhoto()
        }
    }
    /**
     * 显示相册
     */
    private fun showSelectPhoto() {
        //去掉里面最后一个

        var suArr = arrayListOf<ScheduleDetailFjModel.FilesEntity>()
        // size counts the real pictures. With three pictures plus the placeholder, size is 3 and
        // indexes 0..2 are copied. With only the placeholder, size is 0 and nothing is copied.
        val size = imageArray.size-1
        if(size>0){
            for (element in 0 .. size-1) {
                suArr.add(imageArray[element])
            }
        }


        // Current pictures are passed as the preselected set. onResult treats its result as the
        // whole new set and replaces imageArray with it.
        val localMedia : ArrayList<LocalMedia> = ArrayList<LocalMedia>()
        for(oj in suArr){
            val meia = LocalMedia()
            meia.realPath = oj.preview_url
            meia.path = oj.path
            localMedia.add(meia)
        }
        // The gallery shows images only, with a limit of nine.
        PictureSelector.create(this@ScheduleAddActivity)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(9)
            .setSelectedData(localMedia)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    //用选中的图片重建列表，再补上加号图片
                    imageArray.clear()
                    result?.forEach { media ->
                        val photo = ScheduleDetailFjModel.FilesEntity()
                        photo.preview_url = media.realPath
                        photo.path = media.path
                        imageArray.add(photo)
                    }
                    // Adds the placeholder back after the rebuild. A null result leaves the grid
                    // with just the placeholder.
                    loadAdpater()
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Appends a placeholder and hands the list to the adapter. The caller must have removed any
     * earlier placeholder first, or two would show.
     */
    fun loadAdpater(){
        //初始化一张加号图片添加进去
        var plusPhoto = ScheduleDetailFjModel.FilesEntity()
        plusPhoto.locationImage = true
        imageArray?.add(plusPhoto)
        fjImageAdapter?.setDataList(imageArray)

    }
    /**
     * 返回文件列表
     * @return
     */
    fun getPhotoList() : ArrayList<ScheduleDetailFjModel.FilesEntity>{
        // Removes the last entry from imageArray itself and returns that same list. A second call
        // would remove a real picture.
        if(imageArray.size >= 1){
            imageArray.removeLast()
        }
        return imageArray
    }
    /**
     * 文件上传完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(event: Event.OnLoadImageListDataSuccess) {
        // Each parsed entry is flattened into five string fields, and any null field becomes the
        // text "null". A null or empty parse sends an empty JSON array as files.
        val result = JSONExtension.parseArray(event.imageListData, ScheduleDetailFjModel.FilesEntity::class.java)

        var imageArrayData = arrayListOf<HashMap<String,String>>()
        val resultArraySize = result?.size ?: 0
        if(resultArraySize>0){
            for (i in 0 until resultArraySize) {
                var oldOj = result!![i]
                var aj = HashMap<String,String>()
                aj.put("type","${oldOj.type}")
                aj.put("preview_url","${oldOj.preview_url}")
                aj.put("preview_url_small","${oldOj.preview_url_small}")
                aj.put("url","${oldOj.url}")
                aj.put("url_small","${oldOj.url_small}")
                imageArrayData.add(aj)
            }
        }
        // The map is built now, so it reflects the form as it is when the event arrives, not when
        // save was tapped.
        var saveData = this.getSaveData()
        val f = JSONExtension.toJSONString(imageArrayData)
        saveData.put("files",f)
        addViewModel.save(saveData)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Both photo permission requests use this code.
            REQUEST_PHOTO_PERMISSIONS -> {
                // On grant, clickPhoto runs again and the gallery opens.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clickPhoto()
                } else {
                    // On denial the gallery does not open. A dialog offers one button that leads
                    // to the app's system settings.
                    val builder = MaterialDialog.Builder(this)
                    builder.title("提示")
                        .content("请允许访问您设备上的照片、媒体内容,否则无法导入信息")
                        .positiveText("去开启")
                        .onPositive { dialog: MaterialDialog, which: DialogAction ->
                            dialog.dismiss()
                            PermissionsUtils.openSetting(this)
                        }
                        .build()
                        .show()
                }
            }
        }
    }
}
