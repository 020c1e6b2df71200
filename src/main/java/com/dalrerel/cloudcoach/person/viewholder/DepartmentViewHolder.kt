/*
 * Holds a department row's name and count texts, edit and delete icons, right-side image and
 * container layout. Each view is found once by id in the constructor, so binding code can reuse
 * them without searching again. Every field is nullable: a null itemView or a missing id leaves
 * that field null.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class DepartmentViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var departmentName: TextView? = itemView?.findViewById(R.id.departmentName)
    var departmentCount: TextView? = itemView?.findViewById(R.id.departmentCount)
    var editButton: ImageView? = itemView?.findViewById(R.id.editButton)
    var deleteButton: ImageView? = itemView?.findViewById(R.id.deleteButton)

    var imageRightView: ImageView? = itemView?.findViewById(R.id.imageRightView)

    var departmentLayout: ViewGroup? = itemView?.findViewById(R.id.departmentLayout)
}
