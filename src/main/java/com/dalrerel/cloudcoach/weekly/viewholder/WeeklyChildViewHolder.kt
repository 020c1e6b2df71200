/*
 * Binds one weekly item row: title, person, status, date, type, a colored type badge and a
 * tappable note. The first bindView stores the AddNoteView that receives note saves. The second
 * fills the row from a WeeklyItemSubEntity and sets a note click that opens an edit dialog or a
 * read-only dialog, depending on save_note. A save in the edit dialog goes back through the stored
 * AddNoteView, so that listener must be bound before a user can save.
 */
package com.dalrerel.cloudcoach.weekly.viewholder

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemSubEntity
import com.dalrerel.cloudcoach.weekly.view.AddNoteView

open class WeeklyChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var textTitleName: TextView? = null;
    var textName: TextView? = null;
    var textStatusName: TextView? = null;
    var textDate: TextView? = null;
    var textTypeName: TextView? = null;
    var textRemark: TextView? = null;

    var typeBackView: View? = null;
    var typeImageView: ImageView? = null;
    /**
     * Set only through bindView(AddNoteView); while it is null, saving closes the edit dialog and
     * the text is dropped.
     */
    private var addView: AddNoteView? = null;

    init {
        textTitleName = itemView?.findViewById(R.id.textTitleName);
        textName = itemView?.findViewById(R.id.textName);
        textStatusName = itemView?.findViewById(R.id.textStatusName);
        textDate = itemView?.findViewById(R.id.textDate);
        textTypeName = itemView?.findViewById(R.id.textTypeName);
        textRemark = itemView?.findViewById(R.id.textRemark);
        typeBackView = itemView?.findViewById(R.id.typeBackView);

        typeImageView = itemView?.findViewById(R.id.typeImageView);
        // Underlines the note text once for the holder's lifetime, not on each bind.
        textRemark?.paint?.setFlags(Paint.UNDERLINE_TEXT_FLAG)
    }
    fun bindView(view: AddNoteView?){
        addView = view;
    }
    open fun bindView(
        item: WeeklyItemSubEntity?,
    ) {
        textTitleName?.setText(item?.title);
        textName?.setText(item?.realname);
        textStatusName?.setText(item?.status_name);
        textDate?.setText(item?.end_time_str);
        textTypeName?.setText(item?.type_name);
        // Shows the note itself, or the placeholder 添加备注 when the note is empty and save_note is
        // "1", else nothing; e.g. note "" with save_note "1" shows 添加备注, and note "abc" shows abc.
        var remark: String? = "";
        if (TextUtils.isEmpty(item?.note)) {
            if (item?.save_note == "1") {
                remark = "添加备注"
            } else {
                remark = ""
            }
        } else {
            remark = item?.note;
        }
        textRemark?.setText(remark);
        // status_color must be a string Color.parseColor accepts, such as "#f56c80", or this
        // throws.
        val statusColor = Color.parseColor(item?.status_color);
        textStatusName?.setTextColor(statusColor);
        // The listener captures this bind's item and remark, so each bind replaces it with one for
        // the new item.
        textRemark?.setOnClickListener {
            // Editable notes open the edit dialog, others only show the note
            if (item?.save_note == "1") {
                var title = "添加备注";
                // With no note, the prefill is cleared so the 添加备注 placeholder never lands in the
                // edit field; an existing note is prefilled under the title 修改备注.
                var defaultRemark = remark ?: "";
                if (TextUtils.isEmpty(item?.note)) {
                    title = "添加备注";
                    defaultRemark = "";
                } else {
                    title = "修改备注";
                }
                // A new dialog and view are built on every tap; none is kept on the holder.
                val dialog = Dialog(itemView.context, R.style.custom_dialog)
                val createView =
                    LayoutInflater.from(itemView.context)
                        .inflate(R.layout.ch_weekly_edit_note_dialog, null);
                // A tap on outView closes the dialog without saving.
                createView.findViewById<View>(R.id.outView).setOnClickListener {
                    dialog.dismiss()
                }
                createView.findViewById<TextView>(com.dalrerel.cloudcoach.im.R.id.titleView).text =
                    title;

                val contentView =
                    createView.findViewById<TextView>(R.id.textRemark).apply {
                        text = defaultRemark;
                    };

                val saveButton =
                    createView.findViewById<View>(R.id.saveButton).apply {
                        setOnClickListener {
                            val editText = contentView?.text.toString();
                            // TextUtils.isEmpty rejects only empty text, so a note of spaces
                            // passes.
                            if (TextUtils.isEmpty(editText)) {
                                ToastUtils.alert(itemView.context, "请填写备注");
                                return@setOnClickListener;
                            }
                            Log.d("***********", editText)
                            // The dialog closes before the listener runs, and the row text is not
                            // changed here, so showing the new note is up to the listener.
                            dialog.dismiss()
                            addView?.onSaveNote(item, editText);
                        }
                    };
                dialog.setContentView(createView)
                dialog.show()
            } else {
                val dialog = Dialog(itemView.context, R.style.custom_dialog)
                val createView =
                    LayoutInflater.from(itemView.context)
                        .inflate(R.layout.ch_weekly_view_note_dialog, null);
                createView.findViewById<View>(R.id.closeButton).setOnClickListener {
                    dialog.dismiss()
                }
                val contentView = createView.findViewById<TextView>(R.id.textRemark);
                // Lets a long note scroll inside the read-only dialog.
                contentView.setMovementMethod(
                    ScrollingMovementMethod.getInstance(),
                );
                contentView.text = remark;

                dialog.setContentView(createView)
                dialog.show()
            }

        }
        // Only these three type names set an icon and badge color; any other value leaves both as
        // they were.
        when (item?.type_name) {
            "日程" -> {
                typeImageView?.setImageResource(R.mipmap.ch_weekly_schedule_ico)
                setColor(typeBackView, Color.parseColor("#f56c80"));
            }
            "拜访" -> {
                typeImageView?.setImageResource(R.mipmap.ch_weekly_visit_ico)
                setColor(typeBackView, Color.parseColor("#f6b74e"));
            }
            "任务" -> {
                typeImageView?.setImageResource(R.mipmap.ch_weekly_task_ico)
                setColor(typeBackView, Color.parseColor("#6aaeff"));
            }
        }

    }

    /**
     * The view's background must be a GradientDrawable, and a null view or another drawable type
     * makes the cast throw; setColor changes that drawable in place.
     */
    private fun setColor(view: View?, color: Int) {
        val shape: GradientDrawable = view?.getBackground() as GradientDrawable
        shape.setColor(color);
    }
}
