/*
 * Stateless factory that returns a new project visit list fragment from the visit package.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.visit.fragment.ProjectVisitListFragment

internal object VisitListFragmentFactory : Function0<ProjectVisitListFragment> {
    public override fun invoke(): ProjectVisitListFragment = ProjectVisitListFragment()
}
