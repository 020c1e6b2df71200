/*
 * Shows one role's analysis detail on top of the parent detail screen, adding collapsible strategy
 * and action-suggestion panels and a button that opens the visit creation screen. getData reads
 * the project bean, the history flag and the role id from the intent. bindPeopleData then finds
 * the role's action suggestion and fills actionType, which the visit button later sends on with
 * the project bean. Each expand button rotates its arrow according to the panel's current state,
 * then toggles the panel.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisActionSuggestItem
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.project_analysis_role_detail_new_acitivity.*

class ProjectAnalysisPeopleDetailNewActivity : ProjectAnalysisPeopleDetailActivity() {
    private var detailData: ProjectDetailBean? = null
    // Starts as an empty bean, so the visit button always sends a plan_type even before a
    // suggestion is bound; _onNext fills its id and name in place.
    private var actionType: ProjectPlanTypeBean? = ProjectPlanTypeBean()
    // Only a value of true hides the action suggestion panel in bindPeopleData.
    private var isViewHistory: Boolean? = false
    override fun getLayoutId(): Int {
        return R.layout.project_analysis_role_detail_new_acitivity
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Sends the current project bean and action type; if no suggestion matched the role, the
        // type keeps whatever id and name it already held.
        createVisitButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, detailData)
            bundle.putSerializable("plan_type", actionType)
            ActivityUtils.startActivity(
                bundle, VisitAddActivity::class.java, 0, 0
            )
        }

        strategyExpandButton.setOnClickListener {
            // The state is read before toggling, so an open panel turns its arrow from 0 to 180
            // degrees as it closes, and a closed one from 180 to 360 as it opens.
            startAnimation(strategyExpandButton, strategyExpandView.isExpanded)
            if (strategyExpandView.isExpanded) {
                strategyExpandView.collapse()
            } else {
                strategyExpandView.expand()
            }
        }

        actionSuggestExpandButton.setOnClickListener {
            startAnimation(actionSuggestExpandButton, actionExpandView.isExpanded)
            if (actionExpandView.isExpanded) {
                actionExpandView.collapse()
            } else {
                actionExpandView.expand()
            }
        }

        actionExpandView.setOnExpansionUpdateListener { expansionFraction, state -> }
        strategyExpandView.setOnExpansionUpdateListener { expansionFraction, state -> }
    }

    override fun bindPeopleData(t: ProjectAnalysisStrategySuggestModel?) {
        super.bindPeopleData(t)
        // History mode skips the lookup, so actionType keeps its empty values.
        if (isViewHistory == true) {
            actionSuggestView.visibility = View.GONE
            return
        } else {
            actionSuggestView.visibility = View.VISIBLE
        }
        // Picks the last action suggestion that belongs to the current role
        var item: ProjectAnalysisActionSuggestItem? = null
        // A null model returns before any stream is started.
        Observable.just(t ?: return).flatMap {
            t?.action_suggest?.list?.forEach { model ->
                if (model.people_id == roleId) {
                    item = model
                }
            }
            // No match leaves item null, and the filter drops it, so the views keep their previous
            // text; the scan runs on a new thread and the result is delivered on the main thread.
            Observable.just(item)
        }
            .filter { it != null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<ProjectAnalysisActionSuggestItem?>() {
                override fun _onNext(t: ProjectAnalysisActionSuggestItem?) {
                    // Writing into the shared actionType means a later visit button click carries
                    // this suggestion's plan type.
                    actionType?.id = t?.action_type_key
                    actionType?.name = t?.action_type_value
                    textActionContent.text = t?.output
                    actionTypeName.text = actionType?.name
                }

                override fun _onError(msg: String?) {

                }

            })
    }


    override fun getData() {
        // The project id, logic id and name for the parent screen come from this bean; the role id
        // comes separately and is matched against people_id in bindPeopleData.
        detailData = intent.extras?.getSerializable(Constants.DATA_KEY) as ProjectDetailBean
        isViewHistory = intent.extras?.getBoolean("is_view_history")
        projectId = detailData?.id
        logicId = detailData?.pro_anaylse_logic_id
        roleId = intent.extras?.getString(Constants.ROLE_ID)
        projectName = detailData?.name
    }

    private fun startAnimation(view: View, state: Boolean) {

        var anim: RotateAnimation? = null
        if (state) {
            anim = RotateAnimation(
                0F,
                180F,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )

        } else {
            anim = RotateAnimation(
                180F,
                360F,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        }
        // Keeping the end angle lets the next call start from where the arrow stopped; the pivot
        // is the view's center.
        anim.fillAfter = true
        anim.duration = 500
        view.startAnimation(anim)
    }
}
