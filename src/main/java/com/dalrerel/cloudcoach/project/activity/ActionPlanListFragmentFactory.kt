/*
 * Supplies a new action plan list fragment each time it is invoked, acting as a no-argument
 * factory.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.fragment.ProjectActionPlanListFragment

internal object ActionPlanListFragmentFactory : Function0<ProjectActionPlanListFragment> {
    public override fun invoke(): ProjectActionPlanListFragment = ProjectActionPlanListFragment()
}
