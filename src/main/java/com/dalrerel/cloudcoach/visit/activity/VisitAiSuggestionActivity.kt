/*
 * Runs an AI suggestion conversation for one visit, whose id comes from the launching intent, and
 * shows it in three recycler views, each backed by its own adapter. Each user turn is appended to
 * listArray as an ask entry before a request goes out through WeeklyAiViewModel. A user turn is a
 * suggested question, a follow-up pick, typed text or "continue". Replies arrive through the
 * implemented view callbacks and are appended as non-ask entries. startLoad and startAnswerLoad
 * lock the screen first; the lock lifts when the suggestion adapter reports an item finished, or
 * when a request fails. Reply entries can also be spoken, copied, turned into a schedule or task,
 * or shared with one picked member.
 */
package com.dalrerel.cloudcoach.visit.activity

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
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity
import com.dalrerel.cloudcoach.task.activity.TaskCreatActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.adapter.VisitTryAdapter
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyAiAskAdapter
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyAiSuggestionAdapter
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity
import com.dalrerel.cloudcoach.weekly.view.SaveView
import com.dalrerel.cloudcoach.weekly.view.WeeklyAnswerView
import com.dalrerel.cloudcoach.weekly.view.WeeklyGoOnView
import com.dalrerel.cloudcoach.weekly.view.WeeklyQuestionView
import com.dalrerel.cloudcoach.weekly.view.WeeklyShareView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAiViewModel
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_visit_ai_suggestion_activity.*
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Visit AI chat screen. listView holds the conversation, center_recycler_view holds the suggested
 * questions and bottom_recycler_view holds the follow-up questions. While a request is running,
 * editeTextColor locks all three lists and both text buttons; backEndEidte unlocks them, and so
 * does unlockScreen after a failed request.
 */
