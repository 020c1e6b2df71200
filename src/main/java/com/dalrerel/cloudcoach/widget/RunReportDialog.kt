/*
 * Shows one shared full-screen progress dialog that cannot be cancelled by the user and tracks
 * report generation. getInstance(context) stores the context in the companion object. show()
 * builds or reuses the dialog for that context and displays it. onComplete changes the caption,
 * then dismisses the dialog after a delay and signals the subscriber. getInstance(context) must be
 * called before show() or onComplete(), since both read the stored context.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.LayoutInflater
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.utils.PathUtils
import java.io.InputStream
import org.json.JSONException

class RunReportDialog : DialogInterface {

    private var dialog: Dialog? = null
    private var textCaption: TextView? = null
    private var processView: LottieAnimationView? = null

    private fun createDialog(context: Context?): Dialog {
        // The dialog is rebuilt only when the stored context differs from the one it was built
        // with, or when no dialog exists yet. Any old dialog is dismissed first so it does not
        // stay on screen.
        if (context != RunReportDialog.upContext || dialog == null) {
            dismiss()
            dialog = null
            upContext = context
            // A null context throws here, and show() swallows that exception.
            dialog = Dialog(context!!, R.style.Dialog_Fullscreen)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
            val view = LayoutInflater.from(context).inflate(R.layout.ch_run_report_dialog, null)
            textCaption = view?.findViewById(R.id.textCaption)
            processView = view?.findViewById(R.id.processView)
            dialog?.setContentView(view)
        }

        // 获取全屏的动画
        try {
            val inputStream: InputStream = context!!.assets.open("runreport.json")
            PathUtils.convertStreamToString(inputStream)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        textCaption?.text = "正在生成分析报告"
        return dialog as Dialog
    }

    fun onComplete(data: RxSubscriber<Long>) {
        textCaption?.text = "生成成功"

        try {
            val inputStream: InputStream = context!!.assets.open("reportsuccess.json")
            PathUtils.convertStreamToString(inputStream)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // After 2000 ms the dialog closes before the subscriber receives 1 and completes.
        Handler().postDelayed({
            dismiss()
            data.onNext(1)
            data.onComplete()
        }, 2000) // 2000是毫秒值
    }

    override fun dismiss() {
        // Any exception from dismissing is discarded.
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {

        }
    }

    override fun cancel() {
        try {
            dialog?.cancel()
        } catch (ex: Exception) {

        }
    }


    fun show() {
        try {
            createDialog(context).show()
        } catch (ex: Exception) {

        }
    }

    companion object {
        /**
         * This holds the context from the latest getInstance(context) call, while upContext holds
         * the one the current dialog was built with.
         */
        private var context: Context? = null
        private var upContext: Context? = null

        private val INSTANCE: RunReportDialog by lazy {
            RunReportDialog()
        }



        fun getInstance(context: Context?): RunReportDialog {

            Companion.context = context
            return INSTANCE
        }

        /**
         * This returns the singleton and leaves the stored context unchanged.
         */
        fun getInstance(): RunReportDialog {


            return INSTANCE
        }
    }
}
