/*
 * Runs a voice-memo flow in floating windows: record a clip, pick a category for it, then
 * optionally add a name and tags. showRecord opens the RECORD_TAG window and starts recording
 * after a delay. A positive-length recording makes the view model load the first-level list
 * (FIRST_TAG); picking an item loads a second level (SECOND_TAG), and saving leads to label
 * loading and the name/tag form (THIRD_TAG). Each step calls dismiss, which destroys all four
 * windows, before the next one is built. The callbacks share activity, filePath and durationTime
 * as state.
 */
package com.dalrerel.cloudcoach.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SelectItemAdapter
import com.dalrerel.cloudcoach.comm.adapter.SelectItemChildAdapter
import com.dalrerel.cloudcoach.comm.model.SelectItem
import com.dalrerel.cloudcoach.home.view.VoiceView
import com.dalrerel.cloudcoach.home.viewmodel.RecordViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.widget.RecordView
import com.umeng.analytics.MobclickAgent
import com.yhao.floatwindow.FloatWindow

/**
 * Singleton, reached through instance or getInstance, so its fields survive between recordings. It
 * implements VoiceView so the view model can report its results to the overrides below.
 */
class RecordManager : VoiceView {

    /**
     * Passes this as the view, which is how the view model's load and save results reach the
     * on...Success and on...Fail methods.
     */
    private val viewModel: RecordViewModel by lazy { RecordViewModel(this) }
    private  val inflater : LayoutInflater by lazy { LayoutInflater.from(activity) }
    /**
     * Both adapters read activity!! when first used, so showRecord must have set activity before
     * either list is shown.
     */
    private val adapter: SelectItemAdapter by lazy { SelectItemAdapter(activity!!) }
    private val adapterChild: SelectItemChildAdapter by lazy { SelectItemChildAdapter(activity!!) }

    /**
     * Set by showRecord and kept after dismiss; used for dialogs, toasts and analytics events.
     */
    private var activity: Activity? = null
    private var recordView: RecordView?=null
    private var textTime: TextView?=null
    private var completeButton : TextView?=null

    /**
     * Set by onComplete; every save call passes it on, with "" if it is null.
     */
    private var filePath :String?=null

    /**
     * Updated only when a recording ends with a positive duration, so a zero-length take leaves
     * the previous value.
     */
    var durationTime: Long = 0

    /**
     * Stops showRecord from opening a second record window. It is cleared by any dismiss,
     * including the ones at the start of each selection step.
     */
    private var isShow: Boolean = false

    /**
     * These tags name the floating windows, so FloatWindow.get and destroy can find them later.
     */
    companion object {
        const val RECORD_TAG: String = "record_tag"
        const val FIRST_TAG: String = "first_tag"
        const val SECOND_TAG: String = "second_tag"
        const val THIRD_TAG: String = "third_tag"

        @JvmStatic fun getInstance() = instance
        @get:JvmName("instanceValue") val instance: RecordManager by lazy { RecordManager() }
    }

    override fun onLoadLabelFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun onLoadFirstFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun onLoadSecondFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun onSaveRecordFail(t: String?) {
        AppManager.showSaveFailMessage(activity, t)
    }

    override fun onSaveRecordOtherFail(t: String?) {
        AppManager.showSaveFailMessage(activity, t)
    }


    /**
     * Label loading runs only after a successful save, so the tag form opens only for a saved
     * recording.
     */
    override fun onLoadLabelSuccess(t: MutableList<String>?) {
        showSaveTag(t)
    }

