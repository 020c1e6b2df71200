/*
 * Loads a project's custom field definitions through ProjectSaveCustomViewModel, shows them in a
 * ClientAddCustomFragment, and on Save sends the edited values back as a list of maps. initView
 * places the fragment, reads the client id and flag from the intent extras, then calls startLoad.
 * startLoad passes both values to the view model and calls loadAddCustom. The load result arrives
 * through refreshComplete or refreshFail, and the save result arrives through onSaveSuccess or
 * onSaveFail. getData must run before startLoad, because startLoad copies clientId into the view
 * model.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAddCustomFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectSaveCustomViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.view.SaveView
import kotlinx.android.synthetic.main.ch_project_save_custom_close_activity.*
import org.greenrobot.eventbus.EventBus
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 项目 自定义字段
 */
open class ProjectSaveCustomCloseActivity : BaseActivity(), SaveView, RefreshListView<ProjectCustomBean> {
    /**
     * The view model is built with this activity, which implements the SaveView and
     * RefreshListView callbacks below.
     */
    protected val addViewModel by lazy {
        ProjectSaveCustomViewModel(this)
    }

    /**
     * One fragment instance is shown, fed with loaded data and later read by saveData, so the
     * user's edits are read from the same object that displayed them.
     */
    private val clientAddCustomFragment by lazy {
        ClientAddCustomFragment()
    }


    /**
     * saveData replaces this list on every call, so a repeated save does not carry over maps from
     * an earlier attempt.
     */
    private var addCustomList: ArrayList<HashMap<String, Any>> = arrayListOf()


    /**
     * Both dialog buttons close the screen. The refresh event is posted right away, before the
     * user answers the dialog.
     */
    override fun onSaveSuccess(t: String?) {
        MaterialDialog.Builder(this@ProjectSaveCustomCloseActivity)
                .title("提示")
                .content(t.toString())
                .positiveText("确定")
                .negativeText("取消")
                .onNegative { dialog, which -> finish() }
                .onPositive { dialog, which -> finish() }

                .build()
                .show()
        EventBus.getDefault().post(Event.OnCloseProjectCustomRefresh())

    }

    override fun onSaveFail(t: String?) {
        AppManager.showCommDialogMessage(this@ProjectSaveCustomCloseActivity, t)
    }

