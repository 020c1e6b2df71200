/*
 * Binds a project row with the parent project list row logic, then hides the stage tag with
 * INVISIBLE, so the tag still takes up its space in the layout.
 */
package com.dalrerel.cloudcoach.member.viewholder

import android.view.View

import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder

class MemberProjectViewHolder(itemView: View) : ProjectListChildViewHolder(itemView) {

    override fun bindView(viewHolder: ProjectListChildViewHolder, projectListEntity: ProjectListSub) {
        super.bindView(viewHolder, projectListEntity)
        viewHolder.projectStageTag?.visibility = View.INVISIBLE
    }

    }
