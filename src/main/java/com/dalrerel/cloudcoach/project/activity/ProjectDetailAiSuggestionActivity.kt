/*
 * Runs an AI suggestion chat for one project. On start it locks the screen and asks the view model
 * for suggestions, using the project and client ids from the launching intent. Each reply or asked
 * question is appended to listArray, which backs the main list: replies get ask and end false and
 * then trigger a follow-up request for their text, while questions get ask and end true before the
 * answer request starts. Every request goes through editeTextColor first, and the screen stays
 * locked until the adapter reports that a reply has finished showing or a failure callback runs.
 * Entries can be read aloud, copied, turned into a schedule or task, or shared with one picked
 * member through an activity result.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.MotionEvent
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
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyAiAskAdapter
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyAiSuggestionAdapter
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity
import com.dalrerel.cloudcoach.weekly.view.SaveView
import com.dalrerel.cloudcoach.weekly.view.WeeklyAnswerView
import com.dalrerel.cloudcoach.weekly.view.WeeklyGoOnView
import com.dalrerel.cloudcoach.weekly.view.WeeklyShareView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAiViewModel
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_weekly_ai_suggestion_activity.*

import java.util.HashMap
import java.util.Locale

/**
 * Serves as the view for the save, share, continue and answer callbacks, and as the init listener
 * for its own text-to-speech engine.
 */
