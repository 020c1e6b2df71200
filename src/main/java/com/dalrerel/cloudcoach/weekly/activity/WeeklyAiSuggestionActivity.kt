/*
 * Runs an AI suggestion conversation for either a department or a single user over a start and end
 * time taken from the launching intent. Each request first locks the screen, and the view model
 * answers through the view interfaces this class implements. Each reply is appended to listArray,
 * which the upper list renders, and is passed on to getGuesstData, while onAnswerSuccess fills the
 * lower list of question prompts. The lock is lifted only by unlockScreen, which runs when a
 * request fails or when the upper adapter reports that an entry has finished. Positions reported
 * by either adapter index straight into the shared listArray.
 */
package com.dalrerel.cloudcoach.weekly.activity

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
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Member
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

class WeeklyAiSuggestionActivity : BaseActivity(), SaveView, WeeklyShareView, WeeklyGoOnView, WeeklyAnswerView,
    TextToSpeech.OnInitListener {
    /**
     * Renders listArray; every position its callbacks report is used as an index into listArray,
     * so the two must hold the same entries.
     */
    private val itemAdapter by lazy {
        WeeklyAiSuggestionAdapter(this)
    }
    /**
     * Shows the tappable question prompts; setWeekly(true) is applied while the screen is locked
     * and setWeekly(false) when it is unlocked.
     */
    private val askAdapter by lazy {
        WeeklyAiAskAdapter(this)
    }
    /**
     * Built with this activity, so results come back through the SaveView, WeeklyShareView,
     * WeeklyGoOnView and WeeklyAnswerView methods below.
     */
    private val viewModel by lazy {
        WeeklyAiViewModel(this)
    }
    /**
     * The whole conversation in display order; user entries have ask set to true, and replies
     * start with end set to false until the adapter reports them finished.
     */
    private var listArray = arrayListOf<WeeklyAiEntity>()
    /**
     * The value "dep" makes idStr a department id for startLoad; any other value, including the
     * empty default, sends idStr as the user id.
     */
    var type=""
    var idStr=""
    var startTime=""
    var endTime=""
    /**
     * The question text that startAnswerLoad sends, set by a tapped prompt or a typed question and
     * reused by "continue".
     */
    var isSelectString=""
    /**
     * When true, "continue" sends the last selected or asked question to the answer endpoint instead of
     * asking for fresh suggestions.
     */
    var isAskAndSelect=false

    private lateinit var textToSpeech: TextToSpeech
    private var parentFragment: Fragment? = null
    /**
     * Holds the entry text between starting the member picker and onActivityResult, because the
     * picker result carries only the chosen member.
     */
    var shareContent=""

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_ai_suggestion_activity
    }

    override fun onShareSuccess(data: String?) {
        AppManager.showCommDialogMessage(this, "转发成功");

    }

    override fun onShareFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg);

    }

    /**
     * Turns each element into one prompt through toString, so ["a","b"] gives two prompts; a null
     * or empty list replaces the prompts with an empty list.
     */
    override fun onAnswerSuccess(data: ArrayList<Any?>?) {
        var dataLism=data?.size?:0

        var arrayList= arrayListOf<WeeklyAiEntity>()
        if (dataLism>0){
            for (i in 0..dataLism-1){
                val itemGuesst=WeeklyAiEntity()
                itemGuesst.setContent(data?.get(i).toString())
                arrayList.add(itemGuesst)
            }
        }
        askAdapter.setDataList(arrayList)

    }

    override fun onAnswerFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg);
    }

    /**
     * A reply is added as a non-ask entry with end false, so the screen stays locked until the
     * adapter calls backEndEidte for it.
     */
    override fun onWeeklySuccess(data: String?) {

        val itemGuesst=WeeklyAiEntity()
        itemGuesst.setContent(data)
        itemGuesst.setEnd(false)
        itemGuesst.setAsk(false)
        listArray.add(itemGuesst)
        // The same listArray instance is handed over on every update, and the full refresh follows
        // so the new row is drawn.
        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
        itemAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(data.toString())

    }

    /**
     * A failed request must unlock the screen itself, since no entry will finish to do it.
     */
    override fun onWeeklyFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg);
        unlockScreen()
    }

    /**
     * Handles replies the same way as onWeeklySuccess: append, redraw, then ask for prompts based
     * on the reply.
     */
    override fun onSaveSuccess(data: String?) {
        val itemGuesst=WeeklyAiEntity()
        itemGuesst.setContent(data)
        itemGuesst.setAsk(false)
        itemGuesst.setEnd(false)
        listArray.add(itemGuesst)
        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
        itemAdapter.notifyDataSetChanged()
        viewModel.getGuesstData(data.toString())
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg);
        unlockScreen()
    }



    /**
     * getData must run before the startLoad call at the end, because startLoad reads type, idStr
     * and the time range; all callbacks are wired before that first request.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        // Passing this as the listener makes onInit run once the engine is ready.
        textToSpeech = TextToSpeech(this, this);
        backButton.setOnClickListener { finish() }
        titleBar.text = "AI建议"
        getData()


        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        listView.adapter = itemAdapter

        val layoutManager1 = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.bottom_recycler_view)?.layoutManager = layoutManager1
        bottom_recycler_view.adapter = askAdapter



        itemAdapter.setCallBack(object : WeeklyAiSuggestionAdapter.CallBack {
            // Scrolls the list by the pixel amount the adapter reports, keeping a growing entry in
            // view.
            override fun backHeight(myHeight: Int) {
                listView?.scrollBy(0, myHeight)
            }

            // Marks the entry finished and unlockScreen undoes everything editeTextColor locked;
            // the entry just read means the list is not empty, so the user can refresh, ask or
            // tap questions again.
            override fun backEndEidte(position: Int) {
                val itemGuesst= listArray.get(position)
                itemGuesst.setEnd(true)
                listArray.set(position,itemGuesst)
                backButtonView.visibility = View.VISIBLE
                itemAdapter.notifyDataSetChanged()

                listView?.layoutManager?.scrollToPosition(listArray.size - 1)
                unlockScreen()
            }

            override fun speakText(position: Int) {
                speakTextView(position)
            }

            // A shut-down engine cannot speak again, so a fresh one is created for later requests.
            override fun stopSpeakText(position: Int) {
                textToSpeech.stop()
                textToSpeech.shutdown()
                textToSpeech = TextToSpeech(this@WeeklyAiSuggestionActivity, this@WeeklyAiSuggestionActivity)
            }

            // Opens schedule creation with the entry text prefilled and no transition animation.
            override fun buildSchedule(position: Int) {

                val itemGuesst= listArray.get(position)
                val resultIntent = Bundle()
                resultIntent.putString(Constants.SCHEDULE_CONTENT, itemGuesst.getContent())
                ActivityUtils.startActivity(resultIntent, ScheduleAddActivity::class.java, 0, 0)
            }

            // Same as buildSchedule, but opens task creation with the text under TASK_CONTENT.
            override fun buildTask(position: Int) {
                val itemGuesst= listArray.get(position)
                val resultIntent = Bundle()
                resultIntent.putString(Constants.TASK_CONTENT, itemGuesst.getContent())
                ActivityUtils.startActivity(resultIntent, TaskCreatActivity::class.java, 0, 0)
            }

            override fun buildCopy(position: Int) {

                val itemGuesst= listArray.get(position)
                copyTextToClipboard(itemGuesst.getContent().toString())
            }

            // The share request itself is sent from onActivityResult once a member has been picked
            // under REQUEST_MEMBER_CODE.
            override fun buildShare(position: Int) {

                val itemGuesst= listArray.get(position)
                shareContent=itemGuesst.getContent().toString()
                val intent = Intent()
                intent.setClass(this@WeeklyAiSuggestionActivity, SingleSelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_MEMBER_CODE)
                overridePendingTransition(0, 0)
            }

            // Only the newest entry may continue: with three entries position 2 proceeds and
            // position 1 shows the dialog instead. Both branches append a "继续建议" ask entry; they
            // differ only in the endpoint called.
            override fun goOnWeeklyAi(position: Int) {

                if (position==listArray.size-1) {
                    // After a tapped or typed question, continuing sends isSelectString to the
                    // answer endpoint again rather than repeating the original suggestion request.
                    if (isAskAndSelect){
                        val itemGuesst=WeeklyAiEntity()
                        itemGuesst.setContent("继续建议")
                        itemGuesst.setAsk(true)
                        itemGuesst.setEnd(true)
                        listArray.add(itemGuesst)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size - 1)
                        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                        startAnswerLoad()

                    }else{
                        val itemGuesst=WeeklyAiEntity()
                        itemGuesst.setContent("继续建议")
                        itemGuesst.setAsk(true)
                        itemGuesst.setEnd(true)
                        listArray.add(itemGuesst)
                        itemAdapter.notifyDataSetChanged()
                        itemAdapter.notifyItemInserted(listArray.size - 1)
                        itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                        // Repeats the first request with the same type, id and time range.
                        startLoad()
                    }

                }else{
                    AppManager.showCommDialogMessage(this@WeeklyAiSuggestionActivity, "已经建议完成,不能继续建议！");
                }
            }

        })


        askAdapter.setCallBack(object : WeeklyAiAskAdapter.CallBack {
            // A tapped prompt is shown as a user entry and sent to the answer endpoint; setting
            // isAskAndSelect also routes later "continue" taps there.
            override fun clickItem(content: String) {
                isAskAndSelect=true
                isSelectString=content
                val itemGuesst=WeeklyAiEntity()
                itemGuesst.setContent(content)
                itemGuesst.setAsk(true)
                itemGuesst.setEnd(true)
                listArray.add(itemGuesst)
                itemAdapter.notifyDataSetChanged()
                itemAdapter.notifyItemInserted(listArray.size - 1)
                itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                startAnswerLoad()
            }

        })

        // Asks the view model to refresh based on the content of the last entry; unlockScreen
        // keeps this button unclickable while listArray is empty.
        refreshText.setOnClickListener {
            val itemGuesst=listArray.get(listArray.size - 1)

            viewModel.refreshGuesstData(itemGuesst.getContent().toString())
        }

        askText.setOnClickListener {

            // Reuses an existing dialog layout: the returnReason field holds the question and
            // gonghaiLayout is hidden.
            val view: View? = LayoutInflater.from(this@WeeklyAiSuggestionActivity)
                .inflate(R.layout.ch_client_detail_send_back_view, null)
            val title = view?.findViewById<TextView>(R.id.msgTitle)
            val cancelButton = view?.findViewById<EditText>(R.id.returnReason)
            val llGongHai = view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
            title?.text = "我要提问"
            cancelButton?.hint = "请输入内容"
            llGongHai?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // Not cancelable, so the dialog closes only through dismissDialog or a non-empty send.
            val dialog = MaterialDialog.Builder(this)
                .customView(view!!, false)
                .cancelable(false)
                .show()
            dismissDialog?.setOnClickListener { dialog.dismiss() }
            sendBackButton?.setOnClickListener {
               // Empty input leaves the dialog open and shows a prompt.
               if (cancelButton?.text.toString().isEmpty()){
                    ToastUtils.alert(this, "请输入提问内容!")
                }else{

                   // Same flow as tapping a prompt, then the dialog is closed.
                   isAskAndSelect=true
                   isSelectString=cancelButton?.text.toString()
                   val itemGuesst=WeeklyAiEntity()
                   itemGuesst.setContent(cancelButton?.text.toString())
                   itemGuesst.setAsk(true)
                   itemGuesst.setEnd(true)
                   listArray.add(itemGuesst)
                   itemAdapter.notifyDataSetChanged()
                   itemAdapter.notifyItemInserted(listArray.size - 1)
                   itemAdapter.setDataList(listArray as List<WeeklyAiEntity?>)
                   startAnswerLoad()
                    dialog.dismiss()
                }
            }
        }
        startLoad()
    }

    /**
     * Without extras, all four fields keep their empty defaults.
     */
    private fun getData() {
        if (intent.extras != null) {
            type = intent.extras!!.getString(Constants.TYPE, "")
            idStr = intent.extras!!.getString(Constants.ID, "")
            startTime = intent.extras!!.getString(Constants.START_TIME, "")
            endTime = intent.extras!!.getString(Constants.END_TIME, "")
        }
    }

    /**
     * Locks the screen before sending. For example, type "dep" and idStr "12" send suggest_userid
     * "" and dep_id "12"; any other type sends suggest_userid "12" and dep_id "".
     */
    override fun startLoad() {
        editeTextColor()
        val map: MutableMap<String, Any> = HashMap()
        if (type.equals("dep")){
            map.put("suggest_userid", "")
            map.put("dep_id", idStr)
        }else{
            map.put("suggest_userid", idStr)
            map.put("dep_id", "")
        }
        map.put("type", type)
        map.put("start_time", startTime)
        map.put("end_time",  endTime)

        viewModel.getSuggestData(map)
    }

    /**
     * Sends only the stored question text; type, id and time range are not included.
     */
    fun startAnswerLoad() {
        editeTextColor()
        val map: MutableMap<String, Any> = HashMap()
        map.put("text", isSelectString)

        viewModel.getAnwserData(map)
    }


    /**
     * Locks input while a request runs: touch listeners that return true consume every touch, so
     * neither list scrolls or takes taps, and the action texts are greyed out and made
     * unclickable.
     */
    fun editeTextColor(){
        bottom_recycler_view.isClickable=false
        listView.isClickable=false
        listView.setOnTouchListener { _, _ -> true }
        bottom_recycler_view.setOnTouchListener { _, _ -> true }
        askAdapter.setWeekly(true)
        askAdapter.notifyDataSetChanged()
        refreshText.setTextColor(Color.parseColor("#e6e6e6"))
        askText.setTextColor(Color.parseColor("#e6e6e6"))
        refreshText.isClickable=false
        askText.isClickable=false
    }

    // Lifts the lock set by editeTextColor, after an entry finishes or a request fails. Refresh
    // stays disabled while the list is empty, since it reads the last entry.
    private fun unlockScreen(){
        askAdapter.setWeekly(false)
        askAdapter.notifyDataSetChanged()
        val canRefresh = listArray.isNotEmpty()
        // Refresh reads the last entry, so it is shown black and clickable only when listArray has
        // at least one entry.
        refreshText.setTextColor(Color.parseColor(if (canRefresh) "#000000" else "#e6e6e6"))
        askText.setTextColor(Color.parseColor("#000000"))
        refreshText.isClickable=canRefresh
        askText.isClickable=true
        bottom_recycler_view.isClickable=true
        listView.isClickable=true
        // Returning false hands touches back to the lists' normal handling.
        listView.setOnTouchListener { _, _ -> false }
        bottom_recycler_view.setOnTouchListener { _, _ -> false }
    }

    /**
     * The language is set only when the engine starts successfully. This also runs again for each
     * engine recreated in stopSpeakText.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale("zh", "CN"))
        }
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken, so only the chosen entry is read.
     */
    fun speakTextView(position: Int) {

        val itemGuesst=listArray.get(position)
        val textToRead= itemGuesst.getContent().toString()
        textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutdown TextToSpeech when the Activity is destroyed
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }

    /**
     * Places the text on the system clipboard as a plain-text clip and confirms with a short
     * toast.
     */
    private fun copyTextToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)

        ToastUtil.showShortToast("复制成功")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the picker ends here, and shareContent stays unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_MEMBER_CODE -> {
                val userId: String
                val list: ArrayList<Member> = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                // Only the first selected member receives the share; rel_type and rel_id are sent
                // as fixed values.
                if (!list.isNullOrEmpty()) {
                    userId = list[0].id.toString()
                    val map: MutableMap<String, Any> = HashMap()
                    map.put("content", shareContent)
                    map.put("to_userid", userId)
                    map.put("rel_type", "6")
                    map.put("rel_id", "0")
                    viewModel.shareMessage(map)
                    // 选择了同事,data 是 Member
                }
            }


        }
    }

    companion object {
        /**
         * Request code that ties the member picker result back to buildShare.
         */
        const val REQUEST_MEMBER_CODE = 1
    }
}
