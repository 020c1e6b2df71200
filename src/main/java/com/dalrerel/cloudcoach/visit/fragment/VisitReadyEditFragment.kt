/*
 * Runs a five-step editor for visit preparation, showing one child edit fragment at a time in
 * fragmentContainer. The data is loaded through VisitReadyViewModel, which reports back through
 * refreshComplete or refreshFail. refreshComplete opens the current step with gotoStep. Each child
 * signals completion through a listener that moves step by jumpNum and calls gotoStep again. The
 * back button, the next button and taps on the step view all go through the unsaved-change check
 * before moving. Moving past the last step asks whether to book and can open ShareActivity.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.ShareActivity
import com.dalrerel.cloudcoach.visit.activity.VisitAiSuggestionActivity
import com.dalrerel.cloudcoach.visit.inteface.VisitCancelListener
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitReadyViewModel
import com.dalrerel.cloudcoach.visit.widget.StepView
import com.dalrerel.cloudcoach.widget.StatusView

class VisitReadyEditFragment : VisitModelEditFragment(), RefreshItemView<VisitReadyEntity?> {
    /**
     * The current step's child editor, which receives the refresh, nextPage and isDataChange
     * calls; it is null until the first gotoStep.
     */
    internal var fragment: VisitModelEditFragment? = null

    /**
     * Indexes 0–4 select an editor. A completion callback can raise it to 5, which shows the
     * booking dialog instead.
     */
    private var step = 0

    private var upStep = -1

    /**
     * The offset a child's completion applies to step: 1 from the next button, -1 from the back
     * dialog's save, position - step from a step-view save. For example, at step 1, tapping
     * position 3 and saving sets 2, so completion opens step 3.
     */
    private var jumpNum = 1

    /**
     * Must be set before the view is created, because initView calls startLoad, which passes it to
     * loadData; it is also sent to the AI suggestion and share screens.
     */
    var visitId: String? = null

    private var visitReadyViewModel: VisitReadyViewModel? = null

    fun setCancelListener(cancelListener: VisitCancelListener) {
        this.cancelListener = cancelListener
    }

    /**
     * Called when leaving backwards from step 0.
     */
    private var cancelListener: VisitCancelListener? = null

    override fun getLayoutId(): Int {
        return R.layout.visit_ready_layout
    }

    override fun refresh() {
        // Calls made before the view exists are ignored; otherwise editMode is pushed to the child
        // before it refreshes.
        if (!isCreated) {
            return
        }

        fragment?.editMode = editMode
        fragment?.refresh()
    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        step = 0
        // Restores the step from the nested bundle that getVisitReadyInfo produces, and defaults
        // to 0.
        val bundle: Bundle? = arguments?.getBundle(Constants.SAVE_VISIT_BUNDLE)
        if (null != bundle) {
            step = bundle.getInt(Constants.SAVE_VISIT_STEP, 0)
        }

        requireView().findViewById<Button>(R.id.upButton).text = "上一步"


        val visitReadyInfo = resources.getStringArray(R.array.visit_ready_step)

        this.view?.findViewById<StepView>(R.id.stepView)?.setTitle(visitReadyInfo)

        // Passing this as the RefreshItemView means results arrive in refreshComplete or
        // refreshFail.
        visitReadyViewModel = VisitReadyViewModel(this)

        requireView().findViewById<TextView>(R.id.aiTextView).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.VISIT_ID, visitId)

            ActivityUtils.startActivity(
                bundle,
                VisitAiSuggestionActivity::class.java,
                0,
                0
            )
        }

        // Step-view taps go through the same unsaved-change check instead of switching directly.
        this.view?.findViewById<StepView>(R.id.stepView)?.addStepChange(object : StepView.StepChange {
            override fun onChange(position: Int) {
                checkDataChange(position)
            }


        })

        requireView().findViewById<Button>(R.id.upButton).setOnClickListener {

            // An empty message means the current editor reports no changes.
            val dataChange: String = checkDataChange()

            if (TextUtils.isEmpty(dataChange)) {
                gotoPreviousPage()
            } else {

                // Save calls doNextPage(-1), so the child saves and its completion moves back one
                // step; at step 0 the expect editor calls onCancel instead. Cancel refreshes the
                // child, then goes back without saving.
                val dialog: AlertDialog? = AlertDialog.Builder(requireActivity())
                    .setTitle("温馨提示")
                    .setMessage(dataChange)
                    .setPositiveButton(
                        getString(R.string.answer_save)
                    ) { dialog, which -> doNextPage(-1) } // 设置确定按钮
                    .setNegativeButton(
                        getString(R.string.answer_cancel)
                    ) { p0, p1 ->
                        recoveryPage()
                        gotoPreviousPage()
                    }
                    .create()
                dialog?.show()
            }
        }

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {

            doNextPage(1)

        }
        // Loading comes last; no editor exists until refreshComplete calls gotoStep(step).
        startLoad()
    }

    override fun startLoad() {
        // The loading state stays until refreshComplete calls onSuccess.
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        visitReadyViewModel?.loadData(visitId)
    }

    /**
     * Lets the host send a system back press through the back button's unsaved-change check.
     */
    fun backPress() {
        requireView().findViewById<Button>(R.id.upButton).performClick()
    }

    /**
     * Only the step index is saved; initView reads it back from arguments under SAVE_VISIT_BUNDLE.
     */
    fun getVisitReadyInfo(): Bundle {
        val bundle = Bundle()
        bundle.putInt(Constants.SAVE_VISIT_STEP, step)
        return bundle
    }


    fun recoveryPage() {
        changeStep(step)
        fragment?.refresh()
    }

    /**
     * jumpNum is stored before nextPage, so the child's completion callback reads the new offset;
     * whether completion fires is up to the child.
     */
    fun doNextPage(jumpNum: Int) {
        changeStep(step)
        this.jumpNum = jumpNum
        fragment?.nextPage()
    }

    /**
     * There is one message for each step from 0 to 4. Any other step, such as 5, gives an empty
     * string and so no prompt.
     */
    fun checkDataChange(): String {

        var dataChange: String

        dataChange = ""

        when (step) {
            0 -> if (fragment?.isDataChange() == true) {
                dataChange = "认知期望数据已经修改，是否保存数据"
            }
            1 -> if (fragment?.isDataChange() == true) {
                dataChange = "行动承诺数据已经修改，是否保存数据"
            }
            2 -> if (fragment?.isDataChange() == true) {
                dataChange = "约见理由数据已经修改，是否保存数据"
            }
            3 -> if (fragment?.isDataChange() == true) {
                dataChange = "未知清单已经修改，是否保存数据"
            }
            4 -> if (fragment?.isDataChange() == true) {
                dataChange = "优势清单已经修改，是否保存数据"

            }
        }
        return dataChange
    }

    private fun gotoPreviousPage() {

        // Going back from step 0 leaves the editor through cancelListener instead of going to a
        // negative step.
        if (step != 0) {
            step--
            gotoStep(step)
        } else {
            cancelListener?.onCancel()
        }
    }

    /**
     * Save moves to the tapped position through the child's save and completion, and does nothing
     * if the tapped position is already current. Cancel refreshes the child and jumps without
     * saving.
     */
    private fun checkDataChange(position: Int) {


        var dataChange: String = checkDataChange()


        if (!TextUtils.isEmpty(dataChange)) {

            // 在那个 Activity中创建一个警告对话框 Builder 实例

            val dialog: AlertDialog? =
                AlertDialog.Builder(requireActivity())
                    .setTitle("温馨提示")
                    .setMessage(dataChange)
                    .setPositiveButton(
                        getString(R.string.answer_save)
                    ) { dialog, which ->

                        if (position != step) {
                            doNextPage(position - step)
                        }

                    } // 设置确定按钮
                    .setNegativeButton(
                        getString(R.string.answer_cancel)
                    ) { dialog, which ->

                        recoveryPage()
                        view?.findViewById<StepView>(R.id.stepView)?.focus = position
                        gotoStep(position)

                    } // 设置取消按钮
                    .create()
            dialog?.show()
        } else {
            view?.findViewById<StepView>(R.id.stepView)?.focus = position
            gotoStep(position)
        }


    }

    private fun gotoStep(position: Int) {
        // 5 is one past the last editor. Yes opens ShareActivity with visitId and the reservation
        // send type and finishes the host activity; no only finishes it. step is left unchanged.
        if (position == 5) {
            val editBuilder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            editBuilder.setTitle("温馨提示")
                .setMessage("是否立即预约？")
                .setPositiveButton(
                    getString(R.string.answer_yes)
                ) { dialog, which ->

                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString(Constants.ID, visitId)
                    bundle.putString("sendType", SendEmailViewModel.TYPE_RESERVATION)
                    intent.putExtras(bundle)
                    intent.setClass(requireActivity(), ShareActivity::class.java)
                    activity?.startActivity(intent)
                    activity?.finish()
                }
                .setNegativeButton(
                    getString(R.string.answer_no_need)
                ) { dialog, which ->
                    activity?.finish()
                }
                .create()
                .show()
            return
        }

        changeStep(position)

        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // step is assigned here, so callers pass the target index and are not expected to update
        // step first.
        step = position

        view?.findViewById<StepView>(R.id.stepView)?.activatePosition(step)
        // 聚焦当前步骤
        view?.findViewById<StepView>(R.id.stepView)?.focus = position
        // The share button is hidden and the next label is reset on every step switch.
        requireView().findViewById<Button>(R.id.shareButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.nextButton).text = "下一步"

        when (position) {
            0 -> {
                fragment = VisitExpectEditFragment()
                fragment?.setCompleteListener(object : VisitCompleteListener {
                    override fun onComplete(text: String?) {

                        // Only the first editor checks for a negative offset, so saving while
                        // backing out of step 0 cancels instead of going to step -1. The other
                        // editors just add the offset; for example, at step 2 with -1, step
                        // becomes 1.
                        if (jumpNum < 0) {
                            cancelListener?.onCancel()
                        } else {
                            step += jumpNum
                            gotoStep(step)
                        }

                    }
                })

            }
            1 -> {
                fragment = VisitActionEditFragment()
                fragment?.setCompleteListener(object : VisitCompleteListener {
                    override fun onComplete(text: String?) {

                        step += jumpNum
                        gotoStep(step)
                    }
                })
            }
            2 -> {
                fragment = VisitReasonEditFragment()
                fragment?.setCompleteListener(object : VisitCompleteListener {
                    override fun onComplete(text: String?) {
                        step += jumpNum
                        gotoStep(step)
                    }
                })
            }
            3 -> {
                fragment = VisitUnknownEditFragment()
                fragment?.setCompleteListener(object : VisitCompleteListener {
                    override fun onComplete(text: String?) {
                        step += jumpNum
                        gotoStep(step)
                    }
                })
            }
            4 -> {
                fragment = VisitAdvantageEditFragment()
                fragment?.setCompleteListener(object : VisitCompleteListener {
                    override fun onComplete(text: String?) {
                        step += jumpNum
                        gotoStep(step)
                    }
                })
            }
        }
        // Every child shares the entity that refreshComplete stored.
        fragment?.visitReadyEntity = visitReadyEntity

        fragment?.let {
            transaction.replace(R.id.fragmentContainer, it)
        }
        transaction.commit()

        upStep = step

        refresh()
    }

    override fun refreshComplete(listData: VisitReadyEntity?) {

        // The loaded entity is kept on this fragment, so later step switches can hand it to each
        // new child.
        visitReadyEntity = listData
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()

        //步骤改变
        gotoStep(step)

    }

    private fun changeStep(step: Int) {
    }

    /**
     * Only a dialog is shown here; the status view is not updated.
     */
    override fun refreshFail(errorMsg: String) {

        AppManager.showCommDialogMessage(activity, errorMsg)

    }
}