    /**
     * Shows the confirmation before closing the windows; the dialog uses the stored activity, not
     * the floating window.
     */
    override fun onSaveRecordOtherSuccess() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity).setMessage("录音已保存到 [我的]-[语音备忘录]")
        builder.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->  }).show()
        dismiss()
    }

    /**
     * Closes the selection windows first, then loads labels; their success opens the THIRD_TAG
     * form.
     */
    override fun onSaveRecordSuccess(id: String?) {
        dismiss()
        viewModel.loadLabel()
    }

    /**
     * Builds the optional name/tag form. Tapping a label adds it to the tag field; cancel and save
     * both close every window.
     */
    private fun showSaveTag(t:List<String>?){
        val view = inflater.inflate(R.layout.ch_recod_save_success_view,null)
        val editName = view.findViewById<EditText>(R.id.editName)
        val editTag = view.findViewById<EditText>(R.id.editTag)
        val dismissButton = view.findViewById<TextView>(R.id.dismissDialog)
        val saveButton = view.findViewById<TextView>(R.id.saveRecordOtherInfo)
        val layout = view.findViewById<TagContainerLayout>(R.id.tag_layout)

        layout.tags = t
        //自定义属性
        layout.setBackgroundColor(Color.parseColor("#FFFFFF"))
        layout.setBorderColor(Color.parseColor("#FFFFFF"))

        // Recolors only the tag views that exist; a null from getTagView is skipped.
        for (i in 0 until layout.childCount){
            val tag:TagView = layout.getTagView(i) ?:continue
            tag.setTagBackgroundColor(activity!!.resources.getColor(R.color.white))
        }

        layout.setOnTagClickListener(object : TagView.OnTagClickListener {
            // Appends the tapped label after a space. For example, "work" plus a tap on "home"
            // gives "work home", and an empty field gives " home".
            override fun onTagClick(position: Int, text: String?) {
                val tag = layout.getTagView(position)
                val content = editTag.text.toString()+" "+tag.text
                editTag.setText(content)
            }

            override fun onTagLongClick(position: Int, text: String?) {

            }

            override fun onTagCrossClick(position: Int) {
            }
        })

        dismissButton.setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity).setMessage("录音已保存到 [我的]-[语音备忘录]")
            builder.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->  }).show()
            dismiss()
        }

        // Closes the windows before sending the name and the raw tag text.
        saveButton.setOnClickListener {
            dismiss()
            viewModel.saveRecordOtherInfo(editName.text.toString(),editTag.text.toString())
        }

        editName.requestFocus()

        // Built with the application context rather than the activity, and shown on the desktop as
        // well.
        FloatWindow
            .with(getContext())
            .setView(view)
            .setWidth(0, 1.0f)                               //设置控件宽高
            .setHeight(1, 1.0f)
            .setTag(THIRD_TAG)
            .setMoveType(1)
            .setDesktopShow(true)               //桌面显示
            .build()

        FloatWindow.get(THIRD_TAG).show()
    }

    /**
     * Application context for the floating windows, so they do not depend on the activity's
     * lifetime.
     */
    private fun getContext():Context{
        return CloudApplication.getInstance().applicationContext
    }

    override fun onLoadFirstSuccess(t: MutableList<SelectItem>?) {

        // Also closes the record window and any second-level window left open by the return
        // button.
        dismiss()

        val view = inflater.inflate(R.layout.ch_select_view,null)
        val listView:RecyclerView = view.findViewById<RecyclerView>(R.id.selectListView)
        val giveUpButton = view.findViewById<TextView>(R.id.giveUpRecord)
        val controlRecord = view.findViewById<LinearLayout>(R.id.controlRecordButton)
        controlRecord.visibility = View.GONE
        // Turns off vertical scrolling, so the list relies on the layout height.
        listView.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView.adapter = adapter
        adapter.dataList = t
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val data = adapter.dataList?.get(position)
                // Loads children of the tapped item, with "" for a missing id or name; the result
                // arrives in onLoadSecondSuccess.
                viewModel.loadSecond(data?.id?:"",data?.name?:"")
            }
        })
        // Giving up deletes the recorded file, logs the event and closes every window.
        giveUpButton.setOnClickListener {
            recordView?.deleteFile()
            MobclickAgent.onEvent(activity,"recordGiveUp")
            dismiss()
        }

        FloatWindow
            .with(getContext())
            .setView(view)
            .setWidth(0, 1.0f)                               //设置控件宽高
            .setTag(FIRST_TAG)
            .setMoveType(1)
            .setDesktopShow(true)               //桌面显示
            .build()

        FloatWindow.get(FIRST_TAG).show()
    }

    override fun onLoadSecondSuccess(t: MutableList<SelectItem>?,type:String,name:String) {
        dismiss()
        // An empty child list saves straight away under the first-level id and name. A null list
        // does not match here and goes on to show the window.
        if (t?.isEmpty() == true){
            viewModel.saveRecord(type,name,filePath?:"",durationTime)
            return
        }
        val view = inflater.inflate(R.layout.ch_select_second_view,null)
        val listView:RecyclerView = view!!.findViewById<RecyclerView>(R.id.selectListView)
        val returnButton = view.findViewById<TextView>(R.id.returnToTop)
        val saveButton = view.findViewById<TextView>(R.id.saveRecord)
        listView.layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        listView.adapter = adapterChild
        adapterChild.dataList = t

        // Starts with the first child selected, so saving without a tap uses it. A null list
        // leaves this null, and the save then passes "" for id and name.
        var itemSelected: SelectItem? = t?.get(0)

        adapterChild.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val data = adapterChild.dataList!![position]
                itemSelected = data
                // Besides storing the choice, asks the adapter to mark the tapped item as
                // selected.
                adapterChild.OnClickSelected(adapterChild.dataList?.get(position))
            }
        })
        // Destroys only this window and reloads the first level; onLoadFirstSuccess then calls
        // dismiss before rebuilding FIRST_TAG.
        returnButton.setOnClickListener {
            FloatWindow.destroy(SECOND_TAG)
            viewModel.loadFirst()
        }

        saveButton.setOnClickListener {
            viewModel.saveRecord(itemSelected?.id?:"",itemSelected?.name?:"",filePath?:"",durationTime)
            MobclickAgent.onEvent(activity,"recordSave")
        }

        FloatWindow
            .with(getContext())
            .setView(view)
            .setWidth(0, 1.0f)                               //设置控件宽高
            .setTag(SECOND_TAG)
            .setMoveType(1)
            .setDesktopShow(true)               //桌面显示
            .build()

        FloatWindow.get(SECOND_TAG).show()
    }

    /**
     * Entry point. It needs an Activity, which is stored for the rest of the flow.
     */
    fun showRecord(activity: Activity){
        if (isShow){
            return
        }
        isShow = true

        this.activity = activity
        val view = inflater.inflate(R.layout.ch_record_popupview,null)
        recordView = view.findViewById(R.id.record)
        textTime = view.findViewById(R.id.textTime)
        completeButton = view.findViewById(R.id.complete)

        // Full width, placed at the left edge and 75% of the way down, and draggable with move
        // type 1.
        FloatWindow
            .with(CloudApplication.getInstance())
            .setView(view)
            .setWidth(0, 1.0f)                               //设置控件宽高
            .setX(0, 0f)                                   //设置控件初始位置
            .setY(1, 0.75f)
            .setTag(RECORD_TAG)
            .setMoveType(1)
            .setDesktopShow(true)               //桌面显示
            .build()

        FloatWindow.get(RECORD_TAG).show()

        // While recording, stops the recorder; otherwise it only resets the label.
        completeButton?.setOnClickListener {
            if (recordView != null && recordView!!.isRecordIng){
                recordView!!.stopRecord()
            }else{
                completeButton?.text = "完成"
            }
        }

        // Gives the view model the activity as its context before any load or save runs.
        viewModel.context = activity

        //延迟开始录音
        Handler().postDelayed({ startRecord() },500)
        MobclickAgent.onEvent(activity,"recordStart")
    }

    private fun startRecord(){
        completeButton?.text = "完成"
        recordView?.startRecord(object : RecordView.RecordCallBack{
            override fun onProcess(duration: Long, time: String) {
                textTime?.text = time
            }

            override fun onComplete(fileName: String, duration: Long) {
                // A positive duration starts category selection and keeps the length; zero or less
                // just closes the windows. The file name is stored in both cases.
                if(duration>0) {
                    viewModel.loadFirst()
                    durationTime = duration
                } else {
                    dismiss()
                }
                filePath = fileName
            }

            override fun onFail(message: String?) {
                // Recording errors are only shown as a toast; the window stays open.
                ToastUtils.alert(context = activity,message)
            }

        })
    }


    /**
     * Destroys all four windows whether or not they exist and allows showRecord to run again.
     */
    fun dismiss(){
        isShow = false
        FloatWindow.destroy(RECORD_TAG)
        FloatWindow.destroy(FIRST_TAG)
        FloatWindow.destroy(SECOND_TAG)
        FloatWindow.destroy(THIRD_TAG)
    }

}
