/*
 * Stateless factory that returns a new project coach list fragment on each invocation.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.coach.fragment.ProjectCoachListFragment

internal object CoachListFragmentFactory : Function0<ProjectCoachListFragment> {
    public override fun invoke(): ProjectCoachListFragment = ProjectCoachListFragment()
}
