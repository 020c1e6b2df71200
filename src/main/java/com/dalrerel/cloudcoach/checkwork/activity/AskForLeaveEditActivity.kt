/*
 * Drives a leave-request form that can start blank or be filled from an existing record, and then
 * saves it or saves and submits it. The begin and end time fields show formatted text, while their
 * tags hold the epoch-second values that are actually sent. The type field's tag holds the chosen
 * type id. Saving takes two steps: a button asks the image fragment for its image list, and the
 * EventBus handler that receives that list builds the entity and calls the view model's save. When
 * the stored URL contains a specific host, the day count cannot be edited, and changing the times
 * requests it through loadDaysData instead.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveEditEntity
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveEntity
import com.dalrerel.cloudcoach.checkwork.model.AskTypeEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.AskOfLeaveEditViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.KeyboardLayout
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AskForLeaveEditActivity : BaseActivity() ,LoadAuditView, SubmitAddCodeView , LoadListView<AskTypeEntity>, RefreshItemView<AskOfLeaveEditEntity>{
    /**
     * Null until getData runs. It stays null when the intent has no extras and becomes an empty
     * string when the extras carry no id. It is copied into every saved entity, so an existing
     * record is saved under its own id.
     */
    private var leaveId: String? = null
    /**
     * Holds 0 for the save button and 1 for save-and-commit. It is set just before the image
     * request so that the later event handler sends the choice of the button that started it.
     */
    private var needCommit = 0
    override fun getLayoutId(): Int {
        return R.layout.ch_ask_for_leave_activity
    }

    /**
     * Writes the value straight into the day count field, so a null value shows up as the text
     * "null".
     */
    override fun loadAuditComplete(t: String?) {
        findViewById<NormalEditText>(R.id.dayCountView).setText(t.toString())
    }

    override fun loadAuditshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * The same lazy instance is placed in imageSelect and later asked for its images and given
     * photos, so every call reaches the fragment on screen.
     */
    protected val imageFragment by lazy { ProjectFollowUpImageAddFragment() }
    private val editViewModel by lazy{
        AskOfLeaveEditViewModel(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility=View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar).text="请假申请"
        // TYPE_NULL, together with turning off focus in touch mode, keeps the soft keyboard away
        // from these three fields; they are filled only by the picker or the type dialog when
        // clicked.
        findViewById<NormalEditText>(R.id.beginTimeView).inputType= InputType.TYPE_NULL
        findViewById<NormalEditText>(R.id.endTimeView).inputType= InputType.TYPE_NULL
        findViewById<NormalEditText>(R.id.askTypeView).inputType= InputType.TYPE_NULL
        findViewById<NormalEditText>(R.id.beginTimeView)?.isFocusableInTouchMode=false
        findViewById<NormalEditText>(R.id.endTimeView)?.isFocusableInTouchMode=false
        findViewById<NormalEditText>(R.id.askTypeView)?.isFocusableInTouchMode=false
        replaceFragment(R.id.imageSelect, imageFragment)
        if (Preference.getInstance(this).to_url.contains("client.example")) {
            findViewById<NormalEditText>(R.id.dayCountView).isEnabled=false
            findViewById<NormalEditText>(R.id.dayCountView).setTextColor(Color.BLACK)
        }
        findViewById<NormalEditText>(R.id.beginTimeView).setOnClickListener {
            selectTimeDialog("开始时间", findViewById<NormalEditText>(R.id.beginTimeView))
        }
        findViewById<NormalEditText>(R.id.endTimeView).setOnClickListener {
            // On the matching host, a begin time is required before the end picker opens, because
            // picking the end immediately requests the day count from both fields.
            if (Preference.getInstance(this).to_url.contains("client.example")){
                findViewById<NormalEditText>(R.id.dayCountView).isEnabled=false
                findViewById<NormalEditText>(R.id.dayCountView).setTextColor(Color.BLACK)
                if (TextUtils.isEmpty(findViewById<NormalEditText>(R.id.beginTimeView).text)){
                    ToastUtils.alert(this,"开始时间不能为空")
                    return@setOnClickListener
                }else{
                    selectTimeDialog("结束时间", findViewById<NormalEditText>(R.id.endTimeView))
                }
            }else{
                selectTimeDialog("结束时间", findViewById<NormalEditText>(R.id.endTimeView))
            }
        }
        findViewById<NormalEditText>(R.id.askTypeView).setOnClickListener {
            editViewModel.getType()
        }
        // Only starts the image request; the entity is assembled and saved later in
        // OnLoadImageListDataSuccess, and the loading dialog stays up until an update callback
        // dismisses it.
        findViewById<Button>(R.id.saveButton).setOnClickListener {
            if (checkData()) {
                LoadingDialog.getInstance(this).show()
                needCommit=0
                // The save continues in OnLoadImageListDataSuccess.
                imageFragment.getImageListData()
            }
        }
        // While the keyboard shows, the bottom margin of rootView becomes the keyboard height plus
        // the head bar height, for example 800 + 48 = 848 px, and it is reset to 0 when the
        // keyboard hides. The cast assumes the parent of rootView is a LinearLayout.
        findViewById<KeyboardLayout>(R.id.keyboardLayout).setKeyboardListener { shown, height ->
            if (shown) {
                val params = findViewById<RelativeLayout>(R.id.rootView).layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = height + getActivity().resources.getDimension(R.dimen.head_bar_height).toInt()
                findViewById<RelativeLayout>(R.id.rootView).requestLayout()
            } else {
                val params = findViewById<RelativeLayout>(R.id.rootView).layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = 0
                findViewById<RelativeLayout>(R.id.rootView).requestLayout()
            }
        }
        // Same flow as the save button, but with needCommit set to 1.
        findViewById<Button>(R.id.saveAndCommitButton).setOnClickListener {
            if (checkData()) {
                LoadingDialog.getInstance(this).show()
                needCommit=1
                imageFragment.getImageListData()
            }
        }
        getData()
    }

    private fun getData() {
        val bundle = intent.extras

        bundle?.let {
            // The view model is asked to load only when a non-empty id arrived; otherwise the form
            // stays blank for a new request.
            leaveId = bundle.getString(Constants.ID) ?: ""
            if (!TextUtils.isEmpty(leaveId)){
                editViewModel.loadEditData(leaveId)
            }
        }
    }

    /**
     * Runs on the main thread when the image fragment posts its list. Times and type are read from
     * the field tags, not their text, so they carry epoch seconds and the type id set by a picker,
     * the type dialog or refreshComplete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(event: Event.OnLoadImageListDataSuccess) {
        val askOfLeaveEntity = AskOfLeaveEntity()
        Log.d("**********",event.imageListData.toString())
        askOfLeaveEntity.apply {
            start_time = findViewById<NormalEditText>(R.id.beginTimeView).tag.toString()
            end_time = findViewById<NormalEditText>(R.id.endTimeView).tag.toString()
            days = findViewById<NormalEditText>(R.id.dayCountView).text.toString()
            type = findViewById<NormalEditText>(R.id.askTypeView).tag.toString()
            text = findViewById<NormalEditText>(R.id.reasonView).text.toString()
            pic=event.imageListData
            id=leaveId
            needCommit=this@AskForLeaveEditActivity.needCommit
        }
        editViewModel.save(askOfLeaveEntity)
    }

    /**
     * Checks the fields in order and stops at the first empty one with a toast. Only the visible
     * text is checked, not the tags.
     */
    private fun checkData(): Boolean {
        if (TextUtils.isEmpty(findViewById<NormalEditText>(R.id.beginTimeView).text)) {
            ToastUtils.alert(this, "开始时间不能为空")
            return false
        }
        if (TextUtils.isEmpty(findViewById<NormalEditText>(R.id.endTimeView).text)) {
            ToastUtils.alert(this, "结束时间不能为空")
            return false
        }
        if (TextUtils.isEmpty(findViewById<NormalEditText>(R.id.askTypeView).text)) {
            ToastUtils.alert(this, "请假类型不能为空")
            return false
        }
        if (TextUtils.isEmpty(findViewById<NormalEditText>(R.id.dayCountView).text)) {
            ToastUtils.alert(this, "请假天数不能为空")
            return false
        }
        if (TextUtils.isEmpty(findViewById<NormalEditText>(R.id.reasonView).text)) {
            ToastUtils.alert(this, "请假事由不能为空")
            return false
        }
        return true
    }

    /**
     * The picker offers year through minute; the sixth setType flag turns seconds off. A selection
     * sets the text to "yyyy-MM-dd HH:mm" and the tag to epoch seconds, for example 1700000000000
     * ms becomes 1700000000.
     */
    private fun selectTimeDialog(title: String, view: EditText) {
        hideInputNew()
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            view.setText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"))
            view.tag = date.time / 1000
            // On the matching host, picking an end time always requests the day count, while
            // picking a begin time requests it only if an end time is already filled in.
            if (Preference.getInstance(this).to_url.contains("client.example")){
                if (title=="结束时间"){
                    var startTime=getStringToDate(findViewById<NormalEditText>(R.id.beginTimeView).text.toString())
                    var endTime= getStringToDate(findViewById<NormalEditText>(R.id.endTimeView).text.toString())
                    editViewModel.loadDaysData(startTime,endTime)
                }else{
                    var startTime=getStringToDate(findViewById<NormalEditText>(R.id.beginTimeView).text.toString())
                    var endTime= getStringToDate(findViewById<NormalEditText>(R.id.endTimeView).text.toString())
                    if (!TextUtils.isEmpty(findViewById<NormalEditText>(R.id.endTimeView).text)){
                        editViewModel.loadDaysData(startTime,endTime)
                    }
                }
            }
        })
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText(title)
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(resources.getColor(R.color.first_title_color))
            .setSubmitColor(resources.getColor(R.color.first_title_color))
            .setCancelColor(resources.getColor(R.color.first_title_color))
            .setTitleBgColor(resources.getColor(R.color.main_back_color))
            .setBgColor(resources.getColor(R.color.main_back_color))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false) //是否显示为对话框样式
            .build()
            .show()
    }

    // Parses "yyyy-MM-dd HH:mm" into epoch seconds; falls back to now on failure.
    protected fun getStringToDate(time: String): String {
        // A new SimpleDateFormat is built on each call with the default locale and time zone. When
        // parsing fails, date keeps the value of Date() taken just before.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Today's millisecond timestamps have 13 digits and are divided down to seconds, for
        // example 1700000000000 becomes "1700000000". A value with 10 or fewer digits is returned
        // unchanged.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else date.time.toString()
    }

    /**
     * A successful save or commit closes the screen. A failure only dismisses the loading dialog
     * and shows the message, leaving the form as it is for another try.
     */
    override fun onUpdateSuccess(t: Any?) {
        LoadingDialog.getInstance().dismiss()
        finish()
    }

    override fun onUpdateFail(t: String?) {
        LoadingDialog.getInstance().dismiss()
        ToastUtils.alert(this, t)
    }

    /**
     * Only code 3001 is handled here: it shows the message and closes the screen once the user
     * confirms. Other codes do nothing in this method.
     */
    override fun onBackCodeFail(code: Int?, t: String?) {
        if (code==3001){
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("我知道了")
                .content(t.toString())
                .onPositive{ dialog:MaterialDialog, which: DialogAction ->
                    dialog.dismiss()
                    finish()
                }.build().show()
        }
    }

    /**
     * The name list is built in the same order as dataList, so the chosen index "which" maps
     * straight back to its entity. A null list gives an empty dialog.
     */
    override fun loadComplete(dataList: MutableList<AskTypeEntity>?) {
        var strList= mutableListOf<String?>()
        dataList?.let{
            for (data in dataList){
                strList.add(data.name.toString())
            }
        }

        MaterialDialog.Builder(this)
            .title("请假类型")
            .items(strList)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(0) { dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence? ->
                Log.d("*********",which.toString())
                // The name goes into the visible text and the id into the tag, and the save
                // handler sends the tag as the type.
                val askTypeEntity = dataList?.get(which)
                findViewById<NormalEditText>(R.id.askTypeView).setText(askTypeEntity?.name.toString())
                findViewById<NormalEditText>(R.id.askTypeView).tag=askTypeEntity?.id
                false
            }
            .build().show()

    }

    /**
     * Fills both text and tags from the loaded record, so saving without picking again still sends
     * the server's own times and type.
     */
    override fun refreshComplete(t: AskOfLeaveEditEntity?) {
        findViewById<NormalEditText>(R.id.beginTimeView).setText(t?.startDate)
        findViewById<NormalEditText>(R.id.beginTimeView).tag=t?.startTime
        findViewById<NormalEditText>(R.id.endTimeView).setText(t?.endDate)
        findViewById<NormalEditText>(R.id.endTimeView).tag=t?.endTime
        findViewById<NormalEditText>(R.id.askTypeView).tag=t?.type
        findViewById<NormalEditText>(R.id.askTypeView).setText(t?.typeName)
        findViewById<NormalEditText>(R.id.dayCountView).setText(t?.days)
        findViewById<NormalEditText>(R.id.reasonView).setText(t?.text)
        bindImage(t)
    }
    /**
     * Only the two preview URLs are copied into each CommImageEntity. When pic is null, an empty
     * list is still passed to the fragment.
     */
    private fun bindImage(t: AskOfLeaveEditEntity?) {
        val imageEntities = mutableListOf<CommImageEntity>()
        t?.pic?.let {
                for (askOfLeaveImageDto in it) {
                    val imageEntity = CommImageEntity()
                    imageEntity.preview_url = askOfLeaveImageDto.previewUrl
                    imageEntity.preview_url_small = askOfLeaveImageDto.previewUrlSmall
                    imageEntities.add(imageEntity)
                }
        }
        imageFragment.setPhotoList(imageEntities)
    }

    /**
     * Shows the failure message and leaves whatever the form already holds.
     */
    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
    }
}
