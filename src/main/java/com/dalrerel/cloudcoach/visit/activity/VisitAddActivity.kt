/*
 * Creates a visit in two steps. Step 1 shows VisitBaseEditFragment for the base info, and step 2
 * shows VisitReadyEditFragment for preparation info of the visit that step 1 created. gotoStep
 * swaps the right fragment into the container, wires its completion and cancel listeners and
 * passes the visit id plus any restored form data as arguments. step and visitId are the shared
 * state: onSaveInstanceState stores them with the current form, and initView reads them back to
 * rebuild the same step. Extras can preselect a project and plan type, or jump straight to step 2
 * for an existing visit.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitBaseEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitReadyEditFragment
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.Visit
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity

import kotlinx.android.synthetic.main.visit_edit_layout.*

import org.greenrobot.eventbus.EventBus

open class VisitAddActivity : BaseActivity() {

    /**
     * Stores the step, the visit id and the active fragment's form contents. A step other than 1
     * or 2 stores no form bundle, so initView later passes null on to gotoStep.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(Constants.SAVE_VISIT_STEP, step)
        outState.putString(Constants.SAVE_VISIT_ID, visitId)
        when (step) {
            1 -> {
                outState.putBundle(Constants.SAVE_VISIT_BUNDLE, visitBaseEditFragment.getVisitBaseInfo())
            }
            2 -> {
                outState.putBundle(Constants.SAVE_VISIT_BUNDLE, visitReadyEditFragment.getVisitReadyInfo())
            }
        }

    }

    /**
     * 1 means base info and 2 means preparation. onBackPressed and onSaveInstanceState both branch
     * on this value.
     */
    private var step = 1
    private var upStep = -1
    /**
     * Stays empty until step 1 completes, unless MODIFY_VISIT_READY copies the ID extra into it.
     */
    private var visitId: String = ""

    var taskId = ""
    var visitBean : VisitEditInfoEntity? = null
    /**
     * These values are copied into visitBaseEditFragment at the end of initView, so they must be
     * set before then, for example by an override of getData, which runs first.
     */
    var relation_type: String? = ""
    var cline_id: String? = ""
    var cline_name: String? = ""
    var trade_id: String? = ""
    var trade_name: String? = ""
    private var contact : ContactItemBean? = null
    private var modifyReadyInfo = false
    /**
     * Holds the ID extra: the source visit for step 1, or the visit to edit in step 2 when
     * modifyReadyInfo is true.
     */
    private var fromVisitVisitId: String?=null //新建方式（创建下一次拜访）
    private var fromVisit: Visit?=null      //新建方式（创建下一次拜访）

    var funnelRoleId : String?=null
    var reletedStatus : String? = ""
    /**
     * Open so subclasses can read more extras. The base version forwards a ProjectDetailBean under
     * DATA_KEY and a ProjectPlanTypeBean under plan_type to the base fragment, and each cast
     * throws if a different Serializable type is stored under that key.
     */
    open fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            modifyReadyInfo = bundle.getBoolean(Constants.MODIFY_VISIT_READY, false)
            fromVisitVisitId = bundle.getString(Constants.ID)
            val projectDetailBeanSerializable = bundle.getSerializable(Constants.DATA_KEY)
            if (projectDetailBeanSerializable != null) {
                visitBaseEditFragment.setProjectDetail(projectDetailBeanSerializable  as  ProjectDetailBean)
            }
            val actionTypeSerializable = bundle.getSerializable("plan_type")
            if (actionTypeSerializable != null) {
                visitBaseEditFragment.setActionTYpe(actionTypeSerializable as ProjectPlanTypeBean)
            }
        }
    }

    open fun saveData() {
    }

    /**
     * The transaction is not added to the back stack, so back handling stays entirely with
     * onBackPressed.
     */
    private fun setFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Builds arguments from the current visitId and the optional recovery bundle, then picks and
     * wires the fragment for the given position. A position other than 1 or 2 leaves fragment
     * null, commits nothing and only updates upStep.
     */
    private fun gotoStep(position: Int,recoveryData:Bundle?=null) {
        val bundle = Bundle()
        bundle.putString(Constants.ID, visitId)
        bundle.putBundle(Constants.SAVE_VISIT_BUNDLE, recoveryData)
        var fragment: Fragment? = null
        when (position) {
            1 -> {
                fragment = visitBaseEditFragment
                visitBaseEditFragment.fromVisitId = fromVisitVisitId
                // After step 1 succeeds, the dialog cannot be dismissed without a choice. Continue
                // stores the new id (empty if null) and moves to step 2, while later finishes.
                // Both choices post the same two refresh events.
                visitBaseEditFragment.setCompleteListener(object : VisitCompleteListener {
                    override fun onComplete(visitId: String?) {
                        MaterialDialog.Builder(
                            this@VisitAddActivity
                        )
                            .title("提示信息")
                            .content("拜访新建成功，是否继续完善其他拜访信息")
                            .positiveText("去完善")
                            .negativeText("稍后").cancelable(false)
                            .onPositive { dialog, which ->
                                this@VisitAddActivity.visitId = visitId?:""
                                // step changes before gotoStep so onBackPressed and
                                // onSaveInstanceState already treat the activity as being in step
                                // 2.
                                step = 2
                                gotoStep(step)
                                EventBus.getDefault().post(Event.OnRefreshTaskDetail())
                                //统一方法抛出刷新
                                EventBus.getDefault().post(Event.OnCreatRefrashReconmendListBack())

                            }
                            .onNegative { dialog, which ->
                                EventBus.getDefault().post(Event.OnRefreshTaskDetail())
                                //统一方法抛出刷新
                                EventBus.getDefault().post(Event.OnCreatRefrashReconmendListBack())
                                finish()
                            }
                            .build().show()
                    }
                })
                visitBaseEditFragment.setCancelListener {
                    finish()
                }
            }

            2 -> {
                // Cancelling step 2 returns to step 1 and shows the same lazily created
                // visitBaseEditFragment instance again.
                visitReadyEditFragment.setCancelListener {
                    step = 1
                    gotoStep(1)
                }
                fragment = visitReadyEditFragment
                // The id reaches this fragment both as this field and as the ID argument in the
                // bundle.
                visitReadyEditFragment.visitId = visitId
            }
        }
        fragment?.apply {
            arguments = bundle
            setFragment(this)
        }
        upStep = step
    }

    /**
     * These lazy instances live as long as the activity, so getData, onSaveInstanceState and
     * initView all reach the same fragments that gotoStep shows.
     */
    protected val visitBaseEditFragment by lazy {
        VisitBaseEditFragment()
    }
    private val visitReadyEditFragment by lazy {
        VisitReadyEditFragment()
    }

    /**
     * In step 2 the ready fragment decides what back does. In any other step, back only asks for
     * confirmation, and cancelling keeps the activity open.
     */
    override fun onBackPressed() {
        when (step) {

            2 -> {
                visitReadyEditFragment.backPress()
            }
            else -> {
                MaterialDialog.Builder(this).title("温馨提示")
                    .content("确定要放弃保存已修改内容吗？")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        finish()
                    }
                    .negativeText("取消").show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_edit_layout
    }

    override fun initView(savedInstanceState: Bundle?) {
        // getData runs first, so modifyReadyInfo and the project extras are known before the step
        // is chosen.
        getData()
        // Example: MODIFY_VISIT_READY true with ID extra "v1" starts at step 2 editing v1, while
        // without that flag step stays 1.
        if (modifyReadyInfo) {
            step = 2
            visitId = fromVisitVisitId ?: ""
        }
        // Restored state wins over the extras. The saved step and id replace what getData set, and
        // the saved form bundle is handed to the fragment as arguments.
        if(savedInstanceState != null){
            step = savedInstanceState.getInt(Constants.SAVE_VISIT_STEP, 1)
            visitId = savedInstanceState.getString(Constants.SAVE_VISIT_ID, "")
            gotoStep(step,savedInstanceState.getBundle(Constants.SAVE_VISIT_BUNDLE))

        }else{
            gotoStep(step)
        }

        titleBar.text = "新建拜访"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { onBackPressed() }

        // Field values that callers or subclasses set before this point reach the base fragment
        // here, even when step 2 is the one being shown.
        visitBaseEditFragment.relationType = relation_type
        visitBaseEditFragment.clienID = cline_id
        visitBaseEditFragment.clienName = cline_name
        visitBaseEditFragment.reletedStatus = reletedStatus
        visitBaseEditFragment.tradeID = trade_id
        visitBaseEditFragment.tradeName = trade_name
    }
}
