/*
 * Declares the note save request, carrying the item and text, and its success or failure results.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemSubEntity

interface AddNoteView : BaseView {
    fun onAddNoteFail(msg: String);
    fun onAddNoteSuccess();
    fun onSaveNote(item: WeeklyItemSubEntity?, note: String);
}
