/*
 * Builds a share list adapter tied to the given activity, one new instance per call.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.adapter.ProjectDetailShareListAdapter

internal class ShareListAdapterFactory(private val activity: ProjectDetailActivity) : Function0<ProjectDetailShareListAdapter> {
    public override fun invoke(): ProjectDetailShareListAdapter = ProjectDetailShareListAdapter(activity)
}
