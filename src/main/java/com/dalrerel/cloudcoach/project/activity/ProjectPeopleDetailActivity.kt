/*
 * Shows the detail of one person in a project's role list and lets the user edit or delete that
 * entry. initView reads the ids from the intent extras and then starts loading through the view
 * model, and statusView shows the loading state. onLoadPeopleDetail and onLoadPeopleDetailFail
 * switch statusView to its result state, and bindData fills the fields. The header menu leads to
 * the edit screen or to a confirmed delete, and onDelSuccess closes the screen. An
 * OnUpdatePeopleSuccess event replaces the person id and loads the detail again.
 */
package com.dalrerel.cloudcoach.project.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectPeopleDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectPeopleView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPeopleViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import kotlinx.android.synthetic.main.ch_activity_project_people_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectPeopleDetailActivity : BaseActivity(), ProjectPeopleView,Loading,DelView{
    /**
     * The delete result data is ignored, and success simply closes the detail screen.
     */
    override fun onDelSuccess(data: Any?) {
    finish()
}

    override fun onDelFail(message: String?) {
        ToastUtils.alert(this,message)
    }

    /**
     * getData fills these from the extras, and an update event can replace peopleId; the ids are
     * passed on to loading, deleting and the edit screen.
     */
    var peopleId:String? = null
    var projectId:String? = null
    var clientId:String? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_people_detail
    }

    override fun onLoadPeopleDetailFail(message: String?) {
        statusView.onFail()
    }

    /**
     * onReceiverUpdate also calls this, so a reload goes through the same path as the first load.
     */
    override fun startLoad() {
        loadData()
    }

    override fun onLoadPeopleDetail(data: ProjectPeopleDetailBean?) {
        statusView.onSuccess()
        bindData(data)
    }


    /**
     * The view model is built on first use and receives this activity, which implements the view
     * interfaces it reports to.
     */
    val peopleViewModel: ProjectPeopleViewModel by lazy {
        ProjectPeopleViewModel(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)

        backButton.visibility = View.VISIBLE
        titleBar.text = "角色详情"
        rightView.visibility = View.VISIBLE

        // A new MenuDialog is built on each tap, so the edit entry reads the ids as they are at
        // the time of that tap.
        menu.setOnClickListener{
            val menuDialog = MenuDialog(this)
            menuDialog.addMenu(R.mipmap.ch_product_edit_icon,"编辑",object : MenuDialog.MenuCommand {
                override fun onClick() {
                    AppManager.gotoModifyPeople(this@ProjectPeopleDetailActivity,projectId,peopleId,clientId)
                }
            })

            menuDialog.addMenu(R.mipmap.ch_project_del_ico,"删除",object : MenuDialog.MenuCommand {
                override fun onClick() {
                    // The delete request goes out only from the positive button, and cancelling
                    // just dismisses the dialog.
                    MaterialDialog.Builder(this@ProjectPeopleDetailActivity)
                        .title("提示")
                        .content("确定要删除吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive { dialog, which ->
                            peopleViewModel.delRole(peopleId)
                        }
                        .build().show()
                }
            })

            menuDialog.showAsDrop(menu)
        }

        backButton.setOnClickListener {
            finish()
        }

        // getData must run before loadData, otherwise loadDetail would receive a null peopleId.
        getData()
        loadData()
    }

    private fun loadData() {
        statusView.onLoad()
        peopleViewModel.loadDetail(peopleId)
    }

    open fun bindData(data: ProjectPeopleDetailBean?) {
        // The menu shows only when save_auth equals 1, and null data or any other value hides it.
        // INVISIBLE keeps the space in the title bar.
        if(data != null && data?.save_auth  != null && data?.save_auth == 1){
            menu.visibility =  View.VISIBLE
        }else{
            menu.visibility =  View.INVISIBLE
        }
        textNameValue.text = data?.name
        textDeptValue.text = data?.department
        textLevelValue.text = data?.level_str
        textStyleValue.text = data?.style_str
        textRoleValue.text = data?.sub_short_str
        textImpactValue.text = data?.impact_str
        textEngageValue.text = data?.engagement_str
        textFeedBackValue.text = data?.feedback_str
        textSupportValue.text = data?.support_str
        textResultValue.text = data?.orgresult_str
        textPerWinValue.text = data?.personalwin_str
        textCoachLevelValue.text = data?.coach_str
        textParentValue.text = data?.parent_str
        // The coach row disappears completely when coach_str is null or empty.
        if (data?.coach_str.isNullOrEmpty()){
            coachView.visibility = View.GONE
        }else{
            coachView.visibility = View.VISIBLE
        }
        // Each color field must be hex digits without the '#', so "FF0000" becomes "#FF0000".
        // Color.parseColor throws IllegalArgumentException for any other text, and a null or
        // empty field clears the icon's color filter.
        applyLevelColor(styleLevelIco, data?.style_color)
        applyLevelColor(impactLevelIco, data?.impact_color)
        applyLevelColor(engageLevelIco, data?.engagement_color)
        applyLevelColor(feedBackLevelIco, data?.feedback_color)
        applyLevelColor(supportLevelIco, data?.support_color)
        applyLevelColor(resultLevelIco, data?.orgresult_color)
        applyLevelColor(perWinLevelIco, data?.personalwin_color)
        applyLevelColor(coachLevelIco, data?.coach_color)
    }

    /**
     * Clearing on an empty value matters because bindData runs again after each reload, and
     * without it an icon would keep the tint from the previous data.
     */
    private fun applyLevelColor(icon: ImageView, color: String?) {
        if (color.isNullOrEmpty()) {
            icon.clearColorFilter()
        } else {
            icon.setColorFilter(Color.parseColor("#" + color))
        }
    }


    /**
     * When the extras are missing, all three ids stay null.
     */
    private fun getData() {
        val extras = intent.extras

        peopleId = extras?.getString(Constants.ID)
        projectId = extras?.getString(Constants.PROJECT_ID)
        clientId = extras?.getString(Constants.CLIENT_ID)
    }

    /**
     * The handler runs on the main thread because startLoad updates statusView. The event's id
     * replaces the current one before the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdatePeopleSuccess) {
        this.peopleId = event.id
        startLoad()
    }
}