class VisitAiSuggestionActivity : BaseActivity(), WeeklyQuestionView, SaveView, WeeklyShareView, WeeklyGoOnView,
    WeeklyAnswerView, TextToSpeech.OnInitListener {
    /**
     * Backing list for the conversation in listView. Each change is followed by setDataList and
     * notify calls on itemAdapter, and the positions reported by the adapter's callbacks index
     * straight into this list.
     */
    private val listArray: ArrayList<WeeklyAiEntity> = ArrayList()
    private val itemAdapter by lazy { WeeklyAiSuggestionAdapter(this) }
    private val tryAdapter by lazy { VisitTryAdapter(this) }
    private val askAdapter by lazy { WeeklyAiAskAdapter(this) }
    private val viewModel: WeeklyAiViewModel by lazy { WeeklyAiViewModel(this as BaseView) }
    /**
     * Only ever set to true, by each of the three question paths, and never cleared. So once any
     * question has been asked, "continue" goes to the answer request with isSelectString instead
     * of the visit-suggestion request.
     */
    var isAskAndSelect: Boolean = false
    /**
     * Filled from the launching intent by getData, and sent as visit_id by startLoad and
     * tryDownLoadData.
     */
    var visitID: String = ""
    /**
     * Text of the most recent picked or typed question. startAnswerLoad sends it, so "continue"
     * after a question re-sends that same text.
     */
    var isSelectString: String = ""
    /**
     * Set by buildShare before the member picker opens and read in onActivityResult, so the shared
     * text is the entry tapped most recently.
     */
    var shareContent: String = ""
    /**
     * Assigned in initView and replaced in stopSpeakText; onInit sets the language on the current
     * instance when its status is SUCCESS.
     */
    private lateinit var textToSpeech: TextToSpeech
    private var parentFragment: Fragment? = null

    companion object {
        /**
         * Request code for the member picker; onActivityResult ignores any other code.
         */
        const val REQUEST_MEMBER_CODE = 1
    }

    /**
     * Each element must be a HashMap. Its "value" becomes the question text, and its "caption"
     * later picks the endpoint in the tryAdapter click handler. A missing key yields the text
     * "null" through toString. A null or empty result passes an empty list to the adapter.
     */
    override fun onQuestionSuccess(obj: ArrayList<Any?>?) {
        val list = ArrayList<WeeklyAiEntity>()
        if (!obj.isNullOrEmpty()) {
            obj.forEach {
                val itemEntity = WeeklyAiEntity()
                val item = it as HashMap<*, *>
                itemEntity.content = item["value"].toString()
                itemEntity.caption = item["caption"].toString()
                list.add(itemEntity)
            }
        }

        tryAdapter.setDataList(list)
    }

    override fun onQuestionFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onShareSuccess(msg: String?) {
        AppManager.showCommDialogMessage(this, "转发成功")

    }

    override fun onShareFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * Each element is turned into text with toString. isWeekly is set to the same value
     * editeTextColor uses for the locked state, and stays that way until unlockScreen sets it
     * false.
     */
    override fun onAnswerSuccess(obj: ArrayList<Any?>?) {
        val list = ArrayList<WeeklyAiEntity>()
        if (!obj.isNullOrEmpty()) {
            obj.forEach {
                val itemEntity = WeeklyAiEntity()
                itemEntity.content = it.toString()
                list.add(itemEntity)
            }
        }
        askAdapter.setDataList(list)
        askAdapter.isWeekly = true
        askAdapter.notifyDataSetChanged()
    }

    override fun onAnswerFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * Appends the reply as a non-ask entry with end false; backEndEidte flips end once the adapter
     * has shown it. The reply text is then sent to getGuesstData, and a null msg becomes the text
     * "null".
     */
    override fun onWeeklySuccess(msg: String?) {
        val item = WeeklyAiEntity()
        item.content = msg
        item.end = false
        item.ask = false
        listArray.add(item)
        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
        itemAdapter.notifyDataSetChanged()
        askAdapter.isWeekly = true
        askAdapter.notifyDataSetChanged()
        tryAdapter.isWeekly = true
        tryAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(msg.toString())

    }

    /**
     * Shows the message and releases the lock, because no reply entry will reach backEndEidte.
     */
    override fun onWeeklyFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
        unlockScreen()
    }

    /**
     * Appends the reply the same way onWeeklySuccess does. The five suggested questions are
     * requested only when tryAdapter's list exists and is empty. A null dataList makes the
     * comparison null == 0, which is false, so nothing is requested.
     */
    override fun onSaveSuccess(msg: String?) {
        val item = WeeklyAiEntity()
        item.content = msg
        item.ask = false
        item.end = false
        listArray.add(item)
        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
        itemAdapter.notifyDataSetChanged()
        val tryData = tryAdapter.dataList
        if (tryData?.size == 0) {
            viewModel.getFiveQuestionData()
        }
        viewModel.getGuesstData(msg.toString())

    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
        unlockScreen()
    }

    /**
     * The speech engine starts here and reports readiness through onInit. getData must run before
     * the startLoad call at the end, which sends visitID.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        textToSpeech = TextToSpeech(this, this)
        backButton.setOnClickListener {
            this.finish()
        }
        titleBar.text = "AI建议"
        getData()
        // Each list gets a fresh LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView.
        var layoutManager = LinearLayoutManager(this)
        listView?.layoutManager = layoutManager
        listView.adapter = itemAdapter
        layoutManager = LinearLayoutManager(this)
        center_recycler_view?.layoutManager = layoutManager
        center_recycler_view.adapter = tryAdapter
        layoutManager = LinearLayoutManager(this)
        bottom_recycler_view?.layoutManager = layoutManager
        bottom_recycler_view.adapter = askAdapter
        tryAdapter.setCallBack(object : VisitTryAdapter.CallBack {
            override fun clickItem(str: String, caption: String) {
                isAskAndSelect = true
                isSelectString = str
                val item = WeeklyAiEntity()
                item.content = str
                item.ask = true
                item.end = true
                listArray.add(item)
                itemAdapter.notifyDataSetChanged()
                itemAdapter.notifyItemInserted(listArray.size - 1)
                itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                refreshText.setTextColor(Color.parseColor("#e6e6e6"))
                askText.setTextColor(Color.parseColor("#e6e6e6"))
                refreshText.isClickable = false
                askText.isClickable = false
                // The caption stored by onQuestionSuccess selects the endpoint name passed to
                // tryDownLoadData. A caption outside these five still appends the question but
                // starts no request. Only the two text buttons are greyed here; the lists are not
                // locked.
                when (caption) {
                    "expect" -> {
                        tryDownLoadData("pp.visitAi.expect")
                    }
                    "visitreason" -> {
                        tryDownLoadData("pp.visitAi.visitreason")
                    }
                    "actionpromise" -> {
                        tryDownLoadData("pp.visitAi.actionpromise")
                    }
                    "unknownlist" -> {
                        tryDownLoadData("pp.visitAi.unknownlist")
                    }
                    "specialadvantage" -> {
                        tryDownLoadData("pp.visitAi.specialadvantage")
                    }
                }
            }
        })

        itemAdapter.setCallBack(object : WeeklyAiSuggestionAdapter.CallBack {
            override fun backHeight(height: Int) {
                // Scrolls listView vertically by the height the adapter reports.
                listView?.scrollBy(0, height)
            }

            // Runs when the adapter finishes showing an item. unlockScreen undoes editeTextColor;
            // the item just read means the list is not empty, so refresh is enabled again.
            override fun backEndEidte(position: Int) {
                val item = listArray[position]
                item.end = true
                listArray[position] = item
                backButtonView.visibility = View.VISIBLE
                itemAdapter.notifyDataSetChanged()
                listView.layoutManager?.scrollToPosition(listArray.size - 1)
                unlockScreen()
            }

            override fun speakText(position: Int) {
                speakTextView(position)
            }

            // shutdown releases the engine, so a fresh one is created for later speech requests.
            // onDestroy stops and shuts down whichever instance is current.
            override fun stopSpeakText(position: Int) {
                //语音结束
                textToSpeech.stop()
                textToSpeech.shutdown()
                textToSpeech = TextToSpeech(this@VisitAiSuggestionActivity, this@VisitAiSuggestionActivity)
            }

            // Opens the schedule editor with the entry text under Constants.SCHEDULE_CONTENT;
            // buildTask does the same for tasks with Constants.TASK_CONTENT.
            override fun buildSchedule(position: Int) {
                val item = listArray[position]
                val params = Bundle()
                params.putString(Constants.SCHEDULE_CONTENT, item.content)
                ActivityUtils.startActivity(params, ScheduleAddActivity::class.java, 0, 0)
            }

            override fun buildTask(position: Int) {
                val item = listArray[position]
                val params = Bundle()
                params.putString(Constants.TASK_CONTENT, item.content)
                ActivityUtils.startActivity(params, TaskCreatActivity::class.java, 0, 0)
            }

            override fun buildCopy(position: Int) {
                val item = listArray[position]
                copyTextToClipboard(item.content.toString())
            }

            // Stores the text first, because the picker result arrives later in onActivityResult,
            // which has only shareContent to go on.
            override fun buildShare(position: Int) {
                val item = listArray[position]
                shareContent = item.content.toString()
                val intent = Intent()
                intent.setClass(this@VisitAiSuggestionActivity, SingleSelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_MEMBER_CODE)
                overridePendingTransition(0, 0)
            }

            // "Continue" is accepted only on the last entry. For example, with five entries
            // position 4 proceeds, while position 2 shows the message and appends nothing. After
            // any question it re-sends isSelectString through startAnswerLoad; otherwise it
            // repeats the visit-suggestion request through startLoad.
            override fun goOnWeeklyAi(position: Int) {
                if (position != listArray.size - 1) {
                    AppManager.showCommDialogMessage(this@VisitAiSuggestionActivity, "已经建议完成,不能继续建议！")
                } else {
                    if (isAskAndSelect) {
                        val item = WeeklyAiEntity()
                        item.content = "继续建议"
                        item.ask = true
                        item.end = true
                        listArray.add(item)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size - 1)
                        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                        startAnswerLoad()
                    } else {
                        val item = WeeklyAiEntity()
                        item.content = "继续建议"
                        item.ask = true
                        item.end = true
                        listArray.add(item)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size - 1)
                        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                        startLoad()
                    }
                }
            }
        })

        askAdapter.setCallBack(object : WeeklyAiAskAdapter.CallBack {
            // Appends the picked follow-up as an ask entry, then calls startAnswerLoad, which
            // locks the screen before sending the text.
            override fun clickItem(str: String) {
                isAskAndSelect = true
                isSelectString = str
                val item = WeeklyAiEntity()
                item.content = str
                item.ask = true
                item.end = true
                listArray.add(item)
                itemAdapter.notifyDataSetChanged()
                itemAdapter.notifyItemInserted(listArray.size - 1)
                itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                startAnswerLoad()
            }
        })
        // Re-requests follow-up questions using the text of the last entry in the conversation.
        refreshText.setOnClickListener {
            val item = listArray[listArray.size - 1]
            viewModel.refreshGuesstData(item.content.toString())

        }
        askText.setOnClickListener {
            val inflater = LayoutInflater.from(this)
            val sendBackAndView = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = sendBackAndView?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = sendBackAndView?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = sendBackAndView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = sendBackAndView?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = sendBackAndView?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text = "我要提问"
            returnReason?.hint = "请输入内容"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // The dialog is not cancelable, so it closes only through dismissDialog or a
            // successful send.
            val mMaterialDialog = MaterialDialog.Builder(this).customView(sendBackAndView, false).cancelable(false).show()
            dismissDialog?.setOnClickListener {
                mMaterialDialog.dismiss()
            }
            sendBackButton?.setOnClickListener {
                val str = returnReason?.text.toString()
                // Empty input only shows an alert; the dialog stays open for another try.
                if (str.isEmpty()) {
                    ToastUtils.alert(this, "请输入提问内容!")
                } else {
                    // Like the two pick handlers, this path sets isAskAndSelect.
                    isAskAndSelect = true
                    isSelectString = str
                    val item = WeeklyAiEntity()
                    item.content = str
                    item.ask = true
                    item.end = true
                    listArray.add(item)
                    itemAdapter.notifyDataSetChanged()
                    itemAdapter.notifyItemInserted(listArray.size - 1)
                    itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                    startAnswerLoad()
                    mMaterialDialog.dismiss()
                }
            }

        }
        startLoad()
    }

    /**
     * getString with a default returns "" when the key is missing. With no extras at all, visitID
     * keeps its initial value.
     */
    private fun getData() {
        val params = this.intent.extras
        if (params != null) {
            visitID = params.getString(Constants.VISIT_ID, "")

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_ai_suggestion_activity
    }

    /**
     * Locks the screen, then requests the visit suggestion for visitID.
     */
    override fun startLoad() {
        editeTextColor()
        val map = HashMap<String, Any?>()
        map["visit_id"] = visitID
        viewModel.getVisitSuggestData(map)
    }

    /**
     * Locks the screen, then sends isSelectString as "text". Every question path sets that field
     * before calling here.
     */
    fun startAnswerLoad() {
        editeTextColor()
        val map = HashMap<String, Any?>()
        map["text"] = isSelectString
        viewModel.getAnwserData(map)
    }

    /**
     * url is the endpoint name chosen from the caption. Unlike startLoad, this does not call
     * editeTextColor.
     */
    fun tryDownLoadData(url: String) {
        val map = HashMap<String, Any?>()
        map["visit_id"] = visitID
        viewModel.getTryDownLoadQuestionData(map, url)
    }

    /**
     * Locks input while a request is in flight. Touch listeners that return true consume every
     * event, so the lists neither scroll nor take clicks. backEndEidte lifts the lock, and
     * unlockScreen lifts it when a request fails.
     */
    fun editeTextColor() {
        bottom_recycler_view.isClickable = false
        listView.isClickable = false
        listView.setOnTouchListener { _, _ ->
            true
        }
        bottom_recycler_view.setOnTouchListener { _, _ ->
            true
        }
        center_recycler_view.isClickable = false
        center_recycler_view.setOnTouchListener { _, _ ->
            true
        }
        // Part of the lock: both question adapters get isWeekly true and are redrawn, and
        // unlockScreen sets it back to false.
        askAdapter.isWeekly = true
        askAdapter.notifyDataSetChanged()
        tryAdapter.isWeekly = true
        tryAdapter.notifyDataSetChanged()
        refreshText.setTextColor(Color.parseColor("#e6e6e6"))
        askText.setTextColor(Color.parseColor("#e6e6e6"))
        refreshText.isClickable = false
        askText.isClickable = false
    }

    // Lifts the lock set by editeTextColor. Refresh stays disabled while the list is empty,
    // since it reads the last message.
    private fun unlockScreen() {
        askAdapter.isWeekly = false
        askAdapter.notifyDataSetChanged()
        tryAdapter.isWeekly = false
        tryAdapter.notifyDataSetChanged()
        val canRefresh = listArray.isNotEmpty()
        refreshText.setTextColor(Color.parseColor(if (canRefresh) "#000000" else "#e6e6e6"))
        askText.setTextColor(Color.parseColor("#000000"))
        refreshText.isClickable = canRefresh
        askText.isClickable = true
        bottom_recycler_view.isClickable = true
        listView.isClickable = true
        listView.setOnTouchListener { _, _ -> false }
        bottom_recycler_view.setOnTouchListener { _, _ -> false }
        center_recycler_view.isClickable = true
        center_recycler_view.setOnTouchListener { _, _ -> false }
    }

    /**
     * When the status is not SUCCESS, the language is left unset.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.language = Locale("zh", "CN") // 设置语言为中文
        }

    }

    /**
     * QUEUE_FLUSH drops anything already playing or queued, so tapping another entry replaces the
     * current speech.
     */
    fun speakTextView(position: Int) {
        val text = listArray[position].content.toString()
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    /**
     * The isInitialized check guards the lateinit field in case the activity is destroyed before
     * initView assigns it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }

    /**
     * Replaces the primary clip with the plain text, then confirms with a short toast.
     */
    private fun copyTextToClipboard(text: String) {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Copied Text", text)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtil.showShortToast("复制成功")
    }

    /**
     * A cancelled pick returns early, so no share request is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_MEMBER_CODE -> {
                // Only the first selected member receives the share, and an empty selection sends
                // nothing. rel_type and rel_id are sent as fixed values.
                val selectService = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                if (selectService.isNotEmpty()) {
                    val member = selectService[0]
                    val memberID = member.id.toString()
                    val paramsMap = HashMap<String, Any?>()
                    paramsMap["content"] = shareContent
                    paramsMap["to_userid"] = memberID
                    paramsMap["rel_type"] = "6"
                    paramsMap["rel_id"] = "0"
                    viewModel.shareMessage(paramsMap)
                }
            }
            else -> return
        }
    }
}
