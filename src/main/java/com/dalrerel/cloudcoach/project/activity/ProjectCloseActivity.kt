/*
 * Lets a user close a project. It loads the project's close information, then shows or hides the
 * close-state, date, amount, apportionment, reason and competitor sections according to the loaded
 * status and the chosen close state. It validates the form and submits either a regular close or
 * an audit close. Data arrives through the view-model callbacks (onQueryCloseInfoSuccess,
 * onQueryCloseStatusSuccess), through EventBus subscribers that deliver edited product and
 * competitor data, and through onActivityResult for picked members and competitors. The field info
 * holds the last loaded close model and decides both which sections show and which checks
 * checkData applies, so most actions only behave fully after the close info has arrived.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.SelectedCompetitorListAdapter
import com.dalrerel.cloudcoach.project.model.Competitor
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailShareEntity
import com.dalrerel.cloudcoach.project.model.ProjectStatusEntity
import com.dalrerel.cloudcoach.project.view.ProjectCloseInfoView
import com.dalrerel.cloudcoach.project.view.ProjectCloseView
import com.dalrerel.cloudcoach.project.view.ProjectCompetitorView
import com.dalrerel.cloudcoach.project.view.ProjectShareView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCloseViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectCloseActivity : BaseActivity(), ProjectCloseView,
    ProjectCloseInfoView, ShareItemView<ProjectDetailShareEntity> {

    /**
     * Read in getData from the launch extras under Constants.ID and passed to every load and
     * submit call; null when the extra is missing.
     */
    var projectId: String? = null
    /**
     * Read from the "template" extra and sent, as an empty string when null, only by the
     * audit-close request.
     */
    var template: String? = null

    /**
     * Last close model from the server; null until onQueryCloseInfoSuccess runs. While null,
     * checkData matches no status branch and lets the form through.
     */
    private var info: ProjectCloseInfoModel? = null

    /**
     * Chosen close date as "yyyy-MM-dd", written by the picker callback; stays empty until a date
     * is picked and is sent as it stands.
     */
    private var selectTime = ""
    /**
     * Key of the picker that last set selectTime; only written here, and always with "a".
     */
    private var selectState = ""
    /**
     * Products behind the shown amount and sent with the close; filled from the loaded model and
     * replaced by the product-selection event.
     */
    var productBeanList: ArrayList<ProductBean> = ArrayList()

    /**
     * Request code compared in onActivityResult for a returned map of competitor ids to names.
     */
    private var REQUEST_CODE = 5

    /**
     * Used only to query the list of close states for the choice dialog.
     */
    val viewModel: ProjectDetailViewModel by lazy {
        ProjectDetailViewModel(this)
    }

    val closeInfoViewModel: ProjectCloseViewModel by lazy {
        ProjectCloseViewModel(this)
    }

    private val selectedCompetitor: SelectedCompetitorListAdapter by lazy {
        SelectedCompetitorListAdapter(this)
    }

    /**
     * A separate ProjectDetailViewModel instance, used for the close and audit-close submissions.
     */
    private val detailViewModel: ProjectDetailViewModel by lazy {
        ProjectDetailViewModel(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_project_close_dialog
    }

    /**
     * Sets up the title bar and hides the apportion, competitor and reason sections until the
     * loaded status or chosen close state calls for them. Wires each click target, then starts
     * loading through getData.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView?>(R.id.titleBar)!!.text = "关闭项目"

        findViewById<NormalTextView?>(R.id.rightButton)!!.visibility = View.VISIBLE
        findViewById<NormalTextView?>(R.id.rightButton)!!.text = "确定"
        // Clears the compound drawables so the right button shows only its text.
        findViewById<NormalTextView?>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)

        //分摊、竞争对手和原因区域默认隐藏
        findViewById<LinearLayout>(R.id.shareView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.competitorView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.reasonView).visibility = View.GONE

        // Runs checkData before the confirmation dialog, so an invalid form never reaches it; the
        // payload is built only when the positive button is pressed.
        findViewById<NormalTextView?>(R.id.rightButton)!!.setOnClickListener {
            if (!checkData()) return@setOnClickListener
            MaterialDialog.Builder(getActivity())
                .title("提示信息")
                .content("确定要关闭项目吗")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    val decimalFormat = DecimalFormat("########0.00")
                    // Each split amount is divided by 10000 and formatted to two decimals with at
                    // least one integer digit. For example, a split of 25000 becomes "2.50", and a
                    // missing one becomes "0.00".
                    var shareList = ArrayList<HashMap<String, Any>>()
                    val projectShareView = findViewById<ProjectShareView>(R.id.shareNewListView)
                    var dataList = projectShareView.getDataList()
                    dataList?.forEach {
                        val map = HashMap<String, Any>()
                        map["apportion_user_name"] = it.realname ?: ""
                        map["apportion_user_id"] = it.userid ?: ""
                        map["apportion_performance_rate"] = it.splitRate ?: ""
                        map["apportion_amount"] =
                            decimalFormat.format(getValue(it.splitMoney?.div(10000)))
                        shareList.add(map)
                    }

                    var competitorList = ArrayList<HashMap<String, Any>>()
                    // Competitors come from the selectedCompetitor adapter, whose list is replaced
                    // in onActivityResult. A missing amount counts as 0 before the division by
                    // 10000.
                    val selectedData = selectedCompetitor?.getDataList()
                    selectedData?.forEach {
                        val map = HashMap<String, Any>()
                        map["amount"] = decimalFormat.format(getValue(it.amount) / 10000)
                        map["id"] = it.id ?: ""
                        map["name"] = it.name ?: ""
                        competitorList.add(map)
                    }

                    // "1" only when the yes box is checked; otherwise "0", including when neither
                    // box is checked.
                    val is_apportion = if (findViewById<CheckBox>(R.id.yesSplitView).isChecked) "1"
                    else "0"

                    // Loaded status 2 takes the audit path, which sends the template but neither
                    // the close-state tag nor the reason text.
                    val isAudit = info?.status == 2

                    if (isAudit) {
                        //审核的接口
                        detailViewModel.auditUserCloseProject(
                            projectId,
                            template ?: "",
                            is_apportion,
                            selectTime,
                            shareList,
                            competitorList,
                            productBeanList,
                            getAmount(productBeanList) / 10000
                        )
                    } else {
                        // Regular close: sends the close-state key kept as the status view's tag,
                        // the reason typed in auditTextView, and the total price divided by 10000
                        // (prices 12000 and 8000 give 2.0). With no tag set, the key becomes the
                        // text "null".
                        detailViewModel.closeProject(projectId,
                            findViewById<TextView>(R.id.closeStatusTextView).tag.toString(),
                            is_apportion,
                            selectTime,
                            findViewById<EditText>(R.id.auditTextView).text.toString(),
                            shareList,
                            competitorList,
                            productBeanList,
                            getAmount(productBeanList) / 10000
                        )
                    }

                }
                .show()
        }
        // Opens the close-date picker; the chosen date lands in selectTime and closeDateTextView.
        findViewById<LinearLayout>(R.id.businessTimeView).setOnClickListener {
            selectTimeDialog("a")
        }
        // Asks the server for the available close states; the answer arrives in
        // onQueryCloseStatusSuccess, which shows the choice dialog.
        findViewById<LinearLayout>(R.id.closeView).setOnClickListener {
            viewModel.queryCloseStatus(projectId)
        }

        findViewById<Button>(R.id.setCompetitorButton).setOnClickListener {
            // Opened without a result request; a competitor picked there comes back through
            // OnProjectSelectCompetitorItemBean.
            ActivityUtils.startActivity(ProjectSelectCompetitorActivity::class.java, 0, 0)
        }
        // The two boxes act as a pair, since checking one unchecks the other. Unchecking yes hides
        // the share details and unchecking no shows them, so the details follow whichever box
        // changed last.
        findViewById<CheckBox>(R.id.yesSplitView).setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                findViewById<CheckBox>(R.id.noSplitView).isChecked = false
                findViewById<LinearLayout>(R.id.shareSubView).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.shareSubView).visibility = View.GONE
            }
        }
        findViewById<CheckBox>(R.id.noSplitView).setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                findViewById<CheckBox>(R.id.yesSplitView).isChecked = false
                findViewById<LinearLayout>(R.id.shareSubView).visibility = View.GONE

            } else {
                findViewById<LinearLayout>(R.id.shareSubView).visibility = View.VISIBLE
            }
        }

        // Passes info's product list so the product screen starts from the current selection. The
        // edited list returns through onNewMessage, which also updates info for the next opening.
        findViewById<Button>(R.id.editAmountButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PRODUCT_LIST, info?.productBeanList)
            ActivityUtils.startActivity(bundle, ProjectSelectProductActivity::class.java, 0, 0)
        }

        // Opens the member picker; its result is handled under request code 1 in onActivityResult.
        findViewById<Button>(R.id.addMemberButton).setOnClickListener {
            gotoAddJoined()
        }

        getData()
    }

    /**
     * Returns false after alerting on the first missing or invalid field. Status 1 needs only a
     * close state. Status 3 needs a close state, a date and, when apportioning, shares whose
     * checkSum is empty. Status 2 needs a date and checks shares only when the loaded close state
     * is not "2". Any other status, or no info yet, passes.
     */
    private fun checkData(): Boolean {
        //状态为1
        val status = info?.status
        when (status) {
            1 -> {
                if (findViewById<TextView>(R.id.closeStatusTextView).text == "") {
                    ToastUtils.alert(this, "请选择关闭状态")
                    return false
                }
            }

            //状态为3
            3 -> {
                if (findViewById<TextView>(R.id.closeStatusTextView).text == "") {
                    ToastUtils.alert(this, "请选择关闭状态")
                    return false
                }

                if (findViewById<NormalTextView>(R.id.closeDateTextView).text == "") {
                    ToastUtils.alert(this, "请选择关单时间")
                    return false
                }

                if (findViewById<CheckBox>(R.id.yesSplitView).isChecked) {
                    // checkSum returns an empty string for valid shares and an error message
                    // otherwise; the message is shown as it stands.
                    val binding = findViewById<ProjectShareView>(R.id.shareNewListView).checkSum()
                    if (binding != "") {
                        ToastUtils.alert(this, binding)
                        return false
                    }
                }
            }

            //状态为2
            2 -> {
                if (findViewById<NormalTextView>(R.id.closeDateTextView).text == "") {
                    ToastUtils.alert(this, "请选择关单时间")
                    return false
                }

                if (info?.closeStatus != "2"
                    && findViewById<CheckBox>(R.id.yesSplitView).isChecked
                    && findViewById<ProjectShareView>(R.id.shareNewListView).checkSum() != ""
                ) {
                    val binding = findViewById<ProjectShareView>(R.id.shareNewListView).checkSum()
                    if (binding != "") {
                        ToastUtils.alert(this, binding)
                        return false
                    }

                }

            }
        }
        return true
    }


    /**
     * Sums the prices and skips null ones, so an empty list gives 0.0. The total keeps the prices'
     * unit, and senders divide it by 10000.
     */
    fun getAmount(mDatas: ArrayList<ProductBean>): Double {
        var amount: Double = 0.0
        mDatas.forEach {
            if (it.price != null) {
                amount += it.price!!.toDouble()
            }
        }
        return amount
    }

    /**
     * Reads the extras before loading, because loadData needs projectId.
     */
    private fun getData() {
        val bundle = intent.extras
        projectId = bundle?.getString(Constants.ID)
        template = bundle?.getString("template")

        findViewById<StatusView>(R.id.statusView)?.onLoad()

        loadData()

    }

    /**
     * The result arrives in onQueryCloseInfoSuccess or onQueryCloseInfoFail. Each competitor
     * refresh event calls this again, which rebuilds the whole form from the server.
     */
    private fun loadData() {
        //获取接口数据
        closeInfoViewModel.getCloseInfo(projectId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE) {
            val list: ArrayList<Competitor.ListDTO> = ArrayList()
            val bundle: Bundle? = data?.extras
            val b: Any? = bundle?.get("data")
            // Casts the "data" extra to a map of competitor id to name; the cast throws if the
            // extra is absent. Entries become ListDTOs in the map's iteration order, and the
            // adapter list is replaced rather than appended to.
            val map: HashMap<String, String> = b as HashMap<String, String>

            for ((key, value) in map) {
                val vo: Competitor.ListDTO = Competitor.ListDTO()
                vo.id = key
                vo.name = value
                list.add(vo)
            }
            selectedCompetitor?.setDataList(list)
        }

        // Request code 1 belongs to the member picker started by gotoAddJoined.
        if (requestCode == 1) {
            val bundle: Bundle? = data?.extras
            val b: Any? = bundle?.get(Constants.SELECT_DATA_KEY)
            // Picked members are appended to info's partners, so nothing is added while info or
            // its partner list is null. The share view is then reset from that list.
            val list: java.util.ArrayList<Member> = b as java.util.ArrayList<Member>
            val idMap: java.util.ArrayList<Member> = java.util.ArrayList()
            for (i in list.indices) {
                val member = list[i]
                val dto = ProjectCloseInfoModel.PartnersDTO()
                dto.realname = member.name
                dto.depName = member.deptName
                dto.userid = member.id

                info?.partners?.add(dto)
            }
            findViewById<ProjectShareView>(R.id.shareNewListView).setData(info?.partners)
        }
    }

    /**
     * Earliest date the picker allows: the current moment.
     */
    fun getStartDate(): Calendar {
        val startDate = Calendar.getInstance()
        return startDate
    }


    /**
     * Date the picker opens on: also the current moment.
     */
    fun getSelectDate(): Calendar {
        val selectedDate = Calendar.getInstance()
        return selectedDate
    }

    /**
     * 时间选择器
     */
    private fun selectTimeDialog(key: String) {
        // The range runs from today to 31 December five years after the current year. In Calendar,
        // month index 11 is December, so a current year Y gives an end of 31 December of Y+5.
        val selectedDate = getSelectDate()
        val startDate = getStartDate()
        val endDate = Calendar.getInstance()
        endDate[startDate[Calendar.YEAR] + 5, 11] = 31
        // Only year, month and day wheels are shown, because setType enables just the first three.
        // Confirming formats the date and shows it in closeDateTextView.
        val pvTime = TimePickerBuilder(
            this@ProjectCloseActivity
        ) { date, _ ->
            selectTime = DateUtils.formatDate(date, "yyyy-MM-dd")
            val tag = selectTime
            selectState = key
            Log.d("*****", tag + key)
            findViewById<NormalTextView>(R.id.closeDateTextView).text = selectTime
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setContentTextSize(18)//滚轮文字大小
            .setTitleSize(18)//标题文字大小
            .setTitleText("关单时间")//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color))//标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color))//滚轮背景颜色
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)//是否显示为对话框样式
            .build()
        pvTime.show()
    }

    /**
     * After a successful close or audit, the screen finishes without showing the message.
     */
    override fun onCLoseSuccess(message: String?) {
        finish()
    }

    override fun onCLoseFail(message: String?) {
        ToastUtils.alert(this, message)
    }

    /**
     * Builds the item titles in list order, so the chosen index i maps back to list[i]. A null
     * title becomes an empty item to keep the indexes aligned.
     */
    override fun onQueryCloseStatusSuccess(list: List<ProjectStatusEntity>?) {
        val choiceList = arrayListOf<String>()
        val map: HashMap<String, ProjectStatusEntity?> = hashMapOf()
        var i = 0
        list?.forEach {
            choiceList.add(it?.status_title ?: "")
            map[i.toString()] = it
            i++
        }

        MaterialDialog.Builder(this)
            .title("关闭项目")
            .items(choiceList)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(0, object : MaterialDialog.ListCallbackSingleChoice {

                override fun onSelection(dialog: MaterialDialog?, view: View?, i: Int, s: CharSequence?): Boolean {
                    Log.d("*********", i.toString())

                    // Keeps the title as text and the key as the tag; a regular close sends that
                    // tag as the close state.
                    findViewById<TextView>(R.id.closeStatusTextView).text = list?.get(i)?.status_title
                    findViewById<TextView>(R.id.closeStatusTextView).tag = list?.get(i)?.status_key

                    val status_key = list?.get(i)?.status_key
                    // Keys "1" and "6" hide the reason and show share and competitors only for
                    // loaded status 2 or 3. Key "2" shows reason and competitors, hides share and
                    // unchecks the yes box. Any other key hides share and competitors but leaves
                    // the reason section as it was.
                    when (status_key) {
                        "1", "6" -> {
                            findViewById<LinearLayout>(R.id.reasonView).visibility = View.GONE
                            val status = info?.status
                            when (status) {
                                //状态为2
                                2 -> {
                                    findViewById<LinearLayout>(R.id.shareView).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.competitorView).visibility = View.VISIBLE
                                    return false
                                }
                                //状态为3
                                3 -> {
                                    findViewById<LinearLayout>(R.id.shareView).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.competitorView).visibility = View.VISIBLE
                                    return false
                                }
                                else -> {
                                    findViewById<LinearLayout>(R.id.shareView).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.competitorView).visibility = View.GONE
                                    return false
                                }
                            }
                        }
                        "2" -> {
                            findViewById<LinearLayout>(R.id.shareView).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.reasonView).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.competitorView).visibility = View.VISIBLE
                            findViewById<CheckBox>(R.id.yesSplitView).isChecked = false
                            return false
                        }

                        else -> {
                            findViewById<LinearLayout>(R.id.shareView).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.competitorView).visibility = View.GONE
                            return false
                        }
                    }
                }
            })
            .build()
            .show()
    }

    /**
     * Opens the member picker for request code 1. The ids of members already in the share view are
     * passed under FILTER_DATA_KEY.
     */
    private fun gotoAddJoined() {
        val bundle = Bundle()
        val intent = Intent()
        bundle.putSerializable(
            Constants.FILTER_DATA_KEY,
            memberList2IdMap(findViewById<ProjectShareView>(R.id.shareNewListView).selected)
        )
        intent.putExtras(bundle)
        intent.setClass(getActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, 1)
    }

    /**
     * Maps each commId to itself, so duplicates collapse into one key; a null list gives an empty
     * map.
     */
    private fun memberList2IdMap(memberList: ArrayList<CommMember>?): HashMap<String, String> {
        val idMap: HashMap<String, String> = HashMap()
        if (memberList != null) {
            for (i in memberList.indices) {
                val member: CommMember = memberList[i]
                idMap[member.commId] = member.commId
            }
        }
        return idMap
    }

    override fun onQueryCloseStatusFail(message: String?) {
        ToastUtils.alert(this, message)
    }

    /**
     * EventBus handler, run on the main thread, for an edited product list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnProductServiceItemBean) {

        val decimalFormat = DecimalFormat("########0.00")
        // Throws if the event carries no list; the screen's list now refers to the event's list.
        productBeanList = event.list!!
        var amount = getAmount(event.list!!)
        findViewById<TextView>(R.id.amountTextView).text = decimalFormat.format(amount)

        // Both views get the new total so their splits use it, but only the competitor view is
        // redrawn here.
        findViewById<ProjectShareView>(R.id.shareNewListView).amount = amount
        findViewById<ProjectCompetitorView>(R.id.competitorListView).amount = amount

        findViewById<ProjectCompetitorView>(R.id.competitorListView).refresh()

        // Keeps info in step so that editAmountButton passes the edited list next time.
        info?.productBeanList?.clear()
        event.list?.let { info?.productBeanList?.addAll(it) }
    }

    override fun onQueryCloseInfoFail(message: String?) {
        ToastUtils.alert(this, message)
    }

    /**
     * Fills the form from the loaded data. The status branch sets section visibility first, and
     * the later closeStatus "2" check overrides it, so a status-2 project with close state "2"
     * ends with the share section hidden.
     */
    override fun onQueryCloseInfoSuccess(data: ProjectCloseInfoModel?) {

        info = data

        // Copies the products into this screen's own list, so the amount below reflects the newly
        // loaded data.
        productBeanList.clear()
        data?.productBeanList?.let { productBeanList.addAll(it) }

        findViewById<ProjectShareView>(R.id.shareNewListView).setData(data?.partners)

        when (data?.status) {
            // Status 1 has no amount editing, close date, share or competitor sections; checkData
            // needs only a close state here.
            1 -> {
                findViewById<Button>(R.id.editAmountButton).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.businessTimeView).visibility = View.GONE

                findViewById<LinearLayout>(R.id.shareView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.competitorView).visibility = View.GONE
            }

            //状态为2
            2 -> {
                // Status 2 is the audit case. The close state is fixed (row disabled, arrow
                // hidden), the reason is made non-editable through TYPE_NULL, and share and
                // competitors are shown.
                findViewById<LinearLayout>(R.id.amountView).visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.statusRightView)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.closeStatusTextView)?.isEnabled = false

                findViewById<LinearLayout>(R.id.shareView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.competitorView).visibility = View.VISIBLE

                findViewById<EditText>(R.id.auditTextView)?.inputType = EditorInfo.TYPE_NULL
            }
            //状态为3
            3 -> {
                findViewById<LinearLayout>(R.id.amountView).visibility = View.VISIBLE
            }
            else -> {}
        }

        findViewById<TextView>(R.id.closeStatusTextView).text = data?.closeStatusStr

        // Checking either box fires its listener, which unchecks the other box and sets the share
        // details' visibility.
        if (data?.isApportion == "1") {
            findViewById<CheckBox>(R.id.yesSplitView).isChecked = true
            findViewById<LinearLayout>(R.id.shareSubView).visibility = View.VISIBLE
        } else {
            findViewById<CheckBox>(R.id.noSplitView).isChecked = true
            findViewById<LinearLayout>(R.id.shareSubView).visibility = View.GONE
        }
        // Seeds the tag with the loaded close state, so a close submitted without reopening the
        // state dialog still sends a key.
        findViewById<TextView>(R.id.closeStatusTextView).tag = data?.closeStatus
        if (data?.closeStatus == "2") {
            findViewById<LinearLayout>(R.id.reasonView).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.shareView).visibility = View.GONE
        }

        findViewById<EditText>(R.id.auditTextView).setText(data?.lossReason)

        val decimalFormat = DecimalFormat("########0.00")
        val amount = getAmount(productBeanList)
        findViewById<TextView>(R.id.amountTextView).text = decimalFormat.format(amount)
        findViewById<ProjectShareView>(R.id.shareNewListView).amount = amount
        findViewById<ProjectCompetitorView>(R.id.competitorListView).setData(data?.competitor)
        findViewById<ProjectCompetitorView>(R.id.competitorListView).amount = amount

        // The loading view switches to content only here; the failure path only shows a toast.
        findViewById<StatusView>(R.id.statusView)?.onSuccess()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectCompetitorRefresh(event: Event.OnProjectCompetitorRefresh) {
        loadData()
    }

    private fun getValue(mValue: String?): Double {
        if (TextUtils.isEmpty(mValue)) {
            return 0.0
        }
        return mValue.toString().toDouble()
    }

    /**
     * Null-safe unwrap used for Double split amounts.
     */
    private fun getValue(mValue: Double?): Double {
        if (mValue == null) {
            return 0.0
        }
        return mValue
    }

    /**
     * Handles a competitor picked on the competitor screen. checkExist returns a non-empty message
     * when the id is already listed; that message is shown and the item is dropped. Otherwise a
     * CompetitorDTO with the picked name and id is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectSelectCompetitorItemBean(event: Event.OnProjectSelectCompetitorItemBean) {
        val binding = findViewById<ProjectCompetitorView>(R.id.competitorListView)
        val exist = binding.checkExist(event.item?.id)

        if (exist != "") {
            ToastUtils.alert(this, exist)
            return
        }
        val dto = ProjectCloseInfoModel.CompetitorDTO()
        dto.name = event.item?.name
        dto.comId = event.item?.id

        findViewById<ProjectCompetitorView>(R.id.competitorListView).add(dto)
    }

    /**
     * These share and reopen callbacks from the implemented views are empty, so this screen takes
     * no action on them.
     */
    override fun refreshShareComplete(result: ProjectDetailShareEntity?) {
    }

    override fun refreshFail(message: String?) {
    }

    override fun onReopenSuccess(message: String?) {
    }

    override fun onReopenFail(message: String?) {
    }
}