class ProjectDetailAiSuggestionActivity : BaseActivity(), SaveView,
    WeeklyShareView, WeeklyGoOnView, WeeklyAnswerView, TextToSpeech.OnInitListener {

    // 是否已提问或选择了问题
    var isAskAndSelect = false

    private var parentFragment: Fragment? = null

    /**
     * Created in initView and replaced after every stop in stopSpeakText. Because it is lateinit,
     * onDestroy checks isInitialized before touching it.
     */
    private lateinit var textToSpeech: TextToSpeech

    private val itemAdapter by lazy {
        WeeklyAiSuggestionAdapter(this)
    }
    private val askAdapter by lazy {
        WeeklyAiAskAdapter(this)
    }
    private val viewModel by lazy {
        WeeklyAiViewModel(this as BaseView)
    }

    /**
     * Conversation history shared with itemAdapter. Positions passed back by the adapter callbacks
     * index into it, and the refresh button reads its last entry. Question entries carry ask =
     * true, while replies carry ask = false and end = false until backEndEidte sets end. Only
     * non-null entries are ever added here.
     */
    private var listArray: ArrayList<WeeklyAiEntity?> = arrayListOf()

    /**
     * Read from the intent extras in getData, where a missing key defaults to an empty string.
     * startLoad sends it as pro_id, and clientID as client_id.
     */
    var projectID = ""
    var clientID = ""

    // 保存选中或输入的提问文本
    var isSelectString = ""

    /**
     * Holds the text of the entry chosen for sharing across the member picker round trip, so that
     * onActivityResult can send it.
     */
    var shareContent = ""


    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_ai_suggestion_activity

    }

    override fun onShareSuccess(s: String?) {
        AppManager.showCommDialogMessage(this, "转发成功")
    }

    override fun onShareFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * Wraps each received item's toString in a WeeklyAiEntity and replaces the whole question
     * strip. A null or empty list clears the strip. For example, a list of three strings yields
     * three strip entries in the same order.
     */
    override fun onAnswerSuccess(list: ArrayList<Any?>?) {
        var length = 0
        if (list == null) {
            length = 0
        } else {
            length = list.size
        }

        val askList = ArrayList<WeeklyAiEntity>()
        if (length > 0) {
            var i: Int = 0
            // The do-while runs only under the length > 0 guard, so it never reads index 0 of an
            // empty list.
            do {
                //每条数据
                val entity = WeeklyAiEntity()
                // A null item becomes the text "null", because toString on a nullable receiver
                // returns that string.
                entity.content = list?.get(i).toString()
                askList.add(entity)
                i += 1
            } while (i < length)
        }
        askAdapter.setDataList(askList)
    }

    override fun onAnswerFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * Appends the reply with end = false, so the screen stays locked until the adapter calls
     * backEndEidte for it. It then requests follow-up data for the same text; a null text is sent
     * as the string "null".
     */
    override fun onWeeklySuccess(text: String?) {
        val entity = WeeklyAiEntity()
        entity.content = text
        entity.end = false
        entity.ask = false
        listArray.add(entity)
        itemAdapter.setDataList(listArray)
        itemAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(text.toString())
    }

    /**
     * No entry arrives on failure to trigger backEndEidte, so the lock is lifted here right away.
     */
    override fun onWeeklyFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
        unlockScreen()
    }

    /**
     * Handles replies that arrive through the save callback exactly as onWeeklySuccess handles its
     * replies.
     */
    override fun onSaveSuccess(s: String?) {
        val entity = WeeklyAiEntity()
        entity.content = s
        entity.ask = false
        entity.end = false
        listArray.add(entity)
        itemAdapter.setDataList(listArray)
        itemAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(s.toString())
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
        unlockScreen()
    }

    /**
     * Order matters here. getData must run before the final startLoad so that the ids are set, and
     * both adapters are attached with their callbacks installed before the first request locks the
     * screen.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        // The activity is the init listener, so the engine's language is set later in onInit, not
        // here.
        textToSpeech = TextToSpeech(this, this)

        backButton.setOnClickListener {
            this.finish()
        }

        titleBar.text = "AI建议"
        getData()

        val mLayoutManager = LinearLayoutManager(this)
        listView?.layoutManager = mLayoutManager
        listView.adapter = itemAdapter


        val mLayoutManager_ = LinearLayoutManager(this)
        bottom_recycler_view?.layoutManager = mLayoutManager_
        bottom_recycler_view.adapter = askAdapter

        itemAdapter.setCallBack(object : WeeklyAiSuggestionAdapter.CallBack {
            // The adapter calls this once an entry has finished showing. It marks the entry as
            // ended, scrolls to the newest entry and unlockScreen undoes everything
            // editeTextColor set; the entry just read means the list is not empty, so refresh is
            // enabled again.
            override fun backEndEidte(position: Int) {
                val entity = listArray.get(position) as WeeklyAiEntity
                entity.end = true
                listArray[position] = entity
                backButtonView.visibility = View.VISIBLE
                itemAdapter.notifyDataSetChanged()
                // Scrolls to the newest entry, which may be later than the one that just finished.
                listView.layoutManager?.scrollToPosition(listArray.size - 1)
                unlockScreen()
            }

            // Scrolls the list by the pixel amount the adapter reports.
            override fun backHeight(height: Int) {
                listView?.scrollBy(0, height)
            }

            override fun speakText(position: Int) {
                speakTextView(position)
            }

            override fun stopSpeakText(position: Int) {
                // After shutdown() this engine cannot speak again, so a fresh TextToSpeech is
                // created for later speech requests.
                textToSpeech.stop()
                textToSpeech.shutdown()
                textToSpeech = TextToSpeech(
                    this@ProjectDetailAiSuggestionActivity,
                    this@ProjectDetailAiSuggestionActivity
                )
            }

            // Passes the entry text to the schedule screen under Constants.SCHEDULE_CONTENT. Both
            // animation arguments are 0, so no transition animation is played.
            override fun buildSchedule(position: Int) {
                val entity = listArray.get(position) as WeeklyAiEntity
                val bundle = Bundle()
                bundle.putString(Constants.SCHEDULE_CONTENT, entity.content)
                ActivityUtils.startActivity(
                    bundle,
                    ScheduleAddActivity::class.java,
                    0,
                    0
                )
            }

            // Same as buildSchedule, but passes the text under Constants.TASK_CONTENT to the task
            // creation screen.
            override fun buildTask(position: Int) {
                val entity = listArray.get(position) as WeeklyAiEntity
                val bundle = Bundle()
                bundle.putString(Constants.TASK_CONTENT, entity.content)
                ActivityUtils.startActivity(
                    bundle,
                    TaskCreatActivity::class.java,
                    0,
                    0
                )
            }

            override fun buildCopy(position: Int) {
                val entity = listArray.get(position) as WeeklyAiEntity
                copyTextToClipboard(entity.content.toString())
            }

            // Stores the text in shareContent and opens the single member picker. The share itself
            // is sent in onActivityResult under REQUEST_MEMBER_CODE.
            override fun buildShare(position: Int) {
                val entity = listArray.get(position) as WeeklyAiEntity
                shareContent = entity.content.toString()
                val intent = Intent()
                intent.setClass(this@ProjectDetailAiSuggestionActivity, SingleSelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_MEMBER_CODE)
                overridePendingTransition(0, 0)
            }

            // Only the newest entry may be continued. Once a question has been picked from the
            // strip or asked in the dialog, continuing goes through the answer request with the
            // last question text.
            // Otherwise it reloads the project suggestions.
            override fun goOnWeeklyAi(position: Int) {
                // 是否是最后一条分析，不是就不让在当前分析上继续推荐分析
                if (position == listArray.size - 1) {
                    if (this@ProjectDetailAiSuggestionActivity.isAskAndSelect) {
                        val entity = WeeklyAiEntity()
                        // The placeholder question entry uses the same ask = true, end = true
                        // flags as a picked or typed question, so it shows as a finished question
                        // before the request runs.
                        entity.content = "继续建议"
                        entity.ask = true
                        entity.end = true
                        this@ProjectDetailAiSuggestionActivity.listArray.add(entity)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size - 1)
                        itemAdapter.setDataList(this@ProjectDetailAiSuggestionActivity.listArray)
                        startAnswerLoad()
                    } else {
                        val entity = WeeklyAiEntity()
                        entity.content = "继续建议"
                        entity.ask = true
                        entity.end = true
                        this@ProjectDetailAiSuggestionActivity.listArray.add(entity)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size - 1)
                        itemAdapter.setDataList(this@ProjectDetailAiSuggestionActivity.listArray)
                        startLoad()
                    }
                } else {
                    AppManager.showCommDialogMessage(
                        this@ProjectDetailAiSuggestionActivity,
                        "已经建议完成,不能继续建议！"
                    )
                }
            }

        })

        // Tapping a suggested question records it as the current question text, appends it as a
        // question entry and starts the answer request. Because isAskAndSelect is never reset in
        // this class, every later continue also goes through the answer request.
        askAdapter.setCallBack(object : WeeklyAiAskAdapter.CallBack {
            override fun clickItem(content: String) {
                this@ProjectDetailAiSuggestionActivity.isAskAndSelect = true
                this@ProjectDetailAiSuggestionActivity.isSelectString = content
                val entity = WeeklyAiEntity()
                entity.content = content
                entity.ask = true
                entity.end = true
                this@ProjectDetailAiSuggestionActivity.listArray.add(entity)
                itemAdapter.notifyDataSetChanged()
                itemAdapter.notifyItemInserted(listArray.size - 1)
                itemAdapter.setDataList(this@ProjectDetailAiSuggestionActivity.listArray)
                startAnswerLoad()
            }
        })
        // Asks for new guess data based on the last entry's text. unlockScreen keeps this button
        // unclickable while listArray is empty, so the last-entry lookup has something to read.
        refreshText.setOnClickListener {
            val entity = listArray.get(listArray.size - 1) as WeeklyAiEntity
            viewModel.refreshGuesstData(entity.content.toString())
        }
        // Reuses a send-back dialog layout as a question box, hiding gonghaiLayout and relabelling
        // the title, hint and button. The dialog cannot be cancelled with back or an outside tap;
        // only dismissDialog or a successful send closes it.
        askText.setOnClickListener {
            // 获取布局
            val sendBackView = LayoutInflater.from(this)
                .inflate(R.layout.ch_client_detail_send_back_view, null)
            // 获取组件
            val msgTitle = sendBackView?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = sendBackView?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = sendBackView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = sendBackView?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = sendBackView?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text = "我要提问"
            returnReason?.hint = "请输入内容"
            gonghaiLayout?.visibility = android.view.View.GONE
            sendBackButton?.text = "确定"
            val materialDialog = MaterialDialog.Builder(this)
                .customView(sendBackView, false)
                .cancelable(false)
                .show()
            dismissDialog?.setOnClickListener {
                materialDialog.dismiss()
            }
            sendBackButton?.setOnClickListener {
                val backContent = returnReason?.text.toString()
                // Empty input shows an alert and leaves the dialog open. Whitespace-only text
                // passes this check.
                if (backContent.isEmpty()) {
                    ToastUtils.alert(this, "请输入提问内容!")
                    return@setOnClickListener
                }
                // 调用接口
                this.isAskAndSelect = true
                // The typed text becomes both the stored question for startAnswerLoad and the
                // content of the new question entry.
                this.isSelectString = returnReason?.text.toString()
                val entity = WeeklyAiEntity()
                entity.content = returnReason?.text.toString()
                entity.ask = true
                entity.end = true
                this.listArray.add(entity)
                itemAdapter.notifyDataSetChanged()
                itemAdapter.notifyItemInserted(listArray.size - 1)
                itemAdapter.setDataList(this.listArray)
                startAnswerLoad()
                materialDialog.dismiss()
            }
        }

        startLoad()
    }

    /**
     * If there are no extras, both ids stay empty strings and startLoad still sends them.
     */
    private fun getData() {
        val bundle: Bundle? = intent.extras
        if (bundle == null) return

        projectID = bundle.getString(Constants.PROJECT_ID, "")
        clientID = bundle.getString(Constants.CLIENT_ID, "")

    }

    /**
     * Locks the screen before the request, so no second request can be started while this one
     * runs.
     */
    override fun startLoad() {
        editeTextColor()
        val param = HashMap<String, Any?>()
        param["client_id"] = clientID
        param["pro_id"] = projectID
        viewModel.getProjectAiSuggestData(param)
    }

    /**
     * Sends the last picked or typed question as text. That text is replaced on each new pick or
     * send, so a continue resends the most recent question.
     */
    fun startAnswerLoad() {
        editeTextColor()
        val param = HashMap<String, Any?>()
        param["text"] = this.isSelectString
        viewModel.getAnwserData(param)
    }

    /**
     * Runs for every engine created, including the replacement made in stopSpeakText, so each one
     * gets the zh-CN locale once ready. On a non-success status the language is left unchanged.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // 语音合成成功初始化；
            textToSpeech.language = Locale("zh", "CN")
        }
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken, so speaking another entry interrupts the
     * current one.
     */
    fun speakTextView(position: Int) {
        val entity = listArray.get(position) as WeeklyAiEntity
        val test = entity.content.toString()
        textToSpeech.speak(test, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    /**
     * The isInitialized check covers the case where initView never created the engine.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::textToSpeech.isInitialized) {
            textToSpeech.apply {
                stop()
                shutdown()
            }
        }
    }

    private fun copyTextToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the text is placed on the clipboard. The label is a fixed description and is not
        // part of the copied content.
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        ToastUtil.showShortToast("复制成功")
    }

    /**
     * Locks the screen while a request is in flight: both touch listeners return true, which
     * swallows every touch on the list and the question strip, and the refresh and ask buttons are
     * greyed out and made unclickable. The lock is lifted in backEndEidte, which puts back
     * black text and touch listeners that return false, and in unlockScreen when a request fails.
     */
    fun editeTextColor() {
        bottom_recycler_view.isClickable = false
        listView.isClickable = false
        listView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })
        bottom_recycler_view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })
        // isWeekly is set on the question adapter while the screen is locked and cleared in
        // unlockScreen; notifyDataSetChanged redraws the strip with the new value.
        askAdapter.isWeekly = true
        askAdapter.notifyDataSetChanged()
        refreshText.setTextColor(Color.parseColor("#e6e6e6"))
        askText.setTextColor(Color.parseColor("#e6e6e6"))
        refreshText.setClickable(false)
        askText.setClickable(false)
    }

    // Lifts the lock set by editeTextColor. Refresh stays disabled while the list is empty,
    // since it reads the last entry.
    private fun unlockScreen() {
        askAdapter.isWeekly = false
        askAdapter.notifyDataSetChanged()
        val canRefresh = listArray.isNotEmpty()
        refreshText.setTextColor(Color.parseColor(if (canRefresh) "#000000" else "#e6e6e6"))
        askText.setTextColor(Color.parseColor("#000000"))
        refreshText.setClickable(canRefresh)
        askText.setClickable(true)
        bottom_recycler_view.isClickable = true
        listView.isClickable = true
        // Listeners returning false let touches reach the list and strip again, undoing the
        // swallowing listeners from editeTextColor.
        listView.setOnTouchListener { _, _ -> false }
        bottom_recycler_view.setOnTouchListener { _, _ -> false }
    }

    /**
     * Ignores any result that is not RESULT_OK. For REQUEST_MEMBER_CODE it uses only the first
     * selected member and shares shareContent with rel_type "6" and rel_id "0". An empty selection
     * sends nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_MEMBER_CODE -> {
                // 分享逻辑
                val sharUserID: String
                val shareUser = (data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>)
                if (shareUser.isNotEmpty()) {
                    sharUserID = shareUser[0].id.toString()
                    val paramShare = HashMap<String, Any?>()
                    paramShare["content"] = shareContent
                    paramShare["to_userid"] = sharUserID
                    paramShare["rel_type"] = "6"
                    paramShare["rel_id"] = "0"
                    viewModel.shareMessage(paramShare)
                }
            }
        }
    }

    companion object {
        /**
         * Request code that ties the picker launched in buildShare to its handling in
         * onActivityResult.
         */
        const val REQUEST_MEMBER_CODE = 0x01
    }
}
