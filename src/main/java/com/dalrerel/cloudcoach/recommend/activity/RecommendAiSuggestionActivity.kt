/*
 * Runs an AI suggestion conversation: initView reads ids from the intent, wires both lists and
 * asks WeeklyAiViewModel for a suggestion, which replies through the view callbacks implemented
 * here. Each answer is appended to listArray, shown by itemAdapter and passed to getGuesstData,
 * while question lists arriving in onAnswerSuccess fill askAdapter. Picking or typing a question
 * appends an ask entry and calls startAnswerLoad. Every request first locks the screen with
 * editeTextColor, and the lock is lifted by backEndEidte or a failure callback. Entries can be
 * spoken, copied, shared with a picked member, or carried into schedule, task or follow-up
 * screens.
 */
package com.dalrerel.cloudcoach.recommend.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.recommend.adapter.RecommendAiSuggestionAdapter
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity
import com.dalrerel.cloudcoach.task.activity.TaskCreatActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyAiAskAdapter
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity
import com.dalrerel.cloudcoach.weekly.view.SaveView
import com.dalrerel.cloudcoach.weekly.view.WeeklyAnswerView
import com.dalrerel.cloudcoach.weekly.view.WeeklyGoOnView
import com.dalrerel.cloudcoach.weekly.view.WeeklyShareView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAiViewModel
import com.dalrerel.cloudcoach.widget.ToastUtil

import kotlinx.android.synthetic.main.ch_weekly_ai_suggestion_activity.*

import java.util.Locale

/**
 * Acts as the view for WeeklyAiViewModel, which is built with this activity as its BaseView, so
 * the success and fail overrides below are how request results reach the screen; it is also the
 * TextToSpeech init listener for every engine it creates.
 */
class RecommendAiSuggestionActivity: BaseActivity(), SaveView, WeeklyShareView, WeeklyGoOnView, WeeklyAnswerView ,TextToSpeech.OnInitListener{
    companion object {
        /**
         * Request code that onActivityResult matches to recognise the result of the member picker
         * started by buildShare.
         */
        const val REQUEST_MEMBER_CODE = 1
    }
    /**
     * True once a question has been picked from the bottom list or asked in the dialog. It decides which request
     * goOnWeeklyAi sends.
     */
    var isAskAndSelect = false //是否是选择问题
    private var parentFragment:  Fragment? = null
    /**
     * Assigned in initView and replaced in stopSpeakText, so speakTextView always uses the latest
     * engine.
     */
    private lateinit var  textToSpeech : TextToSpeech
    override fun onShareSuccess(msg: String?) {
        AppManager.showCommDialogMessage(this,"转发成功")
    }

