/*
 * Shared helpers for the action rows of a project stage. show builds a new bottom dialog on each
 * call, where the user sets a progress from 0 to 100 and adds a note. The caller's callback sends
 * the update, and when that request succeeds the caller calls refresh. openUpdates starts the
 * update history screen for one action. The object keeps no state between calls.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectStageUpdateListActivity
import com.dalrerel.cloudcoach.utils.Constants
import org.greenrobot.eventbus.EventBus

/** What the behaviour and sales rows of a stage share: the progress dialog and the update list. */
internal object ProjectStageProcessDialog {
    /** A bottom dialog with a 0-100 progress bar and a note; save hands both on, 0 is refused. */
    fun show(activity: Activity, process: String?, onSave: (process: String, note: String) -> Unit) {
        // Together with the bottom gravity and the MATCH_PARENT width set below, this makes the
        // dialog span the full width along the bottom of the screen.
        val dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        val view = LayoutInflater.from(activity).inflate(R.layout.ch_client_plan_detail_pool_dialog_layout, null)
        dialog.setContentView(view)
        view.findViewById<ImageView>(R.id.rightActionImage).setOnClickListener { dialog.dismiss() }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val numberText = view.findViewById<TextView>(R.id.numberText)
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        seekBar.max = 100
        // The stored process is parsed as a float and truncated, so "45.5" gives 45. Null or text
        // that does not parse gives 0. SeekBar clamps anything above its max of 100.
        seekBar.progress = process?.toFloatOrNull()?.toInt() ?: 0
        // The label is set by hand here because the change listener is attached only afterwards
        // and reacts only to later moves.
        numberText.text = "${seekBar.progress}%"
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                numberText.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        val inputText = view.findViewById<EditText>(R.id.inputText)
        view.findViewById<TextView>(R.id.saveText).setOnClickListener {
            // A zero progress is refused with a message and the dialog stays open, so onSave never
            // receives "0".
            if (seekBar.progress == 0) {
                AppManager.showCommDialogMessage(activity, "更新进度不能为0！")
                return@setOnClickListener
            }
            // The progress goes out as an integer string such as "45", and the note may be empty.
            // The dialog closes right after the callback, without waiting for the request's
            // result.
            onSave(seekBar.progress.toString(), inputText.text.toString())
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Passes the three ids to the history screen in a Bundle. A null id is stored as a null value
     * rather than being skipped.
     */
    fun openUpdates(projectId: String?, actionId: String?, funnelStageId: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.PROJECT_ID, projectId)
        bundle.putString(Constants.ACTION_ID, actionId)
        bundle.putString(Constants.FUNNEL_STAGE_ID, funnelStageId)
        ActivityUtils.startActivity(bundle, ProjectStageUpdateListActivity::class.java)
    }

    /** After a saved update the stage list reloads and binds every stage fragment again. */
    fun refresh() {
        EventBus.getDefault().post(Event.OnBackRefreshProjectStageItem())
    }
}
