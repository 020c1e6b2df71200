/*
 * Provides a screen for adding a competitor to a project, or editing one. getData reads the
 * project id, the edit flag and, when editing, the existing item from the intent extras. initView
 * uses them to set the title, prefill the fields and pick the save branch, so getData must run
 * first. The competitor is picked on a separate screen whose choice comes back as an EventBus
 * event that fills the name and comId. Saving builds a parameter map for the view model's add or
 * edite call, and the AddView callbacks either post a refresh event and close, or show the error.
 */
package com.dalrerel.cloudcoach.project.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCompetitorBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCompetitorListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_project_competitor_add_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectCompetitorAddActivity : BaseActivity(), AddView {

    /**
     * Built lazily, so the view model is created on the first save click that passes validation.
     */
    private val viewModel: ProjectCompetitorListViewModel by lazy {
        ProjectCompetitorListViewModel(this)
    }

    /**
     * Set only in edit mode from the intent extra. Its fields prefill the inputs and supply the id
     * and fallback com_id sent on save.
     */
    var detailItem: ProjectCompetitorBean.CompetitorList? = null

    protected var projectId: String? = null

    // 竞争对手id
    var comId: String? = null

    /**
     * 是否是竞争对手编辑
     */
    var is_competitor: String? = ""

    /**
     * Posts a refresh event so listening screens reload the competitor list, then closes this
     * screen.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.OnProjectCompetitorRefresh())
        finish()
    }

    override fun onAddFail(t: String?) {

        AppManager.showCommDialogMessage(this, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_competitor_add_activity
    }

    /**
     * getData runs first because the title text, the prefill block and the save branch all read
     * is_competitor.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        backButton.visibility = View.VISIBLE
        titleBar.text = "添加竞争对手"
        if ("1" == is_competitor) {
            titleBar.text = "编辑竞争对手"
        }
        backButton.setOnClickListener {
            finish()
        }

        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        // 保存竞争对手
        rightButton.setOnClickListener {
            // Only the competitor name is checked; the other fields are sent as typed, even when
            // empty.
            if (competitorEdite.text.isEmpty()) {
                AppManager.showCommDialogMessage(this, "请选择竞争对手")
                return@setOnClickListener
            }
            //编辑竞争对手
            if ("1" == is_competitor) {
                val params = HashMap<String, Any?>()
                // Edit sends comId from the selection screen when one was picked, else the stored
                // com_id. A null id or projectId is sent as the text "null".
                params["id"] = "${detailItem?.id}"
                params["project_id"] = "$projectId"
                params["name"] = competitorEdite.text
                params["com_id"] = "${comId ?: detailItem?.com_id}"
                params["history"] = historyEdite.text.toString()
                params["salesman"] = salesEdite.text.toString()
                params["sales_cl"] = salesClEdite.text.toString()
                params["price_cl"] = priceClEdite.text.toString()
                params["com_style"] = styleEdite.text.toString()
                viewModel.edite(params)
            } else {
                //添加竞争对手
                val params = HashMap<String, Any?>()
                params["project_id"] = "$projectId"
                params["name"] = competitorEdite.text
                // When adding, comId is filled only by the selection event, and a null id is sent
                // as the text "null".
                params["com_id"] = "$comId"
                params["history"] = historyEdite.text.toString()
                params["salesman"] = salesEdite.text.toString()
                params["sales_cl"] = salesClEdite.text.toString()
                params["price_cl"] = priceClEdite.text.toString()
                params["com_style"] = styleEdite.text.toString()
                viewModel.add(params)
            }
        }

        //选择竞争对手
        selectCompetitorEdite.setOnClickListener {
            // The two zeros are the enter and exit animation ids. The choice comes back through
            // OnProjectSelectCompetitorItemBean, not through an activity result.
            ActivityUtils.startActivity(
                ProjectSelectCompetitorActivity::class.java,
                0,
                0
            )
        }

        if ("1" == is_competitor) {
            competitorEdite.text = detailItem?.name
            // An empty stored history is shown as "0" so the counter in addAndDeleteHistory starts
            // from a number.
            if (detailItem?.history == "") {
                historyEdite.setText("0")
            } else {
                historyEdite.setText(detailItem?.history)
            }
            salesEdite.setText(detailItem?.salesman)
            salesClEdite.setText(detailItem?.sales_cl)
            priceClEdite.setText(detailItem?.price_cl)
            styleEdite.setText(detailItem?.com_style)
        }

        // These run after prefilling, so the counter reads the prefilled history value.
        setTitle()
        addAndDeleteHistory()
    }

    /** 将标题中的 '*' 标为红色 */
    fun setTitle() {
        // Example: for "  *Name" the two spaces give index 2. Character 2 turns red and characters
        // 3 to the end take the title color.
        val title = competitorTitle.text
        var index = 0
        //先找到第一个非空字符的index
        while (index < title.length && title[index] == ' ') {
            index++
        }
        if (index < title.length && title[index] == '*') {
            val span = SpannableString(title)
            span.setSpan(
                ForegroundColorSpan(Color.RED),
                index,
                index + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                ForegroundColorSpan(getActivity().resources.getColor(R.color.first_title_color)),
                index + 1,
                title.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            if (index + 1 < title.length) {
                competitorTitle.text = span
            } else {
                //说明title只是一个 '*'
                competitorTitle.text = span
            }
        }
    }

    /**历史合作次数的增加和删减 */
    fun addAndDeleteHistory(){
        // Read here and again on each click; both buttons step this value. It never goes below 0.
        var historyTextIndex = historyEdite.text.toString().toInt()
        deleteHistoryText.setOnClickListener {
            // Example: with the field at "3", a minus click shows "2". If the field holds "abc"
            // and the last value was 2, a minus click shows "1".
            historyTextIndex = historyEdite.text.toString().toIntOrNull() ?: historyTextIndex
            // At zero the field is rewritten to "0", which also replaces any unparsable text.
            if(historyTextIndex == 0){
                historyEdite.setText("0")
            }else{
                historyTextIndex--
                historyEdite.setText("$historyTextIndex")

            }
        }

        addHistoryText.setOnClickListener {
            historyTextIndex = historyEdite.text.toString().toIntOrNull() ?: historyTextIndex
            // Adding has no upper limit.
            historyTextIndex++
            historyEdite.setText("$historyTextIndex")
        }
    }

    fun getData() {
        val bundle = intent.extras
        projectId = bundle?.getString(Constants.PROJECT_ID)
        is_competitor = bundle?.getString(Constants.COMPETITOR_EDITE)
        // The item is cast only in edit mode. In add mode detailItem stays null.
        if ("1" == is_competitor) {
            detailItem =
                bundle?.getSerializable(Constants.COMPETITOR_ITEM) as ProjectCompetitorBean.CompetitorList
        }

    }

    //选择竞争对手回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectSelectCompetitorItemBean(event: Event.OnProjectSelectCompetitorItemBean) {
        // Runs on the main thread, so it can set views directly. Setting comId here makes the next
        // save send the picked id.
        competitorEdite.text = event.item?.name
        comId = event.item?.id
    }

}