    /**
     * The loaded list, null included, is handed to the fragment unchanged.
     */
    override fun refreshComplete(t: MutableList<ProjectCustomBean>?) {
        statusView.onSuccess()
        for ( i in 0 until (t?.size?:0)){
            if (t?.get(i)?.is_group != "0" && (t?.get(i)?.fields?.size ?: 0) > 0){

            }
        }
        clientAddCustomFragment.refreshCustomData(t)
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this@ProjectSaveCustomCloseActivity, t)
    }

    override fun getLayoutId(): Int = R.layout.ch_project_save_custom_close_activity

    /**
     * The order matters: the fragment is attached first, then the extras are read, and only then
     * does loading start.
     */
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "自定义字段"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        rightButton.setOnClickListener {
            saveData()
        }
        replaceFragment(R.id.AddCustomView, clientAddCustomFragment)
        getData()
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        addViewModel.client_id = clientId
        addViewModel.isClientAdd_Custom = isClientAddCunstom
        addViewModel.loadAddCustom()
    }

    private var clientId: String = ""
    /**
     * This is nullable because it is assigned through a safe call. It stays null when the intent
     * has no extras, and it is false when only the key is missing.
     */
    private var isClientAddCunstom: Boolean? = false
    private fun getData() {
        val bundle = intent.extras
        // Missing extras or a missing key both leave clientId empty.
        clientId = bundle?.getString(Constants.CLIENT_ID) ?: ""
        isClientAddCunstom = bundle?.getBoolean(Constants.IS_CLIENT_ADD_CUSTOM)

    }

    /**
     * Two passes are made. The first stops the whole save at the first empty required field, so
     * nothing is sent. The second turns every non-header row into a map.
     */
    fun saveData() {
        val list = clientAddCustomFragment.customData()
        addCustomList = arrayListOf()

//       判断必填字段
        for (i in 0 until (list?.size ?: 0)) {
            val it = list!![i]
            if (it.is_required=="1"){
                if (TextUtils.isEmpty(it.field_value.toString()) || it.field_value  == null || it.field_value == "") {
                    // The message is the field's caption followed by "不能为空".
                    AppManager.showCommDialogMessage(this@ProjectSaveCustomCloseActivity, it.field_caption + "不能为空")
                    return
                }
            }

        }

        for (i in 0 until (list?.size ?: 0)) {

            val it = list!![i]
            val map = HashMap<String, Any>()
            // Header rows produce no map and are not sent.
            if (it.isHeaderName == true) {
            } else {
                map["source_table_uuid"] = it.source_table_uuid.toString()
                map["field_type"] = it.field_type.toString()
                map["uuid"] = it.uuid.toString()
                map["field_name"] = it.field_name.toString()
                // Multiple-choice values are sent as a list, so "a,b" becomes ["a","b"]. A null
                // value leaves the map without a field_value key.
                if (it.field_type == "multiple") {
                    val split = it.field_value?.split(",")
                    if (split != null) {
                        map["field_value"] = split
                    }

                } else if (it.field_type == "dateline") {
                    // Each field_attr entry is checked. "datetime" and "date" choose the parser,
                    // and a later matching entry overwrites an earlier one. If no entry matches,
                    // no field_value is sent.
                    val fieldAttrChain = it.field_attr
                    if (fieldAttrChain != null) {
                        for (capitalChain in fieldAttrChain.iterator()) {

                            if (it.is_required=="1"){
                                if (capitalChain.value == "datetime") {
                                    map["field_value"] = getStringToStampWithHHmmSS(it.field_value.toString())
                                } else if (capitalChain.value == "date") {
                                    map["field_value"] = getStringToStamp(it.field_value.toString())
                                }
                            }else{
                                if (capitalChain.value == "datetime") {
                                    map["field_value"] = getStringToStampWithHHmmSS(it.field_value.toString())

                                } else if (capitalChain.value == "date") {
                                    map["field_value"] = getStringToStamp(it.field_value.toString())
                                }
                            }
                        }

                    }
                } else {
                    // A null value or the literal text "null" is sent as an empty string.
                    if (it.field_value == null || it.field_value == "null"){
                        map["field_value"] =""
                    }else{
                        map["field_value"] = it.field_value.toString()
                    }

                }
                addCustomList.add(map)
            }

        }
        // All collected maps go out in one call, and the outcome comes back through onSaveSuccess
        // or onSaveFail.
        addViewModel.saveCluesData(addCustomList)
    }

    /**
     * Parses "yyyy-MM-dd" in the device's default time zone. An unparseable string gives an
     * empty string.
     */
    private fun getStringToStamp(str: String): String {
        // A new formatter is created on each call, so no formatter state is shared between calls.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = formatter.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""

        }

        // 返回自 1970 年 1 月 1 日 00:00:00 GMT 以来此 Date 对象表示的毫秒数
        val timeStamp = date.time

        // The result is in seconds. Millisecond values longer than 10 digits are divided by 1000,
        // so 1600000000000 (13 digits) becomes "1600000000". Values of 10 digits or fewer are
        // returned as they are.
        return if (timeStamp.toString().length > 10) (timeStamp / 1000).toString() else timeStamp.toString()
    }

    /**
     * Same as getStringToStamp but expects "yyyy-MM-dd HH:mm:ss"; a parse failure also gives an
     * empty string.
     */
    private fun getStringToStampWithHHmmSS(str: String): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = Date()
        try {
            date = formatter.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""

        }

        // 返回自 1970 年 1 月 1 日 00:00:00 GMT 以来此 Date 对象表示的毫秒数
        val timeStamp = date.time
        // The same conversion applies: a 13-digit millisecond value is reduced to whole seconds,
        // with the remainder dropped.
        return if (timeStamp.toString().length > 10) (timeStamp / 1000).toString() else timeStamp.toString()

    }
}
