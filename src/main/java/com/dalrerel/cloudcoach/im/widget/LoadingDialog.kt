/*
 * Keeps one shared modal spinner dialog and reuses it as long as the context passed to getInstance
 * stays the same. getInstance(c) stores the context in companion state. show() then asks
 * createDialog for a dialog and shows it, and any exception is caught and logged. A new context
 * dismisses the old dialog and builds a fresh one with a circle spinner. A reused dialog hides its
 * label on every show(), so setText must be called after show().
 */
package com.dalrerel.cloudcoach.im.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.SpriteFactory
import com.github.ybq.android.spinkit.Style
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.Log

/**
 *
 * Singleton
 *
 */
class LoadingDialog : DialogInterface {

    private var dialog: Dialog? = null
    private var textProcess: TextView? = null

    /**
     * 创建对话框
     */
    private fun createDialog(c: Context?): Dialog {
        // Reuse path: the label is hidden so text from an earlier setText does not carry over to
        // this show.
        if (c == upContext && dialog != null) {
            textProcess?.visibility = View.GONE

            dialog?.setCancelable(false)
            return dialog!!
        }
        // The old dialog belongs to the previous context, so it is dismissed before it is
        // replaced.
        dismiss()
        dialog = null
        upContext = c
        // A null context throws here, and show() catches and logs it, so nothing is shown.
        dialog = Dialog(c!!, R.style.custom_dialog)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        val view = LayoutInflater.from(c).inflate(R.layout.layout_dialog, null)
        val spinKitView = view.findViewById<View>(R.id.spin_kit) as SpinKitView
        textProcess = view.findViewById(R.id.textProcess)

        val sprite = SpriteFactory.create(Style.CIRCLE)
        sprite.color = Color.parseColor("#06A65E")
        spinKitView.indeterminateDrawable = sprite
        dialog?.setContentView(view)
        return dialog!!
    }

    fun getDialog(): Dialog? {
        return dialog
    }

    override fun dismiss() {
        try {
            dialog?.dismiss()
            Log.d("******************", "hide dialog")
        } catch (e: Exception) {
            Log.d("******************", e.message.toString())
        }

    }

    fun setText(v : String?) {
        textProcess?.visibility = View.VISIBLE
        textProcess?.text = v
    }

    override fun cancel() {
        try {
            dialog?.cancel()
        } catch (e: Exception) {
            Log.d("******************", e.message.toString())
        }

    }

    /**
     * 显示dialog
     */
    fun show() {
        try {
            createDialog(context).show()
            Log.d("******************", "show dialog")
        } catch (e: Exception) {
            Log.d("******************", e.message.toString())
        }

    }

    companion object {

        /**
         * This is the context the next show() builds with. upContext is the context the current
         * dialog was built with, and createDialog compares the two.
         */
        private var context: Context? = null
        private var upContext: Context? = null
        /**
         * There is one lazily created instance, and both getInstance overloads return it.
         */
        private val shared: LoadingDialog by lazy { LoadingDialog() }

        fun getInstance(c: Context?): LoadingDialog {
            context = c
            return shared
        }

        fun getInstance(): LoadingDialog {
            return shared
        }
    }
}
