/*
 * Shows a project stage's name and drives the move to the next stage, with results coming back
 * through the LoadSucessView and ShareItemView callbacks this fragment implements. bindData stores
 * the stage detail and shows the complete button only when auth allows it. That button's
 * confirmation calls getNextStage or getSynchronStage, chosen from stored preferences. A share
 * result with code 10001 opens a three-button dialog, any other result calls getNextStage with "0"
 * directly, and a load success posts two EventBus events. The action and follow-up buttons open
 * list screens keyed by projectID.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectStageActionListActivity
import com.dalrerel.cloudcoach.project.activity.ProjectStageFollowUpListActivity
import com.dalrerel.cloudcoach.project.model.BnProjectStageEntity
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import kotlinx.android.synthetic.main.ch_project_stage_requirement_fragement.*
import org.greenrobot.eventbus.EventBus

class ProjectStageRequirementFragment :BaseFragment(), LoadSucessView, ShareItemView<BnProjectStageEntity> {

    /**
     * Starts empty; every request and every launched screen uses whatever value it holds at the
     * time of the click.
     */
    var projectID = ""
    /**
     * Set only by bindData. Until then the follow-up screen gets a null FUNNEL_STAGE_ID and a
     * FUNNEL_FOLLOW_ADD of "null", because toString on a null value yields that text.
     */
    var currentDetail:ProjectDetailStageEntity? =null

    /**
     * Built on first use with this fragment passed in, so the view model reaches the callback
     * methods below.
     */
    private val detailViewModel:ProjectDetailViewModel by lazy {
        ProjectDetailViewModel(this)
    }

    /**
     * Uses activity?.let, so nothing is shown once the fragment is detached, whereas loadFail uses
     * requireActivity.
     */
    override fun refreshFail(t: String) {
        activity?.let { AppManager.showCommDialogMessage(it, t) }
    }

    /**
     * Picks how getNextStage is called. A code that parses to 10001 opens the choice dialog; a
     * null entity or null code compares unequal and goes straight to the "0" call.
     */
    override fun refreshShareComplete(t: BnProjectStageEntity?) {
        // Code 10001 asks the user how to move on to the next stage
        if(t?.code?.toInt() == 10001){
            val inflater = LayoutInflater.from(activity)
            // Inflated with no parent, so the dialog decides the view's final layout.
            val viewDigg = inflater.inflate(R.layout.custom_dialog_title, null)
            val close_button = viewDigg?.findViewById<ImageButton>(R.id.close_button)
            val contentTextView = viewDigg?.findViewById<TextView>(R.id.contentTextView)
            val dismissDialog = viewDigg?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = viewDigg?.findViewById<TextView>(R.id.sendBackButton)
            // A null msg shows the text "null", since toString is called on the nullable value.
            contentTextView?.text = t?.msg.toString()
            // Not cancelable, so the user must press one of the three buttons; each listener
            // closes this same dialog instance.
            val customViewDialog = MaterialDialog.Builder(requireActivity())
                .customView(viewDigg,false).cancelable(false).show()

            // Continues with "0", the same call as the non-10001 path, while sendBackButton sends
            // "1" and close_button sends nothing.
            dismissDialog?.setOnClickListener {
                detailViewModel.getNextStage(projectID,"0")
                customViewDialog.dismiss()
            }

            close_button?.setOnClickListener {
                customViewDialog.dismiss()
            }

            sendBackButton?.setOnClickListener {
                detailViewModel.getNextStage(projectID,"1")
                customViewDialog.dismiss()
            }

        }else{
            detailViewModel.getNextStage(projectID,"0")

        }
    }

    /**
     * Posts the stage-item refresh before OnSavePeopleSuccess; the argument is not used.
     */
    override fun loadSucessComplete(t: String?) {

        EventBus.getDefault().post(Event.OnBackRefreshProjectStageItem())
        EventBus.getDefault().post(Event.OnSavePeopleSuccess())
    }

    override fun loadPushComplete(t: String?) {

    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(requireActivity(),t)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_requirement_fragement
    }

    /**
     * Views come from synthetic properties of the layout named by getLayoutId, so this must run
     * after that layout is inflated.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        completeTextView.setOnClickListener {

            // Preferences are read on each click. An is_ydlp of "1", or a to_url containing
            // "tenantalpha", leads to getNextStage with "0"; every other case leads to
            // getSynchronStage. Cancel sends nothing in all three dialogs.
            if(Preference.getInstance(requireActivity()).is_ydlp.equals("1")){
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .cancelable(false)
                    .content("您确定进入下一阶段吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->

                        detailViewModel.getNextStage(projectID,"0")
                    }
                    .build().show()

            }else{
                if(Preference.getInstance(requireActivity()).to_url.contains("tenantalpha")){
                    MaterialDialog.Builder(requireActivity())
                        .title("提示")
                        .cancelable(false)
                        .content("您确定进入下一阶段吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive { _, _ ->

                            detailViewModel.getNextStage(projectID,"0")
                        }
                        .build().show()
                }else{
                    // The only branch that confirms into getSynchronStage instead of getNextStage.
                    MaterialDialog.Builder(requireActivity())
                        .title("提示")
                        .cancelable(false)
                        .content("您确定进入下一阶段吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive { _, _ ->
                            detailViewModel.getSynchronStage(projectID)
                        }
                        .build().show()
                }
            }

        }

        actionTextView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID,projectID)
            // Both list screens get IS_PROJECT_STAGE "1" along with the project id.
            bundle.putString(Constants.IS_PROJECT_STAGE,"1")
            ActivityUtils.startActivity(bundle,ProjectStageActionListActivity::class.java)
        }

        followTextView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID,projectID)
            bundle.putString(Constants.FUNNEL_STAGE_ID,currentDetail?.header?.funnel_stage_id)
            bundle.putString(Constants.FUNNEL_FOLLOW_ADD,currentDetail?.auth?.follow_add.toString())
            bundle.putString(Constants.IS_PROJECT_STAGE,"1")
            ActivityUtils.startActivity(bundle,ProjectStageFollowUpListActivity::class.java)
        }

    }

    /**
     * Touches views, so it has to run after initView. go_to_next_stage 1 shows the complete
     * button, while 0 or null hides it.
     */
    fun bindData(data:ProjectDetailStageEntity){
        currentDetail = data
        completeTextView.visibility = if(data.auth?.go_to_next_stage == 1) View.VISIBLE else View.GONE
        leftTextView.text = data.stage_info?.name
    }

}
