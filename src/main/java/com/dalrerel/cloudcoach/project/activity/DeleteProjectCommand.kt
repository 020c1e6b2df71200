/*
 * Menu action that shows a confirmation dialog and deletes the project through the activity's
 * detail view model, but only when the positive button is pressed.
 */
package com.dalrerel.cloudcoach.project.activity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

internal class DeleteProjectCommand(private val activity: ProjectDetailActivity) : MenuDialog.MenuCommand {
    public override fun onClick() {
        var inputDialog: MaterialDialog.Builder = MaterialDialog.Builder(activity)
        inputDialog.title("\u63D0\u793A")
        inputDialog.content("\u786E\u5B9A\u8981\u5220\u9664\u5417\uFF1F")
        inputDialog.positiveText("\u786E\u5B9A")
        // Deletion and the analytics event both happen inside the positive callback; the negative
        // button only dismisses the dialog.
        inputDialog.negativeText("\u53D6\u6D88").onPositive { dialog: MaterialDialog, which: DialogAction ->
            activity.detailViewModel.delProject(activity.projectId)
            MobclickAgent.onEvent(activity, "projectDelete")
        }
        inputDialog.build().show()
    }
}
