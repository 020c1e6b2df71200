/*
 * Creates a new analysis detail fragment on every invocation, usable wherever a no-argument
 * factory is expected.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisDetailFragment

internal object AnalysisDetailFragmentFactory : Function0<ProjectAnalysisDetailFragment> {
    public override fun invoke(): ProjectAnalysisDetailFragment = ProjectAnalysisDetailFragment()
}
