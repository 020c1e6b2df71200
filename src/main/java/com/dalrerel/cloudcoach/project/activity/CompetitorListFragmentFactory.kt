/*
 * Produces a new competitor list fragment every time it is invoked and keeps no shared state.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.fragment.ProjectCompetitorListFragment

internal object CompetitorListFragmentFactory : Function0<ProjectCompetitorListFragment> {
    public override fun invoke(): ProjectCompetitorListFragment = ProjectCompetitorListFragment()
}
