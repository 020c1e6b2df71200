/*
 * Builds an action-sheet dialog that sits at the bottom of the window at full width, and callers
 * add its rows at runtime. The constructor inflates the shell layout once and keeps its body,
 * title and cancel views. Each addItem call inflates one row into the body, and clear empties the
 * body so the same instance can be filled again. Cancel dismisses the dialog, but item listeners
 * dismiss it only if they call dismiss themselves.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.dalrerel.cloudcoach.R

/**
 * 类似ActionSheet的dialog
 */
class CommBottomDialog(context: Context) {
    private var moreDialog: Dialog? = null
    private var inflater: LayoutInflater? = null
    private var bodyView: ViewGroup? = null
    private var titleMessage: TextView? = null
    private var cancelButton: TextView? = null
    val dialog: Dialog?
        get() = moreDialog

    init {
        moreDialog = Dialog(context, R.style.ActionSheetDialogStyle)
        inflater = LayoutInflater.from(context)
        val view = inflater?.inflate(R.layout.ch_comm_more_dialog_layout, null)
        this.bodyView = view?.findViewById(R.id.bodyLayout)
        this.titleMessage = view?.findViewById(R.id.titleMessage)
        this.cancelButton = view?.findViewById(R.id.cancelButton)
        view?.findViewById<TextView>(R.id.cancelButton)?.setOnClickListener { moreDialog?.dismiss() }
        moreDialog?.setContentView(view!!)

        /*获取当前Activity所在的窗体*/
        val dialogWindow = moreDialog?.window
        /*设置Dialog从窗体底部弹出*/
        dialogWindow?.setGravity(Gravity.BOTTOM)
        // Only the width is forced to MATCH_PARENT, so the height still comes from the style and
        // the content.
        if(dialogWindow != null) {
            /*获得窗体的属性*/
            val lp = dialogWindow.attributes
            /*设置窗口宽度为充满*/
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            /*将属性设置给窗体*/
            dialogWindow.attributes = lp
        }

    }


    fun clear() {
        bodyView?.removeAllViews()
    }

    fun setTitle(title: String) {
        titleMessage?.text = title
    }

    fun setCancelText(text: String) {
        cancelButton?.text = text
    }

    /**
     * GONE rather than INVISIBLE, so a hidden title leaves no empty gap.
     */
    fun setTitleVisibility(isShow: Boolean) {
        if (isShow) {
            titleMessage?.visibility = View.VISIBLE
        } else {
            titleMessage?.visibility = View.GONE
        }
    }

    /**
     * Rows are appended in call order and nothing is checked for duplicates, so calling this twice
     * with "Edit" gives two rows.
     */
    fun addItem(caption: String, listener: View.OnClickListener) {
        val view = inflater?.inflate(R.layout.ch_comm_more_dialog_item, null)
        view?.findViewById<TextView>(R.id.textCaption)?.text = caption
        view?.setOnClickListener(listener)
        bodyView?.addView(view)
    }

    /**
     * Returns the same Dialog that dialog exposes, so callers can attach listeners after showing
     * it.
     */
    fun show(): Dialog? {
        moreDialog?.show()
        return moreDialog
    }

    fun dismiss() {
        moreDialog?.dismiss()
    }
}