    override fun onShareFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
    }

    /**
     * Converts each raw item to its string form, so a null element becomes the text "null". For
     * ["A", 3] the bottom list gets two entries, "A" and "3". A null or empty list still reaches
     * setDataList as an empty list, which clears the questions shown.
     */
    override fun onAnswerSuccess(list: ArrayList<Any?>?) {
        val  size = list?.size ?:0
        var listArray = arrayListOf<WeeklyAiEntity>()
        if(size > 0){
            for (i in 0  until size ){
                val entity = WeeklyAiEntity()
                entity.setContent(list?.get(i).toString())
                listArray.add(entity)
            }
        }

        askAdapter.setDataList(listArray)
    }

    override fun onAnswerFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_ai_suggestion_activity
    }

    /**
     * Both adapters are created on first use, which happens in initView when they are attached to
     * their lists.
     */
    private val itemAdapter: RecommendAiSuggestionAdapter by lazy { RecommendAiSuggestionAdapter(this) }
    private val askAdapter: WeeklyAiAskAdapter by lazy { WeeklyAiAskAdapter(this) }
    private val viewModel: WeeklyAiViewModel by lazy { WeeklyAiViewModel(this as BaseView)  }
    /**
     * The conversation shown by itemAdapter: ask = true marks a user question, and end marks an
     * entry whose display has finished. Positions in the adapter callbacks index straight into
     * this list.
     */
    private var listArray = arrayListOf<WeeklyAiEntity>()
    /**
     * Appends the answer as a non-ask entry that is not yet ended; the adapter reports the end
     * later through backEndEidte. A null msg is sent to getGuesstData as an empty string.
     */
    override fun onWeeklySuccess(msg: String?) {
        val entity = WeeklyAiEntity()
        entity.content =  msg
        entity.ask =false
        entity.end = false
        listArray.add(entity)
        itemAdapter.setDataList(listArray)
        itemAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(msg ?: "")
    }

    /**
     * On failure the message is shown and unlockScreen lifts the lock, so the user can ask again.
     */
    override fun onWeeklyFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
        unlockScreen()
    }

    /**
     * These ids are filled by getData and sent with startLoad and with the follow-up and share
     * screens; isSelectString holds the latest question text for startAnswerLoad.
     */
    var rule_uuid = ""
    var idStr = ""
    var clientname = ""
    var client_id = ""
    var proid  = ""
    var isSelectString = ""
    /**
     * Handles an answer exactly as onWeeklySuccess does: it appends a non-ask entry, refreshes the
     * list and passes the text to getGuesstData.
     */
    override fun onSaveSuccess(content:String?) {
        val entity = WeeklyAiEntity()
        entity.content =  content
        entity.ask =false
        entity.end = false
        listArray.add(entity)

        itemAdapter.setDataList(listArray)
        itemAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(content ?: "")
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
        unlockScreen()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        val activity = this
        // Engine start-up is asynchronous, and onInit sets the language once it reports success.
        textToSpeech = TextToSpeech(this,this)

        backButton.setOnClickListener {
            activity.finish()
        }
        titleBar.text = "AI建议"
        // Runs before the first request at the end of initView, so startLoad sends the ids from
        // the intent.
        getData()
        listView?.layoutManager = LinearLayoutManager(this)
        listView.adapter = itemAdapter
        // The bottom list shows the suggested questions, and a tap on one goes to the askAdapter
        // callback set below.
        bottom_recycler_view?.layoutManager = LinearLayoutManager(this)
        bottom_recycler_view.adapter = askAdapter

        itemAdapter.setCallBack(object :RecommendAiSuggestionAdapter.CallBack{
            override fun backHeight(height: Int) {
                // Scrolls the conversation down by the pixel amount the adapter reports, so the
                // entry growing at the bottom stays in view.
                listView?.scrollBy(0, height)
            }

            // Called when the entry at position has finished. It marks that entry ended and
            // unlockScreen puts back every lock set by editeTextColor; the entry just read means
            // the list is not empty, so refresh is enabled again.
            override fun backEndEidte(position: Int) {
                val entity = listArray.get(position)
                entity.end = true
                listArray.set(position,entity)

                backButtonView.visibility = View.VISIBLE
                itemAdapter.notifyDataSetChanged()
                // Jumps to the newest entry; with four entries it scrolls to index 3.
                listView.layoutManager?.scrollToPosition(listArray.size - 1)

                unlockScreen()
            }

            override fun speakText(position: Int) {
                speakTextView(position)
            }

            // Stops and shuts down the shared engine. A shut-down engine cannot speak again, so a
            // fresh one is created for later requests.
            override fun stopSpeakText(position: Int) {
                textToSpeech.stop()
                textToSpeech.shutdown()
                textToSpeech = TextToSpeech(this@RecommendAiSuggestionActivity, this@RecommendAiSuggestionActivity)
            }

            // Opens the schedule editor with the entry's text pre-filled under SCHEDULE_CONTENT.
            override fun buildSchedule(position: Int) {
                val entity = listArray.get(position)
                val bundle = Bundle()
                bundle.putString(Constants.SCHEDULE_CONTENT, entity.content)
                ActivityUtils.startActivity(bundle, ScheduleAddActivity::class.java, 0, 0)
            }

            override fun buildTask(position: Int) {
                val entity = listArray.get(position)
                val bundle = Bundle()
                bundle.putString(Constants.TASK_CONTENT, entity.content)
                ActivityUtils.startActivity(bundle, TaskCreatActivity::class.java, 0, 0)
            }

            // The client follow-up carries the client id and name from getData; the project
            // variant below adds proid.
            override fun buildClientFollowUp(position: Int) {
                val entity = listArray.get(position)
                var bundle = Bundle()
                bundle.putSerializable(Constants.CLIENT_ID, client_id)
                bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 2)
                bundle.putSerializable(Constants.CLIENT_NAME, clientname)

                bundle.putString(Constants.FOLLOW_UP_CONTENT, entity.getContent())
                ActivityUtils.startActivity(
                    bundle,  ProjectFollowUpAddActivity::class.java, 0, 0
                )
            }

            override fun buildProjectFollowUp(position: Int) {
                val entity = listArray.get(position)
                //                项目跟进
                var bundle= Bundle()
                bundle.putSerializable(
                    Constants.PROJECT_ID,
                    proid
                )
                bundle.putSerializable(Constants.CLIENT_NAME, clientname)
                bundle.putSerializable(Constants.CLIENT_ID, client_id)
                bundle.putString(
                    Constants.FOLLOW_UP_CONTENT,
                    entity.content
                )
                ActivityUtils.startActivity(
                    bundle,
                    ProjectFollowUpAddActivity::class.java,
                    0,
                    0
                )
            }

            override fun buildCopy(position: Int) {
                val entity = listArray.get(position)
                copyTextToClipboard(entity.content.toString())
            }

            // The text is kept in shareContent because the member is chosen in another activity,
            // and onActivityResult reads it when the result comes back.
            override fun buildShare(position: Int) {
                val entity = listArray.get(position)
                shareContent = entity.content.toString()
                //选择成员
                val intent = Intent()
                intent.setClass(this@RecommendAiSuggestionActivity, SingleSelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_MEMBER_CODE)
                overridePendingTransition(0,0)
            }


            // Continuing is allowed only from the newest entry. With three entries only position 2
            // goes on, and positions 0 and 1 show the "已经建议完成" message. Both branches append the
            // same "继续建议" ask entry. After a question has been chosen or typed, the answer request
            // is resent with isSelectString; otherwise the recommendation request is resent.
            override fun goOnWeeklyAi(position: Int) {
                if(position == listArray.size - 1){
                    if(isAskAndSelect){
                        //进行提问
                        val entity = WeeklyAiEntity()
                        entity.content =  "继续建议"
                        entity.ask =true
                        entity.end = true
                        listArray.add(entity)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size -1)

                        itemAdapter.setDataList(listArray)
                        startAnswerLoad()
                    }else{
                        //进行继续建议
                        val entity = WeeklyAiEntity()
                        entity.content =  "继续建议"
                        entity.ask =true
                        entity.end = true
                        listArray.add(entity)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size -1)
                        itemAdapter.setDataList(listArray)

                        startLoad()
                    }

                }else{
                    AppManager.showCommDialogMessage(this@RecommendAiSuggestionActivity,"已经建议完成,不能继续建议！")
                }
            }
        })

        askAdapter.setCallBack(object :WeeklyAiAskAdapter.CallBack{
            // Shows the tapped question as a user entry and requests its answer. Because
            // isAskAndSelect is set here, later "继续建议" taps also go through startAnswerLoad.
            override fun clickItem(content: String) {
                this@RecommendAiSuggestionActivity.isAskAndSelect = true
                isSelectString = content
                val entity = WeeklyAiEntity()
                entity.content =  content
                entity.ask =true
                entity.end = true
                listArray.add(entity)
                itemAdapter.notifyDataSetChanged()
                itemAdapter.notifyItemInserted(listArray.size -1)
                itemAdapter.setDataList(listArray)
                startAnswerLoad()
            }

        })

        refreshText.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Asks for fresh guesses based on the newest entry. unlockScreen makes this button
                // clickable only when listArray is not empty.
                val entity = listArray.get(listArray.size - 1)
                viewModel.refreshGuesstData(entity.content.toString())
            }

        } )
        askText.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Refers to the activity captured in initView, since this inside the listener
                // object is the listener itself.
                var activity = activity
                // 弹出的控件
                val mInflater = LayoutInflater.from(activity)
                val customView: View? = mInflater.inflate(R.layout.ch_client_detail_send_back_view, null)
                // 标题
                val msgTitle = customView?.findViewById<TextView>(R.id.msgTitle)
                // 输入框
                val returnReason = customView?.findViewById<EditText>(R.id.returnReason)
                // 关海布局
                val gonghaiLayout = customView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
                // 取消按钮
                val dismissDialog = customView?.findViewById<TextView>(R.id.dismissDialog)
                // 确定按钮
                val sendBackButton = customView?.findViewById<TextView>(R.id.sendBackButton)
                msgTitle?.text = "我要提问"
                returnReason?.hint = "请输入内容"
                gonghaiLayout?.visibility = View.GONE
                sendBackButton?.text = "确定"

                // The dialog cannot be cancelled, so only the cancel and confirm buttons close it.
                val dialog = MaterialDialog.Builder(activity).customView(customView!!, false).cancelable(false).show()
                dismissDialog?.setOnClickListener {
                    dialog?.dismiss()
                }
                sendBackButton?.setOnClickListener(View.OnClickListener {
                    // A zero-length entry shows a toast and leaves the dialog open.
                    if(returnReason?.getText().toString().isEmpty()){
                        ToastUtils.alert(activity,"请输入提问内容!")
                        return@OnClickListener
                    }

                    // Follows the same steps as clickItem, taking the question text from the
                    // dialog's input, and then closes the dialog.
                    this@RecommendAiSuggestionActivity.isAskAndSelect = true
                    isSelectString = returnReason?.getText().toString()
                    val entity = WeeklyAiEntity()
                    entity.content =  returnReason?.text.toString()
                    entity.ask =true
                    entity.end = true
                    listArray.add(entity)
                    itemAdapter.notifyDataSetChanged()
                    itemAdapter.notifyItemInserted(listArray.size -1)

                    itemAdapter.setDataList(listArray)
                    startAnswerLoad()
                    dialog?.dismiss()
                })
            }

        } )


        startLoad()
    }

    /**
     * Any missing key becomes an empty string, and if there are no extras at all, every field
     * keeps its empty default.
     */
    private fun getData() {
        val bundle = intent.extras
        bundle?.let {
            rule_uuid = it.getString(Constants.RULE_UUID, "")
            client_id = it.getString(Constants.CLIENT_ID, "")
            idStr = it.getString(Constants.ID, "")
            clientname = it.getString(Constants.CLIENT_NAME, "")
            proid = it.getString(Constants.PROJECT_ID, "")
        }
    }

    /**
     * Used for the first suggestion and for "继续建议" before any question has been chosen. The four
     * ids go to getRecommendSuggestData under fixed keys.
     */
    override fun startLoad() {
        editeTextColor()
        var map = HashMap<String,Any?>()
        map.set("id",idStr)
        map.set("rule_uuid",rule_uuid)
        map.set("client_id",client_id)
        map.set("pro_id",proid)
        viewModel.getRecommendSuggestData(map)
    }
    /**
     * Sends only the current question text, under the key "text", for an answer.
     */
    fun startAnswerLoad() {
        editeTextColor()
        var map = HashMap<String,Any?>()
        map.set("text",isSelectString)
        viewModel.getAnwserData(map)
    }

    /**
     * Locks the screen while a request is running: the touch listeners return true, so both lists
     * swallow every touch, and the two bottom actions are greyed out and made unclickable.
     * backEndEidte undoes each of these steps once the adapter reports that an answer has
     * finished, and unlockScreen does when a request fails.
     */
    fun editeTextColor() {
        bottom_recycler_view.isClickable = false
        listView.isClickable = false
        listView.setOnTouchListener { v, event -> true  }
        bottom_recycler_view.setOnTouchListener { v, event -> true  }
        askAdapter.setWeekly(true)
        askAdapter.notifyDataSetChanged()
        refreshText.setTextColor(Color.parseColor("#e6e6e6"))
        askText.setTextColor(Color.parseColor("#e6e6e6"))
        refreshText.isClickable = false
        askText.isClickable = false
    }

    // Lifts the lock set by editeTextColor. Refresh stays disabled while the list is empty,
    // since it reads the last entry.
    private fun unlockScreen() {
        askAdapter.setWeekly(false)
        askAdapter.notifyDataSetChanged()
        val canRefresh = listArray.isNotEmpty()
        refreshText.setTextColor(Color.parseColor(if (canRefresh) "#000000" else "#e6e6e6"))
        askText.setTextColor(Color.parseColor("#000000"))
        refreshText.isClickable = canRefresh
        askText.isClickable = true
        bottom_recycler_view.isClickable = true
        listView.isClickable = true
        listView.setOnTouchListener { v, event -> false }
        bottom_recycler_view.setOnTouchListener { v, event -> false }
    }

    /**
     * Only a successful start sets Chinese as the language. Otherwise the engine keeps its
     * default, and later speak calls still go to it.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale("zh", "CN")) // 设置中文语言
        }
    }

    /**
     * QUEUE_FLUSH drops any speech that is playing or queued, so a second tap starts the new entry
     * at once.
     */
    fun speakTextView(position: Int){
        val entity = listArray.get(position)
        var text = entity?.content.toString() //每依建议答案
        //执行播放
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    /**
     * The check covers the case where the activity is destroyed before initView assigned the
     * engine, since reading an unassigned lateinit property throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }

    /**
     * Puts the text on the clipboard as plain text with the label "Copied Text" and confirms it
     * with a short toast.
     */
    private fun copyTextToClipboard(text: String) {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Copied Text", text)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtil.showShortToast("复制成功")
    }

    var shareContent = ""


    /**
     * Only an OK result for REQUEST_MEMBER_CODE leads to a share. Of the picked members, only the
     * first is used, and an empty selection sends nothing. The request carries shareContent, the
     * member id, and the fixed values rel_type "6" and rel_id "0".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {

                    REQUEST_MEMBER_CODE -> {
                        val list: ArrayList<Member> =
                            data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                        if (!list.isEmpty()) {
                            val userId = list[0].id.toString()
                            var map = HashMap<String,Any?>()
                            map.set("content",shareContent)
                            map.set("to_userid",userId)
                            map.set("rel_type","6")
                            map.set("rel_id","0")
                            viewModel.shareMessage(map)
                        }
                    }
                }
            }
        }
    }
}
